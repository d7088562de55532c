/*
 * Stand-in for the sign-in module, a service not rebuilt here: it only logs the results handed to
 * it.
 */
package coop.up.beneficiaire.rnappauth;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class RNAppAuthModule {
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i("RNAppAuth", "onActivityResult " + requestCode + " " + resultCode);
    }
}
