/*
 * Runs a single-bar fast scan. A click hides the check image, disables the button, resets the
 * counters and starts a Timer that ticks every 400 ms on the UI thread. The first tick of each
 * scan tries freeStorage once through reflection. Every tick raises progress by a random 0 to 3
 * until it reaches 100. At 100 the timer stops, the bar and percent text are pinned at 100, the
 * check image shows and the button is re-enabled. The finish time is then logged, stored in the
 * "j" preferences and copied onto main_menu's static labels.
 */
package com.obleza.android.repairandroid2017;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class fast_scan extends AppCompatActivity {

    ProgressBar progressBar;
    Button repairButton;
    /**
     * running is true from a scan's first tick until that scan finishes; it makes freeStorage run
     * only once per scan.
     */
    boolean running = false;
    int progress, counter;
    ImageView okImage;
    TextView statusText;
    Random random = new Random();
    Timer timer;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    private String getPreference(String key) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        return preferences.getString(key, "");
    }   //Preference Getter

    /**
     * Every call passes "My_log", which is also the key read here, so each entry is joined to the
     * existing log with a newline.
     */
    private void appendLog(String key, String text) {
        String currentLog = getPreference("My_log");
        String newLog = currentLog + "\n";
        newLog += text;
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, newLog);
        editor.commit();
    } //For Logs Appending

    private void startScan() {

        repairButton.setText(getString(R.string.run));

        appendLog("My_log",getString(R.string.StartTime,dateFormat.format(new Date())));

        Toast.makeText(getApplicationContext(), getString(R.string.SAR), Toast.LENGTH_LONG).show();

        timer = new Timer();
        // The Timer thread cannot touch views, so every tick posts its work to the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // This runs only on the first tick after a click, because running stays
                        // true until completion.
                        if (!running) {
                            invokeFreeStorage();
                            running = true;
                        }
                        progress += random.nextInt(4);
                        // Example: at 98, a step of 3 gives 101, which takes the else branch and
                        // is displayed as 100.
                        if (progress < 100) {

                            progressBar.setProgress(progress);
                            // The text puts the percent sign first, for example "%42".
                            statusText.setText("%" + progress);


                        } else {

                            Toast.makeText(getApplicationContext(), getString(R.string.complate), Toast.LENGTH_LONG).show();
                            repairButton.setText(getString(R.string.start));
                            // Cancelling first stops further ticks before the finish work runs, so
                            // the completion branch runs once per scan.
                            timer.cancel();

                            progress = 100;
                            progressBar.setProgress(progress);
                            statusText.setText("%" + progress);
                            repairButton.setEnabled(true);
                            // Resetting this lets the next scan call freeStorage again on its
                            // first tick.
                            running = false;

                            okImage.setVisibility(View.VISIBLE);

                            appendLog("My_log",getString(R.string.ComplateTime,dateFormat.format(new Date())));

                            // These values must be written before the label updates below, because
                            // the labels read them back from the preferences.
                            setPreference("fast_repair_time", dateFormat.format(new Date()));
                            setPreference("last_scan_type", "Fast Scan");

                            // Writing main_menu's static TextViews changes the menu screen that
                            // lies underneath this one.
                            main_menu.lastFastScanText.setText(getPreference("fast_repair_time"));
                            main_menu.lastScanTypeText.setText("Last Scan Type: " + getPreference("last_scan_type"));
                        }
                    }
                });
            }
        }, 400, 400);
    }

    private void setPreference(String key, String value) {
        SharedPreferences preference = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putString(key, value);
        edit.commit();
    } //Preference Setter

    // Calls the hidden PackageManager.freeStorage method through reflection
    void invokeFreeStorage() {
        try {
            PackageManager pm = getPackageManager();
            Method[] methods = pm.getClass().getDeclaredMethods();
            for (Method m : methods) {
                if (m.getName().equals("freeStorage")) {
                    // Unlike the deep scan screen, no flag records success here. Any failure, such
                    // as a parameter mismatch, ends up in the empty catch.
                    m.invoke(pm, 0L, null);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_scan);

        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);


        progressBar = (ProgressBar) findViewById(R.id.pb);
        repairButton = (Button) findViewById(R.id.button_repair);
        okImage = (ImageView) findViewById(R.id.imageView_repair_ok);
        statusText = (TextView) findViewById(R.id.textView_ProgStatus);

        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okImage.setVisibility(View.INVISIBLE);

                repairButton.setEnabled(false);

                // This reset is required because a finished scan leaves progress at 100; otherwise
                // the next scan would complete on its first tick.
                progress = 0;

                counter = 0;

                startScan();

            }
        });

    }

    @Override
    protected void onDestroy() {
        // A scan still running stops with its screen.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
