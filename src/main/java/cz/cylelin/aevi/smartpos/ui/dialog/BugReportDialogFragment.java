/*
 * Runs a two-step bug report in one dialog: step 0 asks what happened, step 1 asks when, using
 * date and time pickers. Moving between steps swaps the view inside the AlertDialog's custom frame
 * instead of building a new dialog. The step and the confirmed text survive recreation through the
 * saved state, and onCreateDialog builds the dialog for the saved step. Both buttons get their
 * handlers in onShow, replacing the defaults so that clicks do not close the dialog. Back key and
 * Cancel/Back both go through goBackOrDismiss. OK on step 1 sends the positive action, the text
 * and the formatted time to the hosting activity's DialogButtonRouter.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.text.DateFormat;

import org.joda.time.DateTime;

import cz.cylelin.aevi.smartpos.vf.cz.R;

public class BugReportDialogFragment extends DialogFragment implements DialogInterface.OnShowListener,
        TextWatcher {

    /**
     * 0 means the "what" step and 1 the "when" step; any other value makes onCreateDialog return
     * null.
     */
    int step = 0;
    /**
     * Set in onShow; null before then, which afterTextChanged guards against.
     */
    private Button positiveButton;

    EditText whatHappenedEdit;
    private DatePicker datePicker;
    private TimePicker timePicker;

    /**
     * Filled only when OK is pressed on step 0; it is what gets saved and put back into a new text
     * field.
     */
    String whatHappened;

    /**
     * Does nothing: the real button handlers are set in onShow and replace the ones the builder
     * installs.
     */
    final static private DialogInterface.OnClickListener noOpListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    private Dialog createWhatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_bugreport);
        builder.setPositiveButton(R.string.ok, noOpListener);
        builder.setNegativeButton(R.string.cancel, noOpListener);

        builder.setView(createWhatView());
        Dialog dialog = builder.create();
        dialog.setOnShowListener(this);
        DialogInterface.OnKeyListener listener = createKeyListener();
        dialog.setOnKeyListener(listener);
        return dialog;
    }

    private DialogInterface.OnKeyListener createKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes both the down and up events of the Back key, so the dialog never
                // cancels itself; acting only on ACTION_UP means one press moves back only one
                // step.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        goBackOrDismiss();
                    }
                    return true;
                }
                return false;
            }
        };
    }

    private Dialog createWhenDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_bugreport);
        builder.setPositiveButton(R.string.ok, noOpListener);
        // Used when the fragment is recreated on step 1, so the negative button already reads
        // Back.
        builder.setNegativeButton(R.string.back, noOpListener);
        builder.setView(createWhenView());
        Dialog dialog = builder.create();
        dialog.setOnShowListener(this);
        dialog.setOnKeyListener(createKeyListener());
        return dialog;
    }

    private View createWhenView() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.bug_report_dialog_when, null);
        datePicker = (DatePicker) v.findViewById(R.id.bug_report_date_picker);
        timePicker = (TimePicker) v.findViewById(R.id.bug_report_time_picker);
        return v;
    }

    final String formatWhen() {
        // DatePicker months start at 0 and Joda months at 1, hence the +1: picker month 0, day 5,
        // time 14:30 gives January 5 at 14:30. The result is formatted as a long date and short
        // time in the configuration locale.
        DateTime dt = new DateTime(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT,
                getResources().getConfiguration().locale);
        return format.format(dt.toDate());
    }

    final void goBackOrDismiss() {
        // On step 1 this returns to step 0 and relabels the negative button Cancel; on step 0 it
        // closes the dialog.
        if (step == 1) {
            step = 0;
            showStep(step);
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.cancel);
        } else {
            getDialog().dismiss();
        }
    }

    final void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run while the text field is still attached, before showStep removes it, because its
        // window token is used.
        im.hideSoftInputFromWindow(whatHappenedEdit.getWindowToken(), 0);
    }

    private View createWhatView() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.bug_report_dialog_what, null);
        whatHappenedEdit = (EditText) v.findViewById(R.id.what_happened_et);
        // The text is set before the watcher is added, so restoring it does not fire
        // afterTextChanged.
        whatHappenedEdit.setText(whatHappened);
        whatHappenedEdit.addTextChangedListener(this);
        return v;
    }

    public static BugReportDialogFragment newInstance(int positiveAction) {
        BugReportDialogFragment fragment = new BugReportDialogFragment();
        Bundle args = new Bundle();
        args.putInt("positive_action", positiveAction);
        fragment.setArguments(args);
        return fragment;
    }

    private void showStep(int step) {
        // android.R.id.custom is the AlertDialog frame that holds the view given to setView;
        // clearing it drops the previous step's view before the new one is added.
        FrameLayout customContainer = (FrameLayout) getDialog().findViewById(android.R.id.custom);

        customContainer.removeAllViews();
        switch (step) {
            case 0:
                customContainer.addView(createWhatView());
                break;
            case 1:
                customContainer.addView(createWhenView());
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.back);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the restored step picks which dialog gets built.
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("step");
            whatHappened = savedInstanceState.getString("what");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (positiveButton != null) {
            // OK is enabled only while the description is non-empty.
            positiveButton.setEnabled(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        switch (step) {
            case 0:
                dialog = createWhatDialog();
                break;
            case 1:
                dialog = createWhenDialog();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("step", step);
        outState.putString("what", whatHappened);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Runs each time the dialog is shown, so positiveButton and both click handlers are set
        // again after recreation.
        positiveButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogButtonRouter router = (DialogButtonRouter) getActivity();
                switch (step) {
                    case 0:
                        // Stores the text, advances the step and hides the keyboard before
                        // swapping in the date and time view.
                        whatHappened = whatHappenedEdit.getText().toString();
                        step++;
                        hideKeyboard();
                        showStep(step);
                        break;
                    case 1:
                        // Delivers two parameters in order: the description, then the formatted
                        // date and time.
                        router.onDialogResult(getArguments().getInt("positive_action"), whatHappened, formatWhen());
                        getDialog().dismiss();
                }

            }
        });

        // Sets the initial OK state from the restored text; on step 1, OK is left enabled.
        if (step == 0) {
            positiveButton.setEnabled(whatHappenedEdit.length() > 0);
        }

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrDismiss();
            }
        });
    }
}
