/*
 * Counts app launches and days since the first run in private SharedPreferences, and offers a
 * three-button rating dialog once either count reaches its threshold. The class is a single shared
 * instance. init(context) loads and bumps the stored counters and must run before checkAndShow,
 * which does nothing until the instance is initiated. The optional setters chain off the value
 * init returns. Each dialog button resets the counters, and "rate now" and "never" also store the
 * already-rated flag, which stops all later prompts.
 */
package com.daltatro.etnamobile.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.managers.AlertBuilder;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class RateDialogUtil {
    //preference names
    private static final String RATE_APP_DATA_NAME = "rate_app_data";
    private static final String LAUNCH_COUNTER_NAME = "launch_counter";
    private static final String FIRST_RUN_DATE_NAME = "first_run_date";
    private static final String ALREADY_RATED_NAME = "already_rated";
    /**
     * Thresholds default to values from Constant and can be replaced through setLaunchTimes and
     * setInstallDays.
     */
    private int launchTimesRequired = Constant.LAUNCHES_BEFORE_RATE_DIALOGUE;
    private long installDaysRequired = Constant.DAYS_BEFORE_RATE_DIALOGUE;
    //Current values
    private int launchTimesCurrent;
    private long installDaysCurrent;
    private boolean alreadyRated;
    /**
     * Set by the first init so that later init calls in the same process neither count another
     * launch nor reload the stored values.
     */
    private boolean initiated = false;
    private String packageName;

    private static RateDialogUtil instance;

    private RateDialogUtil() {
    }

    /**
     * Only the first call counts a launch. On the very first launch, the current time is stored as
     * the first-run date. Later launches read that date back, falling back to now, which gives 0
     * days if the date is missing. The edits are written with apply(), which saves in the
     * background.
     */
    public static RateDialogUtil init(Context context) {
        if (instance == null) {
            instance = new RateDialogUtil();
        }

        if (!instance.initiated) {
            //Init current data
            SharedPreferences sharedPreferences = context.getSharedPreferences(RATE_APP_DATA_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            instance.launchTimesCurrent = sharedPreferences.getInt(LAUNCH_COUNTER_NAME, 0);
            instance.launchTimesCurrent++;
            editor.putInt(LAUNCH_COUNTER_NAME, instance.launchTimesCurrent);
            long firstRunDate;
            if (instance.launchTimesCurrent == 1) {
                firstRunDate = new Date().getTime();
                editor.putLong(FIRST_RUN_DATE_NAME, firstRunDate);
            } else {
                firstRunDate = sharedPreferences.getLong(FIRST_RUN_DATE_NAME, new Date().getTime());
            }
            long delta = new Date().getTime() - firstRunDate;

            // Whole days since the first run, rounded down: 3 days and 5 hours gives 3.
            instance.installDaysCurrent = delta / 1000 / 60 / 60 / 24;
            instance.alreadyRated = sharedPreferences.getBoolean(ALREADY_RATED_NAME, false);
            instance.initiated = true;
            editor.apply();
        }
        return instance;
    }

    /**
     * These setters change the shared instance whichever object they are called on, and return it
     * for chaining.
     */
    public RateDialogUtil setLaunchTimes(int times) {
        instance.launchTimesRequired = times;
        return instance;
    }

    public RateDialogUtil setInstallDays(int days) {
        instance.installDaysRequired = days;
        return instance;
    }

    public RateDialogUtil setPackageName(String packageName) {
        instance.packageName = packageName;
        return instance;
    }

    public static void checkAndShow(Activity activity) {
        if (instance != null && instance.initiated && !instance.alreadyRated) {
            // Either condition is enough. With the defaults replaced by 5 launches and 7 days, a
            // sixth launch on day 2 shows the dialog.
            if (instance.launchTimesCurrent >= instance.launchTimesRequired || instance.installDaysCurrent >= instance.installDaysRequired)
                show(activity);

        }
    }

    private static void show(final Activity activity) {
        String appName = activity.getString(R.string.applicationNameMobile);

        AlertBuilder.createAlertWith3Buttons(activity,
                String.format(activity.getString(R.string.rateDialogTitle), appName),
                String.format(activity.getString(R.string.rateDialogMessage), appName),
                R.string.rateDialogBtnNow, R.string.rateDialogBtnNever, R.string.rateDialogBtnRemindLater,
                new DialogInterface.OnClickListener() {
                    public void onClick(@NotNull DialogInterface dialog, int id) {
                        String appPackage = instance.packageName;
                        try {
                            // Tries the store app's market link first. If no activity handles it,
                            // opens the web store page instead. Both links use the package name
                            // given to setPackageName.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
                        }
                        resetCounters(activity);
                        // setAlreadyRated has to run after resetCounters, because resetCounters
                        // writes the flag back to false.
                        setAlreadyRated(activity);
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(@NotNull DialogInterface dialog, int id) {
                        resetCounters(activity);
                        setAlreadyRated(activity);
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(@NotNull DialogInterface dialog, int id) {
                        // "Remind later" only restarts the counting, from 0 launches and today's
                        // date, so the prompt can return.
                        resetCounters(activity);
                        dialog.dismiss();
                    }
                }).show();
    }

    private static void setAlreadyRated(Context context) {
        instance.alreadyRated = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences(RATE_APP_DATA_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ALREADY_RATED_NAME, instance.alreadyRated);
        editor.apply();
    }

    /**
     * Zeroes the counts in memory and stores a new first-run date. Within this process,
     * checkAndShow then fires again only if a threshold is set to 0 or less.
     */
    private static void resetCounters(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RATE_APP_DATA_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        instance.launchTimesCurrent = 0;
        instance.installDaysCurrent = 0;
        instance.alreadyRated = false;
        editor.putInt(LAUNCH_COUNTER_NAME, instance.launchTimesCurrent);
        editor.putLong(FIRST_RUN_DATE_NAME, new Date().getTime());
        editor.putBoolean(ALREADY_RATED_NAME, instance.alreadyRated);
        editor.apply();
    }

}
