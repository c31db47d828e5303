// Stand-in for the AMap search SDK: point-of-interest search; the app only declares fields of these types, so they carry nothing.
package com.amap.api.services.poisearch;

public class PoiSearch {
    private PoiSearch() {
    }

    public static class Query {
        private Query() {
        }
    }
}
