// Stand-in for the AMap maps SDK: a map view without tiles (Web Mercator): draws my location and the
// markers, pans on drag, and holds the AMap.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Draws only the location dot, its accuracy circle and marker icons on a Web Mercator plane.
 * One-finger drags pan the map, but the pinch zoom, rotate and tilt gestures of AMap's view are
 * not handled, so touch never changes the zoom.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private boolean dragged;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the saved camera; the loaded listener hears from the map next. */
    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray("amap.camera");
        if (c != null) map.camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]);
        post(() -> {
            if (map.loadedListener != null) map.loadedListener.onMapLoaded();
        });
    }

    public void onResume() {
        map.listen();
    }

    public void onPause() {
        map.stop();
    }

    /**
     * onDestroy does the same as onPause here, while AMap's MapView releases the map at this
     * point.
     */
    public void onDestroy() {
        map.stop();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.camera;
        outState.putDoubleArray("amap.camera", new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        CameraPosition c = map.camera;
        double w = world(c.zoom);
        if (action == MotionEvent.ACTION_MOVE) {
            double x = (x(c.target.longitude, w) + lastX - e.getX()) / w, y = (y(c.target.latitude, w) + lastY - e.getY()) / w;
            map.setCamera(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, y)))))),
                    (x - Math.floor(x)) * 360 - 180), c.zoom, false);
            dragged = true;
        } else if (action != MotionEvent.ACTION_DOWN && dragged) {
            dragged = false;
            map.setCamera(c.target, c.zoom, true);
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraPosition c = map.camera;
        double w = world(c.zoom), cx = x(c.target.longitude, w) - getWidth() / 2.0, cy = y(c.target.latitude, w) - getHeight() / 2.0;
        Location me = map.myLocation;
        if (me != null) {
            float x = (float) (x(me.getLongitude(), w) - cx), y = (float) (y(me.getLatitude(), w) - cy);
            float r = (float) (me.getAccuracy() * w / 40075016.686 / Math.cos(Math.toRadians(me.getLatitude())));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(map.style.getRadiusFillColor());
            canvas.drawCircle(x, y, r, paint);
            paint.setColor(0xFF3E8BFF);
            canvas.drawCircle(x, y, 12, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(map.style.getStrokeColor());
            canvas.drawCircle(x, y, r, paint);
        }
        for (Marker m : map.markers) {
            Drawable d = getContext().getDrawable(m.getIcon().getResourceId());
            int x = (int) (x(m.getPosition().longitude, w) - cx), y = (int) (y(m.getPosition().latitude, w) - cy), h = d.getIntrinsicWidth() / 2;
            d.setBounds(x - h, y - d.getIntrinsicHeight(), x + h, y);
            d.draw(canvas);
        }
    }

    /** Pixels across the world at this zoom. */
    private static double world(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double x(double lng, double world) {
        return (lng + 180) / 360 * world;
    }

    private static double y(double lat, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }
}
