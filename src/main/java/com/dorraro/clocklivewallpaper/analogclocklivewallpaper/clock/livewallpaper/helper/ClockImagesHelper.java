package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files and bitmaps for the user's photo: the camera's output file, the sampled decode, the EXIF
 * rotation and the saved copies in the app's own folder.
 */
public class ClockImagesHelper {

    /**
     * A new, uniquely named file in the public pictures folder, which the FileProvider's
     * "Pictures/" path covers, for the camera to write to.
     */
    public static File createImageFile() {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return new File(storageDir, "JPEG_" + timeStamp + ".jpg");
        }
    }

    /**
     * Decodes in two passes. The first pass sets inJustDecodeBounds, so it only fills outWidth and
     * outHeight and returns no pixels. The second pass decodes for real with the chosen
     * inSampleSize.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path,int reqWidth,int reqHeight){
        int inSampleSize = 1;

        final BitmapFactory.Options options=new BitmapFactory.Options();

        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(path,options);

        int photoHeight = options.outHeight;
        int photoWidth = options.outWidth;
        // RGB_565 uses half the memory per pixel of ARGB_8888 but drops alpha.
        options.inPreferredConfig=Bitmap.Config.RGB_565;

        // For example, an image 4000 tall with reqHeight 1000 gives a sample size of 4. A width of
        // 3000 then becomes 750, which is within a reqWidth of 1080, so the size stays 4. The
        // width ratio only replaces the height ratio when it is larger.
        if (photoHeight > reqHeight) {
            // The ratio of the image height to the requested height
            inSampleSize = Math.round((float) photoHeight / (float) reqHeight);
        }

        if (photoWidth / inSampleSize > reqWidth) {
            final int widthRatio = Math.round((float) photoWidth / (float) reqWidth);
            if (widthRatio > inSampleSize) {
                inSampleSize = widthRatio;
            }
        }
        options.inSampleSize=inSampleSize;

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path,options);
    }

    /**
     * The rotation in degrees for an EXIF orientation: 6, 3 and 8 turn by 90, 180 and 270; any
     * other value leaves the image as it is.
     */
    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Writes the bitmap as a PNG under that name into the app's own folder and returns the file's
     * absolute path, or null when it could not be written.
     */
    public static String saveBitmapAppFolder(Bitmap bitmap, Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
