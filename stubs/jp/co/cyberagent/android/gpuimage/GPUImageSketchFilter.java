// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageSketchFilter extends GPUImageFilter {
    @Override
    protected Bitmap apply(Bitmap source) {
        return convolve(source, new float[] {0, 1, 0, 1, -4, 1, 0, 1, 0}, 1, true);
    }
}
