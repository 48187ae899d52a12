package com.daltatro.etnamobile.android.managers.datamanagers;

import android.graphics.Bitmap;

/**
 * Previews are looked up by page URL.
 */
public interface NewsData extends BaseData {

    void requestNewsBySymbol(String symbol);

    String getNewsPreviewHtml(String url);

    Bitmap getNewsPreviewImage(String url);
}
