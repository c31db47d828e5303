// Stand-in for the AMap maps SDK: the map's state behind a MapView (camera, markers, my location from
// Android's LocationManager); camera moves are told to the camera listener.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap implements Marker.Host {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationListener fixes = this::deliver;
    final List<Marker> markers = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10f);
    OnMapLoadedListener loadedListener;
    MyLocationStyle style = new MyLocationStyle();
    Location myLocation;
    private float maxZoom = 20;
    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener locationListener;
    private boolean enabled, listening, located;

    AMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.target != null ? update.target : camera.target, update.zoom != null ? update.zoom : camera.zoom, true);
    }

    /** Not animated: same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoom = zoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    /** Moves the camera (zoom kept within 3..max) and tells the listener; finished: the move has ended. */
    void setCamera(LatLng target, float zoom, boolean finished) {
        camera = new CameraPosition(target, Math.max(3, Math.min(maxZoom, zoom)));
        view.invalidate();
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            if (finished) cameraListener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    @Override
    public void markerRemoved(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.style = style;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        locationListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == this.enabled) return;
        this.enabled = enabled;
        located = false;
        myLocation = null;
        if (enabled) listen();
        else stop();
        view.invalidate();
    }

    private boolean once() {
        return style.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_LOCATE;
    }

    /** Asks GPS and network for fixes while my location is on (LOCATION_TYPE_LOCATE: until the first). */
    void listen() {
        if (listening || !enabled || located && once()) return;
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!lm.getAllProviders().contains(p)) continue;
                lm.requestLocationUpdates(p, style.getInterval(), 0, fixes, Looper.getMainLooper());
                listening = true;
            }
        } catch (SecurityException e) {
            // no location permission: no fixes
        }
    }

    void stop() {
        listening = false;
        ((LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fixes);
    }

    /**
     * Fixes are shown as LocationManager gives them, in WGS-84, while the SDK reports GCJ-02
     * coordinates.
     */
    private void deliver(Location location) {
        if (!enabled || located && once()) return;
        located = true;
        myLocation = location;
        // The camera stays put, while the SDK's LOCATION_TYPE_LOCATE also moves the map to the
        // fix.
        if (once()) stop();
        view.invalidate();
        if (locationListener != null) locationListener.onMyLocationChange(location);
    }
}
