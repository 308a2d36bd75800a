/*
 * Provides the row of clock tick-mark thumbnails and marks the style saved under "ticks" in the
 * "previewTicks" preferences. The constructor reads the row count from clock_num and turns the
 * stored 1-based number into a 0-based position. Init then records the saved row in a flag array,
 * and the shared image loader is set up afterwards. Each bind loads ticks_cN for row N-1 and shows
 * the selector only at position. Reset moves it by redrawing the two rows involved.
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

public class TicksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    int nativePosition=0;
    private static final int CLOCK=1234;
    private static final int NATIV_AD=4321;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;
    /**
     * Per-row flags with only the saved row set; built in Init.
     */
    private boolean[] array;
    /**
     * pos is the saved 0-based row from Init; position is the row drawn as selected and is what
     * Reset updates.
     */
    int numOfClocks=0,pos=0;
    int position=0;

    public TicksAdapter(Context context) {
        mContext=context;
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        // "1" is the default, so the first tick style is selected when nothing has been saved.
        position = Integer.parseInt(mContext.getSharedPreferences(
                "previewTicks", Context.MODE_PRIVATE)
                .getString("ticks", "1"));
        position = position - 1;
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_ticks_position));
        // A stored value below 1 or above clock_num makes Init's array write throw while the
        // adapter is being constructed.
        Init();
        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // Same process-wide ImageLoader singleton the other adapters configure.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than NATIV_AD is inflated as predefined_item.
        if (viewType == NATIV_AD) {
            return new ViewHolderAd(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad, parent, false));
        } else
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        Log.e("TAG", "NO NAT");
        BindItem(i,holder);
    }

    /**
     * this.position is needed because the parameter shadows the field. Row 0 loads ticks_c1 and
     * row 2 loads ticks_c3. The cast is valid since every row reports type CLOCK.
     */
    private void BindItem(final int position, RecyclerView.ViewHolder holder) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        if(position==this.position){
            holder1.mImageViewSel.setVisibility(View.VISIBLE);
        }else{
            holder1.mImageViewSel.setVisibility(View.GONE);
        }
        imageLoader.displayImage("drawable://" +
                        mContext.getResources().getIdentifier("ticks_c" + (position+1), "drawable", mContext.getPackageName()),
                holder1.mImageView, loaderDisplayOptions);

    }

    @Override
    public int getItemCount() {
        // One row per tick style, sized by the same clock_num resource as the other clock
        // adapters.
        return numOfClocks;
    }

    @Override
    public int getItemViewType(int position) {
        return CLOCK;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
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

    /**
     * Expects a 0-based row; the old row is notified before the field changes so its rebind hides
     * the selector, then the new row rebinds showing it.
     */
    public void Reset(int pos) {
        notifyItemChanged(position);
        position=pos;
        notifyItemChanged(position);
    }

    private void Init() {
        array = new boolean[numOfClocks];
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        // Stored "2" gives pos 1, so array[1] becomes true; a non-numeric value makes parseInt
        // throw.
        pos = Integer.parseInt(mContext.getSharedPreferences(
                "previewTicks", Context.MODE_PRIVATE)
                .getString("ticks", "1")) - 1;
        array[pos] = true;
        notifyDataSetChanged();
    }
}
