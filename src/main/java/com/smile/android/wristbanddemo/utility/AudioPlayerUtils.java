/*
 * Singleton that plays the find-phone sound. setMediaSource stores a raw resource id, which must
 * be set before startNotification. startNotification builds a looping MediaPlayer for that
 * resource and remembers the dialog shown with the alarm. stopNotification releases the player and
 * dismisses that dialog. isFindPhone tells others whether the alarm is running.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays the find-phone alarm in a loop until it is stopped, and closes the dialog shown with it.
 */
public class AudioPlayerUtils {
    private static final String TAG = "AudioPlayerUtils";
    private static final boolean D = true;

    private static AudioPlayerUtils mInstance;

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private Dialog mDialog;
    private int mMediaSource;

    // True while the find-phone alarm plays.
    public boolean isFindPhone = false;

    private AudioPlayerUtils(Context context) {
        // The application context is kept rather than the caller's, so this long-lived singleton
        // does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized AudioPlayerUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AudioPlayerUtils(context);
        }
        return mInstance;
    }

    public void setMediaSource(int resId) {
        mMediaSource = resId;
    }

    public void startNotification(Dialog dialog) {
        mDialog = dialog;
        // The flag is set before playback starts, so it stays true even if preparing the player
        // fails below; only stopNotification clears it.
        isFindPhone = true;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mContext,
                    Uri.parse("android.resource://" + mContext.getPackageName() + "/" + mMediaSource));
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "startNotification: " + e.getMessage());
        }
    }

    public void stopNotification() {
        if (D) Log.d(TAG, "stopNotification");
        isFindPhone = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The dialog is dismissed only while it is still showing, then forgotten so a later stop
        // does not touch it again.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
