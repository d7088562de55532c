/*
 * Stand-in for the Play services task listener (the payment wallet is not served here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
