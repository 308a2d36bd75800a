/*
 * Lets the user pick a hands style for the clock wallpaper while showing a preview of the full
 * dial with the current background, ticks and user image. Row taps pass from RecyclerTouchListener
 * to the ClickListener set up in onCreate, which skips or shifts around an extra row when the
 * "ADH" flag is 1. OnItemClick saves the choice to "previewHands" and SetUpBitmap rebuilds the
 * preview by layering four bitmaps into bmpOverlay. Leaving through the back image opens the
 * system live wallpaper screen; the back key and interstitialClosed with the Back value both free
 * bmpOverlay before finishing.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.adapter.ClockHintAdapter;

public class ClockHandsChooserActivity extends Activity {
    TextView txtHands;
    ClockHintAdapter mClockHintAdapter;
    RecyclerView mRecyclerView;
    ImageView imgPreview;
    ImageView imgBack;

    RelativeLayout BannerHolder;


    /**
     * Row index of the slot that taps skip, taken from a string resource; it is only used while
     * "ADH" reads 1.
     */
    int nativePosition = 0;

    /**
     * Preview currently set on imgPreview; kept until it is replaced by the next SetUpBitmap call
     * or freed on close.
     */
    Bitmap bmpOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clockhandschooseractivity);

        txtHands = findViewById(R.id.txtClockHands);

        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));

        txtHands.setTypeface(font);

        nativePosition = Integer.parseInt(getString(R.string.native_hands_position));

        BannerHolder=findViewById(R.id.BannerHolder);

        SharedPreferences mPrefs = getSharedPreferences("native", MODE_PRIVATE);
        // The hands screen uses its own "ADH" flag, set to "0" here, so until it becomes 1 every
        // row maps straight to an item.
        mPrefs.edit().putString("ADH","0").apply();


        mClockHintAdapter = new ClockHintAdapter(this);
        mRecyclerView = findViewById(R.id.recyclerChooseHands);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mClockHintAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // When the flag is 1 the row at nativePosition does nothing and later rows move
                // down one. Example: with nativePosition 2, row 1 picks item 1 and row 4 picks
                // item 3, saved as hands "4".
                if (Integer.parseInt(getSharedPreferences("native", MODE_PRIVATE).getString("ADH", "0")) != 1) {
                    OnItemClick(position);
                } else {
                    // the native ad slot is not selectable; items after it shift by one
                    if (position != nativePosition) {
                        Log.e("TAG", position + " HANDS");
                        if (position < nativePosition)
                            OnItemClick(position);
                        else OnItemClick(position - 1);
                    }
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
            }
        }));


        imgPreview = findViewById(R.id.imgPreviewHands);
        imgBack = findViewById(R.id.imgBackHands);
        imgBack.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // Jelly Bean and later can open the preview of this
                                           // app's own wallpaper service; earlier versions fall
                                           // back to the generic live wallpaper chooser. Either
                                           // way "type" is set to "0" first and this screen
                                           // finishes.
                                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                               final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                               intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(ClockHandsChooserActivity.this, ServiceForWallpapers.class));

                                               getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "0").apply();
                                               startActivity(intent);
                                               finish();
                                           } else {
                                               final Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                                               getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "0").apply();

                                               startActivity(intent);
                                               finish();
                                           }

                                       }
                                   }

        );

        // Builds the initial preview from the saved choices, each falling back to 1 when unset.
        SetUpBitmap();

    }

    /**
     * The saved number is 1-based to match names like hands_1_custom, so index 0 is stored as "1".
     * The value is applied before SetUpBitmap reads it, so the redraw uses the new hands; the
     * adapter then receives the chosen index.
     */
    public void OnItemClick(int p) {
        getSharedPreferences("previewHands", MODE_PRIVATE).edit().putString("hands", String.valueOf(p + 1)).apply();
        SetUpBitmap();
        mClockHintAdapter.Reset(p);
    }

    /**
     * Receives row taps and long presses with the raw row position, which still counts any extra
     * slot.
     */
    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    /**
     * Feeds each touch on the list to a GestureDetector and calls back for the row under the
     * finger, never claiming the event itself.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A true result here is what lets gestureDetector.onTouchEvent return true at
                    // the end of a tap, triggering onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are reported from the detector's timer callback, independent of
                    // onInterceptTouchEvent.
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
            // The detector is only fed events that hit a child, since the earlier checks
            // short-circuit the call.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Never intercepts, so the RecyclerView still scrolls and handles the touch itself.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    private void SetUpBitmap() {
        try {

            Bitmap myBitmap;
            String pathStr;
            // When a filter position is stored, the filtered image path is read; otherwise the
            // original image path. "noImage" means neither is set.
            if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1) != -1) {
                pathStr = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage");
            } else {
                pathStr = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage");
            }

            // With no stored path the preview falls back to the bundled first_image drawable.
            if (pathStr.equals("noImage")) {
                myBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.first_image);
            } else {
                myBitmap = BitmapFactory.decodeFile(pathStr);
            }

            // The three saved choices are 1-based numbers kept as strings, defaulting to "1"; a
            // non-numeric value throws into the catch.
            int bg = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
            int ticks = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
            int hands = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));

            // Drawable names are built from the numbers, for example bg 3 gives watch_bg_3. A
            // missing drawable or an undecodable file yields null, and the exception it causes
            // below lands in the catch.
            Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("watch_bg_" + bg, "drawable", getPackageName()));
            Bitmap ticksBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + ticks, "drawable", getPackageName()));
            Bitmap handsBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hands_" + hands+"_custom", "drawable", getPackageName()));

            // The overlay and the scaled user image both take the tick image's size, so that
            // drawable defines the preview dimensions; the pixel format comes from the background.
            Bitmap scaledUserBitmap = Bitmap.createScaledBitmap(myBitmap, ticksBitmap.getWidth(), ticksBitmap.getHeight(), true);
            bmpOverlay = Bitmap.createBitmap(ticksBitmap.getWidth(), ticksBitmap.getHeight(), bgBitmap.getConfig());
            Canvas canvas = new Canvas(bmpOverlay);
            // With an identity matrix each layer is drawn unscaled at the top-left, painted back
            // to front from background to hands.
            Matrix matrix = new Matrix();

//            watch_bg
            canvas.drawBitmap(bgBitmap, matrix, null);

//            image
            canvas.drawBitmap(scaledUserBitmap, matrix, null);

//            ticks

            canvas.drawBitmap(ticksBitmap, matrix, null);

//            hands

            canvas.drawBitmap(handsBitmap, matrix, null);

            // Only bmpOverlay stays in use on screen; the layer bitmaps below are recycled since
            // their pixels have been copied into it.
            imgPreview.setImageBitmap(bmpOverlay);


//            clear bitmap from memory

            if (bgBitmap != null) {
                bgBitmap.recycle();
            }
            if (scaledUserBitmap != null) {
                scaledUserBitmap.recycle();
            }
            if (ticksBitmap != null) {
                ticksBitmap.recycle();
            }
            if (handsBitmap != null) {
                handsBitmap.recycle();
            }

        } catch (Exception | OutOfMemoryError e) {
            // Decode or memory failures show a short message and close the screen instead of
            // leaving a broken preview.
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // The displayed preview is recycled only right before the screen closes, once it is off the
        // view, which is still drawn while the screen closes.
        if (bmpOverlay != null) {
            imgPreview.setImageDrawable(null);
            bmpOverlay.recycle();
            bmpOverlay=null;
        }
        finish();
    }

    /**
     * Runs the same release-and-finish steps as onBackPressed, but only when value equals the
     * R.integer.Back resource; any other value leaves the screen open.
     */
    public void interstitialClosed(int value) {
        if (value == getResources().getInteger(R.integer.Back)) {
            if (bmpOverlay != null) {
                imgPreview.setImageDrawable(null);
                bmpOverlay.recycle();
                bmpOverlay=null;
            }
            finish();
        }

    }

}
