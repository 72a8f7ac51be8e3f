/*
 * Tests how dialog fragments report back. Button presses in MessageDialogFragment reach the
 * hosting DialogButtonRouter through their action codes. An error dialog shown for a result
 * reports its dismissal to the target fragment's onActivityResult. DialogHolder keeps a single
 * dialog under the tag dialog. Each test uses a fresh RouterActivity and shows its dialogs through
 * that activity's support fragment manager.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.cylelin.aevi.smartpos.helpers.DialogHolder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogRoutingTest {

    public static class RouterActivity extends FragmentActivity implements DialogButtonRouter {
        /**
         * Records each routed action code in order, so a press that routes nothing leaves the list
         * unchanged.
         */
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onDialogResult(int what, Object... params) {
            results.add(what);
        }

        @Override
        public void dispatchMessage(Message message) {
        }
    }

    public static class TargetFragment extends Fragment {
        /**
         * Stays 0 until a result arrives.
         */
        int requestCode;
        int resultCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    private final RouterActivity activity = Robolectric.buildActivity(RouterActivity.class).setup().get();

    private AlertDialog show(DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        // The show is committed at once so getDialog returns the built dialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void buttonPressIsRoutedByItsActionCode() {
        // The negative press routes 8, the last code given.
        AlertDialog dialog = show(MessageDialogFragment.newInstanceWithNegativeAction("t", "m", 0, 7, 8));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(8), activity.results);

        // code 0: the button is shown but nothing is routed, and there is no negative button
        dialog = show(MessageDialogFragment.newInstance("t", "m", 0));
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(8), activity.results);
    }

    @Test
    public void errorDialogShownForResultReportsItsDismissal() {
        TargetFragment target = new TargetFragment();
        // commitNow adds the target at once, so it is in the manager when the dialog is shown for
        // a result.
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        new DialogHolder(activity.getSupportFragmentManager()).createErrorDialog("t", "m").showForResult(target, 1);
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Dismissing alone, with no button pressed, delivers request code 1 and result code 2 to
        // the target once the looper runs.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, target.requestCode);
        assertEquals(2, target.resultCode);
    }

    @Test
    public void holderKeepsOneDialogAndReusesTheProgress() {
        DialogHolder holder = new DialogHolder(activity.getSupportFragmentManager());
        DialogFragment progress = holder.showProgress("title", "first");
        activity.getSupportFragmentManager().executePendingTransactions();
        // A second showProgress call returns the same fragment as the first instead of adding
        // another.
        assertSame(progress, holder.showProgress("second"));

        holder.showMessage("t", "m");
        activity.getSupportFragmentManager().executePendingTransactions();
        // The message replaces the progress under the same tag, and the progress fragment is
        // removed.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialogFragment);
        assertFalse(progress.isAdded());

        // Dismissing leaves no dialog under the tag.
        holder.dismissDialog();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
