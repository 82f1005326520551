package com.normevia.veggielove;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Helper constants and broadcast methods for push messages.
 */
public final class GCMCommonUtilities {

    // give your server registration url here
    static final String SERVER_URL = "http://10.0.2.2/gcm_server_php/register.php"; 

    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID"; 

    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";

    public static final String DISPLAY_MESSAGE_ACTION =
            "com.normevia.veggielove.push.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Only receivers holding Manifest.permission.C2D_MESSAGE get this broadcast.
        context.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
    }

    static void displayMessage(Context context, Bundle push) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        // This variant sends the whole push bundle under the key "BUNDLE" rather than
        // EXTRA_MESSAGE, so receivers must check for both keys.
        intent.putExtra("BUNDLE", push);
        context.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
    }
}
