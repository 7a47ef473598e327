/*
 * Debug screen for the wristband's logs. Six rows each open a non-cancelable DebugLogDialog for
 * one log type byte and label. Six checkboxes save per-type debug log flags through
 * SPWristbandConfigInfo as soon as they change. Two more rows send the log enable and close
 * commands through WristbandManager. The screen registers a WristbandManagerCallback in onCreate
 * and unregisters it in onDestroy; when a long-sit setting arrives, the callback clears the
 * first-initial flag and reloads the checkboxes on the UI thread. Progress-dialog helpers carry a
 * 30-second timeout that closes the manager.
 */
package com.smile.android.wristbanddemo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.smile.android.wristbanddemo.backgroundscan.BackgroundScanAutoConnected;
import com.smile.android.wristbanddemo.utility.DebugLogDialog;
import com.smile.android.wristbanddemo.utility.GlobalGatt;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

public class WristbandDebugSettingsActivity extends SwipeBackActivity {
    // Debugging
    private static final String TAG = "WristbandSettingsActivity";
    private static final boolean D = true;

    /**
     * A single Toast is reused, so a new message replaces the shown text instead of stacking
     * another toast.
     */
    private Toast mToast;
    /**
     * Stays null until a showProgressBar overload runs; cancelProgressBar checks for that.
     */
    private ProgressDialog mProgressDialog = null;
    private GlobalGreenDAO mGlobalGreenDAO;
    private GlobalGatt mGlobalGatt;
    private WristbandManager mWristbandManager;

    private ImageView mivMyDeviceBack;
    private ImageView mivMyDeviceIcon;

    private RelativeLayout mrlModuleAppLog;
    private RelativeLayout mrlModuleUpStackLog;
    private RelativeLayout mrlModuleLowStackLog;
    private RelativeLayout mrlEnableLog;
    private RelativeLayout mrlDisableLog;
    private RelativeLayout mrlSleepLog;
    private RelativeLayout mrlSportLog;
    private RelativeLayout mrlConfigLog;
    private ImageView mivDebugLogBack;

