// A small replacement of DataDroid (com.foxykeep.datadroid), written from its callers in vide.me.
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.service.RequestService;

/*
 * Starts the RequestService with a request and calls the listener back on the main thread.
 */
public class RequestManager {

    private final Context context;
    private final Class<? extends RequestService> serviceClass;

    protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
    }

    /**
     * This stub starts the service on every call and keeps no record of requests. DataDroid's
     * RequestManager instead attaches a listener to a matching request that is already running.
     */
    public void execute(final Request request, final RequestListener listener) {
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                    case RequestService.SUCCESS_CODE:
                        listener.onRequestFinished(request, resultData);
                        break;
                    case RequestService.ERROR_CONNECTION_CODE:
                        listener.onRequestConnectionError(request, resultData.getInt(RequestService.EXTRA_STATUS_CODE));
                        break;
                    case RequestService.ERROR_DATA_CODE:
                        listener.onRequestDataError(request);
                        break;
                    case RequestService.ERROR_CUSTOM_CODE:
                        listener.onRequestCustomError(request, resultData);
                        break;
                }
            }
        };
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(RequestService.INTENT_EXTRA_REQUEST, request);
        intent.putExtra(RequestService.INTENT_EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    public static interface RequestListener {

        public void onRequestFinished(Request request, Bundle resultData);

        public void onRequestConnectionError(Request request, int statusCode);

        public void onRequestDataError(Request request);

        public void onRequestCustomError(Request request, Bundle resultData);
    }
}
