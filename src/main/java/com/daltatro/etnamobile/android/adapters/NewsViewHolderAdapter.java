/*
 * Shows News items in the news_row layout with their header, a formatted date and an optional
 * preview image. Each bind also attaches a click listener that passes the bound item to the
 * DataProcessor under Op.NEWS_DETAILS, so the owner of the processor decides what opening a story
 * means. Preview bitmaps are looked up through DataManager's news data by attachment key, and the
 * preview view is hidden whenever no bitmap is available.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.News;
import com.daltatro.etnamobile.android.entities.enums.Op;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class NewsViewHolderAdapter extends BaseViewHolderAdapter<NewsViewHolderAdapter.NewsViewHolder, News> {

    private DataProcessor<Object> dataProcessor;

    public NewsViewHolderAdapter(Context context, List<News> data, DataProcessor<Object> dataProcessor) {
        super(context, data, R.layout.news_row);
        this.dataProcessor = dataProcessor;
    }

    @Override
    protected NewsViewHolder getViewHolder(View itemView) {
        return new NewsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, int position) {
        final News news = getItem(position);
        // the date comes wrapped, the millisecond timestamp sits at characters 6..19
        String stringDate = news.getDate().substring(6, 19);

        holder.newsHeader.setText(news.getHeader());
        // The cut characters are parsed as epoch milliseconds; a date shorter than 19 characters,
        // or with non-digits in that range, throws here instead of binding the row.
        holder.newsDate.setText(DateUtil.getNewsDateFormatter().format(new Date(Long.parseLong(stringDate))));

        // A fresh listener is set on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataProcessor.processData(Op.NEWS_DETAILS, news);
            }
        });

        String attachment = news.getAttachment();
        // A null or empty attachment means there is no preview for this item.
        if (attachment != null && !attachment.isEmpty()) {
            Bitmap iconImage = DataManager.getInstance().getmNewsData().getNewsPreviewImage(attachment);
            holder.newsPreview.setImageBitmap(iconImage);
            // The lookup can return null, for example when no preview is held for that key, and
            // the view is then hidden rather than left blank.
            holder.newsPreview.setVisibility(iconImage != null ? View.VISIBLE : View.GONE);
        } else {
            // The image is cleared explicitly because holders are recycled; otherwise the previous
            // row's preview would remain.
            holder.newsPreview.setImageBitmap(null);
            holder.newsPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the header, date and preview views once per inflated row, so binding does not search
     * the view tree again.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView newsHeader;
        private TextView newsDate;
        private ImageView newsPreview;

        private NewsViewHolder(View itemView) {
            super(itemView);

            newsHeader = (TextView) itemView.findViewById(R.id.newsHeader);
            newsDate = (TextView) itemView.findViewById(R.id.newsDate);
            newsPreview = (ImageView) itemView.findViewById(R.id.newsPreview);
        }
    }
}
