/*
 * Registers itself on the bus only when getInstance first creates it, so requests posted before
 * then reach no handler here. Each request's URL is resolved on the posting thread. A
 * single-thread executor then builds the parser, sends the POST and parses the answer, so requests
 * run strictly in the order posted and a slow one delays all that follow. The result event is
 * posted from the executor thread.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.pos.cloud.AeviCloudConfiguration;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Answers every AeviCloudGetRequest and AeviCloudSaveRequest posted on the SmartPosBus: the
 * request is POSTed as JSON to the cloud address (pref "prefCloudUrl", by default the resource
 * cloud_url) followed by its path, with its security token in the SecurityToken header, one
 * request after the other on a background thread. The parsed answer comes back on the bus as
 * AeviCloudRequestSuccess, any failure as AeviCloudRequestFailed.
 */
public class SynchronizationManager
{
    private static final String TAG = LogUtils.getTag(SynchronizationManager.class);

    private static final String SECURITY_TOKEN_HEADER = "SecurityToken";

    private static SynchronizationManager instance;

    /**
     * One worker thread means at most one cloud call is in flight at any time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SynchronizationManager()
    {
        SmartPosBus.getBus().register(this);
    }

    /**
     * The method is synchronized, so concurrent first calls create and register only one instance.
     */
    public static synchronized SynchronizationManager getInstance()
    {
        if (instance == null)
        {
            instance = new SynchronizationManager();
        }
        return instance;
    }

    @Subscribe
    public void onGetRequest(AeviCloudGetRequest event)
    {
        execute(event.getRequest());
    }

    @Subscribe
    public void onSaveRequest(AeviCloudSaveRequest event)
    {
        execute(event.getRequest());
    }

    private void execute(final AeviCloudRequest request)
    {
        // Read when the request is queued, so a changed prefCloudUrl applies only to requests
        // posted afterwards; the path is appended to the base exactly as given.
        final String url = SmartPosApp.getInstance().getPreferences()
                .getString("prefCloudUrl", SmartPosApp.getAppContext().getString(R.string.cloud_url)) + request.getPath();
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Object result;
                try
                {
                    // A new parser is created for every request, chosen by the request's class; a
                    // missing configuration entry or constructor lands in the catch and becomes a
                    // failure event.
                    final AeviCloudResponseParser parser = AeviCloudConfiguration.getParserClass(request.getClass())
                            .getDeclaredConstructor().newInstance();
                    result = new AeviCloudRequestSuccess(request, parser.parse(send(url, request)));
                }
                catch (Exception e)
                {
                    LogUtils.error(TAG, "Cloud request " + request.getPath() + " failed", e);
                    result = new AeviCloudRequestFailed(request, e);
                }
                // Exactly one event is posted per request, either success or failure, and it is
                // posted from the executor thread, not the main thread.
                SmartPosBus.getBus().post(result);
            }
        });
    }

    private static HttpResponse send(String url, AeviCloudRequest request)
            throws Exception
    {
        final HttpPost post = new HttpPost(url);
        final StringEntity entity = new StringEntity(request.buildRequestBody().toString(), "UTF-8");
        entity.setContentType("application/json");
        post.setEntity(entity);
        final String token = request.getSecurityToken();
        if (token != null)
        {
            post.setHeader(SECURITY_TOKEN_HEADER, token);
        }
        // A new client is created for each request, with connect and read timeouts of 10000 ms
        // each, so an unreachable cloud fails after about ten seconds.
        final HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
        return httpClient.execute(post);
    }
}
