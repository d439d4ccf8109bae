/*
 * Robolectric tests that run MainActivity against the in-memory VideMeServer and set the device
 * state through Phone (server url, network, storage, signed-in account). They check the Received
 * and Sent lists, the local content-provider tables, the dialogs shown and the intents started by
 * the Play and Resend buttons. Each test first seeds local rows and server messages, then calls
 * user() to sign in and open() to build the activity and select a tab. Later open() calls in the
 * same test reuse that activity. operationErrors instead calls ReceivedOperation and
 * SendingOperation directly through run() to check the exceptions they raise.
 */
package vide.me.videoemail;

import android.accounts.*;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.foxykeep.datadroid.exception.*;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.net.*;

import vide.me.standin.*;
import vide.me.videoemail.UtilGUI.PopupPlaySendVideo;
import vide.me.videoemail.common.*;
import vide.me.videoemail.model.operations.*;
import vide.me.videoemail.model.provider.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerListsTest {
    /**
     * Content URIs of the local received and sent tables: local() writes them and files() reads
     * them to see whether a sync replaced their rows.
     */
    static final Uri RCV = ReceiveContract.Receiv.CONTENT_URI, SNT = Contract.Send.CONTENT_URI;
    /**
     * Message suffix of the offline dialogs; shown() joins title and message with a colon and
     * space, so tests compare the title plus NO_NET.
     */
    static final String NO_NET = ": No Internet connection!\nWill be used the local storage;";
    static final String ME = "me@example.com", BOB = "bob@example.com";
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, with ids
     * counted from zero, and stop() shuts it down.
     */
    final VideMeServer srv = new VideMeServer();
    /**
     * Set by the first open() of a test and reused by later calls, so tab switches and
     * pause/resume act on one activity.
     */
    ActivityController<MainActivity> c;
    MainActivity a;

    @After
    public void stop() {
        srv.stop();
    }

    @Implements(AccountManager.class)
    public static class Asks extends ShadowSignIn { // counts the token requests
        /**
         * Static, so unknownTokenAsksAgain zeroes it before use; each call is counted and then
         * answered by ShadowSignIn.
         */
        static int n;

        @Implementation
        protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String t, String y, String[] f, Activity ac,
                Bundle o, Bundle g, AccountManagerCallback<Bundle> cb, Handler h) {
            n++;
            return super.getAuthTokenByFeatures(t, y, f, ac, o, g, cb, h);
        }
    }

    /**
     * Builds the activity on the first call only, after marking storage mounted, then selects the
     * tab and calls Phone.runServices() before the list is read; tab 1 gives the received list and
     * any other tab the sent list.
     */
    ListView open(int tab) throws Exception {
        if (a == null) {
            Phone.storageMounted(true);
            a = (c = Robolectric.buildActivity(MainActivity.class).setup()).get();
        }
        a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(tab));
        Phone.runServices();
        return (ListView) a.findViewById(tab == 1 ? R.id.recive_lv : R.id.sent_lv);
    }

    /**
     * Points the app at url, sets whether the network is up and signs ME in with token; the
     * returned Account lets a test read its password.
     */
    static Account user(String url, String token, boolean net) {
        Phone.server(url);
        Phone.network(net);
        return Phone.signIn(ME, token);
    }

    static String closedUrl() throws Exception {
        ServerSocket s = new ServerSocket(0);
        // Closing frees the port but getLocalPort still reports it, so the URL names a local port
        // where nothing listens.
        s.close();
        return "http://127.0.0.1:" + s.getLocalPort() + "/";
    }

    static void local(Uri table) {
        ContentValues v = new ContentValues();
        // The single FILENAME value Local marks a row that a successful sync must remove and a
        // failed one must keep.
        v.put("FILENAME", "Local");
        Phone.context().getContentResolver().insert(table, v);
    }

    static String files(Uri table) {
        // Rows come in DATE_RECORD order, each FILENAME followed by a semicolon, so an empty table
        // gives an empty string and two synced rows give, for example, video1;video3;.
        Cursor c = Phone.context().getContentResolver().query(table, new String[] {"FILENAME"}, null, null, "DATE_RECORD");
        String s = "";
        while (c.moveToNext()) s += c.getString(0) + ";";
        c.close();
        return s;
    }

    // Shown dialogs but AppRate's (a singleton: it counts launches across tests)
    static String shown() {
        String s = "";
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ShadowAlertDialog sd = shadowOf((AlertDialog) d);
            // getTitle returns a CharSequence, hence contentEquals; every other dialog adds its
            // title, a colon, its message and a semicolon in the order shown, so no dialog gives
            // an empty string.
            if (!"Rate this app".contentEquals(sd.getTitle())) s += sd.getTitle() + ": " + sd.getMessage() + ";";
        }
        return s;
    }

    static String row(ListView lv, int pos, int... ids) {
        // A fresh row view is built through the adapter, and the text of each TextView named in
        // ids is appended with a bar after it; an id that is not a TextView in the row throws.
        View r = lv.getAdapter().getView(pos, null, lv);
        String s = "";
        for (int id : ids) s += ((TextView) r.findViewById(id)).getText() + "|";
        return s;
    }

    // Tab 1 or 2 with two server messages: rows newest first, local table replaced, Play (row 0), Resend (row 1)
    Intent tabSyncs(int tab, int... ids) throws Exception {
        local(tab == 1 ? RCV : SNT);
        srv.addUser("t1", ME);
        srv.addUser("t2", BOB);
        // Tab 1 has BOB (t2) send to ME and tab 2 has ME (t1) send to BOB, so either way the row
        // shows BOB as the other party.
        String from = tab == 1 ? "t2" : "t1", to = tab == 1 ? ME : BOB;
        // Each send takes one id for the file name and one for the message id, so on a fresh
        // server old is video1 and neu is video3; New's record time is 86,400,000 ms, one day,
        // later.
        String old = srv.send(from, to, "Old", "0:05", 1394020800000L, new byte[1]);
        String neu = srv.send(from, to, "New", "0:07", 1394107200000L, new byte[1]);
        user(srv.url(), "t1", true);
        ListView lv = open(tab);
        assertEquals(2, lv.getCount());
        // New is listed first though sent second, since its record time is later; startsWith
        // leaves room for whatever follows the date.
        assertTrue(row(lv, 0, ids).startsWith(BOB + "|New|Mar 6, 2014"));
        assertTrue(row(lv, 1, ids).startsWith(BOB + "|Old|Mar 5, 2014"));
        // Ascending DATE_RECORD puts old before neu, and the Local row is gone, so the sync
        // replaced the local table.
        assertEquals(old + ";" + neu + ";", files(tab == 1 ? RCV : SNT));
        assertEquals("", shown());

        // The bottom-bar buttons are looked up in the list's parent view.
        View f = (View) lv.getParent();
        VideMe app = (VideMe) a.getApplication();
        shadowOf(lv).performItemClick(0);
        f.findViewById(R.id.btn_bar_bottom_play).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        // Class name, fragment extra and the app's video file name are joined so one assert checks
        // all three: the player, this tab's number and row 0's file.
        assertEquals(PopupPlaySendVideo.class.getName() + tab + neu, play.getComponent().getClassName() + play.getIntExtra("fragment", 0) + app.getVideoFileName());
        shadowOf(lv).performItemClick(1);
        f.findViewById(R.id.btn_bar_bottom_send).performClick();
        Intent re = shadowOf(a).getNextStartedActivity();
        // With row 1 selected, Send must start ReSendMessActivity with subject Old and make old
        // the app's video file.
        assertEquals(ReSendMessActivity.class.getName() + tab + "Old" + old,
                re.getComponent().getClassName() + re.getIntExtra("fragment", 0) + re.getStringExtra("subject") + app.getVideoFileName());
        return play;
    }

    // Job: the Received tab lists the server's received messages; Play and Resend
    @Test
    public void receivedTab() throws Exception {
        tabSyncs(1, R.id.txt_recivLV_emailFrom, R.id.txt_recivLV_subject, R.id.txt_recivLV_dataSend);
    }

    // Job: the Sent tab lists the server's sent messages; Play, Resend, and the player's Back returns to Sent
    @Test
    public void sentTabAndPlayerBack() throws Exception {
        Intent play = tabSyncs(2, R.id.txt_sentLV_emailTo, R.id.txt_sentLV_subject, R.id.txt_sentLV_dataSend);
        // Starts the player with the Play intent from the Sent tab; Back must start MainActivity
        // with fragment 2, the Sent tab's number.
        PopupPlaySendVideo p = Robolectric.buildActivity(PopupPlaySendVideo.class, play).setup().get();
        p.onBackPressed();
        Intent back = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity.class.getName() + 2, back.getComponent().getClassName() + back.getIntExtra("fragment", 0));
    }

    // Rule: a 401 clears the account's password and asks for a token again, without an error dialog
    @Test
    @Config(shadows = Asks.class)
    public void unknownTokenAsksAgain() throws Exception {
        // n is static, so it is zeroed before this test counts.
        Asks.n = 0;
        // The token stale is not among srv's users, so the server answers each list request with
        // 401.
        Account acc = user(srv.url(), "stale", true);
        open(1);
        AccountManager am = AccountManager.get(Phone.context());
        // Polls up to 100 times at 20 ms, about 2 s, for the password to be cleared before
        // asserting it.
        for (int i = 0; i < 100 && am.getPassword(acc) != null; i++) Thread.sleep(20);
        assertNull(am.getPassword(acc));
        // At least two requests: the first one and the one after the 401.
        assertTrue(Asks.n >= 2);
        assertEquals("", shown());
    }

    // One local received row, the user signed in: tab 1 lists the local row
    void offline(String url, boolean net) throws Exception {
        local(RCV);
        user(url, "t1", net);
        // open(1) must show exactly the one local row, whatever the server does.
        assertEquals(1, open(1).getCount());
    }

    // Rule: an unreachable server shows "No Internet connection!" and the local list
    @Test
    public void unreachableServer() throws Exception {
        offline(closedUrl(), true);
        assertEquals("Error getting data" + NO_NET, shown());
    }

    // Rule: with no connection the tab shows the local list and the "Internet connection" dialog once
    @Test
    public void noConnectionDialogOnce() throws Exception {
        offline(srv.url(), false);
        assertEquals("Internet connection" + NO_NET, shown());
        // Switching tabs and pausing and resuming must not add a dialog: shown() lists every
        // dialog shown so far, so it must still hold just one.
        open(2);
        assertEquals(1, open(1).getCount());
        c.pause().resume();
        assertEquals("Internet connection" + NO_NET, shown());
    }

    static void showsLocal(ListView lv) {
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(1, lv.getCount());
    }

    // Rule: a failed token request (no account) or no token (password cleared) shows the local lists
    @Test
    public void noTokenShowsLocalLists() throws Exception {
        // No account is signed in yet, so ShadowSignIn's future throws AuthenticatorException for
        // both tabs.
        local(RCV);
        local(SNT);
        Phone.server(srv.url());
        Phone.network(true);
        showsLocal(open(1));
        showsLocal(open(2));
        // Signing in and then clearing the password leaves an account that ShadowSignIn answers
        // without a token.
        AccountManager.get(Phone.context()).clearPassword(Phone.signIn(ME, "t1"));
        c.pause().resume();
        // Services run again after resume; the sent list is read directly because open() would
        // select a tab again.
        Phone.runServices();
        showsLocal((ListView) a.findViewById(R.id.sent_lv));
        showsLocal(open(1));
        assertEquals("", shown());
    }

    // Rule: the operations raise ConnectionException (status, or 0) and DataException, leaving the local rows
    @Test
    public void operationErrors() throws Exception {
        local(RCV);
        local(SNT);
        HttpServer g = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with status 200 and the body garbage, which the operations cannot
        // parse.
        g.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 7);
            ex.getResponseBody().write("garbage".getBytes());
            ex.close();
        });
        g.start();
        String bad = "http://127.0.0.1:" + g.getAddress().getPort() + "/", closed = closedUrl();
        for (Operation op : new Operation[] {new ReceivedOperation(), new SendingOperation()}) {
            // Token x is not a srv user, so srv gives 401; the closed port gives status 0 and the
            // garbage server a DataException.
            assertEquals(401, ((ConnectionException) run(op, srv.url())).getStatusCode());
            assertEquals(0, ((ConnectionException) run(op, closed)).getStatusCode());
            assertTrue(run(op, bad) instanceof DataException);
        }
        g.stop(0);
        // After every failure each table still holds only its Local row.
        assertEquals("Local;Local;", files(RCV) + files(SNT));
    }

    static Exception run(Operation op, String url) {
        // Points the app at url and runs op with token x, returning what it threw or null when it
        // succeeded; a null makes the caller's checks fail.
        Phone.server(url);
        Request r = new Request(0);
        r.put("user_token", "x");
        try {
            op.execute(Phone.context(), r);
            return null;
        } catch (Exception e) {
            return e;
        }
    }
}
