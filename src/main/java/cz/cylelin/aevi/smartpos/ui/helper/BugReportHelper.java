/*
 * Packs the app's numbered log files and a freshly written device_info.txt into SmartPOS_logs.zip
 * through an ExportTask, then turns that task's bus events into BugReportExportEvent and
 * BugReportProgressEvent posts for the UI. An instance registers itself on SmartPosBus in
 * exportLogs and unregisters on the first error or success. The success event carries the zip Uri
 * and the reportDate saved for that export. Static helpers choose the recipient address, offer a
 * chooser of contact profiles as ProfileName items, and hand the zip Uri to an email client under
 * a subject that can include the terminal ID.
 */
package cz.cylelin.aevi.smartpos.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.bus.ExportTaskError;
import cz.cylelin.aevi.smartpos.bus.ExportTaskProgress;
import cz.cylelin.aevi.smartpos.bus.ExportTaskSuccess;
import cz.cylelin.aevi.smartpos.bus.TaskFinished;
import cz.cylelin.aevi.smartpos.helpers.SettingsHelper;
import cz.cylelin.aevi.smartpos.profile.BuildType;
import cz.cylelin.aevi.smartpos.profile.Profile;
import cz.cylelin.aevi.smartpos.task.ExportTask;
import cz.cylelin.aevi.smartpos.task.ExportTask$Exporter;
import cz.cylelin.aevi.smartpos.task.ExportTask$ItemProcessor;
import cz.cylelin.aevi.smartpos.ui.dialog.ParcelableListDialogFragment;
import cz.cylelin.aevi.smartpos.ui.fragment.BackgroundEventsFragment;
import cz.cylelin.aevi.smartpos.util.DeviceInfoUtils;
import cz.cylelin.aevi.smartpos.util.EmailSender;
import cz.cylelin.aevi.smartpos.util.EmailSender.Builder;
import cz.cylelin.aevi.smartpos.util.ExportImportFiles;
import cz.cylelin.aevi.smartpos.util.ProfilesHelper.ContactsHelper;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.aevi.smartpos.vf.cz.R;
import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;

public class BugReportHelper {

    private static final String logTag = LogUtils.getTag(BugReportHelper.class);

    /**
     * Resolved once, when the helper is created. It sits inside the log directory under the same
     * name that LogFileFilter accepts, so the device info written by exportLogs is zipped along
     * with the logs.
     */
    private final File deviceInfoFile = new File(SmartPosApp.getInstance().getLogDirectory(), "device_info.txt");

    private final Context context;
    /**
     * Set by exportLogs and returned as the detail of the success event, so it holds the date of
     * the most recent export started on this instance.
     */
    private String reportDate;

    public BugReportHelper(Context c) {
        this.context = c;
    }

    /**
     * Accepts rotated log files whose whole name matches the pattern, such as logfile.log.3, and
     * the device info file; a plain logfile.log has no numeric suffix and is rejected.
     */
    private class LogFileFilter implements FilenameFilter {

        final String pattern;

        private LogFileFilter() {
            this.pattern = "logfile.log\\.\\d+$";
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.matches(pattern) || "device_info.txt".equals(filename) ;
        }
    }

    /**
     * Builds a chooser dialog over every contact profile. Each entry carries the same Uri, so the
     * picked item holds both the recipient address and the attachment.
     */
    public static ParcelableListDialogFragment newContactsDialog(Activity activity, Uri uri, int requestCode) {
        return ParcelableListDialogFragment.create(activity.getString(R.string.change_contacts_to_send_bugreport),
                R.drawable.ic_question_mark_48_black, buildProfileNames(activity, uri), requestCode, 0);
    }

    /**
     * Picks the bug report recipient: a non-production build yields an empty address, and a parsed
     * profile supplies its own email. Otherwise it looks up the contacts profile whose name is
     * saved in settings. Returns null when no name is saved or when no profile has that name; the
     * second case is also logged as a warning.
     */
    public static String getRecipientAddress(Activity activity) {
        String address = null;
        Profile profile = SmartPosApp.getProfile();
        if (profile.buildType != BuildType.PRODUCTION) {
            address = "";
        } else if (profile.parsed) {
            address = profile.bugReportEmail;
        } else {
            String name = SettingsHelper.getInstance().getContactsProfileName();
            if (!StringUtils.isEmpty(name)) {
                ContactsHelper contactsHelper = new ContactsHelper(activity);
                try {
                    address = contactsHelper.findProfile(name).bugReportEmail;
                } catch (NoSuchElementException e) {
                    LogUtils.warn(logTag, "Unable to find profile named '" + name + "'");
                }
            }
        }
        return address;
    }

