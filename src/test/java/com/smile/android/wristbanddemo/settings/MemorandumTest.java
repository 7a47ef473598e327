/*
 * Tests of the memorandum screen. They cover editing a slot through MemorandumSetActivity, the
 * bytes sent to the band, the rows kept through GlobalGreenDAO, and the text, date and switch
 * shown. They also cover the screen with no link, when the band reports its slots, and after the
 * screen is closed. open builds the screen and waits for its loading thread. editSlotOne then taps
 * slot one, runs the editor activity by hand and feeds its result back through the shadow.
 * lastSent and stored read back what reached the band and the database, and tests poll both with
 * SettingsBand.waitFor.
 */
package com.smile.android.wristbanddemo.settings;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.band.StandInBand;
import com.smile.android.wristbanddemo.greendao.bean.MemorandumData;
import com.smile.android.wristbanddemo.memorandum.MemorandumSetActivity;
import com.smile.android.wristbanddemo.memorandum.WristbandSettingMemorandumActivity;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Memorandum. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemorandumTest {
    Application app;
    StandInBand band;
    /**
     * Set by open and kept so tests can reach the screen's views and destroy it through the
     * controller.
     */
    WristbandSettingMemorandumActivity activity;
    ActivityController<WristbandSettingMemorandumActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        band = SettingsBand.start(app);
    }

    WristbandSettingMemorandumActivity open() throws Exception {
        controller = Robolectric.buildActivity(WristbandSettingMemorandumActivity.class).setup();
        activity = controller.get();
        // The stored slots are loaded on a thread; the screen takes taps once they are shown.
        Field isFirst = WristbandSettingMemorandumActivity.class.getDeclaredField("isFirst");
        // The flag is private, so it is read by reflection. Renaming isFirst in the activity makes
        // open fail with NoSuchFieldException.
        isFirst.setAccessible(true);
        SettingsBand.waitFor(() -> !isFirst.getBoolean(activity));
        return activity;
    }

    /** Taps slot one, edits it in MemorandumSetActivity and hands the result back. */
    void editSlotOne(String content, boolean clear) throws Exception {
        activity.findViewById(R.id.llMemorandumOne).performClick();
        // The tap starts the editor for a result. Its intent is taken so the editor can be built
        // from the same extras.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        MemorandumSetActivity set = Robolectric.buildActivity(MemorandumSetActivity.class, started.intent).setup().get();
        if (clear) {
            set.findViewById(R.id.btnMemorandumClear).performClick();
        } else {
            ((EditText) set.findViewById(R.id.etMemorandumContent)).setText(content);
            set.findViewById(R.id.tvMemorandumDate).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The picker's month is zero-based, so 4 is May, and the screen later shows
            // 2031-05-06.
            date.updateDate(2031, 4, 6);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the dialog's listener update the editor before the next step.
            shadowOf(Looper.getMainLooper()).idle();
            set.findViewById(R.id.tvMemorandumTime).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(9, 30);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            set.findViewById(R.id.btnMemorandumSave).performClick();
        }
        // Both the save path and the clear path must finish the editor.
        assertTrue(set.isFinishing());
        Intent result = shadowOf(set).getResultIntent();
        // Delivers the editor's result code and intent to the memorandum screen. Without this call
        // the screen never sees the edit.
        shadowOf(activity).receiveResult(started.intent, shadowOf(set).getResultCode(), result);
    }

    byte[] lastSent() {
        return band.lastReceived(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SET_MEMORANDUM);
    }

    /**
     * Scans every stored row for the given numbering and returns null when none matches. Slot one
     * is stored under numbering 0.
     */
    MemorandumData stored(int numbering) {
        List<MemorandumData> list = GlobalGreenDAO.getInstance().loadAllMemorandumData();
        for (MemorandumData data : list) {
            if (data.getNumbering() == numbering) {
                return data;
            }
        }
        return null;
    }

    @Test
    public void editedSlotIsShownStoredSentSwitchedOffAndCleared() throws Exception {
        SettingsBand.connect();
        open();
        editSlotOne("Dentist", false);
        // The band frame and the database row are both written off the main thread, so the test
        // waits for both.
        SettingsBand.waitFor(() -> lastSent() != null && stored(0) != null);
        byte[] text = "Dentist".getBytes(StandardCharsets.UTF_8);
        // The header is traced from the edit: 0 is the slot numbering and 1 is the reminder flag.
        // Then come 31 from year 2031, 5 for May, 6 for the day, and 9 and 30 for the time. The
        // UTF-8 text starts at byte 7.
        assertArrayEquals(new byte[]{0, 1, 31, 5, 6, 9, 30}, Arrays.copyOf(lastSent(), 7));
        assertArrayEquals(text, Arrays.copyOfRange(lastSent(), 7, lastSent().length));
        assertEquals("Dentist", ((TextView) activity.findViewById(R.id.tvContentOne)).getText().toString());
        assertEquals("2031-05-06 09:30", ((TextView) activity.findViewById(R.id.tvTimestampOne)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbSwitchOne)).isChecked());
        assertTrue(stored(0).getIsRemind());
        assertEquals("Dentist", stored(0).getContent());

        ((CheckBox) activity.findViewById(R.id.cbSwitchOne)).performClick();
        // Byte 1 is the reminder flag, so waiting for 0 there matches the frame sent on
        // switch-off.
        SettingsBand.waitFor(() -> lastSent()[1] == 0 && !stored(0).getIsRemind());
        // A slot switched off goes to the band with no date and no content.
        assertArrayEquals(new byte[]{0, 0, -1, -1, -1, -1, -1}, lastSent());
        // Switching off keeps the content in the database; only the band frame leaves it out.
        assertEquals("Dentist", stored(0).getContent());

        editSlotOne(null, true);
        // Clearing sets the content to null and the time stamp to -1, and it blanks both text
        // views.
        SettingsBand.waitFor(() -> stored(0).getContent() == null);
        assertEquals(-1L, stored(0).getTimeStamp());
        assertEquals("", ((TextView) activity.findViewById(R.id.tvContentOne)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.tvTimestampOne)).getText().toString());
    }

    @Test
    public void disconnectedSlotIsStoredWithRemindOff() throws Exception {
        // There is no connect call here, so the band is not linked.
        open();
        editSlotOne("Gym", false);
        // The screen reuses one toast, so each text is seen as it shows.
        Set<String> toasts = new HashSet<>();
        // The 20-second cap makes a missing toast end the loop instead of hanging the test.
        long end = System.currentTimeMillis() + 20000;
        String connect = app.getString(R.string.please_connect_band);
        while (!toasts.contains(connect) && System.currentTimeMillis() < end) {
            // One posted task runs per pass and the latest toast text is sampled after it. Idling
            // the whole looper at once would leave only the last text.
            shadowOf(Looper.getMainLooper()).runOneTask();
            toasts.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
            Thread.sleep(5);
        }
        // The switch shows the reminder off, as it is stored.
        SettingsBand.waitFor(() -> stored(0) != null && !((CheckBox) activity.findViewById(R.id.cbSwitchOne)).isChecked());
        assertFalse(stored(0).getIsRemind());
        assertEquals("Gym", stored(0).getContent());
        // Nothing reached the band for this key.
        assertNull(lastSent());
        assertTrue(toasts.contains(connect));
    }

    @Test
    public void bandReportRefreshesTheSlots() throws Exception {
        // The band holds a slot before the screen opens. Index 1 is the second slot, shown in the
        // Two views. Month 7 appears as 07 on screen, so this call takes calendar months, unlike
        // the picker.
        band.addMemorandum(1, true, 2031, 7, 8, 18, 5, "Call mum");
        open();
        // Connecting after open means the band's report arrives while the screen is listening.
        SettingsBand.connect();
        TextView two = activity.findViewById(R.id.tvContentTwo);
        SettingsBand.waitFor(() -> "Call mum".equals(two.getText().toString()));
        assertEquals("2031-07-08 18:05", ((TextView) activity.findViewById(R.id.tvTimestampTwo)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbSwitchTwo)).isChecked());
    }

    @Test
    public void closedScreenNoLongerTakesBandEvents() throws Exception {
        open();
        // The screen is fully destroyed before the connect. The check below expects that no
        // connect_disconnect toast appears from it.
        controller.pause().stop().destroy();
        SettingsBand.connect();
        SettingsBand.waitFor(() -> true);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.connect_disconnect)));
    }
}
