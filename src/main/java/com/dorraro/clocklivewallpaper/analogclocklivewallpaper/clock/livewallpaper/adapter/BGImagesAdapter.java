/*
 * Feeds a RecyclerView with one thumbnail per clock background. The row count comes from the
 * clock_num string resource, and the selected style comes from the "BG" entry of the "previewBG"
 * preferences, which is stored 1-based and turned into a 0-based row. Each bind loads the drawable
 * watch_bg_N for row N-1 through the shared Universal Image Loader and shows a selector overlay
 * only on the chosen row. Callers move the highlight with Reset, which redraws just the old and
 * new rows.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.R;

public class BGImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View-type tags compared in onCreateViewHolder; getItemViewType returns CLOCK for every row.
     */
    private static final int CLOCK=1234;
    private static final int NATIV_AD=4321;
    private Context mContext;
    int nativePosition=0;
    private DisplayImageOptions loaderDisplayOptions;
    private ImageLoader imageLoader;
    private int numOfClocks=0;
    /**
     * 0-based index of the highlighted row; the preference keeps it 1-based, so a stored "3"
     * becomes 2.
     */
    private int position=0;

    public BGImagesAdapter(Context context) {
        mContext=context;
        // Both values are string resources, so parseInt throws NumberFormatException if either is
        // not a plain integer.
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_bg_position));
        // The default "1" selects the first background when nothing has been saved yet.
        position = Integer.parseInt(mContext.getSharedPreferences(
                "previewBG", Context.MODE_PRIVATE)
                .getString("BG", "1"));
        position = position - 1;
        // Init re-reads the same preference and uses it as an array index, so a stored number
        // below 1 or above clock_num throws while the adapter is being built.
        Init();
        ImageLoaderConfiguration clockConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        // Caching is off in memory and on disk, so every bind decodes the drawable again;
        // considerExifParams lets EXIF orientation be applied.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // ImageLoader is a process-wide singleton, so this configures the same instance the other
        // adapters initialise the same way.
        ImageLoader.getInstance().init(clockConfiguration);
        imageLoader = ImageLoader.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than NATIV_AD gets the thumbnail layout.
        if (viewType == NATIV_AD) {
            return new ViewHolderAd(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad, parent, false));
        } else
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.e("TAG", "NO NAT");
        BindItem(position,holder);
    }

    /**
     * The parameter shadows the field, hence this.position for the selection check. Row 0 maps to
     * watch_bg_1 and row 4 to watch_bg_5. The cast holds because every row reports type CLOCK.
     */
    private void BindItem(final int position, RecyclerView.ViewHolder holder) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        if(position==this.position){
            holder1.mImageViewSel.setVisibility(View.VISIBLE);
        }else{
            holder1.mImageViewSel.setVisibility(View.GONE);
        }
        imageLoader.displayImage("drawable://" +
                        mContext.getResources().getIdentifier("watch_bg_" + (position+1), "drawable", mContext.getPackageName()),
                holder1.mImageView, loaderDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // One row per background, so rows cover watch_bg_1 through watch_bg_<clock_num>.
        return numOfClocks;
    }

    @Override
    public int getItemViewType(int position) {
        return CLOCK;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation on a row leaving the screen so a recycled view does not
        // carry it into its next bind.
        holder.itemView.clearAnimation();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mImageViewSel;
        MyViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imgListItemPredefined);
            mImageViewSel = itemView.findViewById(R.id.imgListItemPredefinedSelector);
        }
    }

    private class ViewHolderAd extends RecyclerView.ViewHolder {
        RelativeLayout adClick;
        TextView adTitle;
        Button adButton;
        MediaView mediaView;
        LinearLayout adChoise;

        ViewHolderAd(View view) {
            super(view);
            adClick = view.findViewById(R.id.nativeAdClick);
            adTitle = view.findViewById(R.id.txtNativTitle);
            mediaView = view.findViewById(R.id.nativeMediaView);
            adButton = view.findViewById(R.id.btnCTA);
            adChoise = view.findViewById(R.id.linearAdChoices);
        }
    }

    private void Init() {
        boolean[] array = new boolean[numOfClocks];
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        // The saved 1-based number becomes a slot index: with clock_num 10, "1" sets slot 0, while
        // "0" or "11" throws ArrayIndexOutOfBoundsException.
        array[Integer.parseInt(mContext.getSharedPreferences(
                "previewBG", Context.MODE_PRIVATE)
                .getString("BG", "1")) - 1] = true;
        notifyDataSetChanged();
    }

    /**
     * Takes a 0-based row. The old row is notified first so it rebinds with the selector hidden,
     * then the new one so it rebinds with it shown; for example, position 2 and Reset(5) redraw
     * only rows 2 and 5.
     */
    public void Reset(int pos) {
        notifyItemChanged(position);
        position=pos;
        notifyItemChanged(position);
    }
}
