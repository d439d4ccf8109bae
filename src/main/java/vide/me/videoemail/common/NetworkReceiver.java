/*
 * Broadcast receiver that, on each delivery, reads the current connection state and stores it in
 * VideMe. It then broadcasts that state to MainActivity as an icon value of 1 or 0. When
 * connected, it also starts IntentNotifService to check for new mail.
 */
package vide.me.videoemail.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import vide.me.videoemail.MainActivity;

/*
 * Keeps the connection state, shows it on the action bar icon and, when connected, looks for new mail.
 */
public class NetworkReceiver extends BroadcastReceiver {

    public NetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network; the null check makes
        // that count as disconnected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();

        ((VideMe) context.getApplicationContext()).setStateConn(connected);

        Intent iconIntent = new Intent(MainActivity.SET_ICON_STATE);
        // Encodes the state as 1 for connected and 0 for not.
        iconIntent.putExtra("icon_State_Conn", connected ? 1 : 0);
        context.sendBroadcast(iconIntent);

        if (connected) {
            // Each delivery that finds a connection starts another check, so repeated broadcasts
            // queue repeated checks on the service's single worker.
            context.startService(new Intent(context, IntentNotifService.class));
        }
    }
}
