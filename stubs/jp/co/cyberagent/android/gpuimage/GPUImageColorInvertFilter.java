// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageColorInvertFilter extends GPUImageFilter {
    @Override
    protected Bitmap apply(Bitmap source) {
        return colorMatrix(source, new float[] {
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }
}
