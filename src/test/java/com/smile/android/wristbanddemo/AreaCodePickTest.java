package com.smile.android.wristbanddemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.smile.android.wristbanddemo.view.AreaCode.AreaCodeAdapter;
import com.smile.android.wristbanddemo.view.AreaCode.IndexView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AreaCodePickTest {
    @Test
    public void indexScrollsToGroupAndPickReturnsCode() {
        Activity activity = Robolectric.buildActivity(WristbandAreaCodeActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        IndexView index = (IndexView) activity.findViewById(R.id.indexView);
        AreaCodeAdapter adapter = (AreaCodeAdapter) list.getAdapter();
        // touch the letter "T" in the index column
        int letters = 0;
        String last = null;
        int tPos = -1, tLetter = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            String g = adapter.getItem(i).getGroupName();
            if (!g.equals(last)) { if (g.equals("T")) { tLetter = letters; tPos = i; } letters++; last = g; }
        }
        float y = (tLetter + 0.5f) * index.getHeight() / letters;
        long t = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(tPos, lm.findFirstVisibleItemPosition());
        assertEquals("T", adapter.getItem(tPos).getGroupName());
        // pick the first row of the group
        list.findViewHolderForAdapterPosition(tPos).itemView.performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(adapter.getItem(tPos).getCode(), result.getStringExtra("code"));
    }
}
