/*
 * Scales the image at a given Uri and saves the copy to the media store on a background thread,
 * then reports the new Uri or an error over the shared bus. Exceptions from scaling are routed
 * through publishProgress, so a LoadBitmapError is posted on the UI thread. A lost context sets
 * errorMessage instead, which postResult turns into an ExportTaskError.
 */
package cz.cylelin.aevi.smartpos.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import cz.cylelin.aevi.smartpos.bus.ExportTaskError;
import cz.cylelin.aevi.smartpos.bus.LoadBitmapError;
import cz.cylelin.aevi.smartpos.bus.LoadBitmapSuccess;
import cz.cylelin.aevi.smartpos.util.BitmapCompressException;
import cz.cylelin.aevi.smartpos.util.MediaStoreUtils;
import cz.cylelin.smartpos.bus.SmartPosBus;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Scale bitmap from {@link Uri} and save to media store in async task.
 */
public class CopyAndScaleBitmapTask extends AsyncTask<Uri, Exception, Uri>
{

	private final Bitmap.CompressFormat format;
	private final int quality;
	private String errorMessage;
	private final WeakReference<Context> contextRef;

	public CopyAndScaleBitmapTask(Context context)
	{
		// Defaults to JPEG at quality 75.
		this(context, Bitmap.CompressFormat.JPEG, 75);
	}

	public CopyAndScaleBitmapTask(Context context, Bitmap.CompressFormat format, int quality)
	{
		this.format = format;
		this.quality = quality;
		// The application context is held only weakly, so the task does not keep it alive.
		this.contextRef = new WeakReference<Context>( context.getApplicationContext() );
	}

	@Override
	protected Uri doInBackground(Uri... uris)
	{
		return copyAndScale( uris );
	}

	protected Uri copyAndScale(Uri... uri)
	{
		if ( contextRef.get() == null )
		{
			this.errorMessage = "Context was garbage collected";
			return null;
		}
		Uri newUri = null;
		try
		{
			// Only the first Uri is processed, and any further ones are ignored.
			newUri = MediaStoreUtils.scaleAndSaveImageUri( contextRef.get(), uri[0], format, quality );
		}
		catch (BitmapCompressException e)
		{
			// A failure leaves newUri null, so postResult later posts nothing further.
			this.publishProgress( e );
		}
		catch (IOException e)
		{
			this.publishProgress( e );
		}
		return newUri;
	}

	@Override
	protected void onPostExecute(Uri result)
	{
		postResult( result );
	}

	protected void postResult(Uri result)
	{
		if ( errorMessage != null )
		{
			SmartPosBus.getBus().post( new ExportTaskError( this, errorMessage ) );
		}
		else if ( result != null )
		{
			SmartPosBus.getBus().post( new LoadBitmapSuccess( this, result ) );
		}
	}

	@Override
	protected void onProgressUpdate(Exception... values)
	{
		reportError( values );
	}

	protected void reportError(Exception... values)
	{
		// Only the first exception's message is used.
		SmartPosBus.getBus().post( new LoadBitmapError( values[0].getMessage() ) );
	}

}
