// Stand-in for the AMap search SDK: the answer to an address search (this app makes none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
