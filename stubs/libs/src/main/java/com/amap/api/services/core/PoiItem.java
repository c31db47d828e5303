// Stand-in for the AMap search SDK: a point of interest (LocationSerachItem holds one; nothing makes any).
package com.amap.api.services.core;

public class PoiItem {
    private String title, snippet;

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
