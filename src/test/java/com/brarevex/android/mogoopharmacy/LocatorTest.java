/*
 * Most tests open GPSLocatorActivity straight from an Intent built by locator(). They move the
 * marker with touch events on the MapView and read the result code and Intent from the shadow. The
 * last test reaches the screen from the Localities menu with a simulated device fix and follows it
 * on to the entries around that point. Every Intent carries the address Piata Unirii 5, the value
 * getAddress falls back on.
 */
package com.brarevex.android.mogoopharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: the locator and "Around me". */
public class LocatorTest extends AppTestCase {

    /**
     * The address extra is always the same, so a result holding it shows that it came from the
     * extras.
     */
    static Intent locator(double latCoord, double longCoord, String title, String referer) {
        return new Intent().putExtra("latCoord", latCoord).putExtra("longCoord", longCoord)
                .putExtra("locationTitle", title).putExtra("address", "Piata Unirii 5").putExtra("intentReferer", referer);
    }

    static GPSLocatorActivity open(Intent intent) {
        // setClass makes the Intent explicit for the locator screen.
        return launch(GPSLocatorActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), GPSLocatorActivity.class));
    }

    static void touch(MapView map, int action, int x, int y) {
        // Each event is stamped with the current uptime and carries no modifier keys.
        map.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void dragTheMarkerAndConfirm() {
        GPSLocatorActivity screen = open(locator(46.769, 23.589, null, "AddEntry"));
        assertEquals(app.getString(R.string.drag_drop_set_marker), ((TextView) screen.findViewById(R.id.drag)).getText().toString());
        MapView map = (MapView) screen.findViewById(R.id.mapView);
        Point marker = map.getProjection().toPixels(screen.markerPoint, null);
        // The given point starts at the horizontal centre of the map.
        assertEquals(map.getWidth() / 2, marker.x);

        touch(map, MotionEvent.ACTION_DOWN, marker.x, marker.y);
        touch(map, MotionEvent.ACTION_MOVE, marker.x + 60, marker.y + 40);
        // The up event's position is where the marker ends, since every event moves it.
        touch(map, MotionEvent.ACTION_UP, marker.x + 80, marker.y + 50);
        // The expected point comes from the same projection the overlay uses, so the comparison is
        // exact in microdegrees.
        GeoPoint dropped = map.getProjection().fromPixels(marker.x + 80, marker.y + 50);
        // Dropped lower and to the right, the point lies south and east of the start: lower
        // latitude, higher longitude.
        assertTrue(dropped.getLatitudeE6() < 46769000 && dropped.getLongitudeE6() > 23589000);

        screen.findViewById(R.id.confirmLocButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // A tolerance of one microdegree covers the conversion back to degrees.
        assertEquals(dropped.getLatitudeE6() / 1E6, result.getDoubleExtra("latCoord", 0), 1e-6);
        assertEquals(dropped.getLongitudeE6() / 1E6, result.getDoubleExtra("longCoord", 0), 1e-6);
        assertEquals("Piata Unirii 5", result.getStringExtra("address"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void entryMarkerStaysAndCancelChangesNothing() {
        GPSLocatorActivity screen = open(locator(46.769, 23.589, "Farmacia Unirii", "Entry"));
        assertEquals("Farmacia Unirii", ((TextView) screen.findViewById(R.id.drag)).getText().toString());
        MapView map = (MapView) screen.findViewById(R.id.mapView);
        // A touch on a fixed marker is ignored, so its latitude stays at 46769000.
        touch(map, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(46769000, screen.markerPoint.getLatitudeE6());

        screen.findViewById(R.id.cancelLocButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Cancel returns the empty Intent set in onCreate, which has no extras.
        assertNull(shadowOf(screen).getResultIntent().getExtras());
    }

    @Test
    public void zeroPointWithoutPositionSaysSo() {
        GPSLocatorActivity screen = open(locator(0, 0, "Eu", "AroundMe"));
        // Eleven seconds exceed the locator's 10-second wait, and with no fix simulated the
        // timeout shows the no-signal toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(app.getString(R.string.no_gps_signal), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.confirmLocButton).performClick();
        // Confirm with no point starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void aroundMeFromTheMenu() throws Exception {
        firstLaunch();
        // The fix must be in place before the locator asks for the position.
        setDeviceLocation(46.7521, 23.5501);
        LocalitiesActivity localities = launch(LocalitiesActivity.class);
        localities.onOptionsItemSelected(new RoboMenuItem(R.id.itemAroundMe));
        Intent intent = shadowOf(localities).getNextStartedActivityForResult().intent;
        assertEquals("AroundMe", intent.getStringExtra("intentReferer"));

        GPSLocatorActivity screen = launch(GPSLocatorActivity.class, intent);
        // Idling delivers the fix message, so 46.7521 becomes 46752100.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(46752100, screen.markerPoint.getLatitudeE6());
        screen.findViewById(R.id.confirmLocButton).performClick();
        // Confirm from AroundMe stores the point in the app in degrees.
        assertEquals(46.7521, app.getLatCoord(), 1e-6);
        assertEquals(23.5501, app.getLongCoord(), 1e-6);
        Intent next = nextStarted();
        assertEquals(EntriesAroundMeActivity.class.getName(), next.getComponent().getClassName());
        EntriesAroundMeActivity around = launch(EntriesAroundMeActivity.class, next);
        // The nearest entry to the confirmed point comes first.
        assertEquals("Farmacia Floresti", ScreensTest.row((android.widget.ListView) around.findViewById(R.id.listEntries), 0, R.id.e_name));
    }
}
