package cz.cylelin.aevi.smartpos.payment.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclutilities.PclUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.controller.TerminalServiceManager;
import cz.cylelin.aevi.smartpos.model.transaction.Transaction;
import cz.cylelin.aevi.smartpos.provider.TransactionsProvider;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.BusRecorder;
import cz.cylelin.smartpos.ExternalDevicesEnum;
import cz.cylelin.smartpos.SmartPosManager;
import cz.cylelin.smartpos.service.adapter.TerminalFactory;

import standin.WnspTerminal;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * An activated iCMP terminal as the app finds it after the terminal settings: paired in the PCL
 * service stand-in, which the app's bindService reaches, and the card preferences set (company in
 * the Czech Republic, which asks for cash receipts). The terminal is reached by messages, not by
 * the bridge on the fixed TCP port, which other processes on the machine may hold. Also finds the
 * payment screens.
 */
public class CardTerminal {

    public static final String ADDRESS = "00:03:81:AA:BB:CC";

    public Application app;

    private ServiceController<PclService> pcl;

    public void start() {
        // the app's singletons outlive a test's application: its terminal service is started anew
        OpenHelperManager.setHelper(null);
        for (java.util.logging.Handler h : java.util.logging.Logger.getLogger("").getHandlers()) h.setLevel(java.util.logging.Level.ALL); //DEBUG
        ReflectionHelpers.setField(TerminalServiceManager.getInstance(), "started", false);
        app = RuntimeEnvironment.getApplication();
        new PclUtilities(app, app.getPackageName(), "pairing_addr.txt").ActivateCompanion(ADDRESS);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("prefCardsIsActivated", true).putBoolean("prefIcmpEnabled", true)
                .putString("externalDeviceTypePref", "ICMP").putString("prefIcmpActivatedDeviceAddress", ADDRESS)
                .putString("__TTS_ICMP_active__", "icmp_send_message").putString("company_country", "CZE").commit();
        Intent intent = TerminalFactory.createDeviceIntent(app, ExternalDevicesEnum.ICMP);
        pcl = Robolectric.buildService(PclService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, PclService.class), pcl.get().onBind(intent));
    }

    public WnspTerminal terminal() {
        return PclService.getTerminal();
    }

    public void stop() {
        SmartPosManager.getInstance().stopDevice(app, null);
        pcl.destroy();
    }

    /**
     * The payment screen shown in the activity's fragment container.
     */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("main_fragment");
    }

    /**
     * Waits until the activity shows a screen of the type.
     */
    public static <T extends Fragment> T waitForScreen(FragmentActivity activity, Class<T> type) {
        BusRecorder.waitFor(() -> type.isInstance(screen(activity)) && screen(activity).isResumed(), 20000);
        return type.cast(screen(activity));
    }

    /**
     * The state label and the message (or receipt) of the payment screen.
     */
    public static String shown(FragmentActivity activity) {
        android.view.View view = screen(activity).getView();
        TextView message = (TextView) view.findViewById(R.id.text_message);
        ViewGroup receipt = (ViewGroup) view.findViewById(R.id.receipt);
        return ((TextView) view.findViewById(R.id.lbl_state)).getText() + "\n"
                + (message != null ? message.getText() : receipt != null ? ((TextView) receipt.getChildAt(1)).getText() : "");
    }

    public static List<Transaction> transactions() {
        return new TransactionsProvider(RuntimeEnvironment.getApplication()).getAll();
    }
}
