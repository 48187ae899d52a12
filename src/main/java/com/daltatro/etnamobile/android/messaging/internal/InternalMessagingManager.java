/*
 * Declares how Response objects reach Android Handlers by ResponseType: subscribe and unsubscribe
 * register a handler for a list of types, notifyListeners dispatches a response, and clearData
 * resets held data.
 */
package com.daltatro.etnamobile.android.messaging.internal;

import android.os.Handler;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;

import java.util.List;

public interface InternalMessagingManager {

    public void subscribe(Handler handler, List<ResponseType> responseTypeList);
    public void unsubscribe(Handler handler, List<ResponseType> responseTypeList);
    public void notifyListeners(Response response);
    public void clearData();  // Use to close application fully or reset application.

}
