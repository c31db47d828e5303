// Stand-in for the AMap maps SDK: a marker on the map; changes redraw the map, remove() takes it off.
package com.amap.api.maps.model;

public final class Marker {
    /** What the map does when a marker changes or is removed. */
    public interface Host {
        void markerChanged(Marker marker);

        void markerRemoved(Marker marker);
    }

    private final Host host;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean flat;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.icon = options.getIcon();
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.markerChanged(this);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** A flat marker lies on the map (turns with it) instead of standing up to face the viewer. */
    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
        host.markerChanged(this);
    }

    public void remove() {
        host.markerRemoved(this);
    }
}
