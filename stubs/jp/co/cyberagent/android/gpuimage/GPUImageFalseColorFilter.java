// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFalseColorFilter extends GPUImageFilter {
    private final float r1, g1, b1, r2, g2, b2;

    /** First colour for dark, second for light, mixed by luminance. */
    public GPUImageFalseColorFilter(float r1, float g1, float b1, float r2, float g2, float b2) {
        this.r1 = r1;
        this.g1 = g1;
        this.b1 = b1;
        this.r2 = r2;
        this.g2 = g2;
        this.b2 = b2;
    }

    @Override
    protected Bitmap apply(Bitmap source) {
        // out = c1 + (c2 - c1) * l, l = 0.2125r + 0.7154g + 0.0721b
        return colorMatrix(source, new float[] {
                (r2 - r1) * 0.2125f, (r2 - r1) * 0.7154f, (r2 - r1) * 0.0721f, 0, r1 * 255,
                (g2 - g1) * 0.2125f, (g2 - g1) * 0.7154f, (g2 - g1) * 0.0721f, 0, g1 * 255,
                (b2 - b1) * 0.2125f, (b2 - b1) * 0.7154f, (b2 - b1) * 0.0721f, 0, b1 * 255,
                0, 0, 0, 1, 0});
    }
}
