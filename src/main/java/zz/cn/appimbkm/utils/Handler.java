/*
 * Handler bound to the main looper, so its messages run on the main thread whichever thread
 * creates it; the context argument is not used.
 */
package zz.cn.appimbkm.utils;

import android.content.Context;
import android.os.Looper;

// 运行在主线程上的Handler；context可以为null
public class Handler extends android.os.Handler {

    public Handler(Context context) {
        super(Looper.getMainLooper());
    }
}
