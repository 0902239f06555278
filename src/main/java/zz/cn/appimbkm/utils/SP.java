/*
 * Typed access to the private "imbkm" SharedPreferences file. It holds the signed-in user's name,
 * real name, school, template status and address, each as a string under its own key. Getters
 * return the caller's default when a key is missing. LoginActivity writes the user fields, and
 * LivingActivity reads the user name to name its photo.
 */
package zz.cn.appimbkm.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SP {

    private SharedPreferences sp;

    public SP(Context context) {
        // Every instance opens the same named file, so values written through one SP are seen by
        // any other.
        sp = context.getSharedPreferences("imbkm", Context.MODE_PRIVATE);
    }

    private String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    private void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        sp.edit().putString(key, value).apply();
    }

    public String getUserName(String defValue) {
        return get("userName", defValue);
    }

    public void setUserName(String value) {
        set("userName", value);
    }

    public String getUserRealName(String defValue) {
        return get("userRealName", defValue);
    }

    public void setUserRealName(String value) {
        set("userRealName", value);
    }

    public String getUserSchool(String defValue) {
        return get("userSchool", defValue);
    }

    public void setUserSchool(String value) {
        set("userSchool", value);
    }

    public String getTempStatus(String defValue) {
        return get("tempStatus", defValue);
    }

    public void setTempStatus(String value) {
        set("tempStatus", value);
    }

    public String getAddress(String defValue) {
        return get("address", defValue);
    }

    public void setAddress(String value) {
        set("address", value);
    }
}
