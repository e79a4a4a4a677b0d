/*
 * Runs the home screen. It shows the stored last fast scan time, last deep scan time and last scan
 * type, read from the "j" preferences, along with live OS and battery figures supplied by a
 * broadcast receiver. Buttons open the fast_scan and MainActivity screens, a log dialog and a
 * device info dialog. When an interstitial ad has loaded, a scan button shows it first and opens
 * the scan screen once the ad is closed. Four TextViews are public static so the scan screens can
 * write results directly onto this screen. They are assigned in onCreate, and the receiver lives
 * from onCreate until onDestroy.
 */
package com.obleza.android.repairandroid2017;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class main_menu extends AppCompatActivity {

    Button fastScanButton, deepScanButton, logsButton, infoButton;
    /**
     * These static fields point at the views of the most recently created main_menu; the scan
     * screens write to them when a scan finishes.
     */
    public static TextView lastFastScanText, lastDeepScanText, systemStatusText, lastScanTypeText;
    AdRequest adRequest;
    /**
     * When true, both scan buttons open their screens directly and skip the interstitial.
     */
    boolean skipAds = false;
    private InterstitialAd interstitialAd;
    /**
     * The receiver is registered on this context, and onDestroy must unregister it on the same
     * one.
     */
    private Context appContext;

    private String getPreference(String key) {
        SharedPreferences preference = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        return preference.getString(key, "");
    }

    /**
     * This stores "" instead of removing the key. getPreference also defaults to "", so reading
     * afterwards gives the same result either way.
     */
    private void clearPreference(String key) {
        SharedPreferences preference = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putString(key, "");
        edit.commit();
    }

    /**
     * The dialog shows the log as it was when opened. Clear does not refresh the text; it wipes
     * the stored log and closes the dialog.
     */
    void showLogs() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(main_menu.this);

        LayoutInflater li = getLayoutInflater();
        View dialogView = li.inflate(R.layout.alertdialog_custom_view, null);
        dialogBuilder.setView(dialogView);

        Button backButton = (Button) dialogView.findViewById(R.id.btn_back);
        Button clearBtn = (Button) dialogView.findViewById(R.id.dialog_clear_btn);
        TextView historyFromPrefs = (TextView) dialogView.findViewById(R.id.history_dialog_tv);
        historyFromPrefs.setMovementMethod(new ScrollingMovementMethod());

        // The text appears exactly as stored, with the newlines added by the scan screens'
        // appendLog separating entries.
        historyFromPrefs.setText(getPreference("My_log"));

        // The dialog is created after setView and held in a final variable so the button listeners
        // can close it.
        final AlertDialog dialog = dialogBuilder.create();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPreference("My_log");
                Toast.makeText(getApplicationContext(), "All Logs Cleaned.", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });

        dialog.show();


    }

    /**
     * Builds one HTML string with a bold app name and description, then an underlined title, then
     * one paragraph per build field with a bold label. Html.fromHtml renders it into the scrolling
     * text of a dialog.
     */
    void showDeviceInfo() {
        String SPACE = "<p></p>";

        String CODENAME = Build.VERSION.CODENAME;
        String INCREMENTAL = Build.VERSION.INCREMENTAL;
        String RELEASE = Build.VERSION.RELEASE;
        int SDK_INT = Build.VERSION.SDK_INT;
        String BOARD = Build.BOARD;
        String BOOTLOADER = Build.BOOTLOADER;
        String BRAND = Build.BRAND;
        String DEVICE = Build.DEVICE;
        String DISPLAY = Build.DISPLAY;
        String HARDWARE = Build.HARDWARE;
        String HOST = Build.HOST;
        String MANUFACTURER = Build.MANUFACTURER;
        String MODEL = Build.MODEL;
        String PRODUCT = Build.PRODUCT;
        String SERIAL = Build.SERIAL;
        String USER = Build.USER;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(main_menu.this);

        LayoutInflater li = getLayoutInflater();
        View dialogView = li.inflate(R.layout.info_dialog, null);
        dialogBuilder.setView(dialogView);

        Button backButton = (Button) dialogView.findViewById(R.id.info_dialog_back_btn);

        // The info layout reuses the id history_dialog_tv for its text view.
        TextView infoText = (TextView) dialogView.findViewById(R.id.history_dialog_tv);
        infoText.setMovementMethod(new ScrollingMovementMethod());


        String appName = "<b>" + getString(R.string.app_name_dialog) + "</b>";
        String appDesc = appName + "<p>" + getString(R.string.cg) + "</p>";

        String line1 = appDesc + SPACE;
        String sysInfoTitle = "<u>===System Information===</u>";
        String codeName = "<b>CODE NAME :</b> ";
        String incremental = "<b>INCREMENTAL :</b> ";
        String release = "<b>RELEASE :</b> ";
        String sdk = "<b>SDK VERSION :</b> ";
        String board = "<b>BOARD :</b> ";
        String bootloader = "<b>BOOTLOADER :</b> ";
        String brand = "<b>BRAND :</b> ";
        String device = "<b>DEVICE :</b> ";
        String display = "<b>DISPLAY :</b> ";
        String hardware = "<b>HARDWARE :</b> ";
        String host = "<b>HOST :</b> ";
        String manufacturer = "<b>MANUFACTURER :</b> ";
        String model = "<b>MODEL :</b> ";
        String product = "<b>PRODUCT :</b> ";
        String serial = "<b>SERIAL :</b> ";
        String user = "<b>USER :</b> ";

        // Each step appends one paragraph to the previous string, so line18 holds the full text in
        // the order of the fields above.
        String line02 = line1 + sysInfoTitle;
        String line03 = line02 + "<p>" + codeName + CODENAME;
        String line04 = line03 + "<p>" + incremental + INCREMENTAL;
        String line05 = line04 + "<p>" + release + RELEASE;
        String line06 = line05 + "<p>" + sdk + SDK_INT;
        String line07 = line06 + "<p>" + board + BOARD;
        String line08 = line07 + "<p>" + bootloader + BOOTLOADER;
        String line09 = line08 + "<p>" + brand + BRAND;
        String line10 = line09 + "<p>" + device + DEVICE;
        String line11 = line10 + "<p>" + display + DISPLAY;
        String line12 = line11 + "<p>" + hardware + HARDWARE;
        String line13 = line12 + "<p>" + host + HOST;
        String line14 = line13 + "<p>" + manufacturer + MANUFACTURER;
        String line15 = line14 + "<p>" + model + MODEL;
        String line16 = line15 + "<p>" + product + PRODUCT;
        String line17 = line16 + "<p>" + serial + SERIAL;
        String line18 = line17 + "<p>" + user + USER;

        // Html.fromHtml turns the tags into bold, underlined and paragraph-broken styled text for
        // the TextView.
        infoText.setText(Html.fromHtml(line18 + "</html>"));


        final AlertDialog dialog = dialogBuilder.create();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();


    }    //Displays Device System Info

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        // The interstitial is requested once, when the menu is created; both scan buttons share
        // it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // This first listener does nothing. A scan button replaces it, just after showing the ad,
        // with one that launches its screen.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });

