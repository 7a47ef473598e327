/*
 * Shows the wristband home screen as a pager of data pages, one page each for sport, sleep, heart
 * rate and blood pressure, with a round dot indicator below it. Which pages appear depends on the
 * module flags in FunctionModuleManager. Two sources can trigger a rebuild of the heart-rate and
 * blood-pressure pages: the local "ResetUI" broadcast and the FunctionModuleAnalysis Control
 * callbacks. Both go through sendModeMessage to mHandle, so the rebuild runs on that handler's
 * looper. Both listeners are attached in onStart and taken down across onStop and onDestroyView,
 * and onDestroy closes the WristbandManager and the debug log.
 */
package com.smile.android.wristbanddemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.backgroundscan.BackgroundScanAutoConnected;
import com.smile.android.wristbanddemo.bloodPressure.WristbandHomeFragmentBp;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.hrp.WristbandHomeFragmentHrp;
import com.smile.android.wristbanddemo.sleep.WristbandHomeFragmentSleep;
import com.smile.android.wristbanddemo.sport.WristbandHomeFragmentSport;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.HighLightView;
import com.smile.android.wristbanddemo.utility.RoundNavigationIndicator;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.SystemBarTintManager;
import com.smile.android.wristbanddemo.utility.WristbandCalculator;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WriteLog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WristbandHomePageFragment extends Fragment {
    private static final String TAG = "WristbandHomePageFragment";
    private static final boolean D = true;

    /**
     * Mode codes posted to mHandle; the handler treats all three the same and just re-reads the
     * module flags, so the code itself carries no data.
     */
    private static final int MSG_MODE_HAS_NULL = 0;
    private static final int MSG_MODE_HAS_HRP = 1;
    private static final int MSG_MODE_HAS_HRP_BP = 2;

    private FragmentActivity fragmentActivity;
    private HighLightView mHighLightView;
    SystemBarTintManager tintManager;
    private ProgressDialog mProgressDialog = null;
    private Context context;
    WriteLog mWriteLog;
    private Context mContext;
    private SimpleDateFormat formater = new SimpleDateFormat("MM-dd  HH:mm:ss");

    private RoundNavigationIndicator indicator;
    private ViewPager vpNoExercise;
    /**
     * The same list object is handed to noExercisePagerAdapter, so pages are changed by editing
     * this list and then calling notifyDataSetChanged.
     */
    private ArrayList<Fragment> noExerciseFragments;
    private MyFragmentPagerAdapter noExercisePagerAdapter;

    private FunctionModuleAnalysis functionModuleAnalysis = FunctionModuleAnalysis.getInstance();

    /**
     * The four pages are built once per fragment instance and reused whenever the pager is
     * rebuilt; onDestroy destroys them directly.
     */
    Fragment sportFragment = new WristbandHomeFragmentSport();
    Fragment sleepFragment = new WristbandHomeFragmentSleep();
    Fragment hrpFragment = new WristbandHomeFragmentHrp();
    Fragment bpFragment = new WristbandHomeFragmentBp();
    private WristbandManager mWristbandManager;
    private ViewFlipper allFlipper;
    public static boolean isPortrait;

    private Toast mToast;
    private GlobalGreenDAO mGlobalGreenDAO;

    RelativeLayout rlCalendar;
    public ApplicationLayer applicationLayer;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Kept so onDestroyView can remove exactly this Control instance and not one set by another
     * screen.
     */
    private FunctionModuleAnalysis.Control moduleControl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG,"WristbandHomePageFragment,onCreateView");
        // Inflating with a null parent means layout params on the XML root are not applied.
        View rootLayout = inflater.inflate(R.layout.fragment_home01,null);
        //声明窗口为透明状态
        getActivity().getWindow().setFormat(PixelFormat.TRANSPARENT);

        // Order matters: initUI sets mContext, which initViewPageNoExercise needs for the module
        // queries; init sets mWristbandManager, which onDestroy closes.
        initUI(rootLayout);
        init();
        initEvent();
        fragmentActivity = getActivity();
        initViewPageNoExercise();
        return rootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG,"WristbandHomePageFragment,onStart");

        // Forces sensor portrait on every start; the check skips a redundant call when it is
        // already set.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ResetUI");
        // Acts only when the ISRESTART extra equals 1; a missing extra defaults to 0 and is
        // ignored.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getIntExtra("ISRESTART",0) == 1) {
                    sendModeMessage(MSG_MODE_HAS_HRP,null,-1,-1);
                }
            }
        };
        // Each callback posts a message and does not touch views, so the pager update happens on
        // mHandle's looper whatever thread reports the module state.
        moduleControl = functionModuleAnalysis.new Control(){
            @Override
            public void hasNull() {
                super.hasNull();
                Log.d(TAG,"MSG_MODE_HAS_NULL");
                sendModeMessage(MSG_MODE_HAS_NULL,null,-1,-1);
            }

            @Override
            public void hasHrp() {
                super.hasHrp();
                Log.d(TAG,"MSG_MODE_HAS_HRP");
                sendModeMessage(MSG_MODE_HAS_HRP,null,-1,-1);
            }

            @Override
            public void hasHrpBp() {
                super.hasHrpBp();
                Log.d(TAG,"MSG_MODE_HAS_HRP_BP");
                sendModeMessage(MSG_MODE_HAS_HRP_BP,null,-1,-1);
            }
        };
        functionModuleAnalysis.setControl(moduleControl);
        // A new receiver is registered on each onStart and unregistered in onStop, so
        // registrations stay paired across restarts.
        localBroadcastManager.registerReceiver(broadcastReceiver,intentFilter);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        Log.d(TAG,"onResume()");
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("OTA","WristbandHomePageFragment,onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("OTA","WristbandHomePageFragment,onStop");
        // onStart registers it again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, getClass().getName() + " onDestroyView");
        // A later module report has no pages here to rebuild. A newer main screen may already
        // have set its own Control, which stays.
        functionModuleAnalysis.removeControl(moduleControl);
        // Drops queued mode messages so upDateViewPageNoExercise cannot run against views that are
        // being torn down.
        mHandle.removeCallbacksAndMessages(null);
        try {
            // Clears the support Fragment's private child-manager field by reflection, so the
            // getChildFragmentManager call in the next onCreateView builds a new manager; if the
            // field is not found, the wrapped exception crashes this callback.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch(NoSuchFieldException e){
            throw new RuntimeException(e);
        } catch(IllegalAccessException e){
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy()");
        Log.e("OTA","WristbandHomePageFragment,onDestroy");
        super.onDestroy();
        // Called directly on all four page fragments, including any that were never added to the
        // pager because their module was absent.
        if (sportFragment != null) {
            sportFragment.onDestroy();
        }
        if (sleepFragment != null) {
            sleepFragment.onDestroy();
        }
        if (hrpFragment != null) {
            hrpFragment.onDestroy();
        }
        if (bpFragment != null) {
            bpFragment.onDestroy();
        }
        // mWristbandManager is only assigned in init, so this relies on onCreateView having run.
        mWristbandManager.close();
        BackgroundScanAutoConnected.getInstance().unregisterBluetoothOnOffAutoStartBroadcast();

        // the log is only created once the storage permission was granted
        if (ConstantParam.isInDebugMode() && mWriteLog != null) {
            mWriteLog.stopLog();
            mWriteLog.saveHciLog();
        }
    }

    private void initUI(View rootLayout) {
        // mContext is the application context, used for the module queries; context is the
        // activity and is what getContext returns.
        mContext = getActivity().getApplicationContext();
        context = getActivity();
        indicator = (RoundNavigationIndicator)rootLayout.findViewById(R.id.indicator);
        vpNoExercise = (ViewPager)rootLayout.findViewById(R.id.vpNoExercise);
    }

    private void init() {
        Log.d(TAG, "init");
        mWristbandManager = WristbandManager.getInstance();
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        tintManager = new SystemBarTintManager(getActivity());

        // 透明状态栏
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // After LOLLIPOP not translucent status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Then call window.setStatusBarColor
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        fragmentActivity = getActivity();

        // Debug-only session log. Below API 23 the storage permission is granted at install, so
        // logging starts at once; from API 23 it starts only in onGranted, so mWriteLog can stay
        // null.
        if (ConstantParam.isInDebugMode()) {
            Log.i("moop","日期");
            int currentApiVersion = Build.VERSION.SDK_INT;
            if (currentApiVersion < Build.VERSION_CODES.M) {
                Log.e(TAG,"api小于23");
                mWriteLog = new WriteLog(getActivity());
                // The file name is a timestamp in US locale with dashes and an underscore, so it
                // has no colons or spaces.
                SimpleDateFormat simplify = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
                mWriteLog.setName(simplify.format(new Date()));
                mWriteLog.startLog();
            } else {
                AndPermission.with(getActivity())
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationale(new Rationale() {
                            @Override
                            public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                // Skips any explanation UI and goes straight on to the system
                                // permission request.
                                executor.execute();
                            }
                        })
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                mWriteLog = new WriteLog(getActivity());
                                SimpleDateFormat simplify = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
                                mWriteLog.setName(simplify.format(new Date()));
                                mWriteLog.startLog();
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // Opens the app's permission settings only when the user has
                                // chosen never to be asked again; a plain denial just leaves
                                // logging off.
                                if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                                    SettingService settingService = AndPermission.permissionSetting(getActivity());
                                    settingService.execute();
                                    settingService.cancel();
                                }
                            }
                        }).start();
            }
        }
    }

    /**
     * pageNamber is the dot count for the indicator; the pager and the indicator always go back to
     * the first page.
     */
    private void showPageNoExercise(int pageNamber) {
        Log.d(TAG, "showPageNoExercise");
        vpNoExercise.setVisibility(View.VISIBLE);
        vpNoExercise.setCurrentItem(0);
        indicator.setLenght(pageNamber);
        indicator.setSelected(0);
        indicator.draw();
    }

    /**
     * Pages are added in a fixed order (sport, sleep, heart rate, blood pressure), and pageNamber
     * ends equal to the list size; for example, with the sport and heart-rate modules only, the
     * list is [sport, hrp] and the count is 2.
     */
    private void initViewPageNoExercise() {
        Log.d(TAG, "initViewPageNoExercise");
        noExerciseFragments = new ArrayList<Fragment>();
        noExercisePagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), noExerciseFragments);
        int pageNamber = 0;
        if(FunctionModuleManager.getSportModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            noExerciseFragments.add(sportFragment);
            pageNamber++;
            Log.d(TAG,"有记步模块");
        }else {
            Log.d(TAG,"无记步模块");
        }
        if(FunctionModuleManager.getSleepModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            noExerciseFragments.add(sleepFragment);
            pageNamber++;
            Log.d(TAG,"有睡眠模块");
        }else {
            Log.d(TAG,"无睡眠模块");
        }
        if(FunctionModuleManager.getHrpModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            noExerciseFragments.add(hrpFragment);
            pageNamber++;
            Log.d(TAG,"有心率模块");
        }else {
            Log.d(TAG,"无心率模块");
        }
        if(FunctionModuleManager.getBpModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            noExerciseFragments.add(bpFragment);
            pageNamber++;
            Log.d(TAG,"有血压模块");
        }else {
            Log.d(TAG,"无血压模块");
        }
        Log.d(TAG,"noExerciseFragments.size = " + noExerciseFragments.size());
        // The transformer is set before the adapter; the page listener below only moves the
        // indicator to keep it in step with swipes.
        vpNoExercise.setPageTransformer(true, new CubeOutTransformer());
        vpNoExercise.setAdapter(noExercisePagerAdapter);
        showPageNoExercise(pageNamber);
        vpNoExercise.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                indicator.setSelected(position);
                indicator.draw();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Only the heart-rate and blood-pressure pages are re-evaluated; removing and re-adding them
     * keeps them after the first two pages in the same order. The count starts at 2 for those
     * first two pages: for example, heart rate on and blood pressure off gives 3.
     */
    private void upDateViewPageNoExercise() {
        Log.d(TAG, "upDateViewPageNoExercise");
        int pageNamber = 2;
        if(noExerciseFragments.contains(hrpFragment)) {
            noExerciseFragments.remove(hrpFragment);
        }
        if(noExerciseFragments.contains(bpFragment)) {
            noExerciseFragments.remove(bpFragment);
        }
        if(FunctionModuleManager.getHrpModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            noExerciseFragments.add(hrpFragment);
            pageNamber++;
        }
        if(FunctionModuleManager.getBpModule(mContext) == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS) {
            noExerciseFragments.add(bpFragment);
            pageNamber ++;
        }
        // The adapter must be told after the shared list changes, or the pager keeps showing the
        // old page set.
        noExercisePagerAdapter.notifyDataSetChanged();
        showPageNoExercise(pageNamber);
    }

    /**
     * Passing -1 for arg1 or arg2 leaves that field at its default of 0, so -1 itself can never be
     * sent as a value. A null obj is likewise left unset.
     */
    private void sendModeMessage(int whatMode,Object obj ,int arg1,int arg2) {
        if(mHandle != null) {
            Message msg = Message.obtain();
            msg.what = whatMode;
            if(arg1 != -1) {
                msg.arg1 = arg1;
            }
            if(arg2 != -1) {
                msg.arg2 = arg2;
            }
            if(obj != null) {
                msg.obj = obj;
            }
            mHandle.sendMessage(msg);
        }else {
            Log.e(TAG,"handler is null, can't send message");
        }
    }

    /**
     * Created with the no-argument constructor when the fragment object is built, so it is bound
     * to the looper of the thread that constructs the fragment.
     */
    private Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MODE_HAS_NULL:
                case MSG_MODE_HAS_HRP:
                case MSG_MODE_HAS_HRP_BP:
                    upDateViewPageNoExercise();
                    break;
                default:
                    break;
            }
        }
    };

    private void finish() {
        getActivity().onBackPressed();
    }

    /**
     * Returns the activity saved in initUI rather than the host context the framework tracks, so
     * it is null before onCreateView runs.
     */
    @Override
	public Context getContext() {
		return this.context;
	}


    private void showGuide(View anchorView,int resId) {
        showGuide(anchorView,getResources().getString(resId));
    }

    /**
     * The tip appears only while the first-start flag is set. Orientation is locked while the tip
     * is visible, then restored to the value it had before, and the click is passed on to the
     * anchor view.
     */
    private void showGuide(View anchorView,String tip) {
        if (!isFirstLoad()) {
            return;
        }
        final int defaultOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        mHighLightView.showTipForView(anchorView, tip,
                1, new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        getActivity().setRequestedOrientation(defaultOrientation);
                        v.callOnClick();
                    }

                });
    }

    private boolean isFirstLoad() {
        return SPWristbandConfigInfo.getFirstAppStartFlag(getActivity());
    }

    /**
     * Reads the static field, so all instances share the value.
     */
    public boolean isPortrait() {
        return isPortrait;
    }

    private void initEvent() {
    }

    /**
     * Runs on a new background thread so the database reads stay off the calling thread; it only
     * writes every stored sport, sleep, heart-rate and blood-pressure record to the log and
     * changes nothing.
     */
    private void showShowDataBaseDataInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"Load all data in dao.");

                Log.w(TAG, "--------------------->>> Sport <<<---------------------");
                List<SportData> listSport = GlobalGreenDAO.getInstance().loadAllSportData();
                for (SportData data:listSport) {
                    Log.i(TAG,WristbandCalculator.toDetailString(data));
                }

                Log.w(TAG, "--------------------->>> Sleep <<<---------------------");
                List<SleepData> listSleep = GlobalGreenDAO.getInstance().loadAllSleepData();
                for (SleepData data:listSleep) {
                    Log.i(TAG,WristbandCalculator.toDetailString(data));
                }

                Log.w(TAG, "--------------------->>> HRP <<<---------------------");
                List<HrpData> listHrp = GlobalGreenDAO.getInstance().loadAllHrpData();
                for (HrpData data:listHrp) {
                    Log.i(TAG,WristbandCalculator.toDetailString(data));
                }

                Log.w(TAG, "--------------------->>> Bp <<<---------------------");
                List<BpData> listBp = GlobalGreenDAO.getInstance().loadAllBpData();
                for (BpData data:listBp) {
                    Log.i(TAG,WristbandCalculator.toDetailString(data));
                }
            }
        }).start();
    }
}
