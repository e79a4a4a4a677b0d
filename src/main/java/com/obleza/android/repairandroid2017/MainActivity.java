/*
 * Runs a three-stage deep scan screen. A click starts a Timer whose ticks run on the UI thread.
 * Each tick adds a random 0 to 3 to a shared progress counter and fills the bar for the current
 * stage. When progress passes 100, that stage's check image appears and stage moves on. After the
 * third stage the timer stops, the button comes back, and the finish times go into the "j"
 * preference file and onto main_menu's static labels. Until one call succeeds, each tick also
 * tries to free storage through reflection.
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
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    Button repairButton;
    ProgressBar systemProgress, bootProgress, fileSystemProgress;
    private Timer timer;
    /**
     * The pattern gives year.month.day followed by 24-hour time; it stamps both the log lines and
     * the deep scan time that main_menu displays.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    ImageView repairOkImage, bootOkImage, fileOkImage;
    String deepRepairKey = "deep_repair_time", scanTypeKey = "last_scan_type", scanTimeKey = "last_scan";
    Random random = new Random();
    /**
     * stage picks the bar to fill: 1 is system, 2 is boot, 3 is file system. progress restarts at
     * 0 for each stage, and both keep their values between ticks.
     */
    private int progress = 0, stage = 1;
    /**
     * Stays false until a freeStorage call returns without throwing, so each tick retries until
     * then. Nothing here resets it, so later scans in the same activity skip the call.
     */
    private boolean storageFreed = false;
    boolean running = false;

    /**
     * All screens share private preference file "j". A missing key reads as "", so labels show
     * blank text before the first scan.
     */
    private String getPreference(String key) {
        SharedPreferences preference = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        return preference.getString(key, "");
    }

    private void setPreference(String key, String value) {
        SharedPreferences preference = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        SharedPreferences.Editor edit = preference.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * The old text is always read from "My_log" while the result is stored under key; every caller
     * passes "My_log", so each call adds one line. On an empty log the stored text begins with a
     * newline, since "" becomes "\n" plus text.
     */
    private void appendLog(String key, String text) {
        String currentLog = getPreference("My_log");
        String newLog = currentLog + "\n";
        newLog += text;
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("j", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, newLog);
        editor.commit();
    }
    void startRepair(){

        appendLog("My_log",getString(R.string.StartTime,dateFormat.format(new Date())));

        Toast.makeText(getApplicationContext(), getString(R.string.SAR), Toast.LENGTH_LONG).show();

        //Resetting All

        repairOkImage.setVisibility(View.INVISIBLE);
        bootOkImage.setVisibility(View.INVISIBLE);
        fileOkImage.setVisibility(View.INVISIBLE);
        systemProgress.setProgress(0);
        bootProgress.setProgress(0);
        fileSystemProgress.setProgress(0);
        repairButton.setText(getString(R.string.run));
        // With the button disabled, a second click cannot start another timer that would share
        // progress and stage with this one.
        repairButton.setEnabled(false);

        // The Timer runs its task on its own background thread, so each tick hands the view
        // updates to the UI thread through runOnUiThread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // The step averages 1.5, so a stage needs around 67 ticks to pass 100,
                        // close to 27 seconds at one tick every 400 ms.
                        progress += random.nextInt(4);

                        switch (stage) {
                            case 1:

                                systemProgress.setProgress(progress);

                                if (!storageFreed) {

                                    invokeFreeStorage();
                                }


                                break;
                            case 2:

                                bootProgress.setProgress(progress);

                                if (!storageFreed) {

                                    invokeFreeStorage();
                                }
                                break;
                            case 3:

                                fileSystemProgress.setProgress(progress);

                                if (!storageFreed) {

                                    invokeFreeStorage();
                                }


                                break;
                        }

                        // This check runs after the bar update, so on the crossing tick the bar
                        // was given a value of up to 103. ProgressBar clamps that to its maximum.
                        if (progress > 100) {
                            running = false;
                            if (stage == 1) repairOkImage.setVisibility(View.VISIBLE);
                            if (stage == 2) {
                                bootOkImage.setVisibility(View.VISIBLE);
                                systemProgress.setProgress(100);
                            }

                            if (stage == 3) {

                                bootProgress.setProgress(100);
                                fileOkImage.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), getString(R.string.complate), Toast.LENGTH_LONG).show();

                                appendLog("My_log",getString(R.string.ComplateTime,dateFormat.format(new Date())));

                                fileOkImage.setVisibility(View.VISIBLE);
                                repairButton.setEnabled(true);
                                repairButton.setText(getString(R.string.start));
                                progress = 0;


                                // Setting 0 here lets the stage++ below bring it back to 1, so the
                                // next scan starts again with the system bar.
                                stage = 0;
                                // The three keys are written first because the label updates just
                                // below read the deep scan time and scan type back from the
                                // preferences.
                                setPreference(deepRepairKey, dateFormat.format(new Date()));
                                setPreference(scanTypeKey, "Deep Scan");
                                setPreference(scanTimeKey, Calendar.getInstance().getTime().toString());

                                // These are main_menu's static TextViews, so this updates the menu
                                // screen that sits beneath this one.
                                main_menu.lastDeepScanText.setText(getPreference(deepRepairKey));
                                main_menu.lastScanTypeText.setText("Last Scan Type: " + getPreference(scanTypeKey));
                                timer.cancel();
                            }
                            // After stage 1 or 2 this moves to the next bar, and progress starts
                            // again from 0.
                            stage++;
                            progress = 0;
                        }
                    }
                });
            }
        }, 400, 400);
    }

    // Calls the hidden PackageManager.freeStorage method through reflection
    void invokeFreeStorage() {
        // Any exception, including a missing method or a call that fails, is swallowed, which
        // leaves storageFreed false.
        try {
            PackageManager pm = getPackageManager();
            // getDeclaredMethods covers only the runtime class of the package manager, not its
            // superclasses. The first method named freeStorage is used.
            Method[] methods = pm.getClass().getDeclaredMethods();
            for (Method m : methods) {
                if (m.getName().equals("freeStorage")) {
                    // The method is invoked with 0L and null. If the matched method has a
                    // different parameter list, invoke throws and the catch below absorbs it.
                    m.invoke(pm, 0L, null);


                    storageFreed = true;
                    return;
                }
            }
        } catch (Exception ex) {
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);


        repairButton = (Button) findViewById(R.id.button_repair);
        systemProgress = (ProgressBar) findViewById(R.id.progressBar_system);
        bootProgress = (ProgressBar) findViewById(R.id.progressBar_boot);
        fileSystemProgress = (ProgressBar) findViewById(R.id.progressBar_fileSystem);

        repairOkImage = (ImageView) findViewById(R.id.imageView_repair_ok);
        bootOkImage = (ImageView) findViewById(R.id.imageView_boot_ok);
        fileOkImage = (ImageView) findViewById(R.id.imageView_file_ok);

        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startRepair();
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
