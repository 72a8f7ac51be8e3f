/*
 * JUnit rule giving each MCM test a configured shop. Before the test it resets ORMLite's shared
 * helper, opens the local MCM server on two free ports, and writes the merchant, terminal and both
 * balancer URLs into preferences with MCM switched on. It then starts McmTransactionService as the
 * app does. After the test it destroys that service and closes the server. Tests talk to the
 * server through the public field.
 */
package cz.cylelin.aevi.smartpos.mcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.McmServicesHelper;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.model.CountryEnum;
import cz.cylelin.smartpos.service.McmTransactionService;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.McmDirectApiServer;

/**
 * A set-up shop with MCM switched on: the MCM server stand-in on two free local ports, the
 * balancer URLs A and B pointing at them, and the MCM service the app starts.
 */
public class McmServerRule extends ExternalResource {

    public McmDirectApiServer server;

    public int portB;

    private ServiceController<McmTransactionService> service;

    @Override
    protected void before() throws Throwable {
        // the providers share ORMLite's static helper, which would still hold an earlier test's database
        OpenHelperManager.setHelper(null);
        // Both ports are picked before the server binds them. Each port is free at the moment it
        // is picked but is not reserved.
        int portA = freePort();
        portB = freePort();
        server = new McmDirectApiServer("/directapi/", portA, portB);
        SettingsHelper.getInstance().setCompanyCountry(CountryEnum.CZE);
        // commit writes the preferences synchronously, so the values are in place before the
        // service starts below.
        SmartPosApp.getInstance().getPreferences().edit()
                .putBoolean("is_wizard_required", false)
                .putString("currentMerchant", "Corner shop")
                .putString("prefMcmMerchantId", "M-77")
                .putString("prefMcmAquirerCode", "CSOB")
                .putString("prefMcmTerminalId", "T-5")
                .putString("prefMcmDirectApiUrlA", "http://127.0.0.1:" + portA + "/directapi/")
                .putString("prefMcmDirectApiUrlB", "http://127.0.0.1:" + portB + "/directapi/")
                .putBoolean("prefMcmIsActivated", true).commit();
        // The service starts only after the preferences are written, so it sees MCM switched on
        // and the local URLs.
        service = startMcmService();
    }

    /**
     * Starts the MCM services as the app does and creates the service it asked for.
     */
    public static ServiceController<McmTransactionService> startMcmService() {
        Application app = RuntimeEnvironment.getApplication();
        // The helper asks for the service to start. Robolectric only records the intent, so the
        // service is built from that intent, which getNextStartedService also takes off the queue.
        McmServicesHelper.getInstance().start(app);
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(McmTransactionService.class, started).create().startCommand(0, 1);
    }

    @Override
    protected void after() {
        service.destroy();
        server.close();
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system choose a free port. The socket closes at the end of the try
        // block, so the port is released when the number is returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
