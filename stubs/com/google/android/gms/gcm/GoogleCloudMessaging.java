// Stand-in for Google Play services' GoogleCloudMessaging: registering hands back a fresh token.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        // Sender ids are ignored.
        return UUID.randomUUID().toString();
    }
}
