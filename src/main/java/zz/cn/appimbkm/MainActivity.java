/*
 * Hosts FragmentOne as the whole content view. It is added only on first creation, because after
 * recreation the fragment manager restores the existing fragment and a second copy would be
 * stacked on top.
 */
package zz.cn.appimbkm;

import android.app.Activity;
import android.os.Bundle;

import zz.cn.appimbkm.fragment.FragmentOne;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentOne()).commit();
        }
    }
}
