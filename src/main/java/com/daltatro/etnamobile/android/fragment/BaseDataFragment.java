package com.daltatro.etnamobile.android.fragment;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class for data updating.
 */
public abstract class BaseDataFragment extends BaseFragment {

    /**
     * When true, requestData, subscribeToQuotes and unsubscribeFromQuotes each start a new plain
     * thread, so the abstract hooks run off the caller's thread. When false, they run inline.
     */
    boolean async = false;

    protected BaseDataFragment(List<ResponseType> responseTypes) {
        // Every subclass also receives SESSION_OPENED and INTERNET_CONNECTED, which onMessageOk
        // below depends on.
        super(includeResponseTypes(responseTypes));
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.printToLog(getClass().getSimpleName() + ": onStart");
        // Quotes are subscribed before data is requested, on every start. onStop undoes only the
        // subscription.
        subscribeToQuotes();
        requestData();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.printToLog(getClass().getSimpleName() + ": onStop");
        unsubscribeFromQuotes();
    }

    @Override
    public void onMessageOk(Response response) {
        switch (response.getResponseType()) {
            case INTERNET_CONNECTED:
                // A regained connection triggers a full reload, including onLoading.
                requestData();
                break;
            case SESSION_OPENED:
                // For SESSION_OPENED the result is expected to be a StreamerType. Only
                // QUOTE_STREAMER is acted on.
                switch ((StreamerType) response.getResult()) {
                    case QUOTE_STREAMER:
                        // Resubscribes only while resumed. A fragment that is not resumed at this
                        // point relies on onStart to subscribe.
                        if (isResumed()) {
                            Logger.printToLog(getClass().getSimpleName() + ": QUOTE_STREAMER: SESSION_OPENED");
                            subscribeToQuotes();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Method to request data for fragment.
     */
    protected void requestData() {
        // onLoading always runs on the caller's thread before the request, even when async is
        // true.
        onLoading();
        if (async) {
            new Thread(new RequestDataRunnable()).start();
        } else {
            onRequestDataAsync();
        }
    }

    /**
     * Method to subscribe fragment client to cached quotes.
     */
    protected void subscribeToQuotes() {
        if (async) {
            new Thread(new SubscribeToQuotesRunnable()).start();
        } else {
            onSubscribeToQuotesAsync();
        }
    }

    /**
     * Method to unsubscribe fragment client from cached quotes.
     */
    protected void unsubscribeFromQuotes() {
        if (async) {
            new Thread(new UnsubscribeFromQuotesRunnable()).start();
        } else {
            onUnsubscribeFromQuotesAsync();
        }
    }

    /**
     * Called while data requesting.
     */
    protected void onLoading() {

    }

    /**
     * Called from thread to request data.
     */
    protected abstract void onRequestDataAsync();

    /**
     * Called from thread to subscribe client to cached quotes.
     */
    protected abstract void onSubscribeToQuotesAsync();

    /**
     * Called from thread to unsubscribe client from cached quotes.
     */
    protected abstract void onUnsubscribeFromQuotesAsync();

    /**
     * Extends fragment's native response types list with {@link ResponseType}.SESSION_OPENED and {@link ResponseType}.INTERNET_CONNECTED.
     *
     * @param responseTypes fragment's response types list.
     * @return extended response types list.
     */
    private static List<ResponseType> includeResponseTypes(List<ResponseType> responseTypes) {
        // Copies, so the caller's list is left unchanged. Types already present are appended
        // again, not merged.
        List<ResponseType> extendedList = new ArrayList<>(responseTypes);
        extendedList.add(ResponseType.SESSION_OPENED);
        extendedList.add(ResponseType.INTERNET_CONNECTED);
        return extendedList;
    }

    private class RequestDataRunnable implements Runnable {
        @Override
        public void run() {
            onRequestDataAsync();
        }
    }

    private class SubscribeToQuotesRunnable implements Runnable {
        @Override
        public void run() {
            onSubscribeToQuotesAsync();
        }
    }

    private class UnsubscribeFromQuotesRunnable implements Runnable {
        @Override
        public void run() {
            onUnsubscribeFromQuotesAsync();
        }
    }

}
