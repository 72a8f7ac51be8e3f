/*
 * Asks a remote block-check endpoint about a device terminal on a background thread and hands the
 * parsed result to a listener on the UI thread. The terminal id comes from the first argument or
 * from settings. It is sent with a fixed API version and with the app version, which is trimmed
 * once when the class loads. A missing id yields a NoDeviceApiResult, while any request, transport
 * or parsing failure is logged and delivered as null. The running flag is raised in onPreExecute
 * and dropped after delivery or on cancel, letting callers avoid starting a second request.
 */
package cz.cylelin.aevi.smartpos.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import cz.cylelin.aevi.smartpos.api.device.DeviceApiRequestBuilder;
import cz.cylelin.aevi.smartpos.api.device.DeviceApiRequestException;
import cz.cylelin.aevi.smartpos.api.device.DeviceApiResponseException;
import cz.cylelin.aevi.smartpos.api.device.DeviceApiResponseParser;
import cz.cylelin.aevi.smartpos.api.device.DeviceApiResponseResult;
import cz.cylelin.aevi.smartpos.api.device.DeviceApiResultListener;
import cz.cylelin.aevi.smartpos.api.device.NoDeviceApiResult;
import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.profile.Urls;
import cz.cylelin.aevi.smartpos.util.DeviceInfoUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class DeviceApiAsyncTask extends AsyncTask<String, Void, DeviceApiResponseResult>
{

	/**
	 * The Urls object is fetched from the profile once, when the class loads.
	 */
	private final static Urls apiUrls = SmartPosApp.getProfile().getUrls();

	final Context context;
	private DeviceApiResultListener listener;
	/**
	 * Volatile because it is written on the UI thread and may be read from any thread through
	 * isRunning.
	 */
	private volatile boolean running;

	private static String appVersion;

	static
	{
		final Context context = SmartPosApp.getAppContext();
		try
		{
			// remove development letters at end of version
			String tmp = DeviceInfoUtils.getPackageInfo( context ).versionName,
				v = "";
			// Keeps the leading run of digits and dots and stops at the first other character, so
			// "2.4.1b" becomes "2.4.1" and "3.0-rc1" becomes "3.0".
			for (char c : tmp.toCharArray())
			{
				// The non-short-circuit | gives the same result here, because both operands are
				// plain comparisons.
				if ( Character.isDigit( c ) | '.' == c )
				{
					v += c;
				}
				else
				{
					break;
				}
			}
			appVersion = v;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// should not happen - fall back to version 1
			appVersion = "1";
		}
	}

	public DeviceApiAsyncTask(Context context, DeviceApiResultListener listener)
	{
		this.listener = listener;
		this.context = context;
	}

	protected DeviceApiResponseResult sendRequest(final String... params)
	{
		final String deviceId;
		// An id passed to execute takes precedence over the stored active terminal id.
		if ( params.length > 0 )
		{
			deviceId = params[0];
		}
		else
		{
			// no params, using the device id from settings
			deviceId = SettingsHelper.getInstance().getActiveExternalDeviceTerminalId();
		}
		if ( StringUtils.isEmpty( deviceId ) )
		{
			LogUtils.warn( "BlockCheckAsyncTask", "DeviceId is not set. DeviceApi request will be not performed." );
			// Returns a result rather than null, so the listener can tell a missing id apart from
			// a failed request.
			return new DeviceApiResponseResult( new NoDeviceApiResult( "DeviceId is not set" ) );
		}
		try
		{
			// creating DeviceApi request object
			JSONObject request = new DeviceApiRequestBuilder().setDeviceId( deviceId )
				.setApiVersion( "1" )
				.setAppVersion( appVersion ).build();
			LogUtils
				.debug( "BlockCheckAsyncTask",
					"Sending DeviceApi request to " + apiUrls.getBlockCheckUrl() + ". TerminalId='" + deviceId + "'; Api version=1; Application version=" + appVersion );
			// building and execution HttpRequest 
			HttpResponse response = executeRequest( buildRequest( request ) );
			// validating the status and parsing the HTTP response
			DeviceApiResponseParser parser = new DeviceApiResponseParser( response );
			parser.validateStatus();
			// If validateStatus or parse throws, control falls to the handlers below and the
			// method returns null.
			return parser.parse();
		}
		catch (DeviceApiRequestException e)
		{
			LogUtils.error( "BlockCheckAsyncTask", e.getMessage(), e );
		}
		catch (DeviceApiResponseException e)
		{
			LogUtils.error( "BlockCheckAsyncTask", e.getMessage(), e );
		}
		catch (UnsupportedEncodingException e)
		{
			LogUtils.error( "BlockCheckAsyncTask", e.getMessage(), e );
		}
		catch (URISyntaxException e)
		{
			LogUtils.error( "BlockCheckAsyncTask", e.getMessage(), e );
		}
		catch (ConnectTimeoutException e)
		{
			// not critical - only logged
			LogUtils.errorMessage( "BlockCheckAsyncTask", "HTTP request to reached timeout - ConnectTimeoutException. " + e.getMessage() );
		}
		catch (HttpHostConnectException e)
		{
			// not critical - only logged
			LogUtils.errorMessage( "BlockCheckAsyncTask", "Connection to " + e.getHost() + " failed - " + e.getMessage() );
		}
		catch (Exception e)
		{
			// Any other exception is swallowed too, so onPostExecute still runs and the listener
			// receives null.
			LogUtils.error( "BlockCheckAsyncTask", "Exception " + e.getClass().getCanonicalName() + " thrown in BlockCheckAsyncTask", e );
		}
		// error was reported - null means we have no information
		return null;
	}

	protected void deliverResult(DeviceApiResponseResult result)
	{
		// With no listener the result is dropped, but running is still cleared.
		if ( listener != null )
		{
			listener.onResult( result );
		}
		running = false;
	}

	private HttpResponse executeRequest(final HttpPost request) throws IOException
	{
		// A new client is created for each request, with 10000 ms limits both for connecting and
		// for waiting on socket data.
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout( httpParams, 10000 );
		HttpConnectionParams.setSoTimeout( httpParams, 10000 );
		return httpClient.execute( request );
	}

	private HttpPost buildRequest(final JSONObject body) throws UnsupportedEncodingException, URISyntaxException
	{
		HttpPost post = new HttpPost();
		post.setURI( new URI( apiUrls.getBlockCheckUrl() ) );
		// add json request to body 
		StringEntity se = new StringEntity( body.toString(), "UTF-8" );
		// The body is the JSON text encoded as UTF-8 and labelled application/json.
		se.setContentType( "application/json" );
		post.setEntity( se );
		return post;
	}

	public boolean isRunning()
	{
		return running;
	}

	@Override
	protected DeviceApiResponseResult doInBackground(String... params)
	{
		return sendRequest( params );
	}

	@Override
	protected void onCancelled()
	{
		// Cancellation skips onPostExecute, so the flag must also be cleared here or isRunning
		// would stay true.
		running = false;
	}

	@Override
	protected void onPostExecute(DeviceApiResponseResult result)
	{
		deliverResult( result );
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		running = true;
	}
}
