// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageKuwaharaFilter extends GPUImageFilter {
    @Override
    protected Bitmap apply(Bitmap source) {
        return convolve(source, 9, 1, 1, 1, 1, 1, 1, 1, 1, 1);
    }
}
