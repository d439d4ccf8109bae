/*
 * Tells the DataDroid request service which operation runs for each numeric request type: 1 builds
 * a SendingOperation and 2 builds a ReceivedOperation.
 */
package vide.me.videoemail.model.service;

import com.foxykeep.datadroid.service.RequestService;

import vide.me.videoemail.model.operations.ReceivedOperation;
import vide.me.videoemail.model.operations.SendingOperation;

public class RestService extends RequestService {

    @Override
    public Operation getOperationForType(int requestType) {
        Operation operation = null;
        switch (requestType) {

            // sending request
            case 1:
                operation = new SendingOperation();
                break;

            // received request
            case 2:
                operation = new ReceivedOperation();
                break;
        }

        // Any other request type leaves operation null.
        return operation;
    }
}
