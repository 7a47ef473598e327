package com.smile.android.wristbanddemo.settings;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.smile.android.wristbanddemo.backgroundscan.BackgroundScanAutoConnected;
import com.smile.android.wristbanddemo.band.StandInBand;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.GlobalGatt;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The managers set up as the application does, with the stand-in band near. */
final class SettingsBand {
    static final String ADDRESS = "C0:FF:EE:00:00:06";

    static StandInBand start(Application app) {
        // Enabled before any manager is initialised, so the managers set up below find the adapter
        // on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GlobalGreenDAO.initial(app);
        GlobalGatt.initial(app);
        WristbandManager.initial(app);
        BackgroundScanAutoConnected.initial(app);
        FunctionModuleAnalysis.initial(app);
        // Registers the band as the device at ADDRESS and adds it as a scan result, so both
        // Connect(ADDRESS) and a scan reach it.
        return StandInBand.install(ADDRESS, "Band");
    }

    /** Connects and waits until the sync after the login is over. */
    static void connect() throws Exception {
        final CountDownLatch synced = new CountDownLatch(1);
        // Registered before Connect so an early sync end still counts down; the callback stays
        // registered after this method returns.
        WristbandManager.getInstance().registerCallback(new WristbandManagerCallback() {
            @Override
            public void onExerciseDataSyncEnd() {
                synced.countDown();
            }
        });
        WristbandManager.getInstance().Connect(ADDRESS);
        assertTrue(synced.await(20, TimeUnit.SECONDS));
    }

    /** Runs the main looper until the condition holds (work on the app's threads included). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper; the 5 ms sleep gives the band's own thread
            // time to deliver more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more pass runs whatever the work that made the condition true has just posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
