/*
 * Carries a MailMessage through a Parcel. writeToParcel writes the subject, then the to, cc and
 * bcc lists, each as a count followed by the strings, then a body-type flag and the body. Last
 * comes a count followed by each attachment, written as an InternalMailMessageAttachment.
 * readFromParcel reads the same fields in the same order and rebuilds the message through
 * MailMessage's public methods.
 */
package com.telbelia.mail.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.mail.MailMessage;
import com.telbelia.mail.MailMessageAttachment;

import java.util.List;

/**
 * Internal {@link Parcelable} form of {@link MailMessage}.
 */
public class InternalMailMessage implements Parcelable {

    private MailMessage mailMessage;

    public InternalMailMessage(Parcel input) {
        readFromParcel(input);
    }

    private void writeStringList(Parcel out, List<String> list) {
        out.writeInt(list.size());
        for (String s : list) {
            out.writeString(s);
        }
    }

    /**
     * Addresses pass through addTo, addCc and addBcc again, so a parcel holding an invalid address
     * makes this throw IllegalArgumentException. If mailMessage is already set, recipients and
     * attachments are appended to it, while subject and body are replaced.
     */
    void readFromParcel(Parcel in) {
        if (mailMessage == null) {
            mailMessage = new MailMessage();
        }

        mailMessage.setSubject(in.readString());

        int toCount = in.readInt();
        for (int i = 0; i < toCount; i++) {
            mailMessage.addTo(in.readString());
        }

        int ccCount = in.readInt();
        for (int i = 0; i < ccCount; i++) {
            mailMessage.addCc(in.readString());
        }

        int bccCount = in.readInt();
        for (int i = 0; i < bccCount; i++) {
            mailMessage.addBcc(in.readString());
        }

        // The flag is 0 for HTML and 1 for plain text, matching writeToParcel.
        boolean isHtml = in.readInt() == 0;

        if (isHtml) {
            mailMessage.setHtmlBody(in.readString());
        } else {
            mailMessage.setTextBody(in.readString());
        }

        int attachmentCount = in.readInt();
        for (int i = 0; i < attachmentCount; i++) {
            InternalMailMessageAttachment attachment =
                    in.readParcelable(InternalMailMessageAttachment.class.getClassLoader());
            mailMessage.addAttachment(attachment.getAttachment());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mailMessage.getSubject());

        writeStringList(out, mailMessage.getTo());
        writeStringList(out, mailMessage.getCc());
        writeStringList(out, mailMessage.getBcc());

        // A message with no body set is not HTML, so it is written with flag 1 and a null body. It
        // is then read back as a plain text message with a null body.
        if (mailMessage.isHtml()) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
        }
        out.writeString(mailMessage.getBody());

        out.writeInt(mailMessage.getAttachments().size());
        for (MailMessageAttachment attachment : mailMessage.getAttachments()) {
            out.writeParcelable(new InternalMailMessageAttachment(attachment), flags);
        }

    }

    public static final Parcelable.Creator<InternalMailMessage> CREATOR = new Parcelable.Creator<InternalMailMessage>() {

        public InternalMailMessage createInternalMailMessage(Parcel in) {
            return new InternalMailMessage(in);
        }

        public InternalMailMessage[] newInternalMailMessageArray(int size) {
            return new InternalMailMessage[size];
        }

        @Override
        public InternalMailMessage createFromParcel(Parcel in) {
            return createInternalMailMessage(in);
        }

        @Override
        public InternalMailMessage[] newArray(int size) {
            return newInternalMailMessageArray(size);
        }

    };


}
