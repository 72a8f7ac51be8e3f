/*
 * Background service that listens on the app bus for three transaction request events. It turns
 * each one into a DirectApiAsyncTask and runs it on an executor shared by all three handlers. Bus
 * registration lasts from onCreate to onDestroy, so events posted outside that window reach no
 * handler here. The service is started rather than bound, and asks Android to restart it after it
 * is killed.
 */
package cz.cylelin.smartpos.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.squareup.otto.Subscribe;

import cz.cylelin.smartpos.bus.SmartPosBus;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionRegisterRequest;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionReverseRequest;
import cz.cylelin.smartpos.bus.event.mcmobile.McmTransactionStatusRequest;
import cz.cylelin.smartpos.task.DirectApiAsyncTask;
import cz.cylelin.smartpos.task.SingleThreadExecutor;
import cz.cylelin.smartpos.util.LogUtils;

import java.util.concurrent.Executor;

public class McmTransactionService extends Service {
    private static final String logTag = LogUtils.getTag(McmTransactionService.class);

    /**
     * Static, so every instance of the service and all three handlers submit to the same executor.
     */
    private static final Executor executor = new SingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration, the @Subscribe methods below would never be called.
        SmartPosBus.getBus().register(this);
        LogUtils.debug(logTag, "onStartCommand");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from calling handlers on a destroyed service.
        SmartPosBus.getBus().unregister(this);
        LogUtils.debug(logTag, "onDestroy");
    }

    @Subscribe
    public void onMcmTransactionRegisterRequest(McmTransactionRegisterRequest busEvent) {
        // The application context is passed rather than the service, so the task does not hold the
        // service itself.
        DirectApiAsyncTask task = new DirectApiAsyncTask(getApplicationContext(), busEvent);
        task.executeOnExecutor(executor, new Bundle[0]);
    }

    @Subscribe
    public void onMcmTransactionReverseRequest(McmTransactionReverseRequest busEvent) {
        DirectApiAsyncTask task = new DirectApiAsyncTask(getApplicationContext(), busEvent);
        task.executeOnExecutor(executor, new Bundle[0]);
    }

    @Subscribe
    public void onMcmTransactionStatusRequest(McmTransactionStatusRequest busEvent) {
        DirectApiAsyncTask task = new DirectApiAsyncTask(getApplicationContext(), busEvent);
        task.executeOnExecutor(executor, new Bundle[0]);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug(logTag, "onStartCommand");
        // START_STICKY has Android recreate the service after the system kills it, and the bus
        // registration in onCreate is redone.
        return START_STICKY;
    }
}
