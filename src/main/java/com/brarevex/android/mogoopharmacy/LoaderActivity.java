/*
 * Runs at startup and picks one of two routes to the main screens. If the progress-bar flag in
 * DataHelper is clear, the stored database version is non-zero and checkDataBase passes, it asks
 * LocationHelper for a position. A LocationHelper reply with what == 1 opens the around-me page,
 * and any other reply opens the localities page. Otherwise it shows the preloader and runs a "put"
 * and/or "get" sync on background RequestSyncTask instances. Each task's onPostExecute sorts the
 * server reply into error, warning, notice or nothing, updates the shared first-run and
 * progress-bar flags, and once both are clear it opens the localities list and starts SyncService.
 */
package com.brarevex.android.mogoopharmacy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brarevex.android.mogoopharmacy.location.LocationHelper;
import com.brarevex.android.mogoopharmacy.services.SyncService;

public class LoaderActivity extends BaseActivity {
    private static final String TAG = "MogooLoaderActivity";
    /**
     * Public and static, so other code can switch the debug logging of every instance at once.
     */
    public static Boolean DEBUG = true;
    SimpleCursorAdapter adapter;
    EditText editText;
    Button updateButton;
    TextView textCount;
    Cursor cursor;
    ListView listTimeline;
    Handler handler;

    private final int SECONDARY_ACTIVITY_REQUEST_CODE = 0;
    private String REFERER = "Localities";

