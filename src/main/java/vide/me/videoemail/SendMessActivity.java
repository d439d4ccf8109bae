/*
 * Lets the user address the flick whose details are held in the VideMe application object, then
 * upload it. onCreate shows that flick's .jpg preview, date and length, and wires three buttons.
 * The send button checks the recipient, records it through saveEmail, asks AccountManager for a
 * "vide.me" token and returns to MainActivity. The token callback starts upload, which streams the
 * .mp4 on its own thread and reports progress and outcome only through broadcasts, so it never
 * touches this activity. saveEmail, sendingFailed and showTakeEmailDialog are static, and
 * ReSendMessActivity calls them too.
 */
package vide.me.videoemail;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import vide.me.videoemail.UtilGUI.ShowDialogTakeFlick;
import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.Email;
import vide.me.videoemail.UtilsDB.EmailDao;
import vide.me.videoemail.UtilsDB.FlicksDao;
import vide.me.videoemail.adapter.ListEmailViewAdapter;
import vide.me.videoemail.common.VideMe;

public class SendMessActivity extends SherlockFragmentActivity implements View.OnClickListener {

    /**
     * Recipient field: read when sending, and filled by showTakeEmailDialog when a saved address
     * is picked.
     */
    private EditText editEmailTo;
    /**
     * Its text becomes the subject sent to the server; it is not trimmed and may be empty.
     */
    private EditText editNameRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_mess_layout);

        VideMe videMe = (VideMe) getApplication();
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // The preview path is the stored base name plus .jpg, the same base name that upload
        // extends with .mp4. If nothing decodes there, decodeFile gives null and the view shows no
        // image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(videMe.getVideoFileName() + ".jpg"));
        TextView textView3 = (TextView) findViewById(R.id.textView3);
        // Shows the date and the duration text from VideMe, joined by two spaces;
        // RecordVideo.stopRecording stores both values.
        textView3.setText(videMe.getDateTime() + "  " + videMe.getLeng());

        editEmailTo = (EditText) findViewById(R.id.editEmailTo);
        editNameRecord = (EditText) findViewById(R.id.editNameRecord);

        findViewById(R.id.btn_takeflick).setOnClickListener(this);
        findViewById(R.id.btn_take_email).setOnClickListener(this);
        findViewById(R.id.btn_sendmess).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_takeflick:
                new ShowDialogTakeFlick().show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.btn_take_email:
                showTakeEmailDialog(this, editEmailTo);
                break;
            case R.id.btn_sendmess:
                final String emailTo = editEmailTo.getText().toString().trim();
                // Only the trimmed recipient is checked, and only for emptiness. When it is empty,
                // an alert crouton shows and the screen stays, with nothing saved or sent.
                if (emailTo.length() == 0) {
                    Crouton.makeText(this, "Enter the recipient's email", Style.ALERT).show();
                    break;
                }
                // The values are copied into finals here because the token callback and the upload
                // thread run after finish() and must not read the views.
                final String subject = editNameRecord.getText().toString();
                VideMe videMe = (VideMe) getApplication();
                final String fileName = videMe.getVideoFileName();
                final String duration = videMe.getLeng();
                // The application context outlives this activity; upload and sendingFailed cast it
                // to VideMe.
                final Context context = getApplicationContext();

                // The recipient is stored before any token is known, so it is kept even if sending
                // later fails.
                saveEmail(this, emailTo);
                // This flag is raised before the request starts. sendingFailed puts it back to 0,
                // while success in upload sets the separate OK flag instead.
                videMe.setShowCroutonSendingContin(1);

                // Passing this activity lets AccountManager show account choice or login if
                // needed. The callback runs later, on the main thread because no handler is given,
                // with either a token or an exception from getResult.
                AccountManager.get(this).getAuthTokenByFeatures("vide.me", "Full access", null, this, null, null,
                        new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                try {
                                    String authtoken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                                    if (authtoken != null) {
                                        upload(context, ReceivedFragment.stripString(authtoken), emailTo, subject, fileName, duration);
                                    } else {
                                        sendingFailed(context);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sendingFailed(context);
                                }
                            }
                        }, null);

                // CLEAR_TOP closes the MainActivity below, so only the new one shows the sending croutons
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Closing this screen means Back from MainActivity does not return to a form whose
                // message is already on its way.
                finish();
                break;
            default:
                break;
        }
    }

    /*
     * Sends the flick's video to the server, reporting the progress to MainActivity
     */
    private static void upload(final Context context, final String token, final String emailTo, final String subject,
                               final String fileName, final String duration) {
        // HttpURLConnection cannot run on Android's main thread, so the work goes to a plain
        // thread holding only the application context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every text parameter is URL-encoded, so a duration of "0:05" is sent as
                    // 0%3A05. date_record is a long and needs no encoding; it is 0 when no FLICKS
                    // row matches.
                    String url = ((VideMe) context).getRestUrl() + "send?user_token=" + URLEncoder.encode(token, "UTF-8")
                            + "&email_to=" + URLEncoder.encode(emailTo, "UTF-8")
                            + "&subject=" + URLEncoder.encode(subject, "UTF-8")
                            + "&duration=" + URLEncoder.encode(duration, "UTF-8")
                            + "&date_record=" + getDateRecord(context, fileName);
                    File video = new File(fileName + ".mp4");
                    // This length fixes the request's Content-Length, so the body written below
                    // must be exactly the file's bytes.
                    long total = video.length();

                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "video/mp4");
                    // Fixed-length streaming sends the body as it is written, so the whole video
                    // is never buffered in memory.
                    conn.setFixedLengthStreamingMode(total);

                    // Progress 0 goes out first so the bar resets before any bytes are sent.
                    sendProgress(context, 0);
                    InputStream in = new FileInputStream(video);
                    OutputStream out = conn.getOutputStream();
                    byte[] buf = new byte[8192];
                    long sent = 0;
                    int progress = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        sent += n;
                        // A broadcast is sent only when the whole percentage changes, so an upload
                        // sends at most 100 after the initial 0. For a 1000000-byte file, the
                        // first 8192 bytes give 819200/1000000 = 0, so nothing is sent. The second
                        // buffer gives 1638400/1000000 = 1, which is broadcast.
                        if ((int) (sent * 100 / total) != progress) {
                            progress = (int) (sent * 100 / total);
                            sendProgress(context, progress);
                        }
                    }
                    in.close();
                    out.close();

                    // getResponseCode completes the request. Only 200 counts as sent: it raises
                    // the OK flag and broadcasts ChowCrouton 1. Any other code, like any exception
                    // below, goes to sendingFailed.
                    if (conn.getResponseCode() == 200) {
                        ((VideMe) context).setShowCroutonSendingOK(1);
                        Intent intent = new Intent(MainActivity.SHOW_CROUTON);
                        intent.putExtra("ChowCrouton", 1);
                        context.sendBroadcast(intent);
                    } else {
                        sendingFailed(context);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    sendingFailed(context);
                }
            }
        }).start();
    }

    /*
     * Tells MainActivity that the message was not sent, and no longer that sending continues
     */
    public static void sendingFailed(Context context) {
        ((VideMe) context).setShowCroutonSendingContin(0);
        // This uses the same action as the success broadcast; receivers tell the two apart by
        // ChowCrouton 0 versus 1.
        Intent intent = new Intent(MainActivity.SHOW_CROUTON);
        intent.putExtra("ChowCrouton", 0);
        context.sendBroadcast(intent);
    }

    private static void sendProgress(Context context, int progress) {
        // Carries a percentage from 0 to 100. It is called from the upload thread, and
        // sendBroadcast may be called from any thread.
        Intent intent = new Intent(MainActivity.SET_PROGRESSBAR_STATE);
        intent.putExtra("Progress", progress);
        context.sendBroadcast(intent);
    }

    /*
     * Date_record (epoch ms) of the flick stored under fileName
     */
    private static long getDateRecord(Context context, String fileName) {
        // Opens its own helper and closes the database before returning, so callers share no open
        // handle.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "vide-me-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        FlicksDao flicksDao = new DaoMaster(db).newSession().getFlicksDao();
        Cursor cursor = db.query(flicksDao.getTablename(), new String[] {FlicksDao.Properties.Date_record.columnName},
                FlicksDao.Properties.Filename.columnName + " = ?", new String[] {fileName}, null, null, null);
        // Returns 0 when no row has this Filename; if several rows share it, only the first one
        // read counts.
        long dateRecord = 0;
        if (cursor.moveToFirst()) {
            dateRecord = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return dateRecord;
    }

    /*
     * Keeps the recipient in EMAIL, once
     */
    public static void saveEmail(Context context, String emailTo) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "vide-me-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        EmailDao emailDao = new DaoMaster(db).newSession().getEmailDao();
        // Inserts only when no row holds exactly this address, so repeated sends keep one row. The
        // match is exact, so a differently cased address adds a new row.
        if (emailDao.queryBuilder().where(EmailDao.Properties.Email.eq(emailTo)).list().isEmpty()) {
            emailDao.insert(new Email(null, emailTo, null, null, new Date()));
        }
        db.close();
    }

    /*
     * Dialog with the saved recipients: the one picked goes into editEmailTo
     */
    public static void showTakeEmailDialog(Activity activity, final EditText editEmailTo) {
        // These are parallel lists, one entry per EMAIL row in cursor order, so one position
        // indexes all five. The adapter gets them, and the click handler reads email by that same
        // position.
        final ArrayList<String> id = new ArrayList<String>();
        final ArrayList<String> email = new ArrayList<String>();
        final ArrayList<String> name1 = new ArrayList<String>();
        final ArrayList<String> name2 = new ArrayList<String>();
        final ArrayList<Long> dateEmail = new ArrayList<Long>();

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(activity, "vide-me-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        EmailDao emailDao = new DaoMaster(db).newSession().getEmailDao();
        // Reads every column of every EMAIL row, sorted by address.
        Cursor cursor = db.query(emailDao.getTablename(), emailDao.getAllColumns(), null, null, null, null,
                EmailDao.Properties.Email.columnName);
        // moveToFirst is false on an empty table, so the lists stay empty and the dialog opens
        // with no entries.
        if (cursor.moveToFirst()) {
            do {
                id.add(cursor.getString(cursor.getColumnIndex(EmailDao.Properties.Id.columnName)));
                email.add(cursor.getString(cursor.getColumnIndex(EmailDao.Properties.Email.columnName)));
                name1.add(cursor.getString(cursor.getColumnIndex(EmailDao.Properties.Name1.columnName)));
                name2.add(cursor.getString(cursor.getColumnIndex(EmailDao.Properties.Name2.columnName)));
                dateEmail.add(cursor.getLong(cursor.getColumnIndex(EmailDao.Properties.Date_email.columnName)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // All rows are already copied into the lists, so the database is closed before the dialog
        // opens.
        db.close();

        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("Send to");
        dialog.setContentView(R.layout.dialog_take_email);
        ListView listView = (ListView) dialog.findViewById(R.id.lv_dialog_tkEmail);
        listView.setAdapter(new ListEmailViewAdapter(activity, id, email, name1, name2, dateEmail));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                // position indexes email, the list the adapter was given. Picking a row replaces
                // whatever the field held and closes the dialog.
                editEmailTo.setText(email.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