    /**
     * Returns an empty list when the log directory is absent or is a plain file; otherwise it
     * returns the filtered directory listing in the order listFiles gives.
     */
    private List<File> listLogFiles() {
        File dir = SmartPosApp.getInstance().getLogDirectory();

        if ((!dir.exists()) || (!dir.isDirectory())) {
            return Collections.emptyList();
        }

        return Arrays.asList(dir.listFiles(new LogFileFilter()));
    }

    /**
     * The subject argument becomes the email body text, while the real subject line comes from
     * buildSubject, and address is the single recipient. A toast reports failure when EmailSender
     * finds no client to send the email.
     */
    public static void sendBugReport(Activity activity, String address, String subject, Uri uri) {

        EmailSender.Builder builder = new Builder()
                .setSubject(buildSubject())
                .setText(subject)
                .setStream(uri)
                .setRecipients(new String[] {address});

        if (!EmailSender.sendEmail(activity, activity.getString(R.string.action_send_bug_report), builder)) {
            Toast.makeText(SmartPosApp.getInstance(), activity.getString(R.string.error_no_email_client_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Produces one ProfileName per contact name, in the order getNames returns them. Each one
     * pairs the name with that profile's bug report email and the shared attachment Uri.
     */
    public static Parcelable[] buildProfileNames(Context context, Uri uri) {
        ContactsHelper contactsHelper = new ContactsHelper(context);
        CharSequence[] names = contactsHelper.getNames();
        ProfileName[] profileNames = new ProfileName[names.length];
        for (int i = 0; i < names.length; i++) {
            CharSequence name = names[i];
            profileNames[i] = new ProfileName(name, contactsHelper.findProfile(name).bugReportEmail, uri);
        }
        return profileNames;
    }

    /**
     * Example: with cards activated and terminal ID T1 the result is "Bug report (T1)"; without
     * activation, or with a null ID, it stays "Bug report". The builder itself is returned as the
     * CharSequence.
     */
    private static CharSequence buildSubject() {
        SettingsHelper settings = SettingsHelper.getInstance();
        StringBuilder subjectBuilder = new StringBuilder("Bug report");
        //append Terminal ID related specific data
        if (settings.isCardsActivated()) {
            String terminalId = settings.getActiveExternalDeviceTerminalId();
            if (terminalId != null) {
                subjectBuilder.append(" (").append(terminalId).append(')');
            }
        }

        return subjectBuilder;
    }

    /**
     * Returns false when there is nothing to export, after the error event has already been
     * posted, and returns true once the task has started. The outcome then arrives later as a
     * BugReportExportEvent.
     */
    public boolean exportLogs(BackgroundEventsFragment fragment, String reportDate) {

        ExportImportFiles files = new ExportImportFiles("not_used.csv", "SmartPOS_logs.zip", "");
        files.setBugReport(true);

        this.reportDate = reportDate;

        // Written before the listing, so the fresh device info file is part of the zip and counts
        // toward the minimum checked below.
        DeviceInfoUtils.writeDeviceInfo(DeviceInfoUtils.collectDeviceInfo(context), deviceInfoFile);

        // Both the error and success handlers unregister, so each export needs exactly one of them
        // to fire.
        SmartPosBus.getBus().register(this);

        List<File> filesToExport = listLogFiles();
        // Needs at least two matching files. When the device info write above succeeded, that file
        // is one of them, so passing here means at least one numbered log exists too.
        if (filesToExport.size() < 2) {
            // Called directly instead of posted, so the registration made above is undone and the
            // UI still receives an ERROR event.
            onExportTaskError(new ExportTaskError(this, context.getString(R.string.error_nothing_to_export)));
            return false;
        }

        ExportTask exportTask = new ExportTask<>(context, new LogFileProcessor(), files, filesToExport, null);
        fragment.setTaskDefault(exportTask);
        exportTask.execute(new Void[0]);
        return true;
    }

    @Subscribe
    public void onExportTaskError(ExportTaskError error) {
        SmartPosBus.getBus().unregister(this);
        // errorText is the task's own message, message is a generic error string, and detail is
        // null; the five-argument constructor leaves uri null.
        SmartPosBus.getBus().post(new BugReportExportEvent(this, EventType.ERROR,  error.message, context.getString(R.string.error_occurred), null));
    }

    @Subscribe
    public void onExportTaskProgress(ExportTaskProgress event) {
        // Does not unregister, because more progress or a final result may still follow. The
        // percentage is formatted into the export_done string.
        SmartPosBus.getBus().post(new BugReportProgressEvent(context.getString(R.string.export_done, event.percents)));
    }

    @Subscribe
    public void onExportTaskSuccess(ExportTaskSuccess success) {
        SmartPosBus.getBus().unregister(this);
        // reportDate becomes the event's detail, next to the zip Uri.
        SmartPosBus.getBus().post(new BugReportExportEvent(this, EventType.SUCCESS, success.uri, reportDate));
    }

    /**
     * Result of one log export, posted on the bus and parcelable. SUCCESS events carry uri and
     * detail; ERROR events carry errorText, message and detail.
     */
    public static class BugReportExportEvent extends TaskFinished {

        public final EventType type;
        public final String errorText;
        public final String message;
        public final String detail;
        public final Uri uri;

        public static final Parcelable.Creator<BugReportExportEvent> CREATOR = new Creator<BugReportExportEvent>() {

            @Override
            public BugReportExportEvent createFromParcel(Parcel source) {
                return new BugReportExportEvent(source);
            }

            @Override
            public BugReportExportEvent[] newArray(int size) {
                return new BugReportExportEvent[size];
            }
        };

        /**
         * Reads fields in exactly the order writeToParcel writes them: the superclass data, the
         * type ordinal, then uri, errorText, message and detail, each behind a presence byte where
         * zero means null.
         */
        BugReportExportEvent(Parcel source) {
            super(source);
            // The type is stored by ordinal, so both sides of the parcel need EventType constants
            // in the same order.
            type = EventType.values()[source.readInt()];
            if (source.readByte() != 0) {
                uri = (Uri) source.readParcelable(Uri.class.getClassLoader());
            } else {
                uri = null;
            }

            if (source.readByte() != 0) {
                errorText = source.readString();
            } else {
                errorText = null;
            }

            if (source.readByte() != 0) {
                message = source.readString();
            } else {
                message = null;
            }

            if (source.readByte() != 0) {
                detail = source.readString();
            } else {
                detail = null;
            }
        }

        public BugReportExportEvent(Object sender, EventType type, Uri uri, String date) {
            super(sender);
            this.type = type;
            this.uri = uri;
            this.errorText = null;
            this.message = null;
            this.detail = date;
        }

        public BugReportExportEvent(Object sender, EventType type, String errorText, String message, String detail) {
            super(sender);
            this.type = type;
            this.errorText = errorText;
            this.message = message;
            this.detail = detail;
            this.uri = null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(type.ordinal());
            // Each optional field is preceded by a 1 or 0 flag so that nulls survive the round
            // trip. A new field must be added at the same position in the Parcel constructor.
            dest.writeByte(uri != null ? (byte) 1 : (byte) 0);
            if (uri != null) {
                dest.writeParcelable(uri, flags);
            }
            dest.writeByte(errorText != null ? (byte) 1 : (byte) 0);
            if (errorText != null) {
                dest.writeString(errorText);
            }

            dest.writeByte(message != null ? (byte) 1 : (byte) 0);
            if (message != null) {
                dest.writeString(message);
            }

            dest.writeByte(detail != null ? (byte) 1 : (byte) 0);
            if (detail != null) {
                dest.writeString(detail);
            }
        }
    }

    /**
     * Plain bus message holding the formatted progress text; unlike the export event it is not
     * parcelable.
     */
    public static class BugReportProgressEvent {
        public final String message;

        public BugReportProgressEvent(String message) {
            this.message = message;
        }
    }

    public enum EventType {
        ERROR,
        SUCCESS
    }

    /**
     * Turns each log file into one zip entry named after the file's base name, without its
     * directory.
     */
    static class LogFileProcessor implements ExportTask$ItemProcessor<File> {

        @Override
        public void processItem(File file, ExportTask$Exporter exporter) throws IOException {
            // The buffer is sized from available() and filled with a single read. The stream is
            // closed in finally even if writeEntry throws.
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            try {
                byte[] buffer = new byte[bis.available()];
                bis.read(buffer, 0, bis.available());
                exporter.writeEntry(new ZipEntry(file.getName()), buffer);
            } finally {
                bis.close();
            }
        }

        @Override
        public void onExportFinished(File exportedFile, File targetFile) {
        }

    }

    /**
     * One chooser entry, pairing a contact profile's display name with its bug report address and
     * the attachment Uri.
     */
    public static class ProfileName implements Parcelable {

        public final CharSequence displayName;

        public final String address;

        public final Uri uri;

        public static final Parcelable.Creator<ProfileName> CREATOR = new Creator<ProfileName>() {

            @Override
            public ProfileName createFromParcel(Parcel source) {
                // Reads the three fields in the order writeToParcel writes them; displayName comes
                // back as a String.
                return new ProfileName(source.readString(), source.readString(), (Uri) source.readParcelable(Uri.class
                        .getClassLoader()));
            }

            @Override
            public ProfileName[] newArray(int size) {
                return new ProfileName[size];
            }
        };

        public ProfileName(CharSequence displayName, String address, Uri uri) {
            this.displayName = displayName;
            this.address = address;
            this.uri = uri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return StringUtils.toStringSafe(displayName, false);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The CharSequence is flattened to a String, so any styling is lost; a null name stays
            // null.
            dest.writeString(displayName == null ? null : displayName.toString());
            dest.writeString(address);
            dest.writeParcelable(uri, flags);
        }

    }

}
