/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves in a form that
 * runs. It holds only the members the locator calls: a plain view that draws its overlays on a
 * solid background and converts between pixels and coordinates (Web Mercator at a zoom level).
 * No tiles, no network.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final double worldSize;
    private final double originX;
    private final double originY;

    Projection(GeoPoint center, int zoom, int width, int height) {
        worldSize = 256.0 * Math.pow(2, zoom);
        originX = worldX(center.getLongitudeE6() / 1E6) - width / 2.0;
        originY = worldY(center.getLatitudeE6() / 1E6) - height / 2.0;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        out.x = (int) Math.round(worldX(in.getLongitudeE6() / 1E6) - originX);
        out.y = (int) Math.round(worldY(in.getLatitudeE6() / 1E6) - originY);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        double longitude = (originX + x) / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (originY + y) / worldSize))));
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
