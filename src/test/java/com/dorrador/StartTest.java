package com.dorrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrador.deadDiary.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appLoadsItsLaunchPageAndRegistersItself() {
        MainActivity activity = Launch.start(MainActivity.class, null);
        assertEquals("http://localhost/index.html", Launch.shownUrl(activity));
        assertSame(activity, MainActivity.getMainActivity());
        // Without the background extra the task stays in front.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void demoAppLoadsItsLaunchPageAndRegistersItself() {
        com.dorrador.deadDiaryDemo.MainActivity activity = Launch.start(com.dorrador.deadDiaryDemo.MainActivity.class, null);
        assertEquals("http://localhost/index.html", Launch.shownUrl(activity));
        assertSame(activity, com.dorrador.deadDiaryDemo.MainActivity.getMainActivity());
    }

    @Test
    public void startInBackgroundMovesTheTaskBack() {
        // Only the intent handed to buildActivity carries the extra, and setup starts the activity
        // with that intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("cdvStartInBackground", true);
        MainActivity activity = Launch.start(MainActivity.class, intent);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Moving to the back does not stop the launch page from loading.
        assertEquals("http://localhost/index.html", Launch.shownUrl(activity));
    }
}
