/*
 * Exercises each message the plugin accepts by sending it through the started app's plugin
 * manager. Each test then checks the reply text from Reply.toString, the URL shown afterwards, or
 * the fields the call leaves on the activity. A message is a number, optionally followed by #&#
 * and an argument. Some calls depend on earlier ones: the player id and time stored by messages 4
 * and 3 feed later signatures, so tests send those first.
 */
package com.dorrador.myplugin;

import static com.dorrador.Launch.call;
import static com.dorrador.Launch.shownUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.provider.Settings;

import com.dorrador.Launch;
import com.dorrador.deadDiary.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job of the plugin, called through the started app's own plugin manager. */
@RunWith(RobolectricTestRunner.class)
public class mypluginTest {

    /**
     * The text Reply.toString gives for an ERROR reply whose message is this JSON string.
     */
    private static final String REFUSAL = "ERROR \"Expected one non-empty string argument.\"";

    private MainActivity activity;

    @Before
    public void startApp() {
        // Each test gets a new activity, so fields set by one test's calls are not on the next
        // test's activity.
        activity = Launch.start(MainActivity.class, null);
    }

    @Test
    public void reloadLoadsTheStartPage() throws Exception {
        // Leaves the start page first, so the later assertion can only pass if the call loads it
        // again.
        Launch.webView(activity).loadUrl("http://localhost/other.html");
        assertEquals("http://localhost/other.html", shownUrl(activity));
        call(activity, "coolMethod", "1");
        assertEquals("http://localhost/index.html", shownUrl(activity));
    }

    @Test
    public void signsWithTheAppKey() throws Exception {
        // Fixed digest for the input abc; changing the key or the message format changes it.
        assertEquals("OK \"7b6a29cd6ab9a287385eda1e466f154b4f27296c841772cb2fb4bbba5dfeb386\"",
                call(activity, "coolMethod", "2#&#abc").toString());
    }

    @Test
    public void keepsTimeAndPlayerId() throws Exception {
        assertEquals("OK \"OK\"", call(activity, "coolMethod", "3#&#t1").toString());
        assertEquals("OK \"OK\"", call(activity, "coolMethod", "4#&#p1").toString());
        assertEquals("t1", activity.dTime);
        assertEquals("p1", activity.pID);
    }

    @Test
    public void repliesTheDeviceId() throws Exception {
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
        assertEquals("OK \"device42\"", call(activity, "coolMethod", "5").toString());
    }

    @Test
    public void navigatesOnlyWhereTheAllowListPermits() throws Exception {
        call(activity, "coolMethod", "6#&#http://localhost/page.html");
        assertEquals("http://localhost/page.html", shownUrl(activity));
        // This address is refused, so the page from the previous call stays shown.
        call(activity, "coolMethod", "6#&#https://example.com/");
        assertEquals("http://localhost/page.html", shownUrl(activity));
    }

    @Test
    public void signsWithThePlayerKey() throws Exception {
        call(activity, "coolMethod", "4#&#p1");
        // Same input as the app-key test, but a different digest once a player id is stored.
        assertEquals("OK \"9b7933e1ad53cb90e0d9966740a0c5f47e0493825149b633897f7efd52b7e8dd\"",
                call(activity, "coolMethod", "7#&#abc").toString());
    }

    @Test
    public void logsAcksAndKeepsTheCallback() throws Exception {
        // Message 8 is handled without a reply: call returns a Reply, but its result stays null.
        assertNull(call(activity, "coolMethod", "8").result);
        assertEquals("OK \"OK\"", call(activity, "coolMethod", "10").toString());
        Launch.Reply kept = call(activity, "coolMethod", "11");
        assertNull(kept.result);
        // Message 11 keeps the callback on the activity for a later reply instead of answering
        // now.
        assertSame(kept, activity.videoCallbackContext);
    }

    @Test
    public void signsAnAdRequestAndKeepsItsCallback() throws Exception {
        call(activity, "coolMethod", "4#&#p1");
        call(activity, "coolMethod", "3#&#t1");
        Launch.Reply reply = call(activity, "showAd", "abc");
        // The demo app is expected to give this same digest for the same player id, time and
        // input.
        assertEquals("OK \"614e3bb3151ffecec9ea838db49930d9b77eb831433faffd7507da813fd87042\"", reply.toString());
        assertSame(reply, activity.videoCallbackContext);
    }

    @Test
    public void refusesBadCalls() throws Exception {
        assertEquals(REFUSAL, call(activity, "coolMethod", "").toString());
        assertEquals(REFUSAL, call(activity, "showAd", "").toString());
        // An unknown action makes execute return false, so call gives null rather than a Reply.
        assertNull(call(activity, "unknown", "1"));
    }

    @Test
    public void demoAppHandsCallsToItsOwnActivity() throws Exception {
        com.dorrador.deadDiaryDemo.MainActivity demo = Launch.start(com.dorrador.deadDiaryDemo.MainActivity.class, null);
        call(demo, "coolMethod", "4#&#p1");
        call(demo, "coolMethod", "3#&#t1");
        assertEquals("p1", demo.pID);
        assertEquals("OK \"614e3bb3151ffecec9ea838db49930d9b77eb831433faffd7507da813fd87042\"",
                call(demo, "showAd", "abc").toString());
    }
}
