package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.interfaces;

import android.view.View;

/**
 * Reports a tap on a list item: the view, its 0-based position and the kind of list it came from.
 */
public interface RecyclerClickListener {
    void onItemClickListener(View view, int position, int type);
}
