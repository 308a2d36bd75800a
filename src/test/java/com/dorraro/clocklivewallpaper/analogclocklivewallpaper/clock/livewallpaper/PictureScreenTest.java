/*
 * Robolectric tests that drive ActivityToSetPictures as a user and the system would, with touch
 * events, permission results, activity results and clicks, then check the shown bitmap, the image
 * matrix, saved files and the MY_PREF entries the screen writes. setUp runs AsyncTask work inline
 * and stores the screen size the screen reads. Most tests begin with open(), which starts the
 * screen, grants its permissions and lets the photo load, and clickFilter settles pending work on
 * both sides of a thumbnail click. The remaining helpers build synthetic bitmaps, write them as
 * PNG or JPEG files, and assemble multi-pointer touch events aimed at the photo view.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.view.MotionEvent.*;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities.ActivityToSetPictures;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

/** The photo screen, driven as a user and the system drive it. */
@RunWith(RobolectricTestRunner.class)
public class PictureScreenTest {
    /**
     * The colour the default photo has where the tests sample it, both on screen at (300, 300) and
     * in the saved cut.
     */
    private static final int PHOTO = 0xFFF4A460; // first_image
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the screen reads and writes this same file, so values put here reach
     * it and values it saves can be asserted.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MY_PREF", 0);

    @Before
    public void setUp() {
        // Runs AsyncTask background work inline on the calling thread, so a load or filter is done
        // once the main looper is idled; tearDown resets it so the override does not reach other
        // test classes.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        android.util.DisplayMetrics m = app.getResources().getDisplayMetrics();
        // commit() writes synchronously, so the size is present before any activity reads it;
        // AppMainActivity stores the same two keys on a device.
        prefs.edit().putInt("SCREEN_WIDTH", m.widthPixels).putInt("SCREEN_HEIGHT", m.heightPixels).commit();
    }

    @After
    public void tearDown() { ShadowPausedAsyncTask.reset(); }

    @Test
    public void dragThenBackSavesTheCutPhotoAndTheNextVisitRestoresIt() throws Exception {
        Activity a = open();
        assertEquals(PHOTO, shown(a).getPixel(300, 300));
        // The drag step is a sixth of the view's width in both x and y, large enough to move the
        // photo visibly inside the round mask.
        int d = view(a).getWidth() / 6;
        // One pointer going down, moving by (d, d) and going up pans the photo by that offset
        // through the view's image matrix.
        touch(a, MotionEvent.ACTION_DOWN, 5, 5);
        touch(a, MotionEvent.ACTION_MOVE, 5 + d, 5 + d);
        touch(a, MotionEvent.ACTION_UP, 5 + d, 5 + d);
        // Copied, so the later comparison uses the matrix as it stood after the drag rather than
        // an object that may change.
        Matrix dragged = new Matrix(view(a).getImageMatrix());
        // Back saves the masked photo and its matrix and finishes the screen.
        click(a, R.id.imgBackSetPicture);

        assertTrue(a.isFinishing());
        String path = prefs.getString("myImage", "");
        assertTrue(path, path.endsWith("test.png"));
        Bitmap cut = BitmapFactory.decodeFile(path);
        // c is the cut's centre and r its mask radius, 250/600 of the width; a 600-pixel-wide cut
        // gives c = 300 and r = 250.
        int c = cut.getWidth() / 2, r = cut.getWidth() * 250 / 600;
        // The point shifted by (d, d) from the centre lies inside the mask and over the dragged
        // photo, so the colour is exact.
        assertEquals(PHOTO, cut.getPixel(c + d, c + d)); // mask and photo
        // 0.9r left of centre is still inside the mask, but the photo moved right by d and no
        // longer covers it, so the pixel is transparent.
        assertEquals(0, Color.alpha(cut.getPixel(c - r * 9 / 10, c))); // mask, photo dragged away
        // On the diagonal at (r + 5) in x and y the distance from centre is about 1.41(r + 5),
        // beyond r, so the mask clears it.
        assertEquals(0, Color.alpha(cut.getPixel(c + r + 5, c + r + 5))); // photo, outside the mask

        // A fresh visit must restore the dragged matrix from what back saved.
        assertEquals(dragged, view(open()).getImageMatrix());
    }

    @Test
    public void refusedPermissionsOrCancelledRationaleCloseTheScreen() throws Exception {
        // Started without granting, so the permission request is left pending for the test to
        // answer.
        ActivityToSetPictures refused = start();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(WRITE_EXTERNAL_STORAGE));
        // One PERMISSION_DENIED entry per requested permission, so every one is refused.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(refused.isFinishing());

