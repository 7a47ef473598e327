/*
 * Covers the message reminder screen and the two notification sources. The screen tests check that
 * ticking SMS stores the flag and sends a notify-mode frame, that a band report of its switches
 * ticks the boxes, and that a dropped link closes the screen. They also check that a missing link
 * or missing notification access refuses the change, and that the source row alternates between
 * the accessibility and listener services. The last test feeds a QQ notification to
 * NotificationReceive and an accessibility event to NotificationAcceReceive, then reads what
 * reached the band under CMD_CONTROL with KEY_NOTIFY_INFO.
 */
package com.smile.android.wristbanddemo.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.WristbandSettingMessageActivity;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.band.StandInBand;
import com.smile.android.wristbanddemo.notifybroadcast.NotificationAcceReceive;
import com.smile.android.wristbanddemo.notifybroadcast.NotificationReceive;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message reminders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageReminderTest {
    Application app;
    StandInBand band;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        band = SettingsBand.start(app);
    }

    /**
     * Lists this package's NotificationReceive, as a package/class component name, in the secure
     * setting of enabled notification listeners. The screen then sees notification access as
     * granted.
     */
    void grantNotificationAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationReceive.class.getName());
    }

    /**
     * Returns the last notify-mode frame the band received, or null if none has arrived.
     */
    byte[] lastMode() {
        return band.lastReceived(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SET_NOTIFY_MODE);
    }

    @Test
    public void tickingSmsStoresAndSendsModes() throws Exception {
        grantNotificationAccess();
        SettingsBand.connect();
        WristbandSettingMessageActivity activity = Robolectric.buildActivity(WristbandSettingMessageActivity.class).setup().get();
        CheckBox sms = activity.findViewById(R.id.cbSmsRemind);

        sms.performClick();
        SettingsBand.waitFor(() -> lastMode() != null);
        // Switching SMS on sends the one-byte frame 7, and unticking is expected to send 8.
        assertArrayEquals(new byte[]{7}, lastMode());
        assertTrue(SPWristbandConfigInfo.getNotifySmsFlag(app));

        sms.performClick();
        SettingsBand.waitFor(() -> lastMode()[0] == 8);
        assertFalse(SPWristbandConfigInfo.getNotifySmsFlag(app));

        // A band report of its switches (version 4; sms and qq on) updates the boxes.
        band.send(ApplicationLayer.encode(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_NOTIFY_SWITCH,
                new byte[]{4, 0, 0x06}));
        // After the earlier untick, the box follows the report without any tap.
        SettingsBand.waitFor(() -> sms.isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbQQRemind)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbWechatRemind)).isChecked());

        // A disconnect closes the screen.
        band.drop();
        // drop cuts the link from the band's side.
        SettingsBand.waitFor(() -> activity.isFinishing());
    }

    @Test
    public void disconnectedSaysConnectAndSendsNothing() throws Exception {
        grantNotificationAccess();
        WristbandSettingMessageActivity activity = Robolectric.buildActivity(WristbandSettingMessageActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.cbSmsRemind)).performClick();
        SettingsBand.waitFor(() -> true);
        // The connect prompt is the latest toast, and neither the stored flag nor the band has
        // changed.
        assertEquals(app.getString(R.string.please_connect_band), ShadowToast.getTextOfLatestToast());
        assertFalse(SPWristbandConfigInfo.getNotifySmsFlag(app));
        assertNull(lastMode());
    }

    @Test
    public void withoutAccessAsksAndSourceSwitches() throws Exception {
        WristbandSettingMessageActivity activity = Robolectric.buildActivity(WristbandSettingMessageActivity.class).setup().get();
        CheckBox sms = activity.findViewById(R.id.cbSmsRemind);
        // Without listener access, the tap opens a dialog asking for it and leaves the box
        // unticked.
        sms.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.settings_push_message_notify_access), shadowOf(dialog).getMessage().toString());
        assertFalse(sms.isChecked());

        TextView source = activity.findViewById(R.id.tvSettingSourceValue);
        // Each tap flips the source and opens the matching system settings screen. A second tap
        // returns to the notification listener.
        activity.findViewById(R.id.rlSettingSource).performClick();
        assertEquals(app.getString(R.string.notify_source_accessibility_service), source.getText().toString());
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.rlSettingSource).performClick();
        assertEquals(app.getString(R.string.notify_source_notification_listener_service), source.getText().toString());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    byte[] lastNotification() {
        return band.lastReceived(ApplicationLayer.CMD_CONTROL, ApplicationLayer.KEY_NOTIFY_INFO);
    }

    @Test
    public void notificationsOfEnabledKindsReachTheBand() throws Exception {
        SettingsBand.connect();
        // The listener is built with create only, and its callback is called directly.
        NotificationReceive listener = Robolectric.buildService(NotificationReceive.class).create().get();
        Notification notification = new Notification.Builder(app, "chat").setContentTitle("Tom").setContentText("hi").build();
        StatusBarNotification qq = new StatusBarNotification("com.tencent.mobileqq", "com.tencent.mobileqq", 1, null,
                1000, 1, 0, notification, Process.myUserHandle(), 0L);

        // With the QQ flag not yet set, posting sends nothing.
        listener.onNotificationPosted(qq);
        assertNull(lastNotification());

        SPWristbandConfigInfo.setNotifyQQFlag(app, true);
        listener.onNotificationPosted(qq);
        SettingsBand.waitFor(() -> lastNotification() != null);
        // With the content flag off, the frame is a single byte with no text.
        assertArrayEquals(new byte[]{3}, lastNotification());

        // With the accessibility service chosen (2), only its events are forwarded.
        SPWristbandConfigInfo.setNotifyWithContentFlag(app, true);
        SPWristbandConfigInfo.setNotifySource(app, 2);
        // The accessibility service is built after the source is set to 2.
        NotificationAcceReceive accessibility = Robolectric.buildService(NotificationAcceReceive.class).create().get();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.tencent.mobileqq");
        event.getText().add("Ann: hello");
        accessibility.onAccessibilityEvent(event);
        // A length above one shows the text was appended after the leading byte.
        SettingsBand.waitFor(() -> lastNotification().length > 1);
        byte[] text = "Ann: hello".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(text, Arrays.copyOfRange(lastNotification(), 1, lastNotification().length));
        // With source 2, the listener's post must not replace the frame; the sleep that follows
        // gives it time to arrive if it were sent.
        listener.onNotificationPosted(qq);
        Thread.sleep(500);  // a forwarded notification reaches the band well within this
        assertArrayEquals(text, Arrays.copyOfRange(lastNotification(), 1, lastNotification().length));

        SPWristbandConfigInfo.setNotifyQQFlag(app, false);
        event.getText().clear();
        event.getText().add("not sent");
        // With QQ switched off again, the event is expected not to replace the frame holding the
        // earlier text.
        accessibility.onAccessibilityEvent(event);
        assertArrayEquals(text, Arrays.copyOfRange(lastNotification(), 1, lastNotification().length));
    }
}
