/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves in a form that
 * runs. It holds only the members the locator calls: a plain view that draws its overlays on a
 * solid background and converts between pixels and coordinates (Web Mercator at a zoom level).
 * No tiles, no network.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
