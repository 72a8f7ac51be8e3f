/*
 * Picks the single warning banner to show on the dashboard by testing a fixed list of conditions
 * in priority order and returning the first hit, or null when none applies. Each condition is
 * wrapped in a lazy Coalesce, so later checks run only if earlier ones found nothing. A warning
 * carries a background color, text whose $-marked part becomes a clickable link routed to a
 * Callbacks method, and a link color. A static timestamp records when warnings were last built or
 * until when they are snoozed.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;

import cz.cylelin.aevi.smartpos.core.ConstantsEFT;
import cz.cylelin.aevi.smartpos.helpers.DeviceStateListenerHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.DashboardWarning;
import cz.cylelin.aevi.smartpos.util.EFTCloseBatchUtils;
import cz.cylelin.aevi.smartpos.util.EFTUpdateUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.ExternalDeviceStateEnum;
import cz.cylelin.smartpos.bus.event.system.ExternalDeviceState;
import cz.cylelin.smartpos.util.LogUtils;

public class DashboardWarningHelper {

    private static final String logTag = LogUtils.truncateTag(DashboardWarningHelper.class.getSimpleName());

    /**
     * Link color passed with the yellow close-batch and update warnings.
     */
    public static final int highlightColor = Color.parseColor("#003399");
    /**
     * Link color passed with the red blocked-app, Bluetooth-off and out-of-date warnings.
     */
    static final int linkColor = Color.parseColor("#003399");
    /**
     * Wall-clock millis, -1 until the first build or snooze; this class only writes it, and
     * callers read it through getSuppressUntilMillis.
     */
    private static long suppressUntilMillis = -1;

    public static long getSuppressUntilMillis() {
        return suppressUntilMillis;
    }

    /**
     * Stamps suppressUntilMillis with the current time, which overwrites any pending snooze end,
     * then returns the first warning in the order blocked app, Bluetooth, close batch, update, out
     * of date. All five Coalesce objects are created up front, but their checks run only until one
     * yields a warning, so reordering the arguments changes which warning wins.
     */
    public static DashboardWarning buildWarning(Context context, DashboardWarningHelper.Callbacks callbacks) {
        suppressUntilMillis = System.currentTimeMillis();
        return DashboardWarningHelper.firstNonNull(
                blockedAppWarning(context.getResources(), callbacks),
                bluetoothWarning(context, callbacks),
                closeBatchWarning(context.getResources(), callbacks),
                updateWarning(context.getResources(), callbacks),
                outOfDateWarning(context, callbacks)
        );
    }

    private static DashboardWarning firstNonNull(DashboardWarningHelper.Coalesce... coalesces) {
        DashboardWarning firstNonNull = null;
        // Checks run in argument order; with no arguments or no hit the result stays null.
        for (DashboardWarningHelper.Coalesce coalesce : coalesces) {
            firstNonNull = coalesce.resolveWarning();
            if (firstNonNull != null) {
                break;
            }
        }
        return firstNonNull;
    }

    private static DashboardWarningHelper.Coalesce blockedAppWarning(final Resources resources,
            final DashboardWarningHelper.Callbacks callbacks) {
        return new DashboardWarningHelper.Coalesce() {
            @Override
            public DashboardWarning resolveWarning() {
                DashboardWarning resolvedWarning = null;
                // Highest priority: shown whenever the app is marked blocked, regardless of
                // connection settings.
                if (SettingsHelper.getInstance().isSmartPosBlocked()) {
                    CharSequence text = applyLinkSpan(
                            resources.getString(R.string.blocked_app_notify_text),
                            new URLSpan("#") {
                                // Overriding onClick replaces the default URL handling, so the "#"
                                // target is never opened and the tap goes to the callback instead.
                                @Override
                                public void onClick(View widget) {
                                    callbacks.onBlockedAppClick();
                                }
                            });
                    resolvedWarning = new DashboardWarning(
                            resources.getColor(R.color.red), text, linkColor);
                }
                return resolvedWarning;
            }
        };
    }

    /**
     * Moves the suppression end five seconds into the future and hands the same duration to
     * onSnooze; no warning is rebuilt here.
     */
    public static void snoozeWarnings(Callbacks callbacks) {
        long duration = 5000L;
        suppressUntilMillis = System.currentTimeMillis() + duration;
        callbacks.onSnooze(duration);
    }

    private static DashboardWarningHelper.Coalesce bluetoothWarning(final Context context, final Callbacks callbacks) {
        return new DashboardWarningHelper.Coalesce() {
            @Override
            public DashboardWarning resolveWarning() {
                DashboardWarning resolvedWarning = null;
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter is null on a device without Bluetooth; that, or no configured
                // connection, means no Bluetooth warning at all.
                if (btAdapter != null && ConstantsEFT.isConnectionConfigured()) {
                    Resources resources = context.getResources();
                    int color = resources.getColor(R.color.red);
                    // Bluetooth off gives a clickable warning; any other adapter state, including
                    // turning on or off, falls through to the external device state.
                    if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                        CharSequence text = applyLinkSpan(resources.getText(R.string.external_device_not_available_bt_off),
                                new URLSpan("#") {
                                    @Override
                                    public void onClick(View widget) {
                                        callbacks.onBluetoothWarningClick();
                                    }
                                });
                        resolvedWarning = new DashboardWarning(color, text, linkColor);
                    } else {
                        ExternalDeviceState deviceState = DeviceStateListenerHelper.getInstance().getDeviceState();
                        // A missing device state counts as no problem; only an explicit
                        // DISCONNECTED yields a warning, and its text has no link span.
                        if (deviceState != null && deviceState.state == ExternalDeviceStateEnum.DISCONNECTED) {
                            String message = resources.getString(R.string.external_device_not_available_bt_on);
                            resolvedWarning = new DashboardWarning(color, message, linkColor);
                        }
                    }
                }
                return resolvedWarning;
            }
        };
    }

    private static DashboardWarningHelper.Coalesce closeBatchWarning(final Resources resources,
            final DashboardWarningHelper.Callbacks callbacks) {
        return new DashboardWarningHelper.Coalesce() {
            @Override
            public DashboardWarning resolveWarning() {
                DashboardWarning resolvedWarning = null;
                // All three must hold: offline mode enabled, a configured connection, and a batch
                // due for closing now.
                if (ConstantsEFT.offlineEnabled
                        && ConstantsEFT.isConnectionConfigured()
                        && EFTCloseBatchUtils.getInstance().needsCloseBatchNow()) {
                    CharSequence batchText = applyLinkSpan(resources.getString(R.string.close_batch_notify_text),
                            new URLSpan("#") {
                                @Override
                                public void onClick(View widget) {
                                    callbacks.onCloseBatchClick();
                                }
                            });
                    resolvedWarning = new DashboardWarning(
                            resources.getColor(R.color.warning_yellow), batchText, highlightColor);
                }
                return resolvedWarning;
            }
        };
    }

    private static DashboardWarningHelper.Coalesce updateWarning(final Resources resources,
            final DashboardWarningHelper.Callbacks callbacks) {
        return new DashboardWarningHelper.Coalesce() {
            @Override
            public DashboardWarning resolveWarning() {
                DashboardWarning resolvedWarning = null;
                // Checked only with auto-connect on and a connection configured; update validity
                // is looked up for the activated device address stored in settings.
                if (ConstantsEFT.autoConnect && ConstantsEFT.isConnectionConfigured()) {
                    final String updDevAddress = SettingsHelper.getInstance().getIcmpActivatedDeviceAddress();
                    if (!EFTUpdateUtils.getInstance().isUpdateValid(updDevAddress)) {
                        CharSequence updText = applyLinkSpan(resources.getText(R.string.update_notify_text),
                                new URLSpan("#") {
                                    @Override
                                    public void onClick(View widget) {
                                        callbacks.onUpdateClick();
                                    }
                                });
                        resolvedWarning = new DashboardWarning(
                                resources.getColor(R.color.warning_yellow), updText, highlightColor);
                    }
                }
                return resolvedWarning;
            }
        };
    }

    private static DashboardWarningHelper.Coalesce outOfDateWarning(final Context context,
            final DashboardWarningHelper.Callbacks callbacks) {
        return new DashboardWarningHelper.Coalesce() {
            @Override
            public DashboardWarning resolveWarning() {
                DashboardWarning resolvedWarning = null;
                // Lowest priority: reached only when every earlier check returned null.
                if (SettingsHelper.getInstance().isSmartPosOutOfDate()) {
                    URLSpan urlSpan = new URLSpan("#") {
                        @Override
                        public void onClick(View widget) {
                            callbacks.onOutOfDateClick();
                        }
                    };
                    CharSequence text = applyLinkSpan(
                            context.getString(R.string.smart_pos_out_of_date), urlSpan);
                    resolvedWarning = new DashboardWarning(
                            context.getResources().getColor(R.color.red), text, linkColor);
                }
                return resolvedWarning;
            }
        };
    }

    // The text between the first two '$' markers becomes the link; all '$' markers are removed.
    private static CharSequence applyLinkSpan(CharSequence objectString, URLSpan urlSpan) {
        // Example: "Tap $here$ now" has markers at 4 and 9, so linkEnd is 8; stripping markers
        // gives "Tap here now" and the span [4, 8) covers "here", because removing the first
        // marker shifts the link text left by one.
        final String warningText = StringUtils.toStringSafe(objectString, false);
        CharSequence toBeDisplayed = warningText;
        final int linkStart = warningText.indexOf('$');
        // With no marker, a marker as the last character, or no second marker, the text is
        // returned unchanged, markers included.
        if (linkStart >= 0) {
            if (linkStart + 1 < warningText.length()) {
                final int linkEnd = warningText.indexOf('$', linkStart + 1) - 1;
                // linkEnd is negative only when no second marker exists, since the search starts
                // after linkStart; "$$" gives an empty span [0, 0).
                if (linkEnd >= 0) {
                    final String p1 = warningText.replaceAll("\\$", "");
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(p1);
                    // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its
                    // edges.
                    spannableStringBuilder.setSpan(urlSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    toBeDisplayed = spannableStringBuilder;
                }
            }
        }
        return toBeDisplayed;
    }

    /**
     * Receives the snooze duration and link taps; each click method belongs to one warning's link.
     */
    public interface Callbacks {

        void onSnooze(long millis);

        void onUpdateClick();

        void onCloseBatchClick();

        void onBluetoothWarningClick();

        void onOutOfDateClick();

        void onBlockedAppClick();
    }

    /**
     * Lazy producer of one candidate warning; null means its condition does not apply.
     */
    interface Coalesce {
        DashboardWarning resolveWarning();
    }

}
