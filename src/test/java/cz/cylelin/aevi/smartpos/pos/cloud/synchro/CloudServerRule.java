/*
 * Manages one CloudServer per test. before() creates and starts it, then calls pointAppAt, which
 * reads the port back from the server because port 0 was requested. after() stops it. Tests reach
 * the running server through the public field and wait for bus results with runMainUntil.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.smartpos.BusRecorder;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import standin.servers.CloudServer;

/**
 * Starts the cloud stand-in on a free local port for user "test.user" and points the app's cloud
 * address setting at it.
 */
public class CloudServerRule extends ExternalResource {

    public CloudServer server;

    private final String password;

    public CloudServerRule(String password) {
        this.password = password;
    }

    @Override
    protected void before() throws Throwable {
        server = new CloudServer(0, "test.user", password);
        server.start();
        pointAppAt(server);
    }

    public static void pointAppAt(CloudServer server) {
        // commit() writes the preference synchronously, so the new URL is in place before the test
        // body runs.
        SmartPosApp.getInstance().getPreferences().edit()
                .putString("prefCloudUrl", "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds: the answers come from a background thread.
     */
    public static void runMainUntil(BooleanSupplier condition) {
        BusRecorder.waitFor(condition, 10000);
    }
}
