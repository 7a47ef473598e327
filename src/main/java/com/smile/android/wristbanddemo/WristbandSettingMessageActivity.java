/*
 * Lets the user turn wristband reminders on or off for phone calls, SMS, several messaging apps
 * and a "with content" option. It saves each choice through SPWristbandConfigInfo and sends a
 * matching mode byte to the band on a worker thread through WristbandManager.SetNotifyMode.
 * Turning an app reminder on first checks that the chosen notification source is granted: source 1
 * is a notification listener and source 2 is an accessibility service. If it is not granted, a
 * dialog opens the system settings and records which box to tick again when onResume sees the
 * grant. A WristbandManagerCallback refreshes the boxes when the band reports its notify mode, and
 * closes the screen on disconnect. The mFirstInitialFlag guard keeps the restore in initialUI from
 * saving or syncing anything, so setUI must bind the views before initialUI runs.
 */
package com.smile.android.wristbanddemo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.backgroundscan.BackgroundScanAutoConnected;
import com.smile.android.wristbanddemo.notifybroadcast.NotificationAcceReceive;
import com.smile.android.wristbanddemo.notifybroadcast.NotificationReceive;
import com.smile.android.wristbanddemo.notifybroadcast.SmsContentObserver;
import com.smile.android.wristbanddemo.processToKeepAlive.LiveService;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

/**
 * Extends SwipeBackActivity, and overrides onInterceptTouchEvent near the end of the class to
 * always return false.
 */
public class WristbandSettingMessageActivity extends SwipeBackActivity {

    /**
     * Compile-time switch: the Log.d and Log.w calls wrapped in "if (D)" are kept only while this
     * is true.
     */
    private static final boolean D = true;
    private static final String TAG = "WristbandSettingMessageActivity";

    /**
     * These rows wrap the checkboxes. initialUI and the band callback hide the WhatsApp, Skype,
     * Facebook, Twitter and Line rows together when the stored notify version is 3.
     */
    private RelativeLayout mrlCallRemind, mrlMessageRemind, mrlQQRemind,
            mrlWechatRemind, mrlWhatsAppRemind, mrlSkypeRemind, mrlFacebookRemind, mrlTwitterRemind,
            mrlLineRemind, mrlOtherRemind, mrlSettingSource;
    /**
     * ivMessagePushTitle is the header text, and tapping it only moves focus to it.
     * mtvSettingSourceValue shows which of the two notification sources is selected.
     */
    private TextView ivMessagePushTitle, mtvSettingSourceValue;
    private CheckBox mcbCallRemind, mcbSmsRemind, mcbQQRemind,
            mcbWechatRemind, mcbWhatsAppRemind, mcbSkypeRemind, mcbFacebookRemind, mcbTwitterRemind,
            mcbLineRemind, mcbWithContentRemind;
    private Button mbtnNotification;
    private WristbandManager mWristbandManager;
    private ImageView mivAlarmBack;
    private ProgressDialog mProgressDialog = null;
    /**
     * Key of the secure setting that holds the enabled notification listeners as colon-separated
     * flattened component names. isNotifyManageEnabled parses this value.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Settings actions passed to startActivity to open the system screens where the user grants
     * the notification listener or the accessibility service.
     */
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private static final String ACTION_ACCESSIBILITY_SETTINGS = "android.settings.ACCESSIBILITY_SETTINGS";

