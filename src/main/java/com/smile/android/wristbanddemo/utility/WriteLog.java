/*
 * Captures logcat output into a file and copies the Bluetooth HCI snoop log, naming both files
 * from mName under ConstantParam.LOG_SAVE_CACHE. setName has to be called first, because startLog
 * and saveHciLog build their paths from mName. startLog spawns a logcat process that keeps writing
 * until stopLog destroys it.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.util.Log;

import com.smile.android.wristbanddemo.constant.ConstantParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the app's log (logcat) into a file of the log folder while it runs, and copies the
 * phone's Bluetooth HCI log next to it.
 */
public class WriteLog {
    private static final String TAG = "WriteLog";
    private static final String HCI_LOG = "/sdcard/btsnoop_hci.log";

    private String mName;
    private Process mProcess;

    public WriteLog(Context context) {
    }

    public void setName(String name) {
        mName = name;
    }

    public void startLog() {
        try {
            // "-v time" puts a timestamp on each line and "-f" sends the output to the file. With
            // the name "run1" the target is LOG_SAVE_CACHE + "run1.log".
            mProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f",
                    ConstantParam.LOG_SAVE_CACHE + mName + ".log"});
        } catch (IOException e) {
            // If exec fails, mProcess is left unchanged, so stopLog has no new process to end.
            Log.e(TAG, "startLog: " + e.getMessage());
        }
    }

    public void stopLog() {
        // The null check makes stopLog harmless before startLog or on a second call.
        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }
    }

    public void saveHciLog() {
        File hci = new File(HCI_LOG);
        // With no HCI log on the device, nothing is copied and no target file is created.
        if (!hci.exists()) {
            return;
        }
        // try-with-resources closes both streams, even when a read or a write throws.
        try (InputStream in = new FileInputStream(hci);
             OutputStream out = new FileOutputStream(ConstantParam.LOG_SAVE_CACHE + mName + "_hci.log")) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of file. Data is copied in 4096-byte chunks, and only the
            // last chunk may be shorter.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "saveHciLog: " + e.getMessage());
        }
    }
}
