/*
 * Lists news for the security passed in the "selectedSecurity" extra, using its underlying
 * security when there is one. onRequestDataAsync asks DataManager for news by that symbol. The
 * GET_NEWS reply fills the adapter and hides the progress bar, and each UPDATE_PREVIEW reply
 * redraws the row whose attachment matches. A NEWS_DETAILS event reaching processData opens
 * DetailsActivity showing NewsFragment for that item. Subscribe and unsubscribe do nothing.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.adapters.NewsViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.News;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NewsListFragment extends BaseDataFragment implements DataProcessor<Object> {
    private static class ScreenViewHolder {
        private View noNewsDataText;
        private View newsContainer;

        private ProgressBar newsProgress;

        private RecyclerView newsList;

        public ScreenViewHolder(View parent) {
            newsContainer = parent.findViewById(R.id.newsContainer);
            noNewsDataText = parent.findViewById(R.id.emptyNewsLabel);
            newsProgress = (ProgressBar) parent.findViewById(R.id.newsProgress);
            newsList = (RecyclerView) parent.findViewById(R.id.dataList);
        }
    }

    private ScreenViewHolder vh;

    private Security security;

    private BaseViewHolderAdapter<NewsViewHolderAdapter.NewsViewHolder, News> newsAdapter;

    public NewsListFragment() {
        // Only GET_NEWS and UPDATE_PREVIEW are passed to the base class, and these are the two
        // that onMessageOk handles.
        super(Arrays.asList(ResponseType.GET_NEWS, ResponseType.UPDATE_PREVIEW));
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Unlike the market depth screen, this one calls the base method last, so anything the
        // base class triggers during that call finds the view holder, security and adapter already
        // set.
        vh = new ScreenViewHolder(getView());

        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("selectedSecurity")) {
            security = (Security) intent.getSerializableExtra("selectedSecurity");
            // The security is replaced by the result of getUnderlyingSecurityIfAny, and news is
            // requested for that security's symbol.
            security = getUnderlyingSecurityIfAny(security);
        }

        // The list starts empty and GET_NEWS fills it. The fragment is passed as the third
        // argument; it implements DataProcessor, and its processData handles NEWS_DETAILS.
        newsAdapter = new NewsViewHolderAdapter(getActivity(), new ArrayList<News>(), NewsListFragment.this);
        initRecyclerView(vh.newsList, newsAdapter);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onRequestDataAsync() {
        // security is dereferenced here, so the "selectedSecurity" extra must have been present.
        DataManager.getInstance().getmNewsData().requestNewsBySymbol(security.getSymbol());
    }

    @Override
    public void processData(Op operation, Object data) {
        // Only NEWS_DETAILS is handled; its "newsData" extra is the one NewsFragment reads to show
        // the item.
        switch (operation) {
            case NEWS_DETAILS:
                News news = (News) data;

                startActivity(new Intent(getActivity(), DetailsActivity.class)
                        .putExtra("fragmentClassData", NewsFragment.class)
                        .putExtra("newsData", news));

                break;
        }
    }

    /**
     * With no quote subscriptions, both hooks are empty.
     */
    @Override
    protected void onSubscribeToQuotesAsync() {
    }

    @Override
    protected void onUnsubscribeFromQuotesAsync() {
    }

    @Override
    public boolean onMessageError(Response response) {
        switch (response.getResponseType()) {
            case GET_NEWS:
                // The isAdded guard keeps view access off a detached fragment, and the error is
                // still passed on to the base handler either way.
                if (isAdded()) {
                    showNewsProgress(false);
                }
                break;
        }
        return super.onMessageError(response);
    }

    @Override
    public void onMessageOk(Response response) {
        super.onMessageOk(response);

        switch (response.getResponseType()) {
            case GET_NEWS:
                if (isAdded()) {
                    // The result is cast unchecked to a list of News, and the rows are updated
                    // through the base class's updateAdapter.
                    List<News> newsList = (List<News>) response.getResult();
                    updateAdapter(newsAdapter, newsList);

                    showNewsProgress(false);
                }
                break;
            case UPDATE_PREVIEW:
                if (isAdded()) {
                    // The result is compared with each row's attachment, which is the same key
                    // NewsFragment uses for cached previews. Only the first matching row is
                    // redrawn, and rows with a null attachment are skipped.
                    List<News> newsDataList = newsAdapter.getDataList();
                    for (int x = 0; x < newsDataList.size(); x++) {
                        News currNews = newsDataList.get(x);
                        String attachment = currNews.getAttachment();
                        if (attachment != null && attachment.equals(response.getResult())) {
                            newsAdapter.notifyItemChanged(x);
                            break;
                        }
                    }
                }
                break;
        }
    }

    private void showNewsProgress(boolean isShow) {
        vh.newsProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);

        if (!isShow) {
            // When progress hides, the empty label shows only if the adapter exists and has no
            // rows, so an error before any data also shows it.
            boolean showNoNewsDataMessage = newsAdapter != null && newsAdapter.isEmpty();
            vh.noNewsDataText.setVisibility(showNoNewsDataMessage ? View.VISIBLE : View.GONE);
        }
    }
}
