/*
 * Device tab. onCreateView wires each control to its stored value in SPWristbandConfigInfo,
 * registers mWristbandManagerCallback, and asks for the battery level if a band is connected.
 * initialUI rebuilds every label and visibility from four inputs: the stored bonded address, the
 * connection state, mBattery, and the FunctionModuleManager flags. It runs on creation, when the
 * tab is shown again, after bind or unbind, and on each band callback. Binding scans through
 * GlobalGatt with mScanCallback, and the first result becomes the bonded address. The callback and
 * any scan are released in onDestroyView.
 */
package com.smile.android.wristbanddemo;

import android.app.Activity;
import android.content.Intent;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.smile.android.wristbanddemo.backgroundscan.BackgroundScanAutoConnected;
import com.smile.android.wristbanddemo.memorandum.WristbandSettingMemorandumActivity;
import com.smile.android.wristbanddemo.processToKeepAlive.LiveService;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.GlobalGatt;
import com.smile.android.wristbanddemo.utility.ProgressDialogUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

/**
 * Device tab: the bound band with its state and battery, bind / unbind, and the band's switches.
 */
public class WristbandHomeDeviceFragment extends Fragment {
    private static final String TAG = "WristbandHomeDeviceFragment";
    private static final boolean D = true;

    private TextView mTvDeviceName;
    private TextView mTvDeviceState;
    private Button mBtnDeviceBind;
    private CheckBox mCbFindPhone;
    private CheckBox mCbReconnect;
    private TextView mTvMessagePush;
    private TextView mTvMemorandum;
    private View mLlPutDownThePhone;
    private CheckBox mCbPutDownThePhone;
    private EditText mEtPutDownThePhoneInterval;

