/*
 * Each test downloads the data with firstLaunch, opens one screen by Intent and checks both the
 * screen and the rows it leaves in the local votes_log, entries and buffer tables. Map results are
 * not produced by GPSLocatorActivity. Instead, the Intent a screen starts for result is taken from
 * the shadow, and receiveResult feeds the screen an OK or canceled reply.
 */
package com.brarevex.android.mogoopharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 10: rating an entry, adding one and correcting one. */
public class EntryEditingTest extends AppTestCase {

    /**
     * setText fires the field's text watchers just as typing would.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String field(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void openingNeverVotesAndATouchVotesOnce() throws Exception {
        firstLaunch();
        // Fixes the device id so vote rows can be matched to this device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String device = app.getDeviceHelper().getUniqueId();
        EntryActivity screen = launch(EntryActivity.class, new Intent(app, EntryActivity.class).putExtra("entryId", "2"));
        // Opening the entry logs no vote, and the buffer holds exactly one row at this point.
        assertEquals("0", local("SELECT COUNT(*) FROM votes_log WHERE vl_device_id = ?", device));
        assertEquals("1", local("SELECT COUNT(*) FROM buffer"));

        RatingBar bar = (RatingBar) screen.findViewById(R.id.rating);
        // Calls the listener directly with fromUser true, the way a touch on five stars arrives.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5f, true);
        // A cast vote disables the bar so the same screen cannot vote twice.
        assertFalse(bar.isEnabled());
        assertEquals("1", local("SELECT COUNT(*) FROM votes_log WHERE vl_device_id = ? AND vl_entry_id = 2", device));
        // Both the vote count and the stored rating of entry 2 change locally at once, to 4 and
        // 4.125.
        assertEquals("4 4.125", local("SELECT e_votes || ' ' || e_rating FROM entries WHERE _id = 2"));
        // The five stars are buffered as the value 5.0 against the e_rating field.
        assertEquals("5.0", local("SELECT b_value3 FROM buffer WHERE b_field3 = 'e_rating'"));

        // A fresh screen for the same entry starts disabled because votes_log already holds this
        // device's vote.
        EntryActivity again = launch(EntryActivity.class, new Intent(app, EntryActivity.class).putExtra("entryId", "2"));
        assertFalse(((RatingBar) again.findViewById(R.id.rating)).isEnabled());
    }

    @Test
    public void addEntryChecksTheNameAndBuffersTheRow() throws Exception {
        firstLaunch();
        AddEntryActivity screen = launch(AddEntryActivity.class, new Intent(app, AddEntryActivity.class)
                .putExtra("localityId", "3").putExtra("localityName", "Turda"));
        assertEquals("Turda", field(screen, R.id.localitiesEdit));

        screen.findViewById(R.id.gmapLink).performClick();
        // The map screen is only requested, not run. Its Intent is taken from the shadow and must
        // name AddEntry as the referer.
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("AddEntry", map.getStringExtra("intentReferer"));
        shadowOf(screen).receiveResult(map, Activity.RESULT_OK, new Intent()
                .putExtra("latCoord", 46.5601).putExtra("longCoord", 23.7802).putExtra("address", "Str. Noua 1"));
        assertEquals("46.5601", field(screen, R.id.entryLat));
        assertEquals("Str. Noua 1", field(screen, R.id.entryAddress));

        // A two-letter name is rejected with the second error message, and the screen stays open.
        type(screen, R.id.entryName, "ab");
        screen.findViewById(R.id.addEntryButton).performClick();
        assertEquals(app.getString(R.string.frm_msg_entry_add_error_2), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        type(screen, R.id.entryName, "Farmacia Noua");
        screen.findViewById(R.id.addEntryButton).performClick();
        assertEquals(app.getString(R.string.frm_msg_entry_add_succes), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Joining columns with || yields null if any one is null, so the match also proves that
        // the locality name, entry name and longitude were all buffered.
        assertEquals("insert Turda Farmacia Noua 23.7802", local("SELECT b_op || ' ' || b_value1 || ' ' || b_value3 || ' ' || b_value7 FROM buffer WHERE b_table = 'entries' AND b_op = 'insert'"));
    }

    @Test
    public void editEntryFillsTheFormAndBuffersTheChosenLocality() throws Exception {
        firstLaunch();
        EditEntryActivity screen = launch(EditEntryActivity.class, new Intent(app, EditEntryActivity.class).putExtra("entryId", "2"));
        assertEquals("Farmacia Unirii", field(screen, R.id.entryName));
        Spinner localities = (Spinner) screen.findViewById(R.id.localitiesSpinner);
        // The spinner starts on item id 1, the locality entry 2 belongs to.
        assertEquals(1, localities.getSelectedItemId());

        screen.findViewById(R.id.gmapLink).performClick();
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("EditEntry", map.getStringExtra("intentReferer"));
        // A canceled reply leaves the form as loaded, with latitude 46.769.
        shadowOf(screen).receiveResult(map, Activity.RESULT_CANCELED, new Intent());
        assertEquals("46.769", field(screen, R.id.entryLat));
        shadowOf(screen).receiveResult(map, Activity.RESULT_OK, new Intent()
                .putExtra("latCoord", 46.7702).putExtra("longCoord", 23.5911).putExtra("address", "Piata Unirii 6"));
        assertEquals("46.7702", field(screen, R.id.entryLat));
        // The OK reply updates the latitude, but the address field keeps the entry's own value
        // rather than the address in the reply.
        assertEquals("Piata Unirii 5", field(screen, R.id.entryAddress));

        localities.setSelection(3);
        // Idles so the spinner's selection listener, which runs from the looper, sees item 3
        // before saving.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(screen, R.id.entryName, "Farmacia Unirii Noua");
        screen.findViewById(R.id.addEntryButton).performClick();
        assertTrue(screen.isFinishing());
        // The update row with b_field2 el_id carries entry id 2, the newly chosen locality 3 and
        // the new name.
        assertEquals("update 2 3 Farmacia Unirii Noua", local("SELECT b_op || ' ' || b_value1 || ' ' || b_value2 || ' ' || b_value4 FROM buffer WHERE b_op = 'update' AND b_field2 = 'el_id'"));
    }
}
