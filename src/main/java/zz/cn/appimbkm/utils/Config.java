/*
 * Global settings: the server base URL and the face photo directory, which is null until
 * ImbApplication sets it.
 */
package zz.cn.appimbkm.utils;

public class Config {

    public static final String SERVER_IP = "http://127.0.0.1:8080";

    // 人脸照片目录，由ImbApplication设置
    public static String path;
}
