/*
 * Runs the backend check that reports whether this device is blocked or out of date, and builds
 * the dialogs that show the result. sendRequest starts a DeviceApiAsyncTask on the thread pool.
 * Its callback writes the outcome into SettingsHelper: last success time, last app version, the
 * blocked and out-of-date flags, and the backend task timestamp. That timestamp drives scheduling:
 * sendRequest sets it to now, onServerProblem moves it so the next try waits longer, and
 * isRecentlyChecked measures against it. shouldRequestCheck combines profile flags, the day of the
 * last success and the active terminal id to decide whether a check is due.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import cz.cylelin.aevi.smartpos.api.device.DeviceApiResponseResult;
import cz.cylelin.aevi.smartpos.api.device.DeviceApiResultListener;
import cz.cylelin.aevi.smartpos.api.device.FailedDeviceApiResult;
import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.core.Constants;
import cz.cylelin.aevi.smartpos.profile.Profile;
import cz.cylelin.aevi.smartpos.task.DeviceApiAsyncTask;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogFragment$Builder;
import cz.cylelin.aevi.smartpos.ui.dialog.MessageDialogStdFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.ProgressDialogFragment;
import cz.cylelin.aevi.smartpos.ui.dialog.ProgressDialogStdFragment;
import cz.cylelin.aevi.smartpos.util.DeviceInfoUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.listener.BlockCheckListener;
import cz.cylelin.smartpos.model.DeviceApiResponseCode;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.Calendar;

public class DeviceApiHelper {

    static final String logTag = LogUtils.getTag(DeviceApiHelper.class);
    /**
     * The profile reference is taken once, when the class is initialized, and is used by isEnabled
     * and isServiceEnabled.
     */
    private static final Profile profile = SmartPosApp.getProfile();
    static int versionCode;

    static {
        // -1 when the package info is not available
        try {
            PackageInfo info = DeviceInfoUtils.getPackageInfo(SmartPosApp.getAppContext());
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
        }
    }

    public static DialogFragment createOutOfDateDialog(Activity activity, boolean blocked, boolean outOfDate) {
        // Only builds the dialog and does not show it. The support-library variants below call
        // show themselves with the tag "dialog".
        return MessageDialogStdFragment.create(activity.getString(R.string.warning), buildStatusMessage(activity.getResources(), blocked, outOfDate), R.drawable.ic_action_warning);
    }

    public static android.support.v4.app.DialogFragment createNotBlockedDialog(FragmentActivity activity) {
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(activity.getText(R.string.warning),
                activity.getText(R.string.not_blocked),
                R.drawable.ic_action_warning);
        dialogFragment.show(activity.getSupportFragmentManager(), "dialog");
        return dialogFragment;
    }

    public static android.support.v4.app.DialogFragment createBlockedDialog(FragmentActivity activity,
                                                     final int positiveResponse,
                                                     final int neutralResponse) {

        String title = activity.getString(R.string.error_occurred);
        String message = activity.getString(R.string.notify_smartpos_blocked);
        int positiveText = R.string.refresh;
        int negativeText = R.string.ok;
        int drawableId = R.drawable.ic_action_warning;

        // The positive response code is wired to the negative action (OK), while the refresh text
        // and the neutral response code go on the positive button.
        MessageDialogFragment dialogFragment = new MessageDialogFragment$Builder()
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setIcon(drawableId)
                .setPositiveAction(neutralResponse)
                .setNegativeAction(positiveResponse)
                .setPositiveText(positiveText)
                .setNegativeText(negativeText)
                .build();

        dialogFragment.show(activity.getSupportFragmentManager(), "dialog");

        return dialogFragment;
    }

    /**
     * The tokens are passed unchanged to the task's execute call. The returned task lets the
     * caller keep or cancel it.
     */
    public static DeviceApiAsyncTask sendRequest(Context context, final BlockCheckListener listener, String... tokens) {

        DeviceApiAsyncTask deviceApiAsyncTask = new DeviceApiAsyncTask(context, new DeviceApiResultListener() {

            @Override
            public void onResult(DeviceApiResponseResult response) {
                // Stays null unless a failed response with a status supplies a code, so the
                // listener gets null for success and for responses without a status.
                DeviceApiResponseCode code = null;

                // A response with a status counts as a successful round trip even when the status
                // is a failure, so the success time is recorded in both cases.
                if (response != null && response.hasStatus()) {

                    SettingsHelper.getInstance().setBackendTaskLastSuccess(System.currentTimeMillis());

                    // Skipped when the static initializer could not read the package info and left
                    // versionCode at -1.
                    if (versionCode >= 0)
                        SettingsHelper.getInstance().setBackendTaskLastVersion(versionCode);

                    if (response.isOk()) {
                        LogUtils.debug(logTag, "SmartPOS not blocked!");
                        SettingsHelper.getInstance().setSmartPosOutOfDate(false);
                        SettingsHelper.getInstance().setSmartPosBlocked(false);
                    } else {
                        // A non-OK status is read as a FailedDeviceApiResult to obtain its
                        // response code.
                        FailedDeviceApiResult deviceApiFailedResponse = (FailedDeviceApiResult) response.getResult();
                        code = deviceApiFailedResponse.getCode();
                        // Both flags are cleared first, so at most the one flag matching this code
                        // ends up true and earlier states do not linger.
                        SettingsHelper.getInstance().setSmartPosOutOfDate(false);
                        SettingsHelper.getInstance().setSmartPosBlocked(false);

                        switch (code) {
                            case SERVICE_BLOCKED:
                                LogUtils.debug(logTag, "SmartPOS blocked!");
                                SettingsHelper.getInstance().setSmartPosBlocked(true);
                                break;
                            case INVALID_VERSION:
                                LogUtils.debug(logTag, "SmartPOS is out-of-date");
                                SettingsHelper.getInstance().setSmartPosOutOfDate(true);
                                break;
                            case INVALID_REQUEST:
                                LogUtils.errorMessage(logTag, "Invalid request received from Device API - " + response.getMessage());
                                // Request and availability errors push the next check back through
                                // onServerProblem. Blocked and out-of-date results do not.
                                onServerProblem();
                                break;
                            case SERVICE_UNAVAILABLE:
                                LogUtils.errorMessage(logTag, "Device API service unavailable - " + response.getMessage());
                                onServerProblem();
                                break;
                            default:
                                LogUtils.errorMessage(logTag, "Unrecognized Response code: " + deviceApiFailedResponse.getCode());
                        }
                    }
                } else if (response != null && !response.hasStatus()) {
                    //schedule a later retry
                    LogUtils.info(logTag, "Device API request was not performed. Reason: " + response.getMessage());
                    onServerProblem();
                } else {
                    // A null response, such as one where the task produced no result, is also
                    // treated as a server problem.
                    onServerProblem();
                }

                // A null response ends with onCheckFinished. Any other response passes the result
                // status and the code found above, which may be null.
                if (listener != null) {
                    if (response == null) {
                        listener.onCheckFinished();
                    } else {
                        listener.onResult(response.getResult().getStatus(), code);
                    }
                }
            }
        });

        LogUtils.debug(logTag, "Sending DeviceApi request");

        // Storing the send time here makes isRecentlyChecked return true for the first timeout
        // after a request is started, whatever its outcome.
        SettingsHelper.getInstance().setBackendTaskInterval(System.currentTimeMillis());
        deviceApiAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tokens);
        return deviceApiAsyncTask;
    }

    public static MessageDialogStdFragment createNotBlockedStdDialog(Activity activity) {
        return MessageDialogStdFragment.create(activity.getString(R.string.not_blocked), null, R.drawable.ic_status_ok_hand_48_black);
    }

    public static ProgressDialogFragment createProgressDialog(Context context) {
        String title = context.getString(R.string.processing);
        String message = context.getString(R.string.please_wait);
        return ProgressDialogFragment.create(title, message);
    }

    public static CharSequence buildStatusMessage(Resources resources, boolean blocked, boolean outOfDate) {
        StringBuilder builder = new StringBuilder();

        if (blocked) {
            builder.append(resources.getString(R.string.blocked));
        }
        if (outOfDate) {
            // The newline is added only when both parts are present. If neither flag is set, the
            // builder is returned empty.
            builder.append(blocked ? "\n" : "").append(resources.getString(R.string.smart_pos_out_of_date_summary));
        }

        return builder;
    }

    public static boolean isEnabled() {
        return profile.blockedTaskEnabled;
    }

    public static MessageDialogStdFragment createErrorDialog(Activity activity) {
        return MessageDialogStdFragment.create(activity.getString(R.string.error_occurred), activity.getString(R.string.notify_smartpos_check_error), R.drawable.ic_status_fail_hand_48_black);
    }

    public static ProgressDialogStdFragment createProgressStdDialog(Context context) {
        String title = context.getString(R.string.processing);
        String message = context.getString(R.string.please_wait);
        return ProgressDialogStdFragment.newIndeterminate(title, message);
    }

    public static boolean shouldRequestCheck() {
        // A check is due only when both profile flags are on, no successful check is recorded for
        // today, and an external terminal id is active.
        return isServiceEnabled() && wasCheckedToday() == false && StringUtils.isEmpty(SettingsHelper.getInstance().getActiveExternalDeviceTerminalId()) == false;
    }

    public static boolean isRecentlyChecked() {

        // Measures the time since the stored backend timestamp, which is either the send time or
        // the shifted retry value from getNextRetryTime.
        long interval = System.currentTimeMillis() - SettingsHelper.getInstance().getBackendTaskInterval();
        return interval < Constants.firstTimeoutMillis;
    }

    static void onServerProblem() {
        // Integer division by 3,600,000 ms truncates, so a 90-minute second timeout is logged as 1
        // hour.
        LogUtils.debug(logTag, "SmartPOS backend server problem... Next try will be in " + Constants.secondTimeoutMillis / (60 * 60 * 1000) + " hours.");
        SettingsHelper.getInstance().setBackendTaskInterval(getNextRetryTime());
    }

    // shifts the stored timestamp back so that the next check is due after the second timeout
    private static long getNextRetryTime() {
        // The result is stored + second − first. With, say, a first timeout of 1 h and a second of
        // 6 h, a send time T becomes T+5 h. isRecentlyChecked then keeps returning true until T+6
        // h, so the retry waits the second timeout from the original send.
        long interval1 = Constants.firstTimeoutMillis - Constants.secondTimeoutMillis;
        return SettingsHelper.getInstance().getBackendTaskInterval() - interval1;
    }

    private static boolean isServiceEnabled() {
        return isEnabled() && profile.blockedTaskOnTransactionEnabled;
    }

    private static boolean wasCheckedToday() {
        boolean wasCheckedToday = false;
        long lastSuccess = SettingsHelper.getInstance().getBackendTaskLastSuccess();

        // A stored value of 0 means no success was recorded, and the method returns false.
        if (lastSuccess != 0) {
            Calendar current = Calendar.getInstance();
            Calendar before = Calendar.getInstance();
            before.setTimeInMillis(lastSuccess);
            // Only the day-of-year numbers of now and of the last success are compared.
            wasCheckedToday = current.get(Calendar.DAY_OF_YEAR) == before.get(Calendar.DAY_OF_YEAR);
        }
        return wasCheckedToday;
    }
}
