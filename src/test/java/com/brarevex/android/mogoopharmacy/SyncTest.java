/*
 * Robolectric tests that drive LoaderActivity and SyncService against the sync server, using the
 * launch, idle and query helpers inherited from AppTestCase. Each test works from a fresh app:
 * most call firstLaunch() and then change local or server data before relaunching. Results are
 * read from three places: started intents and toasts, rows queried on the phone with local(), and
 * rows queried on the server with remote(). Tests that wait on background work loop with idleUntil
 * on a condition rather than idling for a fixed time.
 */
package com.brarevex.android.mogoopharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.brarevex.android.mogoopharmacy.helpers.DataHelper;
import com.brarevex.android.mogoopharmacy.services.SyncService;

import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 3 and 15: first download, later launches, the quick path and background sync. */
public class SyncTest extends AppTestCase {

    @Test
    public void firstLaunchDownloadsTheDatabase() throws Exception {
        LoaderActivity loader = launch(LoaderActivity.class);
        // The welcome text is checked right after launch, before any idling, so it is what the
        // first run shows while the download is still pending.
        assertEquals(app.getString(R.string.welcome), ((TextView) loader.findViewById(R.id.messageText)).getText().toString());

        // A one-element array lets the lambda store the intent it found, because a local variable
        // captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(LocalitiesActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Update completed", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getDataHelper().getIsFirstRunning());
        assertEquals("6", local("SELECT COUNT(*) FROM entries"));
        // A finished first download must also have started SyncService.
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void firstLaunchWithoutServerSaysSoAndStays() throws Exception {
        // Binding port 0 picks a free port, and the socket closes when the try block ends, before
        // the launch below. The URL therefore names a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            app.getDataHelper().setCurrentUrl("http://127.0.0.1:" + closed.getLocalPort() + "/apipharmacy/api/");
        }
        LoaderActivity loader = launch(LoaderActivity.class);
        TextView message = (TextView) loader.findViewById(R.id.messageText);
        idleUntil(() -> message.getText().toString().startsWith("Ooops...Serverul nu poate fi contactat"));
        assertEquals(View.GONE, loader.findViewById(R.id.progressbar_default).getVisibility());
        // Nothing is started, and the first-run flag stays true, so the next launch still tries
        // the full download.
        assertNull(nextStarted());
        assertTrue(app.getDataHelper().getIsFirstRunning());
    }

