/*
 * Asks the server to send a flick again, naming it by file name; no video bytes are uploaded. The
 * screen shows the date and the address from VideMe.getEmailResend, with the subject prefilled
 * from the starting intent. Send checks the recipient, stores it with SendMessActivity.saveEmail,
 * gets a "vide.me" token and returns to MainActivity, passing back the fragment index it was
 * started with. The token callback starts resend, which posts an empty request and reports only
 * failure, through SendMessActivity.sendingFailed.
 */
package vide.me.videoemail.common;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import vide.me.videoemail.MainActivity;
import vide.me.videoemail.R;
import vide.me.videoemail.ReceivedFragment;
import vide.me.videoemail.SendMessActivity;

public class ReSendMessActivity extends SherlockFragmentActivity implements View.OnClickListener {

    private EditText editEmailTo;
    private EditText editNameRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resend_mess_layout);

        VideMe videMe = (VideMe) getApplication();
        ((TextView) findViewById(R.id.resend_tv_date)).setText(videMe.getDateTime());
        ((TextView) findViewById(R.id.resend_tv_auth)).setText(videMe.getEmailResend());

        editEmailTo = (EditText) findViewById(R.id.editEmailTo);
        editNameRecord = (EditText) findViewById(R.id.editNameRecord);
        // With no subject extra this gives null, and setText(null) leaves the field empty.
        editNameRecord.setText(getIntent().getStringExtra("subject"));

        findViewById(R.id.btn_take_email).setOnClickListener(this);
        findViewById(R.id.btn_sendmess).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_take_email:
                SendMessActivity.showTakeEmailDialog(this, editEmailTo);
                break;
            case R.id.btn_sendmess:
                final String emailTo = editEmailTo.getText().toString().trim();
                // An empty recipient shows an alert and keeps this screen, with nothing stored or
                // sent.
                if (emailTo.length() == 0) {
                    Crouton.makeText(this, "Enter the recipient's email", Style.ALERT).show();
                    break;
                }
                final String subject = editNameRecord.getText().toString();
                // Only the stored file name is sent; the server identifies the flick by it.
                final String fileName = ((VideMe) getApplication()).getVideoFileName();
                final Context context = getApplicationContext();

                // The address is stored before the token request, so it is kept even if resending
                // fails.
                SendMessActivity.saveEmail(this, emailTo);

                // Account choice or login may show first; the callback runs later on the main
                // thread with either a token or an exception.
                AccountManager.get(this).getAuthTokenByFeatures("vide.me", "Full access", null, this, null, null,
                        new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                try {
                                    String authtoken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                                    if (authtoken != null) {
                                        resend(context, ReceivedFragment.stripString(authtoken), fileName, emailTo, subject);
                                    } else {
                                        SendMessActivity.sendingFailed(context);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SendMessActivity.sendingFailed(context);
                                }
                            }
                        }, null);

                Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Passes back the caller's fragment index, or 0 when none was given.
                intent.putExtra("fragment", getIntent().getIntExtra("fragment", 0));
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /*
     * Asks the server for a new message with the stored video
     */
    private static void resend(final Context context, final String token, final String fileName,
                               final String emailTo, final String subject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every value is URL-encoded into the query, for example
                    // resend?user_token=…&filename=…&email_to=…&subject=….
                    String url = ((VideMe) context).getRestUrl() + "resend?user_token=" + URLEncoder.encode(token, "UTF-8")
                            + "&filename=" + URLEncoder.encode(fileName, "UTF-8")
                            + "&email_to=" + URLEncoder.encode(emailTo, "UTF-8")
                            + "&subject=" + URLEncoder.encode(subject, "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // An empty fixed-length body still makes this a POST with Content-Length 0.
                    // Closing the stream ends the body, and getResponseCode then waits for the
                    // answer.
                    conn.setFixedLengthStreamingMode(0);
                    conn.getOutputStream().close();
                    // Success sends no broadcast. Only a non-200 code, or an exception below,
                    // reports anything, through sendingFailed.
                    if (conn.getResponseCode() != 200) {
                        SendMessActivity.sendingFailed(context);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    SendMessActivity.sendingFailed(context);
                }
            }
        }).start();
    }
}
