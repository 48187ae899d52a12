package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * The two streaming sockets, each with the text shown while it connects.
 */
public enum StreamerType {
    DATA_STREAMER(R.string.dataStreamerConnectingMobile),
    QUOTE_STREAMER(R.string.quoteStreamerConnectingMobile);

    private final int connectingStringResId;

    StreamerType(int connectingStringResId) {
        this.connectingStringResId = connectingStringResId;
    }

    public int getConnectingStringResId() {
        return connectingStringResId;
    }
}
