/*
 * Shows a login form prefilled from the fragment arguments and, when OK is pressed with both
 * fields filled, posts a login GET request on the shared event bus, then waits for a success or
 * failure event. The fragment registers on the bus only while a request is pending, and it
 * unregisters when a result arrives or when the fragment is destroyed. On success it reports the
 * OK action to the hosting activity, which must implement DialogButtonRouter, and then dismisses
 * itself. On failure the form stays open with an error shown, so the user can retry. Cancel
 * reports the cancel action with no data.
 */
package cz.cylelin.aevi.smartpos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.pos.cloud.model.CloudLogin;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudGetRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequestFailed;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequestSuccess;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseProcessor;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.SynchronizationManager;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.LoginRequest;
import cz.cylelin.aevi.smartpos.ui.view.AeviCloudLoginForm;
import cz.cylelin.aevi.smartpos.ui.view.AeviCloudLoginForm$LoginData;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;

import java.util.Collection;

/**
 * Dialog pracujici s {@link AeviCloudLoginForm}, provadi prihlaseni do AC.
 * <p/>
 * Dialog je vytvoren pres {@link #newInstance(String, String, int, int)};
 * <p/>
 * Dialog ocekava, pro poznani klicovych akci dialogu, implementaci {@link DialogButtonRouter}
 */
public class AeviCloudLoginDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Keys for the values that newInstance stores in the argument bundle and the handlers read
     * back later.
     */
    private static final String CANCEL_ACTION_KEY = "cancel_action_key";

    private static final String OK_ACTION_KEY = "ok_action_key";

    private static final String USERNAME_KEY = "username_key";

    private static final String PASSWORD_KEY = "password_key";

    /**
     * Null until onCreateDialog inflates the layout, which is why every handler checks it before
     * use.
     */
    private AeviCloudLoginForm loginForm;

    /**
     * Vytvori instanci dialogu s nastavenymi akcemi dialogu
     *
     * @param un            predvyplneny uzivatelske jmeno
     * @param pw            predvyplnene heslo
     * @param cancelAction  akce predana {@link DialogButtonRouter} bez dalsich dat, pokud uzivatel stiskl
     *                      tlacitko cancel
     * @param okAction      akce predana {@link DialogButtonRouter} po uspesne odpovedi AC na prihlaseni.
     *                      Data jsou instance {@link AeviCloudLoginForm$LoginData} nebo null
     * @return instance dialogu
     */
    public static AeviCloudLoginDialog newInstance(String un, String pw, int cancelAction, int okAction) {
        AeviCloudLoginDialog fragment = new AeviCloudLoginDialog();
        Bundle args = new Bundle();
        args.putInt(CANCEL_ACTION_KEY, cancelAction);
        args.putInt(OK_ACTION_KEY, okAction);
        args.putString(USERNAME_KEY, un);
        args.putString(PASSWORD_KEY, pw);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getDialog() returns null when no dialog exists yet, so callers must handle a null button;
     * the cast holds because onCreateDialog always builds an AlertDialog.
     */
    private Button findButton(int which) {
        Dialog dialog = getDialog();
        Button button;
        if (dialog != null) {
            button = ((AlertDialog) dialog).getButton(which);
        } else {
            button = null;
        }
        return button;
    }

    /**
     * Locks both OK and Cancel while a request is pending, so the user can neither resend nor
     * cancel until a result event turns them back on.
     */
    private void setButtonsEnabled(boolean enabled) {
        int[] buttons = new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int which : buttons) {
            Button button = findButton(which);
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Přihlášení k AeviCloud");

        loginForm = (AeviCloudLoginForm) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_aevi_cloud_login, null);

        String username = getArguments().getString(USERNAME_KEY);
        String password = getArguments().getString(PASSWORD_KEY);

        loginForm.setUserName(username);
        loginForm.setPassword(password);

        builder.setView(loginForm);

        builder.setNegativeButton(android.R.string.cancel, this);
        builder.setPositiveButton(android.R.string.ok, this);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Putting a plain View listener on the OK button replaces AlertDialog's own handler, so OK
        // no longer dismisses the dialog by itself; the dialog stays open while the request runs.
        Button okButton = findButton(DialogInterface.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        try {
            // Both result handlers already unregister, so this only matters when the fragment is
            // destroyed while a request is still pending; Otto throws IllegalArgumentException if
            // the object is not registered.
            SmartPosBus.getBus().unregister(this);
        } catch (IllegalArgumentException e) {
            // not registered, no request in flight
        }
        super.onDestroy();
    }

    @Subscribe
    public void onAeviCloudResult(AeviCloudRequestFailed evt) {
        // Turns the buttons back on and stops listening, so a later result event from this attempt
        // is ignored and the user can press OK again.
        setButtonsEnabled(true);
        SmartPosBus.getBus().unregister(this);
        if (loginForm != null) {
            loginForm.showLoginError();
        }
    }

    @Subscribe
    public void onAeviCloudResult(AeviCloudRequestSuccess evt) {
        // Unregisters first, so a second success event cannot deliver the result twice.
        SmartPosBus.getBus().unregister(this);

        int okAction = getArguments().getInt(OK_ACTION_KEY);
        // Stays null if the form is gone or the processed response holds no logins; otherwise only
        // the first CloudLogin is used, paired with the credentials as they were typed.
        Object data = null;
        if (loginForm != null) {
            setButtonsEnabled(true);
            loginForm.hideLoginStatus();
            Collection loginList = AeviCloudResponseProcessor.process(evt.getResponse());
            if (!loginList.isEmpty()) {
                CloudLogin login = (CloudLogin) loginList.iterator().next();
                data = new AeviCloudLoginForm$LoginData(login, loginForm.getUserName(), loginForm.getPassword());
            }
        }

        // The hosting activity must implement DialogButtonRouter, or this cast throws
        // ClassCastException.
        DialogButtonRouter router = (DialogButtonRouter) getActivity();
        router.onDialogResult(okAction, data);
        dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only Cancel reaches this method, because OK's click is taken over in onStart;
        // AlertDialog still closes itself after a Cancel click.
        if (which == DialogInterface.BUTTON_NEGATIVE && loginForm != null) {
            int cancelAction = getArguments().getInt(CANCEL_ACTION_KEY);
            DialogButtonRouter router = (DialogButtonRouter) getActivity();
            // An empty array passed as the varargs becomes params itself, so the router receives
            // zero parameters.
            router.onDialogResult(cancelAction, new Object[0]);
        }
    }

    @Override
    public void onClick(View v) {
        if (loginForm != null) {
            String username = loginForm.getUserName();
            String password = loginForm.getPassword();

            // If either field is empty, the form shows its validation state and no request is
            // sent.
            if (StringUtils.isEmpty((CharSequence) username) || StringUtils.isEmpty((CharSequence) password)) {
                loginForm.validateFields();
            } else {
                setButtonsEnabled(false);
                loginForm.showProgress();
                // Registers before posting, so the subscriber is in place before any result event
                // for this request can be delivered.
                SmartPosBus.getBus().register(this);
                SynchronizationManager.getInstance();
                AeviCloudGetRequest request = new AeviCloudGetRequest(new LoginRequest(username, password));
                SmartPosBus.getBus().post(request);
            }
        }
    }
}
