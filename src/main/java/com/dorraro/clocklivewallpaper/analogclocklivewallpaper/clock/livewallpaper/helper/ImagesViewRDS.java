/*
 * Edits a photo's placement by touch and shows it through an optional mask. Touch events update
 * one Matrix, which the view draws with; each move rebuilds it from a copy taken when the gesture
 * began. GetMatrixValues and SetMatrixValues turn the matrix into text and back, so a later visit
 * can restore it. onDraw blends the mask over the drawn photo inside an offscreen layer.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The photo in the clock face. One finger drags the photo, two fingers zoom and turn it; the
 * result is the image matrix, which is also what CutBitmap draws the saved cut with. The photo is
 * shown only where the mask is opaque.
 */
public class ImagesViewRDS extends ImageView {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a finger goes down; each move starts again from it, so earlier moves of
     * the same gesture are not added twice.
     */
    private Matrix savedMatrix = new Matrix();
    private Bitmap mask;
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = NONE;
    private float startX, startY, midX, midY, oldDistance, oldAngle;

    public ImagesViewRDS(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX scaling the view ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        // DST_IN keeps the photo's pixels only as far as the mask is opaque there.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void SetMask(Bitmap bitmap) {
        mask = bitmap;
        invalidate();
    }

    public Bitmap GetMask() {
        return mask;
    }

    public void ResetMatrix() {
        matrix.reset();
        setImageMatrix(matrix);
    }

    /**
     * The nine matrix values separated by commas, for SetMatrixValues on the next visit.
     */
    public String GetMatrixValues() {
        float[] values = new float[9];
        matrix.getValues(values);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            builder.append(i == 0 ? "" : ",").append(values[i]);
        }
        return builder.toString();
    }

    /**
     * Restores what GetMatrixValues gave; "" (nothing saved) leaves the matrix as it is.
     */
    public void SetMatrixValues(String saved) {
        // A non-empty string must hold at least nine comma-separated numbers.
        if (saved.isEmpty()) {
            return;
        }
        String[] parts = saved.split(",");
        float[] values = new float[9];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        matrix.setValues(values);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                savedMatrix.set(matrix);
                oldDistance = distance(event);
                oldAngle = angle(event);
                midX = (event.getX(0) + event.getX(1)) / 2;
                midY = (event.getY(0) + event.getY(1)) / 2;
                // Fingers closer than 10 px would give a tiny divisor for the scale, so no zoom
                // starts.
                mode = oldDistance > 10f ? ZOOM : NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    // For example, fingers 100 px apart at the start and 150 px now give a scale
                    // of 1.5 about their first midpoint, then a turn by the change in their angle.
                    float scale = distance(event) / oldDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(angle(event) - oldAngle, midX, midY);
                }
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture; the finger left down moves nothing until
                // all fingers are lifted and a new ACTION_DOWN arrives.
                mode = NONE;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
            return;
        }
        // The offscreen layer limits DST_IN to the photo, so whatever lies beneath the view is not
        // cut away; the mask is drawn unscaled from the top-left corner.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
