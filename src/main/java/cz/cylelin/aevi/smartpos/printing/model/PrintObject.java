package cz.cylelin.aevi.smartpos.printing.model;

import android.os.Parcelable;

/**
 * Base representation of an object to print.
 *
 */
public interface PrintObject extends Parcelable {
}
