package security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Detects a rooted device, on which the app closes: a build signed with test keys, an su binary in
 * one of the usual places, or an installed superuser app.
 */
public class SecurityCheck {

    private static final String[] suPaths = {
            "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    private static final String[] superuserPackages = {
            "eu.chainfire.supersu", "com.topjohnwu.magisk", "com.koushikdutta.superuser", "com.noshufou.android.su"};

    private final Context context;

    public SecurityCheck(Context context) {
        this.context = context;
    }

    public boolean shouldClose() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : suPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : superuserPackages) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException notInstalled) {
                // not installed
            }
        }
        return false;
    }
}
