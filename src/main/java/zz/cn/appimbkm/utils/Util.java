/*
 * Small helpers: checking for a connected network, creating a progress dialog with a message, and
 * raising muted media volume.
 */
package zz.cn.appimbkm.utils;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static ProgressDialog initProgressDialog(Context context, String msg) {
        // Returned without being shown; the caller decides when to show it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        return dialog;
    }

    // 媒体音量为0时调到最大音量的一半
    public static void checkVoice(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only a volume of exactly 0 is changed. Integer division rounds down, e.g. a maximum of
        // 15 sets 7, and flags 0 show no volume UI.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        }
    }
}
