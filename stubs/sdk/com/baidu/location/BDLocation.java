// Stand-in for the Baidu location SDK (not available here): a fix, type 61, or 62 for none.
package com.baidu.location;

import java.util.List;

public class BDLocation {

    int locType;
    double latitude;
    double longitude;
    String addrStr;
    List<Poi> poiList;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
