// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    @Override
    protected Bitmap apply(Bitmap source) {
        return convolve(source, 16, 1, 2, 1, 2, 4, 2, 1, 2, 1);
    }
}
