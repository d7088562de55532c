/*
 * Stand-in for the payment wallet on this device (the wallet is not served here): it keeps the
 * cards pushed to it, answers isTokenized from them and tells its listeners when they change.
 * pushTokenize opens the wallet's push screen for result; answerPushScreen plays that screen.
 */
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.android.gms.tapandpay.issuer.IsTokenizedRequest;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tasks.Task;

public class TapAndPayClient {

    private static final List<PushTokenizeRequest> cards = new CopyOnWriteArrayList<>();
    private static final List<TapAndPay.DataChangedListener> listeners = new CopyOnWriteArrayList<>();
    private static PushTokenizeRequest pending;

    public void registerDataChangedListener(TapAndPay.DataChangedListener listener) {
        listeners.add(listener);
    }

    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        pending = request;
        activity.startActivityForResult(new Intent(TapAndPay.ACTION_PUSH_TOKENIZE)
                .putExtra("displayName", request.displayName)
                .putExtra("lastDigits", request.lastDigits), requestCode);
    }

    /**
     * Fails for a request without identifier; otherwise true when a kept card has those last
     * digits, network and token service provider.
     */
    public Task<Boolean> isTokenized(IsTokenizedRequest request) {
        if (request.identifier == null || request.identifier.isEmpty()) {
            return Task.forException(new IllegalArgumentException("No card identifier"));
        }
        for (PushTokenizeRequest card : cards) {
            if (request.identifier.equals(card.lastDigits) && request.network == card.network
                    && request.tokenServiceProvider == card.tokenServiceProvider) {
                return Task.forResult(true);
            }
        }
        return Task.forResult(false);
    }

    /**
     * The push screen's answer: Activity.RESULT_OK keeps the pending card and tells the listeners.
     * Returns the data the screen hands back with the result code.
     */
    public static Intent answerPushScreen(int resultCode) {
        PushTokenizeRequest request = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && request != null) {
            cards.add(request);
            for (TapAndPay.DataChangedListener listener : listeners) {
                listener.onDataChanged();
            }
        }
        return new Intent(TapAndPay.ACTION_PUSH_TOKENIZE).putExtra("resultCode", resultCode);
    }

    /** The cards the wallet keeps. */
    public static List<PushTokenizeRequest> getCards() {
        return cards;
    }
}
