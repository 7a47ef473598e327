package com.smile.android.wristbanddemo.utility;

import android.app.Application;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerMemorandumPacket;
import com.smile.android.wristbanddemo.band.StandInBand;
import com.smile.android.wristbanddemo.exercise.ExerciseCalculationUtils;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseHrpData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseSportInfoData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Band memorandum reports and the exercise sync, through the real
 * WristbandManager and the stand-in band.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandCommandsTest {
    /**
     * Data-type bytes passed to exercisePayload; each addExercise call sends one packet of one
     * type.
     */
    static final byte BEGIN = ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN;
    static final byte END = ApplicationLayer.PARAM_EXERCISE_DATA_END;
    static final byte POINT = ApplicationLayer.PARAM_EXERCISE_DATA_POINT;
    static final byte HRP = ApplicationLayer.PARAM_EXERCISE_DATA_HRP;
    static final byte INFO = ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO;

    Application app;
    StandInBand band;
    /**
     * Callback names in arrival order, compared as a whole through toString, e.g. "[sync begin,
     * begin, point, point, end, sync end]"; HRP and sport-info packets add nothing here because
     * the recorder has no callback for them.
     */
    final List<String> events = new ArrayList<>();
    /**
     * One count, opened by the first sync end; JUnit builds a new test object for each test, so
     * each test gets a fresh latch.
     */
    final CountDownLatch synced = new CountDownLatch(1);

    final WristbandManagerCallback recorder = new WristbandManagerCallback() {
        @Override
        public void onMemorandumDataReceive(ApplicationLayerMemorandumPacket data) {
            events.add("memorandum");
        }

        @Override
        public void onExerciseDataSyncBegin() {
            events.add("sync begin");
        }

        @Override
        public void onExerciseBeginSync() {
            events.add("begin");
        }

        @Override
        public void onExercisePointSync(PointBean pointBean) {
            events.add("point");
        }

        @Override
        public void onExericseEndSync() {
            events.add("end");
        }

        @Override
        public void onExerciseDataSyncEnd() {
            events.add("sync end");
            synced.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        band = BandLinkTest.start(app);
        // Registered before any Connect call, so the memorandum and sync events of the login are
        // all recorded.
        WristbandManager.getInstance().registerCallback(recorder);
        // The calculator is a process-wide singleton holding the previous test's database.
        Field instance = ExerciseCalculationUtils.class.getDeclaredField("calculationUtils");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void memorandumReportsAreStoredWithAndWithoutADate() throws Exception {
        band.addMemorandum(0, true, 2024, 5, 6, 9, 30, "Dentist");
        // No date and no text: addMemorandum turns year -1 into the byte -1, casts the other -1
        // values to bytes and sends no text bytes for null.
        band.addMemorandum(1, false, -1, -1, -1, -1, -1, null);
        WristbandManager.getInstance().Connect(BandLinkTest.ADDRESS);
        assertTrue(synced.await(20, TimeUnit.SECONDS));
        // The band answers the settings request with the memoranda before the exercise sync, so a
        // memorandum event comes first.
        assertEquals("memorandum", events.get(0));

        List<MemorandumData> memos = GlobalGreenDAO.getInstance().loadAllMemorandumData();
        assertEquals(2, memos.size());
        // The DAO's row order is not relied on; the rows are told apart by their numbering.
        MemorandumData first = memos.get(0).getNumbering() == 0 ? memos.get(0) : memos.get(1);
        MemorandumData second = memos.get(0).getNumbering() == 0 ? memos.get(1) : memos.get(0);
        assertEquals("Dentist", first.getContent());
        assertTrue(first.getIsRemind());
        assertEquals(UtilDate.getSpecialTimestampsByDate(2024, 5, 6, 9, 30, 0), first.getTimeStamp());
        assertEquals(null, second.getContent());
        // -1 is the timestamp stored for a memorandum sent without a date.
        assertEquals(-1, second.getTimeStamp());
    }

    /**
     * Big-endian minute of the day, then the second; time(600, 30) is {0x02, 0x58, 0x1E}, i.e.
     * 10:00:30.
     */
    static byte[] time(int minute, int second) {
        return new byte[]{(byte) (minute >> 8), (byte) minute, (byte) second};
    }

    /**
     * The 3-byte time, then each value cut to one byte; item(time(600, 30), 1, 140) gives {0x02,
     * 0x58, 0x1E, 0x01, 0x8C}.
     */
    static byte[] item(byte[] time, int... rest) {
        byte[] item = new byte[3 + rest.length];
        System.arraycopy(time, 0, item, 0, 3);
        for (int i = 0; i < rest.length; i++) {
            item[3 + i] = (byte) rest[i];
        }
        return item;
    }

    /** A point at 31 deg 30.5 min N, 121 deg 28 min E (+ extra 1/100000 min), altitude 10, speed 5. */
    static byte[] point(int minute, int second, int extra) {
        // Latitude is degree 31, minute 30 shifted up one bit, then 0xC350 = 50000
        // hundred-thousandths of a minute, so 31 + 30.5 / 60 = 31.508333; extra is added to both
        // fractions so two points differ.
        return item(time(minute, second), 1, 31, 30 << 1, 0xC3, 0x50 + extra, 121, 28 << 1, 0, extra, 0, 10, 5);
    }

    void addExercise(byte kind, int code, byte type, byte[]... items) {
        band.addExercise(kind, StandInBand.exercisePayload(2024, 5, 6, code, type, items));
    }

    /**
     * The row may lack its end time when the sync latch opens, so this polls up to 400 times 50 ms
     * (20 s) and asserts the end time at the last read.
     */
    ExerciseStatisticData endedExercise(int code, long endTime) throws InterruptedException {
        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        long id = dao.getExerciseStatisticDataIdByExerciseCode(code);
        for (int i = 0; i < 400 && dao.loadExerciseStatisticDataById(id).getEndTime() != endTime; i++) {
            Thread.sleep(50);
        }
        ExerciseStatisticData data = dao.loadExerciseStatisticDataById(id);
        assertEquals(endTime, data.getEndTime());
        return data;
    }

    @Test
    public void outdoorRunIsStoredWithItsPointsAndHeartRate() throws Exception {
        byte kind = ApplicationLayer.KEY_EXERCISE_OUTDOOR_RUN;
        addExercise(kind, 7, BEGIN, time(600, 0));
        // Sport-info items read as (1, steps, distance, 0, ...): 50 + 60 = 110 steps and 40 + 45 =
        // 85 m, the totals asserted below.
        addExercise(kind, 7, INFO, item(time(600, 30), 1, 50, 40, 0, 3), item(time(601, 0), 1, 60, 45, 0, 4));
        addExercise(kind, 7, HRP, item(time(600, 30), 1, 140), item(time(601, 0), 1, 152));
        addExercise(kind, 7, POINT, point(600, 30, 0), point(601, 0, 1));
        addExercise(kind, 7, END, time(601, 30));
        WristbandManager.getInstance().Connect(BandLinkTest.ADDRESS);
        assertTrue(synced.await(20, TimeUnit.SECONDS));
        // HRP and sport-info packets raise no recorded event, so only begin, the two points and
        // end appear between the sync markers.
        assertEquals("[sync begin, begin, point, point, end, sync end]", events.toString());

        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        // Minute 601, second 30 of the END packet is 10:01:30 on the payload's date.
        ExerciseStatisticData run = endedExercise(7, UtilDate.getSpecialTimestampsByDate(2024, 5, 6, 10, 1, 30));
        // Type 2 for an outdoor run; the indoor run stores 1 and the outdoor cycle 3 in the test
        // further down.
        assertEquals(2, run.getExerciseType());
        assertEquals(UtilDate.getSpecialTimestampsByDate(2024, 5, 6, 10, 0, 0), run.getStartTime());
        assertEquals(85, run.getTotalDistance());
        assertEquals(110, run.getTotalStep());
        assertEquals(1, dao.loadExerciseStatisticDataByDate(2024, 5).size());
        assertEquals(2, dao.loadExercisePointDataByExerciseId(run.getId()).size());
        assertEquals(31.508333, dao.loadExercisePointDataByExerciseId(run.getId()).get(0).getLatitude(), 1e-6);
        List<ExerciseHrpData> heartRates = dao.loadExerciseHrpDataByExerciseId(run.getId());
        assertEquals(2, heartRates.size());
        // Heart rates above 127 are stored as the band sent them (one unsigned byte).
        assertEquals(140, heartRates.get(0).getHrpValue());
        assertEquals(152, heartRates.get(1).getHrpValue());
        // The larger of the two samples, 140 and 152.
        assertEquals(152, run.getMaxHrp());
    }

    @Test
    public void outdoorRunStoresEachIntervalsSpeed() throws Exception {
        byte kind = ApplicationLayer.KEY_EXERCISE_OUTDOOR_RUN;
        addExercise(kind, 7, BEGIN, time(600, 0));
        addExercise(kind, 7, INFO, item(time(600, 30), 1, 50, 40, 0, 3), item(time(601, 0), 1, 60, 45, 0, 4),
                item(time(601, 30), 1, 70, 60, 0, 5));
        addExercise(kind, 7, END, time(601, 30));
        WristbandManager.getInstance().Connect(BandLinkTest.ADDRESS);
        assertTrue(synced.await(20, TimeUnit.SECONDS));

        ExerciseStatisticData run = endedExercise(7, UtilDate.getSpecialTimestampsByDate(2024, 5, 6, 10, 1, 30));
        List<ExerciseSportInfoData> infos = GlobalGreenDAO.getInstance().loadExerciseSportInfoDataByExerciseId(run.getId());
        assertEquals(3, infos.size());
        // 45 m and 60 m in the 30 s up to the second and third record; the first ends no interval.
        assertEquals(0, infos.get(0).getSpeed(), 1e-9);
        assertEquals(1.5, infos.get(1).getSpeed(), 1e-9);
        assertEquals(2.0, infos.get(2).getSpeed(), 1e-9);
        // The largest interval speed, from the third record.
        assertEquals(2.0, run.getMaxSpeed(), 1e-9);
    }

    @Test
    public void averageHeartRateIsTheMeanOfTheSamples() throws Exception {
        byte[] kinds = {ApplicationLayer.KEY_EXERCISE_INDOOR_RUN, ApplicationLayer.KEY_EXERCISE_OUTDOOR_RUN,
                ApplicationLayer.KEY_EXERCISE_OUTDOOR_CYCLE};
        // Three exercises of different kinds with codes 10 to 12, starting at 10:00, 10:10 and
        // 10:20 and each ending 40 s later.
        for (int i = 0; i < 3; i++) {
            int minute = 600 + 10 * i;
            addExercise(kinds[i], 10 + i, BEGIN, time(minute, 0));
            addExercise(kinds[i], 10 + i, HRP, item(time(minute, 10), 1, 70), item(time(minute, 20), 1, 80),
                    item(time(minute, 30), 1, 90));
            addExercise(kinds[i], 10 + i, END, time(minute, 40));
        }
        WristbandManager.getInstance().Connect(BandLinkTest.ADDRESS);
        assertTrue(synced.await(20, TimeUnit.SECONDS));

        for (int i = 0; i < 3; i++) {
            ExerciseStatisticData exercise = endedExercise(10 + i, UtilDate.getSpecialTimestampsByDate(2024, 5, 6, 10, 10 * i, 40));
            assertEquals(90, exercise.getMaxHrp());
            // The mean of 70, 80 and 90 is 80 and the maximum is 90, for each kind.
            assertEquals(80, exercise.getAverHrp());
        }
    }

    @Test
    public void indoorRunAndOutdoorCycleAreStored() throws Exception {
        byte indoor = ApplicationLayer.KEY_EXERCISE_INDOOR_RUN;
        addExercise(indoor, 8, BEGIN, time(480, 0));
        // Distances 30 + 35 give the 65 m total asserted for the indoor run.
        addExercise(indoor, 8, INFO, item(time(480, 30), 1, 40, 30, 0, 2), item(time(481, 0), 1, 45, 35, 0, 3));
        addExercise(indoor, 8, HRP, item(time(480, 30), 1, 90), item(time(481, 0), 1, 95));
        addExercise(indoor, 8, END, time(481, 10));
        byte cycle = ApplicationLayer.KEY_EXERCISE_OUTDOOR_CYCLE;
        addExercise(cycle, 9, BEGIN, time(900, 0));
        addExercise(cycle, 9, POINT, point(900, 10, 0), point(900, 20, 2));
        addExercise(cycle, 9, HRP, item(time(900, 10), 1, 120), item(time(900, 20), 1, 135));
        addExercise(cycle, 9, END, time(900, 40));
        WristbandManager.getInstance().Connect(BandLinkTest.ADDRESS);
        assertTrue(synced.await(20, TimeUnit.SECONDS));
        // Exercises come in the order they were added; the indoor run has no point packets, so its
        // begin is followed straight by its end.
        assertEquals("[sync begin, begin, end, begin, point, point, end, sync end]", events.toString());

        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        // Minute 481 plus 10 s is 08:01:10, and minute 900 below is 15:00.
        ExerciseStatisticData run = endedExercise(8, UtilDate.getSpecialTimestampsByDate(2024, 5, 6, 8, 1, 10));
        assertEquals(1, run.getExerciseType());
        assertEquals(65, run.getTotalDistance());
        assertEquals(2, dao.loadExerciseHrpDataByExerciseId(run.getId()).size());
        ExerciseStatisticData ride = endedExercise(9, UtilDate.getSpecialTimestampsByDate(2024, 5, 6, 15, 0, 40));
        assertEquals(3, ride.getExerciseType());
        assertEquals(2, dao.loadExercisePointDataByExerciseId(ride.getId()).size());
        assertEquals(135, dao.loadExerciseHrpDataByExerciseId(ride.getId()).get(1).getHrpValue());
        // Both exercises start in May 2024, so the month list holds two rows.
        assertEquals(2, dao.loadExerciseStatisticDataByDate(2024, 5).size());
    }
}
