// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    protected Bitmap apply(Bitmap source) {
        float s = sharpness;
        return convolve(source, 1, 0, -s, 0, -s, 1 + 4 * s, -s, 0, -s, 0);
    }
}
