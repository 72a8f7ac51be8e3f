/*
 * Shows a licence as a wizard step and finishes with RESULT_OK when the agree button is clicked,
 * or RESULT_CANCELED on the disagree or Back button. The licence fragment is built from the raw
 * resource id that createIntent puts under the "licence" extra. Language choice runs through
 * message routing: resolveFragment registers handler messages for actions 1000 and 1001, the
 * options menu opens a language dialog with those actions, and onDialogResult sends the matching
 * message. onLanguageChanged stores the chosen code in preferences, and that preference change is
 * handled in onSharedPreferenceChanged, which relabels the buttons and swaps in a new licence
 * fragment.
 */
package cz.cylelin.aevi.smartpos.wizard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.ui.activity.BaseActivity;
import cz.cylelin.aevi.smartpos.ui.dialog.DialogButtonRouter;
import cz.cylelin.aevi.smartpos.ui.dialog.ParcelableListDialogFragment;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.util.LogUtils;

public class LicenceActivity extends BaseActivity implements DialogButtonRouter, LanguageChangeable {

    Button agreeButton;

    Button disagreeButton;

    private Fragment currentFragment;

    /**
     * Pending messages keyed by their what code, which is a dialog action code; storing a second
     * message with the same code replaces the first. The initial capacity of 2 matches the two
     * codes registered in resolveFragment.
     */
    private SparseArray<Message> pendingMessages = new SparseArray<Message>(2);

    public static Intent createIntent(Context context, int licenceResourceId) {
        Intent intent = new Intent(context, LicenceActivity.class);
        intent.putExtra("licence", licenceResourceId);
        return intent;
    }

    @Override
    protected Object resolveFragment(Object fragment) {
        // Registers one message per language-dialog action, 1000 for OK and 1001 for cancel, the
        // same codes onOptionsItemSelected passes to SelectLanguageDialog.
        WizardLanguageHandler handler = new WizardLanguageHandler(this);
        dispatchMessage(handler.obtainMessage(1000));
        dispatchMessage(handler.obtainMessage(1001));
        // A null fragment means nothing was restored, so a new licence fragment is built from the
        // intent extra, with 0 when the extra is absent; otherwise the given fragment is reused.
        if (fragment == null) {
            currentFragment = WizardLicenceFragment.newInstance(getIntent().getIntExtra("licence", 0));
        } else {
            currentFragment = (Fragment) fragment;
        }
        return currentFragment;
    }

    @Override
    public void onDialogResult(int eventActionCode, Object... args) {
        // Action codes with no registered message are silently ignored.
        Message msg = pendingMessages.get(eventActionCode);
        if (msg != null) {
            // A fresh message with the same what on the same handler is registered before the
            // stored one is sent, so the map never keeps a message that has already been sent and
            // the same action can be answered again. The dialog's arguments travel in obj as an
            // Object[].
            dispatchMessage(msg.getTarget().obtainMessage(msg.what));
            msg.obj = args;
            msg.sendToTarget();
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        // Sends nothing; it only keeps the message until onDialogResult receives its action code.
        pendingMessages.put(message.what, message);
    }

    @Override
    public void onLanguageChanged(Language selectedLanguage) {
        LogUtils.verbose(logTag, "Changing language to " + selectedLanguage);
        SmartPosApp app = SmartPosApp.getInstance();
        SharedPreferences prefs = app.getPreferences();
        // Only saves the code; the buttons and licence are refreshed later in
        // onSharedPreferenceChanged, when the change to the prefLanguageCode key is reported.
        prefs.edit().putString("prefLanguageCode", selectedLanguage.getCode()).apply();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_licence;
    }

    @Override
    public void onBackPressed() {
        // Back counts as a rejection, giving the same result as the disagree button.
        setResult(RESULT_CANCELED);
        LogUtils.info(logTag, "User rejected the licence by clicking on 'Back' button");
        finish();
    }

    /**
     * Bound to both buttons by the view injector. A click from any other view sets no result and
     * only finishes the activity.
     */
    public void onClick(View v) {
        if (v == disagreeButton) {
            setResult(RESULT_CANCELED);
            LogUtils.info(logTag, "User rejected the licence by clicking on 'Disagree' button");
        } else if (v == agreeButton) {
            setResult(RESULT_OK);
            LogUtils.info(logTag, "User agreed with the licence by clicking on 'Agree' button");
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the home and up affordances so the action bar offers no up navigation from this
        // step.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.language, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.language) {
            // 1000 and 1001 are the OK and cancel action codes registered in resolveFragment; the
            // dialog's choice comes back through onDialogResult.
            ParcelableListDialogFragment fragment = SelectLanguageDialog.createDialog(SmartPosApp.getProfile(), getResources(),
                    1000, 1001);
            fragment.show(getSupportFragmentManager(), "dialog");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When language is changed, button texts and licence text have to be changed accordingly.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("prefLanguageCode".equals(key)) {
            // Falls back to "en" when the preference has no value.
            SmartPosApp.setLanguage(sharedPreferences.getString("prefLanguageCode", "en"));
            SmartPosApp.getInstance().enabled = true;
            // Button labels are reloaded from resources to pick up the new language. The licence
            // fragment is then replaced by a new instance built from the same raw resource id, so
            // the licence is shown again.
            agreeButton.setText(R.string.agree);
            disagreeButton.setText(R.string.disagree);
            WizardLicenceFragment fragment = WizardLicenceFragment.newInstance(getIntent().getIntExtra("licence", 0));
            replaceFragment(fragment);
            currentFragment = fragment;
        }
    }
}
