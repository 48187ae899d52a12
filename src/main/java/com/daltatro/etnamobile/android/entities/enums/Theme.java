/*
 * Enumerates the selectable app themes, pairing each with a display-name string, a main style and
 * a splash style. The display name is exposed through DisplayNameResIdProvider, so the same code
 * that lists other enums can list themes.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.DisplayNameResIdProvider;

public enum Theme implements DisplayNameResIdProvider {

    Blue(R.string.BlueThemeLabelIOS, R.style.AppThemeBlue, R.style.SplashThemeBlue),
    Black(R.string.BlackThemeLabelIOS, R.style.AppThemeBlack, R.style.SplashThemeBlack),
    White(R.string.WhiteThemeLabelMobile, R.style.AppThemeWhite, R.style.SplashThemeWhite),
    Rhino(R.string.RhinoThemeLabelMobile, R.style.AppThemeRhino, R.style.SplashThemeRhino),
    Olive(R.string.OliveThemeLabelIOS, R.style.AppThemeOlive, R.style.SplashThemeOlive);

    /**
     * These fields are set only in the constructor and are never reassigned, although they are not
     * declared final.
     */
    private int nameResourceId;
    private int themeResourceId;
    private int splashThemeResourceId;

    Theme(int nameResourceId, int themeResourceId, int splashThemeResourceId) {
        this.nameResourceId = nameResourceId;
        this.themeResourceId = themeResourceId;
        this.splashThemeResourceId = splashThemeResourceId;
    }

    public int getThemeResourceId() {
        return themeResourceId;
    }

    @Override
    public int getDisplayNameResourceId() {
        return nameResourceId;
    }

    /**
     * The splash style is kept apart from the main style, so a caller applying both needs both
     * getters.
     */
    public int getSplashThemeResourceId() {
        return splashThemeResourceId;
    }
}
