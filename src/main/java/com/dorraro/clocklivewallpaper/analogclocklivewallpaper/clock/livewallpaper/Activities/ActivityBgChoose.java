/*
 * Lets the user pick a clock background from a vertical list and shows a composed preview of the
 * watch face. Tapping a row stores its 1-based number under "BG" in the "previewBG" preferences
 * and redraws the preview through SetUpBitmap. SetUpBitmap stacks four layers: the background, the
 * user's image, the ticks and the hands. The back image writes "type" = "0" to the "activity"
 * preferences, opens the system live wallpaper screen and finishes. The preview bitmap stays in
 * bmpOverlay until a back path detaches and recycles it.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.R;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Services.ServiceForWallpapers;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.adapter.BGImagesAdapter;

public class ActivityBgChoose extends Activity {

    BGImagesAdapter mBGImagesAdapter;
    RecyclerView mRecyclerView;
    ImageView imgPreview, imgBack;
    TextView txtBackground;
    /**
     * List index of the reserved row, read from a string resource. Taps on it are ignored only
     * while the "ADB" flag reads 1.
     */
    int nativePosition = 0;
    /**
     * Composed preview shown by imgPreview. It is replaced on each redraw and recycled only on the
     * back and interstitial paths, after being detached from the view.
     */
    Bitmap bmpOverlay;
    RelativeLayout BannerHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bgchooseractivity);
        txtBackground = findViewById(R.id.txtBackground);
        txtBackground.setTypeface(Typeface.createFromAsset(getAssets(),
                getString(R.string.interface_font)));
        // Integer.parseInt throws if the resource text is not a plain integer, and onCreate has no
        // catch around it.
        nativePosition = Integer.parseInt(getString(R.string.native_bg_position));
        BannerHolder = findViewById(R.id.BannerHolder);
        // Resets the flag on every creation, so taps map straight to list positions until the flag
        // is set to 1.
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADB", "0").apply();
        mBGImagesAdapter = new BGImagesAdapter(ActivityBgChoose.this);
        mRecyclerView = findViewById(R.id.recyclerChooseBackground);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mBGImagesAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Example with nativePosition 3 and ADB 1: a tap on row 2 selects 2, a tap on row
                // 3 is dropped, and a tap on row 5 selects 4, so later rows map onto the real
                // background numbers.
                if (Integer.parseInt(getSharedPreferences("native", MODE_PRIVATE).getString("ADB", "0")) != 1) {
                    OnItemClick(position);
                } else {
                    // Skip the native ad slot and shift later positions back by one
                    if (position != nativePosition) {
                        Log.e("TAG", String.valueOf(position) + " BG");
                        if (position < nativePosition) {
                            OnItemClick(position);
                        } else {
                            OnItemClick(position - 1);
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        imgPreview = findViewById(R.id.imgPreviewBG);
        imgBack = findViewById(R.id.imgBackBG);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From JELLY_BEAN on, the intent names this app's wallpaper service directly.
                // Older versions get the generic chooser instead. Both branches store the same
                // "type" value before leaving.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(ActivityBgChoose.this, ServiceForWallpapers.class));
                    getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "0").apply();
                    ActivityBgChoose.this.startActivity(intent);
                    ActivityBgChoose.this.finish();
                } else {
                    Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "0").apply();
                    ActivityBgChoose.this.startActivity(intent);
                    ActivityBgChoose.this.finish();
                }
            }
        });
        // The first preview uses whatever "BG" is already stored, or "1" when none is.
        SetUpBitmap();
    }


    /**
     * pos is 0-based but stored as pos + 1, so pos 0 becomes "1" and later resolves to watch_bg_1.
     * The store must happen before SetUpBitmap, which reads it back.
     */
    public void OnItemClick(int pos) {
        getSharedPreferences("previewBG", MODE_PRIVATE).edit().putString("BG", String.valueOf(pos + 1)).apply();
        SetUpBitmap();
        mBGImagesAdapter.Reset(pos);
    }


    /**
     * Preference order for the user image: the filtered image when a filterPosition is saved
     * (anything other than -1), otherwise the plain image. "noImage" means nothing is saved.
     */
    private void SetUpBitmap() {
        try {
            String myImage;
            if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1) != -1) {
                myImage = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage");
            } else {
                myImage = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage");
            }

            Bitmap userBitmap = null;

            if (myImage.equals("noImage")) {
                userBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.first_image);
            } else {
                userBitmap = BitmapFactory.decodeFile(myImage);
            }

            // Each part number defaults to 1 and becomes part of a drawable name below. A
            // non-numeric stored value throws and lands in the catch.
            int bg = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
            int ticks = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
            int hands = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));

            // A null bitmap from any of these decodes makes a later size call throw. The catch
            // then shows a toast and finishes.
            Bitmap bg_w = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("watch_bg_" + bg, "drawable", getPackageName()));
            Bitmap mTicks = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + ticks, "drawable", getPackageName()));
            Bitmap mHands = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hands_" + hands + "_custom", "drawable", getPackageName()));
            // The user image is stretched to the ticks bitmap's size. The canvas uses that size
            // too, so all layers line up at the origin.
            Bitmap scaledUserBitmap = Bitmap.createScaledBitmap(userBitmap, mTicks.getWidth(), mTicks.getHeight(), true);

            bmpOverlay = Bitmap.createBitmap(mTicks.getWidth(),
                    mTicks.getHeight(), bg_w.getConfig());

            Canvas canvas = new Canvas(bmpOverlay);

            // Draw order sets the stacking: background at the bottom, then the user image, ticks,
            // and hands on top. Each is drawn unscaled at 0,0.
            canvas.drawBitmap(bg_w, new Matrix(), null);
            canvas.drawBitmap(scaledUserBitmap, new Matrix(), null);
            canvas.drawBitmap(mTicks, new Matrix(), null);
            canvas.drawBitmap(mHands, new Matrix(), null);

            imgPreview.setImageBitmap(bmpOverlay);

            // Only the temporary layers are recycled here. bmpOverlay must survive because the
            // ImageView is still drawing it.
            if (bg_w != null) {
                bg_w.recycle();
                bg_w = null;
            }
            if (scaledUserBitmap != null) {
                scaledUserBitmap.recycle();
                scaledUserBitmap = null;
            }
            if (mTicks != null) {
                mTicks.recycle();
                mTicks = null;
            }
            if (mHands != null) {
                mHands.recycle();
                mHands = null;
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(ActivityBgChoose.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // The drawable is cleared before recycle so the view never draws a recycled bitmap.
        if (bmpOverlay != null) {
            imgPreview.setImageDrawable(null);
            bmpOverlay.recycle();
            bmpOverlay = null;
        }
        this.finish();
    }

    public void interstitialClosed(int adId) {
        // Only the interstitial whose id equals the Back resource integer closes the screen. Any
        // other id is ignored.
        if (adId == getResources().getInteger(R.integer.Back)) {
            if (bmpOverlay != null) {
                imgPreview.setImageDrawable(null);
                bmpOverlay.recycle();
                bmpOverlay = null;
            }
            this.finish();
        }
    }


    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches into row clicks by passing each intercepted event through a
     * GestureDetector. onInterceptTouchEvent always returns false, so the RecyclerView keeps
     * scrolling and its children still receive events.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes gestureDetector.onTouchEvent return true for the
                    // finger-up event of a tap, which is what fires onClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive from the detector's own callback rather than through
                    // onInterceptTouchEvent, so they use the RecyclerView captured in the
                    // constructor.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null
                    && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

}
