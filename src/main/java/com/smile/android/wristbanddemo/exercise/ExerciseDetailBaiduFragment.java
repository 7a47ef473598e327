/*
 * Shows the detail page of one saved run or cycling session: a statistics panel, the start time
 * and the route drawn on a Baidu map. onCreateView binds the views, then init reads the type and
 * id from the arguments, labels the panel and starts a background thread that loads the statistic
 * row and the track points through GlobalGreenDAO. That thread fills the run or cycle fields and
 * latLngPolygon, smoothing the points with ExerciseCalculationUtils filters and converting each
 * with a CoordinateConverter, then posts a message to handlerUi. The handler refreshes the time,
 * the panel values and the map on the UI thread, where drawStart fits the camera to the track,
 * marks both ends and draws the polyline. The test buttons rerun other filter chains on the stored
 * run points and redraw through the same message.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.UtilDate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener only for the ten test text views wired in initEvent.
 */
public class ExerciseDetailBaiduFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "ExerciseDetailBaiduFragment";
    private static final boolean D = true;
    private ExerciseCalculationUtils mCalculationUtils;
    private GlobalGreenDAO mGlobalGreenDAO;
    private long exerciseId;
    /**
     * Read from the arguments with 2 as default; only 2 and 3 have a branch in init, so any other
     * value leaves the panel unlabelled and loads nothing.
     */
    private int exerciseType;//1,BASKETBALL;2,RUN;3,CYCLE;4,FOOTBALL

    private BaiduMap mBaiduMap = null;
    private MapView mvBaiduMap;

    private LinearLayout llDetailResult;
    private RelativeLayout rlDetailNum0, rlDetailNum1, rlDetailNum2, rlDetailNum3, rlDetailNum4;
    private TextView tvDetailNum0Value, tvDetailNum0Unit;
    private TextView tvDetailNum1Value, tvDetailNum1Name, tvDetailNum1Unit;
    private TextView tvDetailNum2Value, tvDetailNum2Name, tvDetailNum2Unit;
    private TextView tvDetailNum3Value, tvDetailNum3Name, tvDetailNum3Unit;
    private TextView tvDetailNum4Value, tvDetailNum4Name, tvDetailNum4Unit;
    private TextView tvDetailTimePoint;

    /**
     * Kept at 1 when no statistic row is found, so the track is then converted as GPS coordinates;
     * any other stored value selects COMMON conversion.
     */
    private int exerciseSource = 1;//1:GPS

    /**
     * Written by the background loader and read on the UI thread; they stay zero when the id is -1
     * or the row is missing, and the panel then shows zeros.
     */
    private int runDistance = 0, runDuration = 0, runCalories = 0, runStep = 0;
    private double runPace = 0;
    private int cycleDuration = 0, cycleDistance = 0, cycleCalories = 0;
    private double cycleSpeed = 0;

    /**
     * Converted map points of the track in stored order: the first becomes the start marker and
     * the last the end marker. The filtered branches and onClick clear it before refilling, and
     * drawStart reads it on the UI thread.
     */
    private List<LatLng> latLngPolygon = new ArrayList<>();
    /**
     * Start time in seconds, since upDateObtainTime multiplies it by 1000 for a Date; until the
     * loader sets it the label shows time zero.
     */
    private Long startTime = 0L;
    private Date obtainTime;

    /**
     * Stateful: from() picks the source system once per load, then each point needs coord() before
     * convert(), so these calls must not interleave across threads.
     */
    private CoordinateConverter converter;

    //测试
    private LinearLayout testBtn;
    private TextView tvTest1, tvTest2, tvTest3, tvTest4, tvTest5, tvTest6, tvTest7, tvTest8, tvTest9, tvTest10;
    /**
     * Raw points of a run, kept so the test buttons can refilter them; only the run loader fills
     * it, so for a cycling session it stays empty.
     */
    List<ExercisePointData> pointData = new ArrayList<>();

    private static final int MSG_UI_RUN_ALL_DATA = 1;
    private static final int MSG_UI_CYCLE_ALL_DATA = 2;
    /**
     * Receives the loader's finish message and the test buttons' redraw message; each case
     * refreshes the time, the panel values for its type and then the map, so the camera and
     * overlays use the data just stored.
     */
    private Handler handlerUi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A load that ends after the user left finds the fragment detached and its map gone.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case MSG_UI_RUN_ALL_DATA:
                    // runOnUiThread runs the block at once when already on the UI thread and posts
                    // it otherwise, so the view and map calls below run on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upDateObtainTime();
                            upDateRunUIValue();
                            upDateTrajectory();
                        }
                    });
                    break;
                case MSG_UI_CYCLE_ALL_DATA:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upDateObtainTime();
                            upDateCycleUIValue();
                            upDateTrajectory();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exercise_detail_baidu, container, false);
        // The order matters: initUI finds the views and map that init labels and reads, and
        // initEvent attaches listeners to views initUI found.
        initUI(rootView);
        init();
        initEvent();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mvBaiduMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mvBaiduMap.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pointData.clear();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mvBaiduMap.onDestroy();
    }

    private void initUI(View rootView) {
        mvBaiduMap = (MapView) rootView.findViewById(R.id.mvBaiduMap);
        llDetailResult = (LinearLayout) rootView.findViewById(R.id.llDetailResult);
        rlDetailNum0 = (RelativeLayout) rootView.findViewById(R.id.rlDetailNum0);
        tvDetailNum0Value = (TextView) rootView.findViewById(R.id.tvDetailNum0Value);
        tvDetailNum0Unit = (TextView) rootView.findViewById(R.id.tvDetailNum0Unit);
        rlDetailNum1 = (RelativeLayout) rootView.findViewById(R.id.rlDetailNum1);
        tvDetailNum1Value = (TextView) rootView.findViewById(R.id.tvDetailNum1Value);
        tvDetailNum1Name = (TextView) rootView.findViewById(R.id.tvDetailNum1Name);
        tvDetailNum1Unit = (TextView) rootView.findViewById(R.id.tvDetailNum1Unit);
        rlDetailNum2 = (RelativeLayout) rootView.findViewById(R.id.rlDetailNum2);
        tvDetailNum2Value = (TextView) rootView.findViewById(R.id.tvDetailNum2Value);
        tvDetailNum2Name = (TextView) rootView.findViewById(R.id.tvDetailNum2Name);
        tvDetailNum2Unit = (TextView) rootView.findViewById(R.id.tvDetailNum2Unit);
        rlDetailNum3 = (RelativeLayout) rootView.findViewById(R.id.rlDetailNum3);
        tvDetailNum3Value = (TextView) rootView.findViewById(R.id.tvDetailNum3Value);
        tvDetailNum3Name = (TextView) rootView.findViewById(R.id.tvDetailNum3Name);
        tvDetailNum3Unit = (TextView) rootView.findViewById(R.id.tvDetailNum3Unit);
        rlDetailNum4 = (RelativeLayout) rootView.findViewById(R.id.rlDetailNum4);
        tvDetailNum4Value = (TextView) rootView.findViewById(R.id.tvDetailNum4Value);
        tvDetailNum4Name = (TextView) rootView.findViewById(R.id.tvDetailNum4Name);
        tvDetailNum4Unit = (TextView) rootView.findViewById(R.id.tvDetailNum4Unit);

        tvDetailTimePoint = (TextView) rootView.findViewById(R.id.tvDetailTimePoint);

        //测试
        testBtn = (LinearLayout) rootView.findViewById(R.id.testBtn);
        tvTest1 = (TextView) rootView.findViewById(R.id.tvTest1);
        tvTest2 = (TextView) rootView.findViewById(R.id.tvTest2);
        tvTest3 = (TextView) rootView.findViewById(R.id.tvTest3);
        tvTest4 = (TextView) rootView.findViewById(R.id.tvTest4);
        tvTest5 = (TextView) rootView.findViewById(R.id.tvTest5);
        tvTest6 = (TextView) rootView.findViewById(R.id.tvTest6);
        tvTest7 = (TextView) rootView.findViewById(R.id.tvTest7);
        tvTest8 = (TextView) rootView.findViewById(R.id.tvTest8);
        tvTest9 = (TextView) rootView.findViewById(R.id.tvTest9);
        tvTest10 = (TextView) rootView.findViewById(R.id.tvTest10);

        // The string literal is compared with an identical literal, so this condition is true and
        // the test bar is hidden whatever the debug flag says.
        if ("Polawatbt35".equals("Polawatbt35") || !ConstantParam.isInDebugMode()) {
            testBtn.setVisibility(View.GONE);
            // The cast requires testBtn's parent to be a RelativeLayout; ALIGN_PARENT_BOTTOM pins
            // the hidden bar to the bottom edge.
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)testBtn.getLayoutParams();
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            testBtn.setLayoutParams(layoutParam);
        } else {
            testBtn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)testBtn.getLayoutParams();
            layoutParam.addRule(RelativeLayout.ABOVE, R.id.testBtn);
            testBtn.setLayoutParams(layoutParam);
        }
    }

    private void init() {
        // The fragment must be created with an arguments Bundle, as the result is dereferenced at
        // once.
        Bundle bundle = getArguments();
        // The keys are spelled as the caller must spell them; a missing type falls back to 2 and a
        // missing id to -1, which stops the loader thread before any query.
        exerciseType = bundle.getInt("ExericseBundleHistoryType", 2);
        exerciseId = bundle.getLong("ExericseBundleHistoryId", -1);

        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        // Obtained before the switch because both loader threads and the test buttons use them.
        mCalculationUtils = ExerciseCalculationUtils.getInstance(getActivity());

        //将GPS设备采集的原始GPS坐标转换成百度坐标
        converter  = new CoordinateConverter() ;

        //获取地图控制器
        mBaiduMap = mvBaiduMap.getMap();
        //修改地图的模式
        //百度地图提供了四种地图模式，如下：
        //MAP_TYPE_NONE  空白地图，地图不会显示任何地图元素，定位、路况、热力图均无法显示。
        //MAP_TYPE_NORMAL  百度标准地图，默认为标准地图。
        //MAP_TYPE_SATELLITE  卫星地图，不支持移动
        //MAP_TYPE_TRAFFIC   百度实时交通图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // Called before the load so the label is filled at once; with startTime still 0 it shows
        // time zero until the handler calls it again.
        upDateObtainTime();

        switch (exerciseType) {
            case 2:
                // Labels and zero values go in on the UI thread now; the thread below only writes
                // fields, and the real values appear when its message is handled.
                upDateRunUIParameter();
                upDateRunUIValue();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // -1 is the default id; returning here posts no message, so the page keeps
                        // its zero values and an empty map.
                        if(exerciseId == -1) {
                            return ;
                        }
                        //run DETAIL
                        ExerciseStatisticData tempData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                        if (tempData != null) {
                            runDistance = tempData.getTotalDistance();
                            runDuration = tempData.getTotalDuration();
                            // Pace is the reciprocal of speed times 1000/60: an average speed of
                            // 2.5 gives 1 / 2.5 * 16.667 ≈ 6.67, which for metres per second is
                            // minutes per kilometre. The > 0 test keeps a zero speed from
                            // producing an infinite pace.
                            if (tempData.getAverSpeed() > 0) {
                                //pace
                                double tempSpeed = tempData.getAverSpeed() * 1.0;
                                runPace = 1 / tempSpeed * (1000.0 / 60);
                                Log.d(TAG, "tempSpeed = " + tempSpeed + ",runPace = " + runPace);
                            } else {
                                runPace = 0;
                            }
                            runCalories = tempData.getTotalCalories();
                            runStep = tempData.getTotalStep();
                            startTime = tempData.getStartTime();

                            exerciseSource = tempData.getExerciseSource();
                        }
                        Log.d(TAG, "exerciseSource = " + exerciseSource);
                        // The source stored with the session decides how the raw points are read
                        // before conversion; exerciseSource stays at 1 (GPS) when no row was
                        // found.
                        if (exerciseSource == 1) {
                            converter.from(CoordinateConverter.CoordType.GPS);
                        } else {
                            converter.from(CoordinateConverter.CoordType.COMMON);
                        }

                        //查询数据
                        pointData.clear();
                        // The DAO result replaces the list object, so the clear above only empties
                        // the previous list.
                        pointData = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
                        // The same literal comparison as in initUI makes this condition false, so
                        // the filtered branch below is the one that runs.
                        if (!"Polawatbt35".equals("Polawatbt35") && ConstantParam.isInDebugMode()) {
                            if (pointData != null && pointData.size() > 0) {
                                LatLng sourceLatLng;
                                LatLng desLatLng;
                                for (int k = 0; k < pointData.size(); k++) {
                                    sourceLatLng = new LatLng(pointData.get(k).getLatitude(), pointData.get(k).getLongitude());
                                    Log.d(TAG, "pointData getLatitude = " + pointData.get(k).getLatitude() + ",getLongitude = " + pointData.get(k).getLongitude());
                                    converter.coord(sourceLatLng);
                                    desLatLng = converter.convert();
                                    Log.d(TAG, "ExerciseDetailBaiduFragment desLatLng.latitude = " + desLatLng.latitude + ",desLatLng.longitude = " + desLatLng.longitude);
                                    latLngPolygon.add(desLatLng);
                                }
                            }
                        } else {
                            //optimalPointByAverageMedianFilteringAlgorithm      平均-中值滤波算法
                            //optimalPointByMedianFilter                         中位值滤波法
                            //optimalPointByLimitingFilter                       限幅滤波法
                            //optimalPointByFirstOrderLagFilter                  一阶滞后滤波法
                            //optimalPointBySavitzkyGolay                        卷积最小二乘法滤波 
                            List<Map<String, Object>> optimizationData = new ArrayList<>();
                            // Each point becomes a map with keys TimeStamp, LAT and LON, the shape
                            // the ExerciseCalculationUtils filters work on; list order follows the
                            // DAO result.
                            for (int i = 0; i < pointData.size(); i++) {
                                Map<String, Object> temp = new HashMap();
                                temp.put("TimeStamp", pointData.get(i).getTimeStamp());
                                temp.put("LAT", pointData.get(i).getLatitude());
                                temp.put("LON", pointData.get(i).getLongitude());
                                optimizationData.add(temp);
                            }
                            // Return values are ignored, so the drawn track is whatever these
                            // calls leave in optimizationData: first the average-median pass, then
                            // Savitzky-Golay smoothing of its output.
                            mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(optimizationData);
                            mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);

                            LatLng sourceLatLng;
                            LatLng desLatLng;
                            // Cleared here so a repeated load does not append to an older track.
                            latLngPolygon.clear();
                            if (optimizationData.size() > 0) {
                                for (int i = 0; i < optimizationData.size(); i++) {
                                    // The casts require the filters to leave Double values under
                                    // LAT and LON; any other type throws ClassCastException on
                                    // this thread.
                                    sourceLatLng = new LatLng((Double) optimizationData.get(i).get("LAT"), (Double) optimizationData.get(i).get("LON"));
                                    Log.w(TAG, "optimizationData getLatitude = " + optimizationData.get(i).get("LAT") + ",getLongitude = " + optimizationData.get(i).get("LON"));
                                    converter.coord(sourceLatLng);
                                    desLatLng = converter.convert();
                                    Log.d(TAG, "ExerciseDetailBaiduFragment desLatLng.latitude = " + desLatLng.latitude + ",desLatLng.longitude = " + desLatLng.longitude);
                                    latLngPolygon.add(desLatLng);
                                }
                            }
                        }

                        // Posted after latLngPolygon and the fields are written, so the handler
                        // sees a complete track; without this message nothing is drawn.
                        sendUIMessage(MSG_UI_RUN_ALL_DATA, null, -1, -1);
                    }
                }).start();
                break;
            case 3:
                // The cycling layout reuses the run slots with other meanings and hides the fifth
                // slot.
                upDateCycleUIParameter();
                upDateCycleUIValue();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(exerciseId == -1) {
                            return ;
                        }

                        //cycle DETAIL
                        ExerciseStatisticData tempData = mGlobalGreenDAO.loadExerciseStatisticDataById(exerciseId);
                        if (tempData != null) {
                            // Speed is kept raw here; upDateCycleUIValue scales it for display.
                            cycleSpeed = tempData.getAverSpeed();
                            cycleDuration = tempData.getTotalDuration();
                            cycleDistance = tempData.getTotalDistance();
                            cycleCalories = tempData.getTotalCalories();
                            startTime = tempData.getStartTime();

                            exerciseSource = tempData.getExerciseSource();
                        }
                        if (exerciseSource == 1) {
                            converter.from(CoordinateConverter.CoordType.GPS);
                        } else {
                            converter.from(CoordinateConverter.CoordType.COMMON);
                        }
                        //查询数据
                        List<ExercisePointData> pointDataCycle = mGlobalGreenDAO.loadExercisePointDataByExerciseId(exerciseId);
                        if (!"Polawatbt35".equals("Polawatbt35") && ConstantParam.isInDebugMode()) {
                            if (pointDataCycle != null && pointDataCycle.size() > 0) {
                                LatLng sourceLatLng;
                                LatLng desLatLng;
                                for (int k = 0; k < pointDataCycle.size(); k++) {
                                    sourceLatLng = new LatLng(pointDataCycle.get(k).getLatitude(), pointDataCycle.get(k).getLongitude());
                                    converter.coord(sourceLatLng);
                                    desLatLng = converter.convert();
                                    latLngPolygon.add(desLatLng);
                                }
                            }
                        } else {
                            List<Map<String, Object>> optimizationData = new ArrayList<>();
                            for (int i = 0; i < pointDataCycle.size(); i++) {
                                Map<String, Object> temp = new HashMap();
                                temp.put("TimeStamp", pointDataCycle.get(i).getTimeStamp());
                                temp.put("LAT", pointDataCycle.get(i).getLatitude());
                                temp.put("LON", pointDataCycle.get(i).getLongitude());
                                optimizationData.add(temp);
                            }
                            // Same filter chain in the same order as the run branch, so both
                            // activity types draw tracks smoothed the same way.
                            mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(optimizationData);
                            mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);

                            LatLng sourceLatLng;
                            LatLng desLatLng;
                            latLngPolygon.clear();
                            if (optimizationData.size() > 0) {
                                for (int i = 0; i < optimizationData.size(); i++) {
                                    sourceLatLng = new LatLng((Double) optimizationData.get(i).get("LAT"), (Double) optimizationData.get(i).get("LON"));
                                    Log.w(TAG, "optimizationData getLatitude = " + optimizationData.get(i).get("LAT") + ",getLongitude = " + optimizationData.get(i).get("LON"));
                                    converter.coord(sourceLatLng);
                                    desLatLng = converter.convert();
                                    Log.d(TAG, "ExerciseDetailBaiduFragment desLatLng.latitude = " + desLatLng.latitude + ",desLatLng.longitude = " + desLatLng.longitude);
                                    latLngPolygon.add(desLatLng);
                                }
                            }
                        }

                        // Uses the cycle message so the handler refreshes the cycle values rather
                        // than the run values.
                        sendUIMessage(MSG_UI_CYCLE_ALL_DATA, null, -1, -1);
                    }
                }).start();
                break;
        }
    }
    /**
     * Listeners are attached even though initUI hides the bar holding these views.
     */
    private void initEvent() {
        //测试
        tvTest1.setOnClickListener(this);
        tvTest2.setOnClickListener(this);
        tvTest3.setOnClickListener(this);
        tvTest4.setOnClickListener(this);
        tvTest5.setOnClickListener(this);
        tvTest6.setOnClickListener(this);
        tvTest7.setOnClickListener(this);
        tvTest8.setOnClickListener(this);
        tvTest9.setOnClickListener(this);
        tvTest10.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Rebuilt from pointData on every click, so each button filters the raw run points afresh
        // rather than the result of an earlier click.
        List<Map<String, Object>> optimizationData = new ArrayList<>();
        for (int i = 0; i < pointData.size(); i++) {
            Map<String, Object> temp = new HashMap();
            temp.put("TimeStamp", pointData.get(i).getTimeStamp());
            temp.put("LAT", pointData.get(i).getLatitude());
            temp.put("LON", pointData.get(i).getLongitude());
            optimizationData.add(temp);
        }
        // Each button applies one filter or a chain in a fixed order; tvTest10 and any other id
        // reach default and draw the unfiltered points.
        switch (v.getId()) {
            case R.id.tvTest1:
                mCalculationUtils.optimalPointByLimitingFilter(optimizationData, 2);
                break;
            case R.id.tvTest2:
                mCalculationUtils.optimalPointByMedianFilter(optimizationData);
                break;
            case R.id.tvTest3:
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(optimizationData);
                break;
            case R.id.tvTest4:
                mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);
                break;
            case R.id.tvTest5:
                mCalculationUtils.optimalPointByLimitingFilter(optimizationData, 2);
                mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);
                break;
            case R.id.tvTest6:
                mCalculationUtils.optimalPointByMedianFilter(optimizationData);
                mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);
                break;
            case R.id.tvTest7:
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(optimizationData);
                mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);
                break;
            case R.id.tvTest8:
                mCalculationUtils.optimalPointByFirstOrderLagFilter(optimizationData);
                break;
            case R.id.tvTest9:
                mCalculationUtils.optimalPointByAverageMedianFilteringAlgorithm(optimizationData);
                mCalculationUtils.optimalPointByFirstOrderLagFilter(optimizationData);
                mCalculationUtils.optimalPointBySavitzkyGolay(optimizationData);
                break;
            default:
                break;
        }

        LatLng sourceLatLng;
        LatLng desLatLng;
        // The conversion here runs on the UI thread, with whichever source type the loader last
        // set on converter.
        latLngPolygon.clear();
        if (optimizationData.size() > 0) {
            for (int i = 0; i < optimizationData.size(); i++) {
                sourceLatLng = new LatLng((Double) optimizationData.get(i).get("LAT"), (Double) optimizationData.get(i).get("LON"));
                Log.w(TAG, "optimizationData getLatitude = " + optimizationData.get(i).get("LAT") + ",getLongitude = " + optimizationData.get(i).get("LON"));
                converter.coord(sourceLatLng);
                desLatLng = converter.convert();
                Log.d(TAG, "ExerciseDetailBaiduFragment desLatLng.latitude = " + desLatLng.latitude + ",desLatLng.longitude = " + desLatLng.longitude);
                latLngPolygon.add(desLatLng);
            }
        }
        // The run message is posted whatever the exercise type, so the handler redraws the map and
        // refreshes the run values.
        sendUIMessage(MSG_UI_RUN_ALL_DATA, null, -1, -1);
    }

    /**
     * Sets names and units for the run layout; the slot order matches upDateRunUIValue, and the
     * fifth slot is made visible for the step count.
     */
    private void upDateRunUIParameter() {
        tvDetailNum0Unit.setText(getResources().getString(R.string.run_distance_unit));
        tvDetailNum1Name.setText(getResources().getString(R.string.run_timer));
        tvDetailNum1Unit.setText(getResources().getString(R.string.run_timer_unit));
        tvDetailNum2Name.setText(getResources().getString(R.string.run_speed));
        tvDetailNum2Unit.setText(getResources().getString(R.string.run_speed_unit));
        tvDetailNum3Name.setText(getResources().getString(R.string.run_calories));
        tvDetailNum3Unit.setText(getResources().getString(R.string.run_calories_unit));
        rlDetailNum4.setVisibility(View.VISIBLE);
        tvDetailNum4Name.setText(getResources().getString(R.string.run_step_name));
        tvDetailNum4Unit.setText(getResources().getString(R.string.run_step_unit));
    }
    private void upDateRunUIValue() {
        // The pattern keeps two decimals and at least one integer digit: 5230 m gives 5230 /
        // 1000.0 = 5.23, and 350 m gives 0.35.
        DecimalFormat df= new DecimalFormat("######0.00");
        //distance
        String distanceString = df.format(runDistance / 1000.0);
        tvDetailNum0Value.setText(distanceString);
        //time
        String timeString = this.mCalculationUtils.showTimeCount(runDuration);
        tvDetailNum1Value.setText(timeString);
        //pace
        String paceFormat = getResources().getString(R.string.result_speed);
        // The format string comes from resources and is filled by showStrPace with runPace; a zero
        // pace from a missing row is passed through as 0.
        String paceString = ExerciseCalculationUtils.showStrPace(paceFormat, runPace);
        tvDetailNum2Value.setText(paceString);
        //calories, KCAL
        String caloriesString = df.format(runCalories / 1000.0);
        tvDetailNum3Value.setText(caloriesString);
        //step
        String stepString = runStep + "";
        tvDetailNum4Value.setText(stepString);
    }

    /**
     * Cycle slots: 0 speed, 1 time, 2 distance, 3 calories, matching upDateCycleUIValue; distance
     * moves from slot 0 in the run layout to slot 2 here.
     */
    private void upDateCycleUIParameter() {
        tvDetailNum0Unit.setText(getResources().getString(R.string.run_speed1_name));
        tvDetailNum1Name.setText(getResources().getString(R.string.run_timer));
        tvDetailNum1Unit.setText(getResources().getString(R.string.run_timer_unit));
        tvDetailNum2Name.setText(getResources().getString(R.string.run_distance_name));
        tvDetailNum2Unit.setText(getResources().getString(R.string.run_distance_unit));
        tvDetailNum3Name.setText(getResources().getString(R.string.run_calories));
        tvDetailNum3Unit.setText(getResources().getString(R.string.run_calories_unit));
        //for cycle page,the 5th data is no use, so hide the layout
        rlDetailNum4.setVisibility(View.GONE);
    }
    private void upDateCycleUIValue() {
        DecimalFormat df= new DecimalFormat("######0.00");
        //speed
        String speedString = df.format(cycleSpeed * 3600 / 1000);
        tvDetailNum0Value.setText(speedString);
        //time
        String timeString = this.mCalculationUtils.showTimeCount(cycleDuration);
        tvDetailNum1Value.setText(timeString);
        //distance
        String distanceString = df.format(cycleDistance / 1000.0);
        tvDetailNum2Value.setText(distanceString);
        //calories, KCAL
        String caloriesString = df.format(cycleCalories / 1000.0);
        tvDetailNum3Value.setText(caloriesString);
    }

    private void upDateTrajectory() {
        drawStart();
    }

    private void upDateObtainTime() {
        // startTime holds seconds and Date expects milliseconds, so 1500 becomes 1500000 ms before
        // formatting.
        String showTime = UtilDate.getStringFromDate(new Date(startTime * 1000), "yyyy-MM-dd HH:mm:ss");
        tvDetailTimePoint.setText(showTime);
    }

    /**
     * Clears every overlay first so a reload or test click replaces the old track. A track of zero
     * or one point only clears the map; otherwise it finds the bounding box, centres and zooms the
     * camera on it, adds start and end markers and then draws the polyline through drawMyRoute.
     */
    public void drawStart() {
        mBaiduMap.clear();

        // A polyline needs two points, so shorter tracks leave the map empty without moving the
        // camera.
        if (latLngPolygon.size() <= 1) {
            return ;
        }
        double mostUpLatitide = latLngPolygon.get(0).latitude;
        double mostDownLatitide = latLngPolygon.get(0).latitude;
        double mostLeftLongitude = latLngPolygon.get(0).longitude;
        double mostRightLongitude = latLngPolygon.get(0).longitude;
        double tempLatitude;
        double tempLongitude;
        // After this loop mostLeftLongitude holds the largest longitude and mostRightLongitude the
        // smallest, so the two points built below are opposite corners of the bounding box.
        for (int k = 0; k < latLngPolygon.size(); k++) {
            tempLatitude = latLngPolygon.get(k).latitude;
            tempLongitude = latLngPolygon.get(k).longitude;
            if (tempLatitude > mostUpLatitide) {
                mostUpLatitide = tempLatitude;
            }
            if (tempLatitude < mostDownLatitide) {
                mostDownLatitide = tempLatitude;
            }
            if (tempLongitude > mostLeftLongitude) {
                mostLeftLongitude = tempLongitude;
            }
            if (tempLongitude < mostRightLongitude) {
                mostRightLongitude = tempLongitude;
            }
        }

        LatLng latLngForTest = new LatLng(mostUpLatitide, mostLeftLongitude);
        LatLng latLngForTest2 = new LatLng(mostDownLatitide, mostRightLongitude);
        // 设置中点
        double centerUpLatitide = (mostUpLatitide + mostDownLatitide) / 2;
        double centerUpLongitude = (mostLeftLongitude + mostRightLongitude) / 2;
        LatLng centerUpLatLng = new LatLng(centerUpLatitide, centerUpLongitude);

        //zoom 算法
        int[] zoomLevel = {10000000, 5000000, 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20};
        //两点的地理距离(单位：米)
        int distance = (int) DistanceUtil.getDistance(latLngForTest, latLngForTest2);
        Log.d(TAG, "distance = " + distance);
         int zoom = 4;
        // Starting at 4, zoom grows once per entry not below the distance and stops at the first
        // smaller one; only the first 17 entries are checked, so the result lies between 4 and 21.
        // For a 3000 m diagonal the twelve entries from 10000000 down to 5000 pass and 2000 stops
        // the loop, giving 16; a diagonal of 0 gives 21.
        for (int i = 0; i < 17; i++) {
            if(zoomLevel[i] < distance) {
                break;
            } else {
                zoom++;
            }
        }
        Log.d(TAG, "zoom = " + zoom);
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(centerUpLatLng, zoom);
        //改变地图状态
        mBaiduMap.animateMapStatus(mMapStatusUpdate);

        //定义Marker坐标点,添加Marker, 起点Marker
        LatLng llStart = latLngPolygon.get(0);
        //构建Marker图标
        BitmapDescriptor bitmapStart = BitmapDescriptorFactory.fromResource(R.mipmap.img_exercise_start_point);
        //构建MarkerOption
        OverlayOptions optionsStart = new MarkerOptions()
                .position(llStart)
                .icon(bitmapStart)
                .zIndex(8) //设置marker所在层级
                .draggable(true); //设置是否手势拖拽
        //添加Marker, 终点Marker
        LatLng llEnd = latLngPolygon.get(latLngPolygon.size() - 1);
        //构建Marker图标
        BitmapDescriptor bitmapEnd = BitmapDescriptorFactory.fromResource(R.mipmap.img_exercise_stop_point);
        //构建MarkerOption
        OverlayOptions optionsEnd = new MarkerOptions()
                .position(llEnd)
                .icon(bitmapEnd)
                .zIndex(8) //设置marker所在层级
                .draggable(true); //设置是否手势拖拽

        //将构造的OverlayOptions参数集合传入addOverlays，实现批量添加
        List<OverlayOptions> options = new ArrayList<>();
        // Both markers go in one addOverlays call, and the polyline is added afterwards by
        // drawMyRoute.
        options.add(optionsStart);
        options.add(optionsEnd);
        mBaiduMap.addOverlays(options);
        drawMyRoute(latLngPolygon);
    }
    //绘制折线
    protected void drawMyRoute(List<LatLng> pointList) {
        // Logs every point, then adds one polyline through the list in its order; 0xAAFF0000 is
        // ARGB red at about two-thirds opacity, drawn 10 wide.
        for (int i = 0; i < pointList.size(); i++) {
            Log.d(TAG, "points2" + "." + "get(" + i + ")" + pointList.get(i).toString());
        }
        //参数为：折线线段的颜色,线段的宽度,点（经纬度）对形成的列表
        OverlayOptions mOverlayOptions = new PolylineOptions()
                .width(10).color(0xAAFF0000).points(pointList);

        //在地图上绘制多段线
        mBaiduMap.addOverlay(mOverlayOptions);
    }

    /**
     * -1 and null mean not given, leaving arg1, arg2 and obj at the defaults of the pooled Message
     * from obtain(); so -1 itself cannot be sent as an argument.
     */
    private void sendUIMessage(int msgWhat, Object msgObj, int msgArg1, int msgArg2) {
        if (handlerUi != null) {
            Message msg = Message.obtain();
            msg.what = msgWhat;
            if(msgArg1 != -1) {
                msg.arg1 = msgArg1;
            }
            if(msgArg2 != -1) {
                msg.arg2 = msgArg2;
            }
            if(msgObj != null) {
                msg.obj = msgObj;
            }
            handlerUi.sendMessage(msg);
        } else {
            Log.e(TAG, "handler is null, can't send message");
        }
    }
}
