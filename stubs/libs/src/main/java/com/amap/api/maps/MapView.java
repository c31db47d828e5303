// Stand-in for the AMap maps SDK: a plain map view (no tiles): it draws a grid that moves with the camera,
// the markers and my location, pans on drag, zooms in on double tap, and holds the AMap.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

public class MapView extends FrameLayout {
    private static final String KEY_LAT = "amap.camera.lat";
    private static final String KEY_LNG = "amap.camera.lng";
    private static final String KEY_ZOOM = "amap.camera.zoom";
    private static final double MAX_LAT = 85.05112878;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Drawable> icons = new SparseArray<>();
    private final GestureDetector gestures;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new AMap(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                dragging = true;
                CameraPosition c = map.getCameraPosition();
                double world = worldSize(c.zoom);
                LatLng target = unproject(lngToX(c.target.longitude, world) + dx,
                        latToY(c.target.latitude, world) + dy, world);
                map.setCamera(new CameraPosition(target, c.zoom), false);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                map.moveCamera(CameraUpdateFactory.zoomTo(map.getCameraPosition().zoom + 1));
                return true;
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
            map.restoreCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LNG)), savedInstanceState.getFloat(KEY_ZOOM)));
        }
        map.load();
    }

    public void onResume() {
        map.resume();
    }

    public void onPause() {
        map.pause();
    }

    public void onDestroy() {
        map.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) return;
        CameraPosition c = map.getCameraPosition();
        outState.putDouble(KEY_LAT, c.target.latitude);
        outState.putDouble(KEY_LNG, c.target.longitude);
        outState.putFloat(KEY_ZOOM, c.zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            map.cameraStopped();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(0xFFF2EFE9);
        CameraPosition c = map.getCameraPosition();
        double world = worldSize(c.zoom);
        double cx = lngToX(c.target.longitude, world);
        double cy = latToY(c.target.latitude, world);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(0xFFDDD8CF);
        float startX = (float) (((w / 2.0 - cx) % 256 + 256) % 256);
        float startY = (float) (((h / 2.0 - cy) % 256 + 256) % 256);
        for (float x = startX; x < w; x += 256) canvas.drawLine(x, 0, x, h, paint);
        for (float y = startY; y < h; y += 256) canvas.drawLine(0, y, w, y, paint);

        Location me = map.myLocation();
        if (me != null) {
            float x = (float) (lngToX(me.getLongitude(), world) - cx + w / 2.0);
            float y = (float) (latToY(me.getLatitude(), world) - cy + h / 2.0);
            MyLocationStyle style = map.myLocationStyle();
            double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(me.getLatitude())) / world;
            float radius = (float) (me.getAccuracy() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style != null ? style.getRadiusFillColor() : 0x180000FF);
            canvas.drawCircle(x, y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(style != null ? style.getStrokeColor() : 0xFF3E8BFF);
            canvas.drawCircle(x, y, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF3E8BFF);
            canvas.drawCircle(x, y, 12f, paint);
        }

        for (Marker m : map.markers()) {
            if (m.getPosition() == null) continue;
            int x = (int) Math.round(lngToX(m.getPosition().longitude, world) - cx + w / 2.0);
            int y = (int) Math.round(latToY(m.getPosition().latitude, world) - cy + h / 2.0);
            Drawable icon = icon(m);
            if (icon != null) {
                int iw = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
                int ih = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
                icon.setBounds(x - iw / 2, y - ih, x + iw / 2, y);
                icon.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE53935);
                canvas.drawCircle(x, y - 20, 14f, paint);
            }
        }
    }

    private Drawable icon(Marker marker) {
        if (marker.getIcon() == null) return null;
        int res = marker.getIcon().getResourceId();
        Drawable d = icons.get(res);
        if (d == null) {
            try {
                d = ContextCompat.getDrawable(getContext(), res);
            } catch (RuntimeException e) {
                return null;
            }
            icons.put(res, d);
        }
        return d;
    }

    // Web Mercator, in pixels of a world 256 * 2^zoom wide.
    private static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    private static double lngToX(double lng, double world) {
        return (lng + 180.0) / 360.0 * world;
    }

    private static double latToY(double lat, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    private static LatLng unproject(double x, double y, double world) {
        double wrapped = ((x % world) + world) % world;
        double lng = wrapped / world * 360.0 - 180.0;
        double clampedY = Math.max(0, Math.min(world, y));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY / world))));
        return new LatLng(lat, lng);
    }
}
