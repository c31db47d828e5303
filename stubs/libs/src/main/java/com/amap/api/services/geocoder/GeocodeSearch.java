// Stand-in for the AMap search SDK: reverse geocoder answering from a small table of places shipped with the
// stand-in (places.tsv beside this class): the nearest place within the query radius, on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeocodeSearch {
    /** Coordinates given in AMap's own (GCJ-02) system. */
    public static final String AMAP = "autonavi";

    private static final int SUCCESS = 1000;
    private static final int INVALID_PARAMETER = 1802;
    private static final int NO_RESULT = 1901;
    private static List<String[]> places;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the point up and answers on the main thread: code 1000 with the nearest place within the radius,
     * 1901 (no result) when none lies that close, 1802 when the query has no point.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        main.post(() -> {
            OnGeocodeSearchListener l = listener;
            if (l == null) return;
            if (query == null || query.getPoint() == null) {
                l.onRegeocodeSearched(null, INVALID_PARAMETER);
                return;
            }
            LatLonPoint p = query.getPoint();
            String[] best = null;
            double bestDistance = Double.MAX_VALUE;
            for (String[] place : places()) {
                double d = metres(p.getLatitude(), p.getLongitude(),
                        Double.parseDouble(place[0]), Double.parseDouble(place[1]));
                if (d < bestDistance) {
                    bestDistance = d;
                    best = place;
                }
            }
            if (best == null || bestDistance > query.getRadius()) {
                l.onRegeocodeSearched(new RegeocodeResult(query, null), NO_RESULT);
            } else {
                l.onRegeocodeSearched(new RegeocodeResult(query,
                        new RegeocodeAddress(best[4], best[2], best[3])), SUCCESS);
            }
        });
    }

    /** Rows of places.tsv: latitude, longitude, adcode, citycode, formatted address. */
    private static synchronized List<String[]> places() {
        if (places != null) return places;
        List<String[]> rows = new ArrayList<>();
        try (InputStream in = GeocodeSearch.class.getResourceAsStream("places.tsv")) {
            if (in == null) throw new IllegalStateException("places.tsv missing");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] cols = line.split("\t");
                if (cols.length >= 5) rows.add(cols);
            }
        } catch (IOException e) {
            throw new IllegalStateException("places.tsv unreadable", e);
        }
        places = Collections.unmodifiableList(rows);
        return places;
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
