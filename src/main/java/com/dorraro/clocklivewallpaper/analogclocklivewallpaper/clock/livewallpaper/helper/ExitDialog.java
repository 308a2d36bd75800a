/*
 * A titleless yes/no dialog that forwards both button clicks to the listener given at
 * construction, which tells them apart by view id.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.R;

/**
 * Asks whether to leave without saving; both buttons hand their click to the listener.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

    private DialogClickListener mDialogClickListener;

    public ExitDialog(Context context, DialogClickListener dialogClickListener) {
        super(context);
        mDialogClickListener = dialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.bntYes).setOnClickListener(this);
        findViewById(R.id.bntNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog does not dismiss itself; closing it is left to the listener.
        mDialogClickListener.onDialogButtonClick(v);
    }
}
