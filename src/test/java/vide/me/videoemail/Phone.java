package vide.me.videoemail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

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
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
    }

    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    public static void server(String url) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("rest_url", url).commit();
    }

    public static Account signIn(String email, String token) {
        AccountManager am = AccountManager.get(context());
        Account account = new Account(email, "vide.me");
        am.addAccountExplicitly(account, "secret", null);
        am.setAuthToken(account, "Full access", token);
        return account;
    }
}
