// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap), whose map is drawn by native code that
// cannot run here and whose tiles come from AMap's servers. See MapView.
package com.amap.api.maps;

/** The map's on-screen controls; the panel in place of the map draws none of them. */
public class UiSettings {
    private boolean myLocationButtonEnabled;
    private boolean scaleControlsEnabled;
    private boolean compassEnabled;
    private boolean zoomControlsEnabled = true;

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isScaleControlsEnabled() {
        return scaleControlsEnabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
