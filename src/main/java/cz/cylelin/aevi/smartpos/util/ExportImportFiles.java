package cz.cylelin.aevi.smartpos.util;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;

import java.io.File;

/**
 * Names the files of one export or import: the CSV data file, the zip archive and the folder the
 * data file is written to. A chosen output file replaces the default zip of an export, a chosen zip
 * file is the source of an import.
 */
public class ExportImportFiles implements Parcelable {

    /**
     * The public downloads directory, where archives are written by default.
     */
    public static final String downloadsPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

    private final String dataFileName;
    private final String zipFileName;
    private final String dirName;
    private File outputFile;
    private File customZipFile;
    private boolean bugReport;

    public ExportImportFiles(String dataFileName, String zipFileName, String dirName) {
        this.dataFileName = dataFileName;
        this.zipFileName = zipFileName;
        this.dirName = dirName;
    }

    private ExportImportFiles(Parcel in) {
        dataFileName = in.readString();
        zipFileName = in.readString();
        dirName = in.readString();
        String path = in.readString();
        outputFile = path == null ? null : new File(path);
        path = in.readString();
        customZipFile = path == null ? null : new File(path);
        bugReport = in.readByte() != 0;
    }

    /**
     * A bug report is kept with the logs; other files go to the downloads directory, into the
     * named folder when there is one.
     */
    private File getDirectory() {
        File dir;
        if (bugReport) {
            dir = SmartPosApp.getInstance().getLogDirectory();
        } else if (StringUtils.isEmpty(dirName)) {
            dir = new File(downloadsPath);
        } else {
            dir = new File(downloadsPath, dirName);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getDataFile() {
        return new File(getDirectory(), dataFileName);
    }

    /**
     * The chosen output file, else the archive in the downloads directory (with the logs for a bug
     * report).
     */
    public File getZipFile() {
        if (outputFile != null) {
            return outputFile;
        }
        File dir = bugReport ? getDirectory() : new File(downloadsPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, zipFileName);
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public File getCustomZipFile() {
        return customZipFile;
    }

    public void setCustomZipFile(File customZipFile) {
        this.customZipFile = customZipFile;
    }

    public void setBugReport(boolean bugReport) {
        this.bugReport = bugReport;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataFileName);
        dest.writeString(zipFileName);
        dest.writeString(dirName);
        dest.writeString(outputFile == null ? null : outputFile.getAbsolutePath());
        dest.writeString(customZipFile == null ? null : customZipFile.getAbsolutePath());
        dest.writeByte((byte) (bugReport ? 1 : 0));
    }

    public static final Creator<ExportImportFiles> CREATOR = new Creator<ExportImportFiles>() {
        @Override
        public ExportImportFiles createFromParcel(Parcel source) {
            return new ExportImportFiles(source);
        }

        @Override
        public ExportImportFiles[] newArray(int size) {
            return new ExportImportFiles[size];
        }
    };
}
