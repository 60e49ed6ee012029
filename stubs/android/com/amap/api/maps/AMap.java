// Stand-in for AMap's 3D map SDK (com.amap.api:3dmap), whose map is drawn by native code that
// cannot run here and whose tiles come from AMap's servers. See MapView.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

/** The map controller of a {@link MapView}: camera, markers, location layer and listeners. */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    /** Before any fix the camera looks at Tian'anmen, Beijing, as the SDK's default does. */
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.397470), 10f);
    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private OnMapLoadedListener loadedListener;
    private OnCameraChangeListener cameraListener;
    private LocationSource locationSource;
    private boolean locationActive;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private boolean loaded;
    private boolean destroyed;
    private int mapType = MAP_TYPE_NORMAL;

    AMap(MapView view) {
        this.view = view;
        this.projection = new Projection(this, view);
        // Loaded once the view is laid out, then the camera settles where it is.
        view.post(() -> {
            if (destroyed) {
                return;
            }
            loaded = true;
            if (loadedListener != null) {
                loadedListener.onMapLoaded();
            }
            cameraSettled();
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationType(int type) {
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** With a location source set, turning the location layer on activates the source, as the SDK does. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        activateSource();
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
        activateSource();
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        view.showCamera();
        if (loaded) {
            handler.post(this::cameraSettled);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(this, options, camera.target);
    }

    void destroy() {
        destroyed = true;
        if (locationActive && locationSource != null) {
            locationSource.deactivate();
        }
        locationActive = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void activateSource() {
        if (locationActive || !myLocationEnabled || locationSource == null) {
            return;
        }
        locationActive = true;
        // The first fix moves the camera to it (location type "locate").
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            private boolean located;

            @Override
            public void onLocationChanged(Location location) {
                if (location == null || located || destroyed) {
                    return;
                }
                located = true;
                moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        });
    }

    private void cameraSettled() {
        if (!destroyed && cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }
}
