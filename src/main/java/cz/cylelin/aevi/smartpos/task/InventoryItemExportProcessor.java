/*
 * Exports one article per call: its CSV row goes through the exporter, and when the item has an
 * image path the image's bytes are added as a zip entry named after the file. Finishing the export
 * needs no handling here.
 */
package cz.cylelin.aevi.smartpos.task;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;

public class InventoryItemExportProcessor implements ExportTask$ItemProcessor<ArticleItem> {
    @Override
    public void processItem(ArticleItem item, ExportTask$Exporter exporter) throws IOException {
        exporter.writeRow(item.toCSVString());
        if (item.getImagePath() != null) {
            File imageFile = new File(item.getImagePath());
            BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(imageFile));
            // The buffer is sized from available() on the just-opened stream and filled by a
            // single read.
            byte[] fileBytes = new byte[fileInputStream.available()];
            fileInputStream.read(fileBytes, 0, fileInputStream.available());
            fileInputStream.close();
            exporter.writeEntry(new ZipEntry(imageFile.getName()), fileBytes);
        }
    }

    @Override
    public void onExportFinished(File annexCsvFile, File zipFile) {
        // no-op
    }
}