    /* Used for geo location */
    private LocationManager locationMgr;
    /**
     * Created in getMyLocation and handed to LocationHelper; the location result arrives through
     * it on this activity's thread.
     */
    private Handler handlerGPS;
    Location lastLocation;
    LocationProvider provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Fast path, taken only when all three checks pass: no pending progress-bar state, a
        // non-zero version, and a database that checkDataBase accepts. Integer.parseInt throws if
        // the stored version is not a decimal number. Failing any check leads to the sync path
        // below.
        if (!mogooApp.getDataHelper().getShowProgressBar() && Integer.parseInt(mogooApp.getDataHelper().getCurrentDbVersion()) != 0 && mogooApp.getDataHelper().checkDataBase()) {
            showUpdateCoords();
        } else {
            setContentView(R.layout.appinit_progressbar);
            setPreloaderScreen();
            setHelpClickButton();

            if (DEBUG) Log.d(TAG, "MSActivity onResume appinit_progressbar");

            // An upload is attempted only after a first run has completed, since a first install
            // has nothing local to send.
            if (!mogooApp.getDataHelper().getIsFirstRunning()) {
                RequestSyncTask taskPut = new RequestSyncTask();
                taskPut.execute("put");
            }

            // The "put" and "get" syncs run as separate tasks, so each task's onPostExecute judges
            // its own result, and the first to clear the flags navigates.
            if (mogooApp.getDataHelper().getIsOldDbVersion()) {
                RequestSyncTask taskGet = new RequestSyncTask();
                taskGet.execute("get");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (DEBUG) Log.d(TAG, "MSActivity onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        if (DEBUG) Log.d(TAG, "MSActivity onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reuses the preloader layout as a waiting screen while a location is requested; the result
     * handler in getMyLocation decides which page follows.
     */
    private void showUpdateCoords() {
        setContentView(R.layout.appinit_progressbar);
        setPreloaderScreen();
        setAddClickButton();

        TextView messageUpdate = (TextView) findViewById(R.id.progressBarText);
        messageUpdate.setText(getText(R.string.get_location_update).toString());

        TextView messageText = (TextView) findViewById(R.id.messageText);
        messageText.setVisibility(TextView.INVISIBLE);

        setWritePreloaderMessages(false);

        getMyLocation();
    }

    private void showLocalitiesPage() {
        // The next screen opens only when no progress-bar state is pending, but the activity
        // finishes in either case.
        if (!mogooApp.getDataHelper().getShowProgressBar()) {
            Intent localitiesIntent = new Intent(getApplicationContext(), LocalitiesActivity.class);
            startActivity(localitiesIntent);
        }

        finish();
    }

    private void showAroundMePage() {
        Intent entriesAroundMe = new Intent(getApplicationContext(), EntriesAroundMeActivity.class);
        startActivity(entriesAroundMe);
        finish();
    }

    public void startSyncService() {
        Intent syncService = new Intent(this, SyncService.class);

        startService(syncService);
    }

    /**
     * The location lookup is asynchronous, so this returns at once and navigation happens later
     * inside handleMessage.
     */
    public void getMyLocation() {
        locationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        handlerGPS = new Handler() {
            @Override
            public void handleMessage(Message message) {

                if (DEBUG) Log.d(TAG, "Handler returned with message: " + message.toString());

                // Only what == 1 is treated as a valid fix; every other reply falls back to the
                // localities page.
                if (message.what == 1) {
                    // The coordinates arrive as integers scaled by one million: arg1 = 44426767
                    // gives 44.426767 degrees.
                    double latAttr = message.arg1 / 1000000.0;
                    double longAttr = message.arg2 / 1000000.0;

                    // Address and title are cleared here because only the coordinates are known at
                    // this point.
                    mogooApp.setLatLongCoord(latAttr, longAttr, null, null);

                    showAroundMePage();
                } else {
                    showLocalitiesPage();
                }
            }
        };

        LocationHelper locationHelper = new LocationHelper(locationMgr, handlerGPS, TAG, false);
        locationHelper.getCurrentLocation(6);
    }

    /**
     * doInBackground runs the network call on a worker thread; onPostExecute runs on the UI
     * thread, so it may read views and show toasts.
     */
    private class RequestSyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... actionDb) {

            String message = "";

            // Each action overwrites message, so with several actions only the last reply would be
            // returned; the callers here pass one action per task.
            for (String currentAction : actionDb) {
                if (currentAction == "get") {

                    message = mogooApp.requestSync(currentAction, false);
                } else if (currentAction == "put") {
                    message = mogooApp.sendSync(currentAction, false);
                }
            }

            return message;
        }

        @Override
        protected void onPostExecute(String result) {

            if (DEBUG) Log.d(TAG, "MSActivity onPostExecuteString:" + result);
            if (DEBUG) Log.d(TAG, "MSActivity onPostExecuteNotice:" + mogooApp.getDataHelper().getReturnNotice(result));
            if (DEBUG) Log.d(TAG, "MSActivity onPostExecuteWarning:" + mogooApp.getDataHelper().getReturnWarning(result));
            if (DEBUG) Log.d(TAG, "MSActivity onPostExecuteError:" + mogooApp.getDataHelper().getReturnError(result));
            if (DEBUG) Log.d(TAG, "MSActivity isFirstRunningRes:" + mogooApp.getDataHelper().getIsFirstRunning());
            if (DEBUG) Log.d(TAG, "MSActivity currentDbVersionRes:" + mogooApp.getDataHelper().getCurrentDbVersion());

            // Failure case for a first load: an error while still marked first-run, or a warning
            // or error while the database version is still 0.
            if ((mogooApp.getDataHelper().getReturnError(result) != null && mogooApp.getDataHelper().getIsFirstRunning()) ||
                    (Integer.parseInt(mogooApp.getDataHelper().getCurrentDbVersion()) == 0 && (mogooApp.getDataHelper().getReturnWarning(result) != null || mogooApp.getDataHelper().getReturnError(result) != null))) {
                /* All these conditions are valid just for the first load */
                if (DEBUG) Log.d(TAG, "MSActivity case: 1");

                // Setting this flag stops the check at the end from navigating. It also makes the
                // next onCreate skip the fast path and retry the sync.
                mogooApp.getDataHelper().setShowProgressBar(true);

                ImageView preloader = (ImageView) findViewById(R.id.progressbar_default);
                preloader.setVisibility(View.GONE);

                TextView preloaderText = (TextView) findViewById(R.id.progressBarText);
                preloaderText.setVisibility(View.GONE);

                setWritePreloaderMessages(false);
                setPreloaderTextMessage("Ooops...Serverul nu poate fi contactat. Te rugam incearca mai tarziu sau contacteaza administratorul aplicatiei.");

            } else if (mogooApp.getDataHelper().getReturnNotice(result) != null && Integer.parseInt(mogooApp.getDataHelper().getCurrentDbVersion()) != 0) {
                if (DEBUG) Log.d(TAG, "MSActivity case: 2");

                mogooApp.getDataHelper().setIsFirstRunning("false");
                mogooApp.getDataHelper().setShowProgressBar(false);

                Toast.makeText(getBaseContext(), mogooApp.getDataHelper().getReturnNotice(result), Toast.LENGTH_LONG).show();
            } else if (mogooApp.getDataHelper().getReturnWarning(result) != null && Integer.parseInt(mogooApp.getDataHelper().getCurrentDbVersion()) != 0) {
                if (DEBUG) Log.d(TAG, "MSActivity case: 3");

                mogooApp.getDataHelper().setIsFirstRunning("false");
                mogooApp.getDataHelper().setShowProgressBar(false);

                Toast.makeText(getBaseContext(), mogooApp.getDataHelper().getReturnWarning(result), Toast.LENGTH_LONG).show();
            } else if (mogooApp.getDataHelper().getReturnError(result) != null && Integer.parseInt(mogooApp.getDataHelper().getCurrentDbVersion()) != 0) {
                if (DEBUG) Log.d(TAG, "MSActivity case: 4");

                mogooApp.getDataHelper().setIsFirstRunning("false");
                mogooApp.getDataHelper().setShowProgressBar(false);

                Toast.makeText(getBaseContext(), mogooApp.getDataHelper().getReturnError(result), Toast.LENGTH_LONG).show();
            } else if (mogooApp.getDataHelper().getReturnError(result) == null && mogooApp.getDataHelper().getReturnWarning(result) == null && mogooApp.getDataHelper().getReturnNotice(result) == null) {
                if (DEBUG) Log.d(TAG, "MSActivity case: 5");

                mogooApp.getDataHelper().setIsFirstRunning("false");
                mogooApp.getDataHelper().setShowProgressBar(false);

                Toast.makeText(getBaseContext(), "No message", Toast.LENGTH_LONG).show();
            }

            // Moves on, and starts background syncing, only after a branch has cleared both the
            // progress-bar flag and the first-run flag, and only once.
            if (!isFinishing() && !mogooApp.getDataHelper().getShowProgressBar() && !mogooApp.getDataHelper().getIsFirstRunning()) {

                setWritePreloaderMessages(false);
                showLocalitiesPage();

                // Called after showLocalitiesPage has already finished this activity; starting a
                // service does not depend on the activity staying alive.
                startSyncService();
            }
        }
    }
}
