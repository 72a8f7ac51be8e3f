/*
 * Lets a set of three mag stripe tracks cross a process boundary as a Parcelable. writeToParcel
 * writes each track as a presence flag, followed, for a present track, by a length and the byte
 * array. The Parcel constructor reads the three tracks back in that same order, and an absent
 * track comes back as the shared MagStripeTrack.EMPTY.
 */
package com.telbelia.magstripe.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.magstripe.MagStripeTrack;
import com.telbelia.magstripe.MagStripeTracks;

/**
 * Internal {@link Parcelable} form of {@link MagStripeTracks}.
 */
public class MagStripeTracksWrapper extends MagStripeTracks implements Parcelable {

    public MagStripeTracksWrapper(Parcel parcel) {
        // Java evaluates these arguments left to right, so the reads take track 1, 2 and 3 in the
        // order writeToParcel wrote them.
        super(readTrack(parcel), readTrack(parcel), readTrack(parcel));
    }

    private static MagStripeTrack readTrack(Parcel parcel) {
        MagStripeTrack track;
        if (parcel.readInt() == 0) {
            track = MagStripeTrack.EMPTY;
        } else {
            // The explicit length sizes the array to exactly what readByteArray expects to fill. A
            // present but empty track is written as 1, 0 and an empty array, and comes back
            // present with zero bytes.
            int arraySize = parcel.readInt();
            byte[] trackData = arraySize == 0 ? new byte[0] : new byte[arraySize];
            parcel.readByteArray(trackData);
            track = new MagStripeTrack(trackData);
        }
        return track;
    }

    private void writeTrack(Parcel parcel, MagStripeTrack track) {
        if (track.isPresent()) {
            parcel.writeInt(1);
            parcel.writeInt(track.getData().length);
            parcel.writeByteArray(track.getData());
        } else {
            parcel.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeTrack(dest, getTrack1());
        writeTrack(dest, getTrack2());
        writeTrack(dest, getTrack3());
    }

    public static final Parcelable.Creator<MagStripeTracksWrapper> CREATOR = new Parcelable.Creator<MagStripeTracksWrapper>() {

        public MagStripeTracksWrapper createWrapper(Parcel in) {
            return new MagStripeTracksWrapper(in);
        }

        public MagStripeTracksWrapper[] newWrapperArray(int size) {
            return new MagStripeTracksWrapper[size];
        }

        @Override
        public MagStripeTracksWrapper createFromParcel(Parcel in) {
            return createWrapper(in);
        }

        @Override
        public MagStripeTracksWrapper[] newArray(int size) {
            return newWrapperArray(size);
        }

    };

}
