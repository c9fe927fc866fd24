/*
 * Hosts the Cordova web view and turns messages forwarded by the plugin into actions on this
 * activity. After loading the launch page, onCreate stores the instance statically so the plugin
 * can reach it with getMainActivity. show dispatches on the text before the first "#&#" separator.
 * Codes 3 and 4 save dTime and pID, which the HMAC-SHA256 keys of code 7 and showAd are built
 * from, so those codes have to arrive first.
 */
package com.dorrador.deadDiaryDemo;

import android.os.Bundle;
import android.provider.Settings;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    /**
     * Stays null until onCreate finishes and is then kept for the life of the process.
     */
    private static MainActivity mActivity;

    public String dTime;
    public String pID;

    public CallbackContext callbackContext;
    public CallbackContext videoCallbackContext;

    public static MainActivity getMainActivity(){
        return mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        // The page still loads below when the activity is sent to the back.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        System.out.println("............"+launchUrl);
        loadUrl(launchUrl);
        // Assigned after loadUrl, so a plugin call made during the first load sees null.
        mActivity = this;
    }

    public void show(String msg,CallbackContext videoCallbackContext){

        // With no separator, or with an empty argument at the end, only one element exists, and
        // codes 2, 3, 4, 6 and 7 then throw ArrayIndexOutOfBoundsException to the caller.
        String[] msgSplit = msg.split("#&#");
        String cmd = msgSplit[0];

        System.out.println("............1"+msg);
        // Only codes 2, 3, 4, 5, 7 and 10 send a result to the callback; the rest return nothing
        // to the page.
        switch (cmd) {
            case "1":
                System.out.println("............2"+msg);
                loadUrl("http://localhost/index.html");
                break;
            case "2":
                try {
                    String dataStr = msgSplit[1];
                    String key = "qh";
                    Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                    SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
                    sha256_HMAC.init(secret_key);
                    sha256_HMAC.update(dataStr.getBytes());
                    // doFinal returns 32 bytes, which the loop below writes as 64 lowercase hex
                    // characters.
                    byte[] mac_data = sha256_HMAC.doFinal();
                    StringBuilder hash = new StringBuilder();
                    for (byte aMac_data : mac_data) {
                        // %02x keeps leading zeros, so byte 5 gives "05" and byte -16 gives "f0".
                        hash.append(String.format("%02x", aMac_data));
                    }
                    String sHashData = hash.toString();
                    videoCallbackContext.success(sHashData);
                } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                    e.printStackTrace();
                }
                break;
            case "3":
                dTime = msgSplit[1];
                videoCallbackContext.success();
                break;
            case "4":
                pID = msgSplit[1];
                videoCallbackContext.success();
                break;
            case "5":
                // The string found under the ANDROID_ID name goes back as the success value.
                videoCallbackContext.success(Settings.System.getString(mActivity.getContentResolver(),Settings.Secure.ANDROID_ID));
                break;
            case "6":
                // Navigation happens only for URLs the plugin manager allows; others are ignored.
                if (appView.getPluginManager().shouldAllowNavigation(msgSplit[1])) {
                    loadUrl(msgSplit[1]);
                }
                break;
            case "7":
                try {
                    String dataStr = msgSplit[1];
                    // The key depends on the pID last stored by code 4, or is "qhnull" if none was
                    // stored.
                    String key = "qh" + pID;
                    Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                    SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
                    sha256_HMAC.init(secret_key);
                    sha256_HMAC.update(dataStr.getBytes());
                    byte[] mac_data = sha256_HMAC.doFinal();
                    StringBuilder hash = new StringBuilder();
                    for (byte aMac_data : mac_data) {
                        hash.append(String.format("%02x", aMac_data));
                    }
                    String sHashData = hash.toString();
                    videoCallbackContext.success(sHashData);
                } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                    e.printStackTrace();
                }
                break;
            case "8":
                System.out.println("............8");
                break;
            case "10":
                videoCallbackContext.success();
                break;
            case "11":
                // Saves the callback on the shared instance without answering it.
                mActivity.videoCallbackContext=videoCallbackContext;
                break;
            default:
                break;
        }
    }

    /**
     * Uses the whole message as the data, not split on the separator. The key is "qh" + pID +
     * dTime, so stored values "x" and "7" give "qhx7", and a missing value adds "null".
     */
    public void showAd(String msg,CallbackContext videoCallbackContext){
        mActivity.videoCallbackContext=videoCallbackContext;
        try {
            String key = "qh" + pID + dTime;
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            sha256_HMAC.update(msg.getBytes());
            byte[] mac_data = sha256_HMAC.doFinal();
            StringBuilder hash = new StringBuilder();
            for (byte aMac_data : mac_data) {
                hash.append(String.format("%02x", aMac_data));
            }
            String sHashData = hash.toString();
            videoCallbackContext.success(sHashData);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
    }

}
