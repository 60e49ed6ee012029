// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap), whose map is drawn by native code that
// cannot run here and whose tiles come from AMap's servers. See MapView.
package com.amap.api.maps;

import android.graphics.Point;
import com.amap.api.maps.model.LatLng;

/**
 * Screen pixels <-> coordinates, Web-Mercator style: the camera's target sits at the view's
 * centre, 256 * 2^zoom pixels span the world's 360 degrees of longitude.
 */
public class Projection {
    private final AMap map;
    private final MapView view;

    Projection(AMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    public Point toScreenLocation(LatLng latLng) {
        LatLng c = map.getCameraPosition().target;
        double scale = scale();
        int x = (int) Math.round(view.getWidth() / 2.0 + (latLng.longitude - c.longitude) * scale);
        int y = (int) Math.round(view.getHeight() / 2.0 - (mercator(latLng.latitude) - mercator(c.latitude)) * scale);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng c = map.getCameraPosition().target;
        double scale = scale();
        double lon = c.longitude + (point.x - view.getWidth() / 2.0) / scale;
        double y = mercator(c.latitude) - (point.y - view.getHeight() / 2.0) / scale;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(y))) - Math.PI / 2);
        return new LatLng(lat, lon);
    }

    private double scale() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360.0;
    }

    private static double mercator(double lat) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }
}
