/*
 * Operation that fetches the "sent" list with the request's "user_token" string. It hands the list
 * to ReceivedOperation.replaceRows for the Send content URI, reusing the helpers used for received
 * mail.
 */
package vide.me.videoemail.model.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import vide.me.videoemail.model.provider.Contract;

/*
 * Sending request (type 1): replaces the local sent messages with the server's list.
 */
public class SendingOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // Exceptions from getList or replaceRows are not caught here. They pass up to whatever
        // runs execute.
        ReceivedOperation.replaceRows(context, ReceivedOperation.getList(context, "sent", request.getString("user_token")),
                Contract.Send.CONTENT_URI, Contract.Send.TO_EM, "email_to");
        // The empty Bundle carries no data. A listener must read the refreshed Send rows from the
        // provider itself.
        return new Bundle();
    }
}
