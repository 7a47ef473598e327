// Stand-in for the Bmob cloud SDK entry point (the real service cannot be reached here). It keeps
// the application context, where the sign-in stand-in (BmobUser) caches the current user.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    private static Context sContext;

    public static void initialize(Context context, String appId) {
        sContext = context.getApplicationContext();
    }

    static Context getContext() {
        return sContext;
    }
}
