package com.smile.android.wristbanddemo.notifybroadcast;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observer of the SMS content provider; the message settings screen only holds a reference.
 */
public class SmsContentObserver extends ContentObserver {

    public SmsContentObserver(Handler handler) {
        super(handler);
    }
}
