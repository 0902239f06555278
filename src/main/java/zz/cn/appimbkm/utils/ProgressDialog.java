/*
 * Subclass of the platform ProgressDialog with no added behaviour; Util.initProgressDialog creates
 * it.
 */
package zz.cn.appimbkm.utils;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
