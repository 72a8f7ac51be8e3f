/*
 * Schedules an alarm for a service only when the activity manager's running-service list has no
 * entry whose class name equals the given class's name. The lookup logs its result either way.
 */
package cz.cylelin.aevi.smartpos.util;

import android.app.ActivityManager;
import android.content.Context;

import cz.cylelin.smartpos.util.LogUtils;

public class ServiceUtils
{
    private static final String tag = LogUtils.getTag(ServiceUtils.class);

    public static void scheduleIfNotRunning( final Context context,
                                             final Class serviceClass,
                                             final int pendingIntentId,
                                             final int timeout )
    {
        final boolean running = isServiceRunning( context, serviceClass );
        // pendingIntentId and timeout are passed unchanged to AlarmManagerUtils and are used only
        // when no running instance was found.
        if ( !running )
        {
            AlarmManagerUtils.scheduleServiceAlarm( context, serviceClass, pendingIntentId, timeout );
        }
    }

    public static boolean isServiceRunning( Context context, Class serviceClass )
    {
        final ActivityManager manager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        // Integer.MAX_VALUE asks for the whole running-service list, not a capped number of
        // entries.
        for ( ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE ) )
        {
            // The match uses fully qualified names, so a service with the same simple name in
            // another package does not count.
            if ( serviceClass.getName().equals( service.service.getClassName() ) )
            {
                LogUtils.info( tag, String.format( "isServiceRunning: %s = %b", serviceClass.getSimpleName(), true ) );
                return true;
            }
        }
        LogUtils.info( tag, String.format( "isServiceRunning: %s = %b", serviceClass.getSimpleName(), false ) );
        return false;
    }
}
