/*
 * Lists the filter thumbnails filter_0 through filter_(filter_num − 1) and keeps exactly one of
 * them marked as selected. The starting selection is the "filterPosition" int from the "MY_PREF"
 * preferences. A tap on a thumbnail moves the selector by rebinding the old and new rows, then
 * reports the new row to the RecyclerClickListener passed to the constructor.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.R;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.interfaces.RecyclerClickListener;

public class FiltersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    RecyclerClickListener mRecyclerClickListener;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;
    /**
     * 0-based selected row; filter names are 0-based too, so row 0 shows filter_0.
     */
    public int current_position=0;

    public FiltersAdapter(Context context, RecyclerClickListener recyclerClickListener) {
        mContext = context;
        mRecyclerClickListener =recyclerClickListener;
        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // Configures the process-wide ImageLoader singleton also initialised by the other
        // adapters.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        // Defaults to the first filter; a saved value outside the row range throws nothing and
        // simply leaves no row highlighted.
        current_position = mContext.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("filterPosition",0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only one layout is used, so every holder is a MyViewHolder and the cast in
        // onBindViewHolder holds.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.itemfilter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder holder1= (MyViewHolder) holder;
        // Caching is disabled, so each bind decodes the filter drawable again; an unknown name
        // resolves to id 0.
        imageLoader.displayImage("drawable://" +
                        mContext.getResources().getIdentifier("filter_" +(position), "drawable", mContext.getPackageName()),
                holder1.mImageView, loaderDisplayOptions);
        if(position==current_position){
            holder1.mImageViewSel.setVisibility(View.VISIBLE);
        }else{
            holder1.mImageViewSel.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Parsed from the string resource on every call, so a non-numeric filter_num throws
        // whenever RecyclerView asks for the count.
        return Integer.parseInt(mContext.getString(R.string.filter_num));
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImageView;
        ImageView mImageViewSel;
        public MyViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imgFilter);
            // Only the thumbnail image takes clicks, not the whole item view.
            mImageView.setOnClickListener(this);
            mImageViewSel = itemView.findViewById(R.id.imgFilterSel);
        }

        @Override
        public void onClick(View v) {
            // The old row rebinds first to hide its selector. current_position then becomes this
            // holder's current adapter index, which can differ from its bind-time position after
            // list changes, and that row rebinds to show it. The listener receives the view, the
            // new index and the constant 1.
            notifyItemChanged(current_position);
            current_position=getAdapterPosition();
            notifyItemChanged(current_position);
            mRecyclerClickListener.onItemClickListener(v,current_position,1);
        }
    }
}
