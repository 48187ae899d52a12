/*
 * Shows one-time ShowcaseView overlays and records in shared preferences which ones the user has
 * dismissed. init must run with a Context before any showShowcase timer fires, because the
 * preferences reference is set only there. showShowcase waits one second on a Timer thread, then
 * switches to the UI thread. It builds the overlay only if the key's flag is unset, and hiding the
 * overlay sets that flag. The caller's optional listener gets the hide, show and did-hide events.
 * It also gets a did-hide when nothing is shown, so a chained flow carries on either way.
 */
package com.daltatro.etnamobile.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.daltatro.etnamobile.android.R;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TutorialManager {

    /**
     * Name of the private preferences file that holds one boolean per tutorial key.
     */
    private static final String TRADER_PREFERENCES = "TRADER_PREFERENCES";

    /**
     * Weak, so once the SharedPreferences object is collected, reads return false and writes are
     * dropped.
     */
    private WeakReference<SharedPreferences> preferencesWeakReference;
    private static TutorialManager sTutorialManager;

    /**
     * The latest overlay built, kept so hideShowCase can dismiss it; each new overlay replaces it.
     */
    private ShowcaseView showcaseView;

    private TutorialManager() {
    }

    /**
     * Created lazily. The second check inside the lock stops two racing callers from both creating
     * an instance.
     */
    public static TutorialManager getInstance() {
        if (sTutorialManager == null) {
            synchronized (TutorialManager.class) {
                if (sTutorialManager == null) {
                    sTutorialManager = new TutorialManager();
                }
            }
        }
        return sTutorialManager;
    }

    public void init(Context context) {
        // Must run before the read and write helpers, which dereference this field.
        preferencesWeakReference = new WeakReference<>(context.getSharedPreferences(TRADER_PREFERENCES, Context.MODE_PRIVATE));
    }

    /**
     * Read of the tutorial view for given key if was set
     */
    private boolean readTutorialValue(TutorialKey key) {
        boolean result = false;
        SharedPreferences preferences = preferencesWeakReference.get();
        if (preferences != null) {
            // The stored key is the enum constant's name, so renaming a constant loses its saved
            // state.
            result = preferences.getBoolean(key.name(), false);
        }
        return result;
    }

    /**
     * Write tutorial for given key
     */
    private void writeTutorialValue(TutorialKey key) {
        SharedPreferences preferences = preferencesWeakReference.get();
        if (preferences != null) {
            // apply writes to disk in the background, but the in-memory value reads true at once.
            preferences.edit().putBoolean(key.name(), true).apply();
        }

    }

    public void showShowcase(Activity activity, TutorialKey tutorialKey, Target target, int titleResourceID, int textResourceID) {
        // Uses the default showcase theme and no listener.
        showShowcase(activity, tutorialKey, target, titleResourceID, textResourceID, R.style.customShowcaseTheme, null);
    }

    public void showShowcase(Activity activity, TutorialKey tutorialKey, Target target, int titleResourceID, int textResourceID,
                             OnShowcaseEventListener onShowcaseEventListener) {
        // Uses the default showcase theme.
        showShowcase(activity, tutorialKey, target, titleResourceID, textResourceID, R.style.customShowcaseTheme, onShowcaseEventListener);
    }

    /**
     * Show tutorial view
     *
     * @param activity                 needed for building view
     * @param tutorialKey              key for saving in showing second time
     * @param target                   target where should be shown
     * @param titleResourceID          resource id for header
     * @param textResourceID           resource id for body
     * @param styleID                  showcase style
     * @param onShowcaseEventListener  listener for tracking showcase view state
     */
    public void showShowcase(final Activity activity, final TutorialKey tutorialKey, final Target target, final int titleResourceID, final int textResourceID, final int styleID,
                             final OnShowcaseEventListener onShowcaseEventListener) {

        //no target point for layout
        if (target != null && target.getPoint() == null) {
            // If a target is given but has no point, no overlay is shown and the listener gets
            // did-hide right away. A null target skips this check.
            if (onShowcaseEventListener != null) {
                onShowcaseEventListener.onShowcaseViewDidHide(null);
            }
            return;
        }

        //show the view on the UI thread after a delay
        final Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling first lets the timer's thread end after this single run.
                t.cancel();
                // With a null activity nothing is shown and the listener gets no callback at all.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The flag is checked on the UI thread just before building, so a key
                            // dismissed during the delay is not shown twice.
                            if (!readTutorialValue(tutorialKey)) {
                                showcaseView = new ShowcaseView.Builder(activity, true)
                                        .setTarget(target)
                                        .setStyle(styleID)
                                        .setContentTitle(titleResourceID)
                                        .setContentText(textResourceID)
                                        .hideOnTouchOutside()
                                        .setShowcaseEventListener(new OnShowcaseEventListener() {
                                            @Override
                                            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                                // The flag is set on hide, not on show, so an
                                                // overlay shown but never dismissed appears again
                                                // next time.
                                                writeTutorialValue(tutorialKey);
                                                if (onShowcaseEventListener != null)
                                                    onShowcaseEventListener.onShowcaseViewHide(null);
                                            }

                                            @Override
                                            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                                                if (onShowcaseEventListener != null)
                                                    onShowcaseEventListener.onShowcaseViewShow(null);
                                            }

                                            @Override
                                            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                                if (onShowcaseEventListener != null)
                                                    onShowcaseEventListener.onShowcaseViewDidHide(null);
                                            }
                                        })
                                        .build();

                            } else {
                                // Already dismissed before: report did-hide so the caller moves on
                                // as if it had just closed.
                                if (onShowcaseEventListener != null)
                                    onShowcaseEventListener.onShowcaseViewDidHide(null);
                            }
                        }
                    });
                }
            }
        };
        // The task runs once, 1000 ms from now.
        t.schedule(task, 1000);
    }

    public void hideShowCase() {
        // Acts only on the most recently built overlay.
        if (showcaseView != null) {
            showcaseView.hide(false);
        }
    }

    /**
     * Each constant's name is the preference key recording whether that tutorial was dismissed.
     */
    public enum TutorialKey {
        CREATE_WL,
        ADD_SYMBOL_TO_WL,
        SHOW_TRADE_BUTTON,
        SHOW_ALERT_BUTTON,

        SHOW_CHART,
        SHOW_OPTION_CHAIN,

        REPLACE_ORDER,
        CANCEL_ORDER,
        MODIFY_POSITION,
        CANCEL_ALERT,

        CANCEL_ORDER_FROM_LIST,
        ADD_LEG,
        EDIT_LEG,

        SHOW_OT_ORDER_TYPE,
        SHOW_OT_DURATION,
        SHOW_OT_EXCHANGE,
        SHOW_ORDER_SIDE,
        SHOW_QUANTITY,
        SHOW_ORDER_TYPE,
        SHOW_DURATION,
        SHOW_EXCHANGE,

        SHOW_SETTINGS,
        SHOW_ACCOUNTS;
    }

    /**
     * Empty bodies for all three callbacks, so callers override only the events they need.
     */
    public static abstract class ShowcaseListenerAdapter implements OnShowcaseEventListener {

        @Override
        public void onShowcaseViewHide(ShowcaseView showcaseView) {

        }

        @Override
        public void onShowcaseViewShow(ShowcaseView showcaseView) {

        }

        @Override
        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

        }
    }


}
