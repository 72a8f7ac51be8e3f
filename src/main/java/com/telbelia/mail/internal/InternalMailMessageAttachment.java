/*
 * Carries one MailMessageAttachment through a Parcel as file name, MIME type, content length and
 * content bytes. One constructor wraps an existing attachment for writing. The Parcel constructor,
 * used by CREATOR, reads the fields back in the same order and builds a new attachment.
 */
package com.telbelia.mail.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.mail.MailMessageAttachment;

/**
 * Internal {@link Parcelable} form of {@link MailMessageAttachment}.
 */
public class InternalMailMessageAttachment implements Parcelable {

    private MailMessageAttachment attachment;

    public InternalMailMessageAttachment(Parcel p) {
        readFromParcel(p);
    }

    public InternalMailMessageAttachment(MailMessageAttachment attachment) {
        this.attachment = attachment;
    }

    public MailMessageAttachment getAttachment() {
        return attachment;
    }

    void readFromParcel(Parcel p) {
        String fileName = p.readString();
        String mimeType = p.readString();
        // The length written just before the bytes sizes the array to exactly what readByteArray
        // expects to fill.
        byte[] content = new byte[p.readInt()];
        p.readByteArray(content);
        // The MailMessageAttachment constructor copies content again, so this local array is not
        // shared with the resulting attachment.
        attachment = new MailMessageAttachment(fileName, content, mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachment.getFileName());
        dest.writeString(attachment.getMimeType());
        // Written ahead of the array so that readFromParcel can allocate the target array before
        // reading into it.
        dest.writeInt(attachment.getContent().length);
        dest.writeByteArray(attachment.getContent());
    }

    public static final Parcelable.Creator<InternalMailMessageAttachment> CREATOR = new Parcelable.Creator<InternalMailMessageAttachment>() {

        public InternalMailMessageAttachment createInternalMailMessageAttachment(Parcel in) {
            return new InternalMailMessageAttachment(in);
        }

        public InternalMailMessageAttachment[] newInternalMailMessageAttachmentArray(int size) {
            return new InternalMailMessageAttachment[size];
        }

        @Override
        public InternalMailMessageAttachment createFromParcel(Parcel in) {
            return createInternalMailMessageAttachment(in);
        }

        @Override
        public InternalMailMessageAttachment[] newArray(int size) {
            return newInternalMailMessageAttachmentArray(size);
        }

    };
}
