// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected Bitmap apply(Bitmap source) {
        // out = (x - 0.5) * c + 0.5, in 0..255 units
        float c = contrast, t = 127.5f * (1 - c);
        return colorMatrix(source, new float[] {
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0});
    }
}
