// Stand-in for the Umeng statistics SDK, which can't be had here: records nothing, sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void preInit(Context context, String appKey, String channel) {
    }
}
