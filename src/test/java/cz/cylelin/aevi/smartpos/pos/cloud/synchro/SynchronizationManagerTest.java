/*
 * Each test posts an AeviCloudGetRequest wrapping a request on SmartPosBus. It then waits until
 * the onFailed subscriber has captured an AeviCloudRequestFailed. The rule's server accepts user
 * "test.user" with password "secret", and each test checks the error the failure carries.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetArticlesRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.LoginRequest;
import cz.cylelin.smartpos.bus.SmartPosBus;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SynchronizationManagerTest {

    @Rule
    public final CloudServerRule cloud = new CloudServerRule("secret");

    private AeviCloudRequestFailed failed;

    @Subscribe
    public void onFailed(AeviCloudRequestFailed event) {
        failed = event;
    }

    @Before
    public void setUp() {
        // The result is dropped: the call only makes sure the manager exists before any request is
        // posted.
        SynchronizationManager.getInstance();
        SmartPosBus.getBus().register(this);
    }

    @After
    public void tearDown() {
        SmartPosBus.getBus().unregister(this);
    }

    private void post(AeviCloudRequest request) throws InterruptedException {
        SmartPosBus.getBus().post(new AeviCloudGetRequest(request));
        CloudServerRule.runMainUntil(() -> failed != null);
        // assertSame means the failure must carry the very request object that was posted, not an
        // equal copy.
        assertSame(request, failed.getRequest());
    }

    @Test
    public void aTokenTheCloudNeverGaveIsRefused() throws Exception {
        post(new GetArticlesRequest("forged", 0, 10));
        assertTrue(failed.getError().getMessage().contains("Invalid security token"));
    }

    @Test
    public void anUnreachableCloudIsAnsweredWithAFailure() throws Exception {
        // Stopping the server first leaves nothing listening on the configured port, so the login
        // reaches no server.
        cloud.server.stop();
        post(new LoginRequest("test.user", "secret"));
        assertTrue(failed.getError() instanceof IOException);
    }
}
