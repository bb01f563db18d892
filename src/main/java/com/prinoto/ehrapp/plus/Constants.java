/*
 * Groups the Android runtime permissions the app asks for with the request codes that tell their
 * permission results apart.
 */
package com.prinoto.ehrapp.plus;

/**
 * Each request code is a different small integer from 1 to 5, so a returned result can be matched
 * to the request that produced it.
 */
public class Constants {
    // 所有需要的权限数组
    public static final String[] permArray = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                              android.Manifest.permission.SEND_SMS,
                            android.Manifest.permission.CAMERA,
                    android.Manifest.permission.CALL_PHONE
                                                 };

    // 定位请求返回码
    public static final int QUEST_CODE_LOCTION = 0x01;

    // 短信请求返回码
    public static final int QUEST_CODE_SEND_SMS = 0x02;

    // 相机请求返回码
    public static final int QUEST_CODE_CAMERA = 0x03;

    // 请求全部权限返回码
    public static final int QUEST_CODE_ALL = 0x04;
    //电话请求返回码
    public static final int QUEST_CODE_CALL_PHONE = 0x05;
}
