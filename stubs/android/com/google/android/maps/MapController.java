/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves in a form that
 * runs. It holds only the members the locator calls: a plain view that draws its overlays on a
 * solid background and converts between pixels and coordinates (Web Mercator at a zoom level).
 * No tiles, no network.
 */
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = zoomLevel;
        mapView.invalidate();
        return zoomLevel;
    }
}
