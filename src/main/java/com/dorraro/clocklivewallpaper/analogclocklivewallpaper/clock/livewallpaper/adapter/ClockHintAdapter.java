/*
 * Shows one thumbnail per clock-hands style and highlights the style saved under "hands" in the
 * "previewHands" preferences. The constructor reads clock_num for the row count, converts the
 * stored 1-based number to a 0-based row, fills the per-row flag array in Init, and then sets up
 * the shared image loader. Binding loads hands_N_custom for row N-1 and toggles the selector, and
 * Reset moves the highlight by rebinding only the two affected rows.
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

public class ClockHintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext;
    int nativePosition=0;
    private static final int CLOCK=1234;
    private static final int NATIV_AD=4321;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;
    /**
     * One flag per row, true only at the saved row; Init fills it.
     */
    private boolean[] array;
    /**
     * pos is the 0-based saved row computed in Init; the selector is drawn at position, which
     * Reset changes.
     */
    int numOfClocks=0,pos=0;
    int position=0;
    public ClockHintAdapter(Context context) {
        mContext=context;
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_hands_position));
        // Defaults to "1", the first hands style; a non-numeric stored value makes parseInt throw.
        position = Integer.parseInt(mContext.getSharedPreferences(
                "previewHands", Context.MODE_PRIVATE)
                .getString("hands", "1"));
        position = position - 1;
        // Runs before any view exists; a stored number outside 1..clock_num makes the array write
        // in Init throw, so construction fails.
        Init();
        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // Reconfigures the process-wide ImageLoader singleton shared with the other adapters.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every type except NATIV_AD gets the predefined_item layout.
        if (viewType == NATIV_AD) {
            return new ViewHolderAd(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.native_ad, viewGroup, false));
        } else
            return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.predefined_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        Log.e("TAG", "NO NAT");
        BindItem(i, holder);
    }

    /**
     * The parameter shadows the field, so this.position is needed for the selection. With
     * clock_num rows, row 0 loads hands_1_custom and the last row loads hands_<clock_num>_custom.
     * The cast holds because getItemViewType reports CLOCK for every row.
     */
    private void BindItem(final int position, RecyclerView.ViewHolder holder) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        if(position==this.position){
            holder1.mImageViewSel.setVisibility(View.VISIBLE);
        }else{
            holder1.mImageViewSel.setVisibility(View.GONE);
        }
        imageLoader.displayImage("drawable://" +
                        mContext.getResources().getIdentifier("hands_" + (position+1)+"_custom", "drawable", mContext.getPackageName()),
                holder1.mImageView, loaderDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // Row count equals the number of hands drawables expected, taken from clock_num.
        return (numOfClocks);
    }

    @Override
    public int getItemViewType(int position) {
        return CLOCK;
    }


    /**
     * Holds the thumbnail and the selector overlay that BindItem shows or hides.
     */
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
     * Public and calls notifyDataSetChanged, so calling it again rebuilds the flags from the
     * current preference and redraws every row.
     */
    public void Init() {
        array = new boolean[numOfClocks];
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        // For example, a stored "4" gives pos 3, so array[3] is true.
        pos = Integer.parseInt(mContext.getSharedPreferences(
                "previewHands", Context.MODE_PRIVATE)
                .getString("hands", "1")) - 1;
        array[pos] = true;
        notifyDataSetChanged();
    }
    /**
     * Expects a 0-based row. The old row is redrawn first so its selector is hidden, then the new
     * one so its selector is shown.
     */
    public void Reset(int pos) {
        notifyItemChanged(position);
        position=pos;
        notifyItemChanged(position);
    }
}
