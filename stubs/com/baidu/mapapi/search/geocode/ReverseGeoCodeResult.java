// Stand-in for the Baidu map SDK's ReverseGeoCodeResult (not served): the address at a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Unlike the SDK class, this stub gives no formatted address or list of nearby places.
 */
public class ReverseGeoCodeResult extends SearchResult {
    AddressComponent addressDetail;
    LatLng location;
    String businessCircle;

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getBusinessCircle() {
        return businessCircle;
    }

    public static class AddressComponent {
        public String countryName;
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }
}
