/*
 * Runs the main screen of the wristband app, with four bottom menu tabs, each bound to a fragment
 * shown in the flContainer layout. onCreate checks the Bmob account login and gets the singleton
 * wristband, background-scan, Gatt, audio and database helpers. It then checks for BLE support,
 * builds the tabs, and registers a close broadcast and a Bluetooth on/off listener. The wristband
 * callback is registered in onStart and removed in onDestroy. It turns device events such as
 * find-phone and low battery into UI work on the main thread. Each onResume asks to enable
 * Bluetooth or starts auto-connect. The selected fragment's class name and container id are saved
 * across recreation and restored afterwards.
 */
package com.smile.android.wristbanddemo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.smile.android.wristbanddemo.backgroundscan.BackgroundScanAutoConnected;
import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;
import com.smile.android.wristbanddemo.processToKeepAlive.LiveService;
import com.smile.android.wristbanddemo.sport.WristbandHomeFragmentSport;
import com.smile.android.wristbanddemo.utility.ActivityUtils;
import com.smile.android.wristbanddemo.utility.AppConfiltAlertDialog;
import com.smile.android.wristbanddemo.utility.AudioPlayerUtils;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.GlobalGatt;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.HighLightView;
import com.smile.android.wristbanddemo.utility.ImeiHelper;
import com.smile.android.wristbanddemo.utility.LoginManagerUtils;
import com.smile.android.wristbanddemo.utility.ProgressDialogUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.BottomMenu;
import com.smile.android.wristbanddemo.view.FindPhoneDialogView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * Implements View.OnClickListener so that the four bottom menus share the onClick handler below;
 * the other clickable views get their own anonymous listeners.
 */
