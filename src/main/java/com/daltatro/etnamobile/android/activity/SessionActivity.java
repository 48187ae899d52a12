/*
 * Base class for screens used while a user session is active. Each subclass's list of response
 * types is extended with session, exchange, order and push events, and onMessageOk turns these
 * into toasts, a connection label or a sign-out. The connection label is recomputed on start and
 * on session open or close from the state of all stream managers. Every sign-out path funnels into
 * onSignOut, which clears data, shows progress and then, after a delay, opens the login screen and
 * finishes. The flags each caller passes decide whether stored account info is cleared, whether
 * login signs in automatically and which environment it targets.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.TraderApplication;
import com.daltatro.etnamobile.android.entities.ActiveSession;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.OrderStatus;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.alert.CreatePriceAlertFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.utils.EventFileLogger;
import com.onesignal.OSNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class SessionActivity extends HomeUpToolbarActivity {

    /**
     * The subclass list is copied before adding, because callers may pass a fixed-size list such
     * as Arrays.asList, on which add would throw; the caller's list is left unchanged. A type
     * already present in the list is added a second time.
     */
    private static List<ResponseType> includeResponseTypes(List<ResponseType> types){
        List<ResponseType> res = new ArrayList<>(types);
        res.add(ResponseType.SESSION_OPENED);
        res.add(ResponseType.SESSION_CLOSED);
        res.add(ResponseType.CURRENT_EXCHANGE_STATE_CHANGED);
        res.add(ResponseType.SESSION_UPDATE);
        res.add(ResponseType.SESSION_REFRESH);
        res.add(ResponseType.CHANGE_ENVIRONMENT);
        res.add(ResponseType.ORDER_UPDATE);
        res.add(ResponseType.PUSH_NOTIFICATION);

        return res;
    }

    protected SessionActivity(int contentViewId, List<ResponseType> types) {
        super(contentViewId, includeResponseTypes(types));
    }

    protected SessionActivity(int contentViewId, List<ResponseType> types, boolean hasToolbar) {
        super(contentViewId, includeResponseTypes(types), hasToolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataManager.getInstance().getmSessionData().initAccount(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recomputed on every start, not only on SESSION_OPENED or SESSION_CLOSED, so the label
        // matches the managers' current state whenever the screen comes back.
        processConnectionState();
    }

    @Override
    public void onMessageOk(Response response) {
        switch (response.getResponseType()) {
            case SESSION_OPENED:
            case SESSION_CLOSED:
                processConnectionState();
                break;
            case SESSION_UPDATE: {
                ActiveSession activeSession = (ActiveSession) response.getResult();
                Boolean isActive = activeSession.getIsActive();
                // Only an explicit false logs the user out; a null isActive leaves the session as
                // it is.
                boolean performLogout = isActive != null && !isActive;
                if(performLogout) {
                    kickOut();
                }
                break;
            }
            case SESSION_REFRESH:
                performRelogin();
                break;
            case CHANGE_ENVIRONMENT:
                performChangeEnvironment(response);
                break;
            case CURRENT_EXCHANGE_STATE_CHANGED: {
                ExchangeState currentState = (ExchangeState)response.getResult();

                // The exchange state supplies both the background colour attribute and the text of
                // a full-width toast at the top of the screen.
                View layout = getLayoutInflater().inflate(R.layout.exchange_status_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
                layout.setBackgroundColor(getColorById(currentState.getColorAttr()));

                TextView text = (TextView) layout.findViewById(R.id.text);
                text.setText(getString(currentState.getDescriptionResId()));

                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
                break;
            }
            case ORDER_UPDATE:
                if (response.getResult() instanceof Order.Update) {
                    Order.Update update = (Order.Update) response.getResult();
                    OrderStatus myStatus = update.getStatus();
                    OrderStatus executionStatus = update.getExecutionStatus();

                    // A toast is shown only when the execution status is Rejected while the
                    // order's own status is not; an order whose own status is Rejected shows
                    // nothing here. The text joins the title, the formatted message with the order
                    // id, and the update's description.
                    if (executionStatus.equals(OrderStatus.Rejected) && !myStatus.equals(OrderStatus.Rejected)) {
                        View toastLayout = getLayoutInflater().inflate(R.layout.exchange_status_toast,
                                (ViewGroup) findViewById(R.id.toast_layout_root));
                        toastLayout.setBackgroundColor(getColorById(R.attr.colorToastNegative));

                        TextView toastTxt = (TextView) toastLayout.findViewById(R.id.text);
                        toastTxt.setText(getString(R.string.orderModificationRejectionTitleAndroid)
                                + String.format(getString(R.string.orderModificationRejectionTextAndroid), String.valueOf(update.getId())) + update.getDescription());

                        Toast toast = new Toast(getApplicationContext());
                        toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(toastLayout);
                        toast.show();
                    }
                }
                break;
            case PUSH_NOTIFICATION:
                AlertBuilder.showPushNotificationToast(this, (OSNotification) response.getResult());
                break;
        }
    }

    /**
     * Calls signOut at once, clears stored account info for the active environment only when
     * asked, and tells the application. The login screen gets performAutoSignIn only when the
     * account is kept and autoSignIn is set. Example: performRelogin passes false and true, giving
     * auto sign-in; onSignOut() passes true and false, giving neither.
     */
    public void onSignOut(boolean clearAccount, boolean autoSignIn, final String newEnvironment) {
        InternalMessagingManagerImpl.getInstance().clearData();

        showProgressDialog();
        DataManager.getInstance().signOut();

        String activeEnvironment = AccountInfoStoreManager.getActiveEnvironment();
        if (clearAccount) {
            AccountInfoStoreManager.clearAccountInfo(this, activeEnvironment);
        }

        TraderApplication application = (TraderApplication) getApplication();
        application.onSighOut();

        final Intent intent = new Intent(this, LoginActivity.class).putExtra("performAutoSignIn", !clearAccount && autoSignIn);
        // With a new environment, the login screen is told which one to select and the event log
        // session ends at once; otherwise the log session ends with a delay.
        if (newEnvironment != null) {
            intent.putExtra("selectedEnvironment", newEnvironment);
            EventFileLogger.getInstance().endSession();
        } else {
            EventFileLogger.getInstance().endSessionWithDelay(true);
        }

        Handler handler = new Handler();

        // signOutLocally, the login launch and finish run 1500 ms after signOut, while the progress
        // dialog stays up.
        handler.postDelayed(new Runnable() {
            public void run() {
                // The login activity is started before this one finishes, and the progress dialog
                // shown at the start of onSignOut is hidden here.
                DataManager.getInstance().signOutLocally();

                SessionActivity.this.startActivity(intent);
                SessionActivity.this.hideAlert();
                SessionActivity.this.finish();
            }
        }, 1500);
    }

    /**
     * Full sign-out: stored account info is cleared and the login screen does not sign in
     * automatically.
     */
    public void onSignOut() {
        onSignOut(true, false, null);
    }

    @SuppressWarnings("WeakerAccess")
	public void performRelogin() {
        onSignOut(false, true, null);
    }

    /**
     * Keeps the account but does not sign in again; used when a session update reports the session
     * inactive.
     */
    public void kickOut() {
        onSignOut(false, false, null);
    }

    /**
     * The response result is the new environment string, which goes to the login screen; the
     * account is kept and sign-in is automatic.
     */
    private void performChangeEnvironment(Response response) {
        onSignOut(false, true, (String) response.getResult());
    }

    /**
     * A manager counts as settled when its session is open or it has no streaming address
     * description. The first unsettled manager met while all earlier ones were settled sets its
     * streamer's connecting text, and any later unsettled one overwrites it with the reconnecting
     * text. Example: settled, unsettled, unsettled gives the reconnecting text. The label is
     * hidden when every manager is settled, and also when there are no managers.
     */
    private void processConnectionState() {
        TextView connectingLabel = (TextView) findViewById(R.id.connectingLabel);

        Collection<WebSocketSendingManager> managers = DataManager.getInstance().getStreamManagers().values();
        Iterator<WebSocketSendingManager> iterator = managers.iterator();
        boolean allConnected = true;

        while (iterator.hasNext()) {
            WebSocketSendingManager manager = iterator.next();
            boolean isStopped = manager.isSessionOpened() || manager.getCurrentStreamingAddressDescription() == null;
            if (!isStopped) {
                connectingLabel.setText(getResources().getString(allConnected ?
                        manager.getStreamerType().getConnectingStringResId()
                        : R.string.reconnectingMobile));
            }

            allConnected &= isStopped;
        }

        connectingLabel.setVisibility(allConnected ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens QuoteDetailsActivity showing CreatePriceAlertFragment for the given security, using
     * the same extra keys as the trade screen launch.
     */
    public void createAlertFor(Security security) {
        Intent intent = new Intent(this, QuoteDetailsActivity.class);
        intent.putExtra("selectedSecurity", security);
        intent.putExtra("fragmentClassData", CreatePriceAlertFragment.class);

        startActivity(intent);
    }
}
