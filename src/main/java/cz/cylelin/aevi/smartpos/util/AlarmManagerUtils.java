/*
 * Wraps AlarmManager.setRepeating so a service is started on a fixed period counted on the
 * elapsed-time clock.
 */
package cz.cylelin.aevi.smartpos.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules services through the alarm manager.
 */
public class AlarmManagerUtils {

    /**
     * Starts the service every timeout milliseconds, the first time one timeout from now. The
     * pending intent id tells the schedules of different services apart.
     */
    public static void scheduleServiceAlarm(Context context, Class serviceClass, int pendingIntentId, int timeout) {
        Intent intent = new Intent(context, serviceClass);
        // With FLAG_UPDATE_CURRENT, a second call with the same id and service class yields a
        // matching PendingIntent, and the alarm manager replaces the earlier schedule instead of
        // adding one.
        PendingIntent pendingIntent = PendingIntent.getService(context, pendingIntentId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The elapsed-time clock counts since boot, time in deep sleep included, and this type
        // wakes the device. For example, a timeout of 60000 first fires a minute from now and then
        // about every minute.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeout, timeout,
                pendingIntent);
    }
}
