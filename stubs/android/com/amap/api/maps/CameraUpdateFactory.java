// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap), whose map is drawn by native code that
// cannot run here and whose tiles come from AMap's servers. See MapView.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(target, null);
    }
}
