/*
 * Carries one support contact of a profile as an immutable Parcelable of eight optional strings: a
 * title, two labelled phone numbers, an e-mail and a labelled link. The private Parcel constructor
 * passes the strings back through the public constructor in the order writeToParcel writes them,
 * so the two must change together.
 */
package cz.cylelin.aevi.smartpos.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One support contact of a profile. Any part may be null.
 */
public class Contact implements Parcelable {

    public final String title;
    public final String phone1Label;
    public final String phone1;
    public final String phone2Label;
    public final String phone2;
    public final String email;
    public final String urlLabel;
    public final String url;

    public Contact(String title, String phone1Label, String phone1, String phone2Label, String phone2, String email,
            String urlLabel, String url) {
        this.title = title;
        this.phone1Label = phone1Label;
        this.phone1 = phone1;
        this.phone2Label = phone2Label;
        this.phone2 = phone2;
        this.email = email;
        this.urlLabel = urlLabel;
        this.url = url;
    }

    private Contact(Parcel in) {
        // Java evaluates these arguments left to right, so each readString fills the parameter
        // whose field was written in that position. A null written by writeToParcel reads back as
        // null.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written in the order of the constructor's parameters.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(phone1Label);
        dest.writeString(phone1);
        dest.writeString(phone2Label);
        dest.writeString(phone2);
        dest.writeString(email);
        dest.writeString(urlLabel);
        dest.writeString(url);
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