        // With a rationale due, the screen shows a dialog instead of asking, which is why no
        // request is recorded.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        ActivityToSetPictures cancelled = start();
        assertNull(shadowOf(cancelled).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so the looper must run
        // before the cancel takes effect.
        shadowOf(getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void galleryAndCameraPhotosAreTurnedShownAndKept() throws Exception {
        ActivityToSetPictures a = open();
        // Without the camera feature the camera button only shows the noCamera toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        click(a, R.id.imgCamera);
        assertEquals(a.getString(R.string.noCamera), ShadowToast.getTextOfLatestToast());

        // A 300x200 JPEG tagged with EXIF orientation 6, which means the image must be turned a
        // quarter clockwise to display upright.
        File picked = write(new File(app.getCacheDir(), "picked.jpg"), photo(300, 200, Color.BLUE));
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        click(a, R.id.imgGallery);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppStart.settle();
        // After turning, 300x200 becomes 200 wide by 300 high, proving the EXIF tag was honoured.
        assertEquals(200, shown(a).getWidth());
        assertEquals(300, shown(a).getHeight());
        // The turned photo, not the file as picked, is what myImageOriginal points to.
        assertEquals(300, BitmapFactory.decodeFile(prefs.getString("myImageOriginal", "")).getHeight());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // as on a device, Pictures lies in external storage (file_paths)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        click(a, R.id.imgCamera);
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI under the app's package name as authority, so the camera app
        // writes through the app's file provider.
        assertEquals("content", output.getScheme());
        assertEquals("com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper", output.getAuthority());
        // No camera app runs, so the test writes the capture itself where the provider maps the
        // URI, in Pictures under the URI's last path segment.
        write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()), photo(120, 80, Color.RED));
        // A camera result carries no data intent; the screen reads the file it asked to be
        // written.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        AppStart.settle();
        // The capture has no EXIF tag, so it is shown at its own 120x80 size.
        assertEquals(120, shown(a).getWidth());
        assertEquals(80, shown(a).getHeight());
    }

    @Test
    public void twoFingersZoomAndMirrorFlipsThePhoto() throws Exception {
        Bitmap redLeft = photo(200, 100, Color.BLUE);
        // The photo is 200x100 with its left half red and its right half blue.
        new Canvas(redLeft).drawBitmap(photo(100, 100, Color.RED), 0, 0, null);
        prefs.edit().putString("myImageOriginal", write(new File(app.getCacheDir(), "own.png"), redLeft).getPath()).commit();
        ActivityToSetPictures a = open();
        touch(a, MotionEvent.ACTION_DOWN, 50, 50);
        // The action's pointer-index bits name pointer 1 as the finger going down; the two fingers
        // start 50 pixels apart.
        touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 100, 50);
        // The fingers end 100 pixels apart, twice the starting 50, so the zoom factor is 2, which
        // mapRadius(1) reads back from the matrix.
        touch(a, MotionEvent.ACTION_MOVE, 25, 50, 125, 50);
        assertEquals(2f, view(a).getImageMatrix().mapRadius(1), 0.01f);

