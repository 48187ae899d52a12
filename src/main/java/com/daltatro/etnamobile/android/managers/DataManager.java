/*
 * Central singleton that sends the app's REST requests and routes every server response. Each
 * response first goes to a fixed, ordered list of per-domain data managers. It then gets a
 * type-specific follow-up, such as re-pointing the REST client, connecting or disconnecting the
 * two websocket streamers, subscribing managers to live data or fetching missing securities.
 * Finally it is broadcast to listeners through InternalMessagingManagerImpl. Outgoing messages
 * pass through sendMessage, which checks connectivity and a two-step readiness handshake: a
 * service-address request answered by INIT, then an application-settings request answered by
 * GET_APP_SETTINGS. Messages sent before both steps succeed are queued and replayed afterwards.
 * init(Context) must run before any sending, because it creates the REST manager and the
 * connectivity check.
 */
package com.daltatro.etnamobile.android.managers;

import android.content.Context;
import android.text.TextUtils;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.InternetCallable;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.SendToSlackTask;
import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.AdvancedTrade;
import com.daltatro.etnamobile.android.entities.Agreement;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.RestAddressData;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.SignUpLinkSettings;
import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.UserInfo;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;
import com.daltatro.etnamobile.android.entities.enums.ExecutionTarget;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.AcceptAgreementOperation;
import com.daltatro.etnamobile.android.entities.operations.AddWatchListOperation;
import com.daltatro.etnamobile.android.entities.operations.AuditOperation;
import com.daltatro.etnamobile.android.entities.operations.CancelOrderData;
import com.daltatro.etnamobile.android.entities.operations.ChangePasswordOperation;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequest;
import com.daltatro.etnamobile.android.entities.operations.CreatePinOperation;
import com.daltatro.etnamobile.android.entities.operations.EnterPinOperation;
import com.daltatro.etnamobile.android.entities.operations.FeedbackData;
import com.daltatro.etnamobile.android.entities.operations.LoginData;
import com.daltatro.etnamobile.android.entities.operations.OneSignalPlayerIdOperation;
import com.daltatro.etnamobile.android.entities.operations.PriceAlertOperation;
import com.daltatro.etnamobile.android.entities.operations.RenameWatchlistOperation;
import com.daltatro.etnamobile.android.entities.operations.RequestData;
import com.daltatro.etnamobile.android.entities.operations.SearchSymbolData;
import com.daltatro.etnamobile.android.entities.operations.SetPasswordOperation;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.entities.operations.TriggerOperation;
import com.daltatro.etnamobile.android.entities.operations.UserInfoOperation;
import com.daltatro.etnamobile.android.entities.operations.WatchListOperation;
import com.daltatro.etnamobile.android.entities.operations.WatchlistSymbolOperation;
import com.daltatro.etnamobile.android.entities.responses.AppSettingsResponse;
import com.daltatro.etnamobile.android.entities.responses.AuthResponse;
import com.daltatro.etnamobile.android.entities.responses.BalanceResponse;
import com.daltatro.etnamobile.android.entities.responses.ChartDataResponse;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;
import com.daltatro.etnamobile.android.entities.responses.OptionsArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.OrdersPageResponse;
import com.daltatro.etnamobile.android.entities.responses.PositionsArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.PriceAlertArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.ServiceAddressResponse;
import com.daltatro.etnamobile.android.entities.responses.StrategyResponse;
import com.daltatro.etnamobile.android.entities.responses.StrategySignalResponse;
import com.daltatro.etnamobile.android.entities.responses.StringArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.WatchListArrayResponse;
import com.daltatro.etnamobile.android.managers.datamanagers.AccountData;
import com.daltatro.etnamobile.android.managers.datamanagers.BaseData;
import com.daltatro.etnamobile.android.managers.datamanagers.ChartDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.ExchangeData;
import com.daltatro.etnamobile.android.managers.datamanagers.ExpirationData;
import com.daltatro.etnamobile.android.managers.datamanagers.MarketDepthData;
import com.daltatro.etnamobile.android.managers.datamanagers.NewsData;
import com.daltatro.etnamobile.android.managers.datamanagers.OptionData;
import com.daltatro.etnamobile.android.managers.datamanagers.OrderData;
import com.daltatro.etnamobile.android.managers.datamanagers.PositionData;
import com.daltatro.etnamobile.android.managers.datamanagers.PriceAlertData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriber;
import com.daltatro.etnamobile.android.managers.datamanagers.SecurityData;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.managers.datamanagers.SettingsData;
import com.daltatro.etnamobile.android.managers.datamanagers.StrategyData;
import com.daltatro.etnamobile.android.managers.datamanagers.StreamingData;
import com.daltatro.etnamobile.android.managers.datamanagers.WatchlistData;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.AccountDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.ChartDataManagerLite;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.ExchangeDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.ExpirationDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.MarketDepthDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.NewsDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.OptionDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.OrderDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.PositionDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.PriceAlertDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.SecurityDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.SessionDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.SettingsDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.StrategyDataManager;
import com.daltatro.etnamobile.android.messaging.RestSendingManager;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.impl.TraderRestSendingManager;
import com.daltatro.etnamobile.android.messaging.impl.TraderWebSocketManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.AcceptAgreementMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.AddSymbolToWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.AddWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.AuditMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.CancelOrderMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.ChangePasswordMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.ChartDataMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.CreatePinMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.CreateUserPriceAlertMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.DeleteSymbolFromWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.DeleteWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.EnterPinMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.FeedbackMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetApplicationSettingsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetServiceAddressMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.LoginCustomMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.LoginMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.LogoutMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.ModifyPriceAlertMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.OneSignalPlayerIdMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.OneSignalRemovePlayerIdMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.PlaceOrderMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.RenameWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.ReplaceOrderMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.SearchSymbolMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.SetPasswordMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.UpdateUserInfoMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.VerifyOrderMessage;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.EventFileLogger;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;
import com.flurry.android.FlurryAgent;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This is an implementation of the <tt>BaseData</tt> and <tt>RestSendingManager</tt> which
 * dispatches responses to the data managers and sends REST messages.
 * <p>
 * This is a singleton implementation. Objects, that need to use offered capabilities, must call
 * {@link #getInstance}
 * method to get an appropriate instance of this class.
 *
 */
public class DataManager implements BaseData, RestSendingManager {

    /**
     * Lock used only by getInstance, so that two threads racing on first use create a single
     * instance.
     */
    private static final Object mutex = new Object();
    /**
     * Volatile, so a thread that reads it outside the lock sees a fully constructed DataManager or
     * null, never a half-built one.
     */
    private static volatile DataManager instance;

    /**
     * True while a GetServiceAddressMessage is in flight; requestInit checks it so repeated
     * sendMessage calls during startup do not send duplicate requests. Cleared when INIT fails or
     * when any GET_APP_SETTINGS response arrives.
     */
    private boolean initRequested;
    /**
     * Same guard for GetApplicationSettingsMessage, checked by requestApplicationSettings and
     * cleared in the GET_APP_SETTINGS branch of processEvent.
     */
    private boolean appSettingsRequested;
    /**
     * Once a GET_APP_SETTINGS response succeeds it stays true, because a later failure is ORed in.
     * Only initEnvironment sets it back to false. sendMessage queues every message while it is
     * false.
     */
    private boolean gotAppSettings;
    /**
     * Mirrors the outcome of the last INIT response; initEnvironment resets it so that messages
     * queue until a new service address arrives.
     */
    private boolean initialized;

    /**
     * Non-null exactly while a reconnect poll is scheduled; scheduleReconnect and cancelReconnect
     * use it to avoid stacking a second task or cancelling nothing.
     */
    private TimerTask reconnectTimerTask;
    /**
     * The Context is held weakly, so the singleton does not keep it reachable; every use calls
     * get() at that moment.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Connectivity probe whose call() result decides, in isConnected, between the send path and
     * the NO_CONNECTION path. It is created in init.
     */
    private InternetCallable internetCallable;

    /**
     * Messages parked by sendMessage until both handshake steps succeed; sendQueuedMessages
     * replays them, and failed INIT, GET_APP_SETTINGS or clearData discard them.
     */
    private Queue<BaseRestMessage> queuedMessages;

    /**
     * Holds the values from the application-settings response; several data managers receive the
     * same instance in the constructor, so updateValues is seen by all of them.
     */
    private ApplicationConfigurator applicationConfigurator;
    /**
     * One Timer thread that runs ReconnectTimerTask; tasks are scheduled and cancelled on it, but
     * the timer itself is never cancelled here.
     */
    private Timer reconnectTimer;
    /**
     * Dispatch list built in the constructor; processEvent, initResources and clearData walk it in
     * this order.
     */
    private List<? extends BaseData> dataManagers;

    /**
     * Created in init(Context), so signOut, clearData and every send path need init to have run
     * first. initREST stops it and re-points it whenever the base address changes.
     */
    private TraderRestSendingManager mRestSendingManager;
    /**
     * Exactly two entries, DATA_STREAMER and QUOTE_STREAMER, filled in the constructor. Lookups by
     * any other key return null, which the subscribe helpers tolerate.
     */
    private Map<StreamerType, WebSocketSendingManager> mStreamManagers;

    /**
     * Shared session state (ticket, user id, session id, active account, addresses); every data
     * manager except the market-depth one receives it in its constructor.
     */
    private SessionData      mSessionData;
    /**
     * One object exposed three ways: as SecurityData here and as WatchlistData and QuoteData
     * through the getters further down.
     */
    private SecurityData     mSecurityData;
    private OptionData       mOptionData;
    private PositionData     mPositionData;
    private OrderData        mOrderData;
    private AccountData      mAccountData;
    private ExchangeData     mExchangeData;
    private ExpirationData   mExpirationData;
    private NewsData         mNewsData;
    private MarketDepthData  mMarketDepthData;
    private PriceAlertData   mPriceAlertData;
    private SettingsData     mSettingsData;
    private StrategyData     mStrategyData;
    private ChartDataManager mChartDataManager;

    /**
     * Returns an instance of the class. This method must be called
     * to get appropriate Data Manager.
     *
     * @return instance of <tt>DataManager</tt> class
     */
    public static DataManager getInstance() {
        // Double-checked locking: the unlocked read serves the common case, and the second read
        // inside the lock stops two racing threads from each constructing an instance.
        DataManager localRef = instance;
        if (localRef == null) {
            synchronized (mutex) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new DataManager();
                }
            }
        }
        return localRef;
    }

    /**
     * Builds the streamers and data managers but touches no Context; resources and networking wait
     * for init(Context).
     */
    private DataManager() {
        queuedMessages = new LinkedBlockingQueue<BaseRestMessage>();
        applicationConfigurator = new ApplicationConfigurator();

        reconnectTimer = new Timer();

        mStreamManagers = new HashMap<StreamerType, WebSocketSendingManager>();
        // Both streamers exist from the start but only connect once a successful GET_USER_INFO
        // arrives or the app is maximized.
        mStreamManagers.put(StreamerType.DATA_STREAMER, new TraderWebSocketManager(StreamerType.DATA_STREAMER));
        mStreamManagers.put(StreamerType.QUOTE_STREAMER, new TraderWebSocketManager(StreamerType.QUOTE_STREAMER));

        mMarketDepthData = new MarketDepthDataManager();

        // Construction order matters because managers take their collaborators in their
        // constructors: the session manager is built first, and the security manager before every
        // manager that receives it.
        mSessionData = new SessionDataManager();
        mNewsData = new NewsDataManager(mSessionData);
        mSettingsData = new SettingsDataManager(mSessionData);
        mExpirationData = new ExpirationDataManager(mSessionData, applicationConfigurator);
        // Only the security manager is handed the quote streamer directly; the others reach the
        // data streamer later through subscribeData calls made from processEvent.
        mSecurityData = new SecurityDataManager(mSessionData, mStreamManagers.get(StreamerType.QUOTE_STREAMER), applicationConfigurator);
        // The same security manager instance is passed for both of the last two constructor
        // parameters, as it is for the price-alert and strategy managers.
        mPositionData = new PositionDataManager(mSessionData, mSecurityData, mSecurityData);
        mOrderData = new OrderDataManager(mSessionData, mSecurityData);
        mOptionData = new OptionDataManager(mSessionData, mSecurityData);
        mExchangeData = new ExchangeDataManager(mSessionData, mSecurityData, applicationConfigurator);
        mAccountData = new AccountDataManager(mSessionData);
        mPriceAlertData = new PriceAlertDataManager(mSessionData, mSecurityData, mSecurityData);
        mStrategyData = new StrategyDataManager(mSessionData, mSecurityData, mSecurityData);
        mChartDataManager = new ChartDataManagerLite(mSessionData, mSecurityData, applicationConfigurator);

        // Fixed-size list from Arrays.asList; market depth comes first and the settings manager
        // last, which is the order each response is offered in.
        dataManagers = Arrays.asList(
                mMarketDepthData, mSessionData, mSecurityData, mPositionData, mOrderData, mOptionData,
                mExpirationData, mExchangeData, mPriceAlertData, mNewsData, mAccountData, mStrategyData,
                mChartDataManager, mSettingsData);
    }

    /**
     * Order: remember the Context, configure settings and the connectivity probe, create the REST
     * manager, let managers load resources, then start the handshake via initEnvironment, and only
     * then prepare the streamers.
     */
    public void init(Context context) {
        contextWeakReference = new WeakReference<Context>(context);
        applicationConfigurator.init(context);
        internetCallable = new InternetCallable(context);


        mRestSendingManager = new TraderRestSendingManager(context);
        initResources(context);
        // The stored server address is only the starting base URL; a successful INIT later
        // re-points REST to the address the session manager took from that response.
        String serverAddress = AccountInfoStoreManager.getServerAddress();
        initEnvironment(context, serverAddress);
        // init here only prepares each streamer with the Context; connect is called later from
        // connectStreamers.
        for(WebSocketSendingManager webSocketSendingManager : mStreamManagers.values()) {
            webSocketSendingManager.init(context);
        }
    }

    /**
     * Switching environments re-points REST and resets both readiness flags, so every sendMessage
     * queues until a fresh INIT and settings exchange succeeds. requestInit sends nothing if an
     * earlier request is still marked in flight.
     */
    public void initEnvironment(Context context, String baseUrl) {
        Logger.printToLog("DM: initEnvironment: baseUrl=" + baseUrl);
        initREST(baseUrl);
        initialized = false;
        gotAppSettings = false;
        requestInit();
    }

    /**
     * Stops the running REST service before reconfiguring, so requests go to one address at a
     * time. Used for the stored address, for LOGIN_CUSTOM, and for a custom sign-in link, always
     * with the stored API key and routing values.
     */
    private void initREST(String baseUrl) {
        Logger.printToLog("DM: initREST: baseUrl=" + baseUrl);
        mRestSendingManager.stopService();
        mRestSendingManager.init(
                new RestAddressData(baseUrl),
                AccountInfoStoreManager.getxApiKey(),
                AccountInfoStoreManager.getxApiRouting());
    }

    /**
     * Signs out. Sends LogoutMessage
     */
    public void signOut() {
        // Stops REST first, then asks the server to drop the push id, disconnects both streamers
        // after unsubscribing their managers, and sends the logout with the current ticket. Local
        // data is not cleared here; signOutLocally does that.
        mRestSendingManager.stopService();

        unregisterPushDevice();

        disconnectStreamers();
        sendMessage(new LogoutMessage(new Ticket(mSessionData.getTicket())));
    }

    /**
     * Signs out without message to server. Clears data.
     */
    public void signOutLocally() {
        // Clears every in-memory cache and then the persisted session, without any request to the
        // server.
        clearData();
        AccountInfoStoreManager.removeSessionData(contextWeakReference.get());
    }

    @Override
    public void initResources(Context context) {
        // Lets each manager load what it needs from the Context, in dispatch-list order.
        for (BaseData manager : this.dataManagers) {
            manager.initResources(context);
        }
    }

    @Override
    public void clearData() {
        // Full reset: stop reconnect polling and REST, clear every manager, both streamers and the
        // internal messaging layer, then drop queued messages. The readiness flags are left
        // untouched.
        cancelReconnect();
        mRestSendingManager.stopService();
        for (BaseData manager : this.dataManagers) {
            manager.clearData();
        }

        for(WebSocketSendingManager webSocketSendingManager : mStreamManagers.values()) {
            webSocketSendingManager.clearData();
        }

        InternalMessagingManagerImpl.getInstance().clearData();
        queuedMessages.clear();
    }

    @Override
    public synchronized void processEvent(Response response) {

        if (response == null) {
            Logger.printToLog("DM: got null response, skip processing message");
            return;
        }

        // Failed responses never reach the data managers. ERROR_DURING_AUTH additionally emits a
        // separate SESSION_REFRESH response to listeners; other exception codes only get the type
        // switch and the final broadcast.
        if (response.isExceptionThrown()) {
            TraderException exceptionFromCode =
                    TraderException.getById(response.getExceptionCode());
            switch (exceptionFromCode) {
                case ERROR_DURING_AUTH: {
                    Response exceptionResponse = new Response(
                            new Exception("Ticket Expired"),
                            ResponseType.SESSION_REFRESH);
                    InternalMessagingManagerImpl.getInstance().notifyListeners(exceptionResponse);
                    break;
                }
            }
        } else {
            // Successful responses reach every manager before the switch below, so the follow-up
            // steps read state the managers have just updated, such as the REST address or the
            // order looked up for a cancellation.
            for (BaseData manager : this.dataManagers) {
                manager.processEvent(response);
            }
        }

        // The switch carries the label "out"; a labelled break and a plain break both leave the
        // switch, so every case ends at the broadcast on the last line.
        out:
        switch (response.getResponseType()) {
            // INIT succeeds only as a ServiceAddressResponse with no exception. REST is then
            // re-pointed to the address the session manager stored, and settings are requested
            // without a ticket. Any other outcome drops the queue and clears initRequested, so the
            // next sendMessage retries.
            case INIT:
                initialized = !response.isExceptionThrown();
                if (initialized && response instanceof ServiceAddressResponse) {
                    if (((ServiceAddressResponse) response).getResult() == null) {
                        // A null result is reported through sendToSlack, but processing still
                        // re-points REST with whatever address the session manager holds.
                        sendToSlack("SERVICE-ADDRESS-NULL", null);
                    }
                    mRestSendingManager.init(
                            mSessionData.getRestAddressData(),
                            AccountInfoStoreManager.getxApiKey(),
                            AccountInfoStoreManager.getxApiRouting());
                    requestApplicationSettings(null);
                } else {
                    queuedMessages.clear();
                    initRequested = false;
                }
                break out;

            case GET_APP_SETTINGS:
                // OR keeps a previous success, so a later failed settings response does not block
                // sending again.
                gotAppSettings = gotAppSettings || !response.isExceptionThrown();
                if (!response.isExceptionThrown() && response instanceof AppSettingsResponse) {
                    applicationConfigurator.updateValues((AppSettingsResponse) response);
                    // The queue is emptied before resending. A message that the readiness gate
                    // in sendMessage queues again, because INIT was reset meanwhile, is dropped by
                    // the clear below.
                    sendQueuedMessages();
                }
                // Both request flags are cleared whatever the outcome. For example, a LoginMessage
                // sent during startup is queued, INIT succeeds, settings succeed, and the login is
                // then replayed through sendMessage above; on failure it is simply dropped.
                initRequested = false;
                appSettingsRequested = false;
                queuedMessages.clear();
                break out;

            // Records the event with FlurryAgent and sendToSlack, then sends an audit. A
            // NullPointerException while building or sending the audit is logged and swallowed, so
            // the streamer reconnect in the next case still runs.
            case APP_MAXIMIZED:
                FlurryAgent.logEvent("APPLICATION_MAXIMIZED_");
                sendToSlack("APPLICATION_MAXIMIZED", null);
                try {
                    sendMessage(new AuditMessage(new AuditOperation(mSessionData.getTicket(),
                            AuditOperation.AuditType.MOBILE_APPLICATION_MAXIMAZED)));
                } catch (NullPointerException e) {
                    Logger.printToLog(e);
                }
                // falls through to reconnect the streamers
            case GET_USER_INFO: {
                // Connects both streamers with the session's user id, session id and active
                // account id; a missing active account or other null is logged instead of aborting
                // the broadcast.
                try {
                    if (!response.isExceptionThrown())
                        connectStreamers(
                                mSessionData.getUserId(),
                                mSessionData.getSessionId(),
                                mSessionData.getActiveAccount().getId());
                } catch (NullPointerException e) {
                    Logger.printToLog(e);
                }
            } break;

            case LOGIN_CUSTOM:
                // Re-points REST to the service address the session manager now holds, so the
                // requests that follow go to the custom sign-in server.
                initREST(mSessionData.getRestAddressData().getServiceAddress());
                // falls through to the auth step check
            case LOGIN:
            case ENTER_PIN:
            case CREATE_PIN:
            case ACCEPT_AGREEMENT: {
                // These response types are cast to AuthResponse here. Only when getAuthStep()
                // returns 0 are settings requested with the session ticket, the login reported and
                // the push device registered. The settings request is skipped if one is already
                // marked in flight.
                if(!response.isExceptionThrown() &&
                        response.getResult() != null) {
                    if(((AuthResponse) response).getResult().getAuthStep() == 0) {
                        requestApplicationSettings(new Ticket(mSessionData.getTicket()));
                        sendToSlack("LOGIN", null);
                        registerPushDevice();
                    }
                }
            } break;

            case PLACE_TRADE:
            case REPLACE_TRADE: {
                if (!response.isExceptionThrown() &&
                        response.getResult() != null &&
                        response instanceof LongResponse) {
                    // The order id comes from the result, and the trade details from the TradeData
                    // of the request message that produced this response.
                    Long orderId = (Long) response.getResult();
                    TradeData tradeData = (TradeData) response.getMessage().getData();
                    sendToSlack("ORDER_WAS_PLACED", FieldFormatUtil.getDetailsFormattedForSlack(
                            contextWeakReference.get(),
                            getmSessionData().getActiveAccount(),
                            orderId,
                            tradeData
                    ));
                }
            } break;

            case CANCEL_ORDER: {
                if (!response.isExceptionThrown() &&
                        response.getResult() != null &&
                        response instanceof LongResponse) {
                    // Details come from the order manager's copy of the order, which has already
                    // seen this response in the dispatch phase.
                    Long orderId = (Long) response.getResult();
                    sendToSlack("CANCELED_ORDER", FieldFormatUtil.getDetailsFormattedForSlack(
                            contextWeakReference.get(),
                            getmSessionData().getActiveAccount(),
                            getmOrderData().getOrderById(orderId),
                            orderId
                    ));
                }
            } break;

            case APP_MINIMIZED:
                // Streamers are unsubscribed and disconnected first, and the audit is sent while
                // REST is still running. Then polling and REST stop and every manager is cleared.
                // Unlike clearData, the streamer managers and the message queue are not cleared
                // here.
                disconnectStreamers();
                FlurryAgent.logEvent("APPLICATION_MINIMIZED_");
                sendToSlack("APPLICATION_MINIMIZED", null);
                try {
                    sendMessage(new AuditMessage(new AuditOperation(mSessionData.getTicket(),
                            AuditOperation.AuditType.MOBILE_APPLICATION_MINIMAZED)));
                } catch (NullPointerException e) {
                    Logger.printToLog(e);
                }

                cancelReconnect();
                mRestSendingManager.stopService();
                for (BaseData manager : this.dataManagers) {
                    manager.clearData();
                }
                EventFileLogger.getInstance().endSessionWithDelay(false);
                break;

            case GET_POSITIONS:
                // Pattern shared by the list responses: on a typed success, ask the security
                // manager to fetch the securities these rows reference but it does not yet hold,
                // then subscribe the owning manager to the data streamer for live updates.
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof PositionsArrayResponse) {
                    @SuppressWarnings("unchecked")
                    PositionsArrayResponse resultTyped =
                            (PositionsArrayResponse) response;
                    // extractSecurities is on the concrete manager class, which is why the
                    // interface field is cast to PositionDataManager.
                    mSecurityData.requestForMissingSecurities(
                            ((PositionDataManager) mPositionData).extractSecurities(resultTyped.getResult()));

                    mPositionData.subscribeData(mStreamManagers.get(StreamerType.DATA_STREAMER));
                }
                break out;

            // Options only trigger the fetch of missing securities; no streaming subscription is
            // made for them here.
            case GET_OPTIONS:
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof OptionsArrayResponse) {
                    @SuppressWarnings("unchecked")
                    OptionsArrayResponse resultTyped =
                            (OptionsArrayResponse) response;
                    mSecurityData.requestForMissingSecurities(
                            ((OptionDataManager) mOptionData).extractSecurities(resultTyped.getResult()));
                }
                break out;

            // Exchanges need no security lookup, only a data-streamer subscription.
            case GET_EXCHANGES:
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof StringArrayResponse) {
                    mExchangeData.subscribeData(mStreamManagers.get(StreamerType.DATA_STREAMER));
                }
                break out;

            case SESSION_OPENED: {
                // The result names the streamer whose session opened. The quote streamer starts
                // the security manager's timers, and the data streamer subscribes every
                // StreamingData manager to itself.
                StreamerType streamerType = (StreamerType) response.getResult();
                WebSocketSendingManager wsSendingManager = mStreamManagers.get(streamerType);
                switch (wsSendingManager.getStreamerType()) {
                    case QUOTE_STREAMER:
                        mSecurityData.initTimers();
                        break;
                    case DATA_STREAMER:
                        for (BaseData manager : this.dataManagers) {
                            if (manager instanceof StreamingData) {
                                ((StreamingData) manager).subscribeData(wsSendingManager);
                            }
                        }
                        break;
                }
                break out;
            }
            case SESSION_CLOSED: {
                // Only a closed quote streamer is handled: managers that re-subscribe quotes stop
                // doing so and cached quotes are dropped. A closed data streamer needs nothing
                // here.
                StreamerType streamerType = (StreamerType) response.getResult();
                switch (streamerType) {
                    case QUOTE_STREAMER:
                        for (BaseData manager : this.dataManagers) {
                            if (manager instanceof QuoteReSubscriber) {
                                ((QuoteReSubscriber) manager).unsubscribeFromQuotes();
                            }
                        }
                        mSecurityData.clearQuoteData();
                        break;
                }
                break out;
            }

            case GET_WATCHLISTS:
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof WatchListArrayResponse) {
                    // A successful watchlist load subscribes the security manager itself, which
                    // also serves as the watchlist store, to the data streamer.
                    mSecurityData.subscribeData(mStreamManagers.get(StreamerType.DATA_STREAMER));
                }
                break out;

            case GET_ORDERS_PAGE:
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof OrdersPageResponse) {
                    @SuppressWarnings("unchecked")
                    OrdersPageResponse resultTyped =
                            (OrdersPageResponse) response;
                    // Securities are taken from the page's order list, not from the page object
                    // itself.
                    mSecurityData.requestForMissingSecurities(
                            ((OrderDataManager) mOrderData).extractSecurities(resultTyped.getResult().getOrders()));

                    mOrderData.subscribeData(mStreamManagers.get(StreamerType.DATA_STREAMER));
                }
                break;

            case GET_BALANCE:
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof BalanceResponse) {
                    // Balance loads need no security lookup, only a data-streamer subscription for
                    // the account manager.
                    mAccountData.subscribeData(mStreamManagers.get(StreamerType.DATA_STREAMER));
                }
                break;

            case GET_PRICE_ALERTS:
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof PriceAlertArrayResponse) {
                    @SuppressWarnings("unchecked")
                    PriceAlertArrayResponse resultTyped =
                            (PriceAlertArrayResponse) response;
                    mSecurityData.requestForMissingSecurities(
                            ((PriceAlertDataManager) mPriceAlertData).extractSecurities(resultTyped.getResult()));

                    mPriceAlertData.subscribeData(mStreamManagers.get(StreamerType.DATA_STREAMER));
                }
                break out;

            // Strategies subscribe for live data only, while signal pages, in the next case, only
            // fetch the securities their signals reference.
            case GET_STRATEGIES:
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof StrategyResponse) {

                    mStrategyData.subscribeData(mStreamManagers.get(StreamerType.DATA_STREAMER));
                }
                break out;

            case GET_SIGNALS_PAGE:
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof StrategySignalResponse) {
                    @SuppressWarnings("unchecked")
                    StrategySignalResponse resultTyped =
                            (StrategySignalResponse) response;
                    mSecurityData.requestForMissingSecurities(
                            ((StrategyDataManager) mStrategyData).extractSecurities(resultTyped.getResult().getSignals()));
                }
                break out;

            case GET_SECURITY_BY_ID:
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof SecurityArrayResponse) {
                    // For each newly loaded security, a QUOTE_UPDATE with its current quote is
                    // broadcast. These go out before the GET_SECURITY_BY_ID response itself, which
                    // is broadcast on the last line.
                    for (Security security : ((SecurityArrayResponse) response).getResult()) {
                        Quote q = mSecurityData.getQuoteFor(security);
                        Response<Quote> quoteResponse = new Response<Quote>(q, ResponseType.QUOTE_UPDATE);
                        InternalMessagingManagerImpl.getInstance().notifyListeners(quoteResponse);
                    }
                }
                break;

            case VIEW_CHART:
                if (!response.isExceptionThrown()
                        && response.getResult() != null
                        && response instanceof ChartDataResponse) {
                    // When day-chart polling is off, live candles are subscribed on the quote
                    // streamer instead. The security must already be indexed and the period must
                    // map to a ChartPeriod, otherwise nothing is subscribed.
                    if (!applicationConfigurator.isEnableDayChartPolling()) {
                        ChartDataMessage message = (ChartDataMessage) response.getMessage();
                        ChartDataRequest chartDataRequest = (ChartDataRequest) message.getData();
                        WatchListSecurity ws = mSecurityData.getSecurityIndex().get(chartDataRequest.getSecurityId());
                        ChartPeriod period = ChartPeriod.getByPeriodValue(chartDataRequest.getPeriod());
                        if (ws != null && period != null) {
                            String currency = (ws.getCurrency() != null) ? ws.getCurrency() : "";
                            // The candle key joins name, exchange and currency-plus-period with
                            // "|". For example, name N, exchange E, currency C and a period whose
                            // streamer string is P give "N|E|CP"; with no currency the key is
                            // "N|E|P".
                            String security = TextUtils.join("|", new String[] {
                                    ws.getName(),
                                    ws.getExchange(),
                                    currency + period.getStreamerString()
                            });
                            subscribeQuote(SubscribeEntity.Candle, security);
                        }
                    }
                }
                break;

            default:
                break;
        }

        // Every non-null response, failed or not, reaches listeners after the internal handling
        // above.
        InternalMessagingManagerImpl.getInstance().notifyListeners(response);
    }

    @Override
    public void sendMessage(BaseRestMessage message)
            throws UnsupportedOperationException {

        // Three outcomes: offline produces a NO_CONNECTION response and starts polling; online but
        // not ready queues the message; ready sends it, with special handling for logins.
        if (isConnected()) {
            if (!initialized || !gotAppSettings) {
                // Right after initEnvironment, the first message is queued and triggers
                // GetServiceAddressMessage. Later messages are also queued, but requestInit does
                // nothing while initRequested is true.
                queuedMessages.add(message);
                requestInit();

            } else {
                if (message instanceof LoginMessage) {
                    // The minimum version comes from the server settings, so this check is only
                    // meaningful once GET_APP_SETTINGS has succeeded, which the gate above
                    // guarantees.
                    int compatibleVersionCode = applicationConfigurator.getCompatibleAndroidVersionCode();

                    // 62 is the version code of this build
                    if (compatibleVersionCode > 62) {
                        // Instead of sending, a response carrying the original message and
                        // CLIENT_VERSION_IS_TOO_OLD is run through processEvent, so listeners
                        // receive the rejection as if the server had answered.
                        Response<Integer> loginProhibitedResponse = new Response<>(0, message.getResponseType());
                        loginProhibitedResponse.setMessage(message);
                        loginProhibitedResponse.setExceptionCode(
                                TraderException.CLIENT_VERSION_IS_TOO_OLD.getExceptionCode());
                        processEvent(loginProhibitedResponse);
                        return;
                    }

                    SignUpLinkSettings signUpLinkSettings = applicationConfigurator.getCustomSignInLinkSettings();
                    String environmentString = AccountInfoStoreManager.getActiveEnvironment();
                    // The environment id is the position of the active environment name in
                    // R.array.environments, or -1 if it is not listed. That index selects the
                    // custom sign-in settings.
                    int environmentId = Arrays
                            .asList(contextWeakReference.get().getResources().getStringArray(R.array.environments))
                            .indexOf(environmentString);
                    if (signUpLinkSettings != null && signUpLinkSettings.isEnabledFor(environmentId)) {
                        String serviceAddress = signUpLinkSettings.getFor(environmentId);
                        // With a custom sign-in link enabled, REST is re-pointed to that address
                        // and a LoginCustomMessage with the same LoginData is sent instead. REST
                        // stays pointed there until the LOGIN_CUSTOM response re-points it again.
                        initREST(serviceAddress);
                        mRestSendingManager.sendMessage(new LoginCustomMessage("", (LoginData) message.getData()));
                        return;
                    }
                }

                mRestSendingManager.sendMessage(message);
            }

        } else {
            // The failure is reported through processEvent, so listeners see a NO_CONNECTION
            // response for the message that was not sent.
            Response response = new Response(
                    message, TraderException.NO_CONNECTION);
            processEvent(response);
            scheduleReconnect();

            // Offline also stops REST and wipes every manager's data; the queue and the readiness
            // flags are kept.
            mRestSendingManager.stopService();

            for (BaseData manager : this.dataManagers) {
                manager.clearData();
            }
        }
    }

    /**
     * Sends at most one service-address request at a time; the flag is cleared by a failed INIT or
     * by any settings response.
     */
    private void requestInit() {
        Logger.printToLog("DM: requestInit: initRequested=" + initRequested);
        if (!initRequested) {
            mRestSendingManager.sendMessage(
                    new GetServiceAddressMessage(
                            new RequestData(contextWeakReference.get())));

            initRequested = true;
        }
    }

    /**
     * The ticket is null when called after INIT and the session ticket after a completed login; a
     * second request is suppressed until the settings response clears the flag.
     */
    private void requestApplicationSettings(Ticket ticket) {
        Logger.printToLog("DM: requestApplicationSettings: appSettingsRequested=" + appSettingsRequested);
        if (!appSettingsRequested) {
            mRestSendingManager.sendMessage(
                    new GetApplicationSettingsMessage(ticket));

            appSettingsRequested = true;
        }
    }

    /**
     * Each streamer connects with the same identity but its own address list from the session
     * manager, keyed by its streamer type.
     */
    private void connectStreamers(long userId, String sessionId, int activeAccountId)
            throws UnsupportedOperationException {
        Logger.printToLog("DM WS connectStreamers userId=" + userId + ", accountId=" + activeAccountId);
        for (WebSocketSendingManager webSocketSendingManager : mStreamManagers.values()) {
            webSocketSendingManager.connect(userId, sessionId, activeAccountId, mSessionData.getStreamerAddresses(webSocketSendingManager.getStreamerType()));
        }
    }

    private void disconnectStreamers() {
        Logger.printToLog("DM WS disconnectStreamers");
        for (WebSocketSendingManager webSocketSendingManager : mStreamManagers.values()) {
            // Subscriptions are dropped before disconnecting: quote re-subscribers stop for the
            // quote streamer, and StreamingData managers unsubscribe from the data streamer while
            // its socket is still open.
            switch (webSocketSendingManager.getStreamerType()) {
                case QUOTE_STREAMER:
                    for (BaseData manager : this.dataManagers) {
                        if (manager instanceof QuoteReSubscriber) {
                            ((QuoteReSubscriber) manager).unsubscribeFromQuotes();
                        }
                    }
                    break;
                case DATA_STREAMER:
                    for (BaseData manager : this.dataManagers) {
                        if (manager instanceof StreamingData) {
                            ((StreamingData) manager).unsubscribeData(webSocketSendingManager);
                        }
                    }
                    break;
            }
            webSocketSendingManager.disconnect();
        }
    }

    /**
     * Subscribe for the data, given by the SubscribeEntity
     * <p>
     * Might be called from outside of Business Layer
     *
     * @param sendingManager    sendingManager to be used for subscription
     * @param subscribeEntity   subscribe entity
     * @param subscriptionString subscription string
     */
    public void subscribe(WebSocketSendingManager sendingManager, SubscribeEntity subscribeEntity, String subscriptionString) {
        // A null manager is silently ignored, which covers map lookups for a streamer type that
        // has no entry.
        if (sendingManager != null) {
            sendingManager.subscribe(subscribeEntity, subscriptionString);
        }
    }

    /**
     * Subscribe for the data, given by the SubscribeEntity via streamer, that is responsible for data
     * <p>
     * Might be called from outside of Business Layer
     *
     * @param subscribeEntity   subscribe entity
     * @param subscriptionString subscription string
     */
    public void subscribeData(SubscribeEntity subscribeEntity, String subscriptionString) {
        subscribe(mStreamManagers.get(StreamerType.DATA_STREAMER), subscribeEntity, subscriptionString);
    }

    /**
     * Subscribe for the data, given by the SubscribeEntity via streamer, that is responsible for quotes
     * <p>
     * Might be called from outside of Business Layer
     *
     * @param subscribeEntity   subscribe entity
     * @param subscriptionString subscription string
     */
    public void subscribeQuote(SubscribeEntity subscribeEntity, String subscriptionString) {
        subscribe(mStreamManagers.get(StreamerType.QUOTE_STREAMER), subscribeEntity, subscriptionString);
    }

    /**
     * Unsubscribe for the data, given by the SubscribeEntity
     * <p>
     * Might be called from outside of Business Layer
     *
     * @param sendingManager    sendingManager to be used for unsubscription
     * @param subscribeEntity   subscribe entity
     * @param subscriptionString subscription string
     */
    public void unsubscribe(WebSocketSendingManager sendingManager, SubscribeEntity subscribeEntity, String subscriptionString) {
        if (sendingManager != null) {
            sendingManager.unsubscribe(subscribeEntity, subscriptionString);
        }
    }

    /**
     * Unsubscribe for the data, given by the SubscribeEntity  via streamer, that is responsible for data
     * <p>
     * Might be called from outside of Business Layer
     *
     * @param subscribeEntity   subscribe entity
     * @param subscriptionString subscription string
     */
    public void unsubscribeData(SubscribeEntity subscribeEntity, String subscriptionString) {
        unsubscribe(mStreamManagers.get(StreamerType.DATA_STREAMER), subscribeEntity, subscriptionString);
    }

    /**
     * Unsubscribe for the data, given by the SubscribeEntity  via streamer, that is responsible for quotes
     * <p>
     * Might be called from outside of Business Layer
     *
     * @param subscribeEntity   subscribe entity
     * @param subscriptionString subscription string
     */
    public void unsubscribeQuote(SubscribeEntity subscribeEntity, String subscriptionString) {
        unsubscribe(mStreamManagers.get(StreamerType.QUOTE_STREAMER), subscribeEntity, subscriptionString);
    }

    /**
     * Returns the internal map itself; changes made by a caller affect the streamers used here.
     */
    public Map<StreamerType, WebSocketSendingManager> getStreamManagers() {
        return mStreamManagers;
    }

    @Deprecated
    public void notifyChangeEnvironment(String targetEnvironment) {
        // Runs a synthetic CHANGE_ENVIRONMENT response through the full dispatch, so managers and
        // listeners handle it like a server response.
        processEvent(new Response<String>(targetEnvironment, ResponseType.CHANGE_ENVIRONMENT));
    }

    @Deprecated
    public void notifyPushNotificationReceived(OSNotification message) {
        Logger.printToLog("TORBA: notification received: " + message);
        // Wraps the push notification as a PUSH_NOTIFICATION response and sends it through the
        // same dispatch path.
        processEvent(new Response<OSNotification>(message, ResponseType.PUSH_NOTIFICATION));
    }

    @Deprecated
    public Quote getQuoteFor(Security security) {
        return mSecurityData.getQuoteFor(security);
    }

    public void changeAccount(Context context, Account account) {
        // Account-scoped managers are unsubscribed from the data streamer and cleared before the
        // switch. They subscribe again when their next successful GET_POSITIONS, GET_ORDERS_PAGE
        // or GET_BALANCE response arrives, or when the data streamer session reopens.
        WebSocketSendingManager sm = mStreamManagers.get(StreamerType.DATA_STREAMER);
        mPositionData.unsubscribeData(sm);
        mOrderData.unsubscribeData(sm);
        mAccountData.unsubscribeData(sm);
        mOrderData.clearData();
        mPositionData.clearData();
        mAccountData.clearData();
        mSessionData.setActiveAccount(context, account);
    }

    public List<StrategySession> getStrategies() {
        return mStrategyData.getStrategiesByStatus(null);
    }

    public List<StrategySession> getActiveStrategies() {
        return mStrategyData.getStrategiesByStatus(StrategyStatusType.StatusActive);
    }

    public StrategySession getStrategyById(Long strategyId) {
        return mStrategyData.getStrategyById(strategyId);
    }

    public void subscribeStrategyContent(
            StrategySession session) {
        mStrategyData.subscribeStrategyContent(session, mStreamManagers.get(StreamerType.DATA_STREAMER));
    }

    public void unsubscribeStrategyContent(
            StrategySession session) {
        mStrategyData.unsubscribeStrategyContent(session, mStreamManagers.get(StreamerType.DATA_STREAMER));
    }

    public void subscribeQuotesForSignals(StrategySession session) {
        // Each link of the chain is checked, so a session without a signals book or signal list
        // makes no call.
        if(session != null && session.getSignalsBook() != null && session.getSignalsBook().getSignals() != null) {
            mStrategyData.reSubscribeToQuotes(session.getSignalsBook().getSignals());
        }
    }

    public void unsubscribeQuotesForSignals() {
        mStrategyData.unsubscribeFromQuotes();
    }

    public List<MarketDepthUpdateEntity> getMarketDepthDataFor(MarketDepthUpdateEntity.SideType side) {
        return mMarketDepthData.getDataFor(side);
    }

    public List<Quote> getTradesDataPatch() {
        return mMarketDepthData.getTradesDataPatch();
    }

    public void clearMarketDepthData() {
        mMarketDepthData.clearData();
    }

    public void subscribeMarketDepth(Security security) {
        // Depth and trades are subscribed on the quote streamer with one configurator-derived key;
        // unsubscribeMarketDepth builds the same key so both subscriptions are removed.
        String securityString = security.getSubscriptionString(applicationConfigurator);
        subscribeQuote(SubscribeEntity.MarketDepth, securityString);
        subscribeQuote(SubscribeEntity.Trade, securityString);
    }

    public void unsubscribeMarketDepth(Security security) {
        String securityString = security.getSubscriptionString(applicationConfigurator);
        unsubscribeQuote(SubscribeEntity.MarketDepth, securityString);
        unsubscribeQuote(SubscribeEntity.Trade, securityString);
    }

    public ApplicationConfigurator getApplicationConfigurator() {
        return applicationConfigurator;
    }

    /**
     * Returns the security manager itself; getmQuoteData returns the same object under its quote
     * interface.
     */
    public WatchlistData getmWatchlistData() {
        return mSecurityData;
    }

    public QuoteData getmQuoteData() {
        return mSecurityData;
    }

    public PositionData getmPositionData() {
        return mPositionData;
    }

    public OrderData getmOrderData() {
        return mOrderData;
    }

    public AccountData getmAccountData() {
        return mAccountData;
    }

    public ExchangeData getmExchangeData() {
        return mExchangeData;
    }

    public NewsData getmNewsData() {
        return mNewsData;
    }

    public StrategyData getmStrategyData() {
        return mStrategyData;
    }

    public MarketDepthData getmMarketDepthData() {
        return mMarketDepthData;
    }

    public PriceAlertData getmPriceAlertData() {
        return mPriceAlertData;
    }

    public ChartDataManager getmChartDataManager() {
        return mChartDataManager;
    }

    public SettingsData getmSettingsData() {
        return mSettingsData;
    }

    public OptionData getmOptionData() {
        return mOptionData;
    }

    public ExpirationData getmExpirationData() {
        return mExpirationData;
    }

    public SessionData getmSessionData() {
        return mSessionData;
    }

    private boolean isConnected() {
        try {
            // Any exception from the probe is logged and treated as offline, which sends callers
            // down the NO_CONNECTION path.
            return internetCallable.call();
        } catch (Exception e) {
            log("isConnected: exception occurred!");
            log(e);
        }

        return false;
    }

    private void log(String message) {
        Logger.printToLog("DM: " + message);
    }

    private void log(Throwable e) {
        Logger.printToLog(e);
    }

    private void sendQueuedMessages() {
        // copy first, since sendMessage() may put messages back into the queue
        Queue<BaseRestMessage> messagesToSend = new LinkedBlockingQueue<BaseRestMessage>(queuedMessages);
        queuedMessages.clear();

        // Each replayed message runs through the full sendMessage path again, so connectivity,
        // version and custom sign-in checks apply to it. If connectivity dropped meanwhile, each
        // message produces its own NO_CONNECTION response.
        for (BaseRestMessage message : messagesToSend) {
            sendMessage(message);
        }
    }

    private void doReconnect() {
        log("doReconnect called");

        // Runs on the Timer thread. Once online it stops polling and broadcasts INTERNET_CONNECTED
        // with result 0.0; it resends nothing itself. When still offline, scheduleReconnect only
        // logs, since the task is already scheduled.
        if (isConnected()) {
            cancelReconnect();

            Response<Double> response = new Response<Double>(0.0,
                    ResponseType.INTERNET_CONNECTED);
            InternalMessagingManagerImpl.getInstance().notifyListeners(response);
        } else {
            scheduleReconnect();
        }
    }

    private void scheduleReconnect() {
        log("scheduleReconnect called");

        if (reconnectTimerTask == null) {
            reconnectTimerTask = new ReconnectTimerTask();
            // Timer.schedule with a delay and a period runs with fixed delay: the first check
            // comes one CHECK_STATE_INTERVAL after scheduling, then every interval after that.
            reconnectTimer.schedule(reconnectTimerTask,
                    Constant.CHECK_STATE_INTERVAL,
                    Constant.CHECK_STATE_INTERVAL);

            log("reconnect scheduled");

        } else {
            log("reconnect is already scheduled");
        }
    }

    private void cancelReconnect() {
        log("cancelReconnect called");

        if (reconnectTimerTask != null) {
            // A cancelled TimerTask cannot be scheduled again, so the field is nulled and
            // scheduleReconnect creates a fresh task next time.
            reconnectTimerTask.cancel();
            reconnectTimerTask = null;

            log("reconnect canceled");

        } else {
            log("reconnectTimerTask is null");
        }
    }

    public void placeOrder(TradeData tradeData) {
        // Only the NEW execution-target code places an order; every other code is sent as a
        // replace.
        if (tradeData.getExecutionTarget() == ExecutionTarget.NEW.getCode()) {
            sendMessage(new PlaceOrderMessage(tradeData));
        } else {
            sendMessage(new ReplaceOrderMessage(tradeData));
        }
    }

    public void sendCancelOrder(Order order) {
        CancelOrderData cancelOrderData =
                new CancelOrderData(mSessionData.getTicket(), order.getId(), order.getAccountId());
        sendMessage(new CancelOrderMessage(cancelOrderData));
    }

    public void searchSymbol(String text) {
        SearchSymbolData searchSymbolData =
                new SearchSymbolData(text, 20, mSessionData.getTicket());
        sendMessage(new SearchSymbolMessage(searchSymbolData));
    }

    public void addSecurityToWatchlist(WatchList watchList, Security security) {
        WatchlistSymbolOperation data = new WatchlistSymbolOperation(
                mSessionData.getTicket(), watchList.getId(), security.getId());
        sendMessage(new AddSymbolToWatchlistMessage(data));
    }

    public void removeSecurityFromWatchlist(WatchList watchList, Security security) {
        WatchlistSymbolOperation data = new WatchlistSymbolOperation(
                mSessionData.getTicket(), watchList.getId(), security.getId());
        sendMessage(new DeleteSymbolFromWatchlistMessage(data));
    }

    public void sendFeedback(String subject, String body, String contact, List<String> attachments) {
        FeedbackData data = new FeedbackData(
                mSessionData.getTicket(), subject, body, contact, attachments);
        sendMessage(new FeedbackMessage(data));
    }

    public void sendCreateOrModifyPriceAlert(PriceAlert priceAlert, PriceAlert.Trigger activeTrigger) {
        String ticket = mSessionData.getTicket();
        long userId = mSessionData.getUserId();
        // A null alert means create: only the trigger is sent. Otherwise the passed alert is
        // changed in place to the new trigger before the modify request.
        if (priceAlert == null) {
            sendMessage(new CreateUserPriceAlertMessage(new TriggerOperation(ticket, userId, activeTrigger)));
        } else {
            priceAlert.setTrigger(activeTrigger);
            sendMessage(new ModifyPriceAlertMessage(new PriceAlertOperation(ticket, userId, priceAlert)));
        }
    }

    public void sendVerifyTrade(Trade trade) {
        // The target is inferred from the trade: no id means NEW, any id means MODIFY. The active
        // account is read from the session and must be set.
        TradeData orderData = new TradeData(
                mSessionData.getTicket(),
                trade.getId() == null ? ExecutionTarget.NEW : ExecutionTarget.MODIFY,
                mSessionData.getActiveAccount().getId(),
                new AdvancedTrade(trade));
        sendMessage(new VerifyOrderMessage(orderData));
    }

    public void sendVerifyTrade(Trade trade, List<AdvancedLeg> legList, boolean isModification, int legNumber) {
        boolean isSpreadOrder = false;
        // More than one leg makes a spread order that carries the leg list and legNumber. With one
        // leg or none, plain trade data is sent and legNumber is ignored. Unlike the other
        // overload, the target comes from isModification.
        if (legList.size() > 1) {
            isSpreadOrder = true;
        }

        String ticket = mSessionData.getTicket();
        int accountId = mSessionData.getActiveAccount().getId();
        boolean isLegList = isSpreadOrder;
        ExecutionTarget executionTarget = isModification ? ExecutionTarget.MODIFY : ExecutionTarget.NEW;
        AdvancedTrade advanceTrade = new AdvancedTrade(trade);

        TradeData orderData =
                isLegList ?
                        new TradeData(ticket, executionTarget, accountId, advanceTrade, legList, legNumber) :
                        new TradeData(ticket, executionTarget, accountId, advanceTrade);

        sendMessage(new VerifyOrderMessage(orderData));
    }

    public void sendAddWatchlist(String watchlistName) {
        AddWatchListOperation operation = new AddWatchListOperation(mSessionData.getTicket(), watchlistName);
        sendMessage(new AddWatchlistMessage(operation));
    }

    public void sendDeleteWatchlist(WatchList watchlist) {
        WatchListOperation operation = new WatchListOperation(mSessionData.getTicket(), watchlist.getId());
        sendMessage(new DeleteWatchlistMessage(operation));
    }

    public void sendRenameWatchlist(WatchList watchlist, String newWLName) {
        RenameWatchlistOperation operation = new RenameWatchlistOperation(mSessionData.getTicket(), watchlist.getId(), newWLName);
        sendMessage(new RenameWatchlistMessage(operation));
    }

    public void sendEnteredPin(String pin) {
        EnterPinOperation operation = new EnterPinOperation(mSessionData.getTicket(), pin);
        sendMessage(new EnterPinMessage(operation));
    }

    public void sendCreatePin(String pin, String rePin, String password) {
        CreatePinOperation operation = new CreatePinOperation(mSessionData.getTicket(), pin, rePin, password);
        sendMessage(new CreatePinMessage(operation));
    }

    public void sendUpdateUserInfo(String name, String phoneNumber) {
        // The stored user id is kept; only the name and phone number are replaced in the new
        // UserInfo sent to the server.
        UserInfo userInfo = mSessionData.getUserInfo();
        UserInfoOperation updatedUserInfo = new UserInfoOperation(
                mSessionData.getTicket(), new UserInfo(userInfo.getUserId(), name, phoneNumber));
        sendMessage(new UpdateUserInfoMessage(updatedUserInfo));
    }

    public void sendAcceptAgreement(Agreement agreement) {
        AcceptAgreementOperation operation = new AcceptAgreementOperation(mSessionData.getTicket(), agreement.getId());
        sendMessage(new AcceptAgreementMessage(operation));
    }

    public void sendChangePassword(String oldPassword, String newPassword) {
        ChangePasswordOperation operation = new ChangePasswordOperation(
                mSessionData.getTicket(), oldPassword, newPassword);
        sendMessage(new ChangePasswordMessage(operation));
    }

    public void sendSetPassword(String newPassword) {
        SetPasswordOperation operation = new SetPasswordOperation(mSessionData.getTicket(), newPassword);
        sendMessage(new SetPasswordMessage(operation));
    }

    /**
     * Runs doReconnect on the Timer's background thread each period until cancelReconnect cancels
     * it.
     */
    private class ReconnectTimerTask extends TimerTask {

        @Override
        public void run() {
            doReconnect();
        }
    }

    private void sendToSlack(String title, String details) {
        // Starts an asynchronous task with the Context available at this moment, which may be null
        // if it has been collected.
        new SendToSlackTask(contextWeakReference.get(), title, details).execute();
    }

    private void registerPushDevice() {
        // The player id arrives in a callback. It is saved locally, so unregisterPushDevice can
        // find it at sign-out, and sent through sendMessage, so it passes the same connectivity
        // and readiness checks as any request.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                AccountInfoStoreManager.saveOsPlayerId(contextWeakReference.get(), playerId);

                DataManager.this.sendMessage(new OneSignalPlayerIdMessage(
                        new OneSignalPlayerIdOperation(
                                mSessionData.getTicket(),
                                mSessionData.getUserId(),
                                playerId)
                ));
            }
        });
    }

    private void unregisterPushDevice() {
        // Uses the player id saved at registration; the removal request is sent only when that
        // stored id is non-empty.
        String oldPlayerId = AccountInfoStoreManager.loadOsPlayerId(contextWeakReference.get());
        log("unregisterPushDevice: playerId=" + oldPlayerId);

        if (!oldPlayerId.isEmpty()) {
            DataManager.this.sendMessage(new OneSignalRemovePlayerIdMessage(
                    new OneSignalPlayerIdOperation(
                            mSessionData.getTicket(),
                            mSessionData.getUserId(),
                            oldPlayerId)
            ));
        }
    }
}
