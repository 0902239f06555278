// Stand-in for the face vendor's native SDK (not available here). HwInitFace is the licence check:
// it refuses unless a test has called licensedForTest(true).
package com.gardanex.faceRec;

import android.content.Context;

public class FaceCoreHelper {

    private static final int GRID = 16;
    private static boolean licensed = false;

    public static void licensedForTest(boolean value) {
        licensed = value;
    }

    public static int HwInitFace(byte[] pHandle, byte[] keyCode, Context context) {
        return licensed ? 0 : -1;
    }

    public static int HwDetectMultiFaceAndEyeEx(byte[] pHandle, byte[] gray, int width, int height,
                                                int[] facePos, int[] detectNum) {
        double n = width * height, sum = 0, sumSq = 0;
        for (int i = 0; i < n; i++) {
            sum += gray[i] & 0xff;
            sumSq += (gray[i] & 0xff) * (gray[i] & 0xff);
        }
        // a flat image (gray spread under 4) holds no face
        detectNum[0] = sumSq / n - sum * sum / n / n < 16 ? 0 : 1;
        // the whole image: left, top, right, bottom
        facePos[2] = width;
        facePos[3] = height;
        return detectNum[0] == 1 ? 0 : -1;
    }

    public static int HwGetFeatureSize(byte[] pHandle, int[] featureLength) {
        featureLength[0] = GRID * GRID;
        return 0;
    }

    public static int HwGetFaceFeatureEx(byte[] pHandle, byte[] gray, int width, int height,
                                         int[] facePos, byte[] feature) {
        int w = facePos[2] - facePos[0], h = facePos[3] - facePos[1];
        long[] sum = new long[GRID * GRID];
        int[] count = new int[GRID * GRID];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int block = y * GRID / h * GRID + x * GRID / w;
                sum[block] += gray[(facePos[1] + y) * width + facePos[0] + x] & 0xff;
                count[block]++;
            }
        }
        for (int i = 0; i < feature.length; i++) {
            feature[i] = (byte) (count[i] == 0 ? 0 : sum[i] / count[i]);
        }
        return 0;
    }

    // Pearson correlation, clamped to 0..1
    public static int HwCompareFeature(byte[] pHandle, byte[] feature1, byte[] feature2, float[] frvalue) {
        double n = feature1.length, s1 = 0, s2 = 0, s11 = 0, s22 = 0, s12 = 0;
        for (int i = 0; i < n; i++) {
            int a = feature1[i] & 0xff, b = feature2[i] & 0xff;
            s1 += a;
            s2 += b;
            s11 += a * a;
            s22 += b * b;
            s12 += a * b;
        }
        double r = (n * s12 - s1 * s2) / Math.sqrt((n * s11 - s1 * s1) * (n * s22 - s2 * s2));
        frvalue[0] = Double.isNaN(r) ? 0 : (float) Math.max(0, Math.min(1, r));
        return 0;
    }
}
