package com.smile.android.wristbanddemo.bmob;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.smile.android.wristbanddemo.Today;
import com.smile.android.wristbanddemo.band.StandInBand;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.LoginManagerUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Band records are uploaded after a band sync while a user is logged in, and a log-in
 * downloads the account's history, one window of days further back each time.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:03";
    private Application mApp;
    private StandInBand mBand;
    /**
     * Replaced by syncBand before each connect; the callback counts down whichever latch is
     * current, so it has to be set before Connect runs.
     */
    private CountDownLatch mSynced;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The shadowed default adapter is switched on before any connection is tried.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mBand = StandInBand.install(ADDRESS, "Band");
        // Registered once per test; the same callback serves every syncBand call in it.
        WristbandManager.getInstance().registerCallback(new WristbandManagerCallback() {
            @Override
            public void onExerciseDataSyncEnd() {
                mSynced.countDown();
            }
        });
    }

    /** Connects to the band, waits for the whole sync, then lets the cloud requests run. */
    private void syncBand() throws InterruptedException {
        // A band still connected from the previous sync is dropped first, so Connect opens a new
        // connection and with it a new sync.
        if (WristbandManager.getInstance().isConnect()) {
            mBand.drop();
        }
        mSynced = new CountDownLatch(1);
        WristbandManager.getInstance().Connect(ADDRESS);
        // Fails the test if the exercise sync end is not reported within 20 seconds.
        assertTrue(mSynced.await(20, TimeUnit.SECONDS));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper until it is idle, so work posted there by the
        // sync or the cloud requests finishes before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * assertNoErrors checks only errors delivered so far; the idle that follows lets the work that
     * comes after the log-in, such as the history download, run.
     */
    private static void logIn(String userName) {
        TestSubscriber<MyUser> subscriber = new TestSubscriber<>();
        BmobControlManager.getInstance().login(userName, "secret1", subscriber);
        subscriber.assertNoErrors();
        idle();
    }

    /**
     * No idle here, since each test logs in right after registering and logIn idles.
     */
    private static void register(String userName) {
        TestSubscriber<MyUser> subscriber = new TestSubscriber<>();
        BmobControlManager.getInstance().register(userName, "secret1", subscriber);
        subscriber.assertNoErrors();
    }

    private static int[] day(int offset) {
        // Calendar.MONTH counts from 0, hence the + 1; an offset of -7 gives the date seven days
        // before today as year, month and day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    private static String dayString(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // The same date as eight digits, the form the history stamp is compared in; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    /** The upload requests the app logged since the last clear (it logs each one it sends). */
    private static List<String> sentParams() {
        // ShadowLog keeps every line since the last clear, so callers clear it before the sync
        // whose requests they count.
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BmobDataSyncManager")) {
            // Matches the literal text params.toString() inside the message.
            if (item.msg.contains("params.toString()")) {
                sent.add(item.msg);
            }
        }
        return sent;
    }

    /**
     * Each log-in moves the history stamp six days further back (-5, then -11, then -17 days from
     * today) and downloads only records dated between the old stamp and the new one.
     */
    @Test
    public void uploadThenDownloadWalksWindowsBack() throws Exception {
        Today.settled();
        register("8613800000001");
        logIn("8613800000001");
        // the first window ends tomorrow and covers six days; its lower edge is kept
        assertEquals(dayString(-5), SPWristbandConfigInfo.getBmobLastHistorySyncDate(mApp));

        // Records placed so each window catches a known set: sleep at -7 and HRP at -8 fall
        // between -11 and -5, BP at -13 between -17 and -11, and the sports at 0 and -20 fall in
        // neither window walked after the upload.
        int[] d0 = day(0), d7 = day(-7), d8 = day(-8), d13 = day(-13), d20 = day(-20);
        mBand.addSport(d0[0], d0[1], d0[2], 10, 1200, 50, 800);
        mBand.addSleep(d7[0], d7[1], d7[2], 1380, 2);
        mBand.addHrp(d8[0], d8[1], d8[2], 600, 72);
        mBand.addBp(d13[0], d13[1], d13[2], 610, 80, 120);
        mBand.addSport(d20[0], d20[1], d20[2], 5, 300, 10, 200);
        syncBand();
        idle();
        // A stamp appears once the upload has gone through; the second test shows it stays null
        // when the upload fails.
        assertNotNull(SPWristbandConfigInfo.getBmobLastSyncDate(mApp));

        // a new phone: empty database, the same account logs in
        mApp.deleteDatabase("wristband-db");
        // Only the database is deleted, not the preferences, so the history stamp stays at -5 and
        // the next log-in continues below it; the DAO is then set up again over the new, empty
        // database.
        GlobalGreenDAO.initial(mApp);
        LoginManagerUtils.doLoginOffPregressDifferent(mApp);
        logIn("8613800000001");
        // -11 is one window of six days below the kept -5.
        assertEquals(dayString(-11), SPWristbandConfigInfo.getBmobLastHistorySyncDate(mApp));
        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        // The sport rows at 0 and -20 days are outside the window from -11 to -5, and the BP row
        // at -13 waits for the next window.
        assertEquals(0, dao.loadAllSportData().size());
        assertEquals(0, dao.loadAllBpData().size());
        List<SleepData> sleeps = dao.loadAllSleepData();
        assertEquals(1, sleeps.size());
        SleepData sleep = sleeps.get(0);
        assertEquals(d7[0] + "-" + d7[1] + "-" + d7[2] + " 1380 2",
                sleep.getYear() + "-" + sleep.getMonth() + "-" + sleep.getDay() + " " + sleep.getMinutes() + " " + sleep.getMode());
        List<HrpData> hrps = dao.loadAllHrpData();
        assertEquals(1, hrps.size());
        HrpData hrp = hrps.get(0);
        assertEquals(d8[0] + "-" + d8[1] + "-" + d8[2] + " 600 72",
                hrp.getYear() + "-" + hrp.getMonth() + "-" + hrp.getDay() + " " + hrp.getMinutes() + " " + hrp.getValue());

        // the next download walks the six days before
        LoginManagerUtils.doLoginOffPregressDifferent(mApp);
        logIn("8613800000001");
        // One more window of six days, from -11 down to -17.
        assertEquals(dayString(-17), SPWristbandConfigInfo.getBmobLastHistorySyncDate(mApp));
        List<BpData> bps = dao.loadAllBpData();
        assertEquals(1, bps.size());
        BpData bp = bps.get(0);
        assertEquals(d13[0] + "-" + d13[1] + "-" + d13[2] + " 610 80/120", bp.getYear() + "-" + bp.getMonth()
                + "-" + bp.getDay() + " " + bp.getMinutes() + " " + bp.getLowValue() + "/" + bp.getHighValue());
        // The sport at -20 is below -17, so still no sport row arrives.
        assertEquals(0, dao.loadAllSportData().size());
    }

    /**
     * The upload stamp is written only after a successful upload, and it decides which rows the
     * next upload sends.
     */
    @Test
    public void failedUploadKeepsStampAndNextUploadSendsOnlyNewRows() throws Exception {
        int[] d0 = day(0);
        // logged out: the band sync stores the record, nothing is sent
        mBand.addSport(d0[0], d0[1], d0[2], 20, 500, 20, 300);
        syncBand();
        idle();
        // Nothing was logged as sent and no stamp was written while logged out.
        assertEquals(0, sentParams().size());
        assertNull(SPWristbandConfigInfo.getBmobLastSyncDate(mApp));

        // the account logs in on another phone, so this phone's session is no longer valid
        register("8613800000002");
        logIn("8613800000002");
        // The session from the first log-in is copied out of the cache under the key current_user.
        SharedPreferences cache = mApp.getSharedPreferences("bmob_user", Context.MODE_PRIVATE);
        String session = cache.getString("current_user", null);
        // A second log-in replaces it, and writing the old copy back leaves the phone with a
        // session the service no longer accepts; commit stores it before the sync starts.
        logIn("8613800000002");
        cache.edit().putString("current_user", session).commit();
        syncBand();
        idle();
        // The request is still sent and logged, but its failure leaves the stamp null.
        assertEquals(1, sentParams().size());
        assertNull(SPWristbandConfigInfo.getBmobLastSyncDate(mApp));

        // logged in again: the next sync sends the same row again. The stamp keeps whole seconds,
        // so a second passes between storing the row and taking the stamp.
        logIn("8613800000002");
        // Clearing the log first means the count below sees only this sync's requests.
        ShadowLog.clear();
        Thread.sleep(1100);
        syncBand();
        idle();
        // With no stamp yet, the row from the first sync is sent again, recognised by its 500
        // steps.
        assertEquals(1, sentParams().size());
        assertTrue(sentParams().get(0).contains("\"steps\":500"));
        assertNotNull(SPWristbandConfigInfo.getBmobLastSyncDate(mApp));

        // A second record for today, 700 steps, stored after the stamp was taken.
        mBand.addSport(d0[0], d0[1], d0[2], 21, 700, 30, 400);
        ShadowLog.clear();
        syncBand();
        idle();
        List<String> sent = sentParams();
        // One request carrying the 700-step row and not the 500-step one, because only rows newer
        // than the stamp are sent.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains("\"steps\":700"));
        assertTrue(!sent.get(0).contains("\"steps\":500"));
    }
}