    @Test
    public void laterLaunchSendsTheBufferAndFetchesChanges() throws Exception {
        firstLaunch();
        DataHelper data = app.getDataHelper();
        data.addEntryView("2");
        data.addVote(app.getDeviceHelper().getUniqueId(), "3", "4.0");
        data.addEntryToBuffer("Farmacia Noua", "Str. Noua 1", "0264000000", "46.57", "23.78", "Turda", "2");
        // another device counts a view of entry 5
        JSONObject view = new JSONObject("{_id:'1', b_op:'update', b_table:'entries', b_field1:'_id', b_value1:'5',"
                + " b_field2:'e_views', b_value2:'e_views+1'}");
        // The change is posted straight to the server, as another device would send it. This
        // leaves the server with a change the phone has not yet fetched, so the phone's entry 5
        // ends with 2 views.
        app.getRestClient().executeRest(server.baseUrl() + "update_server", new JSONObject().put("querys", new JSONObject().put("1", view)));

        data.setShowProgressBar(true); // as in a new process
        launch(LoaderActivity.class);
        // The pharmacy's el_id only becomes non-null locally once the fetched server rows have
        // been replayed, so the wait covers both the send and the fetch.
        idleUntil(() -> local("SELECT el_id FROM entries WHERE e_name = 'Farmacia Noua'") != null);

        assertEquals("0", local("SELECT COUNT(*) FROM buffer"));
        assertEquals("5", remote("SELECT e_views FROM entries WHERE _id = 2"));
        // Concatenating both columns checks the vote count and the rating in one query: one vote,
        // rating 4.0.
        assertEquals("1 4.0", remote("SELECT e_votes || ' ' || e_rating FROM entries WHERE _id = 3"));
        assertEquals("3", remote("SELECT el_id FROM entries WHERE e_name = 'Farmacia Noua'"));
        assertEquals("3", local("SELECT el_id FROM entries WHERE e_name = 'Farmacia Noua'"));
        assertEquals("2", local("SELECT e_views FROM entries WHERE _id = 5"));
        assertEquals(remote("SELECT s_value FROM app_settings WHERE s_key = 'lastKeyUpdate'"), data.getLastKeyUpdate());
        // both the "put" and the "get" task have ended, and Localities was opened once
        idleUntil(() -> "Update completed".equals(ShadowToast.getTextOfLatestToast()));
        // nextStarted() gives the Localities intent once and then null, which shows the send task
        // and the fetch task did not each open it.
        assertEquals(LocalitiesActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void upgradeFromVersionOneDownloadsTheDatabaseAgain() throws Exception {
        firstLaunch();
        // The entries are deleted and user_version is set to 1 to make the database look like
        // version one. Closing the helper makes the next open see that version, so the relaunch
        // downloads again: 6 rows and version 2.
        SQLiteDatabase db = app.getDataHelper().dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM entries");
        db.setVersion(1);
        app.getDataHelper().close();

        app.getDataHelper().setShowProgressBar(true);
        launchUntilLocalities();
        assertEquals("Update completed", ShadowToast.getTextOfLatestToast());
        assertEquals("6", local("SELECT COUNT(*) FROM entries"));
        assertEquals("2", local("PRAGMA user_version"));
    }

    @Test
    public void laterLaunchWithEmptyBufferWarnsAndOpensLocalities() throws Exception {
        firstLaunch();
        app.getDataHelper().setShowProgressBar(true);
        launchUntilLocalities();
        // The toast expected when the buffer is empty and nothing new is found.
        assertEquals("no-update", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relaunchWithAFixOpensEntriesAroundMe() throws Exception {
        firstLaunch();
        setDeviceLocation(44.46, 26.13);
        launch(LoaderActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EntriesAroundMeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With a location fix, the loader stores the fix coordinates in the app before opening the
        // nearby-entries screen.
        assertEquals(44.46, app.getLatCoord(), 1e-6);
        assertEquals(26.13, app.getLongCoord(), 1e-6);
    }

    @Test
    public void relaunchWithoutFixOpensLocalities() throws Exception {
        firstLaunch();
        launch(LoaderActivity.class);
        // Without a fix, nothing opens within 5 seconds, but Localities has opened by 7. This
        // places the fallback between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LocalitiesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void syncServicePutsThenGetsUntilNothingIsNew() throws Exception {
        firstLaunch();
        app.getDataHelper().addEntryView("1");
        app.getDataHelper().addEntryView("4");
        // The service is only created and never given a start command, so the put-then-get cycle
        // here runs from creation alone.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
        // The wait ends only when the server has counted entry 1's buffered view (11) and the
        // phone's lastKeyUpdate matches the server's, meaning both the put and the get have
        // finished.
        idleUntil(() -> {
            try {
                return "11".equals(remote("SELECT e_views FROM entries WHERE _id = 1"))
                        && remote("SELECT s_value FROM app_settings WHERE s_key = 'lastKeyUpdate'").equals(app.getDataHelper().getLastKeyUpdate());
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so query failures are rethrown as an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
        assertEquals("0", local("SELECT COUNT(*) FROM buffer"));
        assertEquals("8", remote("SELECT e_views FROM entries WHERE _id = 4"));
        // Destroying the controller ends the service's lifecycle inside this test.
        service.destroy();
    }

    @Test
    public void syncServiceStartsAndStopsWithBootNetworkAndSettings() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A broadcast that reports no connectivity must stop the service started on boot.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("syncConfigKey", "true").commit();
        // This is asserted with no looper idle after commit(), so the start must happen during the
        // preference write itself.
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A null active network makes the new service stop itself; the test waits until it reports
        // that.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
        idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
