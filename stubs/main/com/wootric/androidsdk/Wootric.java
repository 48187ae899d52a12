// Stand-in for the Wootric survey SDK: the survey service is not reached; a request is only logged.
package com.wootric.androidsdk;

import android.app.Activity;
import android.util.Log;

public class Wootric {
    private final String clientId;

    private Wootric(String clientId) {
        this.clientId = clientId;
    }

    public static Wootric init(Activity activity, String clientId, String clientSecret, String accountToken) {
        return new Wootric(clientId);
    }

    public void survey() {
        Log.i("Wootric", "survey requested for client " + clientId + "; no survey service on the device");
    }
}
