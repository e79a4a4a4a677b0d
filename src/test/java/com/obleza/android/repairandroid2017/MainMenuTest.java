/*
 * Robolectric tests of the launcher screen, main_menu, each starting it as the system would and
 * checking it through its views and the private preferences file "j". They cover the scan times
 * and last scan type read at start, the status text driven by ACTION_BATTERY_CHANGED broadcasts,
 * the screens each scan button starts, and the logs and info dialogs. The static helpers startApp,
 * prefs, text and battery are imported by ScanTest and ShowMainMenu. Robolectric gives each test a
 * fresh application, so preferences written in one test are not seen in the next.
 */
package com.obleza.android.repairandroid2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** Starts the activity that the manifest names the launcher, as the system does. */
    static main_menu startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity and returns
        // null if none is declared, in which case the next line throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name so the test follows the manifest instead of naming
        // main_menu; asSubclass throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views are laid out
        // before a test reads them; the cast fails if the launcher is not main_menu.
        return (main_menu) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /**
     * Anything written here before startApp is what the started menu finds.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("j", Context.MODE_PRIVATE);
    }

    /**
     * Throws ClassCastException for a view that is not a TextView; Button is a TextView, so button
     * labels work too.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Only health, voltage in millivolts and status are set; other extras such as level are
     * absent. For example, battery(GOOD, 4200, CHARGING) is expected to show as "4.2 V".
     */
    static Intent battery(int health, int voltage, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void startShowsStoredScanTimesAndBlanksBeforeAnyScan() throws Exception {
        main_menu menu = startApp();
        // With no stored values the time views are empty, and the scan type label keeps its prefix
        // with nothing after it.
        assertEquals("", text(menu.findViewById(R.id.textView_last_fast_scan)));
        assertEquals("", text(menu.findViewById(R.id.textView_last_deep_scan)));
        assertEquals("Last Scan Type: ", text(menu.findViewById(R.id.textView_lastScanType)));

        prefs().edit().putString("fast_repair_time", "2026.12.01 10:00:00")
                .putString("deep_repair_time", "2026.12.02 11:30:00")
                .putString("last_scan_type", "Deep Scan").commit();
        // A second menu is started, not the first recreated, so the stored values are read as on a
        // fresh launch.
        menu = startApp();
        assertEquals("2026.12.01 10:00:00", text(menu.findViewById(R.id.textView_last_fast_scan)));
        assertEquals("2026.12.02 11:30:00", text(menu.findViewById(R.id.textView_last_deep_scan)));
        assertEquals("Last Scan Type: Deep Scan", text(menu.findViewById(R.id.textView_lastScanType)));
    }

    @Test
    public void systemStatusFollowsTheBatteryBroadcast() throws Exception {
        main_menu menu = startApp();
        // idle() runs the delivery that Robolectric queued on the main looper; without it the
        // status view would still hold its earlier text.
        menu.sendStickyBroadcast(battery(
                BatteryManager.BATTERY_HEALTH_GOOD, 4200, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        View status = menu.findViewById(R.id.textView_systemStatus);
        // The expected layout puts each field on its own line, shows 4200 mV as 4.2 V, and has a
        // space before the colon only after Health.
        assertEquals("OS Version: " + Build.VERSION.RELEASE + "\nBattery Health : GOOD\n"
                + "Battery Voltage: 4.2 V\nBattery Status: CHARGING\n", text(status));

        // Six healths are paired with four statuses by i % 4: i = 4 (UNKNOWN health) gets
        // statuses[0], UNKNOWN status, and i = 5 gets DISCHARGING.
        int[] healths = {BatteryManager.BATTERY_HEALTH_COLD, BatteryManager.BATTERY_HEALTH_DEAD,
                BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE,
                BatteryManager.BATTERY_HEALTH_UNKNOWN, BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE};
        // OVERHEAT must appear as "OVER HEAT", with a space.
        String[] healthNames = {"COLD", "DEAD", "OVER HEAT", "OVER VOLTAGE", "UNKNOWN", "UNSPECIFIED FAILURE"};
        int[] statuses = {BatteryManager.BATTERY_STATUS_UNKNOWN, BatteryManager.BATTERY_STATUS_DISCHARGING,
                BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_FULL};
        String[] statusNames = {"UNKNOWN", "DISCHARGING", "NOT CHARGING", "FULL"};
        for (int i = 0; i < healths.length; i++) {
            // A plain broadcast reaches only receivers already registered, so this checks the live
            // receiver rather than the sticky replay.
            menu.sendBroadcast(battery(healths[i], 3700, statuses[i % statuses.length]));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(text(status).contains("Battery Health : " + healthNames[i] + "\n"));
            assertTrue(text(status).contains("Battery Status: " + statusNames[i % statuses.length] + "\n"));
        }

        // An intent with no extras must leave health and status empty and the voltage at 0.0 V
        // rather than fail.
        menu.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(status).endsWith("Battery Health : \nBattery Voltage: 0.0 V\nBattery Status: \n"));

        // A menu that is rotated and then closed leaves no receiver behind.
        int receivers = shadowOf(menu.getApplication()).getReceiversForIntent(battery(0, 0, 0)).size();
        // A separate instance goes through create, a configuration-change recreate and destroy;
        // the count must match the one taken before, so every instance that registers must
        // unregister.
        Robolectric.buildActivity(main_menu.class).setup().recreate().destroy();
        assertEquals(receivers, shadowOf(menu.getApplication()).getReceiversForIntent(battery(0, 0, 0)).size());
    }

    @Test
    public void scanButtonsOpenTheScanScreens() throws Exception {
        main_menu menu = startApp();
        // getNextStartedActivity pops the oldest started intent, so each click must start exactly
        // one activity for the second check to see the deep scan's intent.
        menu.findViewById(R.id.button_fast).performClick();
        assertEquals(fast_scan.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The deep scan button opens MainActivity.
        menu.findViewById(R.id.button_deep).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsDialogShowsClearsAndCloses() throws Exception {
        // The seeded log uses the leading-newline form that the scans append.
        prefs().edit().putString("My_log", "\nStart Time: 2026.12.01 10:00:00").commit();
        main_menu menu = startApp();
        menu.findViewById(R.id.button_see_logs).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\nStart Time: 2026.12.01 10:00:00", text(dialog.findViewById(R.id.history_dialog_tv)));
        // Clearing must store "" rather than remove the key; removal would make getString return
        // the null default and fail the next check.
        dialog.findViewById(R.id.dialog_clear_btn).performClick();
        assertEquals("", prefs().getString("My_log", null));
        assertEquals("All Logs Cleaned.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Reopening after the clear shows the dialog reads the stored log again each time it
        // opens.
        menu.findViewById(R.id.button_see_logs).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("", text(dialog.findViewById(R.id.history_dialog_tv)));
        dialog.findViewById(R.id.btn_back).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * The info dialog reuses the history_dialog_tv id for its text.
     */
    @Test
    public void infoDialogShowsTheAppAndDevice() throws Exception {
        main_menu menu = startApp();
        menu.findViewById(R.id.button_see_info).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String info = text(dialog.findViewById(R.id.history_dialog_tv));
        assertTrue(info.startsWith(menu.getString(R.string.app_name_dialog)));
        assertTrue(info.contains(menu.getString(R.string.cg)));
        assertTrue(info.contains("MODEL : " + Build.MODEL));
        // No literal bold tag may remain, so any HTML in the source text must not reach the view
        // as raw characters.
        assertFalse(info.contains("<b>"));
        dialog.findViewById(R.id.info_dialog_back_btn).performClick();
        assertFalse(dialog.isShowing());
    }
}