        // Zoom changes only the matrix; the bitmap itself still has red at its left.
        assertEquals(Color.RED, shown(a).getPixel(10, 50));
        click(a, R.id.imgMirror);
        // Mirroring flips the bitmap left to right, so x = 10 turns blue and x = 190 turns red,
        // and the flip is stored under MIRRORED.
        assertEquals(Color.BLUE, shown(a).getPixel(10, 50));
        assertEquals(Color.RED, shown(a).getPixel(190, 50));
        assertTrue(prefs.getBoolean("MIRRORED", false));
    }

    @Test
    public void aFilterChangesThePhotoIsSavedAndThumbnailZeroUndoesIt() throws Exception {
        ActivityToSetPictures a = open();
        Bitmap original = shown(a);
        click(a, R.id.imgFilters);
        // The filter strip offers 21 thumbnails, numbered from 0.
        assertEquals(21, ((RecyclerView) a.findViewById(R.id.recyclerFilter)).getAdapter().getItemCount());
        clickFilter(a, 3); // grayscale
        assertFalse(original.sameAs(shown(a)));
        // The chosen thumbnail's index is stored, so a later visit can reapply that filter.
        assertEquals(3, prefs.getInt("filterPosition", -1));
        click(a, R.id.imgBackSetPicture);
        String path = prefs.getString("myImageFilter", "");
        assertTrue(path, path.endsWith("testFilter.png"));
        Bitmap cut = BitmapFactory.decodeFile(path);
        int centre = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        assertNotEquals(PHOTO, centre);
        // The filtered centre has equal red and blue, as a grey pixel does, and differs from the
        // unfiltered colour.
        assertEquals(Color.red(centre), Color.blue(centre));

        ActivityToSetPictures again = open();
        // A new visit reapplies the stored filter, so the shown photo again differs from the
        // original.
        assertFalse(original.sameAs(shown(again)));
        clickFilter(again, 0);
        // sameAs compares size, config and every pixel, so thumbnail 0 must bring back the
        // unfiltered bitmap exactly.
        assertTrue(original.sameAs(shown(again)));
        assertEquals(0, prefs.getInt("filterPosition", -1));
    }

    @Test
    public void backingOutOfTheGalleryKeepsTheFilter() throws Exception {
        ActivityToSetPictures a = open();
        clickFilter(a, 3);
        click(a, R.id.imgGallery);
        // A cancelled gallery pick leaves the photo and the stored filter index unchanged.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(3, prefs.getInt("filterPosition", -1));
    }

    @Test
    public void sampledDecodeAndFitRatio() throws Exception {
        // get() without setup only constructs the activity; these two methods need no lifecycle.
        ActivityToSetPictures a = Robolectric.buildActivity(ActivityToSetPictures.class).get();
        String wide = write(new File(app.getCacheDir(), "wide.png"), photo(400, 200, Color.RED)).getPath();
        // For 400x200 into 100x100 the width ratio 4 beats the height ratio 2, and a sample size
        // of 4 gives 100x50.
        Bitmap quarter = a.decodeSampledBitmapFromFile(wide, 100, 100); // width ratio 4 wins over 2
        assertEquals(100, quarter.getWidth());
        assertEquals(50, quarter.getHeight());
        // For 400x200 into 300x100 the width ratio is only 1, so the height ratio 2 is used and
        // both sides are halved to 200x100.
        Bitmap half = a.decodeSampledBitmapFromFile(wide, 300, 100);    // height ratio 2 stands
        assertEquals(200, half.getWidth());
        assertEquals(100, half.getHeight());

        // Each expected value is the larger of the two target/source ratios; here 100/200 = 0.5
        // and 80/100 = 0.8 give 0.8.
        assertEquals(0.8f, a.CheckDimensions(200, 100, 100, 80), 1e-6f); // both bigger
        assertEquals(4f, a.CheckDimensions(50, 100, 100, 400), 1e-6f);  // both smaller
        assertEquals(2f, a.CheckDimensions(200, 50, 100, 100), 1e-6f);  // wider only: height ratio
        assertEquals(3f, a.CheckDimensions(50, 300, 150, 100), 1e-6f);  // taller only: width ratio
    }

    private static ActivityToSetPictures start() {
        // setup() without granting leaves the permission request open for the caller to answer.
        return Robolectric.buildActivity(ActivityToSetPictures.class).setup().get();
    }

    /** Starts the screen, allows the permissions, lets the photo load. */
    private static ActivityToSetPictures open() throws Exception {
        ActivityToSetPictures a = start();
        AppStart.grantRequestedPermissions(a);
        AppStart.settle();
        return a;
    }

    private static void clickFilter(Activity a, int n) throws Exception {
        // Settling first lets the strip lay out its thumbnails as children; getChildAt(n) counts
        // only attached children, so n must be on screen.
        AppStart.settle();
        ((RecyclerView) a.findViewById(R.id.recyclerFilter)).getChildAt(n).findViewById(R.id.imgFilter).performClick();
        // Settling again lets the filtered bitmap reach the view before the caller checks it.
        AppStart.settle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static Bitmap shown(Activity a) {
        // Holds only while the view's drawable is a BitmapDrawable, as it is once a photo has
        // loaded.
        return ((BitmapDrawable) view(a).getDrawable()).getBitmap();
    }

    private static ImageView view(Activity a) {
        return a.findViewById(R.id.imgRDS);
    }

    private static Bitmap photo(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static File write(File f, Bitmap b) throws Exception {
        // Creates missing parent folders, such as the public Pictures folder the camera test
        // writes into.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The format follows the name: .png gives PNG, any other name JPEG at quality 95.
            b.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** Fingers on the photo; xy holds each pointer's x and y. */
    private static void touch(Activity a, int action, float... xy) {
        // Pairs of values become pointers; an odd trailing value is ignored.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            // Pointer ids 0 to n-1 match their indices, which the ACTION_POINTER_DOWN index bits
            // rely on.
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times 0, no meta or button state, precision 1, device 0, no edge flags, a touchscreen
        // source and no flags.
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatched straight to the photo view, whose touch handling pans and zooms it; recycle
        // returns the event to the pool.
        view(a).dispatchTouchEvent(e);
        e.recycle();
    }
}
