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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3: the band link through the real WristbandManager and the stand-in band.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandLinkTest {
    static final String ADDRESS = "C0:FF:EE:00:00:01";
    Application app;
    StandInBand band;
    final List<String> events = new ArrayList<>();
    CountDownLatch synced = new CountDownLatch(1);

    final WristbandManagerCallback recorder = new WristbandManagerCallback() {
        @Override
        public void onConnectionStateChange(boolean status) {
            events.add("connected " + status);
        }

        @Override
        public void onCtrlFindPhoneStart() {
            events.add("find start");
        }

        @Override
        public void onCtrlFindPhoneStop() {
            events.add("find stop");
        }

        @Override
        public void onBatteryRead(int percentage) {
            events.add("battery read " + percentage);
        }

        @Override
        public void onBatteryChange(int percentage) {
            events.add("battery change " + percentage);
        }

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
        WristbandManager.getInstance().Connect(ADDRESS);
        assertTrue(synced.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void connectLogsInRemembersAndDrops() throws Exception {
        connectAndSync();
        assertTrue(WristbandManager.getInstance().isConnect());
        assertEquals("connected true", events.get(0));
        assertEquals(ADDRESS, SPWristbandConfigInfo.getBondedDevice(app));

        band.drop();
        assertFalse(WristbandManager.getInstance().isConnect());
        assertEquals("connected false", events.get(events.size() - 1));
    }
}
