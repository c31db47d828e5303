// Stand-in for the AMap search SDK: a point of interest (the app's LocationSerachItem holds one).
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;

    public PoiItem(String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    /** The address line under the title. */
    public String getSnippet() {
        return snippet;
    }
}