public class WristbandMainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Gates the debug logging; because it is true, every if (D) log call runs.
     */
    private static final boolean D = true;

    private static final String TAG = "WristbandMainActivity";
    /**
     * Intent extra key read in startLoginProgress; a true boolean under this key makes the account
     * be checked with checkUserValidByUpdate before login listening starts.
     */
    public static final String EXTRA_NEED_RE_LOGING = "EXTRA_NEED_RE_LOGING";

    /**
     * Request code passed to startActivityForResult when asking to enable Bluetooth, and matched
     * again in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private RelativeLayout rlEleRemind;
    private View shadowLlExercise;
    private ImageView ivExercise;
    private BottomMenu bmPage;
    private BottomMenu bmReport;
    private BottomMenu bmDevice;
    private BottomMenu bmSetting;
    /**
     * Menu that is currently selected; onClick compares the tapped menu against it to ignore
     * repeat taps and to unselect it when switching.
     */
    private BottomMenu lastBm;

    private AudioPlayerUtils audioPlayerUtils;

    private Toast mToast;

    private WristbandManager mWristbandManager;
    private BackgroundScanAutoConnected mBackgroundScanAutoConnected;
    GlobalGatt mGlobalGatt;
    private GlobalGreenDAO mGlobalGreenDAO;
    private BluetoothAdapter mBluetoothAdapter;

    private FunctionModuleAnalysis functionModuleAnalysis = FunctionModuleAnalysis.getInstance();

    private ProgressDialog mProgressDialog = null;

    /**
     * Set to true once the user taps the low-battery banner away; from then on onBatteryChange no
     * longer shows the banner, while onBatteryRead still can.
     */
    private boolean hasShowEleRemind = false;

    private Fragment pageFragment;
    private Fragment reportFragment;
    private Fragment deviceFragment;
    private Fragment settingsFragment;
    private Fragment exerciseFragment;

    /**
     * Ids passed with each fragment to BottomMenu.setFragmentObj in initView.
     */
    private int pageFragmentId = 0x01;
    private int reportFragmentId = 0x02;
    private int deviceFragmentId = 0x03;
    private int settingFragmentId = 0x04;
    private int exerciseFragmentId = 0x05;

    // 当前正在显示的Fragment
    private Fragment mLastFragment;
    /**
     * Container id last passed to switchFragment, written to the saved state together with the
     * fragment class name.
     */
    private int layoutId;

    private HighLightView mHighLightView;
    OnMainGuideClickListener mCallback;

    /**
     * Used both to create the IWXAPI instance and to register the app in regToWx.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI api;

    /**
     * Registered in onCreate for the WRISTBAND_CLOSE_BROADCAST action; it casts the receiving
     * context to Activity and finishes it, so any sender of that action closes this screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((Activity) context).finish();
        }
    };

    /**
     * Holds the alert built by showFindPhoneDialog; it is also handed to
     * audioPlayerUtils.startNotification.
     */
    private AlertDialog findPhoneDialog = null;

    /**
     * 后台连接回调接口
     */
    BackgroundScanAutoConnected.BackgroundScanCallback mBackgroundScanCallback = new BackgroundScanAutoConnected.BackgroundScanCallback() {
        @Override
        public void onShowPromptDialog(boolean isOpen, final String message) {
            // When isOpen is true, a progress bar with the given message is shown; when it is
            // false, the bar is cancelled. Both paths go through runOnUiThread because the dialog
            // must be touched on the main thread.
            super.onShowPromptDialog(isOpen, message);
            if (isOpen) {
                WristbandMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.getInstance().showProgressBar(WristbandMainActivity.this, message, new ProgressDialogUtils.ProgressBarSupperCallback() {
                            @Override
                            public void onSupperTimeout() {
                                // Timeout path: shows a toast, closes the wristband link, clears
                                // the scanner's in-login flag and then removes the bar, so a
                                // stalled login does not leave the scanner marked as logging in.
                                super.onSupperTimeout();
                                showToast(R.string.progress_bar_timeout);
                                //当登录超时，关闭连接
                                mWristbandManager.close();
                                mBackgroundScanAutoConnected.setIsInLogin(false);
                                //取消进度条
                                ProgressDialogUtils.getInstance().cancelProgressBar();
                            }
                        });
                    }
                });
            } else {
                WristbandMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.getInstance().cancelProgressBar();
                    }
                });
            }
        }
    };

    /**
     * Counts exercise points received during a sync. Each of the four begin/end sync callbacks
     * resets it to 0, and onExercisePointSync increments it and tests it modulo 30.
     */
    int gpsPointNum = 0;

    /**
     * 注册到微信
     */
    private void regToWx() {
        // Creates the IWXAPI instance for this context and APP_ID, then registers the app with it;
        // called once at the end of onCreate.
        Log.e(TAG,"regToWx");
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }


    /**
     * 回调方法
     */
    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        // Receives device events from WristbandManager. Every UI change is posted with
        // runOnUiThread, and each override calls super before its own logic.
        @Override
        public void onConnectionStateChange(boolean isConnect) {
            super.onConnectionStateChange(isConnect);
        }

        @Override
        public void onCtrlFindPhoneStart() {
            super.onCtrlFindPhoneStart();
            Log.e(TAG,"onCtrlFindPhoneStart");
            // The find-phone dialog opens only when the stored control switch is on; otherwise the
            // device's request is ignored. The dialog itself guards against a second ring.
            boolean findPhoneEnable = SPWristbandConfigInfo.getControlSwitchFindPhone(WristbandMainActivity.this);
            if (findPhoneEnable) {
                WristbandMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFindPhoneDialog();
                    }
                });
            }
        }

        @Override
        public void onCtrlFindPhoneStop() {
            super.onCtrlFindPhoneStop();
            Log.e(TAG,"onCtrlFindPhoneStop");
            // Stops the alarm started by showFindPhoneDialog; this lets the wristband end the ring
            // from its side, as the dialog's dismiss callback does from the phone's side.
            if (audioPlayerUtils != null) {
                WristbandMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioPlayerUtils.stopNotification();
                    }
                });
            }
        }

        @Override
        public void onBatteryRead(int percentage) {
            super.onBatteryRead(percentage);
            // Shows the low-battery banner when a read reports under 20 percent while connected.
            // For example, 15 with a live link shows it, and 20 does not. The dismissed flag is
            // not checked here.
            if (percentage < 20 && mWristbandManager.isConnect()) {
                WristbandMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlEleRemind.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void onBatteryChange(int percentage) {
            super.onBatteryChange(percentage);
            // Same 20 percent rule as onBatteryRead, but only while the user has not yet tapped
            // the banner away.
            if (!hasShowEleRemind && percentage < 20 && mWristbandManager.isConnect()) {
                WristbandMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlEleRemind.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void onExerciseDataSyncBegin() {
            super.onExerciseDataSyncBegin();
            gpsPointNum = 0;
        }

        @Override
        public void onExerciseDataSyncEnd() {
            super.onExerciseDataSyncEnd();
            gpsPointNum = 0;
        }

        @Override
        public void onExerciseBeginSync() {
            super.onExerciseBeginSync();
            gpsPointNum = 0;
        }

        @Override
        public void onExericseEndSync() {
            super.onExericseEndSync();
            gpsPointNum = 0;
        }

        @Override
        public void onExercisePointSync(PointBean pointBean) {
            super.onExercisePointSync(pointBean);

            // Counts each synced point; every 30th point, such as the 30th and 60th, enters the
            // empty block below.
            gpsPointNum++;
            if (gpsPointNum % 30 == 0) {

            }
        }
    };

    /**
     * Activity生命周期 创建时调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the login check runs before the layout is set, the managers are fetched
        // before the BLE and Gatt checks that use them, and initView must run before initEvent and
        // the guide hook because both use the views and fragments it creates.
        super.onCreate(savedInstanceState);

        Log.e(TAG,"onCreate");

        // 检查联网账户登录
        startLoginProgress();

        // 设置布局
        setContentView(R.layout.activity_main_home);

        // 将当前Activity加入缓存列表
        ActivityUtils.getInstance().addActivity(this);

        // 获取手环管理类实例对象
        mWristbandManager = WristbandManager.getInstance();

        // 获取后台连接管理类对象
        mBackgroundScanAutoConnected = BackgroundScanAutoConnected.getInstance();

        // 注册后台连接回调
        mBackgroundScanAutoConnected.registerCallback(mBackgroundScanCallback);
        // 获取音频播放工具实例
        audioPlayerUtils = AudioPlayerUtils.getInstance(this);

        // 获取数据库连接类实例对象
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();

        if (!ensureBLEExists()) finish();

        // 获取Gatt实例对象
        mGlobalGatt = GlobalGatt.getInstance();

        // Gatt is initialized only when no adapter is held yet. If initialize fails, a
        // not-supported alert is shown and the activity finishes; otherwise mBluetoothAdapter
        // below takes the adapter it set up.
        if (mGlobalGatt.getBluetoothAdapter() == null) {
            if (!mGlobalGatt.initialize()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                alert.setMessage(getResources().getString(R.string.bluetooth_not_support_bluetooth)).create().show();
                finish();
            }
        }

        // 获取蓝牙适配器对象
        mBluetoothAdapter = mGlobalGatt.getBluetoothAdapter();

        // 添加广播接收者过滤器
        IntentFilter intentFilter = new IntentFilter();
        // Action string that the close receiver listens for; the sender must use exactly this
        // string.
        intentFilter.addAction("WRISTBAND_CLOSE_BROADCAST");

        // 注册广播
        registerReceiver(broadcastReceiver, intentFilter);

        //手机自身监测蓝牙开关变化广播
        BackgroundScanAutoConnected.getInstance().registerBluetoothOnOffAutoStartBroadcast();

        mHighLightView = new HighLightView(this);

        rlEleRemind = (RelativeLayout) findViewById(R.id.rlEleRemind);

        initView();
        // On first launch, the home fragment's sport child gets a guide listener that points the
        // user to the device menu. The casts assume pageFragment is a WristbandHomePageFragment
        // whose sportFragment is a WristbandHomeFragmentSport; any exception there is caught and
        // only printed.
        if (isFirstLoad()) {
            if (null != pageFragment) {
                try {
                    ((WristbandHomeFragmentSport) ((WristbandHomePageFragment) pageFragment).sportFragment).registerGuideCallback(new WristbandHomeFragmentSport.OnGuideClickListener() {
                        public void onGuideClicked() {
                            showGuide(bmDevice, R.string.guide_home_setting);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        initEvent();

        // The keep-alive service is started only when the stored reconnect setting is on.
        if (SPWristbandConfigInfo.isReconnect(this)) {
            LiveService.toLiveService(this);
        }

        regToWx();

        // Phone-state permission is requested only when ConstantParam.isAppWorkType() is false. If
        // granted, the IMEI is stored through setPhoneState. A permanent denial stores an empty
        // string. The rationale resumes the request at once and also stores an empty string.
        if(!ConstantParam.isAppWorkType()) {
            AndPermission.with(this)
                    .permission(Manifest.permission.READ_PHONE_STATE)
                    .rationale(new Rationale() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                            executor.execute();
                            Log.e(TAG, "后台连接，权限拒绝");
                            SPWristbandConfigInfo.setPhoneState(WristbandMainActivity.this, "");
                        }
                    })
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Log.e(TAG, "后台连接，允许权限");
                            SPWristbandConfigInfo.setPhoneState(WristbandMainActivity.this, ImeiHelper.getIMEI(WristbandMainActivity.this));

                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (AndPermission.hasAlwaysDeniedPermission(WristbandMainActivity.this, permissions)) {
                                Log.e(TAG, "后台连接，持续拒绝");
                                SPWristbandConfigInfo.setPhoneState(WristbandMainActivity.this, "");
                            }
                        }
                    }).start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with unRegisterCallback in onDestroy rather than onStop, so device events keep
        // arriving while the activity is in the background.
        mWristbandManager.registerCallback(mWristbandManagerCallback);
        if (D) Log.e(TAG, "WristbandMainActivity,"+"onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (D) Log.e("OTA", "WristbandMainActivity,"+"onPause");
    }

    /**
     * Finds the menu and exercise views, gets or creates the four tab fragments, binds each to its
     * menu and shows the home page with bmPage selected. The exercise shadow and button are hidden
     * here.
     */
    private void initView() {

        shadowLlExercise = findViewById(R.id.shadowLlExercise);
        ivExercise = (ImageView) findViewById(R.id.ivExercise);
        // 找到每个BoottomMenu
        bmPage = (BottomMenu) findViewById(R.id.llChat);
        bmReport = (BottomMenu) findViewById(R.id.llFriends);
        bmDevice = (BottomMenu) findViewById(R.id.llContacts);
        bmSetting = (BottomMenu) findViewById(R.id.llSettings);

        // 实例化每个Fragment
        pageFragment = getFragmentInstance(WristbandHomePageFragment.class);
        reportFragment = getFragmentInstance(WristbandHomeReportFragment.class);
        deviceFragment = getFragmentInstance(WristbandHomeDeviceFragment.class);
        settingsFragment = getFragmentInstance(WristbandHomeSettingsFragment.class);

        // 绑定BottomMenu和Fragment
        bmPage.setFragmentObj(pageFragment, pageFragmentId);
        bmReport.setFragmentObj(reportFragment, reportFragmentId);
        bmDevice.setFragmentObj(deviceFragment, deviceFragmentId);
        bmSetting.setFragmentObj(settingsFragment, settingFragmentId);

        // 切换到首页
        this.switchFragment(pageFragment, R.id.flContainer);
        bmPage.setSelected();
        lastBm = bmPage;

        shadowLlExercise.setVisibility(View.GONE);

        ivExercise.setVisibility(View.GONE);
        // Installs a Control on the shared FunctionModuleAnalysis instance; its hasExercise
        // callback only logs the value.
        functionModuleAnalysis.setControl(functionModuleAnalysis.new Control() {
            @Override
            public void hasExercise(boolean b) {
                super.hasExercise(b);
                Log.d(TAG, "hasExercise,value = " + b);
            }
        });
    }

    /**
     * The four menus route to this activity's onClick. The exercise button has an empty listener.
     * Tapping the battery banner hides it and sets hasShowEleRemind.
     */
    private void initEvent() {
        bmPage.setOnClickListener(this);
        bmReport.setOnClickListener(this);
        bmDevice.setOnClickListener(this);
        bmSetting.setOnClickListener(this);
        ivExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rlEleRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlEleRemind.setVisibility(View.GONE);
                hasShowEleRemind = true;
            }
        });
    }

    /**
     * 检查手机上是否开启蓝牙，如果没有则提示开启
     */
    private void checkAndConnect() {
        //隐式意图请求开启蓝牙
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            //非首次启动时自动连接蓝牙设备
            if (!isFirstLoad())
                BackgroundScanAutoConnected.getInstance().startAutoConnect();
        }
    }

    /**
     * 判断手机是否支持BLE
     */
    private boolean ensureBLEExists() {
        // BLE support is decided by the package manager's FEATURE_BLUETOOTH_LE flag; if it is
        // missing, a toast is shown and false is returned.
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(R.string.bluetooth_not_support_ble);
            return false;
        }
        return true;
    }

    /**
     * 调用该方法说明页面已经能够和用户无障碍交互了。
     */
    @Override
    public void onResume() {
        if (D) Log.e("OTA", "WristbandMainActivity,"+"onResume");
        if (D) Log.d(TAG, "onResume()");
        super.onResume();
        checkAndConnect();
    }

    /**
     * 当前Activity已经被停止，且不是前台Activity
     */
    @Override
    public void onStop() {
        super.onStop();
        if (D) Log.e("OTA", "WristbandMainActivity,"+"onStop");
        ProgressDialogUtils.getInstance().cancelProgressBar();
    }

    /**
     * Back opens a three-way dialog. Confirm finishes the activity, Cancel does nothing, and the
     * neutral button sends a home intent so the activity stays alive in the background. Returning
     * true consumes the key so the default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(R.string.exit_app_title);
            builder.setMessage(R.string.exit_app_text);
            builder.setPositiveButton(R.string.common_sure, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.common_cancle, null);
            builder.setNeutralButton(R.string.Background_process,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivity(i);
                        }
                    });
            builder.create();
            builder.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    private void showGuide(final View view, int stringResId) {
        String guideText = getResources().getString(stringResId);
        showGuide(view, guideText);
    }

    /**
     * Shows a highlight tip over the view, but only while the first-launch flag is set. The screen
     * orientation is locked while the tip is up. The tip's click calls callOnClick on the view it
     * receives and then restores the orientation that was requested before.
     */
    private void showGuide(View view, String guideText) {
        if (!isFirstLoad())
            return;

        // Captured before locking so that the click handler can restore the same requested
        // orientation.
        final int defaultOrientation = getRequestedOrientation();

        // 展示引导界面时锁定当前屏幕方向
        int type = 1;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        this.mHighLightView.showTipForView(view, guideText, type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.callOnClick();

                // 切换回原有模式
                setRequestedOrientation(defaultOrientation);
            }
        });
    }

    public void registerGuideCallback(OnMainGuideClickListener onMainGuideClickListener) {
        this.mCallback = onMainGuideClickListener;
    }

    public interface OnMainGuideClickListener {
        void onGuideClicked();
    }

    /**
     * Reads the stored first-start flag; it gates the guide tips, the sport guide hook in onCreate
     * and the auto-connect in checkAndConnect.
     */
    private boolean isFirstLoad() {
        return SPWristbandConfigInfo.getFirstAppStartFlag(this);
    }

    /**
     * Reuses a single Toast, so a new message replaces the text of the current one instead of
     * queueing another toast.
     */
    private void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else
            mToast.setText(resId);
        mToast.show();
    }

    private void showToast(String content) {
        if (mToast == null) {
            mToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else
            mToast.setText(content);
        mToast.show();
    }

    /**
     * 确定联网账户登陆。
     */
    public void startLoginProgress() {
        Log.d(TAG, "startLoginProgress.");
        if (BmobControlManager.checkAPKWorkType() && BmobControlManager.getInstance().isNetworkConnected() && !BmobControlManager.getInstance().checkTouristMode()) {
            if (BmobUser.getCurrentUser() == null) {
                Log.d(TAG, "Some thing error, re-login.");
                ((WristbandDemoApplication)getApplication()).startLoginActivity();
            } else {
                // 获取传递进来的Intent对象
                Intent receiveIntent = getIntent();
                // 获取数据对象
                Bundle bundle = receiveIntent.getExtras();
                boolean needReLogin = false;
                if (bundle != null) {
                    needReLogin = bundle.getBoolean(EXTRA_NEED_RE_LOGING);
                }
                if (needReLogin) {
                    BmobControlManager.getInstance().checkUserValidByUpdate(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            Log.i(TAG, "Create bond, sync info.");
                            if (e == null) {
                                BmobControlManager.getInstance().startLoginListen();
                            } else {
                                Log.d(TAG, "login error, re-login.");
                                final AppConfiltAlertDialog appConfiltAlertDialog = new AppConfiltAlertDialog(WristbandMainActivity.this);
                                appConfiltAlertDialog.setPositiveButton(

                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                appConfiltAlertDialog.dissmiss();
                                                LoginManagerUtils.doLoginOffPregressDifferent(WristbandMainActivity.this);
                                                ((WristbandDemoApplication)getApplication()).startLoginActivity();
                                            }
                                        });

                            }
                        }
                    });
                } else {
                    BmobControlManager.getInstance().startLoginListen();
                }
            }
        }
    }

    /**
     * 当前Activity已经被销毁
     */
    @Override
    protected void onDestroy() {
        if (D) Log.e("OTA", "WristbandMainActivity,"+"onDestroy");
        if (D) Log.e(TAG, "关闭程序");
        ActivityUtils.getInstance().removeActivity(this);
        super.onDestroy();

        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
        mWristbandManager.close();

        unregisterReceiver(broadcastReceiver);
        //手机自身监测蓝牙开关变化广播关闭
        BackgroundScanAutoConnected.getInstance().unregisterBluetoothOnOffAutoStartBroadcast();

        mBackgroundScanAutoConnected.unregisterCallback(mBackgroundScanCallback);
    }

    /**
     * 处理开启蓝牙请求的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D) Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled
                    showToast(R.string.bluetooth_enabled);
                } else {
                    // User did not enable Bluetooth or an error occurred
                    if (D) Log.e(TAG, "BT not enabled");
                    showToast(R.string.bluetooth_not_enabled);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 底部菜单的点击事件
     */
    @Override
    public void onClick(View v) {
        BottomMenu currentBM = (BottomMenu) v;
        if (currentBM == lastBm)
            return;
        this.switchFragment(currentBM.getFragmentObj().getFragment(), R.id.flContainer);
        if (lastBm != null)
            lastBm.setUnSeleted();
        currentBM.setSelected();
        lastBm = currentBM;
    }

    /**
     * 获取Fragment实例对象
     */
    private Fragment getFragmentInstance(Class c) {
        Log.e(TAG,"getFragmentInstance");
        // 根据Fragment的类名查找Fragment是否存在
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
        // 如果存在则返回，不存在则创建新的Fragment
        if (fragment != null) {
            return fragment;
        } else {
            try {
                Log.d(TAG, "重新创建");
                fragment = (Fragment) c.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return fragment;
        }
    }

    /**
     * Fragment切换
     */
    private void switchFragment(Fragment fragment, int layoutId) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager == null || layoutId <= 0)
            return;
        mLastFragment = fragment;
        this.layoutId = layoutId;
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment != null) {
            // 如果Fragment在FragmentManager的Fragment列表中，则隐藏
            List<Fragment> list = manager.getFragments();
            if (list != null)
                for (Fragment f : list) {
                    if (f != null && !f.isHidden())
                        transaction.hide(f);
                }

            // 如果当前Fragment没有添加到Activity中，则加入Activity
            if (!fragment.isAdded()) {
                transaction.add(layoutId, fragment, fragment.getClass().getSimpleName());
            } else {
                // 如果当前Fragment已经添加到Activity中，则显示
                transaction.show(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * Returns at once while an alarm is already playing, so repeated find-phone events do not
     * stack dialogs. The dialog cannot be cancelled with back; only the view's own dismiss
     * callback stops the alarm and reports to the wristband that the phone was found.
     */
    private void showFindPhoneDialog() {
        if (audioPlayerUtils.isFindPhone) {
            return;
        }
        FindPhoneDialogView findPhoneDialogView = new FindPhoneDialogView(this);
        //通过AlertDialog.Builder创建一个AlertDialog的实例，并进行设置
        findPhoneDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setView(findPhoneDialogView)
                .setCancelable(false)
                .show();
        audioPlayerUtils.setMediaSource(R.raw.alarm);
        audioPlayerUtils.startNotification(findPhoneDialog);
        findPhoneDialogView.setmDismissCallbacks(new FindPhoneDialogView.FindPhoneDismissCallbacks() {
            @Override
            public void dismiss() {
                audioPlayerUtils.stopNotification();
                mWristbandManager.SendFindPhoneFinded();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mLastFragment != null && lastBm != null) {
            outState.putString("fragment", mLastFragment.getClass().getName());
            outState.putInt("layoutId", layoutId);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG,"onRestoreInstanceState");
        String fragmentName = savedInstanceState.getString("fragment");
        savedInstanceState.getString("bottomMenu");
        if (!TextUtils.isEmpty(fragmentName)) {
            try {
                mLastFragment = getFragmentInstance(Class.forName(fragmentName));
                if (mLastFragment.isHidden()) {
                    switchFragment(mLastFragment, savedInstanceState.getInt("layoutId"));
                    if (mLastFragment == reportFragment) {
                        bmPage.setUnSeleted();
                        bmDevice.setUnSeleted();
                        bmSetting.setUnSeleted();
                        bmReport.setSelected();
                        lastBm = bmReport;
                    } else if (mLastFragment == deviceFragment) {
                        bmPage.setUnSeleted();
                        bmReport.setUnSeleted();
                        bmSetting.setUnSeleted();
                        bmDevice.setSelected();
                        lastBm = bmDevice;
                    } else if (mLastFragment == settingsFragment) {
                        bmPage.setUnSeleted();
                        bmReport.setUnSeleted();
                        bmDevice.setUnSeleted();
                        bmSetting.setSelected();
                        lastBm = bmSetting;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
