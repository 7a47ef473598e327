/*
 * Edits one memorandum slot. onCreate reads the slot's content, seconds timestamp and numbering
 * from the starting extras and builds mCalendar from them. The date and time pickers change
 * mCalendar in place and refresh both labels. Save returns the content and the calendar time in
 * whole seconds, Clear returns a cleared flag with null content and -1, and both close the
 * activity with the numbering it received.
 */
package com.smile.android.wristbanddemo.memorandum;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.utility.UtilDate;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import java.util.Calendar;

/**
 * Edits one memorandum slot: content, date and time. Save or clear returns result 5002 with
 * flagCLEAN, flagContent, flagTimeStamp and flagNumbering to WristbandSettingMemorandumActivity.
 */
public class MemorandumSetActivity extends SwipeBackActivity implements View.OnClickListener {
    private static final String TAG = "MemorandumSetActivity";
    private static final boolean D = true;

    private ImageView mivBack;
    private EditText metContent;
    private TextView mtvDate;
    private TextView mtvTime;
    private Button mbtnSave;
    private Button mbtnClear;

    /**
     * Slot number read from the extras and sent back unchanged, so the caller knows which slot the
     * result belongs to.
     */
    private int mNumbering;
    /**
     * The one place that holds the chosen date and time: both pickers change it and Save reads it,
     * so no separate date or time fields are kept.
     */
    private Calendar mCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memorandum_set);
        // getExtras returns null when the intent has no extras, so the activity must be started
        // with them or the next line throws.
        Bundle bundle = getIntent().getExtras();
        String content = bundle.getString("flagContent");
        // If flagTimeStamp is missing it falls back to -1, the unset marker, and not to 0.
        long timeStamp = bundle.getLong("flagTimeStamp", -1L);
        // getInt gives 0 when flagNumbering is missing, so a missing value quietly edits slot 0.
        mNumbering = bundle.getInt("flagNumbering");
        if (D) Log.d(TAG, "numbering = " + mNumbering + ", timeStamp = " + timeStamp);
        // An unset slot (-1) starts from the current time.
        mCalendar = timeStamp == -1L ? Calendar.getInstance() : UtilDate.getSpecialDateByTimesTamps(timeStamp);

        mivBack = (ImageView) findViewById(R.id.ivMemorandumSetBack);
        metContent = (EditText) findViewById(R.id.etMemorandumContent);
        mtvDate = (TextView) findViewById(R.id.tvMemorandumDate);
        mtvTime = (TextView) findViewById(R.id.tvMemorandumTime);
        mbtnSave = (Button) findViewById(R.id.btnMemorandumSave);
        mbtnClear = (Button) findViewById(R.id.btnMemorandumClear);
        metContent.setText(content);
        mivBack.setOnClickListener(this);
        mtvDate.setOnClickListener(this);
        mtvTime.setOnClickListener(this);
        mbtnSave.setOnClickListener(this);
        mbtnClear.setOnClickListener(this);
        updateDateTime();
    }

    private void updateDateTime() {
        mtvDate.setText(UtilDate.getDateFromCalendar(mCalendar, "yyyy-MM-dd"));
        mtvTime.setText(UtilDate.getDateFromCalendar(mCalendar, "HH:mm"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMemorandumSetBack:
                finish();
                break;
            case R.id.tvMemorandumDate:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based like Calendar's, so it is passed on
                        // unchanged; the hour and minute already set are kept.
                        mCalendar.set(year, month, dayOfMonth);
                        updateDateTime();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tvMemorandumTime:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mCalendar.set(Calendar.MINUTE, minute);
                        updateDateTime();
                    }
                }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true).show();
                break;
            case R.id.btnMemorandumSave:
                // Seconds and milliseconds are zeroed so the saved time falls on a whole minute:
                // for 10:30:45.123 the result is the 10:30:00 instant, and dividing the millis by
                // 1000 then gives exact seconds.
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);
                returnResult(false, metContent.getText().toString(), mCalendar.getTimeInMillis() / 1000);
                break;
            case R.id.btnMemorandumClear:
                // Clear returns flagCLEAN true with null content and -1, the unset timestamp.
                returnResult(true, null, -1L);
                break;
            default:
                break;
        }
    }

    private void returnResult(boolean isClean, String content, long timeStamp) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("flagCLEAN", isClean);
        bundle.putString("flagContent", content);
        bundle.putLong("flagTimeStamp", timeStamp);
        bundle.putInt("flagNumbering", mNumbering);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // Back only calls finish, with no setResult, so in that case the caller gets
        // RESULT_CANCELED and no extras.
        setResult(5002, intent);
        finish();
    }

    @Override
    protected boolean onInterceptTouchEvent(boolean enable) {
        return false;
    }
}
