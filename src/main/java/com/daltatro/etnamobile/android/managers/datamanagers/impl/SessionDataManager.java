/*
 * Holds the signed-in session and the chosen trading account, filling them from service responses.
 * The session covers the auth result with its ticket, user info, and REST and WebSocket addresses.
 * initResources must run first: it keeps the Context and loads the stored session. processEvent
 * later saves the session on GET_USER_INFO and APP_MINIMIZED, and reloads it on APP_MAXIMIZED if
 * it is missing. The getters read through the Session without null checks, so they need a loaded
 * session, and the ticket, token and id getters also need an Auth. The active account is resolved
 * lazily from the id stored by initAccount, falling back to the first account.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.Auth;
import com.daltatro.etnamobile.android.entities.RestAddressData;
import com.daltatro.etnamobile.android.entities.UrlInfo;
import com.daltatro.etnamobile.android.entities.UserInfo;
import com.daltatro.etnamobile.android.entities.WebSocketAddressData;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.UserInfoOperation;
import com.daltatro.etnamobile.android.entities.responses.AuthResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.ServiceAddressResponse;
import com.daltatro.etnamobile.android.entities.responses.UserInfoResponse;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.utils.Logger;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class SessionDataManager implements SessionData {

    /**
     * -1 means no stored id. It is the default passed to loadActiveAccountId and is compared with
     * account ids using ==.
     */
    private int storedAccountID = -1;
    /**
     * Cached result of getActiveAccount. initAccount resets it to null so the next call resolves
     * it again.
     */
    private Account activeAccount;

    private Session session;
    /**
     * Held weakly, so get() may return null once the Context is collected. The save and load calls
     * below then receive null.
     */
    private WeakReference<Context> contextWeakReference;

    @Override
    public void initResources(Context context) {
        contextWeakReference = new WeakReference<Context>(context);
        loadSession(context);
    }

    @Override
    public void clearData() {

    }

    @Override
    public void processEvent(Response serviceResponse) {
        switch (serviceResponse.getResponseType()) {
            case INIT:
                ServiceAddressResponse init = (ServiceAddressResponse) serviceResponse;
                // The addresses from the INIT response replace the REST address data. This needs a
                // session to be loaded already.
                session.setRestAddressData(new RestAddressData(init.getResult()));
                break;
            case LOGIN:
            case LOGIN_CUSTOM:
            case ENTER_PIN:
            case CREATE_PIN:
            case ACCEPT_AGREEMENT:
            case SET_PASSWORD:
                if (!serviceResponse.isExceptionThrown() && serviceResponse.getResult() != null) {
                    AuthResponse response = (AuthResponse) serviceResponse;
                    Auth auth = response.getResult();
                    // The ticket arrives on the response wrapper rather than inside the Auth.
                    // Copying it in lets getTicket read it from the Auth.
                    auth.setTicket(response.getTicket());
                    session.setAuth(auth);
                    // WebSocket addresses are rebuilt from the Auth's quote and data address
                    // lists, replacing any earlier ones.
                    session.setWebSocketAddressData(
                            new WebSocketAddressData(auth.getQuoteAddresses(), auth.getDataAddresses()));
                }
                break;
            case GET_USER_INFO:
                // The instanceof check keeps a response of another type under this enum value from
                // being stored.
                if (!serviceResponse.isExceptionThrown() && serviceResponse.getResult() != null && serviceResponse instanceof UserInfoResponse) {
                    session.setUserInfo((UserInfo) serviceResponse.getResult());
                    saveSession(contextWeakReference.get());
                }
                break;
            case UPDATE_USER_INFO:

                if (!serviceResponse.isExceptionThrown()) {
                    // The new names are read from the operation the request sent, not from the
                    // result. Only first and last names are copied, and they are not saved until
                    // the next GET_USER_INFO or APP_MINIMIZED.
                    UserInfo receivedUser = ((UserInfoOperation) serviceResponse.getMessage().getData()).getUser();
                    UserInfo storedUser = getUserInfo();

                    storedUser.setFirstName(receivedUser.getFirstName());
                    storedUser.setLastName(receivedUser.getLastName());
                }
                break;
            case APP_MAXIMIZED:
                // The session is reloaded only if it was lost, so an in-memory session is never
                // overwritten by the stored copy.
                if (session == null) {
                    loadSession(contextWeakReference.get());
                }
                break;
            case APP_MINIMIZED:
                saveSession(contextWeakReference.get());
                break;
        }
    }

    @Override
    public void subscribeData(WebSocketSendingManager webSocketSendingManager) {
        if (session != null && session.getAuth() != null) {
            // The topic is "userId@sessionId". For example, user 42 with session id s1 gives
            // "42@s1".
            webSocketSendingManager.subscribe(
                    SubscribeEntity.ActiveSession, String.valueOf(getUserId()) + "@" + getSessionId());
        }
    }

    @Override
    public void unsubscribeData(WebSocketSendingManager webSocketSendingManager) {
        if (session != null && session.getAuth() != null) {
            webSocketSendingManager.unsubscribe(
                    SubscribeEntity.ActiveSession, String.valueOf(getUserId()) + "@" + getSessionId());
        }
    }

    private void loadSession(Context context) {
        Logger.printToLog("SESSIONDBG","loadSession");
        session = AccountInfoStoreManager.loadSessionData(context);
        Logger.printToLog("SESSIONDBG", "session=" + session);
    }

    private void saveSession(Context context) {
        Logger.printToLog("SESSIONDBG","saveSession, session=" + session);
        AccountInfoStoreManager.saveSessionData(context, session);
    }

    private Session getSession() {
        return session;
    }

    @Override
    public String getTicket() {
        return getSession().getAuth().getTicket();
    }

    @Override
    public String getExternalToken() {
        return getSession().getAuth().getExternalToken();
    }

    @Override
    public String getExternalRefreshToken() {
        return getSession().getAuth().getExternalRefreshToken();
    }

    @Override
    public String getSessionId() {
        return getSession().getAuth().getSessionId();
    }

    @Override
    public long getUserId() {
        return  getSession().getAuth().getUserId();
    }

    @Override
    public UserInfo getUserInfo() {
        return getSession().getUserInfo();
    }

    @Override
    public List<UrlInfo> getStreamerAddresses(StreamerType streamerType) {
        return getSession().getStreamerAddresses(streamerType);
    }

    @Override
    public RestAddressData getRestAddressData() {
        return getSession().getRestAddressData();
    }

    private Account getDefaultAccount() {
        // With no accounts a new Account(0) is returned. It is not part of the user's account
        // list.
        return getUserInfo().getAccounts().isEmpty()? new Account(0) : getUserInfo().getAccounts().get(0);
    }

    @Override
    public Account getActiveAccount() {
        // The first call scans the accounts for the stored id. For example, a stored 7 among
        // accounts 5 and 7 picks 7, while a stored -1 matches nothing and falls back to the first
        // account.
        if (activeAccount == null) {
            for (Account account : getUserInfo().getAccounts()) {
                if (account.getId() == storedAccountID) {
                    activeAccount = account;
                    return activeAccount;
                }
            }
            // The fallback is cached as well, so a later stored-id change takes effect only after
            // initAccount clears the cache.
            activeAccount = getDefaultAccount();
        }
        return activeAccount;
    }

    @Override
    public void initAccount(Context context) {
        String activeEnvironment = AccountInfoStoreManager.getActiveEnvironment();
        // The account id is loaded only when registration data is stored for the active
        // environment; otherwise the previous state is kept.
        if (AccountInfoStoreManager.isAccountInfoStored(activeEnvironment)) {
            initAccount(context, AccountInfoStoreManager.getRegistrationData(activeEnvironment).getUserId());
        }
    }

    private void initAccount(Context context, String userId) {
        activeAccount = null;
        // The stored id is looked up for the registered user id, and -1 is used when none is
        // stored.
        storedAccountID = AccountInfoStoreManager.loadActiveAccountId(context, -1, userId);
    }

    @Override
    public void setActiveAccount(Context context, Account newActiveAccount) {
        // The choice is set in memory and persisted. storedAccountID is left unchanged, but a
        // non-null activeAccount means it is not consulted.
        activeAccount = newActiveAccount;
        AccountInfoStoreManager.saveActiveAccountId(context, newActiveAccount.getId());
    }

    /**
     * Serializable, which is the form handed to AccountInfoStoreManager for saving and loading.
     */
    public static class Session implements Serializable {
        private Auth auth;
        private UserInfo userInfo;

        private RestAddressData restAddressData;
        private WebSocketAddressData webSocketAddressData;

        public Auth getAuth() {
            return check(auth);
        }

        public void setAuth(Auth auth) {
            this.auth = auth;
        }

        public UserInfo getUserInfo() {
            return check(userInfo);
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public RestAddressData getRestAddressData() {
            return check(restAddressData);
        }

        public void setRestAddressData(RestAddressData restAddressData) {
            this.restAddressData = restAddressData;
        }

        public WebSocketAddressData getWebSocketAddressData() {
            return check(webSocketAddressData);
        }

        public void setWebSocketAddressData(WebSocketAddressData webSocketAddressData) {
            this.webSocketAddressData = webSocketAddressData;
        }

        public List<UrlInfo> getStreamerAddresses(StreamerType streamerType) {
            // QUOTE_STREAMER gets the quote addresses. Any other value, including null, gets the
            // data addresses.
            return StreamerType.QUOTE_STREAMER.equals(streamerType) ?
                    getWebSocketAddressData().getQuoteAddresses() :
                    getWebSocketAddressData().getDataAddresses();
        }

        /**
         * Returns its argument unchanged, so the getters return null fields as they are.
         */
        private <T> T check(T data) {
            return data;
        }

        @Override
        public String toString() {
            return "Session{" +
                    "auth=" + auth +
                    ", userInfo=" + userInfo +
                    ", restAddressData=" + restAddressData +
                    ", webSocketAddressData=" + webSocketAddressData +
                    '}';
        }
    }
}
