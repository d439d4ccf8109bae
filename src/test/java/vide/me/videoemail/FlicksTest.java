/*
 * Robolectric tests for the local recordings (the FLICKS table) and the screens that record, play,
 * list, send and delete them. Static helpers build each test's state. db opens vide-me-db through
 * DaoMaster and hands a FlicksDao to a lambda, flick makes a recording's two files under
 * videme/vms plus its row, and recorder and record drive RecordVideo through one Record–Stop
 * cycle. Tests then check database rows, files on external storage, the intent of the next started
 * activity, and croutons found by Phone.shows. setUp runs before each test and leaves no queued
 * croutons and storage marked as mounted.
 */
package vide.me.videoemail;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Date;
import java.util.function.Function;

import vide.me.videoemail.UtilActions.*;
import vide.me.videoemail.UtilGUI.*;
import vide.me.videoemail.UtilsDB.*;
import vide.me.videoemail.VideoUtil.*;
import vide.me.videoemail.common.*;

import static android.text.format.DateUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlicksTest {

    @Before
    public void setUp() {
        // Clears croutons queued by an earlier test, so a Phone.shows check can only match text
        // this test caused.
        Crouton.cancelAllCroutons();
        // MainActivity shows ShowDialogErrSD instead of its lists when storage is not mounted (see
        // MainActivityTest), so these tests start with storage mounted.
        Phone.storageMounted(true);
    }

    /**
     * Opens the database with a new helper, runs f on a new session's FlicksDao and closes the
     * connection through try-with-resources. Each call therefore sees rows written by the app or
     * by an earlier call, and f must finish its reads (count, loadAll) before it returns.
     */
    static <T> T db(Function<FlicksDao, T> f) {
        try (SQLiteDatabase d = new DaoMaster.DevOpenHelper(Phone.context(), "vide-me-db", null).getWritableDatabase()) {
            return f.apply(new DaoMaster(d).newSession().getFlicksDao());
        }
    }

    /**
     * Creates videme/vms under external storage if it is missing and returns its path. A
     * recording's name is this path plus "/" plus a millisecond time, with no extension.
     */
    static String vms() {
        File d = new File(Environment.getExternalStorageDirectory(), "videme/vms");
        d.mkdirs();
        return d.getPath();
    }

    /**
     * Makes a recording named after time t: t=1400000000000 gives <vms>/1400000000000 with empty
     * .mp4 and .jpg files, and a row whose file is "1400000000000.mp4", whose date is t and whose
     * length is len. Returns the name without an extension.
     */
    static String flick(long t, String len) throws Exception {
        String n = vms() + "/" + t;
        touch(n);
        db(d -> d.insert(new Flicks(null, t + ".mp4", n, new Date(t), len)));
        return n;
    }

    /**
     * createNewFile leaves an existing file unchanged, so calling touch again on a recording is
     * harmless.
     */
    static void touch(String n) throws Exception {
        new File(n + ".mp4").createNewFile();
        new File(n + ".jpg").createNewFile();
    }

    /**
     * True if either file is left, so a false result means both the video and its preview were
     * removed.
     */
    static boolean exists(String n) {
        return new File(n + ".mp4").exists() || new File(n + ".jpg").exists();
    }

    /**
     * Formats t with date, year, abbreviated month and time in the test locale, which is what each
     * list row is expected to show.
     */
    static String date(long t) {
        return formatDateTime(Phone.context(), t, FORMAT_SHOW_TIME | FORMAT_SHOW_DATE | FORMAT_SHOW_YEAR | FORMAT_ABBREV_MONTH);
    }

    /**
     * Runs work posted to the main thread, such as showing dialogs and croutons.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that intent i targets activity class c by comparing component class names.
     */
    static void opens(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps row k of the flicks list the way a user would, using the row's view, position and id;
     * the bottom-bar buttons then act on that selection.
     */
    static MainActivity select(MainActivity a, int k) {
        ListView lv = (ListView) a.findViewById(R.id.flicks_lv);
        lv.performItemClick(lv.getChildAt(k), k, lv.getItemIdAtPosition(k));
        return a;
    }

    /**
     * Robolectric never creates a real surface, so every callback registered on the fake holder
     * gets surfaceCreated by hand, and code tied to surface creation runs as it would on a device.
     */
    static RecordVideo recorder() {
        RecordVideo r = Robolectric.buildActivity(RecordVideo.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) r.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        h.getCallbacks().forEach(c -> c.surfaceCreated(h));
        return r;
    }

    /**
     * Makes sure the folder exists, clicks Record (the label becomes Stop), clicks again to stop,
     * and returns the intent RecordVideo then started.
     */
    static Intent record() {
        vms();
        RecordVideo r = recorder();
        Button b = (Button) r.findViewById(R.id.recordButton);
        b.performClick();
        assertEquals("Stop", b.getText().toString());
        b.performClick();
        return shadowOf(r).getNextStartedActivity();
    }

    // Job: recording a flick stores it in FLICKS and opens PlayVideo on it.
    @Test
    public void recordStoresFlickAndOpensPlayVideo() {
        Intent i = record();
        assertEquals(1L, (long) db(FlicksDao::count));
        Flicks f = db(FlicksDao::loadAll).get(0);
        // The stored name comes from the recording time, so the expected path is rebuilt from
        // date_record.
        long t = f.getDate_record().getTime();
        String n = vms() + "/" + t;
        assertEquals(n, f.getFilename());
        assertEquals(t + ".mp4", f.getFile());
        // Nothing is really recorded under Robolectric, so the stored length is 0:00.
        assertEquals("0:00", f.getDuration());
        opens(PlayVideo.class, i);
        assertEquals(n + ".mp4", i.getStringExtra("path"));
        assertEquals(n + ".jpg", i.getStringExtra("pathPrv"));
    }

    // Job: PlayVideo plays/pauses, Back opens My video, Delete removes the flick and opens RecordVideo.
    @Test
    public void playVideoPlaysGoesBackAndDeletes() throws Exception {
        Intent i = record();
        String n = db(FlicksDao::loadAll).get(0).getFilename();
        // Creates both files so that exists(n) at the end is false only because Delete removed
        // them.
        touch(n);
        PlayVideo p = Robolectric.buildActivity(PlayVideo.class, i).setup().get();
        TriToggleButton play = (TriToggleButton) p.findViewById(R.id.triToggleButton);
        View del = p.findViewById(R.id.deleteButton);
        VideoView video = (VideoView) p.findViewById(R.id.videoView);
        ShadowVideoView vv = shadowOf(video);
        // Sets a 10 s duration and calls onPrepared by hand, because no media is ever loaded.
        vv.setDuration(10000);
        p.onPrepared(new MediaPlayer());
        // From the toggle's first state, two clicks start playback, as the START check shows; one
        // more click pauses.
        play.performClick();
        play.performClick();
        idle();
        assertEquals(ShadowVideoView.START, vv.getCurrentVideoState());
        // Delete is disabled while the video plays and enabled again on pause.
        assertFalse(del.isEnabled());
        assertTrue(Phone.shows(p.getWindow().getDecorView(), "Play a recording"));
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, vv.getCurrentVideoState());
        assertTrue(del.isEnabled());
        // paused at 0:06 of 0:10: played again, it stops at the end, 4 s later
        video.seekTo(6000);
        play.performClick();
        play.performClick();
        // Moves the clock 4.1 s, which covers the 4 s from 6000 to 10000 ms; at the end playback
        // is paused and the position goes back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(ShadowVideoView.PAUSE, vv.getCurrentVideoState());
        assertEquals(0, video.getCurrentPosition());

        // Back opens MainActivity with fragment 0, the My video tab.
        p.onBackPressed();
        i = shadowOf(p).getNextStartedActivity();
        opens(MainActivity.class, i);
        assertEquals(0, i.getIntExtra("fragment", -1));

        // Delete removes the row and both files, then opens RecordVideo.
        del.performClick();
        assertEquals(0L, (long) db(FlicksDao::count));
        assertFalse(exists(n));
        opens(RecordVideo.class, shadowOf(p).getNextStartedActivity());
    }

    /** MediaRecorder as Android has it: prepare opens the output file, start needs prepare. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Opening the output path in rw mode creates the file, or throws FileNotFoundException
         * when its folder is missing. prepare then fails before super.prepare, so the state never
         * becomes prepared.
         */
        @Implementation
        protected void prepare() {
            try {
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                // raise rethrows the checked IOException unchanged, so callers get the type that
                // MediaRecorder.prepare declares.
                Recorder.<RuntimeException>raise(e); // checked, as MediaRecorder.prepare() throws it
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        static <E extends Throwable> void raise(Throwable e) throws E {
            throw (E) e;
        }

        @Implementation
        protected void start() {
            // start after a failed prepare throws, so a recording started without a folder fails
            // as it would on a device.
            if (getState() != STATE_PREPARED) throw new IllegalStateException("start before prepare");
            super.start();
        }
    }

    // Rule: with no videme/vms folder the recorder can't prepare: nothing is recorded, and Record works once it exists.
    @Test
    @Config(shadows = Recorder.class)
    public void recordWithoutFolderRecordsNothing() {
        RecordVideo r = recorder();
        Button b = (Button) r.findViewById(R.id.recordButton);
        // With no videme/vms folder prepare fails, the button stays at Record and no row is
        // written.
        b.performClick();
        assertEquals("Record", b.getText().toString());
        assertEquals(0L, (long) db(FlicksDao::count));
        // Once the folder exists, Record and then Stop store exactly one row.
        vms();
        b.performClick();
        b.performClick();
        assertEquals(1L, (long) db(FlicksDao::count));
    }

    // Job: My video lists newest first with date and length; no selection: crouton; Play and Send.
    @Test
    public void listNewestFirstPlayAndSend() throws Exception {
        // Rows are inserted in the order 1, 0, 2, so the displayed order shows the list is sorted
        // by date: larger t is newer, so the rows show t[0], t[1], t[2].
        long[] t = {1500000000000L, 1400000000000L, 1300000000000L};
        String[] len = {"1:02", "0:07", "0:30"};
        for (int k : new int[]{1, 0, 2}) flick(t[k], len[k]);
        MainActivity a = main();
        ListView lv = (ListView) a.findViewById(R.id.flicks_lv);
        assertEquals(3, lv.getCount());
        for (int k = 0; k < 3; k++) {
            View row = lv.getChildAt(k);
            assertEquals(date(t[k]), ((TextView) row.findViewById(R.id.flicks_tv_date)).getText().toString());
            assertEquals(len[k], ((TextView) row.findViewById(R.id.flicks_tv_time)).getText().toString());
        }

        // Play with no row selected shows a crouton and starts nothing.
        a.findViewById(R.id.btn_bar_bottom_play).performClick();
        idle();
        assertTrue(Phone.shows(a.getWindow().getDecorView(), "Not have selected video"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Play on row 0 opens PopupPlayVideo with that recording's .mp4 path.
        select(a, 0).findViewById(R.id.btn_bar_bottom_play).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        opens(PopupPlayVideo.class, i);
        assertEquals(vms() + "/" + t[0] + ".mp4", i.getStringExtra("path"));

        // Send on row 2 copies that row into the VideMe application object (file, name, formatted
        // date, length) and then opens SendMessActivity; SendTest depends on these fields.
        select(a, 2).findViewById(R.id.btn_bar_bottom_send).performClick();
        VideMe v = (VideMe) a.getApplication();
        assertEquals(t[2] + ".mp4", v.getVideoFile());
        assertEquals(vms() + "/" + t[2], v.getVideoFileName());
        assertEquals(date(t[2]), v.getDateTime());
        assertEquals(len[2], v.getLeng());
        opens(SendMessActivity.class, shadowOf(a).getNextStartedActivity());
    }

    // Job: Delete asks first; No keeps the flick, Yes removes its row and both files.
    @Test
    public void deleteAsksThenRemovesRowAndFiles() throws Exception {
        // keep is older, so gone is newer, is listed first and is the row selected.
        String keep = flick(1400000000000L, "0:07");
        String gone = flick(1500000000000L, "1:02");
        MainActivity a = select(main(), 0);
        a.findViewById(R.id.btn_bar_bottom_delete).performClick();
        // No closes the dialog and leaves both rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2L, (long) db(FlicksDao::count));

        a.findViewById(R.id.btn_bar_bottom_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1L, (long) db(FlicksDao::count));
        assertEquals(keep, db(FlicksDao::loadAll).get(0).getFilename());
        assertFalse(exists(gone));
        assertTrue(exists(keep));
        // The list shows the deletion without being rebuilt.
        assertEquals(1, ((ListView) a.findViewById(R.id.flicks_lv)).getCount());
    }

    // Job: the action bar's Record, and New's first item, open RecordVideo.
    @Test
    public void recordAndNewActionsOpenRecordVideo() {
        MainActivity a = main();
        // onCreateActionView returns the provider's button, and clicking it starts RecordVideo.
        // New shows a chooser, and its first item also opens RecordVideo.
        new RecordActionProvider(a).onCreateActionView().performClick();
        opens(RecordVideo.class, shadowOf(a).getNextStartedActivity());
        new NewEmailActionProvider(a).onCreateActionView().performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        opens(RecordVideo.class, shadowOf(a).getNextStartedActivity());
    }
}
