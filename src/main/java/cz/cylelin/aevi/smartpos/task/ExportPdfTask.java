/*
 * Writes a PDF built from an optional shared bitmap and any number of receipts to external storage
 * in the background. The base class then posts either the file or the stored error.
 */
package cz.cylelin.aevi.smartpos.task;

import android.graphics.Bitmap;

import cz.cylelin.aevi.smartpos.util.PdfExporter;
import cz.cylelin.aevi.smartpos.util.PdfExporter.ExportReceipt;
import cz.cylelin.aevi.smartpos.util.StorageUtils;

import java.io.File;

/**
 * Task for creation of PDF
 */
public class ExportPdfTask extends ExportReceiptTask {

	private final PdfExporter exporter;

	public ExportPdfTask(String name, Bitmap commonPart) {
		// Passes an empty receipt array, not null, when only the common part is given.
		this(name, commonPart, new PdfExporter.ExportReceipt[0]);
	}

	public ExportPdfTask(String name, PdfExporter.ExportReceipt... receipts) {
		this(name, null, receipts);
	}

	public ExportPdfTask(String name, Bitmap commonPart, PdfExporter.ExportReceipt... receipts) {
		super(name);
		this.exporter = new PdfExporter(commonPart, receipts);
	}

	protected File exportReceipt(Void... params)
	{
		File file = null;
		try {
			File dir = StorageUtils.getExternalStorageDir( true );
			file = exporter.export(dir, name);
		} catch (Exception e) {
			// Any failure is recorded, and the null file lets postResult report the error.
			setError(e);
		}
		return file;
	}

	@Override
	protected File doInBackground(Void... params)
	{
		return exportReceipt( params );
	}
}
