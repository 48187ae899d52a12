/*
 * Holds session state: auth tokens, ticket, session and user ids, and REST and streamer addresses
 * by streamer type. It also holds user info and the active account, which is set or initialised
 * using a Context.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.RestAddressData;
import com.daltatro.etnamobile.android.entities.UrlInfo;
import com.daltatro.etnamobile.android.entities.UserInfo;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;

import java.util.List;

public interface SessionData extends BaseData, StreamingData {

    String getExternalToken();

    String getExternalRefreshToken();

    String getTicket();

    String getSessionId();

    long getUserId();

    RestAddressData getRestAddressData();

    List<UrlInfo> getStreamerAddresses(StreamerType streamerType);

    Account getActiveAccount();

    void setActiveAccount(Context context, Account account);

    void initAccount(Context context);

    UserInfo getUserInfo();

}
