/*
 * Lets the user type a payment description or pick one from a spinner of earlier descriptions,
 * then reports the result to the hosting activity. The Builder packs the action ids, the current
 * value and the history into the arguments, and puts an empty entry at index 0 of the history.
 * onCreateDialog loads these into the shared history list, or loads them from saved state after
 * recreation, and the inner adapter shows and edits that list. Spinner selections copy the chosen
 * entry into the edit field, except the first selection event, which restores the current value.
 * Either button sends the activity, which must implement DialogButtonRouter, the matching action
 * id, a description and the history without its empty first entry.
 */
package cz.cylelin.aevi.smartpos.overview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.vf.cz.R;

import java.util.ArrayList;

/**
 * Shows a dialog with an EditText to enter the payment description and a spinner with the history of entered
 * descriptions.
 */
public class PaymentDescriptionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText editText;
    private Spinner historySpinner;
    private ArrayAdapter<String> historyAdapter;
    /**
     * The adapter is built over this same list and removes items from it, so both see the same
     * entries. Index 0 holds the empty entry.
     */
    ArrayList<String> history;

    /**
     * Collects all settings in one Bundle that becomes the fragment's arguments, so
     * onCreateDialog, onClick and onNothingSelected can read them again later.
     */
    public static class Builder {
        private final Bundle arguments = new Bundle();

        public Builder setPositiveAction(int positiveAction) {
            arguments.putInt("positive_action", positiveAction);
            return this;
        }

        public Builder setNegativeAction(int negativeAction) {
            arguments.putInt("negative_action", negativeAction);
            return this;
        }

        public Builder setCurrValue(String currValue) {
            arguments.putString("currValue", currValue);
            return this;
        }

        /**
         * adds an empty item first
         *
         * @param history the payment description history
         * @return this
         */
        public Builder setHistory(ArrayList<String> history) {
            // A new list is built, so the caller's list is not changed. For example, ["A","B"] is
            // stored as ["","A","B"].
            ArrayList<String> h = new ArrayList<>();
            h.add("");
            h.addAll(history);
            arguments.putStringArrayList("history", h);
            return this;
        }

        public PaymentDescriptionDialogFragment build() {
            PaymentDescriptionDialogFragment dialog = new PaymentDescriptionDialogFragment();
            dialog.setArguments(arguments);
            return dialog;
        }

    }

    /**
     * Adapter for the history spinner; each item has a button that removes it from the list.
     */
    class PaymentDescriptionHistoryAdapter extends ArrayAdapter<String> {
        final PaymentDescriptionDialogFragment fragment;

        PaymentDescriptionHistoryAdapter(PaymentDescriptionDialogFragment fragment, Context context, int textViewResourceId) {
            super(context, textViewResourceId, fragment.history);
            this.fragment = fragment;
        }

        /**
         * The open drop-down shows each entry as plain ellipsized text from the simple list
         * layout, without the remove button.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final TextView view = (TextView) super.getView(position, convertView, parent);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setText(getItemText(position));
            return view;
        }

        /**
         * creates the view of an item with a button that removes the item from the history
         */
        private View createItemView(final int position, ViewGroup parent) {
            String text = getItemText(position);
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.spinner_item_remove, parent, false);
            TextView itemText = (TextView) view.findViewById(R.id.spinner_item_remove_textView);
            itemText.setText(text);
            ImageButton removeButton = (ImageButton) view.findViewById(R.id.spinner_item_remove_image_button);
            if (position == 0) {
                // the first (empty) item cannot be removed
                removeButton.setVisibility(View.INVISIBLE);
            }
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the view is created. Removing an entry shifts
                    // later entries down by one, and the shortened shared list is what onClick
                    // later reports.
                    fragment.history.remove(position);
                    notifyDataSetChanged();
                    // reset the selection after an item is removed
                    resetSpinnerSelection();
                }
            });
            return view;
        }

        /**
         * Line breaks become spaces only for display, so "a\nb" shows as "a b" while the stored
         * entry keeps its line break.
         */
        String getItemText(int position) {
            return getItem(position).replaceAll("\n", " ");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows the selected entry in the layout that has the remove
            // button.
            return createItemView(position, parent);
        }
    }

    /**
     * resets the selection to the first list item ("empty")
     * (called from Adapter when items are removed)
     */
    final void resetSpinnerSelection() {
        historySpinner.setSelection(0);
    }

    /**
     * Returns "" before onCreateDialog has set editText, so callers always get a non-null string.
     */
    public String getDescription() {
        return editText == null ? "" : editText.getText().toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        String currValue;

        // On first creation the values come from the Builder arguments. After recreation they come
        // from onSaveInstanceState, so text that was typed but not confirmed is kept, and so are
        // removals from the history.
        if (savedInstanceState == null) {
            currValue = args.getString("currValue");
            history = args.getStringArrayList("history");
            // Without setHistory the argument is absent, so an empty list is used instead.
            if (history == null) {
                history = new ArrayList<>();
            }
        } else {
            currValue = savedInstanceState.getString("currValue");
            history = savedInstanceState.getStringArrayList("history");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.payment_description_title);
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);

        View layout = inflater.inflate(R.layout.payment_description_dialog, null);
        editText = (EditText) layout.findViewById(R.id.payment_description_edit_text);
        historySpinner = (Spinner) layout.findViewById(R.id.payment_description_history_spinner);

        // The adapter's constructor reads this.history, so history must be assigned above before
        // this line.
        historyAdapter = new PaymentDescriptionHistoryAdapter(this, getActivity(), android.R.layout.simple_list_item_1);
        historySpinner.setAdapter(historyAdapter);

        // the tag holds the value that the first selection event puts into the edit field
        editText.setTag(currValue == null ? "" : currValue);

        // a non-null tag makes the first selection event restore the current value instead of a history item
        historySpinner.setTag(new Object());
        // getPosition looks for a history entry equal to currValue. The listener then receives the
        // first selection event, which the spinner tag redirects.
        historySpinner.setSelection(historyAdapter.getPosition(currValue));

        historySpinner.setOnItemSelectedListener(this);

        builder.setView(layout);

        Dialog dialog = builder.create();
        return dialog;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only once the dialog exists. The edit field's current text is stored as
        // currValue.
        if (getDialog() != null) {
            outState.putString("currValue", getDescription());
            outState.putStringArrayList("history", history);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires the hosting activity to implement DialogButtonRouter.
        DialogButtonRouter router = (DialogButtonRouter) getActivity();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Confirm reports the typed text. subList(1, ...) drops the empty entry added by the
            // Builder, so ["","A"] is reported as ["A"].
            router.onDialogResult(getArguments().getInt("positive_action"), getDescription(), history.subList(1, history.size()));
        } else {
            // Any other button reports the original argument value and discards edits, but it
            // still passes the history with any removals made.
            router.onDialogResult(getArguments().getInt("negative_action"), getArguments().getString("currValue"), history.subList(1, history.size()));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CharSequence text;
        // The tag is cleared after one use, so only the first event restores the current value.
        // Later events copy history.get(position), and picking index 0 empties the field.
        if (historySpinner.getTag() != null) {
            text = (CharSequence) editText.getTag();
            historySpinner.setTag(null);
        } else {
            text = history.get(position);
        }
        editText.setText(text);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Falls back to the value from the Builder arguments, not to any saved state.
        String currValue = getArguments().getString("currValue");
        editText.setText(currValue);
    }
}
