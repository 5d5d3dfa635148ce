/*
 * Starts SyncService on any broadcast this receiver gets, without checking the intent's action, so
 * the sync thread runs without the app being opened.
 */
package com.brarevex.android.mogoopharmacy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brarevex.android.mogoopharmacy.services.SyncService;

public class BootReceiver extends BroadcastReceiver {
    public static final String TAG = "BootReceiver";
    public static Boolean DEBUG=false;// several logs

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Starting a service that is already running does not call onCreate again, so no second
        // updater thread is made.
        context.startService(new Intent(context, SyncService.class));
        if (DEBUG) Log.d(TAG, "BootReceiver onReceived ");
    }
}
