/*
 * Base for background receipt exports: subclasses produce a File in doInBackground and record
 * failures with setError. onPostExecute then posts either an error or a success event on the bus.
 */
package cz.cylelin.aevi.smartpos.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.squareup.otto.Bus;

import cz.cylelin.aevi.smartpos.bus.ExportTaskError;
import cz.cylelin.aevi.smartpos.bus.ExportTaskSuccess;
import cz.cylelin.smartpos.bus.SmartPosBus;

import java.io.File;

/**
 * Base task for export of a payment receipt into a file
 */
public abstract class ExportReceiptTask extends AsyncTask<Void, Integer, File>
{

	protected final String name;
	private Exception error;
	protected Bus bus;

	public ExportReceiptTask(final String name)
	{
		this.name = name;
		bus = SmartPosBus.getBus();
	}

	protected void postResult(File result)
	{
		// A recorded error wins over any file, and with neither nothing is posted.
		if ( error != null )
		{
			bus.post( new ExportTaskError( this, error.getMessage() ) );
		}
		else if ( result != null )
		{
			bus.post( new ExportTaskSuccess( this, Uri.fromFile( result ) ) );
		}
	}

	protected void setError(Exception e) {
		this.error = e;
	}

	@Override
	protected void onPostExecute(final File result)
	{
		postResult( result );
	}
}
