/*
 * Shows messages through one shared Toast. The Toast is created on first use and then only has its
 * text swapped, so a new message replaces the visible one instead of queuing behind it.
 */
package zz.cn.appimbkm.utils;

import android.content.Context;
import android.widget.Toast;

public class TispToastFactory {

    private static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast == null) {
            // Built from the application context, so the static field does not hold an activity;
            // the short duration stays for every later message.
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
