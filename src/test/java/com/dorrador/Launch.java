/*
 * Drives a Cordova app inside Robolectric as its page's script would. start builds and resumes an
 * activity, and webView finds that activity's CordovaWebView. call passes an action and a
 * one-string argument straight to the myplugin instance held by that web view's plugin manager,
 * and collects the answer in a Reply. shownUrl and call idle the main looper, so UI work the app
 * or plugin has posted runs before anything is read.
 */
package com.dorrador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands in for the device and this class for the page's script.
 * It starts the app named by -Dapp (deadDiary or deadDiaryDemo), prints the URL its web view loaded,
 * then hands each line "action message" of the file named by -Dcalls to the plugin myplugin,
 * and prints the reply that the page gets and the URL then shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** A callback context that keeps the last reply the page would get. */
    public static class Reply extends CallbackContext {
        /**
         * Null until the plugin replies; each sendPluginResult overwrites it, so only the last
         * reply is kept.
         */
        public PluginResult result;

        public Reply(CordovaWebView webView) {
            // Appending nanoTime makes the ids of successive replies differ.
            super("myplugin" + System.nanoTime(), webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
            super.sendPluginResult(pluginResult);
        }

        @Override
        public String toString() {
            // The status is an ordinal, so values() maps it back to its name. An OK reply carrying
            // the string OK prints as OK "OK", because getMessage gives JSON text.
            return result == null ? "no reply"
                    : PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage();
        }
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    public static CordovaWebView webView(Activity activity) {
        // Assumes the view with id 100 is the engine view; otherwise the cast fails or the call on
        // a null view throws.
        return ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
    }

    public static String shownUrl(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) webView(activity).getView()).getLastLoadedUrl();
    }

    /** Hands one call to the plugin that the app's own plugin manager holds, as cordova.exec does. */
    public static Reply call(Activity activity, String action, String message) throws Exception {
        CordovaWebView webView = webView(activity);
        Reply reply = new Reply(webView);
        boolean handled = webView.getPluginManager().getPlugin("myplugin")
                .execute(action, new JSONArray().put(message), reply);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means execute returned false, so the plugin did not take the action.
        return handled ? reply : null;
    }

    @Test
    public void run() throws Exception {
        String app = System.getProperty("app", "deadDiary");
        Activity activity = start(Class.forName("com.dorrador." + app + ".MainActivity").asSubclass(Activity.class), null);
        System.out.println("loaded: " + shownUrl(activity));
        String calls = System.getProperty("calls");
        if (calls == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            // The added space makes split always yield two parts. "coolMethod 1" gives coolMethod
            // and "1 ", and a bare "coolMethod" gives coolMethod and an empty message.
            String[] call = (line + " ").split(" ", 2);
            Reply reply = call(activity, call[0], call[1].trim());
            System.out.println(line + " -> " + (reply == null ? "not handled" : reply) + "; shown: " + shownUrl(activity));
        }
    }
}
