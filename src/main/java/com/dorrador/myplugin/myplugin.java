/*
 * Cordova plugin that handles the coolMethod and showAd actions and passes their first argument
 * and callback to the MainActivity that hosts it. Unknown actions return false, which Cordova
 * treats as unhandled.
 */
package com.dorrador.myplugin;

import com.dorrador.deadDiary.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class myplugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext
            callbackContext) throws JSONException {
        System.out.println("............action"+action);
        if (action.equals("coolMethod")) {
            // getString throws JSONException when args is empty, and execute passes it on.
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);
            return true;
        }else if (action.equals("showAd")) {
            String message = args.getString(0);
            this.showAd(message, callbackContext);
            return true;
        }
        return false;
    }
    private void coolMethod(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            // The class of the host picks which static getMainActivity is used; any other host
            // goes to the deadDiary class, whose instance is null unless that activity has run
            // onCreate.
            if (cordova.getActivity() instanceof com.dorrador.deadDiaryDemo.MainActivity) {
                com.dorrador.deadDiaryDemo.MainActivity.getMainActivity().show(message, callbackContext);
            } else {
                MainActivity.getMainActivity().show(message, callbackContext);
            }
        } else {
            // A null or empty message gets this error without reaching the activity.
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
    private void showAd(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            // Same dispatch rule as coolMethod, so the static instance of the matching class must
            // already be set.
            if (cordova.getActivity() instanceof com.dorrador.deadDiaryDemo.MainActivity) {
                com.dorrador.deadDiaryDemo.MainActivity.getMainActivity().showAd(message, callbackContext);
            } else {
                MainActivity.getMainActivity().showAd(message, callbackContext);
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
}