    private CheckBox mcbModuleAppLog;
    private CheckBox mcbModuleUpStackLog;
    private CheckBox mcbModuleLowStackLog;
    private CheckBox mcbSleepLog;
    private CheckBox mcbSportLog;
    private CheckBox mcbConfigLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_debug_setting);

        mWristbandManager = WristbandManager.getInstance();
        mGlobalGatt = GlobalGatt.getInstance();
        mGlobalGreenDAO = GlobalGreenDAO.getInstance();
        // Registered before the views exist; the callback only touches them via runOnUiThread. It
        // is paired with unRegisterCallback in onDestroy.
        mWristbandManager.registerCallback(mWristbandManagerCallback);

        setUI();
        initialStringFormat();
    }

    /**
     * Sets each checkbox from its saved flag. It needs setUI to have bound the checkboxes;
     * onCreate does that before the first onResume. Listeners fire only when the state actually
     * changes, and then they save the same value just read.
     */
    private void initialUI() {
        mcbModuleAppLog.setChecked(SPWristbandConfigInfo.getDebugLogTypeModuleApp(WristbandDebugSettingsActivity.this));
        mcbModuleLowStackLog.setChecked(SPWristbandConfigInfo.getDebugLogTypeModuleLowerStack(WristbandDebugSettingsActivity.this));
        mcbModuleUpStackLog.setChecked(SPWristbandConfigInfo.getDebugLogTypeModuleUpperStack(WristbandDebugSettingsActivity.this));
        mcbSleepLog.setChecked(SPWristbandConfigInfo.getDebugLogTypeSleep(WristbandDebugSettingsActivity.this));
        mcbSportLog.setChecked(SPWristbandConfigInfo.getDebugLogTypeSport(WristbandDebugSettingsActivity.this));
        mcbConfigLog.setChecked(SPWristbandConfigInfo.getDebugLogTypeConfig(WristbandDebugSettingsActivity.this));
    }

    private void setUI() {
        mivDebugLogBack=(ImageView)findViewById(R.id.ivDebugLogBack);
        mivDebugLogBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mrlModuleAppLog = (RelativeLayout)findViewById(R.id.rlModuleAppLog);
        mrlModuleAppLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row passes its own type byte and label to downloadLog. The byte goes to the
                // dialog through setLogType, and the label through setLogTypeString.
                downloadLog((byte)1,"MODULE_APP");
            }
        });
        mrlModuleUpStackLog = (RelativeLayout)findViewById(R.id.rlModuleUpStackLog);
        mrlModuleUpStackLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadLog((byte)3,"MODULE_UPSTACK");
            }
        });
        mrlModuleLowStackLog = (RelativeLayout)findViewById(R.id.rlModuleLowStackLog);
        mrlModuleLowStackLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadLog((byte)2,"MODULE_LOWERSTACK");
            }
        });
        mrlSleepLog = (RelativeLayout)findViewById(R.id.rlSleepLog);
        mrlSleepLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadLog((byte)17,"SLEEP_DATA");
            }
        });
        mrlSportLog = (RelativeLayout)findViewById(R.id.rlSportLog);
        mrlSportLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadLog((byte)33,"SPORT_DATA");
            }
        });
        mrlConfigLog = (RelativeLayout)findViewById(R.id.rlConfigLog);
        mrlConfigLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadLog((byte)49,"CONFIG_DATA");
            }
        });

        mcbModuleAppLog = (CheckBox)findViewById(R.id.cbModuleAppLog);
        mcbModuleAppLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle, so the flag persists without any save step when the
                // screen is left.
                SPWristbandConfigInfo.setDebugLogTypeModuleApp(WristbandDebugSettingsActivity.this,isChecked);
            }
        });
        mcbModuleUpStackLog = (CheckBox)findViewById(R.id.cbModuleUpStackLog);
        mcbModuleUpStackLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPWristbandConfigInfo.setDebugLogTypeModuleUpperStack(WristbandDebugSettingsActivity.this,isChecked);
            }
        });
        mcbModuleLowStackLog = (CheckBox)findViewById(R.id.cbModuleLowStackLog);
        mcbModuleLowStackLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPWristbandConfigInfo.setDebugLogTypeModuleLowerStack(WristbandDebugSettingsActivity.this,isChecked);
            }
        });
        mcbSleepLog = (CheckBox)findViewById(R.id.cbSleepLog);
        mcbSleepLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPWristbandConfigInfo.setDebugLogTypeSleep(WristbandDebugSettingsActivity.this,isChecked);
            }
        });
        mcbSportLog = (CheckBox)findViewById(R.id.cbSportLog);
        mcbSportLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPWristbandConfigInfo.setDebugLogTypeSport(WristbandDebugSettingsActivity.this,isChecked);
            }
        });
        mcbConfigLog = (CheckBox)findViewById(R.id.cbConfigLog);
        mcbConfigLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPWristbandConfigInfo.setDebugLogTypeConfig(WristbandDebugSettingsActivity.this,isChecked);
            }
        });

        mrlDisableLog = (RelativeLayout)findViewById(R.id.rlDisableLog);
        mrlDisableLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent through the shared manager; no result is checked or shown here.
                mWristbandManager.SendLogCloseCommand();
            }
        });

        mrlEnableLog = (RelativeLayout)findViewById(R.id.rlEnableLog);
        mrlEnableLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWristbandManager.SendLogEnableCommand();
            }
        });
    }
    public void downloadLog(byte byLogType,String strLogType){
        // A new dialog is created on every tap, and nothing here keeps a reference to it after it
        // is shown.
        DebugLogDialog mDebugLogDialog = DebugLogDialog.createDialog(WristbandDebugSettingsActivity.this);
        mDebugLogDialog.setLogType(byLogType);
        mDebugLogDialog.setLogTypeString(strLogType);
        mDebugLogDialog
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (D) Log.d(TAG, "mDebugLogDialogs, onDismiss");
                }
            });
        // Not cancelable, so the back key cannot dismiss it; the dismiss listener only logs.
        mDebugLogDialog.setCancelable(false);
        mDebugLogDialog.show();
    }
    /**
     * Broadcasts the WRISTBAND_CLOSE_BROADCAST action and then finishes this screen.
     */
    public void close(){
        Intent intent = new Intent();
        intent.setAction("WRISTBAND_CLOSE_BROADCAST");
        sendBroadcast(intent);

        finish();
    }

    /**
     * Shows an indeterminate dialog that cannot be cancelled, and arms the timeout task for 30000
     * ms, or 30 seconds. Calling it again without cancelling posts a second timeout, and the
     * earlier dialog reference is lost.
     */
    private void showProgressBar(int msgId) {
        mProgressDialog = ProgressDialog.show(WristbandDebugSettingsActivity.this,
                null, getResources().getString(msgId), true);
        mProgressDialog.setCancelable(false);

        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    private void showProgressBar(String msg) {
        mProgressDialog = ProgressDialog.show(WristbandDebugSettingsActivity.this,
                null, msg, true);
        mProgressDialog.setCancelable(false);

        mProgressBarSuperHandler.postDelayed(mProgressBarSuperTask, 30000);
    }

    /**
     * Safe to call with no dialog; it also removes any pending timeout, so a completed operation
     * is not closed 30 seconds later.
     */
    private void cancelProgressBar() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();
        mProgressBarSuperHandler.removeCallbacks(mProgressBarSuperTask);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * timeout task runs on that thread and can touch the UI.
     */
    Handler mProgressBarSuperHandler = new Handler();

    Runnable mProgressBarSuperTask = new Runnable() {
        @Override
        public void run() {
            // The condition is constant true, so a timeout is always logged as a warning, whatever
            // D is.
            if (true) Log.w(TAG, "Wait Progress Timeout");
            showToast(R.string.progress_bar_timeout);

            // On timeout the manager is closed before the dialog goes, so a stalled operation is
            // abandoned rather than left waiting.
            mWristbandManager.close();
            cancelProgressBar();
        }
    };

    private void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(WristbandDebugSettingsActivity.this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    private void showToast(int msgId) {
        if (mToast == null) {
            mToast = Toast.makeText(WristbandDebugSettingsActivity.this, msgId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msgId);
        }
        mToast.show();
    }

    private void initialStringFormat() {
    }

    /**
     * Only the long-sit callback is overridden. runOnUiThread is used because the checkboxes must
     * be updated on the UI thread; it runs immediately if already there.
     */
    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onLongSitSettingReceive(byte data) {
            if (D) Log.d(TAG, "onLongSitSettingReceive, data: " + data);
            // Marks that the first initialization has happened once any long-sit setting is
            // received, whatever the data byte is.
            SPWristbandConfigInfo.setFirstInitialFlag(WristbandDebugSettingsActivity.this, false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initialUI();
                }
            });
        }
    };

    @Override
    protected void onStop() {
        if (D) Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (D) Log.d(TAG, "onResume()");
        super.onResume();
        // Reloaded after super.onResume on every return to the screen, so checkboxes reflect flags
        // changed elsewhere.
        initialUI();

        // Auto-connect is restarted on each resume; nothing in this screen stops it.
        BackgroundScanAutoConnected.getInstance().startAutoConnect();
    }

    @Override
    protected void onPause() {
        if (D) Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (D) Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Unregistered after super.onDestroy so the manager no longer calls back into a destroyed
        // activity.
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
    }

    private boolean isFirstLoad() {
        return SPWristbandConfigInfo.getFirstAppStartFlag(WristbandDebugSettingsActivity.this);
    }

    @Override
    protected boolean onInterceptTouchEvent(boolean enable) {
        return false;
    }
}
