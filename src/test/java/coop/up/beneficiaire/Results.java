package coop.up.beneficiaire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Takes the JavaScript side's part in tests: starts the app, and records events, promise outcomes
 * and callback calls as text.
 */
class Results {
    final List<String> all = new ArrayList<>();
    final MainActivity activity;
    final ReactApplicationContext context;

    Results() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = activity.getReactActivityDelegate().getReactApplicationContext();
        context.addEventListener((name, data) -> all.add(name + " " + data));
    }

    @SuppressWarnings("unchecked")
    <T> T module(String name) {
        return (T) context.getNativeModule(name);
    }

    String last() {
        return all.get(all.size() - 1);
    }

    Promise promise() {
        return new Promise() {
            public void resolve(Object value) {
                all.add("resolved " + value);
            }

            public void reject(String code, String message, Throwable throwable) {
                all.add("rejected " + code + " " + message);
            }

            public void reject(Throwable throwable) {
                all.add("rejected " + throwable.getMessage());
            }
        };
    }

    Callback callback(String label) {
        return args -> all.add(label + " " + Arrays.toString(args));
    }
}
