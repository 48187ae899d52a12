package com.daltatro.etnamobile.android.managers.datamanagers;

import android.graphics.Bitmap;

/**
 * Previews are looked up by document id.
 */
public interface NewsData extends BaseData {

    void requestNewsBySymbol(String symbol);

    String getNewsPreviewHtml(String docId);

    Bitmap getNewsPreviewImage(String docId);
}
