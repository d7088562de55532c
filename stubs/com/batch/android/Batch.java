/*
 * Stand-in for the Batch push-message SDK, a service not rebuilt here: it only logs the intents
 * handed to it.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Batch {
    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i("Batch", "onNewIntent " + intent);
    }
}
