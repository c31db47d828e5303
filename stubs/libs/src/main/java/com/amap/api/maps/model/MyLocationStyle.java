// Stand-in for the AMap maps SDK: how my location is followed and drawn.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    /** Locate once: no updates are asked for after the first fix. */
    public static final int LOCATION_TYPE_LOCATE = 1;
    private int type = -1, radiusFillColor = 0x180000FF, strokeColor = 0xFF3E8BFF;
    private long interval = 2000;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    /** Least time between fixes, in ms. */
    public MyLocationStyle interval(long millis) {
        interval = millis;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public int getMyLocationType() {
        return type;
    }

    public long getInterval() {
        return interval;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
