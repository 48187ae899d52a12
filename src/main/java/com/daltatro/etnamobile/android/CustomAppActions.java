/*
 * Hooks for login-screen actions: hasCustomSignUp and hasCustomForgotPassword return fixed
 * answers, the footer and forgot-password hooks do nothing, and onCustomSignUp opens a sign-up
 * link in a viewing activity.
 */
package com.daltatro.etnamobile.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.daltatro.etnamobile.android.activity.LoginActivity;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.Arrays;

/**
 * This class is used to add custom CTA's to your App
 */

public class CustomAppActions {

    public static void onCustomFooter(LoginActivity container) {

    }

    public static boolean hasCustomSignUp() {
        return true;
    }

    public static boolean hasCustomForgotPassword() {
        return false;
    }

    public static void onCustomForgotButton(Context container) {

    }

    public static void onCustomSignUp(Context container) {
        // Finds the active environment's position in the environments string array and uses that
        // index to pick the link from the custom sign-up settings; an environment missing from the
        // array gives -1 from indexOf.
        final String currentEnvironmentName = AccountInfoStoreManager.getActiveEnvironment();
        final int envIndex = Arrays.asList(container.getResources().getStringArray(R.array.environments)).indexOf(currentEnvironmentName);
        final String address = FieldFormatUtil.buildLink(container, DataManager.getInstance().getApplicationConfigurator().getCustomSignUpLinkSettings().getFor(envIndex));

        final Intent showRegistration = new Intent(Intent.ACTION_VIEW);
        showRegistration.setData(Uri.parse(address));
        showRegistration.putExtra("title", container.getString(R.string.registrationMobile));
        try{
            // A failure to start the activity, such as no app handling the view intent, is logged
            // along with the environment name instead of being thrown.
            container.startActivity(showRegistration);
        } catch (Exception ex) {
            Logger.printToLog(new Exception("Custom Sign Up launch error for environment: " + currentEnvironmentName));
            Logger.printToLog(ex);
        }

    }
}
