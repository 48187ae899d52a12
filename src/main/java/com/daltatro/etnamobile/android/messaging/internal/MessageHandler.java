/*
 * An Android Handler that unwraps a Response from each Message and passes it to a weakly held
 * ResponseProcessor. Failed responses first call hideAlert and then onMessageError; successful
 * ones with a result go to onMessageOk.
 */
package com.daltatro.etnamobile.android.messaging.internal;

import android.os.Handler;
import android.os.Message;

import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.utils.Logger;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class MessageHandler extends Handler {

    /**
     * Weak, so a queued message does not keep the processor alive; once it is collected, incoming
     * messages are logged and dropped.
     */
    private WeakReference<ResponseProcessor> processorWeakReference;

    public MessageHandler(ResponseProcessor processor){

        processorWeakReference = new WeakReference<>(processor);
    }

    @Override
    public void handleMessage(@NotNull Message msg) {

        ResponseProcessor processor = processorWeakReference.get();
        if(processor == null){
            Logger.printToLog("processorWeakReference is null");
            return;
        }

        // Messages posted to this handler must carry a Response in obj.
        Response response = (Response)msg.obj;

        if(response.isExceptionThrown()){
            processor.hideAlert();
            processor.onMessageError(response);
        }else{

            // A successful response without a result is logged and skipped, so onMessageOk never
            // receives a null result.
            if(response.getResult() == null){
                Logger.printToLog(response.getResponseType()+" got null result, skip processing message");
                return;
            }

            processor.onMessageOk(response);
        }


    }
}
