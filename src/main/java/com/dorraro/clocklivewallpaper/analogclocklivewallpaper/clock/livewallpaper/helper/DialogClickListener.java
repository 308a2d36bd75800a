package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.helper;

import android.view.View;

/**
 * Receives the clicks on a dialog's buttons; the view's id tells which one was pressed.
 */
public interface DialogClickListener {
    void onDialogButtonClick(View v);
}
