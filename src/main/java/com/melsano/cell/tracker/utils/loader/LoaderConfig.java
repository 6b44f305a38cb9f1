package com.melsano.cell.tracker.utils.loader;

import android.content.Context;
import android.graphics.Color;

/**
 * What a loader looks like: the arc colours and the arc width in pixels.
 */
public class LoaderConfig {

    int[] colors = {Color.BLACK};
    int arcWidth = SimpleArcLoader.DEFAULT_ARC_WIDTH;

    public LoaderConfig(Context context, SimpleArcLoader.LoaderPattern pattern) {
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setArcWidth(int arcWidth) {
        this.arcWidth = arcWidth;
    }
}
