/*
 * Static helpers that put the Robolectric environment into the state a test needs: storage state,
 * the active network, the REST server URL in default preferences, and a vide.me account with a
 * "Full access" token. runServices drains started IntentServices by building and running each one
 * on the test thread. shows searches a view tree for visible text such as a crouton message.
 */
package vide.me.videoemail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: puts the Robolectric host in a phone's usual state (storage, network, signed-in user, server). */
public final class Phone {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void storageMounted(boolean mounted) {
        // Storage that is not mounted is modelled as MEDIA_REMOVED.
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
    }

    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network that is available in both cases; only the connected flag and the
        // detailed state change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    public static void server(String url) {
        // commit writes synchronously, so code that runs next already reads the new URL.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("rest_url", url).commit();
    }

    public static Account signIn(String email, String token) {
        AccountManager am = AccountManager.get(context());
        Account account = new Account(email, "vide.me");
        am.addAccountExplicitly(account, "secret", null);
        // The token is cached under the "Full access" type, the same type NoticesTest and SendTest
        // reset on the returned account.
        am.setAuthToken(account, "Full access", token);
        return account;
    }

    /** Runs the main looper and the services the app started, as Android would, until nothing is left. */
    public static void runServices() throws ClassNotFoundException {
        // Idles first so that services started by posted work are queued. A service run may post
        // work or start other services, so the loop idles after each run and repeats until the
        // queue is empty. A started class that is not an IntentService makes asSubclass throw
        // ClassCastException.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, intent).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether a shown TextView with this text is in the view tree (a crouton). */
    public static boolean shows(View v, String text) {
        // Matches only on equal text in a view that is shown, meaning it and its ancestors are
        // visible; otherwise it searches the children of a ViewGroup depth first.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
