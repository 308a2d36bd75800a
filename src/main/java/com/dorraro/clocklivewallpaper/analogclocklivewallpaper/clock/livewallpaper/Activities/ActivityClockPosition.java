/*
 * Lets the user drag a clock preview over a full-screen background and saves its top-left corner
 * as "X" and "Y" in MY_PREF. SetUpBitmap combines the user image, ticks and hands into one bitmap
 * sized to the hands. It scales every layer with CheckDimensions so the background covers the
 * display, then places the preview at the saved position or at the centre. Touch handling keeps
 * the finger-to-view offset while dragging. The back arrow saves and finishes. The system back key
 * finishes at once only when nothing moved; otherwise it asks through ExitDialog.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.R;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.helper.DialogClickListener;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.helper.ExitDialog;

public class ActivityClockPosition extends Activity implements DialogClickListener {

    ImageView imgClockPreview, imgBack;
    RelativeLayout background, BannerHolder;
    /**
     * delX and delY hold the offset between the view's corner and the finger, captured at
     * ACTION_DOWN.
     */
    int delY;
    int delX;
    Button btnReset;
    /**
     * Filled in onCreate before SetUpBitmap, which needs the screen size to scale and centre.
     */
    DisplayMetrics metrics;
    ExitDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_position);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        BannerHolder = findViewById(R.id.BannerHolder);
        background = findViewById(R.id.activity_clock_position);
        Typeface WF = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        ((TextView) findViewById(R.id.txtClockPosition)).setTypeface(WF);
        btnReset = findViewById(R.id.btnReset);
        btnReset.setTypeface(WF);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Centres with integer division, so a screen width of 1080 and a view width of 400
                // give x = 340. The new spot is saved only through the back arrow.
                imgClockPreview.setX(metrics.widthPixels / 2 - imgClockPreview.getWidth() / 2);
                imgClockPreview.setY(metrics.heightPixels / 2 - imgClockPreview.getHeight() / 2);
            }
        });
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is truncated to int. onBackPressed compares these stored ints against
                // the view's current coordinates.
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("X", (int) imgClockPreview.getX()).apply();
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("Y", (int) imgClockPreview.getY()).apply();
                finish();
            }
        });

        // Must be looked up before SetUpBitmap, which sets its bitmap and layout params.
        imgClockPreview = findViewById(R.id.imgClockPreview);
        SetUpBitmap();

        imgClockPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: view at x = 300, finger at raw x = 350 gives delX = -50. Moving
                        // the finger to 500 then places the view at 450.
                        delX = (int) (imgClockPreview.getX() - event.getRawX());
                        delY = (int) (imgClockPreview.getY() - event.getRawY());
                        Log.e("TAG", imgClockPreview.getX() + " " + imgClockPreview.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Move only while the clock stays inside the screen
                        if (event.getRawX() + delX < metrics.widthPixels - imgClockPreview.getWidth() && event.getRawX() + delX > 0) {
                            imgClockPreview.setX(event.getRawX() + delX);
                        }
                        if (event.getRawY() + delY < metrics.heightPixels - imgClockPreview.getHeight() && event.getRawY() + delY > 0) {
                            imgClockPreview.setY(event.getRawY() + delY);
                        }
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps ACTION_MOVE events coming to this view after
                // ACTION_DOWN.
                return true;
            }
        });
    }


    private void SetUpBitmap() {
        try {
            int bg = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
            int ticks = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
            int hands = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));

            String myImage;
            if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("filterPosition", -1) != -1) {
                myImage = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImageFilter", "noImage");
            } else {
                myImage = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("myImage", "noImage");
            }

            // "noImage" (nothing saved yet) shows the bundled first_image, as the choosers do.
            Bitmap lastImage = myImage.equals("noImage")
                    ? BitmapFactory.decodeResource(getResources(), R.drawable.first_image)
                    : BitmapFactory.decodeFile(myImage);
            // Uses the "bg" drawable prefix, not the "watch_bg_" prefix used by the background
            // chooser.
            Bitmap bg_w = BitmapFactory.decodeResource(this.getResources(), getResources().getIdentifier("bg" + bg, "drawable", getPackageName()));
            Bitmap mTicks = BitmapFactory.decodeResource(this.getResources(), getResources().getIdentifier("ticks_c" + ticks, "drawable", getPackageName()));
            Bitmap mHands = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hands_" + hands + "_custom", "drawable", getPackageName()));
            // The user image is sized to the hands bitmap, which also sets the size of the
            // combined preview.
            Bitmap scaledUserBitmap = Bitmap.createScaledBitmap(lastImage, mHands.getWidth(), mHands.getHeight(), true);
            float scalefactor = CheckDimensions(bg_w.getWidth(), bg_w.getHeight(), metrics.widthPixels, metrics.heightPixels);

            // All four layers get the same factor, so the clock keeps its size relative to the
            // background.
            if (scalefactor != 1.0f) {
                bg_w = Bitmap.createScaledBitmap(bg_w, (int) (bg_w.getWidth() * scalefactor), (int) (bg_w.getHeight() * scalefactor), true);
                mTicks = Bitmap.createScaledBitmap(mTicks, (int) (mTicks.getWidth() * scalefactor), (int) (mTicks.getHeight() * scalefactor), true);
                scaledUserBitmap = Bitmap.createScaledBitmap(scaledUserBitmap, (int) (scaledUserBitmap.getWidth() * scalefactor), (int) (scaledUserBitmap.getHeight() * scalefactor), true);
                mHands = Bitmap.createScaledBitmap(mHands, (int) (mHands.getWidth() * scalefactor), (int) (mHands.getHeight() * scalefactor), true);
            }

            // bg_w is not recycled because the layout background keeps drawing it.
            background.setBackground(new BitmapDrawable(bg_w));

            // ARGB_8888 keeps transparency, so the background shows around and through the clock
            // layers.
            Bitmap finalBg = Bitmap.createBitmap(mHands.getWidth(), mHands.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalBg);

            canvas.drawBitmap(scaledUserBitmap, new Matrix(), null);
            canvas.drawBitmap(mTicks, new Matrix(), null);
            canvas.drawBitmap(mHands, new Matrix(), null);

            imgClockPreview.setImageBitmap(finalBg);

            // When no position is saved, the defaults centre the preview. The result is applied as
            // margins on fresh WRAP_CONTENT params.
            int X = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", metrics.widthPixels / 2 - finalBg.getWidth() / 2);
            int Y = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", metrics.heightPixels / 2 - finalBg.getHeight() / 2);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = X;
            layoutParams.topMargin = Y;
            imgClockPreview.setLayoutParams(layoutParams);

            // finalBg is kept alive because imgClockPreview displays it.
            if (scaledUserBitmap != null) {
                scaledUserBitmap.recycle();
                scaledUserBitmap = null;
            }
            if (mHands != null) {
                mHands.recycle();
                mHands = null;
            }
            if (mTicks != null) {
                mTicks.recycle();
                mTicks = null;
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(ActivityClockPosition.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Picks a factor that makes the resource cover the display. If both sides are at least the
     * display's, the larger ratio (≤ 1) shrinks it: 2000x3000 on 1080x1920 gives max(0.54, 0.64) =
     * 0.64, so 1280x1920. If both are smaller, the larger ratio (≥ 1) enlarges it: 800x1000 gives
     * max(1.35, 1.92) = 1.92. If only one side overflows, the other side's ratio is used. Equal
     * sizes return 1.
     */
    private float CheckDimensions(int resourceWidth, int resourceHeight, int displayWidth, int displayHeight) {
        float mScaleFactor = 1;
        if ((resourceWidth >= displayWidth && resourceHeight >= displayHeight)) {
            mScaleFactor = Math.max((float) displayWidth / (float) resourceWidth, (float) displayHeight / (float) resourceHeight);
            return mScaleFactor;
        } else if ((resourceWidth <= displayWidth && resourceHeight <= displayHeight)) {
            mScaleFactor = Math.max((float) displayWidth / (float) resourceWidth, (float) displayHeight / (float) resourceHeight);
        } else if (resourceWidth > displayWidth && resourceHeight <= displayHeight) {
            mScaleFactor = ((float) displayHeight / (float) resourceHeight);
        } else if (resourceHeight > displayHeight && resourceWidth <= displayWidth) {
            mScaleFactor = ((float) displayWidth / (float) resourceWidth);
        }
        return mScaleFactor;
    }

    @Override
    public void onBackPressed() {
        // Defaults match the centred position, so an untouched preview with nothing saved finishes
        // without asking. Any difference from the stored position opens the dialog.
        if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("X", metrics.widthPixels / 2 - imgClockPreview.getWidth() / 2) == imgClockPreview.getX() &&
                getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("Y", metrics.heightPixels / 2 - imgClockPreview.getHeight() / 2) == imgClockPreview.getY()) {
            finish();
        } else {
            exitDialog = new ExitDialog(this, this);
            exitDialog.show();
        }
    }

    @Override
    public void onDialogButtonClick(View v) {
        // "No" only dismisses the dialog. "Yes" dismisses and finishes without saving the new
        // position.
        switch (v.getId()) {
            case R.id.bntNo:
                exitDialog.dismiss();
                break;
            case R.id.bntYes:
                exitDialog.dismiss();
                finish();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
