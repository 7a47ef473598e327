/*
 * Shows one month's exercise records as a list, newest first, or an empty-state panel when there
 * are none. onCreateView finds the views, then init reads the year and month from the arguments,
 * attaches an adapter to an empty list and starts a background load. The loaded rows reach the
 * main thread through sendMessage and mHandler, which refill the shared list. Tapping a row opens
 * the detail screen with that record's id and type.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import java.util.ArrayList;
import java.util.List;

public class ExerciseHistoryMonthFragment extends Fragment {
    private static final String TAG = "ExerciseHistoryMonthFragment";
    private static final boolean D = true;

    /**
     * Argument keys; the week fragment reads its year, month and day through these same constants.
     */
    public static final String EXTRAS_MODE_TIME = "MODE_TIME";
    public static final String EXTRAS_DATE = "DATE";
    public static final String EXTRAS_DATE_YEAR = "DATE_YEAR";
    public static final String EXTRAS_DATE_MONTH = "DATE_MONTH";
    public static final String EXTRAS_DATE_DAY = "DATE_DAY";

    private static final int MSG_FIND_DATA_SUCCESS = 1;

    private Toast mToast;

    private TextView tvHistoryMonthHead;
    private ListView lvHistoryMonthItem;
    private RelativeLayout rlHistoryMonthNull;


    /**
     * Filled from the fragment arguments; the month is 1-based, as it is passed to the query and
     * shown in the heading.
     */
    private int mYear, mMonth, mDay;
    private GlobalGreenDAO mGlobalGreenDAO;
    private ExerciseHistoryItemAdapter historyItemAdapter;
    /**
     * This one list is read by both the adapter and the click listener, and mHandler only changes
     * it in place, so a position in the view matches an index here.
     */
    private List<ExerciseStatisticData> statisticDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInsanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise_history_month, container, false);
        // Order matters: init uses the views that initUI finds, and initEvent reads the list that
        // init creates.
        initUI(view);
        init();
        initEvent();
        return view;
    }

    private void initUI(View view) {
        tvHistoryMonthHead = (TextView) view.findViewById(R.id.tvHistoryMonthHead);
        lvHistoryMonthItem = (ListView) view.findViewById(R.id.lvHistoryMonthItem);
        rlHistoryMonthNull = (RelativeLayout) view.findViewById(R.id.rlHistoryMonthNull);
    }

    private void init() {
        // getArguments must be non-null; a missing key reads as 0.
        mYear = getArguments().getInt(EXTRAS_DATE_YEAR);
        mMonth = getArguments().getInt(EXTRAS_DATE_MONTH);
        mDay = getArguments().getInt(EXTRAS_DATE_DAY);
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        statisticDatas = new ArrayList<>();
        historyItemAdapter = new ExerciseHistoryItemAdapter(statisticDatas, getActivity());
        lvHistoryMonthItem.setAdapter(historyItemAdapter);

        // The month is not zero-padded, so a month of 5 ends the heading with "/5".
        tvHistoryMonthHead.setText(mYear + "/" + mMonth);

        // The database query runs off the main thread. The adapter's list and the views are only
        // updated later, in mHandler, after MSG_FIND_DATA_SUCCESS.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ExerciseStatisticData> tempDatas = mGlobalGreenDAO.loadExerciseStatisticDataByDate(mYear, mMonth);
                List<ExerciseStatisticData> rows = new ArrayList<>();
                if (D)
                    Log.d(TAG, "tempDatas.size() = " + tempDatas.size());
                // Copying backwards reverses the query order, so the last record returned comes
                // first in the list.
                for (int i = tempDatas.size() - 1; i >= 0; i--) {
                    rows.add(tempDatas.get(i));
                }
                sendMessage(MSG_FIND_DATA_SUCCESS, rows, -1, -1);
            }
        }).start();
    }

    private void initEvent() {
        lvHistoryMonthItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into statisticDatas because the adapter shows that
                // same list in the same order.
                ExerciseStatisticData s = statisticDatas.get(position);
                int exerciseType = s.getExerciseType();
                long item_id = s.getId();

                Intent intent = new Intent(getActivity(), ExerciseDetailActivity.class);
                // These extra keys are spelled as they stand; whatever reads them must use the
                // identical strings.
                intent.putExtra("ExericseBundleHistoryType", exerciseType);
                intent.putExtra("ExericseBundleHistoryId", item_id);
                startActivity(intent);
            }
        });
    }

    /**
     * Reuses a single Toast, so repeated calls replace its text instead of queuing new toasts.
     */
    private void showToast(String msg) {
        if (mToast == null)
            mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        else
            mToast.setText(msg);
        mToast.show();
    }

    private void showToast(int msgId) {
        if (mToast == null)
            mToast = Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT);
        else
            mToast.setText(msgId);
        mToast.show();
    }

    /**
     * Created along with the fragment, so it is bound to the looper of the thread that constructs
     * the fragment, and its messages run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIND_DATA_SUCCESS:
                    // The list is cleared and refilled in place rather than replaced, because the
                    // adapter holds a reference to this exact list.
                    statisticDatas.clear();
                    statisticDatas.addAll((List<ExerciseStatisticData>) msg.obj);
                    if (statisticDatas.size() > 0) {
                        rlHistoryMonthNull.setVisibility(View.GONE);
                        lvHistoryMonthItem.setVisibility(View.VISIBLE);
                        historyItemAdapter.notifyDataSetChanged();
                    } else {
                        rlHistoryMonthNull.setVisibility(View.VISIBLE);
                        lvHistoryMonthItem.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Passing -1 for arg1 or arg2, or null for object, means "not set", so those fields keep their
     * defaults from Message.obtain; because of this a real value of -1 cannot be sent.
     */
    public void sendMessage(int type, Object object, int arg1, int arg2) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = type;
            if (arg1 != -1) {
                msg.arg1 = arg1;
            }
            if (arg2 != -1) {
                msg.arg2 = arg2;
            }
            if (object != null) {
                msg.obj = object;
            }
            mHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }
}
