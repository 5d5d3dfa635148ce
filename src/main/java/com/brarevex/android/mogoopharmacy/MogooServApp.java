/*
 * Application object created once per process; it builds the DataHelper, DeviceHelper and
 * RestClient that the activities reach through the getters. sendSync and requestSync send an
 * action to RestClient.replicateDb, adding a different endpoint suffix to the current base URL. It
 * listens for preference changes and starts SyncService whenever automatic sync is on. It also
 * holds the last location chosen, which LoaderActivity sets.
 */
package com.brarevex.android.mogoopharmacy;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brarevex.android.mogoopharmacy.helpers.DataHelper;
import com.brarevex.android.mogoopharmacy.helpers.DeviceHelper;
import com.brarevex.android.mogoopharmacy.services.SyncService;

public class MogooServApp extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "MogooServApp";
    public static Boolean DEBUG = false;
    private SharedPreferences prefs;
    private DataHelper dataHelper;
    private DeviceHelper deviceHelper;
    private RestClient restClient;

    /* For location latitude and longitude */
    double latCoord = 0;
    double longCoord = 0;
    String address = "";
    String phone = "";
    String locationTitle = "";

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Register for preference changes
        prefs.registerOnSharedPreferenceChangeListener(this);

        // DataHelper and DeviceHelper must exist before RestClient is built, because it receives
        // them through the getters and would get null otherwise.
        dataHelper = new DataHelper(this);
        deviceHelper = new DeviceHelper(getBaseContext(), getContentResolver());
        restClient = new RestClient(getDataHelper(), getDeviceHelper());

        if (DEBUG) Log.i(TAG, "Application started");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        dataHelper.close();

        if (DEBUG) Log.i(TAG, "Application terminated");
    }

    public DataHelper getDataHelper() {
        return dataHelper;
    }

    public DeviceHelper getDeviceHelper() {
        return deviceHelper;
    }

    public RestClient getRestClient() {
        return restClient;
    }

    public boolean isAutomaticSync() {
        // Unset means automatic sync is on. Only the exact string "true" enables it, and any other
        // stored value disables it.
        String syncConfig = prefs.getString("syncConfigKey", "true");

        if (DEBUG) Log.i(TAG, "isAutomaticSync " + syncConfig);

        return syncConfig.equals("true");
    }

    //first, we try to send data from phone to server ("put" comes as parameter)
    //second, we request data from server to phone ("get" comes as parameter)
    public String sendSync(String currentAction, boolean fromSyncService) {
        // Both sync calls share the base URL from DataHelper and differ only in the endpoint
        // suffix appended to it.
        return restClient.replicateDb(currentAction, dataHelper.getCurrentUrl() + RestClient.URL_UPDATE_SERVER, fromSyncService);
    }

    public String requestSync(String currentAction, boolean fromSyncService) {
        return restClient.replicateDb(currentAction, dataHelper.getCurrentUrl() + RestClient.URL_UPDATE_PHONE, fromSyncService);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Here "available" means only that the system reports an active network.
        return activeNetworkInfo != null;
    }

    @Override
    public synchronized void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Start the sync service when automatic sync is enabled
        if (isAutomaticSync()) {
            startService(new Intent(getApplicationContext(), SyncService.class));
        }

    }

    /* Added for geolocation*/
    public void setLatLongCoord(Double latCoord, Double longCoord, String address, String locationTitle) {
        this.latCoord = latCoord;
        this.longCoord = longCoord;
        this.address = address;
        this.locationTitle = locationTitle;

        if (DEBUG)
            Log.d(TAG, "setLatLongCoord lat:" + getLatCoord() + " long:" + getLongCoord());
    }

    public Double getLatCoord() {
        return this.latCoord;
    }

    public String getAddress() {
        return this.address;
    }

    public Double getLongCoord() {
        return this.longCoord;
    }

    public String getLocationTitle() {
        return this.locationTitle;
    }
}
