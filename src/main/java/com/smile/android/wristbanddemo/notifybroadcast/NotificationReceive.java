/*
 * Forwards phone notifications to the band as a one-byte kind plus optional text.
 * onNotificationPosted builds "title:text" from the notification extras and calls
 * forwardNotification as source 1; the accessibility service calls the same method as source 2.
 * forwardNotification maps the package to a kind with getNotifyType, which reads the per-kind
 * switches in SPWristbandConfigInfo. It sends only when that kind is on, the caller is the chosen
 * source and the band is connected.
 */
package com.smile.android.wristbanddemo.notifybroadcast;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

/**
 * Notification listener (source 1): forwards the notifications of the reminder kinds switched on in
 * SPWristbandConfigInfo to the band. NotificationAcceReceive hands its events on the same way.
 */
public class NotificationReceive extends NotificationListenerService {
    private static final String TAG = "NotificationReceive";
    private static final boolean D = true;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        // With title "Title" and text "Body" this gives "Title:Body"; with no title it gives
        // "Body"; with neither it gives an empty string.
        String content = (title == null ? "" : title + ":") + (text == null ? "" : text);
        forwardNotification(this, 1, sbn.getPackageName(), content);
    }

    /**
     * Sends the notification of packageName to the band when source (1 notification listener, 2
     * accessibility) is the chosen one and its kind is switched on; its text goes too only with
     * the "with content" switch on.
     */
    public static void forwardNotification(Context context, int source, String packageName, String content) {
        // The kind is worked out before the checks so the log line shows it even for notifications
        // that get dropped.
        final byte type = getNotifyType(context, packageName);
        if (D) Log.d(TAG, "forwardNotification, package: " + packageName + ", type: " + type);
        // A kind of 0 (switched off or unknown package), the source that is not chosen, or no band
        // connection each drops the notification here.
        if (type == 0 || source != SPWristbandConfigInfo.getNotifySource(context)
                || !WristbandManager.getInstance().isConnect()) {
            return;
        }
        // With the "with content" switch off only the kind is sent and the text is null.
        final String text = SPWristbandConfigInfo.getNotifyWithContentFlag(context) ? content : null;
        // The send runs on a new thread, so the listener or accessibility callback returns without
        // waiting on the band.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WristbandManager.getInstance().SendNotifyInfo(type, text);
            }
        }).start();
    }

    // The kind's type is the mode that switches it on (SetNotifyMode); 0 when off or unknown.
    private static byte getNotifyType(Context context, String packageName) {
        // A null package matches no kind and is treated as switched off.
        if (packageName == null) {
            return 0;
        }
        if (packageName.equals("com.android.dialer") || packageName.equals("com.android.incallui")
                || packageName.equals("com.google.android.dialer")) {
            return SPWristbandConfigInfo.getNotifyCallFlag(context) ? (byte) 1 : 0;
        } else if (packageName.equals(Telephony.Sms.getDefaultSmsPackage(context))
                || packageName.equals("com.android.mms") || packageName.equals("com.google.android.apps.messaging")) {
            return SPWristbandConfigInfo.getNotifySmsFlag(context) ? (byte) 7 : 0;
        } else if (packageName.equals("com.tencent.mobileqq") || packageName.equals("com.tencent.qqlite")) {
            return SPWristbandConfigInfo.getNotifyQQFlag(context) ? (byte) 3 : 0;
        } else if (packageName.equals("com.tencent.mm")) {
            return SPWristbandConfigInfo.getNotifyWechatFlag(context) ? (byte) 5 : 0;
        } else if (packageName.equals("jp.naver.line.android")) {
            return SPWristbandConfigInfo.getNotifyLineFlag(context) ? (byte) 9 : 0;
        } else if (packageName.equals("com.facebook.katana") || packageName.equals("com.facebook.orca")) {
            return SPWristbandConfigInfo.getNotifyFacebookFlag(context) ? (byte) 13 : 0;
        } else if (packageName.equals("com.whatsapp")) {
            return SPWristbandConfigInfo.getNotifyWhatsAppFlag(context) ? (byte) 15 : 0;
        } else if (packageName.equals("com.twitter.android")) {
            return SPWristbandConfigInfo.getNotifyTwitterFlag(context) ? (byte) 17 : 0;
        } else if (packageName.equals("com.skype.raider") || packageName.equals("com.skype.rover")) {
            return SPWristbandConfigInfo.getNotifySkypeFlag(context) ? (byte) 19 : 0;
        }
        // Packages outside the listed groups always give 0, so their notifications never reach the
        // band.
        return 0;
    }
}
