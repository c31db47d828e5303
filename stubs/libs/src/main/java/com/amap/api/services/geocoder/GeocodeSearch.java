// Stand-in for the AMap search SDK: reverse geocoder answering from places.tsv beside this class
// (after a header line: latitude, longitude, adcode, address): the nearest place within the query radius, on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Scanner;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Code 1000 with the nearest place, 1901 (no result) when none lies within the radius. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            double lat = query.getPoint().getLatitude(), best = query.getRadius();
            RegeocodeAddress found = null;
            Scanner places = new Scanner(GeocodeSearch.class.getResourceAsStream("places.tsv"), "UTF-8");
            places.nextLine(); // the header
            while (places.hasNextLine()) {
                String[] p = places.nextLine().split("\t");
                double metres = 111195 * Math.hypot(Double.parseDouble(p[0]) - lat,
                        (Double.parseDouble(p[1]) - query.getPoint().getLongitude()) * Math.cos(Math.toRadians(lat)));
                if (metres <= best) {
                    best = metres;
                    found = new RegeocodeAddress(p[3], p[2]);
                }
            }
            places.close();
            listener.onRegeocodeSearched(new RegeocodeResult(query, found), found != null ? 1000 : 1901);
        });
    }
}
