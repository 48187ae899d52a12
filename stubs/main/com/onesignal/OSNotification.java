// Stand-in for OneSignal's notification: the title and body that a delivered push carries.
package com.onesignal;

import java.io.Serializable;

public class OSNotification implements Serializable {
    public final Payload payload = new Payload();

    public OSNotification(String title, String body) {
        payload.title = title;
        payload.body = body;
    }

    public static class Payload implements Serializable {
        public String title;
        public String body;
    }
}
