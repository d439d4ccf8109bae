/*
 * Runs as a DataDroid operation. execute fetches the "received" JSON array for the request's
 * user_token and replaces every row under the received content URI with it. getList performs the
 * HTTP GET and parse, turning IO errors and non-200 codes into ConnectionException and bad JSON
 * into DataException. replaceRows maps each message to ContentValues and swaps out the table's
 * contents. Both helpers take the path, URI, email column and JSON key as parameters rather than
 * fixing them.
 */
package vide.me.videoemail.model.operations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import vide.me.videoemail.common.VideMe;
import vide.me.videoemail.model.provider.ReceiveContract;

/*
 * Received request (type 2): replaces the local received messages with the server's list.
 */
public class ReceivedOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // Each message's email_from value goes into the FROM_EM column.
        replaceRows(context, getList(context, "received", request.getString("user_token")),
                ReceiveContract.Receiv.CONTENT_URI, ReceiveContract.Receiv.FROM_EM, "email_from");
        // The data reaches callers through the content provider; the returned Bundle is empty.
        return new Bundle();
    }

    /*
     * Replaces the rows at uri with the messages of list; the other party's email goes to emailColumn.
     */
    static void replaceRows(Context context, JSONArray list, Uri uri, String emailColumn, String emailKey)
            throws DataException {
        // Every message is converted before anything is deleted, so a malformed entry throws
        // DataException and leaves the old rows in place.
        ArrayList<ContentValues> rows = new ArrayList<>();
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject message = list.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("MESSAGE_ID", message.getString("message_id"));
                values.put(emailColumn, message.getString(emailKey));
                values.put(ReceiveContract.Receiv.SUBJC, message.getString("subject"));
                // A missing key or a non-numeric value throws JSONException, which ends up as
                // DataException.
                values.put(ReceiveContract.Receiv.DATE_SND, message.getLong("date_send"));
                values.put(ReceiveContract.Receiv.DATE_RCD, message.getLong("date_record"));
                values.put(ReceiveContract.Receiv.DURAT, message.getString("duration"));
                values.put(ReceiveContract.Receiv.V_FILE, message.getString("filename"));
                rows.add(values);
            }
        } catch (JSONException e) {
            throw new DataException();
        }
        ContentResolver resolver = context.getContentResolver();
        // All existing rows are removed, then each message is inserted on its own; an empty list
        // therefore leaves the table empty.
        resolver.delete(uri, null, null);
        for (ContentValues values : rows) {
            resolver.insert(uri, values);
        }
    }

    /*
     * GET <rest_url><path>?user_token=<token> and return the answer's array.
     */
    public static JSONArray getList(Context context, String path, String userToken)
            throws ConnectionException, DataException {
        try {
            URL url = new URL(((VideMe) context.getApplicationContext()).getRestUrl() + path
                    + "?user_token=" + URLEncoder.encode(userToken, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // getResponseCode sends the GET. Any code other than 200 becomes a
                // ConnectionException carrying that code.
                int statusCode = connection.getResponseCode();
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    throw new ConnectionException(statusCode);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                in.close();
                // The whole body is buffered and decoded as UTF-8 before parsing. A body that is a
                // JSON object rather than an array raises JSONException and so DataException.
                return new JSONArray(body.toString("UTF-8"));
            } finally {
                // Runs on success and on every exception, so the connection is always released.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Network and read failures become ConnectionException with code 0 in place of an HTTP
            // status.
            throw new ConnectionException(0);
        } catch (JSONException e) {
            throw new DataException();
        }
    }
}
