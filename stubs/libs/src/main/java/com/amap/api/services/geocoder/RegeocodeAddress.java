// Stand-in for the AMap search SDK: the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String adCode;
    private final String cityCode;

    RegeocodeAddress(String formatAddress, String adCode, String cityCode) {
        this.formatAddress = formatAddress;
        this.adCode = adCode;
        this.cityCode = cityCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    /** Administrative area code of the district. */
    public String getAdCode() {
        return adCode;
    }

    /** Telephone area code of the city. */
    public String getCityCode() {
        return cityCode;
    }
}
