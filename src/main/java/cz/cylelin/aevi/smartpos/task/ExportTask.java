package cz.cylelin.aevi.smartpos.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import au.com.bytecode.opencsv.CSVWriter;

import cz.cylelin.aevi.smartpos.bus.ExportTaskError;
import cz.cylelin.aevi.smartpos.bus.ExportTaskProgress;
import cz.cylelin.aevi.smartpos.bus.ExportTaskSuccess;
import cz.cylelin.aevi.smartpos.util.ExportImportFiles;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Exporter of report data.
 * 
 * Writes the given items into a single CSV file and zips that file. The conversion of the items into rows (and optional extra zip entries)
 * is done by the provided {@link ExportTask$ItemProcessor}. Progress is posted to the bus as {@link ExportTaskProgress}, the result as
 * {@link ExportTaskSuccess} with the URI of the zip file, or as {@link ExportTaskError}.
 */
public class ExportTask<T> extends AsyncTask<Void, Integer, Uri>
{
	private final List<T> items;
	private final ExportTask$ItemProcessor<T> itemProcessor;
	private final String[] header;
	private final Context context;
	private String errorMessage;
	private final File dataFile;
	private final File zipFile;

	public ExportTask(Context ctx, ExportTask$ItemProcessor<T> itemProcessor, ExportImportFiles fileUtils, List<T> items, final String[] header)
	{

		// Context, processor and file source are required; items and header may be null.
		if ( ctx == null )
		{
			throw new IllegalArgumentException( "Context (param ctx) cannot be null." );
		}
		if ( itemProcessor == null )
		{
			throw new IllegalArgumentException( "ItemProcessor (param itemProcessor) cannot be null." );
		}

		if ( fileUtils == null )
		{
			throw new IllegalArgumentException( "FileUtils file name (param fileUtils) cannot be null." );
		}

		this.context = ctx;
		this.itemProcessor = itemProcessor;

		this.items = items;

		this.dataFile = fileUtils.getDataFile();
		this.zipFile = fileUtils.getZipFile();
		this.header = header;

	}

	private boolean deleteOutputFiles()
	{
		boolean success = true;
		// if our file previously existed we delete it
		if ( this.dataFile != null && this.dataFile.exists() )
		{
			// Both deletions are attempted even if the first fails, and the result is false if
			// either fails.
			success = true & this.dataFile.delete();
		}
		// if our file previously existed we delete it
		if ( this.zipFile != null && this.zipFile.exists() )
		{
			success = success & this.zipFile.delete();
		}

		return success;
	}

	@Override
	protected Uri doInBackground(Void... args)
	{
		Uri result = null;
		try
		{

			// Null items are reported as an error and no files are touched.
			if ( this.items == null )
			{
				this.errorMessage = context.getString( R.string.export_dependency_problem, dataFile.getPath() );
			}
			else
			{
				// delete the old file
				if ( !deleteOutputFiles() )
				{
					this.errorMessage = context.getString( R.string.export_cannot_create_file, dataFile.getPath() );
				}
				else
				{
					// init progressBar
					int progressCounter = 0;
					// Progress runs over items plus 2 steps: one per item, then closing the CSV,
					// then finishing the zip.
					this.publishProgress( 0 );

					// create CSV and ZIP files
					final CSVWriter csv = new CSVWriter( new FileWriter( this.dataFile ) );
					final ZipOutputStream zos = new ZipOutputStream( new BufferedOutputStream(
						new FileOutputStream( this.zipFile ) ) );

					if ( this.header != null )
					{
						csv.writeNext( this.header );
					}

					// iterate over elements and make them CSV rows
					final ExportTask$Exporter exporter = new ExportTask$Exporter()
					{
						@Override
						public void writeRow(String[] row)
						{
							csv.writeNext( row );
						}

						@Override
						public void writeEntry(ZipEntry entry, byte[] data) throws IOException
						{
							zos.putNextEntry( entry );
							zos.write( data );
							zos.closeEntry();

						}
					};
					// The processor writes rows and may add its own zip entries, so those entries
					// come before the CSV entry in the archive.
					for (T item : items)
					{
						// convert single item to a row
						this.itemProcessor.processItem( item, exporter );
						this.publishProgress( ++progressCounter );
					}

					// close CSV
					csv.close();
					this.publishProgress( ++progressCounter );
					BufferedInputStream bufferedInputStream = new BufferedInputStream( new FileInputStream( this.dataFile ) );
					// add CSV file to ZIP archive
					if ( bufferedInputStream.available() > 0 )
					{
						byte io_buf[] = new byte[bufferedInputStream.available()];
						// Reads the whole CSV in one call sized by available(), which assumes a
						// local file reports its full length.
						bufferedInputStream.read( io_buf, 0, bufferedInputStream.available() );
						zos.putNextEntry( new ZipEntry( this.dataFile.getName() ) );
						zos.write( io_buf );
						zos.closeEntry();
					}
					bufferedInputStream.close();

					// close ZIP
					zos.close();
					// Called after the zip is closed, while the CSV still exists, since it is
					// deleted right after.
					this.itemProcessor.onExportFinished( this.zipFile, this.dataFile );
					// delete CSV
					this.dataFile.delete();
					this.publishProgress( ++progressCounter );

					// return the file URI
					result = Uri.fromFile( this.zipFile );
				}
			}

		}

		catch (IOException e)
		{
			// An IOException leaves the result null and posts its message as the error; the
			// writers and streams are not closed on this path.
			this.errorMessage = e.getLocalizedMessage();
		}

		return result;
	}

	protected void postResult(Uri result)
	{
		if ( this.errorMessage != null )
		{
			SmartPosBus.getBus().post(
				new ExportTaskError( this, this.errorMessage )
				);
		}
		else if ( result != null )
		{
			SmartPosBus.getBus().post(
				new ExportTaskSuccess( this, result )
				);
		}
	}

	protected void reportProgress(Integer... values)
	{
		// For example, with 8 items, step 5 of 10 gives 50 percent.
		float fraction = (float) values[0] / (float) ( this.items.size() + 2 );
		int progress = Math.round( fraction * 100 );
		SmartPosBus.getBus().post(
			new ExportTaskProgress( progress )
			);
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		reportProgress( values );
	}

	@Override
	protected void onPostExecute(Uri result)
	{
		postResult( result );
	}

}
