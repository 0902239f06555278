/*
 * Compares the face in two per-user image files, named from the stored user name, and sends the
 * user to a success, failure or login screen based on the result. compare initializes the native
 * face core into the shared static handle, extracts a feature vector from each image through
 * getBitmapFeature, scores their similarity and passes the score to mStartActivity. Every native
 * call reuses pHandle, so HwInitFace must succeed before detection or extraction. The view is
 * always cast to LivingActivity for context, intents and finishing.
 */
package com.gardanex.livingdetect.presenter;

import android.content.Intent;
import android.graphics.Bitmap;

import com.gardanex.faceRec.FaceCoreHelper;
import com.gardanex.faceRec.HWFaceClient;
import com.gardanex.livingdetect.view.LivingActivity;
import com.gardanex.livingdetect.view.ResultNoActivity;
import com.gardanex.livingdetect.view.ResultYesActivity;
import com.gardanex.livingdetect.view.inter.ILivingActivity;
import com.gardanex.utils.StringUtil;
import com.orhanobut.logger.Logger;

import zz.cn.appimbkm.LoginActivity;
import zz.cn.appimbkm.entity.Attendance;
import zz.cn.appimbkm.entity.EntityUtils;
import zz.cn.appimbkm.utils.Config;
import zz.cn.appimbkm.utils.SP;

public class LivingPresenter {
    /**
     * Must be a LivingActivity, since every use casts it to that class.
     */
    private ILivingActivity iLivingActivity;
    private SP sp=null;
    // 比对核心句柄
    public static byte[] pHandle = new byte[4];
    // 比对图像A的特征信息
    private byte[] pRefFeature1;
    // 比对图像B的特征信息
    private byte[] pRefFeature2;
    String name;//本地人脸
    String netName;//网络人脸

    public LivingPresenter(ILivingActivity iLivingActivity) {
        this.iLivingActivity = iLivingActivity;
        sp=new SP((LivingActivity)iLivingActivity);
        // For user name "abc" the files are "labc.jpg" and "abc.jpg", both later resolved under
        // Config.path.
        name = "l"+sp.getUserName("")+".jpg";
        netName = sp.getUserName("")+ ".jpg";
    }

    public void compare(){
        // 初始化比对核心，0表示成功
        int initResult = FaceCoreHelper.HwInitFace(pHandle, HWFaceClient.bpKeyCode, (LivingActivity)iLivingActivity);
        Logger.t("Living-initResult").d(initResult);
        // Zero means the core is ready; any other code shows a message and closes the activity
        // without comparing.
        if (initResult == 0) {
            // 计算两张照片的相似度
            float[] frvalue = new float[1];
            // 步骤一： 对于两张照片图片信息都要检测到人脸
            pRefFeature1 = getBitmapFeature(netName);
            pRefFeature2 = getBitmapFeature(name);
            if (pRefFeature1 == null || pRefFeature2 == null) {
                iLivingActivity.mShowToast("提取图片特征码失败，请重试或更新模版图片。");
                mStartActivity();
                return;
            }
            // 步骤二：比较两张照片图片信息相似度
            FaceCoreHelper.HwCompareFeature(pHandle, pRefFeature1, pRefFeature2, frvalue);
            // The similarity score is written into frvalue[0] and drives the choice of result
            // screen.
            mStartActivity(frvalue);
        } else {
            iLivingActivity.mShowToast("初始化对比核心失败，请稍后重试");
            ((LivingActivity)iLivingActivity).finish();
        }
    }

    public void mStartActivity(float[] frvalue) {
        // Reads the attendance record passed to this activity under the "bundle" extra, so it can
        // be marked and forwarded.
        Attendance attendance = (Attendance) ((LivingActivity)iLivingActivity).getIntent().getBundleExtra("bundle").getSerializable("attendance");
        String address = ((LivingActivity)iLivingActivity).getIntent().getStringExtra("address");
        Intent intent = new Intent();
        // The threshold is strict: a score of exactly 0.7 fails, and 0.71 passes.
        if (frvalue[0] > 0.7F) {
            attendance.setNoticeResult("1");
            intent.setClass((LivingActivity) iLivingActivity, ResultYesActivity.class);
        } else {
            attendance.setNoticeResult("0");
            attendance.setErrorMsg(EntityUtils.error_msg_1);
            intent.setClass((LivingActivity) iLivingActivity, ResultNoActivity.class);
        }
        intent.putExtra("attendance", attendance);
        intent.putExtra("address",address);
        // Sent as a truncated percentage, so a score of 0.857 becomes "85".
        intent.putExtra("frvalue",""+(int)(frvalue[0]*100));
        intent.putExtra("namenet", Config.path + netName);
        intent.putExtra("namelocal", Config.path + name);
        iLivingActivity.mStartActivity(intent);
    }

    /**
     * Used when feature extraction fails, so the user can start again from the login screen.
     */
    public void mStartActivity() {
        iLivingActivity.mStartActivity(new Intent((LivingActivity)iLivingActivity,LoginActivity.class));
    }

    /***
     * 说明：加载图片并提取其中的人脸特征
     *
     * @param name 图片名称
     *
     * @return 人脸特征，失败时为null
     */
    private byte[] getBitmapFeature(String name) {
        // Stays null, the failure signal for compare, when loading or detection fails.
        byte[] pRefFeature = null;
        // 根据图片的名称加载对应的Bitmap图片
        Bitmap bitmap = StringUtil.getSmallBitmap(Config.path + name);
        if (bitmap == null) {
            iLivingActivity.mShowToast("获取图像出错，请退出程序重新登陆");
        } else {
            int nWidth01 = bitmap.getWidth();
            int nHeight01 = bitmap.getHeight();
            // Holds one grayscale byte per pixel, e.g. 640x480 gives 307200 bytes, which is the
            // form the detector takes.
            byte[] referenceFeature = new byte[nWidth01 * nHeight01];
            int[] pixels01 = new int[nWidth01 * nHeight01];
            bitmap.getPixels(pixels01, 0, nWidth01, 0, 0, nWidth01, nHeight01);
            // 将RGB32像素转换为灰度数据
            StringUtil.getGrayDataFromRgb32(pixels01, nWidth01, nHeight01, referenceFeature);

            // Requests detection of at most one face; the detector writes into it the number
            // actually found.
            int[] detectNum = {1};
            // 每张图片所保存的信息长度
            int[] facePos = new int[detectNum[0] * 128 * 7];
            // 检测人脸，获取人脸保存在facePos中
            int detectResult = FaceCoreHelper.HwDetectMultiFaceAndEyeEx(pHandle, referenceFeature, nWidth01, nHeight01, facePos, detectNum);
            if (detectResult == 0) {
                int[] featureLength = new int[1];
                // 获取特征向量的长度
                FaceCoreHelper.HwGetFeatureSize(pHandle, featureLength);
                // The feature buffer is sized by the core itself, so it matches whatever
                // HwCompareFeature expects.
                pRefFeature = new byte[featureLength[0]];
                // 提取referenceFeature的人脸特征向量值，保存到pRefFeature
                FaceCoreHelper.HwGetFaceFeatureEx(pHandle, referenceFeature, nWidth01, nHeight01, facePos, pRefFeature);
            } else {
                iLivingActivity.mShowToast("无法识别图像信息，请稍后重试！");
            }
        }
        return pRefFeature;
    }


}
