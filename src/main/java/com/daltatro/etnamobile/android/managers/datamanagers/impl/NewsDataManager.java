/*
 * Serves news lists per symbol, and for each article URL a cached page html and preview bitmap.
 * The first request for a symbol sends a NewsMessage and leaves an empty placeholder; processEvent
 * files the reply, and later requests are answered at once from the cache. Previews take two
 * chained background steps. A page task reads the html and its og:image URL, and when it finishes
 * it calls back into requestPreviewImage, which starts a download task that decodes a scaled
 * bitmap. A finished download notifies listeners with UPDATE_PREVIEW so they can ask again.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Pair;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.News;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SymbolBasedOperation;
import com.daltatro.etnamobile.android.entities.responses.NewsResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.InternalMessagingManagerImpl;
import com.daltatro.etnamobile.android.managers.datamanagers.NewsData;
import com.daltatro.etnamobile.android.managers.datamanagers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.NewsMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NewsDataManager implements NewsData {
    private static final int FIXED_PREVIEW_MAP_SIZE = 30;
	private static final int FIXED_THREAD_NUMBER = 4;

	private int previewImageSize;

	/**
	 * An empty list marks a request in flight, and an empty map means nothing has been requested
	 * since the last clear.
	 */
	private Map<String, List<News>> newsMap = new HashMap<>();
    /**
     * Maps an article URL to a pair of html and og:image URL. A pair of nulls means the page fetch
     * is pending, and either part stays null if the fetch could not get it.
     */
    private Map<String, Pair<String, String>> htmlAndOgImageCacheMap = new HashMap<>();
	/**
	 * A failed download stores null, and that entry still counts as present.
	 */
	private Map<String, Bitmap> previewMap = new HashMap<>();
	/**
	 * Both task types run on this pool instead of the default AsyncTask executor.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(FIXED_THREAD_NUMBER);
	private SessionData sessionData;

	public NewsDataManager(SessionData sessionData) {
		this.sessionData = sessionData;
	}

	public void initResources(Context context) {
		// Must run before any image download, because the sample size is computed against this
		// pixel size.
		previewImageSize = context.getResources().getDimensionPixelSize(R.dimen.news_preview_image_size);
	}

	public void clearData() {
		newsMap.clear();
		// shutdown lets tasks already queued finish, and their results still land in the preview
		// maps, which are not cleared here. The new pool serves later requests.
		executor.shutdown();
		executor = Executors.newFixedThreadPool(FIXED_THREAD_NUMBER);
	}

	public void processEvent(Response response) {
		if (newsMap.isEmpty()) {
			return;
		}

		switch (response.getResponseType()) {
			case GET_NEWS: {
				NewsResponse newsResponse = (NewsResponse) response;
				SymbolBasedOperation symbolBasedOperation = (SymbolBasedOperation) newsResponse.getMessage().getData();
				// The reply is filed under the symbol of the request that produced it, replacing
				// the pending empty list.
				newsMap.put(symbolBasedOperation.getSymbol(), newsResponse.getResult());

				break;
			}
		}
	}

	private List<News> getNewsBySymbol(String symbol) {
		// Returns a copy, so listeners cannot change the cached list.
		return new ArrayList<>(newsMap.get(symbol));
	}

	private boolean request(String symbol) {
		if (!newsMap.containsKey(symbol)) {
			newsMap.put(symbol, new ArrayList<News>());

			String ticket = sessionData.getTicket();

			SymbolBasedOperation symbolBasedOperation = new SymbolBasedOperation(ticket, symbol);

			DataManager.getInstance().sendMessage(
					new NewsMessage(symbolBasedOperation));

			return true;
		}
		return false;
	}

	private boolean requestPreview(String url) {
        if (!htmlAndOgImageCacheMap.containsKey(url)) {
            htmlAndOgImageCacheMap.put(url, new Pair<String, String>(null, null));
            new NewsPreviewTask(url, htmlAndOgImageCacheMap, NewsDataManager.this).executeOnExecutor(executor);
			return true;
        }
		return false;
	}

	private boolean requestPreviewImage(String url) {
		// Returns true while a fetch is under way, either of the page or of its image.
		if (!requestPreview(url)) {
			String ogImageUrl = htmlAndOgImageCacheMap.get(url).second;
			if (!previewMap.containsKey(ogImageUrl)) {
				new DownloadTask(url, ogImageUrl, previewImageSize, previewImageSize, previewMap).executeOnExecutor(executor);
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

    @Override
    public Bitmap getNewsPreviewImage(String url) {
		// Returns null while the page or image is pending. Each such call also starts the next
		// fetch step if it has not been started.
		if (!requestPreviewImage(url)) {
			String ogImageUrl = htmlAndOgImageCacheMap.get(url).second;

			return previewMap.get(ogImageUrl);
		}
        return null;
    }

    @Override
    public String getNewsPreviewHtml(String url) {
        // Only reads the cache and never starts a fetch. The html is null until the page task has
        // finished, or if that task failed.
        if (htmlAndOgImageCacheMap.containsKey(url)) {
            return htmlAndOgImageCacheMap.get(url).first;
        }
        return null;
    }

    @Override
    public void requestNewsBySymbol(String symbol) {
        // The first call for a symbol is answered later through the GET_NEWS reply. Later calls
        // notify listeners at once with a copy of the cache.
        if (!request(symbol)) {
            Response responseObj = new Response(getNewsBySymbol(symbol), ResponseType.GET_NEWS);
            InternalMessagingManagerImpl.getInstance().notifyListeners(responseObj);
        }
    }

	private static class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private String ogImageUrl;
		private String newsUrl;
		private int width;
		private int height;
		private Map<String, Bitmap> previewMap;

		DownloadTask(String newsUrl, String ogImageUrl, int width, int height, Map<String, Bitmap> previewMap) {
			this.newsUrl = newsUrl;
			this.ogImageUrl = ogImageUrl;
			this.width = width;
			this.height = height;
			this.previewMap = previewMap;
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {
			Bitmap bitmap = null;
			InputStream inputStream = null;
			InputStream pixelStream = null;
			try {
				URL url = new URL(ogImageUrl);
				inputStream = url.openConnection().getInputStream();
				// first pass reads only the image bounds to pick a sample size
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(inputStream, null, options);
				int previewImageHeight = options.outHeight;
				int previewImageWidth  = options.outWidth;

				options.inJustDecodeBounds = false;

				int size = Math.min(previewImageHeight, previewImageWidth);
				int widthMin = Math.min(width, height);

				// Example: a 1200x800 image with a 200-pixel preview gives size 800, widthMin 200
				// and a sample size of 4. A 150x300 image has a short side under 200, so its
				// sample size stays 1.
				options.inSampleSize = size > widthMin ? (size / widthMin) : 1;

				// A second connection is opened because the bounds pass consumed the first stream.
				pixelStream = url.openConnection().getInputStream();
				bitmap = BitmapFactory.decodeStream(pixelStream, null, options);
			} catch (Exception e) {
				Logger.printToLog("fetching news image preview failed for url: " + ogImageUrl);
				Logger.printToLog(e);
				e.printStackTrace();
			} finally {
				closeQuietly(inputStream);
				closeQuietly(pixelStream);
			}
			return bitmap;
		}

		private static void closeQuietly(InputStream stream) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the main thread. Listeners receive the article URL rather than the image
			// URL, so they can match it to the news item on screen.
			previewMap.put(ogImageUrl, bitmap);

			InternalMessagingManagerImpl.getInstance().notifyListeners(new Response(newsUrl, ResponseType.UPDATE_PREVIEW));
		}
	}

    private static class NewsPreviewTask extends AsyncTask<Void, Void, Pair<String, String>> {
        private String url;
        private Map<String, Pair<String, String>> htmlAndOgImageCacheMap;
        private NewsDataManager newsDataManager;

        NewsPreviewTask(String url, Map<String, Pair<String, String>> htmlAndOgImageCacheMap, NewsDataManager newsDataManager) {
            this.url = url;
            this.htmlAndOgImageCacheMap = htmlAndOgImageCacheMap;
			this.newsDataManager = newsDataManager;
        }

        @Override
        protected Pair<String, String> doInBackground(Void... voids) {
            String ogImageUrl = null;
			String html = null;
            try {
                // Fetches and parses the article page; only the first og:image meta tag is used.
                Document doc = Jsoup.connect(url).get();

                Element element = doc.select("meta[property=\"og:image\"]").first();
                if (element != null) {
                    ogImageUrl = element.attr("content");
                }

				html = doc.html();
            } catch (Exception|OutOfMemoryError e) {
                Logger.printToLog(e);
                e.printStackTrace();
            }

			return new Pair<>(html, ogImageUrl);
        }

        @Override
        protected void onPostExecute(Pair<String, String> imageHrefPair) {
            // The pending placeholder is swapped for the result, and then requestPreviewImage is
            // called again. The URL is now cached, so this call goes on to start the image
            // download if the image URL is new.
            htmlAndOgImageCacheMap.remove(url);
            htmlAndOgImageCacheMap.put(url, imageHrefPair);

			newsDataManager.requestPreviewImage(url);
        }
    }
}
