package com.smile.android.wristbanddemo.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.Today;
import com.smile.android.wristbanddemo.WristbandMainActivity;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.band.StandInBand;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseSportInfoData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The report tab's exercise lists and the exercise detail, fed through the exercise sync. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseHistoryTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:07";
    /**
     * Packet types and exercise kinds come from ApplicationLayer, so the payloads built here use
     * whatever values the app parses.
     */
    private static final byte BEGIN = ApplicationLayer.PARAM_EXERCISE_DATA_BEGIN, END = ApplicationLayer.PARAM_EXERCISE_DATA_END,
            POINT = ApplicationLayer.PARAM_EXERCISE_DATA_POINT, INFO = ApplicationLayer.PARAM_EXERCISE_DATA_SPORT_INFO;
    private static final byte RUN = ApplicationLayer.KEY_EXERCISE_OUTDOOR_RUN, CYCLE = ApplicationLayer.KEY_EXERCISE_OUTDOOR_CYCLE;
    /**
     * Two decimals with at least one integer digit, as in 0.72 and 1.00; the expected distance and
     * speed texts are formatted with it.
     */
    private static final DecimalFormat DF = new DecimalFormat("######0.00");

    private Context mContext;
    private StandInBand mBand;
    private Calendar mToday;

    @Before
    public void setUp() throws Exception {
        // The singleton keeps the database of the first test that made it.
        Field f = ExerciseCalculationUtils.class.getDeclaredField("calculationUtils");
        f.setAccessible(true);
        // The field is static, so set takes null as the object; the next getInstance then builds a
        // new instance bound to this test's database.
        f.set(null, null);
        mContext = RuntimeEnvironment.getApplication();
        // The package manager reports Bluetooth LE as present and the shadowed adapter is switched
        // on before the band connects.
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mBand = StandInBand.install(ADDRESS, "Band");
        // mToday is the date add stamps on every band payload.
        mToday = Today.settled();
    }

    @Test
    public void reportTabListsExercisesNewestFirstAndOpensTheirDetail() throws Exception {
        Calendar today = mToday;
        // The band holds an outdoor run at 08:00 (five info records a minute apart, 144 m, 180
        // steps, 10 kcal each, and a track of three points) and an outdoor cycle at 18:00 with
        // three points; connecting syncs them.
        add(RUN, 1, BEGIN, item(480 * 60));
        // 480 * 60 is 08:00 as a second of the day and 1080 * 60 is 18:00; code 1 marks the run's
        // records and 2 the cycle's. Each info item after the time is 1, 180 steps, 144 m, then
        // calories 10000 split as 10000 >> 8 = 39 and 10000 & 0xFF = 16, big-endian.
        add(RUN, 1, INFO, item(480 * 60 + 60, 1, 180, 144, 10000 >> 8, 10000 & 0xFF),
                item(480 * 60 + 120, 1, 180, 144, 10000 >> 8, 10000 & 0xFF),
                item(480 * 60 + 180, 1, 180, 144, 10000 >> 8, 10000 & 0xFF),
                item(480 * 60 + 240, 1, 180, 144, 10000 >> 8, 10000 & 0xFF),
                item(480 * 60 + 300, 1, 180, 144, 10000 >> 8, 10000 & 0xFF));
        // Latitude goes from 31 deg 30 min to 30.4 min to 31 deg 31 min, longitude from 121 deg 20
        // min to 20.3 min to 20.9 min.
        add(RUN, 1, POINT, point(480 * 60 + 60, 31, 30, 0, 121, 20, 0, 3),
                point(480 * 60 + 180, 31, 30, 40000, 121, 20, 30000, 3),
                point(480 * 60 + 300, 31, 31, 0, 121, 20, 90000, 3));
        add(RUN, 1, END, item(480 * 60 + 300));
        add(CYCLE, 2, BEGIN, item(1080 * 60));
        add(CYCLE, 2, POINT, point(1080 * 60 + 10, 22, 10, 0, 113, 50, 0, 6),
                point(1080 * 60 + 70, 22, 10, 30000, 113, 50, 40000, 9),
                point(1080 * 60 + 130, 22, 10, 60000, 113, 50, 80000, 7));
        add(CYCLE, 2, END, item(1080 * 60 + 130));
        // Connect starts the band sync; the latch is counted down when the exercise sync end is
        // reported.
        final CountDownLatch synced = new CountDownLatch(1);
        WristbandManager.getInstance().registerCallback(new WristbandManagerCallback() {
            @Override
            public void onExerciseDataSyncEnd() {
                synced.countDown();
            }
        });
        WristbandManager.getInstance().Connect(ADDRESS);
        assertTrue(synced.await(20, TimeUnit.SECONDS));
        final GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        final int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH) + 1;
        // Waits for two rows and a positive duration on each, not just for the two rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<ExerciseStatisticData> list = dao.loadExerciseStatisticDataByDate(year, month);
                return list.size() == 2 && list.get(0).getTotalDuration() > 0 && list.get(1).getTotalDuration() > 0;
            }
        });
        List<ExerciseStatisticData> stored = dao.loadExerciseStatisticDataByDate(year, month);
        // The DAO returns this month's rows run first, the reverse of the lists' newest-first
        // order.
        ExerciseStatisticData run = stored.get(0), cycle = stored.get(1);
        // 720 m is five info records of 144 m; 240 s is the four minutes between the first and
        // last info records at +60 and +300.
        assertEquals(720, run.getTotalDistance());
        assertEquals(240, run.getTotalDuration());
        assertTrue(cycle.getTotalDistance() > 0);

        FragmentActivity main = openReportTab();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        for (int listId : new int[]{R.id.lvHistoryWeekItem, R.id.lvHistoryMonthItem}) {
            ListView lv = waitForRows(main, listId, 2);
            // Row 0 is the cycle at 18:00 and row 1 the run at 08:00; both exercises are today, so
            // the week and month lists show the same two rows. The cycle's 00:02:00 is the 120 s
            // from its first point at +10 to its last at +130.
            assertRow(lv, 0, date, 3, DF.format(cycle.getTotalDistance() / 1000.0), "00:02:00");
            assertRow(lv, 1, date, 2, "0.72", "00:04:00");
        }

        // The run's detail: map track and statistics.
        ListView monthList = (ListView) main.findViewById(R.id.lvHistoryMonthItem);
        // Position 1 is the run; openRow returns once both detail fragments have loaded.
        FragmentActivity detail = openRow(main, monthList, 1);
        MapView mapView = (MapView) detail.findViewById(R.id.mvBaiduMap);
        final BaiduMap map = mapView.getMap();
        // Three overlays once drawn: a marker at the first point, a marker at the last, then the
        // track line, as the casts below assume.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getOverlays().size() == 3;
            }
        });
        // Expected positions are recomputed from the stored points with the same GPS-source
        // conversion, and must equal the positions on the map.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        List<ExercisePointData> points = dao.loadExercisePointDataByExerciseId(run.getId());
        assertEquals(3, points.size());
        LatLng[] track = new LatLng[3];
        for (int i = 0; i < 3; i++) {
            converter.coord(new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()));
            track[i] = converter.convert();
        }
        List<OverlayOptions> overlays = map.getOverlays();
        assertLatLng(track[0], ((MarkerOptions) overlays.get(0)).getPosition());
        assertLatLng(track[2], ((MarkerOptions) overlays.get(1)).getPosition());
        List<LatLng> line = ((PolylineOptions) overlays.get(2)).getPoints();
        assertEquals(3, line.size());
        for (int i = 0; i < 3; i++) {
            assertLatLng(track[i], line.get(i));
        }
        // Pace 5'33": 240 s over 0.72 km is 333.3 s per km, 5 min 33 s. 50.00 kcal is five records
        // of 10000 cal, and 900 equals five records of 180 steps.
        assertText(detail, R.id.tvDetailNum0Value, "0.72");
        assertText(detail, R.id.tvDetailNum1Value, "00:04:00");
        assertText(detail, R.id.tvDetailNum2Value, "5'33\"");
        assertText(detail, R.id.tvDetailNum3Value, "50.00");
        assertText(detail, R.id.tvDetailStatisticNum0Value, "0.72");
        assertText(detail, R.id.tvDetailStatisticNum0Unit, "km");
        assertText(detail, R.id.tvDetailStatisticNum1Value, "00:04:00");
        assertText(detail, R.id.tvDetailStatisticNum2Value, "50.00");
        assertText(detail, R.id.tvDetailStatisticNum3Value, "900");
        assertText(detail, R.id.tvDetailStatisticNum5Value, "5'33\"");

        // The cycle's detail shows speed in km/h where the run shows pace.
        detail = openRow(main, monthList, 0);
        // Speed times 3600 / 1000 gives the km/h the cycle's detail shows.
        String speed = DF.format(cycle.getAverSpeed() * 3600 / 1000);
        assertText(detail, R.id.tvDetailNum0Value, speed);
        assertText(detail, R.id.tvDetailNum0Unit, mContext.getString(R.string.run_speed1_name));
        assertText(detail, R.id.tvDetailNum2Value, DF.format(cycle.getTotalDistance() / 1000.0));
        // Calories: 60 kg (the default) x km x 0.6142 kcal, kept in cal and shown in kcal.
        String kcal = DF.format((int) (60 * cycle.getTotalDistance() * 0.6142) / 1000.0);
        // The int cast drops fractions of a calorie before the division: 1000 m gives 36852 cal,
        // shown as 36.85.
        assertText(detail, R.id.tvDetailNum3Value, kcal);
        assertEquals(View.GONE, detail.findViewById(R.id.rlDetailNum4).getVisibility());
        assertText(detail, R.id.tvDetailStatisticNum0Value, speed);
        assertText(detail, R.id.tvDetailStatisticNum0Unit, "km/h");
        assertText(detail, R.id.tvDetailStatisticNum3Value, kcal);
        // Maximum speed, converted to km/h the same way as the average.
        assertText(detail, R.id.tvDetailStatisticNum4Value, DF.format(cycle.getMaxSpeed() * 3600 / 1000));
    }

    @Test
    public void trackFilterKeepsItsWindowInsideAFourPointTrack() {
        List<Map<String, Object>> track = new ArrayList<>();
        // Longitude is the same for every point, so it must come out unchanged.
        for (double lat : new double[]{1, 5, 2, 8}) {
            Map<String, Object> point = new HashMap<>();
            point.put("LAT", lat);
            point.put("LON", 10.0);
            track.add(point);
        }
        // The filter rewrites LAT inside the given list. Position 1 takes 2 from {1, 5, 2}.
        // Position 2 is expected to give 2 as well, which fits a window already holding the
        // filtered value, {2, 2, 8}, rather than the raw {5, 2, 8}.
        ExerciseCalculationUtils.getInstance(mContext).optimalPointByAverageMedianFilteringAlgorithm(track);
        // Windows of 1, 3, 3 and 1 points; the one at position 2 is points 1 to 3.
        assertEquals(4, track.size());
        double[] expected = {1, 2, 2, 8};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], (double) track.get(i).get("LAT"), 1e-9);
            assertEquals(10.0, (double) track.get(i).get("LON"), 1e-9);
        }
    }

    @Test
    public void limitingFilterDropsAGlitchJustBeforeTheEnd() {
        // The fourth point is 100 m off, so the last two intervals are both too fast for a run.
        List<Map<String, Object>> run = track(31.0, 31.00005, 31.0001, 31.0011, 31.00015);
        // The glitch is removed from the list itself, and the points on either side of it stay.
        ExerciseCalculationUtils.getInstance(mContext).optimalPointByLimitingFilter(run, 2);
        assertLats(run, 31.0, 31.00005, 31.0001, 31.00015);
    }

    @Test
    public void limitingFilterDropsEachOfTwoGlitches() {
        // Glitches at positions 2 and 5 among normal steps of 5.6 m, or 11.2 m across a removed
        // point; after the first is dropped, the second must still be found.
        List<Map<String, Object>> run = track(31.0, 31.00005, 31.0011, 31.00015, 31.0002, 31.0012, 31.0003, 31.00035);
        ExerciseCalculationUtils.getInstance(mContext).optimalPointByLimitingFilter(run, 2);
        assertLats(run, 31.0, 31.00005, 31.00015, 31.0002, 31.0003, 31.00035);
    }

    @Test
    public void indoorRunCadenceCountsTheStepsOfEveryInterval() {
        // Records a minute apart with 100 steps each: 200 steps in the two minutes after the first.
        List<ExerciseSportInfoData> infos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            infos.add(new ExerciseSportInfoData(null, 1, 60 * i, 1, 100, 80, 5000, 0.0, new Date()));
        }
        // Frequency 100 is steps per minute: 200 steps over 2 minutes. calcCurIndoorShow gets null
        // as its first argument.
        assertEquals(100, ExerciseCalculationUtils.getInstance(mContext).calcCurIndoorShow(null, infos).getFrequency());
    }

    @Test
    public void leavingTheDetailBeforeItsLoadEndsIsQuiet() throws Exception {
        // A statistics row starting at 09:00 on 27 December 2026 is saved straight into the
        // database, and its id goes to the detail screen.
        long start = UtilDate.getSpecialTimestampsByDate(2026, 12, 27, 9, 0, 0);
        long id = GlobalGreenDAO.getInstance().saveStartExerciseStatisticData(new ExerciseStatisticData(null, "u", 1, 2, 1,
                start, start + 60, 60, 1000, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        // History type 2 and the row's id travel as extras to the detail activity.
        Intent intent = new Intent(mContext, ExerciseDetailActivity.class)
                .putExtra("ExericseBundleHistoryType", 2).putExtra("ExericseBundleHistoryId", id);
        // The database stays busy (its helper's lock is held) until the user has left the detail, so
        // both fragments' loads end after that.
        Field helper = GlobalGreenDAO.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        List<Thread> loaders = new ArrayList<>();
        synchronized (helper.get(GlobalGreenDAO.getInstance())) {
            ActivityController<ExerciseDetailActivity> detail = Robolectric.buildActivity(ExerciseDetailActivity.class, intent).setup();
            // Polls every 10 ms for up to 20 s until two live threads have ExerciseDetail in their
            // stacks, taken as the two fragments' loaders; the list is rebuilt each round so
            // finished threads drop out.
            for (long end = System.currentTimeMillis() + 20000; loaders.size() < 2; Thread.sleep(10)) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                loaders.clear();
                for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    if (Arrays.toString(t.getValue()).contains("ExerciseDetail")) loaders.add(t.getKey());
                }
            }
            // The activity is destroyed while the lock is still held, so neither load has finished
            // yet.
            detail.pause().stop().destroy();
        }
        // Leaving the synchronized block released the lock; each loader gets up to 20 s to finish
        // its now unblocked load.
        for (Thread loader : loaders) {
            loader.join(20000);
        }
        // Runs whatever the loaders posted to the main thread after the activity was gone; the
        // test passes if none of it throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With nothing stored for this month, the month list ends up hidden and its empty view shown.
     */
    @Test
    public void emptyMonthShowsItsEmptyView() throws Exception {
        final FragmentActivity main = openReportTab();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View empty = main.findViewById(R.id.rlHistoryMonthNull);
                return empty != null && empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.lvHistoryMonthItem).getVisibility());
    }

    @Test
    public void weekAcrossMonthEndListsOnlyItsSevenDays() throws Exception {
        // Thursday 31 December 2026: the week runs from Sunday 27 December to Saturday 2 January.
        int[][] days = {{2026, 12, 26}, {2026, 12, 27}, {2027, 1, 2}, {2027, 1, 3}};
        // Sat 26 Dec and Sun 3 Jan lie just outside the week, while 27 Dec and 2 Jan are inside.
        // The 60 and 1000 saved in each row come back as 00:01:00 and 1.00.
        for (int i = 0; i < days.length; i++) {
            long start = UtilDate.getSpecialTimestampsByDate(days[i][0], days[i][1], days[i][2], 9, 0, 0);
            GlobalGreenDAO.getInstance().saveStartExerciseStatisticData(new ExerciseStatisticData(null, "u", i + 1, 2, 1,
                    start, start + 60, 60, 1000, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        }
        // The week fragment is given the date under the month fragment's extra keys; 31 December
        // selects the week.
        Bundle args = new Bundle();
        args.putInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_YEAR, 2026);
        args.putInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_MONTH, 12);
        args.putInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_DAY, 31);
        ExerciseHistoryWeekFragment week = new ExerciseHistoryWeekFragment();
        week.setArguments(args);
        // A bare FragmentActivity hosts the fragment; commitNow attaches it before the rows are
        // awaited.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, week).commitNow();
        ListView lv = waitForRows(a, R.id.lvHistoryWeekItem, 2);
        // Newest first, so 2 January 2027 comes before 27 December 2026 across the year boundary.
        assertRow(lv, 0, "2027-01-02", 2, "1.00", "00:01:00");
        assertRow(lv, 1, "2026-12-27", 2, "1.00", "00:01:00");
    }

    /** The app's main screen, on its report tab. */
    private static FragmentActivity openReportTab() {
        FragmentActivity a = Robolectric.buildActivity(WristbandMainActivity.class).setup().get();
        a.findViewById(R.id.llFriends).performClick();
        return a;
    }

    private FragmentActivity openRow(FragmentActivity main, ListView lv, int position) throws Exception {
        // The row view is built fresh from the adapter, and position doubles as the id argument.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // The click asks to start the detail; the shadow hands back that intent so the test can
        // build the activity from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExerciseDetailActivity.class.getName(), intent.getComponent().getClassName());
        final FragmentActivity detail = Robolectric.buildActivity(ExerciseDetailActivity.class, intent).setup().get();
        final String epoch = ((TextView) detail.findViewById(R.id.tvDetailTimePoint)).getText().toString();
        // Both fragments load on their own threads; wait until both show the record's start time.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String a = ((TextView) detail.findViewById(R.id.tvDetailTimePoint)).getText().toString();
                String b = ((TextView) detail.findViewById(R.id.ivDetailStatisticTimePoint)).getText().toString();
                // Both fragments must show the same start time, no longer a 1970 date, the year a
                // zero timestamp formats to.
                return a.equals(b) && !a.startsWith("1970");
            }
        });
        return detail;
    }

    /** A track along 121 E, a point a second; 0.00005 degrees of latitude are 5.6 m. */
    private static List<Map<String, Object>> track(double... lats) {
        List<Map<String, Object>> track = new ArrayList<>();
        for (int i = 0; i < lats.length; i++) {
            Map<String, Object> point = new HashMap<>();
            // The point's index, stored as a Long, is its second.
            point.put("TimeStamp", (long) i);
            point.put("LAT", lats[i]);
            point.put("LON", 121.0);
            track.add(point);
        }
        return track;
    }

    private static void assertLats(List<Map<String, Object>> track, double... lats) {
        // The size is checked first, so a wrongly dropped or kept point shows up as a count
        // mismatch.
        assertEquals(lats.length, track.size());
        for (int i = 0; i < lats.length; i++) {
            assertEquals(lats[i], (double) track.get(i).get("LAT"), 1e-9);
        }
    }

    private void assertRow(ListView lv, int position, String date, int level, String distance, String duration) {
        // A new row view for each check, built with no view to reuse.
        View row = lv.getAdapter().getView(position, null, lv);
        assertEquals(date, ((TextView) row.findViewById(R.id.tvRecordDate)).getText().toString());
        // The scene icon's drawable level tells the exercise kinds apart: 3 for the cycle and 2
        // for the run in the main test.
        assertEquals(level, ((ImageView) row.findViewById(R.id.ivSceneType)).getDrawable().getLevel());
        assertEquals(distance, ((TextView) row.findViewById(R.id.tvItemDistance)).getText().toString());
        assertEquals(duration, ((TextView) row.findViewById(R.id.tvRunDetailTimerValue)).getText().toString());
    }

    private static void assertText(FragmentActivity a, int id, String expected) {
        assertEquals(expected, ((TextView) a.findViewById(id)).getText().toString());
    }

    private static void assertLatLng(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    private static ListView waitForRows(final FragmentActivity a, final int id, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView lv = (ListView) a.findViewById(id);
                return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == rows;
            }
        });
        return (ListView) a.findViewById(id);
    }

    /** Runs the main looper until the condition holds; the screens load on worker threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 20 s, idling the main looper between polls so results posted
        // from worker threads are applied; one last idle after success runs anything the final
        // step queued.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void add(byte kind, int code, byte type, byte[]... items) {
        // Wraps the items with today's date, the exercise code and the packet type into one
        // payload the band will serve.
        mBand.addExercise(kind, StandInBand.exercisePayload(mToday.get(Calendar.YEAR), mToday.get(Calendar.MONTH) + 1,
                mToday.get(Calendar.DAY_OF_MONTH), code, type, items));
    }

    /** An item's time (minute of the day, second) followed by the given bytes. */
    private static byte[] item(int secondOfDay, int... rest) {
        // Three time bytes: minute of the day high, minute low, then second. 28860 s (08:01) is
        // minute 481 = 0x01E1, giving 0x01, 0xE1, 0.
        byte[] b = new byte[3 + rest.length];
        b[0] = (byte) (secondOfDay / 60 >> 8);
        b[1] = (byte) (secondOfDay / 60);
        b[2] = (byte) (secondOfDay % 60);
        for (int i = 0; i < rest.length; i++) {
            // The cast keeps only each value's low byte.
            b[3 + i] = (byte) rest[i];
        }
        return b;
    }

    /** A track point north-east: degrees, whole minutes and 1/100000 minutes; altitude 10, the given speed. */
    private static byte[] point(int secondOfDay, int latDeg, int latMin, int latFrac, int lonDeg, int lonMin, int lonFrac, int speed) {
        // Flag 1, degrees, then minutes shifted left with bit 16 of the fraction in bit 0, then
        // the fraction's middle and low bytes; longitude follows the same way, then altitude 0, 10
        // and speed. A fraction of 90000 = 0x15F90 gives bit 0 = 1, then 0x5F and 0x90; bit 7
        // stays clear.
        return item(secondOfDay, 1, latDeg, latMin << 1 | latFrac >> 16, latFrac >> 8, latFrac,
                lonDeg, lonMin << 1 | lonFrac >> 16, lonFrac >> 8, lonFrac, 0, 10, speed);
    }
}
