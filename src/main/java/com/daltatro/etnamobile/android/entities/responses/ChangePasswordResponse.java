/*
 * Specializes Response so that its result is a ChangePasswordInfo.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.ChangePasswordInfo;

public class ChangePasswordResponse extends Response<ChangePasswordInfo>{
}
