package com.daltatro.etnamobile.android.textwatchers;

import android.text.Editable;
import android.widget.ArrayAdapter;

/**
 * Hands each query of at least minLength characters to the TextProcessor. A shorter query
 * empties the results and reports onInputEmptiness.
 */
public class SearchTextWatcher extends TextWatcherAdapter {

    public interface TextProcessor {
        void processText(String query);

        void onInputEmptiness();
    }

    private ArrayAdapter<?> adapter;
    private int minLength;
    private TextProcessor textProcessor;

    public SearchTextWatcher(ArrayAdapter<?> adapter, int minLength, TextProcessor textProcessor) {
        this.adapter = adapter;
        this.minLength = minLength;
        this.textProcessor = textProcessor;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String query = s.toString().trim();
        if (query.length() >= minLength) {
            textProcessor.processText(query);
        } else {
            adapter.clear();
            textProcessor.onInputEmptiness();
        }
    }
}
