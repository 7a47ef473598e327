/*
 * Drives the main activity to its device tab. It checks that the message-push and memorandum
 * entries start their screens, and that the put-down-the-phone interval field and switch write
 * their preferences and start and stop WristbandSettingPutDownThePhoneService. It also checks that
 * the debug and raw-data entries on the settings tab are hidden. Bluetooth LE support, an enabled
 * adapter and the memorandum and put-down-the-phone functions are all set before the activity is
 * built, because the test then taps those entries.
 */
package com.smile.android.wristbanddemo.settings;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.WristbandMainActivity;
import com.smile.android.wristbanddemo.WristbandSettingMessageActivity;
import com.smile.android.wristbanddemo.WristbandSettingPutDownThePhoneService;
import com.smile.android.wristbanddemo.memorandum.WristbandSettingMemorandumActivity;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entries of the device and settings tabs of the started app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabEntriesTest {

    @Test
    public void entriesOpenTheScreensAndTheSwitchRunsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // These values are set before buildActivity, so start-up already sees them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FunctionModuleManager.setMemorandumFunction(app, FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS);
        FunctionModuleManager.setPutDownThePhoneFunction(app, FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS);
        Activity a = Robolectric.buildActivity(WristbandMainActivity.class).setup().get();
        // Idling the main looper runs the work posted during start-up and after the tab switch, so
        // the views are ready before they are tapped.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.llContacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.tvDeviceMessagePush).performClick();
        // getNextStartedActivity consumes the recorded intent, so each assert checks the intent
        // from the tap just before it.
        assertEquals(WristbandSettingMessageActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tvDeviceMemorandum).performClick();
        assertEquals(WristbandSettingMemorandumActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ((EditText) a.findViewById(R.id.etDevicePutDownThePhoneInterval)).setText("5");
        // Setting the text alone stores the interval, with no save step in between.
        assertEquals(5, SPWristbandConfigInfo.getPutDownThePhoneInterval(app));
        a.findViewById(R.id.cbDevicePutDownThePhone).performClick();
        assertTrue(SPWristbandConfigInfo.getControlSwitchPutDownThePhone(app));
        // Ticking the switch both stores the flag and starts the service. Unticking it clears the
        // flag and stops the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WristbandSettingPutDownThePhoneService.class.getName(), started.getComponent().getClassName());
        a.findViewById(R.id.cbDevicePutDownThePhone).performClick();
        assertFalse(SPWristbandConfigInfo.getControlSwitchPutDownThePhone(app));
        assertEquals(WristbandSettingPutDownThePhoneService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Debug settings follow the raw-data gate (off in this build).
        a.findViewById(R.id.llSettings).performClick();
        // Idle after switching tabs so the settings views have their final visibility when they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.tvSettingsDebug).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tvSettingsRawData).getVisibility());
    }
}
