// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageEmbossFilter extends GPUImageFilter {
    @Override
    protected Bitmap apply(Bitmap source) {
        return convolve(source, 1, -2, -1, 0, -1, 1, 1, 0, 1, 2);
    }
}
