/*
 * Checks that the raw data viewer shows each stored record type on its own page, with each row
 * being the detail string of its record. The test saves rows through the shared storage singleton
 * and opens the activity. It then makes each pager page current in turn, idling the main looper so
 * that page's list is built before its items are read back as strings.
 */
package com.smile.android.wristbanddemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.RealsilFragmentPagerAdapter;
import com.smile.android.wristbanddemo.utility.WristbandCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The raw data viewer lists the stored sport, sleep, heart-rate and blood-pressure rows. */
@RunWith(RobolectricTestRunner.class)
public class WristbandDebugRawDataActivityTest {

    private GlobalGreenDAO mDao;

    // The application initialises the storage, as it does on start.
    @Before
    public void setUp() {
        mDao = GlobalGreenDAO.getInstance();
    }

    @Test
    public void pagesListStoredRows() {
        // Day 2 is built and saved before day 1, so a list kept in save order would fail the first
        // assertion.
        SportData sport2 = new SportData(null, 2024, 5, 2, 8, 0, 500, 0, 20, 300, new Date());
        SportData sport1 = new SportData(null, 2024, 5, 1, 3, 0, 1200, 0, 45, 800, new Date());
        SleepData sleep = new SleepData(null, 2024, 5, 1, 1380, 2, new Date());
        HrpData hrp = new HrpData(null, 2024, 5, 1, 600, 72, 0L, new Date());
        BpData bp = new BpData(null, 2024, 5, 1, 610, 80, 120, 0L, new Date());
        mDao.saveSportData(sport2);
        mDao.saveSportData(sport1);
        mDao.saveSleepData(sleep);
        mDao.saveHrpData(hrp);
        mDao.saveBpData(bp);

        List<List<String>> pages = shownPages();
        // Sport rows come in day order, whatever the save order.
        assertEquals(Arrays.asList(WristbandCalculator.toDetailString(sport1),
                WristbandCalculator.toDetailString(sport2)), pages.get(0));
        assertEquals(Arrays.asList(WristbandCalculator.toDetailString(sleep)), pages.get(1));
        assertEquals(Arrays.asList(WristbandCalculator.toDetailString(hrp)), pages.get(2));
        assertEquals(Arrays.asList(WristbandCalculator.toDetailString(bp)), pages.get(3));
        // Minute 600 of the day is 10 h 0 min, which the row prints as 10:00.
        assertEquals("2024-05-01 10:00: heart rate 72", pages.get(2).get(0));
        // The record is given 80 before 120, yet the row reads 120/80; its minute 610 is 10 h 10
        // min.
        assertEquals("2024-05-01 10:10: blood pressure 120/80", pages.get(3).get(0));
    }

    // Opens the activity (it must open on the sport page), then shows each page and reads its list.
    private List<List<String>> shownPages() {
        WristbandDebugRawDataActivity activity =
                Robolectric.buildActivity(WristbandDebugRawDataActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpWristDebugRawData);
        assertEquals(0, pager.getCurrentItem());
        RealsilFragmentPagerAdapter adapter = (RealsilFragmentPagerAdapter) pager.getAdapter();
        // Four pages, one for each record type compared in the test.
        assertEquals(4, adapter.getCount());
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each page is made current and the looper idled before reading, so the fragment the
            // adapter returns has its view and list in place.
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter list = ((ListView) adapter.getItem(i).getView().findViewById(R.id.lvRawData)).getAdapter();
            List<String> rows = new ArrayList<>();
            // Rows are read through the list adapter's items, which the cast expects to be
            // strings.
            for (int j = 0; j < list.getCount(); j++) {
                rows.add((String) list.getItem(j));
            }
            pages.add(rows);
        }
        return pages;
    }
}
