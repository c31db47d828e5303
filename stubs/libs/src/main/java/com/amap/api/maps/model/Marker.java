// Stand-in for the AMap maps SDK: a marker on the map; remove() takes it off.
package com.amap.api.maps.model;

public final class Marker {
    /** The map holding the marker. */
    public interface Host {
        void markerRemoved(Marker marker);
    }

    private final Host host;
    private final MarkerOptions options;
    private boolean flat;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    /** Flat: lies on the map instead of facing the viewer (this map draws both alike). */
    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void remove() {
        host.markerRemoved(this);
    }
}
