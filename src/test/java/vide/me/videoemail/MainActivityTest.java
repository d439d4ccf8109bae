/*
 * Checks MainActivity's start in two storage states. With storage mounted it sets the title and
 * three custom tabs, creates vide-me-db at schema version 10 and the videme/vms folder, and shows
 * no dialog. With storage removed it shows ShowDialogErrSD under the tag "dialog" and creates no
 * folder, and the dialog's positive button finishes the activity.
 */
package vide.me.videoemail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import vide.me.videoemail.UtilGUI.ShowDialogErrSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTitleTabsDatabaseAndFolder() {
        Phone.storageMounted(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ActionBar bar = activity.getSupportActionBar();
        assertEquals("vide.me", bar.getTitle());
        String[] expected = {"My video", "Received", "Sent"};
        assertEquals(expected.length, bar.getTabCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.tabText)).getText());
        }

        // Opened read-only from the activity's database path, without DaoMaster, so the version is
        // read from the file the app created.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("vide-me-db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(10, db.getVersion());
        db.close();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "videme/vms").isDirectory());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void storageNotMountedShowsDialogThatClosesTheApp() {
        Phone.storageMounted(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof ShowDialogErrSD);
        // Nothing may be created on storage that is not mounted.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "videme").exists());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
