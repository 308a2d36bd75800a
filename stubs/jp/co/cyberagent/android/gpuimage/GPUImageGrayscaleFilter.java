// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
    @Override
    protected Bitmap apply(Bitmap source) {
        return colorMatrix(source, new float[] {
                0.2125f, 0.7154f, 0.0721f, 0, 0,
                0.2125f, 0.7154f, 0.0721f, 0, 0,
                0.2125f, 0.7154f, 0.0721f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
