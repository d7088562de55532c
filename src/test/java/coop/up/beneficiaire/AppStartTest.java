/*
 * Starts MainActivity under Robolectric and checks its start-up behaviour. The tests cover the
 * launch dialog, the screen orientation by SDK level, the native modules registered on the React
 * context, closing on a rooted device, forwarding new intents, and routing activity results.
 * Results for request 1337 become wallet events on the React context, and results for 42 reach the
 * sign-in module only when one is set.
 */
package coop.up.beneficiaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.facebook.react.bridge.ReactApplicationContext;

import coop.up.beneficiaire.rnappauth.RNAppAuthModule;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The React context that MainActivity's delegate created; the tests read its modules and
     * attach event listeners to it.
     */
    static ReactApplicationContext reactContext(MainActivity activity) {
        return activity.getReactActivityDelegate().getReactApplicationContext();
    }

    @Test
    public void startShowsTheLaunchScreenAndCreatesTheModules() {
        // setup() drives create, start and resume, so everything asserted here is in place once
        // the activity is visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Dialog launch = ShadowDialog.getLatestDialog();
        assertTrue(launch.isShowing());
        // The launch screen is a dialog whose theme must be the resource whose entry name is
        // SplashScreenTheme, as the next assertion confirms.
        assertEquals(2131821038, ((ContextThemeWrapper) launch.getContext()).getThemeResId());
        assertEquals("SplashScreenTheme", activity.getResources().getResourceEntryName(2131821038));
        assertNotNull(launch.findViewById(android.R.id.content));

        ReactApplicationContext context = reactContext(activity);
        assertSame(activity, context.getCurrentActivity());
        // Each module is looked up by the name it registers; a null means it was never added to
        // the context.
        for (String name : new String[] {"GPayModule", "PinDigiModule2", "OpenSettings", "PreventScreenshotModule", "SqlcipherPlugin"}) {
            assertNotNull(name, context.getNativeModule(name));
        }
    }

    @Test
    public void androidEightKeepsTheOrientationFree() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is set by reflection and restored in the finally block;
        // otherwise later tests would run as SDK O.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aRootedDeviceClosesTheApp() {
        // Build tags containing test-keys are enough for the activity to finish during start.
        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());

        // The tags are made clean again, so the second check rests only on the installed package.
        ShadowBuild.setTags("release-keys");
        PackageInfo superuser = new PackageInfo();
        superuser.packageName = "com.topjohnwu.magisk";
        // Installing a package under this name also makes the activity finish, with the tags
        // clean.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(superuser);
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aNewIntentGoesToBatchAndBecomesCurrent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("push", "p1");
        // newIntent replaces the activity's intent and logs it under the Batch tag; the log line
        // holds the intent's string form, including its action.
        controller.newIntent(intent);
        assertSame(intent, controller.get().getIntent());
        assertTrue(ShadowLog.getLogsForTag("Batch").get(0).msg.contains("act=android.intent.action.VIEW"));
    }

    @Test
    public void activityResultsReachTheWalletEventsOrTheSignInModule() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        // onActivityResult emits wallet events through this field, so it is pointed at the context
        // that carries the test's listener.
        activity.reactContext = reactContext(activity);
        activity.reactContext.addEventListener((name, data) -> events.add(name + " " + data));
        activity.onActivityResult(1337, Activity.RESULT_OK, null);
        activity.onActivityResult(1337, Activity.RESULT_CANCELED, null);
        // A result code other than OK or CANCELED gives a KO event that carries the code and the
        // intent's string form, e.g. "error (7) Intent { act=x".
        activity.onActivityResult(1337, 7, new Intent("x"));
        assertEquals("GPAY_EVENT_OK ok", events.get(0));
        assertEquals("GPAY_EVENT_CANCELLED cancelled", events.get(1));
        assertTrue(events.get(2).startsWith("GPAY_EVENT_KO error (7) Intent { act=x"));

        activity.onActivityResult(42, Activity.RESULT_OK, null);
        // With no sign-in module set, request 42 is ignored and nothing is logged.
        assertTrue(ShadowLog.getLogsForTag("RNAppAuth").isEmpty());
        activity.appAuthModule = new RNAppAuthModule();
        activity.onActivityResult(42, Activity.RESULT_OK, null);
        // -1 is the value of RESULT_OK, passed on unchanged by the module.
        assertEquals("onActivityResult 42 -1", ShadowLog.getLogsForTag("RNAppAuth").get(0).msg);
        // Still three events: request 42 never reaches the wallet events.
        assertEquals(3, events.size());
    }
}
