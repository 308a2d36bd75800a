/*
 * Lets the user pick a tick-mark style for the clock wallpaper and shows a composed preview of the
 * whole dial. A tap on a list row goes through RecyclerTouchListener to the ClickListener built in
 * onCreate, which maps the row to an item index. OnItemClick then stores that index in the
 * "previewTicks" preferences and calls SetUpBitmap, which redraws the preview from the stored
 * background, ticks, hands and user image choices. The back image hands off to the system live
 * wallpaper screen, and the back key releases the preview bitmap before closing.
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
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.adapter.TicksAdapter;

public class ClockChooserActivity extends Activity {
    TextView txtClockTicks;
    TicksAdapter mTicksAdapter;
    RecyclerView mRecyclerView;
    ImageView imgPreview;
    ImageView imgBack;
    RelativeLayout BannerHolder;

    /**
     * Row index of the slot that cannot be selected, read from a string resource in onCreate; it
     * only matters once the "ADT" flag reads 1.
     */
    int nativePosition = 0;

    /**
     * The composed preview shown in imgPreview; it must stay alive while displayed, and each
     * SetUpBitmap call replaces it.
     */
    Bitmap bmpOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clockdialchooser);

        txtClockTicks = findViewById(R.id.txtClockTick);

        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));

        txtClockTicks.setTypeface(font);

        nativePosition = Integer.parseInt(getString(R.string.native_ticks_position));

        BannerHolder=findViewById(R.id.BannerHolder);

        SharedPreferences mPrefs = getSharedPreferences("native", MODE_PRIVATE);
        // The "ADT" flag is reset on every creation, so taps map one-to-one to items until the
        // flag is stored as 1.
        mPrefs.edit().putString("ADT","0").apply();

        mTicksAdapter = new TicksAdapter(this);
        mRecyclerView = findViewById(R.id.recyclerChooseTicks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mTicksAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // With the flag at 1 the list holds one extra row at nativePosition. Example: if
                // nativePosition is 3, row 2 selects item 2, row 3 is ignored, and row 5 selects
                // item 4, which OnItemClick saves as "5".
                if (Integer.parseInt(getSharedPreferences("native", MODE_PRIVATE).getString("ADT", "0")) != 1) {
                    OnItemClick(position);
                } else {
                    // the native ad slot is not selectable; items after it shift by one
                    if (position != nativePosition) {
                        Log.e("TAG", position + " TICK");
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

        imgPreview = findViewById(R.id.imgPreviewTicks);
        imgBack = findViewById(R.id.imgBackTicks);
        imgBack.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {

                                           // From Jelly Bean on, the intent opens the system
                                           // preview of this app's wallpaper service directly;
                                           // older versions only offer the general live wallpaper
                                           // chooser. Both paths store "type" as "0" before
                                           // leaving and finish this screen.
                                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                               final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                               intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(ClockChooserActivity.this, ServiceForWallpapers.class));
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

        // Draws the first preview from whatever choices are already saved, each defaulting to 1.
        SetUpBitmap();

    }

    /**
     * Drawable names count from 1, so index p is saved as p + 1 (index 0 becomes "1", which picks
     * ticks_c1). apply updates the in-memory value at once, so SetUpBitmap reads the new choice
     * back; the adapter is then given the chosen index.
     */
    public void OnItemClick(int p) {
        getSharedPreferences("previewTicks", MODE_PRIVATE).edit().putString("ticks", String.valueOf(p + 1)).apply();
        SetUpBitmap();
        mTicksAdapter.Reset(p);
    }

    /**
     * Callback for row taps and long presses; positions are raw adapter rows, including any extra
     * slot.
     */
    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on the list into tap and long-press callbacks for the row under the
     * finger, without consuming any event.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive through this detector callback rather than through
                    // onInterceptTouchEvent's check.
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
            // The detector only sees events that land on a child, because the condition
            // short-circuits before calling it.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false leaves every event with the RecyclerView, so scrolling keeps
            // working.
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
            // A set filterPosition means the filtered copy of the user image is used; "noImage" is
            // the marker for no stored path in either key.
            if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1) != -1) {
                pathStr = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage");
            } else {
                pathStr = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage");
            }

            // Without a stored image the bundled first_image drawable is used instead.
            if (pathStr.equals("noImage")) {
                myBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.first_image);
            } else {
                myBitmap = BitmapFactory.decodeFile(pathStr);
            }

            // Each choice is a 1-based number stored as a string and defaulting to "1"; a value
            // that is not a number throws and ends in the catch below.
            int bg = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
            int ticks = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
            int hands = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));

            // The numbers are joined into drawable names such as watch_bg_2, ticks_c1 and
            // hands_1_custom. A name with no matching drawable, or an unreadable file above,
            // leaves a null bitmap, and the exception that follows is handled by the catch.
            Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("watch_bg_" + bg, "drawable", getPackageName()));
            Bitmap ticksBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + ticks, "drawable", getPackageName()));
            Bitmap handsBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hands_" + hands + "_custom", "drawable", getPackageName()));

            // The tick image sets the size of the preview: the user image is stretched to its
            // width and height, and the overlay takes the same size with the background's pixel
            // format.
            Bitmap scaledUserBitmap = Bitmap.createScaledBitmap(myBitmap, ticksBitmap.getWidth(), ticksBitmap.getHeight(), true);
            bmpOverlay = Bitmap.createBitmap(ticksBitmap.getWidth(), ticksBitmap.getHeight(), bgBitmap.getConfig());
            Canvas canvas = new Canvas(bmpOverlay);
            // An identity matrix draws every layer at the top-left at its own size; the layers are
            // painted back to front, so the hands end up on top.
            Matrix matrix = new Matrix();

//            watch_bg
            canvas.drawBitmap(bgBitmap, matrix, null);

//            image
            canvas.drawBitmap(scaledUserBitmap, matrix, null);

//            ticks

            canvas.drawBitmap(ticksBitmap, matrix, null);

//            hands

            canvas.drawBitmap(handsBitmap, matrix, null);

            // bmpOverlay goes on screen and is kept, while the four layer bitmaps are freed below
            // because their pixels are already painted into it.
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
            // Any failure, including running out of memory while decoding, shows a short message
            // and closes the screen.
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // The shown preview is released only here, just before the screen closes; it is taken off
        // the view first, which is still drawn while the screen closes.
        if (bmpOverlay != null) {
            imgPreview.setImageDrawable(null);
            bmpOverlay.recycle();
            bmpOverlay=null;
        }
        finish();
    }
}
