package com.telbelia.magstripe;

import java.util.Arrays;

/**
 * Represents the data from any one of the mag stripe tracks inside {@link com.telbelia.magstripe.MagStripeTracks}.
 *
 * Note the data can be of any format, so there is no {@link #toString()} method available to avoid
 * logging sensitive data.
 */
public class MagStripeTrack {

    /**
     * Shared instance for an absent track; safe to share because the data is null and the fields
     * are final.
     */
    public static final MagStripeTrack EMPTY = new MagStripeTrack(null);
    private final boolean present;
    private final byte[] data;

    /**
     * A null array marks the track as absent, while an empty array is still present. The input is
     * copied, so later changes by the caller do not reach this track.
     */
    public MagStripeTrack(byte[] data) {
        if (data == null) {
            this.present = false;
            this.data = null;
        } else {
            this.present = true;
            this.data = Arrays.copyOf(data, data.length);
        }
    }

    public boolean isPresent() {
        return present;
    }

    /**
     * Returns a fresh copy on each call, so callers cannot alter the stored bytes. Returns null
     * when the track is absent.
     */
    public byte[] getData() {
        return data != null ? Arrays.copyOf(data, data.length) : null;
    }

}
