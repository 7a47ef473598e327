/*
 * Runs WristbandSettingPutDownThePhoneService with a connected band, an interactive screen and a
 * 3-minute interval. It then advances the main looper's clock and checks the count the band
 * receives. The count rises 1, 2, 3 at each full interval of screen-on time, restarts after the
 * screen is off, restarts again when the interval changes, and the service stops itself once the
 * switch is off. minutesPass advances the clock, then asserts either that nothing was sent or that
 * the latest instruction's first byte equals the expected count.
 */
package com.smile.android.wristbanddemo.settings;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.smile.android.wristbanddemo.WristbandSettingPutDownThePhoneService;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.band.StandInBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Put down the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PutDownThePhoneTest {
    StandInBand band;

    byte[] lastInstruction() {
        return band.lastReceived(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SET_PUT_DOWN_THE_PHONE);
    }

    void minutesPass(int minutes, int expected) throws Exception {
        // Advances the paused main looper's clock, firing the timers that fall due in that span.
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
        if (expected == 0) {
            assertNull(lastInstruction());
        } else {
            // The frame reaches the band off the main thread, so the test polls for it.
            SettingsBand.waitFor(() -> lastInstruction() != null && lastInstruction()[0] == expected);
        }
    }

    @Test
    public void longScreenOnSendsOneTwoThreeAndScreenOffStopsTheCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        band = SettingsBand.start(app);
        SettingsBand.connect();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        SPWristbandConfigInfo.setControlSwitchPutDownThePhone(app, true);
        SPWristbandConfigInfo.setPutDownThePhoneInterval(app, 3);
        WristbandSettingPutDownThePhoneService service = Robolectric.buildService(WristbandSettingPutDownThePhoneService.class)
                .create().startCommand(0, 1).get();

        // Two minutes send nothing; the third minute completes the interval and sends 1.
        minutesPass(2, 0);
        minutesPass(1, 1);
        // Each further 3 minutes raises the count: 2 at minute 6 and 3 at minute 9.
        minutesPass(3, 2);
        minutesPass(3, 3);
        // Off for over a minute: the count is dropped, so the next screen-on starts again at 1.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // While the screen is off nothing new is sent, so the last value stays 3.
        minutesPass(2, 3);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        minutesPass(3, 1);
        minutesPass(3, 2);
        // A new interval restarts the count with it: nothing after 4 minutes, 1 after 5.
        SPWristbandConfigInfo.setPutDownThePhoneInterval(app, 5);
        // Calling onStartCommand again makes the service pick up the new interval.
        service.onStartCommand(null, 0, 2);
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        // A short pause lets any send arrive; the value must still be 2 at this point.
        Thread.sleep(300);
        assertEquals(2, lastInstruction()[0]);
        minutesPass(1, 1);

        SPWristbandConfigInfo.setControlSwitchPutDownThePhone(app, false);
        // Clearing the flag alone does not stop the service; it stops itself on the next screen-on
        // broadcast.
        assertFalse(shadowOf(service).isStoppedBySelf());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
