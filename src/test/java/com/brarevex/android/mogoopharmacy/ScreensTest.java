/*
 * Each test after firstLaunch builds a screen, reads its TextViews and list rows, taps rows or
 * buttons and checks the Intent popped by nextStarted. Some tests also check the rows left in the
 * local database. Row text is read from views the adapter builds, so no layout pass is needed.
 * Expected texts are the app's own count and label strings. The last two tests cover the options
 * menu before and after the download, and the content provider's MIME types and delete.
 */
package com.brarevex.android.mogoopharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 4 to 7, 13, 14 and 16: the lists, the entry details, help, the options menu and the provider. */
public class ScreensTest extends AppTestCase {

    static String text(Activity activity, int id) {
        // Reads the view's current text as a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so any position can be read even
        // when the list was never laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(ListView list, int position) {
        // Hands the click listener the child view, the position and the adapter's id for that
        // position, as a real tap would.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void localitiesCountFilterAndOpen() throws Exception {
        firstLaunch();
        LocalitiesActivity screen = launch(LocalitiesActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listLocalities);
        // With no filter, the count line shows all three localities.
        assertEquals("3 rezultate", text(screen, R.id.textCount));
        assertEquals("Cluj-Napoca", row(list, 0, R.id.l_name));

        // Kept so the test can check that filtering closes the cursor it replaces.
        Cursor unfiltered = screen.cursor;
        ((EditText) screen.findViewById(R.id.editText)).setText("cl");
        assertEquals("Un rezultat", text(screen, R.id.textCount));
        // The old cursor is closed as soon as the filtered one takes over.
        assertTrue(unfiltered.isClosed());
        ((EditText) screen.findViewById(R.id.editText)).setText("Cluj'");
        // A quote in the filter must still yield an empty result and the nothing-found message.
        assertEquals("Ooops...nu am gasit nimic.", text(screen, R.id.textCount));
        ((EditText) screen.findViewById(R.id.editText)).setText("");

        // Idles after clearing the filter so the full list is back before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 of the unfiltered list is Bucuresti, whose id is 2.
        tap(list, 1);
        Intent next = nextStarted();
        assertEquals(EntriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("localityId"));
        assertEquals("Bucuresti", next.getStringExtra("localityName"));
    }

