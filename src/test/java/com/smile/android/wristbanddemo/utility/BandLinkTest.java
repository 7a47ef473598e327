package com.smile.android.wristbanddemo.utility;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.backgroundscan.BackgroundScanAutoConnected;
import com.smile.android.wristbanddemo.band.StandInBand;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The band link through the real WristbandManager and the stand-in band.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandLinkTest {
    /**
     * The address the band is installed at and Connect is pointed to.
     */
    static final String ADDRESS = "C0:FF:EE:00:00:01";
    Application app;
    StandInBand band;
    /**
     * Replaced by each connectAndSync; the recorder reads the field when it fires, so it counts
     * down whichever latch is current.
     */
    CountDownLatch synced = new CountDownLatch(1);

    final WristbandManagerCallback recorder = new WristbandManagerCallback() {
        @Override
        public void onExerciseDataSyncEnd() {
            synced.countDown();
        }
    };

    /** Sets the managers up as WristbandDemoApplication does, with Bluetooth on and the band near. */
    static StandInBand start(Application app) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GlobalGreenDAO.initial(app);
        GlobalGatt.initial(app);
        WristbandManager.initial(app);
        BackgroundScanAutoConnected.initial(app);
        FunctionModuleAnalysis.initial(app);
        return StandInBand.install(ADDRESS, "Band");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        band = start(app);
        WristbandManager.getInstance().registerCallback(recorder);
    }

    void connectAndSync() throws InterruptedException {
        // A latch opens only once, so the second connect in the module test needs a new one.
        synced = new CountDownLatch(1);
        WristbandManager.getInstance().Connect(ADDRESS);
        assertTrue(synced.await(20, TimeUnit.SECONDS));
    }

    /**
     * Prompt states in arrival order, "open" or "closed".
     */
    final List<String> prompts = new ArrayList<>();
    final BackgroundScanAutoConnected.BackgroundScanCallback promptRecorder =
            new BackgroundScanAutoConnected.BackgroundScanCallback() {
                @Override
                public void onShowPromptDialog(boolean isOpen, String message) {
                    prompts.add(isOpen ? "open" : "closed");
                }
            };

    @Test
    public void autoConnectWithNoScreenClosesThePromptOnItsOwnTimeoutWithNoBandInRange() {
        // No band is installed at this bonded address, so the scan never finds it.
        SPWristbandConfigInfo.setBondedDevice(app, "C0:FF:EE:00:00:09");
        BackgroundScanAutoConnected.getInstance().registerCallback(promptRecorder);
        BackgroundScanAutoConnected.getInstance().startAutoConnect();
        // The prompt opens at once, before the looper is run.
        assertEquals("[open]", prompts.toString());
        // Moves the main looper's clock forward 40 s and runs the delayed tasks that come due,
        // including the prompt's timeout.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertEquals("[open, closed]", prompts.toString());
        assertFalse(WristbandManager.getInstance().isConnect());
    }

    @Test
    public void bandRecordsAreStored() throws Exception {
        // Offset 40, 1200 steps, 50 calories and 800 distance; the sleep, heart-rate and
        // blood-pressure records take a minute of the day and values.
        band.addSport(2024, 5, 6, 40, 1200, 50, 800);
        band.addSleep(2024, 5, 6, 1380, 2);
        band.addHrp(2024, 5, 6, 615, 72);
        band.addBp(2024, 5, 6, 620, 80, 121);
        connectAndSync();
        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        SportData sport = dao.loadAllSportData().get(0);
        assertEquals("2024-5-6 40 1200 50 800", sport.getYear() + "-" + sport.getMonth() + "-" + sport.getDay() + " "
                + sport.getOffset() + " " + sport.getStepCount() + " " + sport.getCalory() + " " + sport.getDistance());
        SleepData sleep = dao.loadAllSleepData().get(0);
        assertEquals("2024-5-6 1380 2", sleep.getYear() + "-" + sleep.getMonth() + "-" + sleep.getDay() + " "
                + sleep.getMinutes() + " " + sleep.getMode());
        HrpData hrp = dao.loadAllHrpData().get(0);
        assertEquals("2024-5-6 615 72", hrp.getYear() + "-" + hrp.getMonth() + "-" + hrp.getDay() + " "
                + hrp.getMinutes() + " " + hrp.getValue());
        // Minute 615 is 10:15, so the sample stamp is 10:15:00 on the record's date.
        assertEquals(UtilDate.getSpecialTimestampsByDate(2024, 5, 6, 10, 15, 0), hrp.getDateStampByRealSample());
        BpData bp = dao.loadAllBpData().get(0);
        assertEquals("2024-5-6 620 80 121", bp.getYear() + "-" + bp.getMonth() + "-" + bp.getDay() + " "
                + bp.getMinutes() + " " + bp.getLowValue() + " " + bp.getHighValue());
        assertEquals(1, dao.loadAllSportData().size());
    }

    @Test
    public void moduleReportSetsModulesAndCallsTheControl() throws Exception {
        final List<String> calls = new ArrayList<>();
        FunctionModuleAnalysis analysis = FunctionModuleAnalysis.getInstance();
        // Control is an inner class, so it is built on the analysis instance; each override logs
        // which report case was reached.
        analysis.setControl(analysis.new Control() {
            @Override
            public void hasNull() {
                calls.add("null");
            }

            @Override
            public void hasHrp() {
                calls.add("hrp");
            }

            @Override
            public void hasHrpBp() {
                calls.add("hrpbp");
            }
        });
        // Both module bits set give "has" for heart rate and blood pressure and the hrpbp call.
        band.setModule((byte) (FunctionModuleAnalysis.MODULE_HRP | FunctionModuleAnalysis.MODULE_BP));
        connectAndSync();
        assertEquals(FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS, FunctionModuleManager.getHrpModule(app));
        assertEquals(FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS, FunctionModuleManager.getBpModule(app));
        // Only the latest call is checked, since other calls may come before it.
        assertEquals("hrpbp", calls.get(calls.size() - 1));

        // Closed before reconnecting so the next login asks for modules again, now answered with
        // 0.
        WristbandManager.getInstance().close();
        band.setModule((byte) 0);
        connectAndSync();
        assertEquals(FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_NONE, FunctionModuleManager.getHrpModule(app));
        assertEquals(FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_NONE, FunctionModuleManager.getBpModule(app));
        assertEquals("null", calls.get(calls.size() - 1));
    }

    @Test
    public void undecodableUnacknowledgedAndDisconnectedCommands() throws Exception {
        connectAndSync();
        // Unknown command, a sport record with one payload byte, an exercise with two and an ACK
        // with nothing after it: none of these may end the link.
        band.send(new byte[]{0x7E, 0x01, 0x02});
        band.send(new byte[]{ApplicationLayer.CMD_SPORT_DATA, ApplicationLayer.KEY_SPORT, 0x18});
        band.send(new byte[]{ApplicationLayer.CMD_EXERCISE, ApplicationLayer.KEY_EXERCISE_OUTDOOR_RUN, 0x30, 0x26});
        band.send(new byte[]{ApplicationLayer.CMD_ACK});
        // Waits until the band's thread has passed all four packets to the app's callback.
        band.settle();
        assertTrue(WristbandManager.getInstance().isConnect());
        // The band acknowledges, so the command reports success.
        assertTrue(WristbandManager.getInstance().SetDataSync(true));

        band.setSilent(true);
        long start = System.currentTimeMillis();
        // The band still records the write but sends no ACK; the call returns false after waiting
        // about 3 s, which the 2900 ms check bounds from below.
        assertFalse(WristbandManager.getInstance().SetDataSync(false));
        assertTrue(System.currentTimeMillis() - start >= 2900);
        assertArrayEquals(new byte[]{0}, band.lastReceived(ApplicationLayer.CMD_SPORT_DATA, ApplicationLayer.KEY_DATA_SYNC));

        band.setSilent(false);
        WristbandManager.getInstance().close();
        // After close the write does not reach the band: the last data-sync payload it holds is
        // still the {0} from the silent call.
        assertFalse(WristbandManager.getInstance().SetDataSync(true));
        assertArrayEquals(new byte[]{0}, band.lastReceived(ApplicationLayer.CMD_SPORT_DATA, ApplicationLayer.KEY_DATA_SYNC));
    }
}
