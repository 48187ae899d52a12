package com.daltatro.etnamobile.android.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    /**
     * Returns null when the asset is missing or not an image.
     */
    public static Bitmap getBitmapFromAsset(AssetManager assets, String path) {
        InputStream in = null;
        try {
            in = assets.open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.printToLog(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The file names in an asset folder; the folder is given with its trailing "/", which
     * AssetManager.list does not accept. An unreadable folder gives an empty array.
     */
    public static String[] listAssetFiles(AssetManager assets, String path) {
        String folder = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        try {
            return assets.list(folder);
        } catch (IOException e) {
            Logger.printToLog(e);
            return new String[0];
        }
    }
}
