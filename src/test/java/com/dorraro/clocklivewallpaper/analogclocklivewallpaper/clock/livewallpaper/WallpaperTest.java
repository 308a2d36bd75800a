/*
 * Robolectric tests of the main screen and of the wallpaper it sets, judged on pixels of the frame
 * the engine draws. Settings are written into the SharedPreferences files the screen and engine
 * read, then AppStart.startWallpaper returns the frame and AppStart.lastEngine the engine, used
 * for visibility changes, direct draws and touches. Positions are offsets from the centre or from
 * the saved X and Y, multiplied by scale(), and colours are matched per channel within a tolerance
 * through near(). A tested point is skipped where a later-drawn layer may cover it.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper;

import static android.os.Looper.getMainLooper;
import static com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.AppStart.startWallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities.*;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Services.ServiceForWallpapers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

/** The main screen (job 3) and the wallpaper it sets (job 9), checked on the drawn frame. */
@RunWith(RobolectricTestRunner.class)
// Smaller than the 1080x1920 backgrounds, so the engine scales every layer (by 2/3).
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class WallpaperTest {

    /**
     * Expected colours for backgrounds 2 and 3, the photo, two dial rings, hand set 3 and the
     * second hand, matched loosely by near().
     */
    private static final int BG2 = 0xFF1F4D2B, BG3 = 0xFF5A1E2E, PHOTO = 0xFFF4A460;
    private static final int RING2 = 0xFFF2C14E, RING3 = 0xFF7FE3F0, HANDS3 = 0xFFC8F7FF, SECOND = 0xFFE53935;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenStoresSizeOpensEditorsAndSetsPredefinedClock() throws Exception {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // The main screen stores the screen size in MY_PREF on creation, where the picture screen
        // and the engine read it.
        assertEquals(metrics.widthPixels, app.getSharedPreferences("MY_PREF", 0).getInt("SCREEN_WIDTH", -1));
        assertEquals(metrics.heightPixels, app.getSharedPreferences("MY_PREF", 0).getInt("SCREEN_HEIGHT", -1));

        // Each button at index i must start screens[i], so the two arrays keep the same length and
        // order.
        int[] buttons = {R.id.btnPicture, R.id.btnBackground, R.id.btnTicks, R.id.btnHands, R.id.btnPosition};
        Class<?>[] screens = {ActivityToSetPictures.class, ActivityBgChoose.class, ClockChooserActivity.class,
                ClockHandsChooserActivity.class, ActivityClockPosition.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        ((LinearLayout) main.findViewById(R.id.linearPredefined)).getChildAt(1).performClick();
        // The second predefined clock stores pClock "2" and type "1", then opens the system
        // live-wallpaper chooser aimed at ServiceForWallpapers.
        assertEquals("2", app.getSharedPreferences("predefinedClock", 0).getString("pClock", null));
        assertEquals("1", app.getSharedPreferences("activity", 0).getString("type", null));
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(app, ServiceForWallpapers.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        Bitmap frame = startWallpaper(app);
        float s = scale(frame);
        assertColor("bg2 in a corner", BG2, frame, 3, 3);
        // The ring of clock 2 is sampled 270 scaled pixels above the centre, which is 180 pixels
        // at this configuration's 2/3 scale.
        assertColor("clock 2's ring", RING2, frame, frame.getWidth() / 2, frame.getHeight() / 2 - Math.round(270 * s));
    }

    @Test
    public void customClockUsesChosenBackgroundDialAndSavedPosition() throws Exception {
        app.getSharedPreferences("previewBG", 0).edit().putString("BG", "3").commit();
        app.getSharedPreferences("previewTicks", 0).edit().putString("ticks", "3").commit();
        // Dial 3 on background 3, with the dial's saved position at X = 100, Y = 200.
        app.getSharedPreferences("MY_PREF", 0).edit().putInt("X", 100).putInt("Y", 200).commit();
        Bitmap frame = wallpaper();
        float s = scale(frame);
        // The dial centre is the saved offset plus 300 scaled pixels; at s = 2/3 this gives cx =
        // 300, cy = 400 and r = 160.
        int cx = 100 + Math.round(300 * s), cy = 200 + Math.round(300 * s), r = Math.round(240 * s);

        assertColor("bg3 in a corner", BG3, frame, frame.getWidth() - 3, frame.getHeight() - 3);
        // The frame centre still shows the background, so the dial is not centred.
        assertColor("bg3 where a centred dial would be", BG3, frame, frame.getWidth() / 2, frame.getHeight() / 2);
        // Between the minute hand's tip and the ring; the second hand may cover one of the two.
        assertTrue("photo inside the dial", near(PHOTO, frame, cx - r, cy) || near(PHOTO, frame, cx + r, cy));
        // The ring of dial 3 is sampled 270 scaled pixels below the dial centre.
        assertColor("dial 3's ring", RING3, frame, cx, cy + Math.round(270 * s));
    }

    @Test
    public void aPredefinedClockChosenLaterDrawsNoPhoto() throws Exception {
        Bitmap frame = wallpaper();
        // Hidden first, so the choice made on the main screen is picked up when the engine becomes
        // visible again.
        AppStart.lastEngine.onVisibilityChanged(false);
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.linearPredefined)).getChildAt(1).performClick();
        AppStart.lastEngine.onVisibilityChanged(true);
        // Idling lets the engine redraw into the same frame bitmap, which is why frame is read
        // again below.
        shadowOf(getMainLooper()).idle();
        int r = Math.round(240 * scale(frame)), cx = frame.getWidth() / 2, cy = frame.getHeight() / 2;
        assertFalse("no photo inside dial 2", near(PHOTO, frame, cx - r, cy) || near(PHOTO, frame, cx + r, cy));
    }

    @Test
    public void handsPointAtTheCurrentTime() throws Exception {
        app.getSharedPreferences("previewHands", 0).edit().putString("hands", "3").commit();
        Bitmap frame = wallpaper();
        ServiceForWallpapers.MyWallpaperEngine engine = (ServiceForWallpapers.MyWallpaperEngine) AppStart.lastEngine;
        Calendar before, after;
        // Repeats until the draw begins and ends within one wall-clock second, so the hands match
        // the time in before.
        do {
            before = Calendar.getInstance();
            engine.Draw();
            after = Calendar.getInstance();
        } while (before.getTimeInMillis() / 1000 != after.getTimeInMillis() / 1000);

        // The hour hand turns 30 degrees an hour plus 0.5 a minute, so 3:20 gives 100 degrees;
        // minutes and seconds turn 6 degrees per unit.
        double hour = before.get(Calendar.HOUR) * 30 + 0.5 * before.get(Calendar.MINUTE);
        double minute = before.get(Calendar.MINUTE) * 6, second = before.get(Calendar.SECOND) * 6;
        float s = scale(frame);
        String time = " at " + before.getTime();
        // Hands are drawn hour, minute, second: a check is skipped where a later hand covers it.
        if (apart(hour, minute) && apart(hour, second)) {
            // The hour hand is sampled at 75 scaled pixels, 50 at 2/3 scale.
            assertColor("hour hand" + time, HANDS3, frame, hour, 75 * s);
        }
        if (apart(minute, second)) {
            assertColor("minute hand" + time, HANDS3, frame, minute, 190 * s);
        }
        assertColor("second hand" + time, SECOND, frame, second, 245 * s);
    }

    @Test
    public void doubleTapOpensMainScreenUnlessTurnedOff() throws Exception {
        wallpaper();
        doubleTap(AppStart.lastEngine);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppMainActivity.class.getName(), opened.getComponent().getClassName());
        // NEW_TASK is set since the start comes from the wallpaper service, not from an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app.getSharedPreferences("MY_PREF", 0).edit().putBoolean("cbx", false).commit();
        // Advancing the clock a full second keeps the next taps clear of the first pair's timing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        doubleTap(AppStart.lastEngine);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The main screen stores the screen size; then the host starts the wallpaper. */
    private Bitmap wallpaper() throws Exception {
        // Creating the main screen stores the screen size in MY_PREF before the engine starts.
        Robolectric.buildActivity(AppMainActivity.class).setup();
        return startWallpaper(app);
    }

    /** The engine scales every layer by the background's (1080x1920) cover factor. */
    private static float scale(Bitmap frame) {
        // The larger of the two ratios covers the screen; at 720x1280 both are 2/3.
        return Math.max(frame.getWidth() / 1080f, frame.getHeight() / 1920f);
    }

    private static boolean apart(double a, double b) {
        // The difference is reduced to 0..180 degrees; 355 and 5 give d = 350, folded to 10, which
        // is not apart.
        double d = Math.abs(a - b) % 360;
        return Math.min(d, 360 - d) > 10;
    }

    private static void doubleTap(WallpaperService.Engine engine) {
        // Two taps 180 ms apart, each held 60 ms.
        long first = SystemClock.uptimeMillis(), second = first + 180;
        touch(engine, first, first, MotionEvent.ACTION_DOWN);
        touch(engine, first, first + 60, MotionEvent.ACTION_UP);
        touch(engine, second, second, MotionEvent.ACTION_DOWN);
        touch(engine, second, second + 60, MotionEvent.ACTION_UP);
    }

    private static void touch(WallpaperService.Engine engine, long downTime, long time, int action) {
        // Advancing the looper clock to each event's time keeps uptime and event timestamps in
        // step for tap timing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(time - SystemClock.uptimeMillis()));
        // Every tap lands at (540, 960) with no meta state.
        engine.onTouchEvent(MotionEvent.obtain(downTime, time, action, 540, 960, 0));
    }

    /** The pixel at radius r along angle degrees clockwise from 12, around the centred clock. */
    private static void assertColor(String what, int expected, Bitmap frame, double degrees, float r) {
        // 0 degrees points up and angles grow clockwise, so x uses sin and y subtracts cos because
        // screen y grows downward; 90 degrees at r gives (w/2 + r, h/2).
        double a = Math.toRadians(degrees);
        assertColor(what, expected, frame, (int) Math.round(frame.getWidth() / 2 + r * Math.sin(a)),
                (int) Math.round(frame.getHeight() / 2 - r * Math.cos(a)));
    }

    private static void assertColor(String what, int expected, Bitmap frame, int x, int y) {
        // The message shows RGB without alpha, with the sampled point, to diagnose a failing
        // frame.
        assertTrue(what + String.format(": expected #%06X at (%d,%d), was #%06X", expected & 0xFFFFFF, x, y,
                frame.getPixel(x, y) & 0xFFFFFF), near(expected, frame, x, y));
    }

    private static boolean near(int expected, Bitmap frame, int x, int y) {
        int p = frame.getPixel(x, y);
        // Each RGB channel may differ by up to 23, which absorbs scaling and anti-aliasing; alpha
        // is not compared.
        return Math.abs(Color.red(p) - Color.red(expected)) < 24 && Math.abs(Color.green(p) - Color.green(expected)) < 24
                && Math.abs(Color.blue(p) - Color.blue(expected)) < 24;
    }
}
