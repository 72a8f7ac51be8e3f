/*
 * Runs a CSV import from a zip archive on a background thread and reports the outcome through the
 * app's event bus. runImport extracts each archive entry that the ItemProcessor accepts into the
 * archive's own folder and takes a CSV entry as the import file. It then parses each data row into
 * an item through the processor and stores the item through the Provider. Progress is shared
 * state: the worker thread sets progress and progressStep, and each publishProgress call makes
 * onProgressUpdate add one step and post the rounded percentage. errorMessage, failedRows and
 * truncated are filled during the run, and onPostExecute reads them to choose which event to post.
 */
package cz.cylelin.aevi.smartpos.task;

import android.content.Context;
import android.os.AsyncTask;

import au.com.bytecode.opencsv.CSVReader;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.bus.ExportTaskError;
import cz.cylelin.aevi.smartpos.bus.ImportTaskFinished;
import cz.cylelin.aevi.smartpos.bus.ImportTaskProgress;
import cz.cylelin.aevi.smartpos.provider.Provider;
import cz.cylelin.aevi.smartpos.util.ExportImportFiles;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ImportTask<T> extends AsyncTask<Void, Float, Integer> {
    private static final String logTag = ImportTask.class.getSimpleName();
    private final Context appContext;
    /**
     * Row limit read from resources; a value of zero or below disables the cap, as checked in
     * runImport.
     */
    private final int maxItems;
    private final ItemProcessor<T> processor;
    private final ExportImportFiles files;

    private final Provider<T, ?> provider;
    /**
     * CSV row indices that failed to parse or to be stored, counted from 0 with the header row at
     * index 0; a non-empty list turns the result into an error event.
     */
    private final List<Integer> failedRows = new ArrayList<>();

    /**
     * Set when the import cannot run or aborts; reportResult checks it before failedRows.
     */
    private String errorMessage;

    private float progress;
    /**
     * Percentage added by each progress update; it is recomputed per phase so that what is left up
     * to 100 is split across that phase's updates.
     */
    private float progressStep;
    /**
     * True when the CSV held more data rows than maxItems; reported with ImportTaskFinished.
     */
    private boolean truncated;

    public ImportTask(Context ctx, ItemProcessor<T> parser, ExportImportFiles fileUtils, Provider<T, ?> provider) {

        if (ctx == null) {
            throw new IllegalArgumentException("Context (param ctx) cannot be null.");
        }

        if (parser == null) {
            throw new IllegalArgumentException("ItemProcessor (param itemProcessor) cannot be null.");
        }

        if (fileUtils == null) {
            throw new IllegalArgumentException("FileUtils file name (param fileUtils) cannot be null.");
        }

        if (provider == null) {
            throw new IllegalArgumentException("Provider (param provider) cannot be null.");
        }

        // Keeps the application context, so the running task holds no reference to the context it
        // was given, such as an Activity.
        this.appContext = ctx.getApplicationContext();
        this.maxItems = ctx.getResources().getInteger(R.integer.max_inventory_items);
        this.processor = parser;
        this.provider = provider;
        this.files = fileUtils;
    }

    /**
     * Runs on the main thread through onProgressUpdate; the clamp keeps the update after progress
     * is forced to 100 from reporting more than 100.
     */
    private float advanceProgress() {
        progress += progressStep;
        progress = Math.min(100f, progress);
        return progress;
    }

    /**
     * Splits what is left of 100 into itemsCount equal steps; with progress at 0 and a three-entry
     * archive the caller passes 7, giving steps of about 14.29.
     */
    private float computeProgressStep(float itemsCount) {
        return (100f - progress) / itemsCount;
    }

    private void writeFile(File fileOut, byte[] bytes) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(fileOut));
        bos.write(bytes);

        bos.flush();
        bos.close();
    }

    private void deleteFiles(List<File> files) {
        LogUtils.verbose(logTag, "Cleaning up those files: " + files);
        for (File f : files) {
            if (!f.delete()) {
                LogUtils.warn(logTag, "File '" + f + "' could not be deleted");
            }
        }
    }

    /**
     * Reads only the current entry, because ZipInputStream returns -1 at the end of each entry;
     * the loop in runImport then moves on to the next entry.
     */
    private byte[] readEntryBytes(ZipInputStream inputStream) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buf)) != -1) {
            bout.write(buf, 0, bytesRead);
        }

        return bout.toByteArray();
    }

    protected Integer runImport(Void... params) {
        Integer importedRowsCount = null;

        // Without an existing archive nothing is extracted, and only the import_not_exists message
        // is set.
        if (files.getCustomZipFile() != null && files.getCustomZipFile().exists()) {
            progress = 0f;
            progressStep = 0f;
            // With progressStep still 0, this first update posts 0 percent.
            publishProgress();
            File outputDir = files.getCustomZipFile().getParentFile();
            List<File> extractedFiles = new ArrayList<>();
            try {
                // The archive is opened as a ZipFile only to count its entries for the progress
                // step, and is then read again as a stream.
                ZipFile zipFile = new ZipFile(files.getCustomZipFile());
                progressStep = computeProgressStep((float) (zipFile.size() * 2 + 1));
                zipFile.close();

                ZipInputStream zipStream = new ZipInputStream(
                        new FileInputStream(files.getCustomZipFile()));
                File importFile = null;

                ZipEntry entry;
                while ((entry = zipStream.getNextEntry()) != null) {
                    String entryName = entry.getName();
                    byte[] entryBytes = readEntryBytes(zipStream);

                    // Entries the processor rejects are read but not written, and they still
                    // publish one update like accepted entries.
                    File outputFile = processor.resolveFile(outputDir, entryName);
                    if (outputFile == null) {
                        publishProgress();
                        continue;
                    }
                    writeFile(outputFile, entryBytes);
                    processor.postProcessFile(outputFile);

                    // If several extracted entries are CSV files, the last one in the archive
                    // becomes the import file.
                    importFile = processor.isCsv(outputFile) ? outputFile : importFile;
                    // Each written file is kept in this list so the finally block deletes it
                    // whether or not the import succeeds.
                    extractedFiles.add(outputFile);
                    publishProgress();
                }
                zipStream.close();

                // Called even when no CSV entry was found, in which case the argument is null.
                processor.onImportFileReady(importFile);

                if (importFile != null) {
                    CSVReader reader = new CSVReader(new FileReader(importFile));
                    List<String[]> csvRows = reader.readAll();

                    // Data rows exclude the header; for example, 151 rows with a header and
                    // maxItems 100 give itemsCount 100 and truncated true.
                    int itemsCount = csvRows.size() - (processor.hasHeader() ? 1 : 0);
                    if (maxItems > 0 && maxItems < itemsCount) {
                        itemsCount = maxItems;
                        truncated = true;
                    }

                    // The extra step covers the final update that runImport publishes after the
                    // rows.
                    progressStep = computeProgressStep((float) (itemsCount + 1));

                    int successRecordsCount = 0;

                    int startFrom = processor.hasHeader() ? 1 : 0;
                    for (int currRowIndex = startFrom; currRowIndex < csvRows.size(); ++currRowIndex) {
                        String[] parsedLine = csvRows.get(currRowIndex);
                        T parsedItem;
                        try {
                            // The processor receives the header row on every call so it can map
                            // values by column name; the cast to T is unchecked.
                            parsedItem = (T) processor
                                    .parseItem(outputDir, processor.hasHeader() ? csvRows.get(0) : null, parsedLine);
                        } catch (ParseException e) {
                            LogUtils.warn(logTag, "Importing failed at row: " + currRowIndex + ". Message: " + e.getMessage());
                            // A parse failure is recorded, and the loop continues with the next
                            // row instead of aborting the import.
                            failedRows.add(currRowIndex);
                            parsedItem = null;
                        }

                        if (parsedItem != null) {
                            // A row counts as a success once it is parsed, even if storing it
                            // fails below; this count drives both the row limit and the returned
                            // result.
                            ++successRecordsCount;

                            if (provider.create(parsedItem) != 1) {
                                LogUtils.warn(logTag, "Creating item '" + parsedItem + "' in the DB failed");
                                failedRows.add(currRowIndex);
                            }
                        }

                        publishProgress();
                        // Stops once itemsCount rows have parsed, so rows beyond the limit are
                        // never read; rows that parse to null or fail do not count, so more than
                        // itemsCount rows may be visited.
                        if (itemsCount == successRecordsCount) {
                            break;
                        }
                    }
                    reader.close();
                    // The CSV is deleted right after parsing; it is also in extractedFiles for the
                    // finally block.
                    if (!importFile.delete()) {
                        LogUtils.warn(logTag, "CSV file '" + importFile + "' could not be deleted");
                    }

                    // A CSV from which no item parsed is treated as an error, and
                    // importedRowsCount stays null.
                    if (successRecordsCount == 0) {
                        errorMessage = appContext.getString(R.string.import_no_parsed_items);
                        importedRowsCount = null;
                    } else {
                        progress = 100f;
                        publishProgress();
                        importedRowsCount = successRecordsCount;
                    }
                } else {
                    errorMessage = appContext.getString(R.string.import_no_parsed_items);
                }
            } catch (Exception e) {
                // Any other exception, such as an I/O error or a malformed archive, aborts the
                // whole import; its message is appended to the localized error text.
                LogUtils.error(logTag, "An error occurred when importing: " + e.getMessage(), e);
                errorMessage = SmartPosApp
                        .getAppContext()
                        .getResources()
                        .getString(R.string.error_occured_when_importing) + "\n\n" + e.getMessage();
                importedRowsCount = null;
            } finally {
                deleteFiles(extractedFiles);
            }

        } else {
            errorMessage = appContext.getString(R.string.import_not_exists);
        }

        return importedRowsCount;
    }

    /**
     * Posts at most one event: a set errorMessage comes first, then the failed rows listed by
     * index, then success with the truncation flag.
     */
    protected void reportResult(Integer result) {
        if (errorMessage != null) {
            SmartPosBus.getBus().post(new ExportTaskError(this, errorMessage));
        } else if (!failedRows.isEmpty()) {
            SmartPosBus.getBus().post(new ExportTaskError(this, appContext.getString(R.string.import_error_at_rows, StringUtils.joinItems(failedRows, ", "))));
        } else if (result != null) {
            SmartPosBus.getBus().post(new ImportTaskFinished(this, truncated));
        }
    }

    /**
     * The published values are ignored; each call only advances the shared progress by one step.
     */
    protected void reportProgress(Float... values) {
        SmartPosBus.getBus().post(new ImportTaskProgress(Math.round(advanceProgress())));
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return runImport(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        reportResult(result);
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        reportProgress(values);
    }

    /**
     * Thrown by processors for a single bad row; ImportTask records the row index and carries on.
     */
    public static class ParseException extends Exception {

        public ParseException(String detailMessage) {
            super(detailMessage);
        }

        public ParseException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * Plugs format-specific behaviour into ImportTask: which archive entries to extract, how
     * extracted files are post-processed, which file is the CSV and how each row becomes an item.
     */
    public static interface ItemProcessor<T> {

        /**
         * If the ItemProcessor recognizes the file as relevant, then it should
         * return one <code>File</code> instance, otherwise, it should return null.
         */
        File resolveFile(File outputDir, String fileName);

        /**
         * Parses one row of the CSV file into an item.
         *
         * @param header    a list of values from the first row of the csv file or NULL
         * @param rows      a list of values from one single row
         * @return parsed item or <code>null</code> if there is no item
         * @throws ParseException when something goes wrong during the parsing
         */
        T parseItem(File parentDir, String[] header, String[] rows) throws ParseException;

        /**
         * When true, row 0 is skipped as data and passed as the header to every parseItem call.
         */
        boolean hasHeader();

        /** Tells whether the extracted file is the CSV file holding the items. */
        boolean isCsv(File outputFile);

        /** Called for each file extracted from the archive. */
        void postProcessFile(File outputFile);

        /** Called with the CSV file found in the archive, or null if there is none. */
        void onImportFileReady(File csvImportFile);
    }
}
