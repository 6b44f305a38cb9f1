// Stand-in for the Google Maps SDK's MapView: a plain FrameLayout that owns one GoogleMap
// stand-in, follows the lifecycle calls it is given and hands the map out once created.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Creates the map and answers callbacks that waited for it. */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        for (OnMapReadyCallback callback : pending) {
            deliver(callback);
        }
        pending.clear();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        pending.clear();
        map = null;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** A tap reaches the map's click listener with the point under it (Web Mercator, 256 dp world at zoom 0). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map != null && event.getAction() == MotionEvent.ACTION_UP) {
            CameraPosition camera = map.cameraPosition();
            double world = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
            double sin = Math.sin(Math.toRadians(camera.target.latitude));
            double x = (camera.target.longitude + 180) / 360 * world + event.getX() - getWidth() / 2.0;
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + event.getY() - getHeight() / 2.0;
            map.click(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180));
        }
        return map != null;
    }

    /** The callback runs on the main thread once the map exists (after onCreate). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        if (map == null) {
            pending.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        final GoogleMap target = map;
        handler.post(() -> {
            if (map == target && target != null) {
                callback.onMapReady(target);
            }
        });
    }
}
