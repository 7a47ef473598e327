/*
 * Dialog that downloads one kind of debug log from the band. The caller creates it with
 * createDialog, then sets the log type and its display string before showing it. onStart registers
 * a WristbandManager callback and sends the log request on a worker thread. Chunks arrive in
 * onLogCmdRsp and are appended to an in-memory buffer. onLogCmdEnd writes the buffer to "<type
 * string>.log" under ConstantParam.LOG_SAVE_CACHE. Every message change goes through a main-thread
 * Handler, because requests and callbacks run off the UI thread.
 */
package com.smile.android.wristbanddemo.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerLogResponsePacket;
import com.smile.android.wristbanddemo.constant.ConstantParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads one log type from the band into a file under ConstantParam.LOG_SAVE_CACHE named after
 * the type, showing the progress and where the file went.
 */
public class DebugLogDialog extends Dialog {
    private static final String TAG = "DebugLogDialog";
    private static final boolean D = true;

    private WristbandManager mWristbandManager;
    private byte mLogType;
    private String mLogTypeString;
    private TextView mtvLogType;
    private TextView mtvMessage;
    private ProgressBar mpbProgress;
    private ByteArrayOutputStream mLogData = new ByteArrayOutputStream();
    /**
     * Bound to the main looper so showResult can be called from the request thread and from band
     * callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private DebugLogDialog(Context context) {
        super(context);
    }

    /**
     * The views are looked up here, after setContentView, so setLogTypeString can only be used on
     * a dialog made by this factory.
     */
    public static DebugLogDialog createDialog(Context context) {
        final DebugLogDialog dialog = new DebugLogDialog(context);
        dialog.setContentView(R.layout.dialog_debug_log);
        dialog.mtvLogType = (TextView) dialog.findViewById(R.id.tvDebugLogType);
        dialog.mtvMessage = (TextView) dialog.findViewById(R.id.tvDebugLogMessage);
        dialog.mpbProgress = (ProgressBar) dialog.findViewById(R.id.pbDebugLog);
        Button btnClose = (Button) dialog.findViewById(R.id.btnDebugLogClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public void setLogType(byte logType) {
        mLogType = logType;
    }

    public void setLogTypeString(String logTypeString) {
        mLogTypeString = logTypeString;
        mtvLogType.setText(logTypeString);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWristbandManager = WristbandManager.getInstance();
        // Without a band connection no callback is registered and no request is sent; the dialog
        // only shows the hint.
        if (!mWristbandManager.isConnect()) {
            showResult(getContext().getString(R.string.please_connect_band));
            return;
        }
        mtvMessage.setText(R.string.debug_log_downloading);
        // The buffer is cleared on every start, so a second download does not include the bytes of
        // the first.
        mLogData.reset();
        // The callback is registered before the request goes out, so no early response chunk is
        // missed.
        mWristbandManager.registerCallback(mWristbandManagerCallback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // SendRequestLog runs off the UI thread; a false result means no download will
                // follow, so the dialog says there was no answer.
                if (!mWristbandManager.SendRequestLog(mLogType)) {
                    showResult(getContext().getString(R.string.debug_log_no_answer));
                }
            }
        }).start();
    }

    @Override
    protected void onStop() {
        // Unregistering on stop means chunks that arrive after the dialog is closed are no longer
        // appended or saved.
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
        super.onStop();
    }

    private void showResult(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mpbProgress.setVisibility(View.GONE);
                mtvMessage.setText(msg);
            }
        });
    }

    private void saveLog() {
        // The file name comes from the display string, so downloading the same log type again
        // overwrites the earlier file.
        File file = new File(ConstantParam.LOG_SAVE_CACHE, mLogTypeString + ".log");
        try {
            // Missing parent directories are created; the file write below reports any failure
            // through the IOException branch.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(mLogData.toByteArray());
            out.close();
            if (D) Log.d(TAG, "log saved: " + file.getAbsolutePath());
            showResult(getContext().getString(R.string.debug_log_saved, file.getAbsolutePath()));
        } catch (IOException e) {
            Log.e(TAG, "saveLog: " + e.getMessage());
            showResult(e.getMessage());
        }
    }

    private WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onLogCmdRsp(ApplicationLayerLogResponsePacket p) {
            // Chunks are appended in the order they arrive, so the file holds the log in the order
            // the band sent it.
            mLogData.write(p.getData(), 0, p.getData().length);
        }

        @Override
        public void onLogCmdEnd() {
            saveLog();
        }
    };
}