    @Test
    public void entriesOfALocalityNearestFirst() throws Exception {
        firstLaunch();
        // The fix is set before the screen opens, so distances can be computed from it.
        setDeviceLocation(46.7521, 23.5501);
        EntriesActivity screen = launch(EntriesActivity.class, new Intent(app, EntriesActivity.class)
                .putExtra("localityId", "1").putExtra("localityName", "Cluj-Napoca"));
        // Lets the position reach the screen and the list re-sort by distance.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.listEntries);
        assertEquals("3 rezultate", text(screen, R.id.textCount));
        assertEquals("Farmacia Floresti", row(list, 0, R.id.e_name));
        // The nearest entry's distance is shown in metres and the farthest's in kilometres.
        assertTrue(row(list, 0, R.id.e_distance).matches("Distanta: \\d+\\.\\d+ m"));
        assertTrue(row(list, 2, R.id.e_distance).matches("Distanta: \\d+\\.\\d+ km"));

        tap(list, 0);
        Intent entry = nextStarted();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        // The nearest row, Farmacia Floresti, is entry 3.
        assertEquals("3", entry.getStringExtra("entryId"));
        screen.findViewById(R.id.addEntryButton).performClick();
        // The add button passes on the locality being shown.
        assertEquals("Cluj-Napoca", nextStarted().getStringExtra("localityName"));
        screen.findViewById(R.id.titleText).performClick();
        // The header title leads back to the Localities list.
        assertEquals(LocalitiesActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((EditText) screen.findViewById(R.id.editText)).setText("unirii");
        // Filtering by part of a name leaves one entry.
        assertEquals("Un rezultat", text(screen, R.id.textCount));
    }

    @Test
    public void entriesOfALocalityWithoutFixUseTheHeldPosition() throws Exception {
        firstLaunch();
        // A position is held in the app and no device fix is simulated.
        app.setLatLongCoord(46.7690, 23.5890, null, null);
        EntriesActivity screen = launch(EntriesActivity.class, new Intent(app, EntriesActivity.class)
                .putExtra("localityId", "1").putExtra("localityName", "Cluj-Napoca"));
        // Eleven seconds of looper time pass without a fix, after which the list is ordered from
        // the held position, putting Farmacia Unirii first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Farmacia Unirii", row((ListView) screen.findViewById(R.id.listEntries), 0, R.id.e_name));
    }

    @Test
    public void entriesAroundMeNearestFirst() throws Exception {
        firstLaunch();
        app.setLatLongCoord(44.46, 26.13, null, null);
        EntriesAroundMeActivity screen = launch(EntriesAroundMeActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listEntries);
        // Around me lists entries from every locality, six here, ordered by distance from the held
        // point.
        assertEquals("6 rezultate", text(screen, R.id.textCount));
        assertEquals("Farmacia Tei", row(list, 0, R.id.e_name));
        assertEquals("Farmacia Universitate", row(list, 1, R.id.e_name));
        tap(list, 1);
        // The second row opens entry 4.
        assertEquals("4", nextStarted().getStringExtra("entryId"));
        ((EditText) screen.findViewById(R.id.editText)).setText("potaissa");
        // Filtering by part of a name leaves one entry.
        assertEquals("Un rezultat", text(screen, R.id.textCount));
        screen.findViewById(R.id.addEntryButton).performClick();
        assertEquals(AddEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void entryDetailsAndTheirLinks() throws Exception {
        firstLaunch();
        EntryActivity screen = launch(EntryActivity.class, new Intent(app, EntryActivity.class).putExtra("entryId", "1"));
        assertEquals("Farmacia Centrala", text(screen, R.id.pageTitle));
        assertEquals("Str. Memorandumului 2, Cluj-Napoca", text(screen, R.id.address));
        assertEquals("0264111222", text(screen, R.id.phone1));
        // The line shows the rating, the number of votes and the view count.
        assertEquals("4 (2 voturi) / Vizualizari: 11", text(screen, R.id.votes));
        // Opening the entry already raised its local view count to 11.
        assertEquals("11", local("SELECT e_views FROM entries WHERE _id = 1"));
        // The buffered change is the expression e_views+1 rather than the new number.
        assertEquals("e_views+1", local("SELECT b_value2 FROM buffer WHERE b_value1 = '1'"));

        screen.findViewById(R.id.phone2).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The second phone number opens the dialer without calling.
        assertEquals(Uri.parse("tel:0744111222"), dial.getData());
        screen.findViewById(R.id.gmapLink).performClick();
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("Entry", map.getStringExtra("intentReferer"));
        // The map Intent carries the entry's own latitude and names Entry as the referer.
        assertEquals(46.77, map.getDoubleExtra("latCoord", 0), 1e-6);
        screen.findViewById(R.id.correctEntry).performClick();
        assertEquals(EditEntryActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        EntryActivity single = launch(EntryActivity.class, new Intent(app, EntryActivity.class).putExtra("entryId", "2"));
        assertEquals(View.VISIBLE, single.findViewById(R.id.phone1).getVisibility());
        // With one number, the second phone view is gone.
        assertEquals(View.GONE, single.findViewById(R.id.phone2).getVisibility());
        EntryActivity none = launch(EntryActivity.class, new Intent(app, EntryActivity.class).putExtra("entryId", "3"));
        // With no number, the first phone view is invisible rather than gone.
        assertEquals(View.INVISIBLE, none.findViewById(R.id.phone1).getVisibility());
    }

    @Test
    public void optionsMenuOnlyAfterTheDownload() throws Exception {
        // Launched before any download has happened.
        HelpActivity before = launch(HelpActivity.class);
        RoboMenu empty = new RoboMenu(before);
        before.onCreateOptionsMenu(empty);
        // Before the download the menu stays empty.
        assertEquals(0, empty.size());

        firstLaunch();
        LocalitiesActivity screen = launch(LocalitiesActivity.class);
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // After the download the menu has four items.
        assertEquals(4, menu.size());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.itemAddEntry));
        assertEquals(AddEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.itemLocalities));
        assertEquals(LocalitiesActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.itemHelp));
        assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void helpFromTheHeaderAndBack() throws Exception {
        firstLaunch();
        EntriesAroundMeActivity around = launch(EntriesAroundMeActivity.class);
        // The header's add control opens the add screen.
        around.findViewById(R.id.titleAdd).performClick();
        assertEquals(AddEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
        EntryActivity entry = launch(EntryActivity.class, new Intent(app, EntryActivity.class).putExtra("entryId", "1"));
        // The header's question control opens help.
        entry.findViewById(R.id.titleQ).performClick();
        Intent help = nextStarted();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        HelpActivity screen = launch(HelpActivity.class, help);
        screen.findViewById(R.id.titleText).performClick();
        // A tap on the help screen's title finishes it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dataProviderTypes() {
        // A URI ending in an id is typed as a single record, and the base URI as many records.
        assertEquals(DataProvider.SINGLE_RECORD_MIME_TYPE, app.getContentResolver().getType(Uri.withAppendedPath(DataProvider.CONTENT_URI, "5")));
        assertEquals(DataProvider.MULTIPLE_RECORDS_MIME_TYPE, app.getContentResolver().getType(DataProvider.CONTENT_URI));
        // Delete through the provider removes no rows.
        assertEquals(0, app.getContentResolver().delete(DataProvider.CONTENT_URI, null, null));
    }
}
