/*
 * Tests the More screen. The More action provider opens MoreActivity, the delete-video-cache
 * button empties the SEND and RECEIVED tables but keeps FLICKS and shows a confirming crouton, and
 * the rate button shows the android-rate library's dialog. The cache test writes rows through a
 * DaoMaster session on vide-me-db, closes it before MoreActivity starts, and opens a new one
 * afterwards to count what is left.
 */
package vide.me.videoemail;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vide.me.videoemail.UtilActions.MoreActionProvider;
import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.DaoSession;
import vide.me.videoemail.UtilsDB.Flicks;
import vide.me.videoemail.UtilsDB.Received;
import vide.me.videoemail.UtilsDB.Send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    // More in the action bar opens MoreActivity
    @Test
    public void moreOpensMoreActivity() {
        Phone.storageMounted(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        new MoreActionProvider(a).onCreateActionView().performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), i.getComponent().getClassName());
    }

    // Delete video cache empties SEND and RECEIVED, keeps FLICKS, and confirms
    @Test
    public void deleteVideoCacheKeepsFlicks() {
        // Puts one row in each of the three tables, so the counts after the click show which
        // tables were cleared and which was kept.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(Phone.context(), "vide-me-db", null).getWritableDatabase();
        DaoSession s = new DaoMaster(db).newSession();
        s.getFlicksDao().insert(new Flicks(null, "f", "/sdcard/videme/f", null, "0:05"));
        s.getSendDao().insert(new Send(null, "to@example.com", "Hi", null, null, "0:05", "v1", "1"));
        s.getReceivedDao().insert(new Received(null, "from@example.com", "Hi", null, null, "0:05", "v2", "2", 0));
        // Closed before MoreActivity runs; a new connection below reads its changes.
        db.close();

        MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
        m.findViewById(R.id.btnDeleteVideoCache).performClick();
        // Runs posted work, including showing the confirmation crouton.
        shadowOf(Looper.getMainLooper()).idle();

        db = new DaoMaster.DevOpenHelper(Phone.context(), "vide-me-db", null).getWritableDatabase();
        s = new DaoMaster(db).newSession();
        assertEquals(1, s.getFlicksDao().count());
        assertEquals(0, s.getSendDao().count());
        assertEquals(0, s.getReceivedDao().count());
        db.close();
        assertTrue(Phone.shows(m.getWindow().getDecorView(), "Video cache is deleted"));
    }

    // Rate the app shows the android-rate dialog
    @Test
    public void sendRateShowsRateDialog() {
        MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // No dialog exists before the click, so the dialog found after it comes from the rate
        // button.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        m.findViewById(R.id.btnSendRate).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        // Compares against the library's own title resource rather than a literal, so the check
        // follows that string in the test locale.
        assertEquals(m.getString(hotchemi.android.rate.R.string.rate_dialog_title), shadowOf(d).getTitle().toString());
    }
}
