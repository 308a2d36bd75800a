/*
 * Shows a splash screen with a tinted progress spinner while an interstitial ad loads, then after
 * five seconds either shows the ad or opens AppMainActivity and finishes. When the ad is shown,
 * its close listener opens the main screen and finishes the splash instead. The back_press flag is
 * set in onDestroy and cleared in onResume, and the delayed step does nothing while it is set, so
 * a destroyed splash does not launch anything.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.R;

public class Soft_SplashActivity extends Activity {


    /**
     * Created and loaded in onCreate and read by the delayed runnable, which shows it only if
     * loading finished within the delay.
     */
    InterstitialAd mInterstitialAd;

    //for back press
    boolean back_press=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.splashactivity_soft);


        //ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Loading starts before the delay is posted, so the ad has the whole five seconds to
        // arrive.
        requestNewInterstitial();


        ProgressBar progressBar = findViewById(R.id.pb_sp);


        // MULTIPLY multiplies the spinner's pixels by the linecolor resource, tinting it without
        // replacing its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.linecolor), PorterDuff.Mode.MULTIPLY);


        Log.i("iamin","OnCreate");

        //Initialize a new Runnable using anonymous class
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips everything once onDestroy has run, so a closed splash opens no screen and
                // shows no ad.
                if(!back_press) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        // No ad is ready, so the main screen opens at once and the splash is
                        // removed from the back stack.
                        Intent i = new Intent(Soft_SplashActivity.this, AppMainActivity.class);
                        startActivity(i);
                        finish();
                    }

                    //open the main screen once the ad is closed
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            Intent i = new Intent(Soft_SplashActivity.this, AppMainActivity.class);
                            startActivity(i);

                            finish();
                        }
                    });

                }
            }
        };



        // The Handler uses the current thread's looper, so the runnable runs on the UI thread 5000
        // ms after onCreate.
        new Handler().postDelayed(myRunnable,5000); // 5second


    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();


        mInterstitialAd.loadAd(adRequest);


    }


    @Override
    protected void onPause() {
        super.onPause();

        Log.i("iamin","OnPause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("iamin","OnResume");
        // Clears the flag so a later delayed step can act again.
        back_press=false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Marks the activity gone so a still-pending runnable does nothing.
        back_press=true;

    }
}
