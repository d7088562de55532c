/*
 * Drives the running app from a script or standard input. The script path is handed through a
 * system property to a JUnit class run under Robolectric, which starts MainActivity and reads the
 * lines. Module lines are matched to a @ReactMethod by name and reflection; their JSON arguments
 * are converted per parameter type, with Promise and Callback built to print their outcome. Result
 * lines answer the activity's next started-for-result intent through the Robolectric shadow.
 */
package coop.up.beneficiaire;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * The start command's example: launches the app under Robolectric and takes the JavaScript side's
 * part. It reads lines from the file named as its argument, or from standard input:
 *   MODULE METHOD [JSON ARRAY OF ARGUMENTS]   calls that @ReactMethod of the module the app registered
 *   result REQUEST_CODE RESULT_CODE           answers the activity's pending request as the other app's screen would
 * and prints each promise or callback outcome and each event the app emits.
 */
public class BridgeConsole {

    public static void main(String[] args) {
        if (args.length > 0) {
            // The Robolectric test class cannot take command-line arguments, so the script path
            // reaches it through this property.
            System.setProperty("bridge.script", args[0]);
        }
        runAndExit(Run.class);
    }

    /** Runs the example's Robolectric class, prints any failure and exits with its outcome. */
    static void runAndExit(Class<?> example) {
        Result result = JUnitCore.runClasses(example);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 0 only when every test passed, so callers can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private static final Gson gson = new Gson();

        @Test
        public void run() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ReactApplicationContext context = activity.getReactActivityDelegate().getReactApplicationContext();
            // Prints every event the app emits, interleaved with each line's echo and outcome.
            context.addEventListener((name, data) -> System.out.println("event " + name + " " + data));
            String script = System.getProperty("bridge.script");
            // No property or an empty one means lines are read from standard input until it
            // closes.
            BufferedReader in = new BufferedReader(script == null || script.isEmpty()
                    ? new InputStreamReader(System.in) : new FileReader(script));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // At most three parts, so a JSON argument array containing spaces stays whole;
                // "GPayModule isCardTokenized [\"1111\"]" splits into the module, the method and
                // "[\"1111\"]".
                String[] parts = line.split("\\s+", 3);
                // Each line fails on its own: a missing part, a bad number or an unknown module,
                // whose null lookup fails in call, prints "failed:" and the loop goes on.
                try {
                    if (parts[0].equals("result")) {
                        answer(activity, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    } else {
                        call(context.getNativeModule(parts[0]), parts[1], parts.length > 2 ? parts[2] : "[]");
                    }
                } catch (Exception e) {
                    System.out.println("failed: " + e);
                }
            }
        }

        private static void answer(MainActivity activity, int requestCode, int resultCode) {
            // Takes the activity's next started-for-result intent; if its request code differs,
            // that intent is not answered and only a message is printed.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started == null || started.requestCode != requestCode) {
                System.out.println("no pending request " + requestCode);
                return;
            }
            // Only the push-tokenize screen gets the wallet's reply data for the code; any other
            // request receives an empty intent.
            Intent data = TapAndPay.ACTION_PUSH_TOKENIZE.equals(started.intent.getAction())
                    ? TapAndPayClient.answerPushScreen(resultCode) : new Intent();
            // Delivers the result as if the other screen had closed, so the activity's
            // onActivityResult runs.
            shadowOf(activity).receiveResult(started.intent, resultCode, data);
        }

        private static void call(NativeModule module, String name, String json) throws Exception {
            JsonArray values = gson.fromJson(json, JsonArray.class);
            // The first public method with this name that carries @ReactMethod is called;
            // overloads are not told apart by arguments.
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] args = new Object[types.length];
                    // j only advances while i is within the JSON array, so it equals i; parameter
                    // i takes JSON value i, and parameters past the array get null.
                    for (int i = 0, j = 0; i < types.length; i++) {
                        // Promise and Callback parameters also use up a JSON slot; for
                        // isCardTokenized with ["1111"], parameter 0 gets "1111" and parameter 1,
                        // with no value left, becomes a printing Promise labelled
                        // "isCardTokenized#1".
                        args[i] = convert(types[i], i < values.size() ? values.get(j++) : null, name + "#" + i);
                    }
                    method.invoke(module, args);
                    return;
                }
            }
            System.out.println("no method " + name);
        }

        private static Object convert(Class<?> type, JsonElement value, String label) {
            // Promise and Callback are checked before the null test, so they are built even when
            // the JSON gives no value for them.
            if (type == Promise.class) {
                return new Promise() {
                    public void resolve(Object result) {
                        System.out.println("resolved " + label + " " + result);
                    }

                    public void reject(String code, String message, Throwable throwable) {
                        System.out.println("rejected " + label + " " + code + " " + message);
                    }

                    public void reject(Throwable throwable) {
                        System.out.println("rejected " + label + " " + throwable);
                    }
                };
            }
            if (type == Callback.class) {
                return (Callback) results -> System.out.println("callback " + label + " " + Arrays.toString(results));
            }
            // Null is returned for any other type; a primitive parameter then fails at invoke,
            // which the line loop reports as failed.
            if (value == null || value.isJsonNull()) {
                return null;
            }
            if (type == ReadableArray.class) {
                // ReadableArray is built from the plain List that Gson reads from the JSON value.
                return new ReadableArray(gson.fromJson(value, List.class));
            }
            return gson.fromJson(value, type);
        }
    }
}
