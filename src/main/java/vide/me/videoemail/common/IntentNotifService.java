/*
 * Background check for new received mail, run on the IntentService worker thread. It takes the
 * cached token of the first "vide.me" account and fetches the "received" list from the server. It
 * then collects every message id in the local received table. If any server item's message_id is
 * not among them, it broadcasts the inbox icon as 1 and also asks MainActivity to reload;
 * otherwise it broadcasts 0. When there is no account, no token or a failed request, it stops
 * early and broadcasts nothing.
 */
package vide.me.videoemail.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;

import org.json.JSONArray;

import java.util.HashSet;

import vide.me.videoemail.MainActivity;
import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.ReceivedDao;
import vide.me.videoemail.model.operations.ReceivedOperation;

/*
 * Asks the server for the received list and tells MainActivity whether there is new mail.
 */
public class IntentNotifService extends IntentService {

    public IntentNotifService() {
        super("IntentNotifService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("vide.me");
        // Without an account nothing is broadcast, so the inbox icon keeps its earlier state.
        if (accounts.length == 0) {
            return;
        }
        // peekAuthToken reads only the cached token and never prompts the user. It gives null when
        // no token of type "Full access" is cached.
        String token = accountManager.peekAuthToken(accounts[0], "Full access");
        if (token == null) {
            return;
        }

        JSONArray list;
        // Either failure ends the run quietly, with no icon update.
        try {
            list = ReceivedOperation.getList(this, "received", token);
        } catch (ConnectionException e) {
            return;
        } catch (DataException e) {
            return;
        }

        // Message ids already in the local RECEIVED table
        HashSet<String> known = new HashSet<String>();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "vide-me-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        ReceivedDao receivedDao = new DaoMaster(db).newSession().getReceivedDao();
        // Reads only the message id column, from every row in the table, with no filter or order.
        Cursor cursor = db.query(receivedDao.getTablename(), new String[] {ReceivedDao.Properties.MessageId.columnName},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            known.add(cursor.getString(0));
        }
        cursor.close();
        // The database is closed before the comparison; the set holds everything the loop needs.
        db.close();

        boolean newMail = false;
        // Any one unknown id is enough. For example, server ids {a, b} and local {a} give true. An
        // empty server list gives false, and so icon 0.
        for (int i = 0; i < list.length(); i++) {
            if (!known.contains(list.optJSONObject(i).optString("message_id"))) {
                newMail = true;
            }
        }

        Intent inboxIntent = new Intent(MainActivity.SET_ICON_INBOX);
        inboxIntent.putExtra("icon_State_Inbox", newMail ? 1 : 0);
        sendBroadcast(inboxIntent);
        if (newMail) {
            // A reload is requested only when something new was found; otherwise only the icon
            // broadcast goes out.
            Intent reloadIntent = new Intent(MainActivity.RELOAD_FRAGMENT);
            reloadIntent.putExtra("reload_Fragment", 1);
            sendBroadcast(reloadIntent);
        }
    }
}