    /**
     * Pending-retick markers. The dialog's OK button sets at most one of these from the index
     * passed to showConfirmDialog. setChecked consumes the marker in onResume, and cleanChecked
     * clears all of them.
     */
    private boolean isSmsEnable = false;
    private boolean isQQEnable = false;
    private boolean isWechatEnable = false;
    private boolean isWhatsApp = false;
    private boolean isSkype = false;
    private boolean isFacebook = false;
    private boolean isTwitter = false;
    private boolean isLine = false;
    private boolean isOtherEnable = false;
    private SmsContentObserver mSmsContentObserver;
    /**
     * A single Toast is reused, so a quick series of messages replaces the text on screen instead
     * of queueing several toasts.
     */
    private Toast mToast;
    /**
     * True from onCreate until the end of initialUI. Every checkbox listener returns at once while
     * it is set, so restoring the saved states does not write flags or send mode bytes to the
     * band.
     */
    private boolean mFirstInitialFlag;
    /**
     * Tracks the latest state of the call checkbox: it starts from the layout default and is
     * updated on every change, including the changes made during the restore.
     */
    private boolean phoneIsChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_message);
        // This must be set before setUI installs the listeners and before initialUI calls
        // setChecked. Otherwise those restore calls would reach the permission checks and
        // syncNotifySetting.
        mFirstInitialFlag = true;
        mWristbandManager = WristbandManager.getInstance();
        // Paired with unRegisterCallback in onDestroy.
        mWristbandManager.registerCallback(mWristbandManagerCallback);
        // setUI assigns every view field that initialUI reads, so swapping these two calls would
        // make initialUI use null views.
        setUI();
        initialUI();
    }

    private void setUI() {
        mrlCallRemind = (RelativeLayout) findViewById(R.id.rlCallRemind);
        mrlMessageRemind = (RelativeLayout) findViewById(R.id.rlSmsRemind);
        mrlQQRemind = (RelativeLayout) findViewById(R.id.rlQQRemind);
        mrlWechatRemind = (RelativeLayout) findViewById(R.id.rlWechatRemind);
        mrlWhatsAppRemind = (RelativeLayout) findViewById(R.id.rlWhatsAppRemind);
        mrlSkypeRemind = (RelativeLayout) findViewById(R.id.rlSkypeRemind);
        mrlFacebookRemind = (RelativeLayout) findViewById(R.id.rlFacebookRemind);
        mrlLineRemind = (RelativeLayout) findViewById(R.id.rlLineRemind);
        mrlTwitterRemind = (RelativeLayout) findViewById(R.id.rlTwitterRemind);
        mivAlarmBack = (ImageView) findViewById(R.id.ivAlarmBack);
        mivAlarmBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivMessagePushTitle = (TextView) findViewById(R.id.ivMessagePushTitle);
        ivMessagePushTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ivMessagePushTitle.setFocusable(true);
                ivMessagePushTitle.requestFocus();
            }
        });
        // The call reminder is the only toggle that runs through a separate method, phoneControl,
        // because it needs the READ_CONTACTS runtime permission and not a notification source.
        mcbCallRemind = (CheckBox) findViewById(R.id.cbCallRemind);
        phoneIsChecked = mcbCallRemind.isChecked();
        mcbCallRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                phoneIsChecked = isChecked;
                // Two early exits. The first skips the initial restore. The second skips changes
                // that already match the stored flag, which happens when code calls setChecked to
                // show a stored value or to untick after a refusal. Without the second check those
                // calls would trigger a second sync.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyCallFlag(WristbandSettingMessageActivity.this)) {
                    return;
                }
                phoneControl(isChecked);
            }
        });
        mcbSmsRemind = (CheckBox) findViewById(R.id.cbSmsRemind);
        mcbSmsRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as the call box, using the stored SMS flag. Any path that reaches the
                // code below has a new state that differs from the stored one.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifySmsFlag(WristbandSettingMessageActivity.this)) {
                    return;
                }
                // Only turning a reminder on needs the source to be granted. Turning it off goes
                // straight to the connection check and sync.
                if (isChecked) {
                    // Source 1 is the notification listener. When it is not granted, the dialog
                    // gets index 0 (SMS) and the box is unticked. Unticking re-enters this
                    // listener, but the stored flag is still false, so the guard returns without a
                    // sync.
                    if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                        if (!isNotifyManageEnabled()) {
                            if (D)
                                Log.d(TAG, "Notify manager didn't enable.");
                            showConfirmDialog(0, 1);
                            mcbSmsRemind.setChecked(false);
                            return;
                        }
                    } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                        if (!isAccessibilitySettingsOn(WristbandSettingMessageActivity.this)) {
                            if (D)
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                            showConfirmDialog(0, 2);
                            mcbSmsRemind.setChecked(false);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                // The flag is saved only while connected. When disconnected, the box keeps its new
                // state but the stored flag does not change. Example: stored false, tick while
                // offline gives a toast; untick again gives false == stored false, so the guard
                // returns silently.
                if (mWristbandManager.isConnect()) {
                    SPWristbandConfigInfo.setNotifySmsFlag(WristbandSettingMessageActivity.this, isChecked);
                    syncNotifySetting(isChecked ? (byte) 7
                            : (byte) 8);
                } else {
                    WristbandSettingMessageActivity.this.showToast(R.string.please_connect_band);
                }
            }
        });
        mcbQQRemind = (CheckBox) findViewById(R.id.cbQQRemind);
        mcbQQRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as SMS, guarded by the stored QQ flag.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyQQFlag(WristbandSettingMessageActivity.this)) {
                    return;
                }
                if (isChecked) {
                    if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                        if (!isNotifyManageEnabled()) {
                            if (D)
                                Log.d(TAG, "Notify manager didn't enable.");
                            // Dialog index 1 makes the dialog's OK button set isQQEnable, so
                            // onResume can tick QQ again once the listener is granted.
                            showConfirmDialog(1, 1);
                            mcbQQRemind.setChecked(false);
                            return;
                        }
                    } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                        if (!isAccessibilitySettingsOn(WristbandSettingMessageActivity.this)) {
                            if (D)
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                            showConfirmDialog(1, 2);
                            mcbQQRemind.setChecked(false);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                if (mWristbandManager.isConnect()) {
                    SPWristbandConfigInfo.setNotifyQQFlag(WristbandSettingMessageActivity.this, isChecked);
                    // QQ uses mode byte 3 to turn on and 4 to turn off.
                    syncNotifySetting(isChecked ? (byte) 3
                            : (byte) 4);
                } else {
                    WristbandSettingMessageActivity.this.showToast(R.string.please_connect_band);
                }
            }
        });
        mcbWechatRemind = (CheckBox) findViewById(R.id.cbWechatRemind);
        mcbWechatRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as SMS, guarded by the stored Wechat flag. Its dialog index is 2.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyWechatFlag(WristbandSettingMessageActivity.this)) {
                    return;
                }
                if (isChecked) {
                    if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                        if (!isNotifyManageEnabled()) {
                            if (D)
                                Log.d(TAG, "Notify manager didn't enable.");
                            showConfirmDialog(2, 1);
                            mcbWechatRemind.setChecked(false);
                            return;
                        }
                    } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                        if (!isAccessibilitySettingsOn(WristbandSettingMessageActivity.this)) {
                            if (D)
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                            showConfirmDialog(2, 2);
                            mcbWechatRemind.setChecked(false);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                if (mWristbandManager.isConnect()) {
                    SPWristbandConfigInfo.setNotifyWechatFlag(WristbandSettingMessageActivity.this, isChecked);
                    // Wechat uses mode byte 5 to turn on and 6 to turn off.
                    syncNotifySetting(isChecked ? (byte) 5
                            : (byte) 6);
                } else {
                    WristbandSettingMessageActivity.this.showToast(R.string.please_connect_band);
                }
            }
        });
        mcbWhatsAppRemind = (CheckBox) findViewById(R.id.cbWhatsAppRemind);
        mcbWhatsAppRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as SMS for WhatsApp, with dialog index 3. This row is hidden when the
                // stored notify version is 3.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyWhatsAppFlag(WristbandSettingMessageActivity.this)) {
                    return;
                }
                if (isChecked) {
                    if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                        if (!isNotifyManageEnabled()) {
                            if (D)
                                Log.d(TAG, "Notify manager didn't enable.");
                            showConfirmDialog(3, 1);
                            mcbWhatsAppRemind.setChecked(false);
                            return;
                        }
                    } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                        if (!isAccessibilitySettingsOn(WristbandSettingMessageActivity.this)) {
                            if (D)
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                            showConfirmDialog(3, 2);
                            mcbWhatsAppRemind.setChecked(false);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                if (mWristbandManager.isConnect()) {
                    SPWristbandConfigInfo.setNotifyWhatsAppFlag(WristbandSettingMessageActivity.this, isChecked);
                    // WhatsApp uses mode byte 15 to turn on and 16 to turn off.
                    syncNotifySetting(isChecked ? (byte) 15
                            : (byte) 16);
                } else {
                    WristbandSettingMessageActivity.this.showToast(R.string.please_connect_band);
                }
            }
        });
        mcbSkypeRemind = (CheckBox) findViewById(R.id.cbSkypeRemind);
        mcbSkypeRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as SMS for Skype, with dialog index 4.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifySkypeFlag(WristbandSettingMessageActivity.this)) {
                    return;
                }
                if (isChecked) {
                    if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                        if (!isNotifyManageEnabled()) {
                            if (D)
                                Log.d(TAG, "Notify manager didn't enable.");
                            showConfirmDialog(4, 1);
                            mcbSkypeRemind.setChecked(false);
                            return;
                        }
                    } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                        if (!isAccessibilitySettingsOn(WristbandSettingMessageActivity.this)) {
                            if (D)
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                            showConfirmDialog(4, 2);
                            mcbSkypeRemind.setChecked(false);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                if (mWristbandManager.isConnect()) {
                    SPWristbandConfigInfo.setNotifySkypeFlag(WristbandSettingMessageActivity.this, isChecked);
                    // Skype uses mode byte 19 to turn on and 20 to turn off.
                    syncNotifySetting(isChecked ? (byte) 19
                            : (byte) 20);
                } else {
                    WristbandSettingMessageActivity.this.showToast(R.string.please_connect_band);
                }
            }
        });
        mcbFacebookRemind = (CheckBox) findViewById(R.id.cbFacebookRemind);
        mcbFacebookRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as SMS for Facebook, with dialog index 5.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyFacebookFlag(WristbandSettingMessageActivity.this)) {
                    return;
                }
                if (isChecked) {
                    if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                        if (!isNotifyManageEnabled()) {
                            if (D)
                                Log.d(TAG, "Notify manager didn't enable.");
                            showConfirmDialog(5, 1);
                            mcbFacebookRemind.setChecked(false);
                            return;
                        }
                    } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                        if (!isAccessibilitySettingsOn(WristbandSettingMessageActivity.this)) {
                            if (D)
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                            showConfirmDialog(5, 2);
                            mcbFacebookRemind.setChecked(false);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                if (mWristbandManager.isConnect()) {
                    SPWristbandConfigInfo.setNotifyFacebookFlag(WristbandSettingMessageActivity.this, isChecked);
                    // Facebook uses mode byte 13 to turn on and 14 to turn off.
                    syncNotifySetting(isChecked ? (byte) 13
                            : (byte) 14);
                } else {
                    WristbandSettingMessageActivity.this.showToast(R.string.please_connect_band);
                }
            }
        });
        mcbTwitterRemind = (CheckBox) findViewById(R.id.cbTwitterRemind);
        mcbTwitterRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as SMS for Twitter, with dialog index 6.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyTwitterFlag(WristbandSettingMessageActivity.this)) {
                    return;
                }
                if (isChecked) {
                    if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                        if (!isNotifyManageEnabled()) {
                            if (D)
                                Log.d(TAG, "Notify manager didn't enable.");
                            showConfirmDialog(6, 1);
                            mcbTwitterRemind.setChecked(false);
                            return;
                        }
                    } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                        if (!isAccessibilitySettingsOn(WristbandSettingMessageActivity.this)) {
                            if (D)
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                            showConfirmDialog(6, 2);
                            mcbTwitterRemind.setChecked(false);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                if (mWristbandManager.isConnect()) {
                    SPWristbandConfigInfo.setNotifyTwitterFlag(WristbandSettingMessageActivity.this, isChecked);
                    // Twitter uses mode byte 17 to turn on and 18 to turn off.
                    syncNotifySetting(isChecked ? (byte) 17
                            : (byte) 18);
                } else {
                    WristbandSettingMessageActivity.this.showToast(R.string.please_connect_band);
                }
            }
        });
        mcbLineRemind = (CheckBox) findViewById(R.id.cbLineRemind);
        mcbLineRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as SMS for Line, with dialog index 7.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyLineFlag(WristbandSettingMessageActivity.this)) {
                    return;
                }
                if (isChecked) {
                    if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                        if (!isNotifyManageEnabled()) {
                            if (D)
                                Log.d(TAG, "Notify manager didn't enable.");
                            showConfirmDialog(7, 1);
                            mcbLineRemind.setChecked(false);
                            return;
                        }
                    } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                        if (!isAccessibilitySettingsOn(WristbandSettingMessageActivity.this)) {
                            if (D)
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                            showConfirmDialog(7, 2);
                            mcbLineRemind.setChecked(false);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                if (mWristbandManager.isConnect()) {
                    SPWristbandConfigInfo.setNotifyLineFlag(WristbandSettingMessageActivity.this, isChecked);
                    // Line uses mode byte 9 to turn on and 10 to turn off.
                    syncNotifySetting(isChecked ? (byte) 9
                            : (byte) 10);
                } else {
                    WristbandSettingMessageActivity.this.showToast(R.string.please_connect_band);
                }
            }
        });
        mcbWithContentRemind = (CheckBox) findViewById(R.id.cbWithContentRemind);
        mcbWithContentRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The with-content option follows the same permission flow as the app toggles,
                // with dialog index 8, which maps to isOtherEnable.
                if (mFirstInitialFlag || isChecked == SPWristbandConfigInfo.getNotifyWithContentFlag(WristbandSettingMessageActivity.this)) {
                    return;
                }
                if (isChecked) {
                    if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                        if (!isNotifyManageEnabled()) {
                            if (D)
                                Log.d(TAG, "Notify manager didn't enable.");
                            showConfirmDialog(8, 1);
                            mcbWithContentRemind.setChecked(false);
                            return;
                        }
                    } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                        if (!isAccessibilitySettingsOn(WristbandSettingMessageActivity.this)) {
                            if (D)
                                Log.d(TAG, "AccessibilitySetting didn't enable");
                            showConfirmDialog(8, 2);
                            mcbWithContentRemind.setChecked(false);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                if (mWristbandManager.isConnect()) {
                    SPWristbandConfigInfo.setNotifyWithContentFlag(WristbandSettingMessageActivity.this, isChecked);
                    // The with-content option uses mode byte 11 to turn on and 12 to turn off.
                    syncNotifySetting(isChecked ? (byte) 11
                            : (byte) 12);
                } else {
                    WristbandSettingMessageActivity.this.showToast(R.string.please_connect_band);
                }
            }
        });
        mrlSettingSource = (RelativeLayout) findViewById(R.id.rlSettingSource);
        mtvSettingSourceValue = (TextView) findViewById(R.id.tvSettingSourceValue);
        // Each tap flips the stored source between 1 and 2 and updates the label. If the new
        // source is not granted, its system settings screen opens. A stored source outside 1 and 2
        // makes the tap do nothing. The checkboxes are not re-evaluated here; onResume does that
        // once the activity comes back to the foreground.
        mrlSettingSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                    SPWristbandConfigInfo.setNotifySource(WristbandSettingMessageActivity.this, 2);
                    mtvSettingSourceValue.setText(getResources().getString(R.string.notify_source_accessibility_service));
                    if (!isAccessibilitySettingsOn(WristbandSettingMessageActivity.this)) {
                        openNotificationAcceService();
                    }
                } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                    SPWristbandConfigInfo.setNotifySource(WristbandSettingMessageActivity.this, 1);
                    mtvSettingSourceValue.setText(getResources().getString(R.string.notify_source_notification_listener_service));
                    if (!isNotifyManageEnabled()) {
                        openNotificationListener();
                    }
                }
            }
        });
        mbtnNotification = (Button) findViewById(R.id.setNotification);
        // Opens the settings screen that matches the current source, so the user can grant or
        // revoke it without changing the source.
        mbtnNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 1) {
                    openNotificationListener();
                } else if (SPWristbandConfigInfo.getNotifySource(WristbandSettingMessageActivity.this) == 2) {
                    openNotificationAcceService();
                }
            }
        });
    }

    //电话控制
    private void phoneControl(boolean isChecked) {
        // This is reached only after the call listener's guard, so isChecked always differs from
        // the stored call flag. Nothing is saved or sent unless the band is connected.
        if (mWristbandManager.isConnect()) {
            if (isChecked) {
                // 兼容android6.0的读取联系人权限
                if (Build.VERSION.SDK_INT >= 23) {
                    Log.e(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
                    AndPermission.with(this)
                            .permission("android.permission.READ_CONTACTS")
                            .rationale(new Rationale() {

                                @Override
                                public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                    // Unticking here re-enters the call listener but stops at its
                                    // guard, since the stored call flag is still false. A grant
                                    // ticks it again.
                                    mcbCallRemind.setChecked(false);
                                    // Continues the permission request after the rationale, so one
                                    // of the onGranted or onDenied actions below runs.
                                    executor.execute();
                                }
                            })
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    Log.e(TAG, "打开来电推送");
                                    // The flag is saved before the box is ticked again. The
                                    // listener then sees checked == stored and returns, so only
                                    // the sync on the next line reaches the band.
                                    SPWristbandConfigInfo.setNotifyCallFlag(WristbandSettingMessageActivity.this, isChecked);
                                    mcbCallRemind.setChecked(isChecked);
                                    syncNotifySetting(isChecked ? (byte) 1
                                            : (byte) 2);
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {

                                    // Only a permanent denial unticks the box and opens the app's
                                    // permission settings. An ordinary denial does nothing here,
                                    // and the stored call flag stays unchanged.
                                    if (AndPermission.hasAlwaysDeniedPermission(WristbandSettingMessageActivity.this, permissions)) {
                                        mcbCallRemind.setChecked(false);
                                        Log.e(TAG, "我的设备，持续拒绝");
                                        SettingService settingService = AndPermission.permissionSetting(WristbandSettingMessageActivity.this);
                                        settingService.execute();
                                        settingService.cancel();
                                    }
                                }
                            }).start();
                } else {
                    // Below API 23 the permission comes with the install, so the flag is saved and
                    // synced at once.
                    Log.e(TAG, "api小于23");
                    SPWristbandConfigInfo.setNotifyCallFlag(this, isChecked);
                    syncNotifySetting(isChecked ? (byte) 1
                            : (byte) 2);
                }
            } else {
                // Turning calls off needs no permission, so this always sends mode 2.
                SPWristbandConfigInfo.setNotifyCallFlag(this, isChecked);
                syncNotifySetting(isChecked ? (byte) 1
                        : (byte) 2);
            }
        } else {
            // When disconnected, the call box keeps its new state while the stored flag stays the
            // same, as with the other toggles.
            WristbandSettingMessageActivity.this.showToast(R.string.please_connect_band);
        }
    }

    private void initialUI() {
        // The call box is restored from its own flag whatever the source, because it does not
        // depend on the notification listener or accessibility grants.
        mcbCallRemind.setChecked(SPWristbandConfigInfo.getNotifyCallFlag(this));
        if (SPWristbandConfigInfo.getNotifySource(this) == 1) {
            mtvSettingSourceValue.setText(getResources().getString(R.string.notify_source_notification_listener_service));

            // The app flags are restored only if the source is still granted. If the grant was
            // revoked outside the app, cleanChecked resets all nine app flags to false instead of
            // showing boxes that cannot work.
            if (isNotifyManageEnabled()) {
                mcbSmsRemind.setChecked(SPWristbandConfigInfo.getNotifySmsFlag(this));
                mcbQQRemind.setChecked(SPWristbandConfigInfo.getNotifyQQFlag(this));
                mcbWechatRemind.setChecked(SPWristbandConfigInfo.getNotifyWechatFlag(this));
                mcbLineRemind.setChecked(SPWristbandConfigInfo.getNotifyLineFlag(this));
                mcbWithContentRemind.setChecked(SPWristbandConfigInfo.getNotifyWithContentFlag(this));
                mcbWhatsAppRemind.setChecked(SPWristbandConfigInfo.getNotifyWhatsAppFlag(this));
                mcbSkypeRemind.setChecked(SPWristbandConfigInfo.getNotifySkypeFlag(this));
                mcbFacebookRemind.setChecked(SPWristbandConfigInfo.getNotifyFacebookFlag(this));
                mcbTwitterRemind.setChecked(SPWristbandConfigInfo.getNotifyTwitterFlag(this));
            } else {
                cleanChecked();
            }
        } else if (SPWristbandConfigInfo.getNotifySource(this) == 2) {
            mtvSettingSourceValue.setText(getResources().getString(R.string.notify_source_accessibility_service));

            if (isAccessibilitySettingsOn(this)) {
                mcbSmsRemind.setChecked(SPWristbandConfigInfo.getNotifySmsFlag(this));
                mcbQQRemind.setChecked(SPWristbandConfigInfo.getNotifyQQFlag(this));
                mcbWechatRemind.setChecked(SPWristbandConfigInfo.getNotifyWechatFlag(this));
                mcbLineRemind.setChecked(SPWristbandConfigInfo.getNotifyLineFlag(this));
                mcbWithContentRemind.setChecked(SPWristbandConfigInfo.getNotifyWithContentFlag(this));
                mcbWhatsAppRemind.setChecked(SPWristbandConfigInfo.getNotifyWhatsAppFlag(this));
                mcbSkypeRemind.setChecked(SPWristbandConfigInfo.getNotifySkypeFlag(this));
                mcbFacebookRemind.setChecked(SPWristbandConfigInfo.getNotifyFacebookFlag(this));
                mcbTwitterRemind.setChecked(SPWristbandConfigInfo.getNotifyTwitterFlag(this));
            } else {
                cleanChecked();
            }
        }
        // Version 3 hides the same five rows that the band callback hides, so both code paths
        // agree on which rows are shown.
        if (SPWristbandConfigInfo.getNotifyVersion(this) == 3) {
            mrlWhatsAppRemind.setVisibility(View.GONE);
            mrlSkypeRemind.setVisibility(View.GONE);
            mrlFacebookRemind.setVisibility(View.GONE);
            mrlTwitterRemind.setVisibility(View.GONE);
            mrlLineRemind.setVisibility(View.GONE);
        } else {
            mrlWhatsAppRemind.setVisibility(View.VISIBLE);
            mrlSkypeRemind.setVisibility(View.VISIBLE);
            mrlFacebookRemind.setVisibility(View.VISIBLE);
            mrlTwitterRemind.setVisibility(View.VISIBLE);
            mrlLineRemind.setVisibility(View.VISIBLE);
        }
        // Cleared last, after every restore call above has hit the guard. From now on checkbox
        // changes are treated as user actions.
        if (mFirstInitialFlag) {
            mFirstInitialFlag = false;
        }
    }

    /**
     * Shows a blocking progress dialog, and showProgressBar arms a 30 s timeout. SetNotifyMode
     * then runs on a new thread so the UI thread is not held up. A false result shows an error
     * toast on the UI thread. cancelProgressBar runs after the call returns, whatever the result.
     */
    private void syncNotifySetting(final byte mode) {
        showProgressBar(R.string.settings_mydevice_syncing_remind_setting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mWristbandManager.SetNotifyMode(mode)) {
                    WristbandSettingMessageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.something_error);
                        }
                    });
                }
                cancelProgressBar();
            }
        }).start();
    }

    /**
     * Returns true when any entry in the enabled-listener setting belongs to this app's package. A
     * null or empty setting returns false, and entries that ComponentName cannot parse are
     * skipped.
     */
    private boolean isNotifyManageEnabled() {
        if (D)
            Log.d(TAG, "isNotifyManageEnabled");
        boolean enabled = false;
        String packageName = getPackageName();
        // Check to see if the enabledNotificationListeners String contains our
        // package name, and whether the service has crashed
        final String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(enabledNotificationListeners)) {
            // Example: "a.b/a.b.Svc:c.d/.X" splits into two names, and only the package part of
            // each is compared with getPackageName().
            final String[] componentNames = enabledNotificationListeners.split(":");
            for (int i = 0; i < componentNames.length; i++) {
                final ComponentName enabledNotificationListener = ComponentName.unflattenFromString(componentNames[i]);
                if (enabledNotificationListener != null) {
                    if (TextUtils.equals(packageName, enabledNotificationListener.getPackageName())) {
                        enabled = true;
                        // A crashed listener still counts as enabled; the crash only adds an error
                        // toast. So callers go ahead with syncing while the user is warned.
                        if (isNLServiceCrashed()) {
                            Log.e(TAG, "Try to restart it again!");
                            showToast(R.string.something_error_in_notification_service);
                        }
                        break;
                    }
                }
            }
        }
        return enabled;
    }

    // Reports whether the running notification listener service has crashed.
    private boolean isNLServiceCrashed() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services for NotificationReceive, and the first match decides the
        // result. The method returns true only when that service reports crashCount > 0. If the
        // service is absent or the list is null, it returns false.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices != null) {
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                if (NotificationReceive.class.getName().equals(service.service.getClassName())) {
                    if (service.crashCount > 0) {
                        Log.e(TAG, "!!!ERROR!!! Notification listener service didn't started!");
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    private void openNotificationListener() {
        Intent intent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivity(intent);
    }

    private boolean isAccessibilitySettingsOn(Context mContext) {
        // Builds the "package/fully.qualified.Class" form for NotificationAcceReceive and looks
        // for it in the colon-separated ENABLED_ACCESSIBILITY_SERVICES list, ignoring case.
        String service = getPackageName() + "/" + NotificationAcceReceive.class.getCanonicalName();
        Log.i(TAG, "service:" + service);
        int accessibilityEnabled = 0;
        try {
            // A missing setting leaves accessibilityEnabled at 0, so the method reports false
            // rather than throwing.
            accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // The service list is read only when accessibility as a whole is on (value 1). Any other
        // value returns false even if the service is listed.
        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    private void openNotificationAcceService() {
        startActivity(new Intent(ACTION_ACCESSIBILITY_SETTINGS));
    }

    /**
     * Clears the pending markers, the nine stored app flags and their boxes. The call flag is left
     * alone. Each flag is saved as false before its box is unticked, so every listener hits its
     * guard and no mode byte is sent to the band.
     */
    private void cleanChecked() {
        isSmsEnable = false;
        isQQEnable = false;
        isWechatEnable = false;
        isWhatsApp = false;
        isSkype = false;
        isFacebook = false;
        isTwitter = false;
        isLine = false;
        isOtherEnable = false;

        SPWristbandConfigInfo.setNotifySmsFlag(this, false);
        SPWristbandConfigInfo.setNotifyQQFlag(this, false);
        SPWristbandConfigInfo.setNotifyWechatFlag(this, false);
        SPWristbandConfigInfo.setNotifyWhatsAppFlag(this, false);
        SPWristbandConfigInfo.setNotifySkypeFlag(this, false);
        SPWristbandConfigInfo.setNotifyFacebookFlag(this, false);
        SPWristbandConfigInfo.setNotifyTwitterFlag(this, false);
        SPWristbandConfigInfo.setNotifyLineFlag(this, false);
        SPWristbandConfigInfo.setNotifyWithContentFlag(this, false);

        mcbSmsRemind.setChecked(false);
        mcbQQRemind.setChecked(false);
        mcbWechatRemind.setChecked(false);
        mcbWhatsAppRemind.setChecked(false);
        mcbSkypeRemind.setChecked(false);
        mcbFacebookRemind.setChecked(false);
        mcbTwitterRemind.setChecked(false);
        mcbLineRemind.setChecked(false);
        mcbWithContentRemind.setChecked(false);
    }

    @SuppressWarnings("deprecation")
    private void setChecked() {
        if (isSmsEnable) {
            isSmsEnable = false;
            mcbSmsRemind.setChecked(true);
        } else if (isQQEnable) {
            isQQEnable = false;
            mcbQQRemind.setChecked(true);
        } else if (isWechatEnable) {
            isWechatEnable = false;
            mcbWechatRemind.setChecked(true);
        } else if (isWhatsApp) {
            isWhatsApp = false;
            mcbWhatsAppRemind.setChecked(true);
        } else if (isSkype) {
            isSkype = false;
            mcbSkypeRemind.setChecked(true);
        } else if (isFacebook) {
            isFacebook = false;
            mcbFacebookRemind.setChecked(true);
        } else if (isTwitter) {
            isTwitter = false;
            mcbTwitterRemind.setChecked(true);
        } else if (isLine) {
            isLine = false;
            mcbLineRemind.setChecked(true);
        } else if (isOtherEnable) {
            isOtherEnable = false;
            mcbWithContentRemind.setChecked(true);
        }
    }

    /**
     * showToast has two overloads, one for a string resource id and one for a literal, and both
     * reuse mToast.
     */
    private void showToast(int textRid) {
        if (mToast == null) {
            mToast = Toast.makeText(this, textRid, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(textRid);
        }
        mToast.show();
    }

    private void showToast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
        }
        mToast.show();
    }

    /**
     * i is the toggle index, where 0 is SMS and 1–8 follow the order of the switch below.
     * notifySource picks the dialog text and which settings screen OK opens. Values other than 1
     * or 2 show nothing. Cancel does nothing because the caller has already unticked the box.
     */
    private void showConfirmDialog(final int i, int notifySource) {
        if (D)
            Log.d(TAG, "showConfirmDialog.");
        if (notifySource == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(R.string.settings_push_message_notify_access).setTitle(R.string.settings_push_message_notify_access_title)
                    .setCancelable(true).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // All markers are reset first so that only the toggle from this dialog is
                    // ticked again. An index outside 0–8 leaves every marker false.
                    isSmsEnable = false;
                    isQQEnable = false;
                    isWechatEnable = false;
                    isWhatsApp = false;
                    isSkype = false;
                    isFacebook = false;
                    isTwitter = false;
                    isLine = false;
                    isOtherEnable = false;
                    Log.e(TAG, "i = " + i);
                    switch (i) {
                        case 0:
                            isSmsEnable = true;
                            break;
                        case 1:
                            isQQEnable = true;
                            break;
                        case 2:
                            isWechatEnable = true;
                            break;
                        case 3:
                            isWhatsApp = true;
                            break;
                        case 4:
                            isSkype = true;
                            break;
                        case 5:
                            isFacebook = true;
                            break;
                        case 6:
                            isTwitter = true;
                            break;
                        case 7:
                            isLine = true;
                            break;
                        case 8:
                            isOtherEnable = true;
                            break;
                    }
                    openNotificationListener();
                }
            }).setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else if (notifySource == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(R.string.notify_accessibility_access).setTitle(R.string.notify_accessibility_access_title).setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same marker reset as the notification-listener dialog, but OK leads
                            // to the accessibility settings instead.
                            isSmsEnable = false;
                            isQQEnable = false;
                            isWechatEnable = false;
                            isWhatsApp = false;
                            isSkype = false;
                            isFacebook = false;
                            isTwitter = false;
                            isLine = false;
                            isOtherEnable = false;
                            Log.e(TAG, "i = " + i);
                            switch (i) {
                                case 0:
                                    isSmsEnable = true;
                                    break;
                                case 1:
                                    isQQEnable = true;
                                    break;
                                case 2:
                                    isWechatEnable = true;
                                    break;
                                case 3:
                                    isWhatsApp = true;
                                    break;
                                case 4:
                                    isSkype = true;
                                    break;
                                case 5:
                                    isFacebook = true;
                                    break;
                                case 6:
                                    isTwitter = true;
                                    break;
                                case 7:
                                    isLine = true;
                                    break;
                                case 8:
                                    isOtherEnable = true;
                                    break;
                            }
                            openNotificationAcceService();
                        }
                    }).setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        }
    }

    /**
     * The callback is registered in onCreate and removed in onDestroy. Both methods move UI work
     * onto the UI thread because the manager may call them from another thread.
     */
    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onNotifyModeSettingReceive(byte[] value) {
            // The byte array is not read here. The boxes are refreshed from the stored flags, and
            // each setChecked makes the box equal its stored flag, so the listener guards return
            // and no sync is sent.
            if (D)
                Log.d(TAG, "onNotifyModeSettingReceive");
            WristbandSettingMessageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For version 3, only call, SMS, QQ, Wechat and with-content are refreshed,
                    // and the other five rows are hidden to match initialUI.
                    if (SPWristbandConfigInfo.getNotifyVersion(WristbandSettingMessageActivity.this) == 3) {
                        mcbCallRemind.setChecked(SPWristbandConfigInfo.getNotifyCallFlag(WristbandSettingMessageActivity.this));
                        mcbSmsRemind.setChecked(SPWristbandConfigInfo.getNotifySmsFlag(WristbandSettingMessageActivity.this));
                        mcbQQRemind.setChecked(SPWristbandConfigInfo.getNotifyQQFlag(WristbandSettingMessageActivity.this));
                        mcbWechatRemind.setChecked(SPWristbandConfigInfo.getNotifyWechatFlag(WristbandSettingMessageActivity.this));
                        mcbWithContentRemind.setChecked(SPWristbandConfigInfo.getNotifyWithContentFlag(WristbandSettingMessageActivity.this));
                        mrlWhatsAppRemind.setVisibility(View.GONE);
                        mrlSkypeRemind.setVisibility(View.GONE);
                        mrlFacebookRemind.setVisibility(View.GONE);
                        mrlTwitterRemind.setVisibility(View.GONE);
                        mrlLineRemind.setVisibility(View.GONE);
                    } else {
                        mcbCallRemind.setChecked(SPWristbandConfigInfo.getNotifyCallFlag(WristbandSettingMessageActivity.this));
                        mcbSmsRemind.setChecked(SPWristbandConfigInfo.getNotifySmsFlag(WristbandSettingMessageActivity.this));
                        mcbQQRemind.setChecked(SPWristbandConfigInfo.getNotifyQQFlag(WristbandSettingMessageActivity.this));
                        mcbWechatRemind.setChecked(SPWristbandConfigInfo.getNotifyWechatFlag(WristbandSettingMessageActivity.this));
                        mcbLineRemind.setChecked(SPWristbandConfigInfo.getNotifyLineFlag(WristbandSettingMessageActivity.this));
                        mcbWithContentRemind.setChecked(SPWristbandConfigInfo.getNotifyWithContentFlag(WristbandSettingMessageActivity.this));
                        mcbWhatsAppRemind.setChecked(SPWristbandConfigInfo.getNotifyWhatsAppFlag(WristbandSettingMessageActivity.this));
                        mcbSkypeRemind.setChecked(SPWristbandConfigInfo.getNotifySkypeFlag(WristbandSettingMessageActivity.this));
                        mcbFacebookRemind.setChecked(SPWristbandConfigInfo.getNotifyFacebookFlag(WristbandSettingMessageActivity.this));
                        mcbTwitterRemind.setChecked(SPWristbandConfigInfo.getNotifyTwitterFlag(WristbandSettingMessageActivity.this));
                        mrlWhatsAppRemind.setVisibility(View.VISIBLE);
                        mrlSkypeRemind.setVisibility(View.VISIBLE);
                        mrlFacebookRemind.setVisibility(View.VISIBLE);
                        mrlTwitterRemind.setVisibility(View.VISIBLE);
                        mrlLineRemind.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(boolean isConnect) {
            // Only disconnection is handled: the progress dialog and its timeout are cleared and
            // the screen closes, since every toggle needs a connection to save or sync.
            if (!isConnect) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressBar();
                        finish();
                    }
                });
            }
        }
    };

    /**
     * The dialog cannot be cancelled by the user. It is cleared by cancelProgressBar, or by the
     * 30000 ms (30 s) timeout task.
     */
    private void showProgressBar(int strId) {
        mProgressDialog = ProgressDialog.show(this, null, getResources().getString(strId), true);
        mProgressDialog.setCancelable(false);
        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    private void cancelProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // removeCallbacks drops every pending post of the timeout task, so a completed sync does
        // not later fire the timeout toast or close the connection.
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }

    /**
     * This handler is created during field initialisation of the activity, so it uses the looper
     * of the thread that constructs the activity.
     */
    Handler mProgressBarSuperHandler = new Handler();
    Runnable mProgressBarSuperTask = new Runnable() {

        // Fires only if no cancelProgressBar call came within 30 s of showProgressBar. It shows a
        // timeout toast, closes the wristband connection and dismisses the dialog.
        @Override
        public void run() {
            if (D)
                Log.w(TAG, "Wait Progress Timeout");
            WristbandSettingMessageActivity.this.showToast(R.string.progress_bar_timeout);
            mWristbandManager.close();
            cancelProgressBar();
        }
    };

    @Override
    protected void onResume() {
        if (D)
            Log.d(TAG, "onResume()");
        super.onResume();
        // Coming back from a settings screen is checked here. If the source is now granted, the
        // pending toggle is ticked again; if it is revoked, cleanChecked wipes the app flags. This
        // also runs right after onCreate, when no marker is set yet.
        if (SPWristbandConfigInfo.getNotifySource(this) == 1) {
            if (isNotifyManageEnabled()) {
                setChecked();
            } else {
                cleanChecked();
            }
        } else if (SPWristbandConfigInfo.getNotifySource(this) == 2) {
            if (isAccessibilitySettingsOn(this)) {
                setChecked();
            } else {
                cleanChecked();
            }
        }
        // Automatic reconnection is restarted each time the screen comes to the foreground.
        BackgroundScanAutoConnected.getInstance().startAutoConnect();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the progress shown through the shared ToastUtils helper. That is separate from
        // this activity's own mProgressDialog and its timeout.
        ToastUtils.getInstance().cancelProgressBar();
    }

    @Override
    protected boolean onInterceptTouchEvent(boolean enable) {
        // Returns false whatever enable is.
        return false;
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        // The keep-alive service is started or stopped according to the stored reconnect
        // preference before the manager callback is removed.
        if (SPWristbandConfigInfo.isReconnect(this)) {
            LiveService.toLiveService(this);
        } else {
            LiveService.stopLiveService(this);
        }
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
        super.onDestroy();
    }
}
