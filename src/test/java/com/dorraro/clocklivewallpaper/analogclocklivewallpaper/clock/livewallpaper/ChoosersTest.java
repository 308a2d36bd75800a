/*
 * Runs the background, ticks and hands choosers under Robolectric through one shared check, plus
 * tests for closing, a skipped row and the interstitial callback. choose seeds a stored pick and
 * the mode, taps rows as a finger would, then reads back the preferences, the row highlights, the
 * preview bitmap and the next started intent. The helpers selected, preview and tap work on
 * laid-out view holders, and AppStart.settle lets image loading finish between steps.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities.ActivityBgChoose;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities.ClockChooserActivity;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities.ClockHandsChooserActivity;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Services.ServiceForWallpapers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 4, 5, 6 and 10: the background, ticks and hands choosers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChoosersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theBackgroundChooserStoresThePickAndSetsTheWallpaper() throws Exception {
        choose(ActivityBgChoose.class, R.id.recyclerChooseBackground, R.id.imgPreviewBG, R.id.imgBackBG, "previewBG", "BG");
    }

    @Test
    public void theTicksChooserStoresThePickAndSetsTheWallpaper() throws Exception {
        choose(ClockChooserActivity.class, R.id.recyclerChooseTicks, R.id.imgPreviewTicks, R.id.imgBackTicks, "previewTicks", "ticks");
    }

    @Test
    public void theHandsChooserStoresThePickAndSetsTheWallpaper() throws Exception {
        choose(ClockHandsChooserActivity.class, R.id.recyclerChooseHands, R.id.imgPreviewHands, R.id.imgBackHands, "previewHands", "hands");
    }

    /**
     * The saved pick (1-based) is highlighted; a tap on row 1 stores "2", redraws the preview and
     * moves the highlight; the top button stores type "0" and opens the live wallpaper preview.
     */
    private void choose(Class<? extends Activity> type, int recyclerId, int previewId, int backId, String file, String key) throws Exception {
        // Picks are stored 1-based as text, so "3" is the third row, adapter position 2.
        app.getSharedPreferences(file, 0).edit().putString(key, "3").apply();
        // Type starts as "1" so that the later "0" shows the top button wrote it.
        app.getSharedPreferences("activity", 0).edit().putString("type", "1").apply();
        Activity chooser = Robolectric.buildActivity(type).setup().get();
        // Row images load on other threads; settle gives them time before any row is read.
        AppStart.settle();
        RecyclerView list = chooser.findViewById(recyclerId);
        // Each list here has three entries; the fixed 411x891dp screen lays all three out, so
        // their view holders exist.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(selected(list, 2));
        assertFalse(selected(list, 0));
        Bitmap before = preview(chooser, previewId);

        // Position 1 is the second row, stored as "2".
        tap(list, 1);
        AppStart.settle();
        assertEquals("2", app.getSharedPreferences(file, 0).getString(key, ""));
        assertTrue(selected(list, 1));
        assertFalse(selected(list, 2));
        // sameAs compares pixels, so the preview must show a different picture, not just a new
        // bitmap object.
        assertFalse(before.sameAs(preview(chooser, previewId)));
        // A pick alone keeps the chooser open.
        assertFalse(chooser.isFinishing());

        chooser.findViewById(backId).performClick();
        assertEquals("0", app.getSharedPreferences("activity", 0).getString("type", ""));
        // The intent is read from the shadow application, since nothing is really started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(app, ServiceForWallpapers.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(chooser.isFinishing());
    }

    /** The window is still drawn while the screen closes, so back leaves no recycled preview on it. */
    @Test
    public void backLeavesTheClosingScreenDrawable() {
        Activity chooser = Robolectric.buildActivity(ClockChooserActivity.class).setup().get();
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        View root = chooser.getWindow().getDecorView();
        // No assertion follows: the test passes if this draw does not throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void withTheNativeRowOnItsRowIsSkipped() throws Exception {
        ClockHandsChooserActivity chooser = Robolectric.buildActivity(ClockHandsChooserActivity.class).setup().get();
        AppStart.settle();
        // The flag is written after the screen is built, so the activity must read it at tap time
        // for the row to be skipped.
        app.getSharedPreferences("native", 0).edit().putString("ADH", "1").apply();
        RecyclerView list = chooser.findViewById(R.id.recyclerChooseHands);
        int nativePosition = Integer.parseInt(app.getString(R.string.native_hands_position));
        tap(list, nativePosition);
        // The default "1" here also passes when nothing was stored, so the tap on the native row
        // changed nothing.
        assertEquals("1", app.getSharedPreferences("previewHands", 0).getString("hands", "1"));
        tap(list, nativePosition - 1);
        // The row just before the native one stores its 1-based number, which equals
        // nativePosition.
        assertEquals(String.valueOf(nativePosition), app.getSharedPreferences("previewHands", 0).getString("hands", ""));
    }

    @Test
    public void interstitialClosedClosesOnlyForBack() {
        // Back is an integer resource code; any other code, such as Back + 1, must leave both
        // screens open.
        int back = app.getResources().getInteger(R.integer.Back);
        ActivityBgChoose background = Robolectric.buildActivity(ActivityBgChoose.class).setup().get();
        background.interstitialClosed(back + 1);
        assertFalse(background.isFinishing());
        background.interstitialClosed(back);
        assertTrue(background.isFinishing());

        ClockHandsChooserActivity hands = Robolectric.buildActivity(ClockHandsChooserActivity.class).setup().get();
        hands.interstitialClosed(back + 1);
        assertFalse(hands.isFinishing());
        hands.interstitialClosed(back);
        assertTrue(hands.isFinishing());
    }

    private static boolean selected(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // A row counts as selected when its selector image is visible.
        return row.findViewById(R.id.imgListItemPredefinedSelector).getVisibility() == View.VISIBLE;
    }

    private static Bitmap preview(Activity chooser, int previewId) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) chooser.findViewById(previewId)).getDrawable()).getBitmap();
        assertNotEquals(null, shown);
        // A frozen copy, so a later redraw or recycle of the view's bitmap cannot change what is
        // compared.
        return shown.copy(shown.getConfig(), false);
    }

    /** A finger's tap in the middle of the row at that position. */
    private static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point form a single tap, which the list passes on to the
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
