package com.telbelia.magstripe;

/**
 * Mag stripe tracks, held in the order Track 1, Track 2, Track 3.<br>
 * The track data can include control characters and no {@link #toString()} method is
 * available to avoid accidentally logging sensitive data.
 */
public class MagStripeTracks {

    private final MagStripeTrack track1;
    private final MagStripeTrack track2;
    private final MagStripeTrack track3;

    /**
     * Tracks are stored as given, with no null check, so a null track stays null; callers that
     * want an absent track pass MagStripeTrack.EMPTY.
     */
    public MagStripeTracks(MagStripeTrack track1, MagStripeTrack track2, MagStripeTrack track3) {
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    /**
     * May be null if null was passed to the constructor.
     */
    public MagStripeTrack getTrack1() {
        return track1;
    }

    public MagStripeTrack getTrack2() {
        return track2;
    }

    public MagStripeTrack getTrack3() {
        return track3;
    }

}
