// A small replacement of DataDroid (com.foxykeep.datadroid), written from its callers in vide.me.
package com.foxykeep.datadroid.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;

/*
 * Runs the operation for each request it is started with and sends the outcome
 * through the request's ResultReceiver.
 */
public abstract class RequestService extends IntentService {

    public static final String INTENT_EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
    public static final String INTENT_EXTRA_RECEIVER = "com.foxykeep.datadroid.extra.receiver";
    public static final String EXTRA_STATUS_CODE = "com.foxykeep.datadroid.extra.statusCode";

    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CONNECTION_CODE = 1;
    public static final int ERROR_DATA_CODE = 2;
    public static final int ERROR_CUSTOM_CODE = 3;

    public interface Operation {
        public Bundle execute(Context context, Request request)
                throws ConnectionException, DataException, CustomRequestException;
    }

    /**
     * Requests run one at a time on IntentService's single worker thread in this stub. DataDroid's
     * RequestService extends its MultiThreadedIntentService and can run several requests at once.
     */
    public RequestService() {
        super("RequestService");
    }

    public abstract Operation getOperationForType(int requestType);

    @Override
    protected void onHandleIntent(Intent intent) {
        Request request = intent.getParcelableExtra(INTENT_EXTRA_REQUEST);
        ResultReceiver receiver = intent.getParcelableExtra(INTENT_EXTRA_RECEIVER);
        try {
            Bundle result = getOperationForType(request.getRequestType()).execute(this, request);
            receiver.send(SUCCESS_CODE, result);
        } catch (ConnectionException e) {
            Bundle error = new Bundle();
            error.putInt(EXTRA_STATUS_CODE, e.getStatusCode());
            receiver.send(ERROR_CONNECTION_CODE, error);
        } catch (DataException e) {
            receiver.send(ERROR_DATA_CODE, null);
        } catch (CustomRequestException e) {
            receiver.send(ERROR_CUSTOM_CODE, new Bundle());
        }
    }
}
