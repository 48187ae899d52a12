/*
 * Response whose result is one UserInfo object.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.UserInfo;

public class UserInfoResponse extends Response<UserInfo> {
}
