package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.View;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Services.ServiceForWallpapers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part, for the README's start command (left out of the plain test run). Robolectric
 * stands in for Android: with no -Dscreen it launches the MAIN/LAUNCHER activity; -Dscreen takes
 * one or more names, comma separated, started in turn in one app (an activity of the Activities
 * package, as `am start` would, or ServiceForWallpapers, run as the wallpaper host runs it). Each
 * screen is written to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** A surface whose canvas draws into a bitmap, since no display attaches one here. */
    static class BitmapSurface extends Surface {
        final Bitmap bitmap;

        BitmapSurface(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas(Rect inOutDirty) {
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public boolean isValid() {
            return true;
        }
    }

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Application app = RuntimeEnvironment.getApplication();
        for (String screen : System.getProperty("screen", "").split(",")) {
            if (screen.equals("ServiceForWallpapers")) {
                save(screen, startWallpaper(app));
                continue;
            }
            Intent intent = screen.isEmpty()
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, app.getPackageName() + ".Activities." + screen);
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            grantRequestedPermissions(activity);
            settle();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            save(screen.isEmpty() ? type.getSimpleName() : screen, bitmap);
        }
    }

    /** The user answers the system's permission dialog with Allow. */
    static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Runs the main looper a while, with real time for the image loader's threads. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The engine the last startWallpaper created, for touches and redraws. */
    static WallpaperService.Engine lastEngine;

    /**
     * What the wallpaper host does: creates the engine, hands it a surface of the stored screen
     * size and reports it created, sized and visible; then one second of redraws runs.
     */
    static Bitmap startWallpaper(Application app) throws Exception {
        ServiceForWallpapers service = Robolectric.setupService(ServiceForWallpapers.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        lastEngine = engine;
        int width = app.getSharedPreferences("MY_PREF", 0).getInt("SCREEN_WIDTH", 1);
        int height = app.getSharedPreferences("MY_PREF", 0).getInt("SCREEN_HEIGHT", 1);
        BitmapSurface surface = new BitmapSurface(width, height);
        Class<?> holderClass = Class.forName("com.android.internal.view.BaseSurfaceHolder");
        Field surfaceField = holderClass.getField("mSurface");
        surfaceField.setAccessible(true);
        surfaceField.set(engine.getSurfaceHolder(), surface);
        holderClass.getMethod("setSurfaceFrameSize", int.class, int.class).invoke(engine.getSurfaceHolder(), width, height);
        for (String name : new String[]{"mDrawingAllowed", "mReportedVisible"}) {
            Field field = WallpaperService.Engine.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(engine, true);
        }
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
        engine.onVisibilityChanged(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return surface.bitmap;
    }

    static void save(String name, Bitmap bitmap) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
