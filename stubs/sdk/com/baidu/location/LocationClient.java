// Stand-in for the Baidu location SDK (not available here): start() posts one fix from
// LocationManager (type 61, or 62 for none), its address from Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Imitates one-shot locating. start() queues a single callback on the main looper, and stop()
 * before it runs suppresses it. locate() only reads Android's cached last-known GPS or network fix
 * and, when an address is asked for, one Geocoder result, whereas the Baidu SDK works out a
 * position itself.
 */
public class LocationClient {

    private final Context context;
    private BDLocationListener listener;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onReceiveLocation(locate());
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        result.locType = 62;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix;
        try {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (fix == null) {
                return result;
            }
            result.locType = 61;
            result.latitude = fix.getLatitude();
            result.longitude = fix.getLongitude();
            List<Address> addresses = option.needAddress
                    ? new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1) : null;
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                result.addrStr = address.getAddressLine(0);
                if (address.getFeatureName() != null) {
                    result.poiList = Collections.singletonList(new Poi(address.getFeatureName()));
                }
            }
        } catch (Exception e) {
            // no permission or geocoder
        }
        return result;
    }
}
