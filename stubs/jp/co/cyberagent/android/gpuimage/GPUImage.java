// Stand-in for the GPU image-filter library: GL does not run under this host, so filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new ARGB_8888 bitmap, the set image with the set filter applied; the image is not modified. */
    public Bitmap getBitmapWithFilterApplied() {
        return (filter != null ? filter : new GPUImageFilter()).apply(image);
    }
}
