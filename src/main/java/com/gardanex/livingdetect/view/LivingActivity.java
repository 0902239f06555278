/*
 * Takes a photo with the system camera and writes it as a JPEG into Config.path under "l" plus the
 * stored user name. It then asks LivingPresenter to compare that photo. The presenter answers
 * through the ILivingActivity methods: mShowToast shows a message, and mStartActivity opens the
 * next screen and closes this one. A cancelled capture, an empty result or a failed write ends the
 * screen without any comparison.
 */
package com.gardanex.livingdetect.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.gardanex.livingdetect.presenter.LivingPresenter;
import com.gardanex.livingdetect.view.inter.ILivingActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import zz.cn.appimbkm.utils.Config;
import zz.cn.appimbkm.utils.SP;
import zz.cn.appimbkm.utils.TispToastFactory;

public class LivingActivity extends Activity implements ILivingActivity {

    private static final int REQUEST_CAMERA = 1;
    private LivingPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LivingPresenter(this);
        // The camera is opened only on first creation, so a recreated activity waits for the
        // pending result instead of opening a second camera.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    // 照片保存为本地人脸后与模板比对
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancel or a missing Intent closes the screen and skips the
        // comparison.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        // With no output URI in the capture Intent, the camera returns only a small Bitmap under
        // the "data" extra.
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        // The name matches the login template for this user, with an extra "l" in front, so both
        // files sit side by side in Config.path.
        try (FileOutputStream out = new FileOutputStream(Config.path + "l" + new SP(this).getUserName("") + ".jpg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            mShowToast("保存照片失败，请重试");
            finish();
            return;
        }
        // This runs only after try-with-resources has closed the stream, so the photo file is
        // complete when the comparison reads it.
        presenter.compare();
    }

    @Override
    public void mShowToast(String msg) {
        TispToastFactory.showToast(this, msg);
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
        // Finishing here means Back does not return to the camera screen.
        finish();
    }
}
