/*
 * Stand-in for the React Native splash-screen library, whose Android part needs AppCompat, which is
 * not served here: only the call that MainActivity makes.
 */
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

/**
 * Shows the launch screen in a dialog over the activity, with the given theme.
 */
public class SplashScreen {

    private static Dialog dialog;

    public static void show(final Activity activity, final int themeResId, final boolean fullScreen) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new Dialog(activity, themeResId);
                dialog.setContentView(R.layout.launch_screen);
                dialog.setCancelable(false);
                if (fullScreen) {
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                dialog.show();
            }
        });
    }
}
