/*
 * Uploads band data to the cloud after each sync. initial() registers a listener on
 * WristbandManager at once, so WristbandManager.getInstance() must already be usable. When a sync
 * ends, the listener checks for a logged-in cloud user and hands the upload to
 * BmobDataSyncManager.
 */
package com.smile.android.wristbanddemo.backgroundscan;

import android.content.Context;
import android.util.Log;

import com.smile.android.wristbanddemo.bmob.BmobDataSyncManager;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;

/**
 * 后台云同步: when a band data sync ends and a user is logged in, the records stored since the
 * last upload are sent to the cloud.
 */
public class BackgroundSync {
    private static final String TAG = "BackgroundSync";
    private static final boolean D = true;

    /**
     * No getter reads this field. It keeps the object, and with it the registered listener,
     * reachable.
     */
    private static BackgroundSync mInstance;
    private Context mContext;

    public static void initial(Context context) {
        mInstance = new BackgroundSync();
        mInstance.mContext = context;
        WristbandManager.getInstance().registerCallback(mInstance.mWristbandManagerCallback);
    }

    private WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onSyncDataEnd() {
            // With no logged-in user the method returns before the upload starts, so the records
            // stay pending for a later sync.
            if (BmobUser.getCurrentUser() == null) {
                if (D) Log.d(TAG, "onSyncDataEnd, no user logged in, nothing uploaded");
                return;
            }
            BmobDataSyncManager.syncDatatoServerUserCloudMethodV2(mContext, new BmobDataSyncManager.SyncListen() {
                @Override
                public void onSyncDone(BmobException e) {
                    // The result is only logged, and a failed upload is not retried here.
                    if (D) Log.d(TAG, "syncDatatoServerUserCloudMethodV2 done, e: " + e);
                }
            });
        }
    };
}
