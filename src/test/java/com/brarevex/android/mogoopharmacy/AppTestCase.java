/*
 * Each test gets a SyncServer on a port the system picks, with the app's current URL pointed at it
 * before anything runs, and the server is stopped after the test. Subclasses call firstLaunch to
 * let LoaderActivity download the data before driving screens. Helpers drive the main looper until
 * a condition holds, build activities, pop started intents, hand the location manager a GPS fix,
 * and read single values from the app's database and from the server's SQLite file.
 */
package com.brarevex.android.mogoopharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syncserver.SyncServer;

/** The app on Robolectric with the sync server stand-in on 127.0.0.1, as the app's start joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Both are set in startServer before each test.
     */
    SyncServer server;
    MogooServApp app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so tests do not clash over one.
        server = SyncServer.start(0);
        app = (MogooServApp) RuntimeEnvironment.getApplication();
        app.getDataHelper().setCurrentUrl(server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the condition holds, background tasks going on meanwhile. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition 20 seconds in all. It is checked after every idle, and the assertion
        // fails the test once the time has passed.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets background threads run between looper idles.
            Thread.sleep(20);
        }
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views can be read at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> screen) {
        // Builds an explicit Intent on the application context for the given class.
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    Intent nextStarted() {
        // Each call removes one Intent from the queue of started activities; it returns null when
        // the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Launches LoaderActivity and runs until it opens the Localities list. */
    void launchUntilLocalities() throws InterruptedException {
        launch(LoaderActivity.class);
        // A one-element array lets the lambda keep the Intent it polled, since it cannot assign a
        // local variable.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        // Requires the first screen LoaderActivity starts to be the Localities list.
        assertEquals(LocalitiesActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** The first launch, until it opens the Localities list. */
    void firstLaunch() throws InterruptedException {
        launchUntilLocalities();
        // Clears the queue so later nextStarted calls see only intents that the test itself
        // caused.
        shadowOf(app).clearNextStartedActivities();
    }

    void setDeviceLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix goes to the shadowed LocationManager under the GPS provider.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    String local(String sql, String... args) {
        // args bind the query's ? placeholders in order. The result is the first column of the
        // first row, or null when there are no rows.
        Cursor cursor = app.getDataHelper().dbHelper.getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    String remote(String sql) throws Exception {
        // Opens the server's database file through the SQLite JDBC driver. Try-with-resources
        // closes the connection when the method returns.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + server.file)) {
            ResultSet rs = db.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
