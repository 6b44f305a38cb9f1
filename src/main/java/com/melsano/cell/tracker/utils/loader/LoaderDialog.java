package com.melsano.cell.tracker.utils.loader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A small modal dialog showing a SimpleArcLoader while work runs. The loader is drawn as the
 * configuration given with setConfiguration says.
 */
public class LoaderDialog extends Dialog {

    private final FrameLayout frame;

    public LoaderDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        frame = new FrameLayout(context);
        setContentView(frame);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setConfiguration(LoaderConfig config) {
        int size = (int) (56 * getContext().getResources().getDisplayMetrics().density);
        frame.addView(new SimpleArcLoader(getContext(), config), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }
}
