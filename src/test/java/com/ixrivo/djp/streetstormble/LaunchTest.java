/*
 * Checks the launch path: Activity_Intro hides its action bar and after two seconds starts
 * MainActivity and finishes, MainActivity opens on Activity_Home while its other two tabs start
 * Activity_Download_Real and Activity_Download_Dfu, and Activity_Home's indicator alternates
 * between two drawables until the screen is destroyed.
 */
package com.ixrivo.djp.streetstormble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The intro, the tabs and the home indicator. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void introHidesItsBarAndOpensTheTabsAfterTwoSeconds() {
        Activity_Intro intro = Robolectric.buildActivity(Activity_Intro.class).setup().get();
        assertFalse(intro.getSupportActionBar().isShowing());
        // At 1900 ms the intro is still open; the next 100 ms reach the two-second mark and it
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(intro.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsOpenOnHomeAndTheOtherTwoForwardToTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.getTabHost();
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals("Tab01", tabs.getCurrentTabTag());
        assertTrue(main.getCurrentActivity() instanceof Activity_Home);
        tabs.setCurrentTab(1);
        // Tab 1's activity finishes at once and hands over to Activity_Download_Real, while tab 2
        // keeps Activity_Info as its content and still starts Activity_Download_Dfu.
        assertTrue(main.getCurrentActivity().isFinishing());
        assertEquals(Activity_Download_Real.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
        tabs.setCurrentTab(2);
        assertTrue(main.getCurrentActivity() instanceof Activity_Info);
        assertEquals(Activity_Download_Dfu.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeIndicatorBlinksBlackThenWhiteUntilTheScreenIsGone() throws InterruptedException {
        ActivityController<Activity_Home> home = Robolectric.buildActivity(Activity_Home.class).setup();
        assertEquals(R.drawable.indicatewhite, background());
        // Run.until sleeps in real time between rounds, so the blinker's own timing has passed
        // when each drawable is seen.
        Run.until(() -> background() == R.drawable.indicateblack);
        Run.until(() -> background() == R.drawable.indicatewhite);
        home.destroy();
        // A blinker still running after destroy would overwrite the 2 within 600 ms of real time,
        // so an unchanged value shows the blinking stopped.
        Activity_Home.blinkState = 2; // a blink would set 0 or 1
        Thread.sleep(600);
        assertEquals(2, Activity_Home.blinkState);
    }

    /**
     * Reads the resource id the indicator's current background drawable was created from.
     */
    private static int background() {
        return shadowOf(Activity_Home.indicatorImage.getBackground()).getCreatedFromResId();
    }
}
