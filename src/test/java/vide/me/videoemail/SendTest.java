package vide.me.videoemail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import vide.me.standin.VideMeServer;
import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.Flicks;
import vide.me.videoemail.common.ReSendMessActivity;
import vide.me.videoemail.common.VideMe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private VideMeServer server;
    private VideMe app;
    private Account account;

    @Before
    public void setUp() {
        // A new server for each test, so every test starts with empty lists.
        server = new VideMeServer();
        server.addUser("t1", "a@x.com");
        server.addUser("t2", "b@x.com");
        Phone.server(server.url());
        account = Phone.signIn("a@x.com", "t1");
        Phone.storageMounted(true);
        Phone.network(true);
        app = (VideMe) Phone.context();
    }

    @After
    public void tearDown() {
        // Croutons from one test must not be seen by the next.
        Crouton.cancelAllCroutons();
        server.stop();
    }

    private byte[] flick(boolean fill) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "videme/vms");
        dir.mkdirs();
        String name = new File(dir, "f1").getPath();
        byte[] video = new byte[100000];
        // One non-zero byte makes the byte-for-byte download check below meaningful.
        video[5] = 7;
        FileOutputStream out = new FileOutputStream(name + ".mp4");
        out.write(video);
        out.close();
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(app, "vide-me-db", null).getWritableDatabase();
        // A fixed date, so the date_record the server returns can be compared exactly.
        new DaoMaster(db).newSession().getFlicksDao().insert(new Flicks(null, "f1.mp4", name, new Date(1420000000000L), "0:05"));
        db.close();
        // Fills in what the list's Send button would set, for tests that open SendMessActivity
        // directly.
        if (fill) {
            app.setVideoFileName(name);
            app.setLeng("0:05");
        }
        return video;
    }

    private static Intent send(Activity a, String to, String subject) {
        ((EditText) a.findViewById(R.id.editEmailTo)).setText(to);
        ((EditText) a.findViewById(R.id.editNameRecord)).setText(subject);
        a.findViewById(R.id.btn_sendmess).performClick();
        // Null when the activity refused to start anything.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        byte[] b = in.readAllBytes();
        in.close();
        return b;
    }

    private JSONArray list(String what, String token) throws Exception {
        // Each list is a JSON array read from the server URL plus the list name, with the user's
        // token as user_token.
        return new JSONArray(new String(get(server.url() + what + "?user_token=" + token), "UTF-8"));
    }

    private JSONArray sent(int n) throws Exception {
        JSONArray a = list("sent", "t1");
        // Polls up to 200 times, 10 ms apart (about 2 s), until at least n messages are listed; it
        // returns the last list even if it is shorter.
        for (int k = 0; k < 200 && a.length() < n; k++, a = list("sent", "t1")) Thread.sleep(10);
        return a;
    }

    // Sends with a new activity of class c, and waits for m to show "Sending error!"
    private static boolean fails(MainActivity m, Class<? extends Activity> c) throws Exception {
        // Cleared so an error left from an earlier call cannot count for this one.
        Crouton.cancelAllCroutons();
        send(Robolectric.buildActivity(c).setup().get(), "b@x.com", "Hi");
        // Waits up to about 2 s, idling so that croutons posted to m are shown.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            idle();
            if (Phone.shows(m.getWindow().getDecorView(), "Sending error!")) return true;
        }
        return false;
    }

    // Rule: a message that is not sent shows "Sending error!": video unknown to the server, video name lost,
    // server unreachable, no token
    @Test
    public void failedSendingShowsError() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cases are: an unknown name video9, a null name, a real flick with a URL from
        // ServerListsTest.closedUrl, and clearPassword on the account for both activities.
        // Afterwards t1's sent list on the server must be empty.
        app.setVideoFileName("video9");
        assertTrue(fails(m, ReSendMessActivity.class));
        app.setVideoFileName(null);
        assertTrue(fails(m, ReSendMessActivity.class));
        flick(true);
        Phone.server(ServerListsTest.closedUrl());
        assertTrue(fails(m, SendMessActivity.class));
        AccountManager.get(app).clearPassword(account);
        assertTrue(fails(m, SendMessActivity.class));
        assertTrue(fails(m, ReSendMessActivity.class));
        assertEquals(0, list("sent", "t1").length());
    }

    // Job: a recorded flick sent to the second user shows in Sent and Received, progress 100, "Sending Ok!"
    @Test
    public void sendsFlickToSecondUser() throws Exception {
        byte[] video = flick(false);
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = ac.get();
        ListView lv = (ListView) a.findViewById(R.id.flicks_lv);
        // Row 0 is clicked with a newly built view from the adapter.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        a.findViewById(R.id.btn_bar_bottom_send).performClick();
        Activity s = Robolectric.buildActivity(SendMessActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Intent back = send(s, " b@x.com ", "Hello");
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(s.isFinishing());
        // The send screen finishes and returns to MainActivity with CLEAR_TOP. The old
        // MainActivity is destroyed, and a new one built from that intent shows the progress.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ac.pause().stop().destroy();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ViewGroup decor = (ViewGroup) m.getWindow().getDecorView();
        // The test expects the sending progress bar to be the decor view's last child.
        ProgressBar bar = (ProgressBar) decor.getChildAt(decor.getChildCount() - 1);
        boolean ok = false;
        // Polls up to 400 × 10 ms until the progress reaches 100 and "Sending Ok!" is shown.
        for (int i = 0; i < 400 && (bar.getProgress() < 100 || !ok); i++) {
            Thread.sleep(10);
            idle();
            ok = Phone.shows(m.getWindow().getDecorView(), "Sending Ok!");
        }
        assertEquals(100, bar.getProgress());
        assertTrue(ok);

        JSONObject sent = list("sent", "t1").getJSONObject(0);
        assertEquals("b@x.com", sent.getString("email_to"));
        assertEquals("Hello", sent.getString("subject"));
        assertEquals("0:05", sent.getString("duration"));
        // date_record carries the flick row's date, not the time of sending.
        assertEquals(1420000000000L, sent.getLong("date_record"));
        JSONObject rec = list("received", "t2").getJSONObject(0);
        assertEquals("a@x.com", rec.getString("email_from"));
        // Sender and recipient refer to the same stored file, whose bytes must equal the written
        // video.
        assertEquals(sent.getString("filename"), rec.getString("filename"));
        assertArrayEquals(video, get(server.url() + sent.getString("filename") + ".mp4"));
    }

    // Job: an empty recipient is refused with an alert and nothing is sent
    @Test
    public void emptyRecipientIsRefused() throws Exception {
        flick(true);
        Activity s = Robolectric.buildActivity(SendMessActivity.class).setup().get();
        // A recipient of only spaces starts no activity, shows an alert and keeps the screen open.
        assertNull(send(s, "  ", "Hello"));
        idle();
        assertTrue(Phone.shows(s.getWindow().getDecorView(), "Enter the recipient's email"));
        assertFalse(s.isFinishing());
        // Gives any send started in the background time to reach the server before the empty list
        // is checked.
        Thread.sleep(200);
        assertEquals(0, list("sent", "t1").length());
        s.findViewById(R.id.btn_take_email).performClick();
        // A refused send adds nothing to the recipient picker.
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_tkEmail)).getAdapter().getCount());
    }

    // Job: a recipient used once is offered by the picker, once, and picking it fills editEmailTo
    @Test
    public void usedRecipientIsOfferedByPicker() throws Exception {
        flick(true);
        // Two sends to the same address; the picker must list it once.
        for (int i = 0; i < 2; i++) {
            send(Robolectric.buildActivity(SendMessActivity.class).setup().get(), "b@x.com", "Hi");
        }
        Activity s = Robolectric.buildActivity(SendMessActivity.class).setup().get();
        s.findViewById(R.id.btn_take_email).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) d.findViewById(R.id.lv_dialog_tkEmail);
        assertEquals(1, lv.getAdapter().getCount());
        View item = lv.getAdapter().getView(0, null, lv);
        assertEquals("b@x.com", ((TextView) item.findViewById(R.id.txt_email)).getText().toString());
        lv.performItemClick(item, 0, 0);
        assertEquals("b@x.com", ((EditText) s.findViewById(R.id.editEmailTo)).getText().toString());
        assertFalse(d.isShowing());
        // Waits for both sends to reach the server before tearDown stops it.
        sent(2);
    }

    // Job: resending a received message creates a new message for the stored video and returns to its tab
    @Test
    public void resendsReceivedMessage() throws Exception {
        // server.send returns the stored file name, and the resent message must point to that same
        // filename.
        String f = server.send("t2", "a@x.com", "Trip", "0:07", 1420000000000L, new byte[] {1, 2, 3});
        app.setVideoFileName(f);
        app.setDateTime("Jan 1, 2015");
        app.setEmailResend("b@x.com");
        // fragment 1 is passed through to the MainActivity intent, so the app returns to the
        // Received tab.
        Intent i = new Intent(app, ReSendMessActivity.class).putExtra("subject", "Trip").putExtra("fragment", 1);
        Activity r = Robolectric.buildActivity(ReSendMessActivity.class, i).setup().get();
        assertEquals("Trip", ((EditText) r.findViewById(R.id.editNameRecord)).getText().toString());
        Intent back = send(r, "c@x.com", "Trip");
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("fragment", 0));
        idle();
        JSONArray sent = sent(1);
        assertEquals(1, sent.length());
        assertEquals("c@x.com", sent.getJSONObject(0).getString("email_to"));
        assertEquals(f, sent.getJSONObject(0).getString("filename"));
    }
}
