/*
 * Binds exercise summary records to list rows, one row per record, showing its start date, a type
 * image, the distance and the total duration. Rows are inflated once and then reused through a
 * view holder kept in each row's tag. The adapter keeps the list it is given, not a copy, so a
 * caller that changes that list must call notifyDataSetChanged to refresh the rows.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class ExerciseHistoryItemAdapter extends BaseAdapter {
    private static final String TAG = "ExerciseHistoryItemAdapter";
    private static boolean D = true;

    private List<ExerciseStatisticData> statisticDatas;
    private Context context;
    private LayoutInflater inflater;
    private ExerciseCalculationUtils mCalculationUtils;

    public ExerciseHistoryItemAdapter(List<ExerciseStatisticData> statisticDatas, Context context) {
        this.context = context;
        this.mCalculationUtils = ExerciseCalculationUtils.getInstance(context);
        this.statisticDatas = statisticDatas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return statisticDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return statisticDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id stops pointing at the same record once the list is
        // reordered or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder mViewHolder = null;

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are looked up once and stored in a holder; a recycled row brings its holder back
        // through getTag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.listitem_exercise_data, null);
            mViewHolder.tvRecordDate = (TextView) view.findViewById(R.id.tvRecordDate);
            mViewHolder.ivSceneType = (ImageView) view.findViewById(R.id.ivSceneType);
            mViewHolder.tvItemDistance = (TextView) view.findViewById(R.id.tvItemDistance);
            mViewHolder.tvRunDetailTimerValue = (TextView) view.findViewById(R.id.tvRunDetailTimerValue);

            view.setTag(mViewHolder);
        } else {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        }

        ExerciseStatisticData s = statisticDatas.get(position);

        // Start times are stored in seconds, which is why they are multiplied by 1000L to get
        // milliseconds before a Date is built.
        if (D) {
            Log.d(TAG, "time = " + s.getStartTime() * 1000L);
        }
        String time = UtilDate.getStringFromDate(new Date(s.getStartTime() * 1000L), "yyyy-MM-dd");
        int exerciseType = s.getExerciseType();
        DecimalFormat df = new DecimalFormat("######0.00");
        // The distance is divided by 1000 and shown with two decimals and at least one integer
        // digit, so 1234 gives "1.23" and 500 gives "0.50".
        String distance = df.format(s.getTotalDistance() / 1000.0).toString();
        String totalDuration = mCalculationUtils.showTimeCount(s.getTotalDuration());

        mViewHolder.tvRecordDate.setText(time);
        // The drawable level is set to the exercise type, so the image shown for each type depends
        // on the levels the drawable defines.
        mViewHolder.ivSceneType.setImageLevel(exerciseType);
        mViewHolder.tvItemDistance.setText(distance);
        mViewHolder.tvRunDetailTimerValue.setText(totalDuration);
        return view;
    }

    private class ViewHolder {
        private TextView tvRecordDate;
        private ImageView ivSceneType;
        private TextView tvItemDistance;
        private TextView tvRunDetailTimerValue;
    }

}
