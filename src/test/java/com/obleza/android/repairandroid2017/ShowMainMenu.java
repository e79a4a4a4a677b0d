/*
 * Drives main_menu once through MainMenuTest's helpers and dumps its view tree to standard output,
 * depth first in child order.
 */
package com.obleza.android.repairandroid2017;

import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and prints main_menu's screen: the text of
 * each TextView and Button, one a line. Not one of the tests: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainMenu {

    @Test
    public void show() throws Exception {
        main_menu menu = MainMenuTest.startApp();
        // The battery state that the system sends as a sticky broadcast. Robolectric would hand an
        // earlier one to the receiver inside registerReceiver, before onCreate has found its views;
        // the system delivers it later, on the main thread.
        menu.sendStickyBroadcast(MainMenuTest.battery(
                BatteryManager.BATTERY_HEALTH_GOOD, 4200, BatteryManager.BATTERY_STATUS_CHARGING));
        // Runs the queued delivery so the receiver has updated the status text before print reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        print(menu.findViewById(android.R.id.content));
    }

    /**
     * A TextView, Button included, prints its text and ends the branch; a ViewGroup recurses into
     * its children by index; any other view prints nothing. Multi-line text prints across several
     * lines.
     */
    static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
