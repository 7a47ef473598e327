package com.smile.android.wristbanddemo.processToKeepAlive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Keep-alive service: while the reconnect switch is on it keeps the app's process running (the
 * system restarts it when killed), so the background reconnect to the band goes on.
 */
public class LiveService extends Service {
    private static final String TAG = "LiveService";
    private static final boolean D = true;

    public static void toLiveService(Context context) {
        context.startService(new Intent(context, LiveService.class));
    }

    public static void stopLiveService(Context context) {
        context.stopService(new Intent(context, LiveService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (D) Log.d(TAG, "onStartCommand");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
