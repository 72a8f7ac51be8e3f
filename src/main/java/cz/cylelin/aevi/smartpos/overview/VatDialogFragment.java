/*
 * Adds nothing to ParcelableListDialogFragment and only gives that dialog its own type.
 */
package cz.cylelin.aevi.smartpos.overview;

import cz.cylelin.aevi.smartpos.ui.dialog.ParcelableListDialogFragment;

public class VatDialogFragment extends ParcelableListDialogFragment {
}
