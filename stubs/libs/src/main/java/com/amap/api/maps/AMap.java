// Stand-in for the AMap maps SDK: the map's state (camera, markers, my location) behind a MapView. It fires the
// camera listeners on every camera move and reports my location from Android's LocationManager.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap implements Marker.Host {
    private static final String TAG = "AMap";
    private static final float MIN_ZOOM = 3f;
    private static final float TOP_ZOOM = 20f;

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
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10f);
    private float maxZoom = TOP_ZOOM;
    private boolean loaded;
    private OnMapLoadedListener loadedListener;
    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener locationListener;
    private MyLocationStyle style;
    private boolean myLocationEnabled;
    private boolean listening;
    private boolean located;    // a fix arrived since my location was enabled
    private boolean resumed = true;
    private Location myLocation;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(camera);
        setCamera(new CameraPosition(next.target, clampZoom(next.zoom)), true);
    }

    /** Same as moveCamera: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoom = Math.max(MIN_ZOOM, Math.min(TOP_ZOOM, zoom));
        if (camera.zoom > maxZoom) setCamera(new CameraPosition(camera.target, maxZoom), true);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    /** Sets the camera, redraws, and tells the listener (onCameraChangeFinish only when {@code finished}). */
    void setCamera(CameraPosition position, boolean finished) {
        camera = position;
        view.invalidate();
        OnCameraChangeListener l = cameraListener;
        if (l != null) {
            l.onCameraChange(position);
            if (finished) l.onCameraChangeFinish(position);
        }
    }

    /** Puts back a saved camera without telling the listener. */
    void restoreCamera(CameraPosition position) {
        camera = new CameraPosition(position.target, clampZoom(position.zoom));
        view.invalidate();
    }

    void cameraStopped() {
        OnCameraChangeListener l = cameraListener;
        if (l != null) l.onCameraChangeFinish(camera);
    }

    private float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(maxZoom, zoom));
    }

    // ---- markers ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    List<Marker> markers() {
        return Collections.unmodifiableList(markers);
    }

    @Override
    public void markerChanged(Marker marker) {
        view.invalidate();
    }

    @Override
    public void markerRemoved(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    // ---- loading ----

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
        if (loaded) main.post(this::fireLoaded);
    }

    /** Called by MapView.onCreate: the map is ready and the loaded listener hears it next. */
    void load() {
        if (loaded) return;
        loaded = true;
        main.post(this::fireLoaded);
    }

    private void fireLoaded() {
        OnMapLoadedListener l = loadedListener;
        if (l != null) l.onMapLoaded();
    }

    // ---- my location ----

    public void setMyLocationStyle(MyLocationStyle style) {
        this.style = style;
    }

    MyLocationStyle myLocationStyle() {
        return style;
    }

    Location myLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        locationListener = listener;
    }

    /** On: asks Android's LocationManager for fixes (the last known one first) and reports each one. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        located = false;
        if (enabled) {
            startListening(true);
        } else {
            stopListening();
            view.invalidate();
        }
    }

    private boolean locateOnce() {
        return style != null && style.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_LOCATE;
    }

    private void startListening(boolean withLastKnown) {
        if (listening || !resumed || !myLocationEnabled || (located && locateOnce())) return;
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        long interval = style != null ? style.getInterval() : 2000;
        try {
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!lm.getAllProviders().contains(provider)) continue;
                lm.requestLocationUpdates(provider, interval, 0f, fixes, Looper.getMainLooper());
                listening = true;
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
            if (withLastKnown && last != null) {
                final Location first = last;
                main.post(() -> {
                    if (!located) deliver(first);
                });
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
        }
    }

    private void stopListening() {
        if (!listening) return;
        listening = false;
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) lm.removeUpdates(fixes);
    }

    private void deliver(Location location) {
        if (!myLocationEnabled || (located && locateOnce())) return;
        located = true;
        myLocation = location;
        if (locateOnce()) stopListening();
        view.invalidate();
        OnMyLocationChangeListener l = locationListener;
        if (l != null) l.onMyLocationChange(location);
    }

    // ---- lifecycle, from MapView ----

    void resume() {
        resumed = true;
        startListening(false);
    }

    void pause() {
        resumed = false;
        stopListening();
    }

    void destroy() {
        pause();
        main.removeCallbacksAndMessages(null);
        loadedListener = null;
        cameraListener = null;
        locationListener = null;
        markers.clear();
    }
}
