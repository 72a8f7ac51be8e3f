package cz.cylelin.smartpos.util.wnsp;

import java.util.Arrays;

/**
 * Expandable array wrapper
 */
public class ExpandableArray {

    private static boolean debugEnabled = false;

    /**
     * Not read by any method here.
     */
    int defaultCapacity = 100;

    public int[] data;
    public int size;

    /**
     * The array is kept, not copied, and size counts the used elements at the front of it.
     */
    public ExpandableArray(int[] data, int size) {
        this.data = data;
        this.size = size;
    }

    /**
     * Trim the data array to the current used size
     */
    public void trim() {
        // Afterwards data.length equals size, so the array can be handed out as the exact payload.
        if (size != data.length) {
            data = Arrays.copyOf(data, size);
        }
    }

    /**
     * Ensure the data array has the capacity to accommodate given size
     * @param size the capacity needed to fit
     * @param minimalIncrement the minimal capacity increment (to avoid short increments)
     */
    public void ensureCapacity(int size, int minimalIncrement) {
        // Size here is the extra room wanted beyond the current used size.
        if (this.size + size > data.length) {
            // try allocating more capacity than requested to reduce future array growing!
            int newCapacity = Math.max(this.size + minimalIncrement, data.length + size);

            data = Arrays.copyOf(data, newCapacity);
        }
    }
}
