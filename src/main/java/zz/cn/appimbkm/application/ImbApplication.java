/*
 * Runs at application start: initializes xUtils, sets Config.path to the internal files directory
 * with a trailing slash, and creates the shared LocationService.
 */
package zz.cn.appimbkm.application;

import android.app.Application;

import org.xutils.x;

import zz.cn.appimbkm.utils.Config;
import zz.cn.appimbkm.utils.LocationService;

public class ImbApplication extends Application {

    // 结果页保存后置为true，抽检通知列表在onResume中重新加载
    public static boolean isRefresh = false;

    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // Other code joins Config.path directly with file names, so this must run before any face
        // photo is read or written.
        Config.path = getFilesDir().getAbsolutePath() + "/";
        locationService = new LocationService(getApplicationContext());
    }
}
