// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageHueFilter extends GPUImageFilter {
    @Override
    protected Bitmap apply(Bitmap source) {
        // Rotate colours by 90 degrees about the grey axis (1,1,1).
        double a = Math.toRadians(90);
        float cos = (float) Math.cos(a), sin = (float) (Math.sin(a) / Math.sqrt(3));
        float[] cross = {0, -1, 1, 1, 0, -1, -1, 1, 0};
        float[] m = new float[20];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                m[i * 5 + j] = (i == j ? cos : 0) + (1 - cos) / 3 + sin * cross[i * 3 + j];
            }
        }
        m[18] = 1;
        return colorMatrix(source, m);
    }
}
