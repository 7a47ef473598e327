/*
 * Robolectric tests of GlobalGreenDAO on a database built by initial in each setUp. They cover the
 * date-stamp filters used for cloud upload, the month list of exercises, lookups that find
 * nothing, and the rules under which saving a row with the same key replaces the stored one
 * instead of adding another. exercise builds the exercise rows these tests save.
 */
package com.smile.android.wristbanddemo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseHrpData;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseSportInfoData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

/** The GlobalGreenDAO queries the sync, exercise and memorandum jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalGreenDAOTest {

    private GlobalGreenDAO mDao;

    @Before
    public void setUp() {
        GlobalGreenDAO.initial(RuntimeEnvironment.getApplication());
        mDao = GlobalGreenDAO.getInstance();
    }

    /**
     * A row with a null id, the given code, startTime passed in two places and zero totals; the
     * code is what the DAO's code lookup and replace rule go by.
     */
    private static ExerciseStatisticData exercise(int code, long startTime) {
        return new ExerciseStatisticData(null, "user", code, 2, 1, startTime, startTime, 0, 0, 0, 0,
                0.0, 0.0, 0, 0, 0, 0, new Date());
    }

    // Cloud upload takes the rows stored at or after the last sync stamp.
    @Test
    public void byDateLoadsRowsStoredSinceTheStamp() {
        mDao.saveSportData(new SportData(null, 2024, 5, 1, 1, 0, 100, 0, 5, 70, new Date(1000)));
        mDao.saveSportData(new SportData(null, 2024, 5, 1, 2, 0, 200, 0, 9, 140, new Date(5000)));
        mDao.saveSleepData(new SleepData(null, 2024, 5, 1, 60, 1, new Date(1000)));
        mDao.saveSleepData(new SleepData(null, 2024, 5, 1, 90, 2, new Date(5000)));
        mDao.saveHrpData(new HrpData(null, 2024, 5, 1, 60, 70, 0L, new Date(1000)));
        mDao.saveHrpData(new HrpData(null, 2024, 5, 1, 70, 80, 0L, new Date(5000)));
        mDao.saveBpData(new BpData(null, 2024, 5, 1, 60, 70, 110, 0L, new Date(1000)));
        mDao.saveBpData(new BpData(null, 2024, 5, 1, 70, 80, 120, 0L, new Date(5000)));

        // The filter includes its bound: Date(5000) matches the row stamped 5000, Date(0) both
        // rows, Date(5001) none.
        List<SportData> sport = mDao.loadSportDataByDate(new Date(5000));
        assertEquals(1, sport.size());
        assertEquals(200, sport.get(0).getStepCount());
        assertEquals(2, mDao.loadSportDataByDate(new Date(0)).size());
        assertEquals(0, mDao.loadSportDataByDate(new Date(5001)).size());
        assertEquals(2, mDao.loadSleepDataByDate(new Date(5000)).get(0).getMode());
        assertEquals(80, mDao.loadHrpDataByDate(new Date(5000)).get(0).getValue());
        assertEquals(120, mDao.loadBpDataByDate(new Date(5000)).get(0).getHighValue());
        assertEquals(0, mDao.loadHrpDataByDate(new Date(5001)).size() + mDao.loadBpDataByDate(new Date(5001)).size()
                + mDao.loadSleepDataByDate(new Date(5001)).size());
    }

    // Exercise history lists a month's exercises by start time, edges included.
    @Test
    public void monthListHoldsExercisesStartedInThatMonth() {
        long lastOfDecember = UtilDate.getSpecialTimestampsByDate(2023, 12, 31, 23, 59, 59);
        long firstOfJanuary = UtilDate.getSpecialTimestampsByDate(2024, 1, 1, 0, 0, 0);
        long lastOfJanuary = UtilDate.getSpecialTimestampsByDate(2024, 1, 31, 23, 59, 59);
        long firstOfFebruary = UtilDate.getSpecialTimestampsByDate(2024, 2, 1, 0, 0, 0);
        // Saved out of order and across both month edges, so the query must filter and sort by
        // start time.
        mDao.saveStartExerciseStatisticData(exercise(1, lastOfJanuary));
        mDao.saveStartExerciseStatisticData(exercise(2, firstOfFebruary));
        mDao.saveStartExerciseStatisticData(exercise(3, firstOfJanuary));
        mDao.saveStartExerciseStatisticData(exercise(4, lastOfDecember));

        List<ExerciseStatisticData> january = mDao.loadExerciseStatisticDataByDate(2024, 1);
        assertEquals(2, january.size());
        // Ascending start time, though firstOfJanuary was saved after lastOfJanuary.
        assertEquals(firstOfJanuary, january.get(0).getStartTime());
        assertEquals(lastOfJanuary, january.get(1).getStartTime());
        List<ExerciseStatisticData> december = mDao.loadExerciseStatisticDataByDate(2023, 12);
        assertEquals(1, december.size());
        assertEquals(4, december.get(0).getExerciseCode());
        assertEquals(0, mDao.loadExerciseStatisticDataByDate(2024, 3).size());
    }

    // Exercise sync and the detail screen look exercises up by code and id.
    @Test
    public void lookupsThatFindNothing() {
        // -1 is the id for a code that is not stored.
        assertEquals(-1, mDao.getExerciseStatisticDataIdByExerciseCode(7));
        assertNull(mDao.loadExerciseStatisticDataById(99));
        assertEquals(0, mDao.loadExerciseSportInfoDataByExerciseId(99).size());
        assertEquals(0, mDao.loadExerciseHrpDataByExerciseId(99).size());
        assertEquals(0, mDao.loadExercisePointDataByExerciseId(99).size());
        // -3 for a row without an id, as for a row whose id 99 is not stored.
        assertEquals(-3, mDao.saveEndExerciseStatisticData(exercise(7, 100)));
        ExerciseStatisticData unknown = new ExerciseStatisticData(99L, "user", 7, 2, 1, 100, 100, 0, 0, 0, 0,
                0.0, 0.0, 0, 0, 0, 0, new Date());
        assertEquals(-3, mDao.saveEndExerciseStatisticData(unknown));
        assertEquals(0, mDao.loadAllMemorandumData().size());
    }

    // Band and cloud syncs send the same rows again; exercises are found again by their code.
    @Test
    public void sameTimeSaveReplaces() {
        // Same year, month, day and offset 3 as the next row, so the second save returns the same
        // id and its 150 steps replace 100.
        long first = mDao.saveSportData(new SportData(null, 2024, 5, 1, 3, 0, 100, 0, 5, 70, new Date()));
        long again = mDao.saveSportData(new SportData(null, 2024, 5, 1, 3, 0, 150, 0, 7, 90, new Date()));
        mDao.saveSportData(new SportData(null, 2024, 5, 1, 4, 0, 10, 0, 1, 7, new Date()));
        List<SportData> sport = mDao.loadAllSportData();
        assertEquals(2, sport.size());
        assertEquals(first, again);
        assertEquals(150, sport.get(0).getStepCount());

        // Memoranda with the same numbering 1 replace each other even with different timestamps;
        // the last save's content and flag remain.
        mDao.saveMemorandumData(new MemorandumData(null, 1000L, 1, true, "a"));
        mDao.saveMemorandumData(new MemorandumData(null, 2000L, 1, false, "b"));
        List<MemorandumData> memos = mDao.loadAllMemorandumData();
        assertEquals(1, memos.size());
        assertEquals("b", memos.get(0).getContent());
        assertEquals(false, memos.get(0).getIsRemind());

        // Same code and start time give back the same id; after a later start with the same code,
        // the code lookup gives the later row's id.
        long id = mDao.saveStartExerciseStatisticData(exercise(5, 100));
        assertEquals(id, mDao.saveStartExerciseStatisticData(exercise(5, 100)));
        long later = mDao.saveStartExerciseStatisticData(exercise(5, 900));
        assertEquals(later, mDao.getExerciseStatisticDataIdByExerciseCode(5));

        // Points and heart-rate samples with the same exercise id and time 100 replace each other,
        // so one row of each remains, holding the second values.
        mDao.saveExercisePointData(new ExercisePointData(null, id, 100, 121.0, 31.0, 10, 5, 0, new Date()));
        mDao.saveExercisePointData(new ExercisePointData(null, id, 100, 121.5, 31.5, 12, 6, 1, new Date()));
        mDao.saveExerciseHrpData(new ExerciseHrpData(null, id, 100, 0, 90, new Date()));
        mDao.saveExerciseHrpData(new ExerciseHrpData(null, id, 100, 0, 95, new Date()));
        assertEquals(31.5, mDao.loadExercisePointDataByExerciseId(id).get(0).getLatitude(), 0);
        assertEquals(1, mDao.loadExercisePointDataByExerciseId(id).size());
        assertEquals(95, mDao.loadExerciseHrpDataByExerciseId(id).get(0).getHrpValue());

        // the end of an exercise updates its stored row
        mDao.saveExerciseSportInfoData(new ExerciseSportInfoData(null, id, 100, 0, 10, 8, 1, 0.0, new Date()));
        ExerciseSportInfoData info = mDao.loadExerciseSportInfoDataByExerciseId(id).get(0);
        info.setSpeed(2.5);
        // The loaded row carries its id, so saving it updates that row rather than adding one.
        mDao.saveExerciseSportInfoData(info);
        assertEquals(2.5, mDao.loadExerciseSportInfoDataByExerciseId(id).get(0).getSpeed(), 0);
        ExerciseStatisticData stored = mDao.loadExerciseStatisticDataById(id);
        stored.setTotalDistance(1234);
        // A row with a stored id returns that id instead of -3, and the new total distance is
        // kept.
        assertEquals(id, mDao.saveEndExerciseStatisticData(stored));
        assertEquals(1234, mDao.loadExerciseStatisticDataById(id).getTotalDistance());
    }
}
