/*
 * Shared constants: an operation type code "0" and a face-mismatch error message.
 */
package zz.cn.appimbkm.entity;

public class EntityUtils {

    public static final String operationType_0 = "0";

    public static final String error_msg_1 = "人脸比对不一致";
}