//Native ad
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        appContext = getApplicationContext();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registering and fills the status text at once.
        IntentFilter batt_filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered on the application context, not on this activity, until onDestroy.
        appContext.registerReceiver(batteryReceiver, batt_filter);

        fastScanButton = (Button) findViewById(R.id.button_fast);
        lastFastScanText = (TextView) findViewById(R.id.textView_last_fast_scan);
        lastDeepScanText = (TextView) findViewById(R.id.textView_last_deep_scan);
        logsButton = (Button) findViewById(R.id.button_see_logs);
        infoButton = (Button) findViewById(R.id.button_see_info);
        systemStatusText = (TextView) findViewById(R.id.textView_systemStatus);
        // These static labels must be assigned before a scan screen finishes, because the scan
        // screens write to them directly.
        lastScanTypeText = (TextView) findViewById(R.id.textView_lastScanType);


        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceInfo();
            }
        });

        logsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogs();
            }
        });

        fastScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The intent is final so the ad listener created below can still launch it after
                // the ad closes.
                final Intent intent = new Intent(getApplicationContext(), fast_scan.class);

                if (!skipAds) {

                    // If no ad has loaded yet, the scan screen opens immediately without waiting.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // The listener is set after show; it replaces any earlier one, so closing
                        // this ad opens the screen for the button that was pressed.
                        interstitialAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdClosed() {

                                super.onAdClosed();
                                startActivity(intent);


                            }

                        });
                    } else {

                        startActivity(intent);
                    }

                } else {

                    startActivity(intent);
                }

            }
        });   //Condition to start the Fast Scan
        deepScanButton = (Button) findViewById(R.id.button_deep);
        deepScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works like the fast scan button but opens MainActivity, which runs the
                // three-stage deep scan.
                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);


                if (!skipAds) {

                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // This replaces the listener set by the other button too, so the ad's
                        // close always follows the latest click.
                        interstitialAd.setAdListener(new AdListener() {

                            @Override
                            public void onAdClosed() {

                                super.onAdClosed();

                                startActivity(intent);


                            }

                        });
                    } else {

                        startActivity(intent);
                    }

                } else {

                    startActivity(intent);
                }

            }
        });    //Deep Scan Clicked


        // Before the first scan these keys are missing and read as "", so the labels start blank
        // and the type shows only "Last Scan Type: ".
        lastFastScanText.setText(getPreference("fast_repair_time"));
        lastDeepScanText.setText(getPreference("deep_repair_time"));

        lastScanTypeText.setText("Last Scan Type: " + getPreference("last_scan_type"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering in onDestroy stops broadcasts from reaching systemStatusText after this
        // screen has been destroyed.
        appContext.unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String health = "";
            // The default 0, or any value matching none of the checked constants, leaves health as
            // an empty string.
            int health_in = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            if (health_in == BatteryManager.BATTERY_HEALTH_COLD) {
                health = "COLD";
            } else if (health_in == BatteryManager.BATTERY_HEALTH_DEAD) {
                health = "DEAD";
            } else if (health_in == BatteryManager.BATTERY_HEALTH_GOOD) {
                health = "GOOD";
            } else if (health_in == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                health = "OVER HEAT";
            } else if (health_in == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                health = "OVER VOLTAGE";
            } else if (health_in == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
                health = "UNKNOWN";
            } else if (health_in == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                health = "UNSPECIFIED FAILURE";
            }
            // This first setText replaces the old text, so repeated broadcasts do not pile up; the
            // two later calls append through getText.
            systemStatusText.setText("OS Version: " + Build.VERSION.RELEASE + "\n" + "Battery Health : " + health + "\n");

            // The extra is in millivolts, and multiplying by 0.001 gives volts; for example 4200
            // shows as about 4.2 V, and a missing extra shows 0.0 V.
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            systemStatusText.setText(systemStatusText.getText() + "Battery Voltage: " + voltage * 0.001 + " V" + "\n");

            // The default -1 matches none of the status constants, so the status line stays blank
            // when the extra is missing.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            String battStatus = "";
            if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                battStatus = "UNKNOWN";
            } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                battStatus = "CHARGING";
            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                battStatus = "DISCHARGING";
            } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                battStatus = "NOT CHARGING";
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                battStatus = "FULL";
            }
            systemStatusText.setText(systemStatusText.getText() + "Battery Status: " + battStatus + "\n");


        }

    };

}
