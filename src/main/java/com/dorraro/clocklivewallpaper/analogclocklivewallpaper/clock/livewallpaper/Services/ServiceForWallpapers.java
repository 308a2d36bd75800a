/*
 * Live wallpaper service whose engine draws an analog clock: a background image, a clock face
 * optionally laid over a user picture, and hour, minute and second hand bitmaps rotated from the
 * current time. SetBitmaps loads the bitmaps and the clock position from shared preferences,
 * either a numbered predefined clock or a custom mix of background, ticks, hands and picture, then
 * scales them all by one factor from CheckDimensions. A Handler message loop calls Draw once per
 * second, aligned to the second boundary, while the wallpaper is visible; the visibility, surface
 * and destroy callbacks start or stop it. A double tap opens AppMainActivity when the "cbx"
 * preference is true, which is its default.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities.AppMainActivity;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.R;

import java.util.Calendar;

public class ServiceForWallpapers extends WallpaperService
{

    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    public class MyWallpaperEngine extends Engine
    {
        /**
         * Message code for the redraw loop; removeMessages with this code stops the loop.
         */
        final static int MSG_UPDATE_TIME = 0;
        Handler update;

        //gesture
        GestureDetector mGestureDetector;

        //variables
        int width;
        int height;

        int x;
        /**
         * Top-left corner of the clock face on the surface; SetBitmaps always sets both, and -1
         * for both means centered in DrawClockBackground.
         */
        int y;

        int centerX;
        /**
         * Point the hands rotate around, kept at the middle of the face by SetBitmaps.
         */
        int centerY;

        /**
         * Width of the scaled clock face, also used as its height when placing and centering it.
         */
        int clockWidth;


        Bitmap hourHand;
        Bitmap minuteHand;
        Bitmap secondsHand;
        Bitmap backgoundImage;
        Bitmap backgroundClock;
        Bitmap userImage;

        Paint handsPaint;


        MyWallpaperEngine()
        {
            super();

            // Resets the counter checked in onVisibilityChanged to 1 for each new engine.
            getSharedPreferences("cc",MODE_PRIVATE).edit().putString("c","1").apply();

            mGestureDetector=new GestureDetector(getApplicationContext(),new GestureListener());

            update = new Handler()
            {
                @Override
                public void handleMessage(Message message)
                {
                    if(message.what == MSG_UPDATE_TIME)
                    {
                        Draw();

                        if(isVisible())
                        {
                            // redraw at the start of the next second
                            long timeMs = 1000L;
                            // Example: at 12:00:03.250 the remainder is 250, so the delay is 750
                            // ms and the next draw lands on 12:00:04.000.
                            long delayMs = timeMs - System.currentTimeMillis() % timeMs;

                            update.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                    }
                }
            };
        }

        //For gesture
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Every touch is passed to the detector so double taps can be recognized.
            mGestureDetector.onTouchEvent(event);
        }
        ///////////////////////////////////////*Gesture Class*/////////////////////////////////////
        private class GestureListener extends GestureDetector.SimpleOnGestureListener {

            // Determine the gesture
            @Override
            public boolean onDown(MotionEvent e) {

                // Returning true here lets the detector keep tracking the gesture; otherwise
                // onDoubleTap would not be reached.
                return true;    // Set up gesture
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // Double tap action
                Log.d("Double Tap", "Tapped at: ("+e.getX()+","+e.getY()+")");

                if(getSharedPreferences("MY_PREF",MODE_PRIVATE).getBoolean("cbx",true))
                {
                    // Launch main activity
                    startActivity(new Intent(ServiceForWallpapers.this,AppMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                return true;
            }
        }

        //drawing function
        public void Draw()

        {
            final SurfaceHolder holder = MyWallpaperEngine.this.getSurfaceHolder();
            Canvas canvas = null;

            try {

                // lockCanvas may return null when the surface is not ready; then nothing is drawn
                // and nothing is unlocked.
                canvas = holder.lockCanvas();

                if(canvas != null) {
                    try {

                        // Clears the previous frame, since the background bitmap may not cover the
                        // whole surface.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        Matrix matrix = new Matrix();
                        // Centers the background; e.g. a 1152-wide image on a 1080-wide screen is
                        // shifted by -36.
                        matrix.setTranslate((width  - backgoundImage.getWidth())  / 2, (height - backgoundImage.getHeight()) / 2);


                        canvas.drawBitmap(backgoundImage,matrix,handsPaint);


                        DrawClockBackground(canvas); //for background of Clock

                        DrawMainClockHands(canvas); //for hands of Clock



                    } catch (Throwable e) {
                        // drawing errors are ignored; the canvas is still posted
                    }

                }

            } finally {
                if (canvas != null) {
                    // Posting only a canvas that was actually locked keeps lock and unlock paired.
                    holder.unlockCanvasAndPost(canvas);

                }
            }




        }

//=============================================================================================================//
//====================/*Function to draw back ground of clock*/======================//
//=============================================================================================================//

        private void DrawClockBackground(Canvas canvas)

        {
            Matrix matrix = new Matrix();

            // The -1 pair would center the face; SetBitmaps fills x and y, so the stored position
            // is normally used.
            if(x==-1 && y==-1) //if position of clock in not set by user then show it in center
            {
                matrix.setTranslate((width  - backgroundClock.getWidth())  / 2, (height - backgroundClock.getHeight()) / 2);
            }
            else //if user had set the position
            {
                matrix.setTranslate(x,y);
            }
            // The picture is drawn first with the same matrix, so it sits under the face at the
            // same top-left corner.
            if(userImage != null)
            {
                canvas.drawBitmap(userImage,matrix,handsPaint);
            }

            canvas.drawBitmap(backgroundClock, matrix, handsPaint);

        }

//===============================================================================================================//
//==========================/*function to draw hands of the clock*/======================//
//===============================================================================================================//

        private void DrawMainClockHands(Canvas canvas)

        {
            final Calendar c = Calendar.getInstance();
            Matrix my=new Matrix();

            // local variables
            double hour=(c.get(Calendar.HOUR) * 30 );

            double offset = 0.5;
            double minute = c.get(Calendar.MINUTE );
            // The hour hand also advances 0.5 degree per minute; at 3:40 the angle is 90 + 20 =
            // 110 degrees, rotated about the bitmap center and then moved so that center lands on
            // centerX, centerY.
            my.postRotate( (float) (hour+offset*minute) % 360  ,hourHand.getWidth()/2,hourHand.getHeight()/2);
            my.postTranslate(centerX - hourHand.getWidth()/2,centerY - hourHand.getHeight()/2);
            canvas.drawBitmap(hourHand,my,handsPaint);

            Matrix my2=new Matrix();
            // Six degrees per minute; at 40 minutes the hand is at 240 degrees, and it jumps once
            // per minute.
            my2.postRotate(((c.get(Calendar.MINUTE) * 6)) % 360,minuteHand.getWidth()/2,minuteHand.getHeight()/2);
            my2.postTranslate(centerX - minuteHand.getWidth()/2,centerY- minuteHand.getHeight()/2);
            canvas.drawBitmap(minuteHand,my2,handsPaint);


            Matrix my3=new Matrix();
            // Six degrees per second with no fraction, so the hand steps once per redraw.
            my3.postRotate(((c.get(Calendar.SECOND) * 6)) % 360,secondsHand.getWidth()/2,secondsHand.getHeight()/2);
            my3.postTranslate(centerX - secondsHand.getWidth()/2,centerY- secondsHand.getHeight()/2);
            canvas.drawBitmap(secondsHand,my3,handsPaint);


        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Stored as a string, so it is parsed; it starts at 1 from the constructor.
            int i = Integer.parseInt(getSharedPreferences("cc", MODE_PRIVATE).getString("c", "1"));
            Log.e("COUNT", String.valueOf(i));
            if(visible)
            {
                // Bitmaps are reloaded on becoming visible only while the count is below 4; with
                // the 1 from the constructor, that allows three reloads (count 1 to 4), and later
                // visibility changes reuse the bitmaps already loaded.
                if(i<4)
                {
                    try
                    {
                        SetBitmaps();
                        getSharedPreferences("cc",MODE_PRIVATE).edit().putString("c",String.valueOf(++i)).apply();
                    }
                    catch(Exception | OutOfMemoryError e)
                    {
                        e.printStackTrace();
                        // On a load failure, pending draws are removed and the loop is not
                        // started.
                        update.removeMessages(MSG_UPDATE_TIME);
                        return;
                    }

                }
                // An immediate draw starts the per-second loop.
                update.sendEmptyMessage(MSG_UPDATE_TIME);
            }
            else
            {
                // Hidden wallpaper: pending redraws are dropped, which stops the loop until it
                // becomes visible again.
                update.removeMessages(MSG_UPDATE_TIME);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            Log.e("TAG","SURFACE CHANGE");

            // The size comes from stored screen preferences, defaulting to 1, not from this
            // callback's width and height parameters.
            this.width = getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("SCREEN_WIDTH",1);
            this.height = getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("SCREEN_HEIGHT",1);

            // Filtering and anti-aliasing smooth the scaled and rotated hand bitmaps.
            handsPaint = new Paint();
            handsPaint.setFilterBitmap(true);
            handsPaint.setAntiAlias(true);

            try
            {
                // Reloaded here because scaling and placement depend on the size just read;
                // failures are only logged.
                SetBitmaps();
                Draw();
            }
            catch (Exception | OutOfMemoryError e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.e("TAG","SURFACE CREATE");

            super.onSurfaceCreated(holder);

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            // The surface is gone, so no more frames may be drawn to it.
            update.removeMessages(MSG_UPDATE_TIME);
            Log.e("TAG","SURFACE DESTROY");

        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            update.removeMessages(MSG_UPDATE_TIME);
            // The loop is stopped first, so no queued Draw uses the recycled bitmaps.
            DestroyBitmaps();
            Log.e("TAG","DESTROY");
        }

        public void SetBitmaps()
        {
            Log.e("SET","BITMAPS");

            // "1" selects a predefined clock; any other number builds a custom clock; a non-number
            // throws, which both callers catch.
            int type = Integer.parseInt(getSharedPreferences("activity",MODE_PRIVATE).getString("type","0"));


            if(type == 1)// predefined clock
            {
                // The same number picks the background, ticks and hand drawables through their
                // name prefixes.
                int i = Integer.parseInt(getSharedPreferences("predefinedClock",MODE_PRIVATE).getString("pClock","0"));

                backgoundImage = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg"+i,"drawable",getPackageName()));
                backgroundClock = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c"+i,"drawable",getPackageName()));
                hourHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hour_"+i,"drawable",getPackageName()));
                minuteHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("min_"+i,"drawable",getPackageName()));
                secondsHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("sec_"+i,"drawable",getPackageName()));
                // A predefined clock has no user picture; one left from a custom clock is dropped.
                userImage = null;

                InitPaint(i);
            }
            else
            {
                //bitmaps for actual user WIDGETS.
                int bg = Integer.parseInt(getSharedPreferences("previewBG",MODE_PRIVATE).getString("BG","1"));
                int ticks = Integer.parseInt(getSharedPreferences("previewTicks",MODE_PRIVATE).getString("ticks","1"));
                int hands = Integer.parseInt(getSharedPreferences("previewHands",MODE_PRIVATE).getString("hands","1"));
                // Each part of the custom clock is chosen by its own stored number, defaulting to
                // 1.
                int widgets = Integer.parseInt(getSharedPreferences("previewWidgets",MODE_PRIVATE).getString("widgets","1"));




                backgoundImage = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg"+bg,"drawable",getPackageName()));

                backgroundClock = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c"+ticks,"drawable",getPackageName()));
                hourHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hour_"+hands,"drawable",getPackageName()));
                minuteHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("min_"+hands,"drawable",getPackageName()));
                secondsHand = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("sec_"+hands,"drawable",getPackageName()));
                String myImage;
                // A filterPosition other than -1 means the filtered copy of the picture is used.
                if((getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("filterPosition",-1)!=-1)) // a filter was applied to the picture
                {
                    myImage=getSharedPreferences("MY_PREF",MODE_PRIVATE).getString("myImageFilter","noImage");
                }
                else
                {
                    myImage=getSharedPreferences("MY_PREF",MODE_PRIVATE).getString("myImage","noImage");
                }
                // "noImage" is used when no path is stored; the bundled first_image stands in for
                // it, as in the choosers.
                userImage=myImage.equals("noImage") ? BitmapFactory.decodeResource(getResources(), R.drawable.first_image) : BitmapFactory.decodeFile(myImage);

                //bitmap for users select picture
                userImage=Bitmap.createScaledBitmap(userImage,backgroundClock.getWidth(),backgroundClock.getHeight(),true);
                InitPaint(widgets);

            }


            // The factor comes from the background alone and is applied to every bitmap, so the
            // face, hands and picture keep their proportions to it.
            float scaleValue = CheckDimensions(backgoundImage.getWidth(),backgoundImage.getHeight(),width, height);
            // An exact fit of 1 skips rescaling.
            if(scaleValue != 1)
            {
                backgoundImage = Bitmap.createScaledBitmap(backgoundImage, (int) (backgoundImage.getWidth() * scaleValue), (int) (backgoundImage.getHeight() * scaleValue), true);
                backgroundClock = Bitmap.createScaledBitmap(backgroundClock,(int)(backgroundClock.getWidth()*scaleValue),(int)(backgroundClock.getHeight()*scaleValue),true);
                hourHand=Bitmap.createScaledBitmap(hourHand,(int)(hourHand.getWidth()*scaleValue),(int)(hourHand.getHeight()*scaleValue),true);
                minuteHand=Bitmap.createScaledBitmap(minuteHand,(int)(minuteHand.getWidth()*scaleValue),(int)(minuteHand.getHeight()*scaleValue),true);
                secondsHand=Bitmap.createScaledBitmap(secondsHand,(int)(secondsHand.getWidth()*scaleValue),(int)(secondsHand.getHeight()*scaleValue),true);
                if(userImage != null)
                {
                    userImage=Bitmap.createScaledBitmap(userImage,(int)(userImage.getWidth()*scaleValue),(int)(userImage.getHeight()*scaleValue),true);
                }
            }


            //we set all the dimensions after resize image percentage
            clockWidth=backgroundClock.getWidth();

            if(type == 1)// predefined clock
            {
                // Centers the face; both offsets use clockWidth, so the face's width also stands
                // for its height.
                x = width/2 - clockWidth/2;
                y = height/2 - clockWidth/2;

                centerX = x + clockWidth/2;
                centerY = y + clockWidth/2;
            } else
            {
                // The stored position is used when present; otherwise the face is centered the
                // same way as a predefined clock.
                x = getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("X",width / 2 - clockWidth / 2);
                y = getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("Y",height / 2 - clockWidth / 2);

                centerX = x + clockWidth/2;
                centerY = y + clockWidth/2;
            }

        }

        /**
         * Returns the factor that makes the image cover the screen on both axes; the face and
         * hands are scaled by the same factor.
         */
        private float CheckDimensions(int widthOfOriginal,int heightOfOriginal, int widthOfLandScape, int heightOfLandScape)
        {
            float scale;

            if(widthOfOriginal >= widthOfLandScape && heightOfOriginal >= heightOfLandScape)
            {
                float scaleH,scaleW;
                scaleW = (float) widthOfLandScape / widthOfOriginal;
                scaleH = (float) heightOfLandScape/ heightOfOriginal;
                // Larger on both axes, the bigger ratio still leaves the image covering; e.g.
                // 1200x2000 on 1080x1920 gives max(0.9, 0.96) = 0.96, so 1152x1920.
                scale = Math.max(scaleW,scaleH);

            }
            else if(widthOfOriginal <= widthOfLandScape && heightOfOriginal <= heightOfLandScape)
            {
                float scaleH,scaleW;
                scaleW = (float) widthOfLandScape / widthOfOriginal;
                scaleH = (float) heightOfLandScape /  heightOfOriginal;
                // Smaller on both axes, the bigger ratio enlarges it until both sides cover the
                // screen.
                scale = Math.max(scaleW,scaleH);

            }
            else if(widthOfOriginal > widthOfLandScape && heightOfOriginal <= heightOfLandScape)
            {
                // Only the width is larger, so the height is scaled to fit and the width stays
                // wider; e.g. 1200x1800 on 1080x1920 gives 1.0667, so 1280x1920.
                scale = (float) heightOfLandScape / heightOfOriginal;
            }
            else if(heightOfOriginal > heightOfLandScape && widthOfOriginal <= widthOfLandScape)
            {
                // Only the height is larger, so the width is scaled to fit and the height stays
                // taller.
                scale = (float) widthOfLandScape/ widthOfOriginal;
            }
            else
            {
                scale = 1;
            }
            return scale;
        }




        private void InitPaint(int i)
        {


        }



        private void DestroyBitmaps()
        {


            if(backgroundClock!=null)
            {
                // Recycling frees each bitmap's pixel memory, and nulling the field keeps it from
                // being drawn again.
                backgroundClock.recycle(); backgroundClock = null;
            }
            if(hourHand!=null)
            {
                hourHand.recycle(); hourHand = null;
            }
            if(minuteHand!=null)
            {
                minuteHand.recycle(); minuteHand = null;
            }
            if(secondsHand!=null)
            {
                secondsHand .recycle(); secondsHand = null;
            }
            if(backgoundImage!=null)
            {
                backgoundImage.recycle(); backgoundImage = null;
            }
            if(userImage!=null)
            {
                userImage.recycle();
                userImage=null;
            }
        }

    }
}
