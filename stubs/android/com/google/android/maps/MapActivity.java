/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves in a form that
 * runs. It holds only the members the locator calls: a plain view that draws its overlays on a
 * solid background and converts between pixels and coordinates (Web Mercator at a zoom level).
 * No tiles, no network.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
