package cz.cylelin.aevi.smartpos.inventory;

import android.media.ToneGenerator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * Counts the tone generators whose native part is set up and not yet released.
 */
@Implements(ToneGenerator.class)
public class ToneGeneratorShadow extends ShadowToneGenerator {

    static int live;

    @Implementation
    protected void native_setup(int streamType, int volume, String opPackageName) {
        live++;
    }

    @Implementation
    protected void release() {
        live--;
    }
}
