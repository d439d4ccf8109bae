/*
 * Tests the connection icon and new-mail notices against a VideMeServer reached over HTTP. start
 * registers a user on the server, points the app's rest_url at it, adds a matching signed-in
 * account and builds MainActivity. Helpers read the home icon's resource id, the visibility of the
 * Received tab's new-mail icon, and the next service the application started. Network changes are
 * faked with Phone.network plus a CONNECTIVITY_CHANGE broadcast, and Phone.runServices runs any
 * started IntentNotifService on the test thread. The server is stopped after each test.
 */
package vide.me.videoemail;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vide.me.standin.VideMeServer;
import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.Received;
import vide.me.videoemail.UtilsDB.ReceivedDao;
import vide.me.videoemail.common.IntentNotifService;
import vide.me.videoemail.common.VideMe;
import vide.me.videoemail.model.operations.ReceivedOperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server.
     */
    private final VideMeServer server = new VideMeServer();
    private final Application app = (Application) Phone.context();

    @After
    public void stop() {
        server.stop();
    }

    private ActivityController<MainActivity> start() {
        server.addUser("t1", "me@example.com");
        Phone.server(server.url());
        Phone.signIn("me@example.com", "t1");
        Phone.storageMounted(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static int icon(MainActivity a) {
        ImageView home = (ImageView) a.getWindow().getDecorView().findViewById(android.R.id.home);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the icon can
        // be compared with R.drawable ids.
        return shadowOf(home.getDrawable()).getCreatedFromResId();
    }

    private static int newMailIcon(MainActivity a) {
        // Visibility of the icon inside tab 1, Received.
        return a.getSupportActionBar().getTabAt(1).getCustomView().findViewById(R.id.tabIcon).getVisibility();
    }

    private String started() {
        // Each call takes one queued service start; it returns null once none are left.
        Intent i = shadowOf(app).getNextStartedService();
        return i == null ? null : i.getComponent().getClassName();
    }

    private void notice() throws ClassNotFoundException {
        // Queues the notice service and runs it, together with anything it starts, on the test
        // thread.
        app.startService(new Intent(app, IntentNotifService.class));
        Phone.runServices();
    }

    // Connection icon and state: offline -> off icon and local lists; network up -> on icon and the notice service
    @Test
    public void connectionIconFollowsNetwork() {
        Phone.network(false);
        MainActivity a = start().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline at start: the off icon, a false connection state, the Received list still
        // visible from local data, and no service started.
        assertEquals(R.drawable.ic_videme_off, icon(a));
        assertFalse(((VideMe) app).getStateConn());
        a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.recive_lv).getVisibility());
        assertNull(started());

        Phone.network(true);
        // Network up plus the connectivity broadcast switch the icon on, set the state to true and
        // start IntentNotifService.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_videme_on, icon(a));
        assertTrue(((VideMe) app).getStateConn());
        assertEquals(IntentNotifService.class.getName(), started());
    }

    // New mail on the server shows the new-mail icon and the Received tab; nothing new hides it
    @Test
    public void newMailIconAndReceivedTab() throws Exception {
        server.addUser("t2", "friend@example.com");
        // One message from t2 to me is waiting before the app starts, so the notice run shows the
        // new-mail icon and moves the pager to page 1, Received.
        server.send("t2", "me@example.com", "Hi", "0:05", 1000L, new byte[] {1});
        Phone.network(true);
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        Phone.runServices();
        assertEquals(R.drawable.ic_videme_on, icon(a));
        assertEquals(View.VISIBLE, newMailIcon(a));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());

        // Replaces every local Received row with the server's message ids, marking all server mail
        // as already known. After pause and resume the check runs again and hides the icon.
        JSONArray list = ReceivedOperation.getList(app, "received", "t1");
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(app, "vide-me-db", null).getWritableDatabase();
        ReceivedDao dao = new DaoMaster(db).newSession().getReceivedDao();
        dao.deleteAll();
        for (int i = 0; i < list.length(); i++) {
            Received r = new Received();
            r.setMessageId(list.getJSONObject(i).getString("message_id"));
            dao.insert(r);
        }
        db.close();
        c.pause().resume();
        Phone.runServices();
        assertEquals(View.INVISIBLE, newMailIcon(a));
    }

    // The notice service does nothing without account, token or answer
    @Test
    public void noticeServiceNeedsAccountTokenAndAnswer() throws Exception {
        // Three runs, each missing one requirement: no account, an account whose token is null,
        // and the right token with the server stopped. No run may broadcast SET_ICON_INBOX.
        Phone.server(server.url());
        notice();
        AccountManager am = AccountManager.get(app);
        // signIn stores t1, but the token is immediately replaced with null.
        am.setAuthToken(Phone.signIn("me@example.com", "t1"), "Full access", null);
        notice();
        am.setAuthToken(am.getAccountsByType("vide.me")[0], "Full access", "t1");
        server.stop();
        notice();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            assertFalse(MainActivity.SET_ICON_INBOX.equals(i.getAction()));
        }
    }
}
