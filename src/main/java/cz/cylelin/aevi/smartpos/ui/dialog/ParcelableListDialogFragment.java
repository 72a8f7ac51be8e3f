/*
 * Shows a list of Parcelable values in an alert dialog and reports the tapped value to the hosting
 * activity, which must implement DialogButtonRouter. The factories store the values, an optional
 * current value and two action ids in the arguments. onCreateDialog uses the current value to
 * choose between a plain list and a single-choice list with that value checked. Tapping a row
 * passes the base id together with the chosen value and dismisses the dialog, while Cancel passes
 * only the cancel action id.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

/**
 * Parcelable list dialog fragment.
 */
public class ParcelableListDialogFragment extends DialogFragment {

    /**
     * Linear search by equals that skips null slots and returns the first match. It returns -1
     * when the value is absent, which leaves no row checked.
     */
    private int indexOf(Parcelable[] arr, Parcelable value) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null && arr[i].equals(value))
                return i;
        }
        return -1;
    }

    /**
     * Without a current value the list is shown with no check marks.
     */
    public static ParcelableListDialogFragment create(CharSequence title, int iconId, Parcelable[] values, int baseId, int cancelActionId) {
        return createWithCurrent(title, iconId, values, null, baseId, cancelActionId);
    }

    /**
     * Create a new dialog to select on a list of values. The selected value is passed
     * to the DialogButtonRouter together with the base action id; cancelling passes the
     * cancel action id. If a current value is given, it is shown as checked.
     */
    public static ParcelableListDialogFragment createWithCurrent(CharSequence title, int iconId, Parcelable[] values, Parcelable currEnum, int baseId, int cancelActionId) {
        ParcelableListDialogFragment frg = new ParcelableListDialogFragment();
        Bundle args = new Bundle();

        args.putCharSequence("title", title);
        args.putInt("icon", iconId);
        args.putInt("base", baseId);
        args.putParcelableArray("values", values);
        args.putParcelable("current_value", currEnum);
        args.putInt("cancel_action", cancelActionId);

        frg.setArguments(args);
        return frg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Parcelable[] values = getArguments().getParcelableArray("values");

        // -1 means no row is checked; it stays -1 in plain-list mode.
        int selected = -1;
        ArrayAdapter adapter;
        if(getArguments().getParcelable("current_value") == null){
            // ArrayAdapter labels each row with its value's toString.
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, values);
        }else{
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, values);
            selected = indexOf(values, getArguments().getParcelable("current_value"));
        }
        final ArrayAdapter fAdapter = adapter;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int base = getArguments().getInt("base");

                // which is the tapped row position, so the adapter returns the value at that
                // index.
                Parcelable p = (Parcelable)fAdapter.getItem(which);

                ((DialogButtonRouter) getActivity()).onDialogResult(base, p);
                // Dismissed explicitly because a click in a single-choice list does not close the
                // dialog by itself.
                ParcelableListDialogFragment.this.dismiss();
            }
        };


        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getCharSequence("title"))
                .setIcon(getArguments().getInt("icon"))
                .setSingleChoiceItems(adapter, selected, listener)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only reports the id; the negative button already dismisses the dialog on
                        // its own.
                        final int cancelActionId = getArguments().getInt("cancel_action");
                        ((DialogButtonRouter) getActivity()).onDialogResult(cancelActionId);
                    }
                })
                .create();
    }

}
