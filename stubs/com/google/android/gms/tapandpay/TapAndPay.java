/*
 * Stand-in for the payment wallet's entry point (the wallet is not served here).
 */
package com.google.android.gms.tapandpay;

import android.app.Activity;

public class TapAndPay {

    /** The action of the wallet's push screen, which pushTokenize starts for result. */
    public static final String ACTION_PUSH_TOKENIZE = "com.google.android.gms.tapandpay.PUSH_TOKENIZE";

    public interface DataChangedListener {
        void onDataChanged();
    }

    public static TapAndPayClient getClient(Activity activity) {
        return new TapAndPayClient();
    }
}
