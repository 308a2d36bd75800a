// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/** The plain filter: leaves the image as it is. Subclasses override {@link #apply}. */
public class GPUImageFilter {
    public GPUImageFilter() {
    }

    /** Returns a new ARGB_8888 bitmap; must not modify source. */
    protected Bitmap apply(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Draws source through a 4x5 colour matrix (Android layout: values 0..255, offsets in the 5th column). */
    protected static Bitmap colorMatrix(Bitmap source, float[] matrix) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    /** 3x3 convolution of each colour channel, edges clamped, alpha kept. */
    protected static Bitmap convolve(Bitmap source, float divisor, float... kernel) {
        return convolve(source, kernel, divisor, false);
    }

    /**
     * 3x3 convolution (kernel row by row, each weight divided by divisor). With greyEdges the
     * kernel runs on the grey level and the output grey is 255 - |sum|.
     */
    protected static Bitmap convolve(Bitmap source, float[] kernel, float divisor, boolean greyEdges) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h];
        int[] px = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0, g = 0, b = 0;
                for (int ky = 0; ky < 3; ky++) {
                    int sy = Math.min(h - 1, Math.max(0, y + ky - 1));
                    for (int kx = 0; kx < 3; kx++) {
                        int sx = Math.min(w - 1, Math.max(0, x + kx - 1));
                        int c = in[sy * w + sx];
                        float k = kernel[ky * 3 + kx] / divisor;
                        if (greyEdges) {
                            r += k * grey(c);
                        } else {
                            r += k * ((c >> 16) & 0xFF);
                            g += k * ((c >> 8) & 0xFF);
                            b += k * (c & 0xFF);
                        }
                    }
                }
                if (greyEdges) {
                    r = g = b = 255 - Math.abs(r);
                }
                px[y * w + x] = (in[y * w + x] & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    static float grey(int c) {
        return 0.2125f * ((c >> 16) & 0xFF) + 0.7154f * ((c >> 8) & 0xFF) + 0.0721f * (c & 0xFF);
    }

    static int clamp(float v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : Math.round(v);
    }
}
