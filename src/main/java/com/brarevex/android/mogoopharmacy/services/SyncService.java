/*
 * Runs an Updater thread for as long as the service lives: onCreate sets runFlag and starts the
 * thread, and onDestroy clears the flag and interrupts it. Each pass calls sendSync with "put" and
 * then requestSync with "get" on the application object. It then sleeps for DELAY. If the network
 * is unavailable or automatic sync is off, the service stops itself.
 */
package com.brarevex.android.mogoopharmacy.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brarevex.android.mogoopharmacy.MogooServApp;

public class SyncService extends Service {
    private static final String TAG = "MogooSyncService";
    public static Boolean DEBUG=false;// several logs

    // Update Service
    public static final String NEW_STATUS_INTENT = "com.brarevex.android.mogoopharmacy.NEW_STATUS";

    /**
     * This is volatile because the main thread writes it in onDestroy while the Updater thread
     * reads it on each loop.
     */
    private volatile boolean runFlag = false;
    private Updater updater;

    MogooServApp mogooServ;
    Intent intent;

    static final int DELAY = 14400000;  // in  milliseconds ( 4 hours - so in ms 4 * 60 * 60 * 1000 )

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mogooServ = (MogooServApp) getApplication();

        updater = new Updater();

        // Updater Thread "Service"
        runFlag = true;
        updater.start();

        if (DEBUG) Log.d(TAG, "SyncService onCreated");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        runFlag = false;
        // This wakes the thread from its long sleep, and the catch block then clears runFlag, so
        // the loop ends at once.
        updater.interrupt();
        updater = null;

        if (DEBUG) Log.d(TAG, "SyncService onDestroyed");
    }

    private class Updater extends Thread {
        public Updater() {
            super("SyncService-Updater");
        }

        @Override
        public void run() {
            while (runFlag) {

                try {

                    if (mogooServ.isNetworkAvailable() && mogooServ.isAutomaticSync()) {

                        // While the first-run flag is set, both sync calls are skipped, but the
                        // thread still sleeps for the full delay.
                        if(!mogooServ.getDataHelper().getIsFirstRunning()) {

                            mogooServ.sendSync("put", false);

                            mogooServ.requestSync("get", true);
                        }

                        if (DEBUG) Log.d(TAG, "SyncService ran");

                        // Sleep 4 hours
                        Thread.sleep(DELAY);
                    }else stopSelf();

                } catch (InterruptedException e) {
                    runFlag = false;
                }
            }
        }
    }



}
