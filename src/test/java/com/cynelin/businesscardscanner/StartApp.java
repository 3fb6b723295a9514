package com.cynelin.businesscardscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.getcapacitor.JSObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start (not one of the tests): Robolectric, the host, launches MainActivity, and the
 * calls in the JSON file named by -Dcalls (example/calls.json by default) go one at a time to
 * the bridge, as the page sends them; each answer that the bridge sends back is printed.
 * As the host, it also starts an activity that a plugin starts for a result, answers a
 * permission request with "denied" (this host has no camera) and hands the result back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String file = System.getProperty("calls", "example/calls.json");
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        PageBridge page = PageBridge.launch();
        System.out.println("MainActivity started; the bridge holds the app's plugins.");

        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String name = call.getString("pluginId") + "." + call.getString("methodName");
            JSONObject options = call.optJSONObject("options");
            System.out.println("> " + name + " " + options);
            String callbackId = page.send(call.getString("pluginId"), call.getString("methodName"),
                    options == null ? new JSONObject() : options);
            JSObject answer = page.answer(callbackId, 2000);
            ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                runForResult(page, started);
                answer = page.answer(callbackId, 2000);
            }
            System.out.println("< " + (answer == null ? "no answer yet (the call stays pending)" : answer.toString()));
        }
    }

    private static void runForResult(PageBridge page, ShadowActivity.IntentForResult started) throws Exception {
        Class<? extends Activity> activityClass =
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, started.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            int[] denied = new int[request.requestedPermissions.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  (" + activityClass.getSimpleName() + (activity.isFinishing() ? " finished)" : " is open)"));
        if (activity.isFinishing()) {
            page.returnResult(started.intent, activity);
        }
    }
}
