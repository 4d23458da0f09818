// Stand-in for the Baidu location SDK, which can't be had here: keeps the privacy consent, locates nothing.
package com.baidu.location;

public class LocationClient {

    private static boolean agreePrivacy;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }
}
