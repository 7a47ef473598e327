package com.smile.android.wristbanddemo.notifybroadcast;

import android.accessibilityservice.AccessibilityService;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service, the other notification source (2): while it is the chosen one,
 * notification events go to the band like NotificationReceive's.
 */
public class NotificationAcceReceive extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                || event.getPackageName() == null) {
            return;
        }
        NotificationReceive.forwardNotification(this, 2, event.getPackageName().toString(),
                TextUtils.join(" ", event.getText()));
    }

    @Override
    public void onInterrupt() {
    }
}
