/*
 * Thin wrapper over one Baidu LocationClient per instance. Registering listeners, setting options,
 * starting and stopping all pass straight to that client. Location fixes reach whichever listeners
 * are registered with it.
 */
package zz.cn.appimbkm.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService {

    private LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    // 默认定位参数：需要地址信息
    public LocationClientOption getDefaultLocationClientOption() {
        // A new option object on each call; only address lookup is switched on, and everything
        // else keeps the library defaults.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        return option;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
