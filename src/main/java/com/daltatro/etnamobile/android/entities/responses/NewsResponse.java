/*
 * Response whose result is a list of News items.
 */
package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.News;
import java.util.List;

public class NewsResponse extends Response<List<News>> {
}
