/*
 * Robolectric tests that run each scan screen to completion from main_menu and check what it
 * stores and what the menu then shows. open starts the screen from the intent the menu's button
 * fired. Each test then swaps the screen's random field for STEPS_OF_60 so progress is
 * predictable. runScan clicks repair and waits in real time for the screen's timer, and
 * assertStoredAndLogged checks the preferences.
 */
package com.obleza.android.repairandroid2017;

import static com.obleza.android.repairandroid2017.MainMenuTest.prefs;
import static com.obleza.android.repairandroid2017.MainMenuTest.startApp;
import static com.obleza.android.repairandroid2017.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** Steps of 60, so that each bar passes 100 on its second tick. */
    static final Random STEPS_OF_60 = new Random() {
        @Override
        public int nextInt(int bound) {
            return 60;
        }
    };

    /** Clicks the scan button and lets the real 400 ms timer tick, at most 10 s, until it is enabled again. */
    static void runScan(Activity scan) throws InterruptedException {
        Button repair = scan.findViewById(R.id.button_repair);
        repair.performClick();
        // Checked right after the click, before any tick: a running scan disables the button and
        // relabels it with R.string.run.
        assertFalse(repair.isEnabled());
        assertEquals(scan.getString(R.string.run), text(repair));
        // Thread.sleep lets the real clock move so the timer fires, and idle() runs what it posted
        // to the main looper; after 100 waits the next assert fails.
        for (int i = 0; i < 100 && !repair.isEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(repair.isEnabled());
        assertEquals(scan.getString(R.string.start), text(repair));
    }

    static <T extends Activity> T open(main_menu menu, int button, Class<T> screen) {
        menu.findViewById(button).performClick();
        // The screen receives the very intent the menu fired, extras included, while the menu
        // stays live so its views can be read afterwards.
        return Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Checks the stored finish time and scan type and the start and finish lines of the log; returns the time. */
    static String assertStoredAndLogged(Activity scan, String timeKey, String scanType) {
        String time = prefs().getString(timeKey, "");
        // The time must match yyyy.MM.dd HH:mm:ss, for example 2026.12.01 10:00:00.
        assertTrue(time.matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(scanType, prefs().getString("last_scan_type", ""));
        // The log begins with a newline, so split yields an empty first element, then the start
        // line and the finish line: three elements for one scan on fresh preferences.
        String[] log = prefs().getString("My_log", "").split("\n");
        assertEquals(3, log.length);
        // Formatting with an empty argument leaves the label's text before the time, which serves
        // as the expected prefix.
        assertTrue(log[1].startsWith(scan.getString(R.string.StartTime, "")));
        assertTrue(log[2].startsWith(scan.getString(R.string.ComplateTime, "")));
        return time;
    }

    @Test
    public void fastScanFillsTheBarThenStoresAndShowsItsTime() throws Exception {
        main_menu menu = startApp();
        fast_scan scan = open(menu, R.id.button_fast, fast_scan.class);
        scan.random = STEPS_OF_60;
        runScan(scan);

        assertEquals(100, scan.progressBar.getProgress());
        assertEquals("%100", text(scan.statusText));
        assertEquals(View.VISIBLE, scan.okImage.getVisibility());
        String time = assertStoredAndLogged(scan, "fast_repair_time", "Fast Scan");
        // The same menu instance shows the new time without a new startApp.
        assertEquals(time, text(menu.findViewById(R.id.textView_last_fast_scan)));
        assertEquals("Last Scan Type: Fast Scan", text(menu.findViewById(R.id.textView_lastScanType)));
    }

    @Test
    public void deepScanWalksAllThreeStagesThenStoresAndShowsItsTime() throws Exception {
        main_menu menu = startApp();
        MainActivity scan = open(menu, R.id.button_deep, MainActivity.class);
        scan.random = STEPS_OF_60;
        runScan(scan);

        assertEquals(100, scan.systemProgress.getProgress());
        assertEquals(100, scan.bootProgress.getProgress());
        assertEquals(100, scan.fileSystemProgress.getProgress());
        assertEquals(View.VISIBLE, scan.repairOkImage.getVisibility());
        assertEquals(View.VISIBLE, scan.bootOkImage.getVisibility());
        assertEquals(View.VISIBLE, scan.fileOkImage.getVisibility());
        String time = assertStoredAndLogged(scan, "deep_repair_time", "Deep Scan");
        // Only presence is checked for last_scan; its format is not asserted.
        assertFalse(prefs().getString("last_scan", "").isEmpty());
        assertEquals(time, text(menu.findViewById(R.id.textView_last_deep_scan)));
        assertEquals("Last Scan Type: Deep Scan", text(menu.findViewById(R.id.textView_lastScanType)));
    }
}
