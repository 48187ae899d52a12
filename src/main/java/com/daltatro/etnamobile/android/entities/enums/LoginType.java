/*
 * Defines the manual and automatic login modes, each with two display-name string resources.
 * getDisplayNameResourceId picks between them at call time.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.DisplayNameResIdProvider;
import com.daltatro.etnamobile.android.managers.DataManager;

public enum LoginType implements DisplayNameResIdProvider {
    MANUAL(R.string.loginModeManualMobile, R.string.loginModeManualPinMobile),
    AUTO(R.string.loginModeAutoMobile, R.string.loginModeAutoPinMobile);

    private final int stringResourceId;
    private final int stringResourceWithPinEnabledId;

    LoginType(int stringResourceId, int stringResourceWithPinEnabledId) {
        this.stringResourceId = stringResourceId;
        this.stringResourceWithPinEnabledId = stringResourceWithPinEnabledId;
    }

    @Override
    public int getDisplayNameResourceId() {
        // The PIN check runs on every call, so the label follows the current configurator setting.
        // This requires the DataManager singleton and its configurator to be ready; for example,
        // AUTO with PIN enabled yields loginModeAutoPinMobile.
        return DataManager.getInstance().getApplicationConfigurator().isPinEnabled() ? stringResourceWithPinEnabledId : stringResourceId;
    }
}
