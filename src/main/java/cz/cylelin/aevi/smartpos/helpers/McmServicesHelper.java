/*
 * Starts and stops the Mcm background work. start launches the Mcm service through SmartPosManager
 * and schedules McmReversalService. stop shuts the service down and cancels that schedule.
 * getInstance lazily creates one shared helper, though the public constructor also allows separate
 * instances.
 */
package cz.cylelin.aevi.smartpos.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cz.cylelin.aevi.smartpos.service.McmReversalService;
import cz.cylelin.aevi.smartpos.util.ServiceUtils;
import cz.cylelin.smartpos.SmartPosManager;

public class McmServicesHelper {
	
	private static McmServicesHelper instance = null;

    public static McmServicesHelper getInstance() {
        if (instance == null) {
            instance = new McmServicesHelper();
        }
        return instance;
    }
    
    public McmServicesHelper() {
    	
    }
    
    public void start(Context context)
    {
    	SmartPosManager.getInstance().startMcmService(context.getApplicationContext());
    	// Scheduling goes through the application context; stop cancels it with a PendingIntent
    	// built from the same service component and request code 10000.
    	ServiceUtils.scheduleIfNotRunning(context.getApplicationContext(), McmReversalService.class, 10000, 15000);
    }
    
    public void stop(Context context)
    {
        SmartPosManager.getInstance().stopMcmService(context);
        Intent i = new Intent(context.getApplicationContext(), McmReversalService.class);
        // Builds a matching PendingIntent (same service component, request code 10000) so the
        // alarm manager can cancel the scheduled sender.
        PendingIntent mAlarmSender = PendingIntent.getService(context.getApplicationContext(), 10000, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(mAlarmSender);
    }

}
