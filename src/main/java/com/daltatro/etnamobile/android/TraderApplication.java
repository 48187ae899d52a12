/*
 * Sets up process-wide services when the process starts and relays app background and foreground
 * transitions as local broadcasts. onCreate registers a TraderLifecycleHandler with this instance
 * as its delegate. It then initialises analytics, push handling and crash reporting, loads the
 * stored environments and sets the tablet flag. Next it registers a MessageBroadcastReceiver for
 * the same action that sendResponse broadcasts, and finally initialises the logging, data, rating
 * and tutorial managers. A small state field is moved by setRunning and onSighOut and reported by
 * isRunning.
 */
package com.daltatro.etnamobile.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.messaging.impl.MessageBroadcastReceiver;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.EventFileLogger;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.RateDialogUtil;
import com.flurry.android.FlurryAgent;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class TraderApplication extends MultiDexApplication implements TraderLifecycleDelegate {
    /**
     * The state begins at START. onSighOut moves it to STARTED and setRunning moves it to RUNNING;
     * nothing in this class returns it to START.
     */
    private ApplicationState applicationState = ApplicationState.START;


    @Override
    public void onCreate() {
        super.onCreate();

        TraderLifecycleHandler lifecycleHandler = new TraderLifecycleHandler(this);
        registerActivityLifecycleCallbacks(lifecycleHandler);
        // The same handler is registered for both kinds of callback, so it sees activity
        // transitions as well as configuration and memory callbacks.
        registerComponentCallbacks(lifecycleHandler);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, getString(R.string.flurryApiKey));
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
        .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
            @Override
            public void notificationReceived(OSNotification notification) {
                // Each push received while the app is running is forwarded to the DataManager
                // singleton.
                DataManager.getInstance().notifyPushNotificationReceived(notification);
            }
        })
        .init();
        Fabric.with(this, new Crashlytics());
        AccountInfoStoreManager.loadEnvironments(getBaseContext());
        // The masked size bits are compared with LARGE, so large and xlarge screens count as
        // tablets. For example, a normal screen (2) is below large (3), which gives false.
        Constant.IS_TABLET = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;


        // Register the messageResponseBroadcastReceiver to receive messages.
        MessageBroadcastReceiver messageResponseBroadcastReceiver = new MessageBroadcastReceiver();
        // The action string matches the one sendResponse uses, so this receiver gets the minimize
        // and maximize events.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageResponseBroadcastReceiver,
                new IntentFilter("com.daltatro.etnamobile.android.BROADCAST"));

        EventFileLogger.getInstance().init(this);
        DataManager.getInstance().init(this);
        RateDialogUtil.init(getBaseContext()).setLaunchTimes(Constant.LAUNCHES_BEFORE_RATE_DIALOGUE).setInstallDays(Constant.DAYS_BEFORE_RATE_DIALOGUE).setPackageName(getPackageName());
        TutorialManager.getInstance().init(getBaseContext());

    }

    public boolean isRunning(){
        return applicationState == ApplicationState.RUNNING;
    }

    /**
     * Only logs and changes state; after this call isRunning returns false until setRunning is
     * called.
     */
    public void onSighOut(){
        Logger.printToLog("app state to started");
        applicationState = ApplicationState.STARTED;
    }

    public void setRunning(){
        applicationState = ApplicationState.RUNNING;
    }

    @Override
    public void onAppBackgrounded() {
        sendResponse(this, new Response<>("APP_MINIMIZED", ResponseType.APP_MINIMIZED));
    }

    @Override
    public void onAppForegrounded() {
        sendResponse(this, new Response<>("APP_MAXIMIZED", ResponseType.APP_MAXIMIZED));
    }

    /**
     * With a null context nothing is sent. The Response travels as an intent extra under
     * messageResponseData, and a local broadcast stays inside this process.
     */
    private void sendResponse(Context context, Response response) {
        if (context != null) {
            Intent messageResponseLocalBroadcast = new Intent("com.daltatro.etnamobile.android.BROADCAST")
                    .putExtra("messageResponseData", response);
            LocalBroadcastManager.getInstance(context).sendBroadcast(messageResponseLocalBroadcast);
        }
    }

    private enum ApplicationState{
        START,
        STARTED,
        RUNNING
    }
}
