/*
 * Starts the app's editing flow and also sets whole predefined clocks. On creation it records the
 * display's pixel width and height in the "MY_PREF" preferences. It wires five buttons to the
 * single onClick switch, which starts one screen each, and adds one row per predefined clock, as
 * many as the clock_num string resource says. A row tap calls SetPredefinedClock. That method
 * writes the clock number and the mode to two other preference files before asking the system to
 * preview the wallpaper service, so the service finds them when it starts.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.R;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Services.ServiceForWallpapers;

/**
 * The main screen: stores the screen size that the picture screen and the wallpaper read, opens
 * each editing screen, and lists the predefined clocks, one tap setting one as the wallpaper.
 */
public class AppMainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Written on every creation, so the stored size follows the current display; apply writes
        // to disk in the background, but the in-memory values change at once.
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("SCREEN_WIDTH", metrics.widthPixels)
                .putInt("SCREEN_HEIGHT", metrics.heightPixels).apply();

        findViewById(R.id.btnPicture).setOnClickListener(this);
        findViewById(R.id.btnBackground).setOnClickListener(this);
        findViewById(R.id.btnTicks).setOnClickListener(this);
        findViewById(R.id.btnHands).setOnClickListener(this);
        findViewById(R.id.btnPosition).setOnClickListener(this);

        // One row a predefined clock, showing its dial; clock i is drawn from bg i, ticks_c i and
        // hour_/min_/sec_ i.
        LinearLayout linearPredefined = findViewById(R.id.linearPredefined);
        // clock_num is text, so it must hold a whole number or parseInt throws; with 0 the list
        // stays empty. Counting from 1 matches the drawable names.
        int numOfClocks = Integer.parseInt(getString(R.string.clock_num));
        for (int i = 1; i <= numOfClocks; i++) {
            // attachToRoot is false so the parent only lends its layout parameters; the row is
            // added by hand at the end of the loop.
            View row = getLayoutInflater().inflate(R.layout.predefined_item, linearPredefined, false);
            ((ImageView) row.findViewById(R.id.imgListItemPredefined)).setImageResource(
                    getResources().getIdentifier("ticks_c" + i, "drawable", getPackageName()));
            row.findViewById(R.id.imgListItemPredefinedSelector).setVisibility(View.GONE);
            // The loop variable keeps changing, so each listener holds its own final copy; the
            // third row always sets clock 3.
            final int clock = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetPredefinedClock(clock);
                }
            });
            linearPredefined.addView(row);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.btnPicture:
                startActivity(new Intent(this, ActivityToSetPictures.class));
                break;
            case R.id.btnBackground:
                startActivity(new Intent(this, ActivityBgChoose.class));
                break;
            case R.id.btnTicks:
                startActivity(new Intent(this, ClockChooserActivity.class));
                break;
            case R.id.btnHands:
                startActivity(new Intent(this, ClockHandsChooserActivity.class));
                break;
            case R.id.btnPosition:
                startActivity(new Intent(this, ActivityClockPosition.class));
                break;
        }
    }

    /**
     * Stores clock i as a whole predefined clock (type "1") and opens the system's live wallpaper
     * preview of ServiceForWallpapers, which then draws it.
     */
    private void SetPredefinedClock(int i) {
        getSharedPreferences("predefinedClock", MODE_PRIVATE).edit().putString("pClock", String.valueOf(i)).apply();
        getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "1").apply();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The extra names this app's service, so the system opens the preview of that wallpaper.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, ServiceForWallpapers.class));
        startActivity(intent);
    }
}
