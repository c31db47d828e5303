// Stand-in for the AMap maps SDK: how the my-location dot behaves and looks.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    /** Locate once: after the first fix no more updates are requested. */
    public static final int LOCATION_TYPE_LOCATE = 1;
    /** Without a style, or with another type, every fix is reported. */
    private int type = -1;
    private long interval = 2000;
    private int radiusFillColor = 0x180000FF;
    private int strokeColor = 0xFF3E8BFF;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    /** Minimum time between location updates, in ms. */
    public MyLocationStyle interval(long millis) {
        this.interval = millis;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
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
