/*
 * Callbacks LivingPresenter uses to drive LivingActivity: show a message or open the next screen.
 */
package com.gardanex.livingdetect.view.inter;

import android.content.Intent;

public interface ILivingActivity {

    void mShowToast(String msg);

    void mStartActivity(Intent intent);
}
