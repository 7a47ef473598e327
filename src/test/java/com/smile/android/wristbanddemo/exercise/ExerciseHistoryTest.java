package com.smile.android.wristbanddemo.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import com.smile.android.wristbanddemo.WristbandHomeReportFragment;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerExerciseOutdoorCyclePacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerExerciseOutdoorRunPacket;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.UtilDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** J6: the report tab's exercise lists and the exercise detail, fed through the exercise sync. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ExerciseHistoryTest {
    private static final byte BEGIN = (byte) 0xF1, END = (byte) 0xF2, POINT = (byte) 0xF3, INFO = (byte) 0xF5;
    private static final DecimalFormat DF = new DecimalFormat("######0.00");

    private Context mContext;
    private ExerciseCalculationUtils mCalc;

    @Before
    public void setUp() throws Exception {
        // The singleton keeps the database of the first test that made it.
        Field f = ExerciseCalculationUtils.class.getDeclaredField("calculationUtils");
        f.setAccessible(true);
        f.set(null, null);
        mContext = RuntimeEnvironment.getApplication();
        GlobalGreenDAO.initial(mContext);
        mCalc = ExerciseCalculationUtils.getInstance(mContext);
    }

    @Test
    public void reportTabListsExercisesNewestFirstAndOpensTheirDetail() throws Exception {
        Calendar today = Calendar.getInstance();
        // An outdoor run at 08:00: five info records a minute apart, 144 m, 180 steps, 10 kcal each,
        // and a track of three points; an outdoor cycle at 18:00 with three points.
        sync(run(today, 1, BEGIN, item(480 * 60)));
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        for (int i = 1; i <= 5; i++) {
            info.write(item(480 * 60 + i * 60, 1, 180, 144, 10000 >> 8, 10000 & 0xFF));
        }
        sync(run(today, 5, INFO, info.toByteArray()));
        sync(run(today, 3, POINT, point(480 * 60 + 60, 31, 30, 0, 121, 20, 0, 3),
                point(480 * 60 + 180, 31, 30, 40000, 121, 20, 30000, 3),
                point(480 * 60 + 300, 31, 31, 0, 121, 20, 90000, 3)));
        sync(run(today, 1, END, item(480 * 60 + 300)));
        syncCycle(cycle(today, 1, BEGIN, item(1080 * 60)));
        syncCycle(cycle(today, 3, POINT, point(1080 * 60 + 10, 22, 10, 0, 113, 50, 0, 6),
                point(1080 * 60 + 70, 22, 10, 30000, 113, 50, 40000, 9),
                point(1080 * 60 + 130, 22, 10, 60000, 113, 50, 80000, 7)));
        syncCycle(cycle(today, 1, END, item(1080 * 60 + 130)));
        final GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        final int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH) + 1;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<ExerciseStatisticData> list = dao.loadExerciseStatisticDataByDate(year, month);
                return list.size() == 2 && list.get(0).getTotalDuration() > 0 && list.get(1).getTotalDuration() > 0;
            }
        });
        List<ExerciseStatisticData> stored = dao.loadExerciseStatisticDataByDate(year, month);
        ExerciseStatisticData run = stored.get(0), cycle = stored.get(1);
        assertEquals(720, run.getTotalDistance());
        assertEquals(240, run.getTotalDuration());

        FragmentActivity main = openReportTab();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        for (int listId : new int[]{R.id.lvHistoryWeekItem, R.id.lvHistoryMonthItem}) {
            ListView lv = waitForRows(main, listId, 2);
            assertRow(lv, 0, date, 3, DF.format(cycle.getTotalDistance() / 1000.0), "00:02:00");
            assertRow(lv, 1, date, 2, "0.72", "00:04:00");
        }

        // The run's detail: map track and statistics.
        ListView monthList = (ListView) main.findViewById(R.id.lvHistoryMonthItem);
        FragmentActivity detail = openRow(main, monthList, 1);
        MapView mapView = (MapView) detail.findViewById(R.id.mvBaiduMap);
        final BaiduMap map = mapView.getMap();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getOverlays().size() == 3;
            }
        });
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
        String speed = DF.format(cycle.getAverSpeed() * 3600 / 1000);
        assertText(detail, R.id.tvDetailNum0Value, speed);
        assertText(detail, R.id.tvDetailNum0Unit, mContext.getString(R.string.run_speed1_name));
        assertText(detail, R.id.tvDetailNum2Value, DF.format(cycle.getTotalDistance() / 1000.0));
        assertEquals(View.GONE, detail.findViewById(R.id.rlDetailNum4).getVisibility());
        assertText(detail, R.id.tvDetailStatisticNum0Value, speed);
        assertText(detail, R.id.tvDetailStatisticNum0Unit, "km/h");
        assertText(detail, R.id.tvDetailStatisticNum4Value, DF.format(cycle.getMaxSpeed() * 3600 / 1000));
    }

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
        for (int i = 0; i < days.length; i++) {
            long start = UtilDate.getSpecialTimestampsByDate(days[i][0], days[i][1], days[i][2], 9, 0, 0);
            GlobalGreenDAO.getInstance().saveStartExerciseStatisticData(new ExerciseStatisticData(null, "u", i + 1, 2, 1,
                    start, start + 60, 60, 1000, 0, 0, 0.0, 0.0, 0, 0, 0, 0, new Date()));
        }
        Bundle args = new Bundle();
        args.putInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_YEAR, 2026);
        args.putInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_MONTH, 12);
        args.putInt(ExerciseHistoryMonthFragment.EXTRAS_DATE_DAY, 31);
        ExerciseHistoryWeekFragment week = new ExerciseHistoryWeekFragment();
        week.setArguments(args);
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, week).commitNow();
        ListView lv = waitForRows(a, R.id.lvHistoryWeekItem, 2);
        assertRow(lv, 0, "2027-01-02", 2, "1.00", "00:01:00");
        assertRow(lv, 1, "2026-12-27", 2, "1.00", "00:01:00");
    }

    private static FragmentActivity openReportTab() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WristbandHomeReportFragment()).commitNow();
        return a;
    }

    private FragmentActivity openRow(FragmentActivity main, ListView lv, int position) throws Exception {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExerciseDetailActivity.class.getName(), intent.getComponent().getClassName());
        final FragmentActivity detail = Robolectric.buildActivity(ExerciseDetailActivity.class, intent).setup().get();
        final String epoch = ((TextView) detail.findViewById(R.id.tvDetailTimePoint)).getText().toString();
        // Both fragments load on their own threads; wait until both show the record's start time.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String a = ((TextView) detail.findViewById(R.id.tvDetailTimePoint)).getText().toString();
                String b = ((TextView) detail.findViewById(R.id.ivDetailStatisticTimePoint)).getText().toString();
                return a.equals(b) && !a.startsWith("1970");
            }
        });
        return detail;
    }

    private void assertRow(ListView lv, int position, String date, int level, String distance, String duration) {
        View row = lv.getAdapter().getView(position, null, lv);
        assertEquals(date, ((TextView) row.findViewById(R.id.tvRecordDate)).getText().toString());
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
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", false);
    }

    private void sync(byte[] data) {
        ApplicationLayerExerciseOutdoorRunPacket packet = new ApplicationLayerExerciseOutdoorRunPacket();
        assertTrue(packet.parseData(data));
        mCalc.calcOutdoorRunData(packet);
    }

    private void syncCycle(byte[] data) {
        ApplicationLayerExerciseOutdoorCyclePacket packet = new ApplicationLayerExerciseOutdoorCyclePacket();
        assertTrue(packet.parseData(data));
        mCalc.calcOutdoorCycleData(packet);
    }

    private static byte[] run(Calendar day, int count, byte type, byte[]... items) {
        return packet(day, 1, count, type, items);
    }

    private static byte[] cycle(Calendar day, int count, byte type, byte[]... items) {
        return packet(day, 2, count, type, items);
    }

    /** The 7-byte exercise header (date, exercise code, data type, version 1, item count), then the items. */
    private static byte[] packet(Calendar day, int code, int count, byte type, byte[]... items) {
        int year = day.get(Calendar.YEAR) - 2000, month = day.get(Calendar.MONTH) + 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(year << 1 | month >> 3);
        out.write((month & 7) << 5 | day.get(Calendar.DAY_OF_MONTH));
        out.write(code >> 8);
        out.write(code);
        out.write(type);
        out.write(1);
        out.write(count);
        for (byte[] item : items) {
            out.write(item, 0, item.length);
        }
        return out.toByteArray();
    }

    /** An item's time (minute of the day, second) followed by the given bytes. */
    private static byte[] item(int secondOfDay, int... rest) {
        byte[] b = new byte[3 + rest.length];
        b[0] = (byte) (secondOfDay / 60 >> 8);
        b[1] = (byte) (secondOfDay / 60);
        b[2] = (byte) (secondOfDay % 60);
        for (int i = 0; i < rest.length; i++) {
            b[3 + i] = (byte) rest[i];
        }
        return b;
    }

    /** A track point north-east: degrees, whole minutes and 1/100000 minutes; altitude 10, the given speed. */
    private static byte[] point(int secondOfDay, int latDeg, int latMin, int latFrac, int lonDeg, int lonMin, int lonFrac, int speed) {
        return item(secondOfDay, 1, latDeg, latMin << 1 | latFrac >> 16, latFrac >> 8, latFrac,
                lonDeg, lonMin << 1 | lonFrac >> 16, lonFrac >> 8, lonFrac, 0, 10, speed);
    }
}
