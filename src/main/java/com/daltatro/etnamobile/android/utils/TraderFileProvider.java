/*
 * Extends the support FileProvider without adding or changing any behaviour.
 */
package com.daltatro.etnamobile.android.utils;

import android.support.v4.content.FileProvider;

public class TraderFileProvider extends FileProvider {
}
