// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap), whose map is drawn by native code that
// cannot run here and whose tiles come from AMap's servers. See MapView.
package com.amap.api.maps.model;

/** A marker picture (a drawable resource id). */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
