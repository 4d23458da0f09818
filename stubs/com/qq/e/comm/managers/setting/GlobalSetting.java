// Stand-in for the Tencent ad SDK's global settings, which can't be had here: keeps the consents,
// no ad code reads them.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

    private static boolean readAndroidId, readDeviceId;

    public static void setAgreeReadAndroidId(boolean agree) {
        readAndroidId = agree;
    }

    public static void setAgreeReadDeviceId(boolean agree) {
        readDeviceId = agree;
    }
}
