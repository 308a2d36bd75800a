/*
 * Lets the user take or pick a photo, place it inside a clock-shaped mask over a preview of the
 * chosen background, ticks and hands, mirror it or apply one of a fixed list of GPUImage filters,
 * and save the masked result on leaving. Setup runs only once storage permissions are held. Init
 * wires the views and reads the screen size and mirror state from the "MY_PREF" preferences, then
 * AsyncInitBitmaps decodes the photo and clock layers off the main thread and restores the saved
 * filter and view matrix. Picking, filtering and mirroring all start from the shared bmpImage
 * field and change what the ImagesViewRDS shows. Back press composites the photo through the
 * view's matrix and the mask, stores a PNG path and the matrix string in preferences, then
 * finishes.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.R;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.adapter.FiltersAdapter;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.helper.ClockImagesHelper;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.helper.ImagesViewRDS;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.interfaces.RecyclerClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;

public class ActivityToSetPictures extends Activity implements View.OnClickListener, RecyclerClickListener {

    /**
     * Both storage permissions are asked for in one request, and the result handler expects one
     * grant result for each entry.
     */
    public static String[] PERMISSION_LIST = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code sent with PERMISSION_LIST. onRequestPermissionsResult never compares it,
     * because this is the only permission request the screen makes.
     */
    public static int PERMISSION_REQUEST = 0;

    ImagesViewRDS mImagesViewRDS;
    ProgressDialog mProgressDialog;
    /**
     * The current unfiltered photo, already turned upright and possibly mirrored. Every filter,
     * mirror and save starts from it, and filtered copies are shown but never stored back here.
     */
    Bitmap bmpImage;
    /**
     * Clock-shaped mask, scaled together with the clock layers. Its size sets the photo view's
     * size, the saved output's size and how far the filter panel slides.
     */
    Bitmap bmpMask;
    RecyclerView recyclerFilter;
    FiltersAdapter filtersAdapter;
    /**
     * An index into this list is the position the filter adapter reports. filterPosition and the
     * "filterPosition" preference each hold such an index, with -1 meaning no filter.
     */
    public ArrayList<GPUImageFilter> mGPUImageFilters;
    ImageView imgPreview;
    public RelativeLayout background;
    RelativeLayout relativeFilterHolder;
    RelativeLayout BannerHolder;
    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    private final int CAMERA = 1234;
    private final int GALLERY = 4321;
    /**
     * Absolute path of the photo file. For the camera it is set before launch so the capture can
     * be read back from it, because the result intent's data is not used in that branch.
     */
    private String selectedPath;
    /**
     * Mask size, set once the bitmaps load. height is also the distance the filter panel moves
     * down to hide.
     */
    int height;
    int width;
    public int SCREEN_WIDTH = 0;
    public int SCREEN_HEIGHT = 0;
    public int filterPosition = -1;
    /**
     * Whether the stored photo is shown flipped horizontally. It is kept in the "MIRRORED"
     * preference so a later visit flips the decoded photo again.
     */
    public boolean mirrored = false;
    private void requestPermissions() {
        // A rationale is due when the user has refused before. In that case a dialog explains and
        // asks again; otherwise the system prompt is shown directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ActivityToSetPictures.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(ActivityToSetPictures.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityToSetPictures.this);
            builder.setTitle(getString(R.string.permission_have_to));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ActivityToSetPictures.this,
                            PERMISSION_LIST,PERMISSION_REQUEST);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            // The dialog is not cancelable, so the user must choose Ok (ask again) or Cancel
            // (leave the screen).
            alert.setCancelable(false);
            alert.show();
        } else {
            ActivityCompat.requestPermissions(ActivityToSetPictures.this,
                    PERMISSION_LIST,PERMISSION_REQUEST);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tosetpictureactivity);
        // Below Android 6.0, storage permissions are granted at install, so setup runs at once.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            Init();
        }
        else {
            if (ActivityCompat.checkSelfPermission(ActivityToSetPictures.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(ActivityToSetPictures.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                Init();
            } else {
                requestPermissions();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Init runs once both storage permissions are granted; a refusal closes the screen, as
        // the rationale's Cancel does.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Init();
        } else {
            finish();
        }
    }

    /**
     * Builds the screen once permissions are held. It is reached from onCreate or from the
     * permission result.
     */
    private void Init(){
        mProgressDialog=new ProgressDialog(this);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setCancelable(false);
        mImagesViewRDS =findViewById(R.id.imgRDS);
        background =findViewById(R.id.activity_set_picture);
        relativeFilterHolder =findViewById(R.id.relativeFilterHolder);
        imgPreview =findViewById(R.id.imgPreview);
        BannerHolder =findViewById(R.id.BannerHolder);
        filtersAdapter =new FiltersAdapter(this,this);
        recyclerFilter =findViewById(R.id.recyclerFilter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerFilter.setLayoutManager(llm);
        recyclerFilter.setAdapter(filtersAdapter);

        // The screen size and mirror flag are read before SetUpBitmap because the background task
        // decodes at SCREEN_WIDTH x SCREEN_HEIGHT and flips according to mirrored. Both sizes
        // default to 0 when the preference is absent.
        SCREEN_WIDTH=getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("SCREEN_WIDTH",0);
        SCREEN_HEIGHT=getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("SCREEN_HEIGHT",0);
        mirrored=getSharedPreferences("MY_PREF",MODE_PRIVATE).getBoolean("MIRRORED",false);

        SetUpBitmap();
        // The filter list is filled after the decoding task starts. Its onPostExecute needs the
        // list, but it runs on the main thread only after Init returns, so the list is ready by
        // then.
        InitFilters();
        findViewById(R.id.imgBackSetPicture).setOnClickListener(this);

        findViewById(R.id.imgMirror).setOnClickListener(this);
        findViewById(R.id.imgCamera).setOnClickListener(this);
        findViewById(R.id.imgGallery).setOnClickListener(this);
        findViewById(R.id.imgFilters).setOnClickListener(this);
        findViewById(R.id.imgNoFilter).setOnClickListener(this);
    }

    /**
     * The order here fixes what each stored filter index means. Reordering or inserting entries
     * changes which filter a saved "filterPosition" restores.
     */
    private void InitFilters(){
        mGPUImageFilters = new ArrayList<>();
        // Index 0 is the base filter, which passes the image through unchanged.
        mGPUImageFilters.add(new GPUImageFilter());
        mGPUImageFilters.add(new GPUImageGaussianBlurFilter());
        mGPUImageFilters.add(new GPUImageSepiaFilter());
        mGPUImageFilters.add(new GPUImageGrayscaleFilter());
        mGPUImageFilters.add(new GPUImageSharpenFilter(1.0f));
        mGPUImageFilters.add(new GPUImageHueFilter());
        mGPUImageFilters.add(new GPUImageContrastFilter(3.0f));
        mGPUImageFilters.add(new GPUImageSmoothToonFilter());
        mGPUImageFilters.add(new GPUImageEmbossFilter());
        mGPUImageFilters.add(new GPUImageKuwaharaFilter());
        mGPUImageFilters.add(new GPUImageSketchFilter());
        // Each false-color filter takes two RGB colours, first then second, and recolours the
        // image between them by brightness. These entries differ only in their colour pairs.
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.44f,0.43f,0.62f,0.87f,0.97f,0.79f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.69f,0.0f,0.09f,0.31f,1.0f,0.22f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.0f,0.26f,0.8f,1.0f,1.0f,0.25f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.65f,0.00f,0.52f,1.0f,1.0f,0.25f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.0f,0.0f,0.0f,0.0f,1.0f,0.4f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.0f,0.0f,0.0f,0.0f,0.98f,1.0f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.0f,0.0f,0.0f,1.0f,0.36f,0.97f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(0.12f,1.0f,0.0f,0.26f,0.01f,0.57f));
        mGPUImageFilters.add(new GPUImageFalseColorFilter(1.0f,0.28f,0.0f,0.26f,0.01f,0.57f));
        mGPUImageFilters.add(new GPUImageColorInvertFilter());
    }

    private void SetUpBitmap(){
        new AsyncInitBitmaps().execute();
    }

    // Scale factor that makes a cW x cH image fit the nW x nH target
    public float CheckDimensions(int cW,int cH,int nW,int nH){
        float ratio=1;

        // When both sides are larger, or both are smaller, the larger ratio is used so the result
        // covers the target both ways. For example, 2000x4000 against 1080x1920 gives max(0.54,
        // 0.48) = 0.54, which scales to 1080x2160.
        if(cW>=nW && cH>=nH){
            float rW=(float) nW / cW;
            float rH=(float) nH / cH;
            ratio= Math.max(rW, rH);
        }else if(cW<=nW && cH<=nH){
            float rW=(float) nW / cW;
            float rH=(float) nH / cH;
            ratio= Math.max(rW, rH);
        }else if(cW>nW && cH<=nH){
            float rH=(float) nH / cH;
            ratio=rH;
        }else if(cH>nH && cW<=nW){
            float rW=(float) nW / cW;
            ratio=rW;
        }

        return ratio;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBackSetPicture:
                onBackPressed();
                break;
            case R.id.imgGallery:
                OpenGallery();
                break;
            case R.id.imgCamera:
                OpenCamera();
                break;
            case R.id.imgFilters:
                // The filter panel is shown at translation 0 and hidden when moved down by the
                // mask height.
                relativeFilterHolder.animate().translationY(0);
                break;
            case R.id.imgNoFilter:
                relativeFilterHolder.animate().translationY(height);
                break;
            case R.id.imgMirror:
                // A negative x scale flips the photo horizontally. bmpImage itself is replaced, so
                // the flip carries into later filters and into the save.
                Matrix matrix=new Matrix();
                matrix.preScale(-1.0f,1.0f);
                bmpImage=Bitmap.createBitmap(bmpImage,0,0,bmpImage.getWidth(),bmpImage.getHeight(),matrix,true);
                // When a filter index is set, the flipped photo is filtered again for display only
                // and bmpImage stays unfiltered. The copy at bmpImage's size uses an identity
                // matrix.
                if(filterPosition!=-1) {
                    GPUImage gpuImage = new GPUImage(ActivityToSetPictures.this);
                    gpuImage.setImage(bmpImage);
                    gpuImage.setFilter(mGPUImageFilters.get(filterPosition));
                    Bitmap yourFilteredBMP = gpuImage.getBitmapWithFilterApplied();
                    Bitmap bmpFiltered=Bitmap.createBitmap(yourFilteredBMP,0,0,bmpImage.getWidth(),bmpImage.getHeight(), new Matrix() ,true);
                    mImagesViewRDS.setImageBitmap(bmpFiltered);
                }else {
                    mImagesViewRDS.setImageBitmap(bmpImage);
                }

                // The toggle is stored so AsyncInitBitmaps re-flips the photo on the next visit.
                // The saved original file is written only after a pick, while mirrored is false,
                // so it is never flipped.
                mirrored=!mirrored;
                getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putBoolean("MIRRORED",mirrored).apply();
                break;
        }
    }

    private void OpenCamera(){
        if (hasCamera(this)) {
            Intent myCameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes into this file, and its path is kept for the CAMERA result.
            File f=ClockImagesHelper.createImageFile();
            selectedPath=f.getAbsolutePath();
            Uri uri;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this,
                        "com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper", f);

            }else {
                uri= Uri.fromFile(f);

            }
            myCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            startActivityForResult(myCameraIntent,CAMERA);
        } else {
            Toast.makeText(ActivityToSetPictures.this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean hasCamera(Context myContext) {
        return myContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void OpenGallery(){
        // Picks from the external image collection. The returned URI is resolved to a file path in
        // onActivityResult.
        Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY);
    }

    /**
     * With no cursor, the URI's own path is returned. Otherwise the DATA column of the first row
     * is read, and the cursor is closed even if reading throws.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            } finally {
                cursor.close();
            }
        }
    }

    private Bitmap checkRotation(String path){
        // The photo is decoded near screen size first, then turned upright using the EXIF
        // orientation, which ClockImagesHelper converts to degrees.
        Bitmap b= ClockImagesHelper.decodeSampledBitmapFromFile(path,SCREEN_WIDTH,SCREEN_HEIGHT);

        try {
            ExifInterface exif= new ExifInterface(path);
            int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degree = ClockImagesHelper.exifToDegrees(orient);
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            return Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(),matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(0);

        return Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(),matrix, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==GALLERY && resultCode == Activity.RESULT_OK){
            if (data != null) {
                try {
                    Log.e("TEST","GALLERY");
                    Uri imgUri = data.getData();
                    // The gallery URI is turned into a file path because checkRotation decodes and
                    // reads EXIF from a path.
                    selectedPath=getRealPathFromURI(imgUri);
                    bmpImage=checkRotation(selectedPath);
                    // The upright photo is saved in the background as the new original, which
                    // AsyncInitBitmaps loads on the next visit. The view's matrix is reset so the
                    // new photo starts without the old placement.
                    new AsyncSaveBitmapAppFolder().execute(bmpImage);
                    mImagesViewRDS.ResetMatrix();
                    mImagesViewRDS.setImageBitmap(bmpImage);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(this,"Something went wrong!",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
        else if(requestCode==CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                Log.e("TEST","CAMERA");
                // Reads the file the camera app wrote at selectedPath.
                bmpImage=checkRotation(selectedPath);
                new AsyncSaveBitmapAppFolder().execute(bmpImage);
                mImagesViewRDS.ResetMatrix();
                mImagesViewRDS.setImageBitmap(bmpImage);

            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(this,"Something went wrong!",Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        // A new photo starts with no filter and no mirroring, and the panel is slid out of view; a
        // cancelled pick keeps the photo as it is shown.
        if (resultCode == Activity.RESULT_OK) {
            getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putInt("filterPosition",-1).apply();
            filterPosition=-1;
            mirrored=false;
            getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putBoolean("MIRRORED",mirrored).apply();
            relativeFilterHolder.animate().translationY(height);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the photo at about the requested size; the two-pass logic is in ClockImagesHelper.
     */
    public Bitmap decodeSampledBitmapFromFile(String path,int reqWidth,int reqHeight){
        return ClockImagesHelper.decodeSampledBitmapFromFile(path,reqWidth,reqHeight);
    }

    /**
     * Draws the photo (filtered when a filter is stored) through the view's matrix onto a w x h
     * canvas, then draws the mask with DST_IN. Only pixels under the mask's opaque area remain,
     * with alpha scaled by the mask's alpha. The filtered result is saved as testFilter.png under
     * "myImageFilter" and the plain one as test.png under "myImage"; each branch writes only its
     * own key. On failure the exception is logged and nothing is stored.
     */
    public void CutBitmap(int w,int h){
        Bitmap resultBitmap=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The filter index is read from preferences, not from the field. onItemClickListener and
        // onActivityResult write both.
        int fPos=getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("filterPosition",-1);
      if(fPos!=-1) {
          try {
              GPUImage gpuImage = new GPUImage(this);
              gpuImage.setImage(bmpImage);
              gpuImage.setFilter(mGPUImageFilters.get(fPos));
              Bitmap yourFilteredBMP = gpuImage.getBitmapWithFilterApplied();

              // Drawing with the view's matrix keeps the offset and scale the user gave the photo
              // in the view, which has the mask's size.
              mCanvas.drawBitmap(yourFilteredBMP,mImagesViewRDS.getImageMatrix(), null);
              mCanvas.drawBitmap(mImagesViewRDS.GetMask(), 0, 0, paint);

              String path=ClockImagesHelper.saveBitmapAppFolder(resultBitmap,this,"testFilter.png");
              getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putString("myImageFilter",path).apply();

          }catch (Exception e){
              e.printStackTrace();
          }
       }else {
          try {
              mCanvas.drawBitmap(bmpImage,mImagesViewRDS.getImageMatrix(), null);
              mCanvas.drawBitmap(mImagesViewRDS.GetMask(), 0, 0, paint);

              String path=ClockImagesHelper.saveBitmapAppFolder(resultBitmap,this,"test.png");
              getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putString("myImage",path).apply();

          }catch (Exception e){
              e.printStackTrace();
          }
      }

    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed so its window is not left attached to a destroyed activity.
        if(mProgressDialog!=null){
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The output takes the mask's size, which the photo view also has. bmpMask is first set by
        // AsyncInitBitmaps.
        CutBitmap(bmpMask.getWidth(),bmpMask.getHeight());
        // The matrix string lets SetMatrixValues restore the photo's placement on the next visit.
        getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putString("matrix",mImagesViewRDS.GetMatrixValues()).apply();
        finish();
    }

    @Override
    public void onItemClickListener(View view, int position,int type) {
        // The index is kept in both the field and preferences, because CutBitmap reads the
        // preference.
        filterPosition=position;
        getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putInt("filterPosition",position).apply();
        new AsyncApplyFilter().execute(filterPosition);
    }

    /**
     * Loads the user's photo (or a bundled image), the mask and the three clock layers chosen in
     * the preview preferences. It returns the background and the ticks-plus-hands composite, in
     * that order, to the UI thread.
     */
    private class AsyncInitBitmaps extends AsyncTask<Void,Void,ArrayList<Bitmap>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until onPostExecute dismisses it.
            mProgressDialog.show();
        }

        @Override
        public ArrayList<Bitmap> doInBackground(Void... voids) {
            String myPhoto= getSharedPreferences("MY_PREF",MODE_PRIVATE).getString("myImageOriginal","noImage");
            // "noImage" means no photo has been saved yet, so the bundled first_image is used.
            if(myPhoto.equals("noImage")) {
                bmpImage= BitmapFactory.decodeResource(getResources(), R.drawable.first_image);
            }else {
                bmpImage=decodeSampledBitmapFromFile(myPhoto,SCREEN_WIDTH,SCREEN_HEIGHT);
            }

            // The flip saved last time is reapplied here because the stored file is unflipped.
            if(mirrored) {
                Matrix matrix=new Matrix();
                matrix.preScale(-1.0f,1.0f);
                bmpImage=Bitmap.createBitmap(bmpImage,0,0,bmpImage.getWidth(),bmpImage.getHeight(),matrix,true);
            }


            bmpMask=BitmapFactory.decodeResource(getResources(),R.drawable.mask);

            // The indexes are stored as strings and parsed. Each one builds a drawable name: BG
            // "3" loads bg3, ticks "2" loads ticks_c2 and hands "5" loads hands_5_custom.
            int bgIndex=Integer.parseInt(getSharedPreferences("previewBG",MODE_PRIVATE).getString("BG","1"));
            int ticksIndex=Integer.parseInt(getSharedPreferences("previewTicks",MODE_PRIVATE).getString("ticks","1"));
            int handsIndex=Integer.parseInt(getSharedPreferences("previewHands",MODE_PRIVATE).getString("hands","1"));

            Bitmap b=BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("bg"+bgIndex, "drawable", getPackageName()));
            Bitmap t=BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("ticks_c"+ticksIndex, "drawable", getPackageName()));
            Bitmap h=BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("hands_"+handsIndex+"_custom", "drawable", getPackageName()));

            // One ratio, taken from the background against the screen, scales every layer and the
            // mask alike so they stay aligned. With 0.54, a 2000-pixel-wide layer becomes
            // (int)(2000 * 0.54) = 1080.
            float ratio=CheckDimensions(b.getWidth(),b.getHeight(),SCREEN_WIDTH,SCREEN_HEIGHT);
            if(ratio!=1.0f) {
                b=Bitmap.createScaledBitmap(b,(int)(b.getWidth()*ratio),(int)(b.getHeight()*ratio),true);
                t=Bitmap.createScaledBitmap(t,(int)(t.getWidth()*ratio),(int)(t.getHeight()*ratio),true);
                h=Bitmap.createScaledBitmap(h,(int)(h.getWidth()*ratio),(int)(h.getHeight()*ratio),true);
                bmpMask=Bitmap.createScaledBitmap(bmpMask,(int)(bmpMask.getWidth()*ratio),(int)(bmpMask.getHeight()*ratio),true);
            }

            // Ticks and hands are both drawn at the origin of a ticks-sized canvas, so the two
            // align at their top-left corners.
            Bitmap mFinalClock=Bitmap.createBitmap(t.getWidth(), t.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mFinalClock);
            mCanvas.drawBitmap(t,new Matrix(), null);
            mCanvas.drawBitmap(h,new Matrix(), null);


            ArrayList<Bitmap> mBmps=new ArrayList<>();
            mBmps.add(b);mBmps.add(mFinalClock);
            return mBmps;
        }

        @SuppressLint("NewApi")
        @Override
        public void onPostExecute(ArrayList<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
           // setBackground exists from API 16; below that, no background is set.
           if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
               background.setBackground(new BitmapDrawable(bitmaps.get(0)));
           }
           imgPreview.setImageBitmap(bitmaps.get(1));
            // The photo view is sized to the mask and centered, matching the w x h canvas that
            // CutBitmap draws on.
            height= bmpMask.getHeight();
            width= bmpMask.getWidth();
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(width,height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mImagesViewRDS.setLayoutParams(layoutParams);
            mImagesViewRDS.SetMask(bmpMask);
         // A stored filter is reapplied to the displayed copy. If filtering throws, onBackPressed
         // saves and closes the screen.
         int fPos=getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("filterPosition",-1);
         if(fPos!=-1) {
             try{GPUImage gpuImage = new GPUImage(ActivityToSetPictures.this);
             gpuImage.setImage(bmpImage);
             gpuImage.setFilter(mGPUImageFilters.get(fPos));
             Bitmap yourFilteredBMP = gpuImage.getBitmapWithFilterApplied();
             mImagesViewRDS.setImageBitmap(yourFilteredBMP);
             filterPosition=fPos;}catch (Exception e){
                 e.printStackTrace();
                 onBackPressed();
             }

         }else {
             mImagesViewRDS.setImageBitmap(bmpImage);
             // With no stored filter, the field becomes 0, so the mirror action re-filters with
             // the base pass-through filter.
             filterPosition=0;
         }
         // Restores the placement saved by onBackPressed. An empty string is passed when nothing
         // was saved.
         mImagesViewRDS.SetMatrixValues(getSharedPreferences("MY_PREF",MODE_PRIVATE).getString("matrix",""));


            imgPreview.setVisibility(View.VISIBLE);
            mProgressDialog.dismiss();
            // The panel is slid down by the mask height before it is made visible, so it first
            // appears already hidden.
            relativeFilterHolder.animate().translationY(height).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    relativeFilterHolder.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Filters bmpImage off the main thread using the index passed in. The result is only shown and
     * is never stored into bmpImage.
     */
    private class AsyncApplyFilter extends AsyncTask<Integer,Void,Bitmap>{
        @Override
        public Bitmap doInBackground(Integer... integers) {
            GPUImage gpuImage = new GPUImage(ActivityToSetPictures.this);
            gpuImage.setImage(bmpImage);
            gpuImage.setFilter(mGPUImageFilters.get(integers[0]));
            return  gpuImage.getBitmapWithFilterApplied();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The message is changed here and stays for any later show of the same dialog.
            mProgressDialog.setMessage("Applying filter...");
            mProgressDialog.show();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
          mImagesViewRDS.setImageBitmap(bitmap);
          mProgressDialog.dismiss();
        }
    }

    /**
     * Saves a picked photo as userImage.png in the background and records its path under
     * "myImageOriginal", which AsyncInitBitmaps reads on the next visit.
     */
    private class AsyncSaveBitmapAppFolder extends AsyncTask<Bitmap,String,String>{
        @Override
        public String doInBackground(Bitmap... bitmaps) {

            return ClockImagesHelper.saveBitmapAppFolder(bitmaps[0],ActivityToSetPictures.this,"userImage.png");
        }

        @Override
        public void onPostExecute(String path) {
            super.onPostExecute(path);
            getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putString("myImageOriginal",path).apply();
        }
    }
}
