package cz.cylelin.aevi.smartpos.task;

import java.io.IOException;
import java.util.zip.ZipEntry;

/**
	 * Interface for writing CSV rows and zip entries of an export.
	 *
	 * note: used by {@link cz.cylelin.aevi.smartpos.task.ExportTask$ItemProcessor}
	 */
	public interface ExportTask$Exporter
	{
		/**
		 * Each call adds one CSV row, after the header if there is one.
		 */
		public void writeRow(String[] row);

		/**
		 * The entry is opened, written in full and closed in a single call.
		 */
		public void writeEntry(ZipEntry entry, byte[] data) throws IOException;
	}
