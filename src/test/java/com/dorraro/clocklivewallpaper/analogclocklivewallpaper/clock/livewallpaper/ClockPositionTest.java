/*
 * Drives the clock-position screen under Robolectric with synthetic touches. The first test checks
 * the centred start, a followed drag and a refused one, reset, saving through the top button, and
 * the restore on a new screen. The second checks that back asks only after an unsaved move and
 * that only Yes leaves, without saving. Positions are whole pixels of the clock view's top-left
 * corner, saved under the "MY_PREF" keys X and Y.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities.ActivityClockPosition;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.helper.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: placing the clock over the background. */
@RunWith(RobolectricTestRunner.class)
public class ClockPositionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MY_PREF", 0);

    @Test
    public void theClockStartsCentredMovesByDragAndTheTopButtonSavesIt() throws Exception {
        ActivityClockPosition screen = Robolectric.buildActivity(ActivityClockPosition.class).setup().get();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        View clock = screen.findViewById(R.id.imgClockPreview);
        // Every layer is scaled so that the 1080x1920 background covers the screen.
        float factor = Math.max(metrics.widthPixels / 1080f, metrics.heightPixels / 1920f);
        assertEquals((int) (600 * factor), clock.getWidth());
        assertEquals((int) (1080 * factor), ((BitmapDrawable) screen.findViewById(R.id.activity_clock_position).getBackground()).getBitmap().getWidth());
        // With a 1080 px width and a 600 px clock, x is 540 - 300 = 240.
        int centreX = metrics.widthPixels / 2 - clock.getWidth() / 2;
        int centreY = metrics.heightPixels / 2 - clock.getHeight() / 2;
        assertEquals(centreX, (int) clock.getX());
        assertEquals(centreY, (int) clock.getY());

        drag(clock, 10, 30);
        // The clock follows the finger by exactly the distance moved.
        assertEquals(centreX + 10, (int) clock.getX());
        assertEquals(centreY + 30, (int) clock.getY());
        // A move that would leave the screen is not followed.
        drag(clock, -metrics.widthPixels, -metrics.heightPixels);
        assertEquals(centreX + 10, (int) clock.getX());
        assertEquals(centreY + 30, (int) clock.getY());

        // Reset puts the clock back in the centre.
        screen.findViewById(R.id.btnReset).performClick();
        assertEquals(centreX, (int) clock.getX());
        drag(clock, -20, 15);
        screen.findViewById(R.id.imgBack).performClick();
        // The top button stores the clock's top-left corner and closes the screen.
        assertEquals(centreX - 20, prefs.getInt("X", 0));
        assertEquals(centreY + 15, prefs.getInt("Y", 0));
        assertTrue(screen.isFinishing());

        // The next visit places the clock where it was saved.
        View again = Robolectric.buildActivity(ActivityClockPosition.class).setup().get().findViewById(R.id.imgClockPreview);
        assertEquals(centreX - 20, (int) again.getX());
        assertEquals(centreY + 15, (int) again.getY());
    }

    @Test
    public void backAfterAnUnsavedMoveAsksAndOnlyYesLeaves() {
        ActivityClockPosition unmoved = Robolectric.buildActivity(ActivityClockPosition.class).setup().get();
        unmoved.onBackPressed();
        // Without a move there is nothing to lose, so no dialog opens and the screen closes at
        // once.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(unmoved.isFinishing());

        ActivityClockPosition screen = Robolectric.buildActivity(ActivityClockPosition.class).setup().get();
        drag(screen.findViewById(R.id.imgClockPreview), 12, 12);
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bntNo).performClick();
        // No closes only the dialog.
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bntYes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        // Yes leaves without writing a position; Robolectric gives each test fresh preferences, so
        // any X here could only come from this test.
        assertFalse(prefs.contains("X"));
    }

    /** One finger put down on the clock and moved by dx, dy (screen coordinates). */
    private static void drag(View clock, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        // Points start 5 px inside the clock's corner; the three events share one down time, so
        // they form one gesture.
        float x = clock.getX() + 5, y = clock.getY() + 5;
        clock.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
