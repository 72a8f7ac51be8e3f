/*
 * Callback that converts each export item, then receives the finished zip and CSV files.
 */
package cz.cylelin.aevi.smartpos.task;

import java.io.File;
import java.io.IOException;

public interface ExportTask$ItemProcessor<T>
	{
		public void processItem(T item, ExportTask$Exporter exporter) throws IOException;

		public void onExportFinished(File zipFile, File dataFile);
	}
