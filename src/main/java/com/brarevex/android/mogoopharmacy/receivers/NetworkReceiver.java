/*
 * Follows connectivity broadcasts: it stops SyncService when the broadcast reports no
 * connectivity, and starts it in every other case.
 */
package com.brarevex.android.mogoopharmacy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.brarevex.android.mogoopharmacy.services.SyncService;

public class NetworkReceiver extends BroadcastReceiver {

    public static final String TAG = "NetworkReceiver";
    public static Boolean DEBUG=false;// several logs

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra defaults to false when it is absent, so a broadcast without it counts as
        // connected and starts the service.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                Boolean.FALSE);

        if (noConnectivity) {
            if (DEBUG) Log.d(TAG, "onReceive: NOT connected, stopping SyncService");
            // Stopping the service leads to onDestroy, which clears runFlag and interrupts the
            // updater thread.
            context.stopService(new Intent(context, SyncService.class));
        } else {
            if (DEBUG) Log.d(TAG, "onReceive: connected, starting SyncService");
            context.startService(new Intent(context, SyncService.class));
        }
    }
}
