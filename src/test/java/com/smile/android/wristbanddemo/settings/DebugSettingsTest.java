/*
 * Robolectric tests of the debug settings screen. They check that the six log-type check boxes
 * survive closing and reopening the activity, that the enable and disable log rows and a log
 * download reach the band, and that a download with no connected band shows a prompt in the dialog
 * and writes no file. Each test gets a fresh band from SettingsBand.start in setUp. Tests that
 * need a link call SettingsBand.connect before opening the screen, and work done off the main
 * thread is awaited with SettingsBand.waitFor.
 */
package com.smile.android.wristbanddemo.settings;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.WristbandDebugSettingsActivity;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.band.StandInBand;
import com.smile.android.wristbanddemo.constant.ConstantParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Debug settings and the band log download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugSettingsTest {
    /**
     * Each id must appear once. The persistence test expects exactly the box at index i to be
     * ticked after round i.
     */
    static final int[] BOXES = {R.id.cbModuleAppLog, R.id.cbModuleUpStackLog, R.id.cbModuleLowStackLog,
            R.id.cbSleepLog, R.id.cbSportLog, R.id.cbConfigLog};
    Application app;
    StandInBand band;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        band = SettingsBand.start(app);
    }

    /**
     * Builds the activity through create, start and resume. Each call gives a new instance, so the
     * boxes are read again from what was stored.
     */
    WristbandDebugSettingsActivity open() {
        return Robolectric.buildActivity(WristbandDebugSettingsActivity.class).setup().get();
    }

    @Test
    public void logTypeFlagsPersistAcrossReopening() {
        // Each round ticks one box, reopens the screen and unticks the box again, so the next
        // round starts with all boxes clear. If that final untick were not saved, the next round
        // would see two ticked boxes.
        for (int i = 0; i < BOXES.length; i++) {
            ActivityController<WristbandDebugSettingsActivity> controller =
                    Robolectric.buildActivity(WristbandDebugSettingsActivity.class).setup();
            ((CheckBox) controller.get().findViewById(BOXES[i])).performClick();
            // The first instance is destroyed before reopening, which shows the flag was stored
            // and not only kept in the view.
            controller.pause().stop().destroy();
            WristbandDebugSettingsActivity reopened = open();
            for (int j = 0; j < BOXES.length; j++) {
                assertEquals("box " + j + " after ticking " + i, j == i, ((CheckBox) reopened.findViewById(BOXES[j])).isChecked());
            }
            ((CheckBox) reopened.findViewById(BOXES[i])).performClick();
            // A third instance proves the untick was saved as well.
            assertFalse(((CheckBox) open().findViewById(BOXES[i])).isChecked());
        }
    }

    @Test
    public void logCommandsAndDownloadReachTheBand() throws Exception {
        // The link is made before the screen opens, since the log rows and the download need a
        // connected band.
        SettingsBand.connect();
        WristbandDebugSettingsActivity activity = open();
        activity.findViewById(R.id.rlEnableLog).performClick();
        // lastReceived is null until a frame with that command and key has reached the band, so
        // waiting for non-null confirms the enable command went out.
        SettingsBand.waitFor(() -> band.lastReceived(ApplicationLayer.CMD_LOG, ApplicationLayer.KEY_LOG_ENABLE) != null);
        activity.findViewById(R.id.rlDisableLog).performClick();
        SettingsBand.waitFor(() -> band.lastReceived(ApplicationLayer.CMD_LOG, ApplicationLayer.KEY_LOG_CLOSE) != null);

        // The 100 bytes follow a repeating pattern, and i * 7 wraps past 127 into negative byte
        // values. A truncated or reordered copy would fail the final comparison.
        byte[] log = new byte[100];
        for (int i = 0; i < log.length; i++) {
            log[i] = (byte) (i * 7);
        }
        band.setLog((byte) 17, log);
        // The sleep row is expected to save to SLEEP_DATA.log under LOG_SAVE_CACHE.
        File file = new File(ConstantParam.LOG_SAVE_CACHE, "SLEEP_DATA.log");
        activity.findViewById(R.id.rlSleepLog).performClick();
        // The tap opens a dialog. Its message view is polled because the text is filled in only
        // when the download finishes.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvDebugLogMessage);
        SettingsBand.waitFor(() -> message.getText().toString().equals(
                app.getString(R.string.debug_log_saved, file.getAbsolutePath())));
        // The saved file must hold exactly the bytes the band returned.
        assertArrayEquals(log, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadWithoutBandSaysSoAndWritesNothing() throws Exception {
        File file = new File(ConstantParam.LOG_SAVE_CACHE, "MODULE_APP.log");
        // The file is removed first, so the final exists check reflects only this tap.
        file.delete();
        open().findViewById(R.id.rlModuleAppLog).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvDebugLogMessage);
        // The test waits for any text to appear, then checks that it is the connect prompt.
        SettingsBand.waitFor(() -> message.getText().length() > 0);
        assertEquals(app.getString(R.string.please_connect_band), message.getText().toString());
        assertFalse(file.exists());
        // The dialog still offers its close button after the refused download.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnDebugLogClose));
    }
}
