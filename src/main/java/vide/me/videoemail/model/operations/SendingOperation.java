package vide.me.videoemail.model.operations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import vide.me.videoemail.model.provider.Contract;

/*
 * Sending request (type 1): replaces the local sent messages with the server's list.
 */
public class SendingOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        JSONArray list = ReceivedOperation.getList(context, "sent", request.getString("user_token"));
        ArrayList<ContentValues> rows = new ArrayList<>();
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject message = list.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("MESSAGE_ID", message.getString("message_id"));
                values.put(Contract.Send.TO_EM, message.getString("email_to"));
                values.put(Contract.Send.SUBJC, message.getString("subject"));
                values.put(Contract.Send.DATA_SND, message.getLong("date_send"));
                values.put(Contract.Send.DATA_RCD, message.getLong("date_record"));
                values.put(Contract.Send.DURAT, message.getString("duration"));
                values.put(Contract.Send.V_FILE, message.getString("filename"));
                rows.add(values);
            }
        } catch (JSONException e) {
            throw new DataException();
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(Contract.Send.CONTENT_URI, null, null);
        for (ContentValues values : rows) {
            resolver.insert(Contract.Send.CONTENT_URI, values);
        }
        return new Bundle();
    }
}
