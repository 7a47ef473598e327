// Stand-in for the Mob SDK initialiser; the SMS stand-in (cn.smssdk.SMSSDK) needs no keys.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
    }
}
