package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

import android.os.Looper;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import standin.servers.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public static void runMainUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer from the cloud", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
