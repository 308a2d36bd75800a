/*
 * Shows the bundled privacy policy page and lets the user continue to Soft_SplashActivity only
 * after ticking a checkbox and accepting. Acceptance is stored in the "privacylink" preferences
 * through the inner SharedPrefs class, and onCreate reads it first so later launches go straight
 * to the splash screen.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.R;

public class PrivacyPolicy extends Activity {

    /**
     * Mirrors the checkbox state; getAllowed decides from this value, not from the button's look.
     */
    boolean isChecked = false;

    SharedPrefs sharedPrefs_obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_privacy_policy);
        sharedPrefs_obj = new SharedPrefs(this);
        // Already accepted earlier: open the splash screen and close this one.
        if (sharedPrefs_obj.getFirstTerm()) {
            startActivity(new Intent(PrivacyPolicy.this, Soft_SplashActivity.class));
            finish();
        }

        final Button btnStart = findViewById(R.id.btn_start);
        CheckBox checkBox = findViewById(R.id.checkbox);
        WebView myWebView = findViewById(R.id.wv_privacy);
        myWebView.loadUrl("file:///android_asset/privacy_policy.html");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isChecked = b;
                // Only the button's colours change here; the acceptance check happens in
                // getAllowed.
                if (isChecked) {
                    btnStart.setBackgroundResource(R.drawable.myshape_acent);
                    btnStart.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btnStart.setBackgroundResource(R.drawable.font_back_rounded);
                    btnStart.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

    }

    /**
     * Saves acceptance before launching the splash screen, so the next launch skips this page;
     * with the box unticked it only shows a message.
     */
    public void getAllowed(View v) {
        if (isChecked) {

            sharedPrefs_obj.setFirstTerm(true);

            startActivity(new Intent(PrivacyPolicy.this, Soft_SplashActivity.class));

            finish();

        } else {
            Toast.makeText(PrivacyPolicy.this, "Please accept the terms and conditions.", Toast.LENGTH_SHORT).show();
        }
    }

    public void PrivacyRead(View v) {
        try {
            // Opens the online policy in any app that handles a view intent; if none is installed,
            // the exception is caught and nothing happens.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID/edit"));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the "privacylink" preferences file with one editor reused for every write.
     */
    public class SharedPrefs {

        SharedPreferences mprefs;
        SharedPreferences.Editor editor;

        public SharedPrefs(Context c) {
            mprefs = c.getSharedPreferences("privacylink", MODE_PRIVATE);
            editor = mprefs.edit();
        }

        public void setFirstTerm(boolean isPrivacyView) {
            editor.putBoolean("isprivacyview", isPrivacyView);
            // commit writes synchronously, so the flag is stored before getAllowed starts the next
            // screen.
            editor.commit();
        }

        public boolean getFirstTerm() {
            return mprefs.getBoolean("isprivacyview", false);
        }

    }

}