    private WristbandManager mWristbandManager;
    /**
     * Battery percentage from the last band report; -1 means none yet, and it is reset to -1 on
     * unbind.
     */
    private int mBattery = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_home_device, container, false);
        mTvDeviceName = (TextView) rootLayout.findViewById(R.id.tvDeviceName);
        mTvDeviceState = (TextView) rootLayout.findViewById(R.id.tvDeviceState);
        mBtnDeviceBind = (Button) rootLayout.findViewById(R.id.btnDeviceBind);
        mCbFindPhone = (CheckBox) rootLayout.findViewById(R.id.cbDeviceFindPhone);
        mCbReconnect = (CheckBox) rootLayout.findViewById(R.id.cbDeviceReconnect);
        mTvMessagePush = (TextView) rootLayout.findViewById(R.id.tvDeviceMessagePush);
        mTvMemorandum = (TextView) rootLayout.findViewById(R.id.tvDeviceMemorandum);
        mLlPutDownThePhone = rootLayout.findViewById(R.id.llDevicePutDownThePhone);
        mCbPutDownThePhone = (CheckBox) rootLayout.findViewById(R.id.cbDevicePutDownThePhone);
        mEtPutDownThePhoneInterval = (EditText) rootLayout.findViewById(R.id.etDevicePutDownThePhoneInterval);
        mWristbandManager = WristbandManager.getInstance();

        mBtnDeviceBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether a bonded address is stored decides bind or unbind; initialUI sets the
                // button text from the same test, so the label and the action stay in step.
                if (SPWristbandConfigInfo.getBondedDevice(getActivity()) == null) {
                    bind();
                } else {
                    unbind();
                }
            }
        });
        // The stored value is applied before the listener is attached, so restoring it neither
        // writes back nor triggers any side effect.
        mCbFindPhone.setChecked(SPWristbandConfigInfo.getControlSwitchFindPhone(getActivity()));
        mCbFindPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPWristbandConfigInfo.setControlSwitchFindPhone(getActivity(), isChecked);
            }
        });
        // Checked before the listener is set, so opening the tab does not start or stop
        // LiveService; only a user toggle does.
        mCbReconnect.setChecked(SPWristbandConfigInfo.isReconnect(getActivity()));
        mCbReconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPWristbandConfigInfo.setReconnect(getActivity(), isChecked);
                if (isChecked) {
                    LiveService.toLiveService(getActivity());
                } else {
                    LiveService.stopLiveService(getActivity());
                }
            }
        });
        mTvMessagePush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WristbandSettingMessageActivity.class));
            }
        });
        mTvMemorandum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WristbandSettingMemorandumActivity.class));
            }
        });
        // The text is filled before the watcher is added, so loading the stored interval does not
        // save it again or restart the service.
        mEtPutDownThePhoneInterval.setText(String.valueOf(SPWristbandConfigInfo.getPutDownThePhoneInterval(getActivity())));
        mEtPutDownThePhoneInterval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Input such as "", "abc" or "99999999999" (too big for an int) throws
                    // NumberFormatException and is only logged. Values of 0 or below are ignored.
                    // For "15", 15 minutes is stored and the service is started or stopped
                    // according to the switch.
                    int minutes = Integer.parseInt(s.toString());
                    if (minutes > 0) {
                        SPWristbandConfigInfo.setPutDownThePhoneInterval(getActivity(), minutes);
                        controlPutDownThePhoneService();
                    }
                } catch (NumberFormatException e) {
                    if (D) Log.d(TAG, "interval: " + e.getMessage());
                }
            }
        });
        // Restoring the check state happens before the listener exists, so the service is started
        // explicitly here when the switch was left on.
        mCbPutDownThePhone.setChecked(SPWristbandConfigInfo.getControlSwitchPutDownThePhone(getActivity()));
        if (mCbPutDownThePhone.isChecked()) {
            controlPutDownThePhoneService();
        }
        mCbPutDownThePhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPWristbandConfigInfo.setControlSwitchPutDownThePhone(getActivity(), isChecked);
                controlPutDownThePhoneService();
            }
        });
        // The callback is registered before the battery read is sent, so the onBatteryRead reply
        // cannot be missed.
        mWristbandManager.registerCallback(mWristbandManagerCallback);
        if (mWristbandManager.isConnect()) {
            mWristbandManager.ReadBatteryLevel();
        }
        initialUI();
        return rootLayout;
    }

    /**
     * The band state may change while the tab is hidden, and callbacks skip the UI while it is not
     * shown, so the view is rebuilt when the tab reappears.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initialUI();
        }
    }

    /**
     * Stops any scan left running by bind, so a late scan result does not reach a fragment without
     * views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
        GlobalGatt.getInstance().scanLeDevice(false, mScanCallback);
    }

    private void initialUI() {
        String address = SPWristbandConfigInfo.getBondedDevice(getActivity());
        boolean connected = mWristbandManager.isConnect();
        if (address == null) {
            mTvDeviceName.setText(R.string.device_no_band);
        } else {
            // The adapter's remote device may have no known name; in that case the raw address is
            // shown instead.
            String name = GlobalGatt.getInstance().getBluetoothAdapter().getRemoteDevice(address).getName();
            mTvDeviceName.setText(name != null ? name : address);
        }
        // While connected the battery is shown, with the -1 "not yet read" value displayed as 0.
        mTvDeviceState.setText(connected ? getString(R.string.device_connected, Math.max(mBattery, 0))
                : getString(R.string.device_disconnected));
        mBtnDeviceBind.setText(address == null ? R.string.device_bind : R.string.device_unbind);
        // Each entry is visible only when FunctionModuleManager reports
        // DEFAULT_MODULE_OR_FUNCTION_HAS; any other value hides it.
        mCbFindPhone.setVisibility(FunctionModuleManager.getFindPhoneFunction(getActivity())
                == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS ? View.VISIBLE : View.GONE);
        mTvMessagePush.setVisibility(FunctionModuleManager.getMessagePushFunction(getActivity())
                == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS ? View.VISIBLE : View.GONE);
        mTvMemorandum.setVisibility(FunctionModuleManager.getMemorandumFunction(getActivity())
                == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS ? View.VISIBLE : View.GONE);
        mLlPutDownThePhone.setVisibility(FunctionModuleManager.getPutDownThePhoneFunction(getActivity())
                == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS ? View.VISIBLE : View.GONE);
    }

    // The service runs while the put-down-the-phone switch is on; a start also hands it a new interval.
    private void controlPutDownThePhoneService() {
        Intent intent = new Intent(getActivity(), WristbandSettingPutDownThePhoneService.class);
        if (SPWristbandConfigInfo.getControlSwitchPutDownThePhone(getActivity())) {
            getActivity().startService(intent);
        } else {
            getActivity().stopService(intent);
        }
    }

    /**
     * Scans for a band; the first one found is remembered and connected like the remembered band
     * at start, with the connecting prompt.
     */
    private void bind() {
        if (D) Log.d(TAG, "bind");
        // The timeout path stops the scan itself, closes the dialog and reports that no band was
        // found.
        ProgressDialogUtils.getInstance().showProgressBar(getActivity(), getString(R.string.device_searching),
                new ProgressDialogUtils.ProgressBarSupperCallback() {
                    @Override
                    public void onSupperTimeout() {
                        GlobalGatt.getInstance().scanLeDevice(false, mScanCallback);
                        ProgressDialogUtils.getInstance().cancelProgressBar();
                        ToastUtils.getInstance().showToast(R.string.device_not_found);
                    }
                });
        // If the scan cannot start, the dialog is closed at once, without waiting for the timeout
        // and without a toast.
        if (!GlobalGatt.getInstance().scanLeDevice(true, mScanCallback)) {
            ProgressDialogUtils.getInstance().cancelProgressBar();
        }
    }

    /**
     * Clears the stored address before closing the connection, so initialUI shows "no band" and
     * the bind label. The battery is reset so an old level is not shown after the next bind.
     */
    private void unbind() {
        if (D) Log.d(TAG, "unbind");
        SPWristbandConfigInfo.setBondedDevice(getActivity(), null);
        mWristbandManager.close();
        mBattery = -1;
        initialUI();
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // The scan is stopped on the first result, so at most one device gets bound per scan.
            GlobalGatt.getInstance().scanLeDevice(false, mScanCallback);
            // Checked on the scan's thread: results that still arrive after a band was stored, or
            // after the fragment lost its activity, bind nothing.
            if (getActivity() == null || SPWristbandConfigInfo.getBondedDevice(getActivity()) != null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (D) Log.d(TAG, "band found: " + result.getDevice().getAddress());
                    ProgressDialogUtils.getInstance().cancelProgressBar();
                    SPWristbandConfigInfo.setBondedDevice(getActivity(), result.getDevice().getAddress());
                    initialUI();
                    BackgroundScanAutoConnected.getInstance().startAutoConnect();
                }
            });
        }
    };

    /**
     * Each callback method posts to the UI thread after checking that an activity exists; isAdded
     * is checked again inside the post, because the fragment may detach before it runs.
     */
    private final WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onConnectionStateChange(final boolean status) {
            // The activity is kept in a local variable so the posted code stores the first-start
            // flag on the same non-null activity even if the fragment detaches meanwhile.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status) {
                        // The band is set up: the first-start guide is over.
                        SPWristbandConfigInfo.setFirstInitialFlag(activity, false);
                    }
                    if (isAdded()) initialUI();
                }
            });
        }

        // A requested read and a band-pushed change both go through onBatteryChange, so both
        // update the view the same way.
        @Override
        public void onBatteryRead(final int percentage) {
            onBatteryChange(percentage);
        }

        @Override
        public void onSyncDataEnd() {
            // The band's module report comes before its records: the entries it offers show now.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) initialUI();
                }
            });
        }

        @Override
        public void onBatteryChange(final int percentage) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mBattery is set even when the fragment is not added, so the next initialUI
                    // shows the latest level.
                    mBattery = percentage;
                    if (isAdded()) initialUI();
                }
            });
        }
    };
}
