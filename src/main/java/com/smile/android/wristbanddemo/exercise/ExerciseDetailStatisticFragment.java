/*
 * Shows the saved statistics of one exercise record in one of three layouts: indoor walking,
 * running or cycling, chosen by a type key in the fragment arguments. onCreateView binds the views
 * first, then init fills labels and placeholder values from the zeroed fields at once and starts a
 * worker thread. That thread loads an ExerciseStatisticData row by id through GlobalGreenDAO,
 * copies its numbers into the matching group of fields and startTime, and posts a message to
 * handlerUi. handlerUi then redraws the start time and the values on its own thread. The scene
 * fields and startTime are the state shared by the worker and the handler, and the message is the
 * hand-off between them.
 */
package com.smile.android.wristbanddemo.exercise;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * 运动详情统计界面
 */
public class ExerciseDetailStatisticFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ExerciseDetailStatisticFragment";
    /**
     * Gates the debug Log calls; both logging sites in this class check it first.
     */
    private static final boolean D = true;

    private GlobalGreenDAO mGlobalGreenDAO;
    private ExerciseCalculationUtils mCalculationUtils;
    /**
     * Only 1, 2 and 3 select a scene in init; any other value leaves the layout's defaults in
     * place and starts no load.
     */
    private int exerciseType;//历史记录中，收到的运动场景的key
    /**
     * The value -1 means no record: each worker returns before querying, so no message is sent and
     * the zero placeholders stay on screen.
     */
    private long exerciseId;//历史记录中，收到的运动记录的主键ID

    /**
     * Rows 1 to 9 of the statistic list. Indoor and run show rows 1 to 5, cycle shows rows 1 to 4,
     * and the code shown here always hides rows 6 to 9.
     */
    private RelativeLayout rlDetailStatisticNum1, rlDetailStatisticNum2, rlDetailStatisticNum3
            , rlDetailStatisticNum4, rlDetailStatisticNum5, rlDetailStatisticNum6, rlDetailStatisticNum7
            , rlDetailStatisticNum8, rlDetailStatisticNum9;

    /**
     * Row 0 is the headline figure: the step count for indoor, the distance for run, and the
     * average speed for cycle.
     */
    private TextView tvDetailStatisticNum0Value, tvDetailStatisticNum0Unit;
    private ImageView ivDetailStatisticSceneType;
    /**
     * Despite its prefix this is a TextView; upDateObtainTime writes the formatted start time of
     * the record into it.
     */
    private TextView ivDetailStatisticTimePoint;

    /**
     * Each row has a name, value and unit view. The upDate*UIParameter methods set the name and
     * unit once, and the upDate*UIValue methods set the value and may run twice.
     */
    private TextView tvDetailStatisticNum1Value, tvDetailStatisticNum1Name, tvDetailStatisticNum1Unit;
    private TextView tvDetailStatisticNum2Value, tvDetailStatisticNum2Name, tvDetailStatisticNum2Unit;
    private TextView tvDetailStatisticNum3Value, tvDetailStatisticNum3Name, tvDetailStatisticNum3Unit;
    private TextView tvDetailStatisticNum4Value, tvDetailStatisticNum4Name, tvDetailStatisticNum4Unit;
    private TextView tvDetailStatisticNum5Value, tvDetailStatisticNum5Name, tvDetailStatisticNum5Unit;
    private TextView tvDetailStatisticNum6Value, tvDetailStatisticNum6Name, tvDetailStatisticNum6Unit;
    private TextView tvDetailStatisticNum7Value, tvDetailStatisticNum7Name, tvDetailStatisticNum7Unit;
    private TextView tvDetailStatisticNum8Value, tvDetailStatisticNum8Name, tvDetailStatisticNum8Unit;
    private TextView tvDetailStatisticNum9Value, tvDetailStatisticNum9Name, tvDetailStatisticNum9Unit;

    //						--										数据值								--
    //室内
    private int indoorDistance = 0;//距离
    private int indoorDuration = 0;//持续时间
    /**
     * Shown divided by 1000 with two decimals, so 45600 is displayed as 45.60.
     */
    private int indoorCalories = 0;//卡路里
    private int indoorSteps = 0;//总步数
    /**
     * Derived as steps / duration * 60 and truncated to int; for example, 1200 steps over a
     * duration of 600 gives 120.
     */
    private int indoorFrequency = 0;//步频
    private int indoorStride = 0;//步幅

    //跑步
    private int runDistance = 0;//距离
    private int runDuration = 0;//持续时间
    private int runCalories = 0;//卡路里
    /**
     * Computed from the record's max speed as 16.666666666666668 / speed, so a speed of 4 gives
     * about 4.17. It stays 0 when the speed is not positive.
     */
    private double runMaxPace = 0;//最快配速
    private double runAverPace = 0;//平均配速
    private int runSteps = 0;//总步数

    //自行车
    private int cycleDistance = 0;//距离
    private int cycleDuration = 0;//持续时间
    private int cycleCalories = 0;//卡路里
    /**
     * Kept as the raw stored speed; upDateCycleUIValue converts it only for display, unlike the
     * run paces, which are converted at load time.
     */
    private double cycleMaxSpeed = 0;//最快速度
    private double cycleAverSpeed = 0;//平均速度

    /**
     * Start time in seconds; upDateObtainTime multiplies it by 1000 for Date. Until the load
     * finishes it is 0, so the label first shows the epoch start in the device time zone.
     */
    private Long startTime = 0L;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_exercise_detail_statistic, container, false);
        initUI(view);
        // init must run after initUI, because it writes labels and values into the views that
        // initUI binds.
        init();
        // Registers the row listeners last, once every row field is non-null.
        initEvent();
        return view;
    }

    /**
     * Binds every view by id; the layout must contain each id, since all later updates dereference
     * these fields without checks.
     */
    private void initUI(View view) {
        rlDetailStatisticNum1 = (RelativeLayout) view.findViewById(R.id.rlDetailStatisticNum1);
        rlDetailStatisticNum2 = (RelativeLayout) view.findViewById(R.id.rlDetailStatisticNum2);
        rlDetailStatisticNum3 = (RelativeLayout) view.findViewById(R.id.rlDetailStatisticNum3);
        rlDetailStatisticNum4 = (RelativeLayout) view.findViewById(R.id.rlDetailStatisticNum4);
        rlDetailStatisticNum5 = (RelativeLayout) view.findViewById(R.id.rlDetailStatisticNum5);
        rlDetailStatisticNum6 = (RelativeLayout) view.findViewById(R.id.rlDetailStatisticNum6);
        rlDetailStatisticNum7 = (RelativeLayout) view.findViewById(R.id.rlDetailStatisticNum7);
        rlDetailStatisticNum8 = (RelativeLayout) view.findViewById(R.id.rlDetailStatisticNum8);
        rlDetailStatisticNum9 = (RelativeLayout) view.findViewById(R.id.rlDetailStatisticNum9);

        tvDetailStatisticNum0Value = (TextView) view.findViewById(R.id.tvDetailStatisticNum0Value);
        tvDetailStatisticNum0Unit = (TextView) view.findViewById(R.id.tvDetailStatisticNum0Unit);
        ivDetailStatisticSceneType = (ImageView) view.findViewById(R.id.ivDetailStatisticSceneType);
        ivDetailStatisticTimePoint = (TextView) view.findViewById(R.id.ivDetailStatisticTimePoint);

        tvDetailStatisticNum1Value = (TextView) view.findViewById(R.id.tvDetailStatisticNum1Value);
        tvDetailStatisticNum1Name = (TextView) view.findViewById(R.id.tvDetailStatisticNum1Name);
        tvDetailStatisticNum1Unit = (TextView) view.findViewById(R.id.tvDetailStatisticNum1Unit);

        tvDetailStatisticNum2Value = (TextView) view.findViewById(R.id.tvDetailStatisticNum2Value);
        tvDetailStatisticNum2Name = (TextView) view.findViewById(R.id.tvDetailStatisticNum2Name);
        tvDetailStatisticNum2Unit = (TextView) view.findViewById(R.id.tvDetailStatisticNum2Unit);

        tvDetailStatisticNum3Value = (TextView) view.findViewById(R.id.tvDetailStatisticNum3Value);
        tvDetailStatisticNum3Name = (TextView) view.findViewById(R.id.tvDetailStatisticNum3Name);
        tvDetailStatisticNum3Unit = (TextView) view.findViewById(R.id.tvDetailStatisticNum3Unit);

        tvDetailStatisticNum4Value = (TextView) view.findViewById(R.id.tvDetailStatisticNum4Value);
        tvDetailStatisticNum4Name = (TextView) view.findViewById(R.id.tvDetailStatisticNum4Name);
        tvDetailStatisticNum4Unit = (TextView) view.findViewById(R.id.tvDetailStatisticNum4Unit);

        tvDetailStatisticNum5Value = (TextView) view.findViewById(R.id.tvDetailStatisticNum5Value);
        tvDetailStatisticNum5Name = (TextView) view.findViewById(R.id.tvDetailStatisticNum5Name);
        tvDetailStatisticNum5Unit = (TextView) view.findViewById(R.id.tvDetailStatisticNum5Unit);

        tvDetailStatisticNum6Value = (TextView) view.findViewById(R.id.tvDetailStatisticNum6Value);
        tvDetailStatisticNum6Name = (TextView) view.findViewById(R.id.tvDetailStatisticNum6Name);
        tvDetailStatisticNum6Unit = (TextView) view.findViewById(R.id.tvDetailStatisticNum6Unit);

        tvDetailStatisticNum7Value = (TextView) view.findViewById(R.id.tvDetailStatisticNum7Value);
        tvDetailStatisticNum7Name = (TextView) view.findViewById(R.id.tvDetailStatisticNum7Name);
        tvDetailStatisticNum7Unit = (TextView) view.findViewById(R.id.tvDetailStatisticNum7Unit);

        tvDetailStatisticNum8Value = (TextView) view.findViewById(R.id.tvDetailStatisticNum8Value);
        tvDetailStatisticNum8Name = (TextView) view.findViewById(R.id.tvDetailStatisticNum8Name);
        tvDetailStatisticNum8Unit = (TextView) view.findViewById(R.id.tvDetailStatisticNum8Unit);

        tvDetailStatisticNum9Value = (TextView) view.findViewById(R.id.tvDetailStatisticNum9Value);
        tvDetailStatisticNum9Name = (TextView) view.findViewById(R.id.tvDetailStatisticNum9Name);
        tvDetailStatisticNum9Unit = (TextView) view.findViewById(R.id.tvDetailStatisticNum9Unit);
    }

    private void init() {
        // getArguments is assumed non-null: the fragment must be created with a Bundle, or the
        // next line throws.
        Bundle localBundle = getArguments();
        // The keys must match the sender's spelling exactly, "ExericseBundleHistoryType" and
        // "ExericseBundleHistoryId"; an absent type falls back to running and an absent id falls
        // back to -1.
        exerciseType = localBundle.getInt("ExericseBundleHistoryType", 2);//通过Bundle传输运动类型(默认跑步)
        exerciseId = localBundle.getLong("ExericseBundleHistoryId", -1);//通过Bundle传输运动ID
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();//获得Global操作对象
        mCalculationUtils = ExerciseCalculationUtils.getInstance(getActivity());//获得计算公式工具类 

        // Runs before any load, so startTime is still 0 here; the handler calls it again once the
        // worker has filled startTime.
        upDateObtainTime();

        switch (exerciseType) {
            case 1://室内
                // Labels and visibility are set once on the main thread; only values change after
                // loading, so the handler never calls the Parameter methods.
                upDateIndoorUIParameter();
                // Shows the zero-valued fields as placeholders until the worker's message arrives.
                upDateIndoorUIValue();
                // The database query runs off the main thread; the worker only writes fields and
                // never touches views, leaving drawing to handlerUi.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (exerciseId == -1) {
                            return;
                        } else {
                            ExerciseStatisticData queryExerciseStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                            // A missing row ends the worker silently, with the same visible result
                            // as id -1: placeholders stay.
                            if (queryExerciseStatisticData == null) {
                                return;
                            }
                            indoorDistance = queryExerciseStatisticData.getTotalDistance();
                            indoorDuration = queryExerciseStatisticData.getTotalDuration();
                            indoorCalories = queryExerciseStatisticData.getTotalCalories();
                            indoorSteps = queryExerciseStatisticData.getTotalStep();
                            // The guard avoids dividing by a zero duration, which would give
                            // Infinity or NaN before the int cast.
                            if (indoorSteps != 0 && indoorDuration != 0) {
                                indoorFrequency = (int) (((double) indoorSteps / (double) indoorDuration) * 60.0);
                            } else {
                                indoorFrequency = 0;
                            }
                            indoorStride = queryExerciseStatisticData.getStride();

                            startTime = queryExerciseStatisticData.getStartTime();

                            // Passing -1, -1 and null leaves arg1, arg2 and obj unset; only the
                            // what code matters to the handler.
                            sendUIMessage(MSG_UI_INDOOR_DATA, null, -1, -1);
                        }
                    }
                }).start();
                break;
            case 2://跑步
                upDateRunUIParameter();
                upDateRunUIValue();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (exerciseId == -1) {
                            return;
                        } else {
                            ExerciseStatisticData queryExerciseStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                            if (queryExerciseStatisticData == null) {
                                return;
                            }
                            runDistance = queryExerciseStatisticData.getTotalDistance();
                            runDuration = queryExerciseStatisticData.getTotalDuration();
                            runCalories = queryExerciseStatisticData.getTotalCalories();
                            // The positive-speed check prevents division by zero; for example, a
                            // max speed of 5 gives 16.666666666666668 / 5, about 3.33.
                            if (queryExerciseStatisticData.getMaxSpeed() > 0) {//跑步最快配速
                                runMaxPace = (1 * 1.0) / (queryExerciseStatisticData.getMaxSpeed() * 1.0) * 16.666666666666668;
                            } else {
                                runMaxPace = 0;
                            }

                            if (queryExerciseStatisticData.getAverSpeed() > 0) {//跑步平均配速
                                // Same conversion as the max pace: an average speed of 2.5 gives
                                // about 6.67, which the debug log prints next to the input.
                                double tempAverSpeed = queryExerciseStatisticData.getAverSpeed() * 1.0;
                                runAverPace = (1 * 1.0) / tempAverSpeed * 16.666666666666668;
                                if (D) {
                                    Log.d(TAG, "tempAverSpeed = " + tempAverSpeed + ",runAverPace = " + runAverPace);
                                }
                            } else {
                                runAverPace = 0;
                            }

                            runSteps = queryExerciseStatisticData.getTotalStep();

                            startTime = queryExerciseStatisticData.getStartTime();

                            sendUIMessage(MSG_UI_RUN_DATA, null, -1, -1);
                        }
                    }
                }).start();
                break;
            case 3://自行车
                upDateCycleUIParameter();
                upDateCycleUIValue();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (exerciseId == -1) {
                            return;
                        } else {
                            ExerciseStatisticData queryExerciseStatisticData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                            if (queryExerciseStatisticData == null) {
                                return;
                            }
                            cycleDistance = queryExerciseStatisticData.getTotalDistance();
                            cycleDuration = queryExerciseStatisticData.getTotalDuration();
                            cycleCalories = queryExerciseStatisticData.getTotalCalories();
                            // Cycle speeds are stored as they come and converted by * 3600 / 1000
                            // only when shown.
                            cycleMaxSpeed = queryExerciseStatisticData.getMaxSpeed();
                            cycleAverSpeed = queryExerciseStatisticData.getAverSpeed();
                            startTime = queryExerciseStatisticData.getStartTime();

                            sendUIMessage(MSG_UI_CYCLE_DATA, null, -1, -1);
                        }
                    }
                }).start();
                break;
        }
    }

    private void initEvent() {
        rlDetailStatisticNum1.setOnClickListener(this);
        rlDetailStatisticNum2.setOnClickListener(this);
        rlDetailStatisticNum3.setOnClickListener(this);
        rlDetailStatisticNum4.setOnClickListener(this);
        rlDetailStatisticNum5.setOnClickListener(this);
        rlDetailStatisticNum6.setOnClickListener(this);
        rlDetailStatisticNum7.setOnClickListener(this);
        rlDetailStatisticNum8.setOnClickListener(this);
        rlDetailStatisticNum9.setOnClickListener(this);
    }

    /**
     * Indoor layout: the headline shows steps, and rows 1 to 5 show distance, time, calories,
     * cadence and stride.
     */
    private void upDateIndoorUIParameter() {
        tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_step_unit));
        ivDetailStatisticSceneType.setImageResource(R.mipmap.img_exercise_walk_red);//运动类型图标
        tvDetailStatisticNum1Name.setText(getResources().getString(R.string.run_distance_name));//第一行数据标签
        tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_distance_unit));//第一行数据单位

        tvDetailStatisticNum2Name.setText(getResources().getString(R.string.run_timer));//第二行数据标签
        tvDetailStatisticNum2Unit.setText(getResources().getString(R.string.run_timer_unit));//第二行数据单位

        tvDetailStatisticNum3Name.setText(getResources().getString(R.string.run_calories));//第三行数据标签
        tvDetailStatisticNum3Unit.setText(getResources().getString(R.string.run_calories_unit));//第三行数据单位

        tvDetailStatisticNum4Name.setText(getResources().getString(R.string.run_frequence_ave_name));//第四行数据标签
        tvDetailStatisticNum4Unit.setText(getResources().getString(R.string.run_frequence_unit));//第四行数据单位

        tvDetailStatisticNum5Name.setText(getResources().getString(R.string.run_stride_ave_name));//第五行数据标签
        tvDetailStatisticNum5Unit.setText(getResources().getString(R.string.run_stride_unit));//第五行数据单位

        rlDetailStatisticNum1.setVisibility(View.VISIBLE);
        rlDetailStatisticNum2.setVisibility(View.VISIBLE);
        rlDetailStatisticNum3.setVisibility(View.VISIBLE);
        rlDetailStatisticNum4.setVisibility(View.VISIBLE);
        rlDetailStatisticNum5.setVisibility(View.VISIBLE);
        rlDetailStatisticNum6.setVisibility(View.GONE);
        rlDetailStatisticNum7.setVisibility(View.GONE);
        rlDetailStatisticNum8.setVisibility(View.GONE);
        rlDetailStatisticNum9.setVisibility(View.GONE);
    }

    /**
     * Fills values only. It is called with zeros from init and again from the handler after the
     * load.
     */
    private void upDateIndoorUIValue() {
        StringBuffer sbStep = new StringBuffer();
        sbStep.append(indoorSteps);
        tvDetailStatisticNum0Value.setText(sbStep.toString());

        // The pattern forces at least one integer digit and exactly two decimals: 0 shows as 0.00,
        // and a distance of 1500 divided by 1000 shows as 1.50.
        DecimalFormat mDecimalFormat = new DecimalFormat("######0.00");
        String tempDecimal = "";
        tempDecimal = mDecimalFormat.format(indoorDistance / 1000.0);
        tvDetailStatisticNum1Value.setText(tempDecimal);

        // The duration's text format is decided by ExerciseCalculationUtils.showTimeCount; the
        // same call is used by all three scenes.
        String timerStr = mCalculationUtils.showTimeCount(indoorDuration);
        tvDetailStatisticNum2Value.setText(timerStr);

        tempDecimal = mDecimalFormat.format(indoorCalories / 1000.0);
        tvDetailStatisticNum3Value.setText(tempDecimal);

        StringBuffer sbFrequency = new StringBuffer();
        sbFrequency.append(indoorFrequency);
        tvDetailStatisticNum4Value.setText(sbFrequency.toString());

        StringBuffer sbStride = new StringBuffer();
        sbStride.append(indoorStride);
        tvDetailStatisticNum5Value.setText(sbStride.toString());
    }

    //初始化数据(跑步)
    private void upDateRunUIParameter() {
        // Run layout: the headline shows distance, and rows 1 to 5 show time, calories, total
        // steps, fastest pace and average pace.
        tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_distance_unit));
        ivDetailStatisticSceneType.setImageResource(R.mipmap.img_exercise_run_red);//运动类型图标
        tvDetailStatisticNum1Name.setText(getResources().getString(R.string.run_timer));//第一行数据标签
        tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_timer_unit));//第一行数据单位

        tvDetailStatisticNum2Name.setText(getResources().getString(R.string.run_calories));//第二行数据标签
        tvDetailStatisticNum2Unit.setText(getResources().getString(R.string.run_calories_unit));//第二行数据单位

        tvDetailStatisticNum3Name.setText(getResources().getString(R.string.run_step_total_name));//第三行数据标签
        tvDetailStatisticNum3Unit.setText(getResources().getString(R.string.run_step_unit));//第三行数据单位

        tvDetailStatisticNum4Name.setText(getResources().getString(R.string.run_speed_fast_name));//第四行数据标签
        tvDetailStatisticNum4Unit.setText(getResources().getString(R.string.run_speed_unit));//第四行数据单位

        tvDetailStatisticNum5Name.setText(getResources().getString(R.string.run_speed_ave_name));//第五行数据标签
        tvDetailStatisticNum5Unit.setText(getResources().getString(R.string.run_speed_unit));//第五行数据单位

        rlDetailStatisticNum1.setVisibility(View.VISIBLE);
        rlDetailStatisticNum2.setVisibility(View.VISIBLE);
        rlDetailStatisticNum3.setVisibility(View.VISIBLE);
        rlDetailStatisticNum4.setVisibility(View.VISIBLE);
        rlDetailStatisticNum5.setVisibility(View.VISIBLE);
        rlDetailStatisticNum6.setVisibility(View.GONE);
        rlDetailStatisticNum7.setVisibility(View.GONE);
        rlDetailStatisticNum8.setVisibility(View.GONE);
        rlDetailStatisticNum9.setVisibility(View.GONE);
    }

    private void upDateRunUIValue() {
        DecimalFormat mDecimalFormat = new DecimalFormat("######0.00");
        String tempDecimal = "";

        // result_speed is a string resource handed to showStrPace together with a pace, and its
        // return value is what gets displayed.
        String result_speed = getResources().getString(R.string.result_speed);

        tempDecimal = mDecimalFormat.format(runDistance / 1000.0);
        tvDetailStatisticNum0Value.setText(tempDecimal);

        String timerStr = mCalculationUtils.showTimeCount(runDuration);
        tvDetailStatisticNum1Value.setText(timerStr);

        tempDecimal = mDecimalFormat.format(runCalories / 1000.0);
        tvDetailStatisticNum2Value.setText(tempDecimal);

        StringBuffer sbSteps = new StringBuffer();
        sbSteps.append(runSteps);
        tvDetailStatisticNum3Value.setText(sbSteps.toString());

        //最大速度
        result_speed = ExerciseCalculationUtils.showStrPace(result_speed, runMaxPace);//配速单位处理
        tvDetailStatisticNum4Value.setText(result_speed);

        //平均速度
        result_speed = getResources().getString(R.string.result_speed);
        result_speed = ExerciseCalculationUtils.showStrPace(result_speed, runAverPace);//配速单位处理

        tvDetailStatisticNum5Value.setText(result_speed);
    }

    //初始化数据(自行车)
    private void upDateCycleUIParameter() {
        // Cycle layout: the headline shows average speed, and rows 1 to 4 show distance, time,
        // calories and max speed; row 5 is hidden as well.
        tvDetailStatisticNum0Unit.setText(getResources().getString(R.string.run_speed1_unit));
        ivDetailStatisticSceneType.setImageResource(R.mipmap.img_exercise_cycling_red);//运动类型图标
        tvDetailStatisticNum1Name.setText(getResources().getString(R.string.run_distance_name));//第一行数据标签
        tvDetailStatisticNum1Unit.setText(getResources().getString(R.string.run_distance_unit));//第一行数据单位

        tvDetailStatisticNum2Name.setText(getResources().getString(R.string.run_timer));//第二行数据标签
        tvDetailStatisticNum2Unit.setText(getResources().getString(R.string.run_timer_unit));//第二行数据单位

        tvDetailStatisticNum3Name.setText(getResources().getString(R.string.run_calories));//第三行数据标签
        tvDetailStatisticNum3Unit.setText(getResources().getString(R.string.run_calories_unit));//第三行数据单位

        tvDetailStatisticNum4Name.setText(getResources().getString(R.string.run_speed1_fast_name));//第四行数据标签
        tvDetailStatisticNum4Unit.setText(getResources().getString(R.string.run_speed1_unit));//第四行数据单位

        rlDetailStatisticNum1.setVisibility(View.VISIBLE);
        rlDetailStatisticNum2.setVisibility(View.VISIBLE);
        rlDetailStatisticNum3.setVisibility(View.VISIBLE);
        rlDetailStatisticNum4.setVisibility(View.VISIBLE);
        rlDetailStatisticNum5.setVisibility(View.GONE);
        rlDetailStatisticNum6.setVisibility(View.GONE);
        rlDetailStatisticNum7.setVisibility(View.GONE);
        rlDetailStatisticNum8.setVisibility(View.GONE);
        rlDetailStatisticNum9.setVisibility(View.GONE);
    }

    private void upDateCycleUIValue() {
        DecimalFormat mDecimalFormat = new DecimalFormat("######0.00");
        String tempDecimal = "";

        //自行车平均速度
        tempDecimal = mDecimalFormat.format((cycleAverSpeed * 3600) / 1000);//单位为：m/s → km/h
        tvDetailStatisticNum0Value.setText(tempDecimal);

        //自行车当前总里程
        tempDecimal = mDecimalFormat.format(cycleDistance / 1000.0);
        tvDetailStatisticNum1Value.setText(tempDecimal);
        //自行车运动时长
        String timerStr = mCalculationUtils.showTimeCount(cycleDuration);
        tvDetailStatisticNum2Value.setText(timerStr);

        //自行车消耗卡路里
        tempDecimal = mDecimalFormat.format(cycleCalories / 1000.0);
        tvDetailStatisticNum3Value.setText(tempDecimal);

        //自行车最大速度
        tempDecimal = mDecimalFormat.format((cycleMaxSpeed * 3600) / 1000);//单位为：m/s → km/h
        tvDetailStatisticNum4Value.setText(tempDecimal);
    }

    private void upDateObtainTime() {
        // startTime is in seconds, so it is scaled by 1000 to milliseconds for Date and then
        // formatted as year-month-day hour:minute:second.
        String tempTimePoint = UtilDate.getStringFromDate(new Date(startTime * 1000L), "yyyy-MM-dd HH:mm:ss");
        ivDetailStatisticTimePoint.setText(tempTimePoint);
    }

    /**
     * The message codes share values with exerciseType (1, 2, 3), but the handler dispatches on
     * them separately.
     */
    private static final int MSG_UI_INDOOR_DATA = 1;
    private static final int MSG_UI_RUN_DATA = 2;
    private static final int MSG_UI_CYCLE_DATA = 3;

    /**
     * Created with the fragment instance, so the no-argument Handler uses the Looper of the
     * constructing thread, which is the main thread when the fragment is built there. The worker
     * threads' messages are therefore handled where views may be changed.
     */
    Handler handlerUi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A load that ends after the user left finds the fragment detached.
            if (!isAdded()) {
                return;
            }
            // Each case refreshes the start time and then the values; labels and row visibility
            // set in init are left as they are.
            switch (msg.what) {
                case MSG_UI_INDOOR_DATA:
                    upDateObtainTime();
                    upDateIndoorUIValue();
                    break;
                case MSG_UI_RUN_DATA:
                    upDateObtainTime();
                    upDateRunUIValue();
                    break;
                case MSG_UI_CYCLE_DATA:
                    upDateObtainTime();
                    upDateCycleUIValue();
                    break;
            }
        }
    };

    /**
     * 发送消息给UI
     */
    private void sendUIMessage(int pWhat, Object pObject, int pArg1, int pArg2) {
        // handlerUi is assigned at field initialization, so the error branch only runs if the
        // field has been cleared.
        if (handlerUi != null) {
            // Message.obtain takes a message from the platform's pool instead of allocating a new
            // one.
            Message localMessage = Message.obtain();
            localMessage.what = pWhat;
            // The value -1 means "leave unset", so a caller cannot pass -1 as a real argument;
            // pObject null is treated the same way.
            if (pArg1 != -1) {
                localMessage.arg1 = pArg1;
            }
            if (pArg2 != -1) {
                localMessage.arg2 = pArg2;
            }
            if (pObject != null) {
                localMessage.obj = pObject;
            }
            handlerUi.sendMessage(localMessage);
        } else {
            if (D) {
                Log.e(TAG, "handler is null, can't send message");
            }
        }
    }

    /**
     * Each row click only makes that row focusable and requests focus for it; nothing else
     * happens, and rows hidden with GONE cannot be clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlDetailStatisticNum1:
                rlDetailStatisticNum1.setFocusable(true);
                rlDetailStatisticNum1.requestFocus();
                break;
            case R.id.rlDetailStatisticNum2:
                rlDetailStatisticNum2.setFocusable(true);
                rlDetailStatisticNum2.requestFocus();
                break;
            case R.id.rlDetailStatisticNum3:
                rlDetailStatisticNum3.setFocusable(true);
                rlDetailStatisticNum3.requestFocus();
                break;
            case R.id.rlDetailStatisticNum4:
                rlDetailStatisticNum4.setFocusable(true);
                rlDetailStatisticNum4.requestFocus();
                break;
            case R.id.rlDetailStatisticNum5:
                rlDetailStatisticNum5.setFocusable(true);
                rlDetailStatisticNum5.requestFocus();
                break;
            case R.id.rlDetailStatisticNum6:
                rlDetailStatisticNum6.setFocusable(true);
                rlDetailStatisticNum6.requestFocus();
                break;
            case R.id.rlDetailStatisticNum7:
                rlDetailStatisticNum7.setFocusable(true);
                rlDetailStatisticNum7.requestFocus();
                break;
            case R.id.rlDetailStatisticNum8:
                rlDetailStatisticNum8.setFocusable(true);
                rlDetailStatisticNum8.requestFocus();
                break;
            case R.id.rlDetailStatisticNum9:
                rlDetailStatisticNum9.setFocusable(true);
                rlDetailStatisticNum9.requestFocus();
                break;
        }
    }
}
