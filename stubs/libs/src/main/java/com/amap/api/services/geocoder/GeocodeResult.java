// Stand-in for the AMap search SDK: the answer to an address-to-point search (never made by this app, so it carries nothing).
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}
