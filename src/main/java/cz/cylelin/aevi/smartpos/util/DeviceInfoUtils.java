/*
 * Gathers build and package facts into an insertion-ordered map and can write that map to a text
 * file. collectDeviceInfo never fails: a missing package record only leaves out the version
 * entries. writeDeviceInfo creates missing parent folders, then overwrites the file. Any I/O
 * failure in it is logged and not thrown, so callers cannot tell from the call whether the file
 * was written.
 */
package cz.cylelin.aevi.smartpos.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Facts about the device and this app, e.g. for bug reports.
 */
public class DeviceInfoUtils {

    private static final String logTag = LogUtils.getTag(DeviceInfoUtils.class);

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Device model, system version and app version, in this order.
     */
    public static Map<String, String> collectDeviceInfo(Context context) {
        // LinkedHashMap keeps the put order, so the written file lists entries in the order they
        // are added here.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("device", Build.DEVICE);
        info.put("android", Build.VERSION.RELEASE);
        info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        info.put("package", context.getPackageName());
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            info.put("versionName", packageInfo.versionName);
            info.put("versionCode", String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the map is still returned, just without versionName and versionCode.
            LogUtils.warning(logTag, "No package info for " + context.getPackageName(), e);
        }
        return info;
    }

    /**
     * Writes one "name: value" line per entry, replacing the file. A failure is only logged.
     */
    public static void writeDeviceInfo(Map<String, String> info, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing,
            // FileOutputStream throws, and that is logged below.
            dir.mkdirs();
        }
        try {
            // FileOutputStream truncates an existing file. UTF-8 is named so the output does not
            // depend on the platform's default charset.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                for (Map.Entry<String, String> entry : info.entrySet()) {
                    // String concatenation writes a null value as the text "null", e.g. for a
                    // missing versionName.
                    writer.write(entry.getKey() + ": " + entry.getValue() + "\n");
                }
            } finally {
                // Runs even when a write throws, so the file handle is always released; closing
                // also flushes the writer's buffer.
                writer.close();
            }
        } catch (IOException e) {
            LogUtils.error(logTag, "Cannot write device info to " + file, e);
        }
    }
}
