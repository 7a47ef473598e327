package com.mob;

import android.content.Context;

/**
 * Stand-in for the Mob SDK initialiser; the SMS stand-in (cn.smssdk.SMSSDK) needs no keys.
 */
public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
    }
}
