/*
 * Base listener for events from the wristband layer: link state, find-phone requests, battery
 * level, received settings and memos, log commands and exercise-data sync. Each event carries at
 * most one value. Because no method is abstract, a plain instance works as a do-nothing listener,
 * and a subclass overrides only the hooks it handles.
 */
package com.smile.android.wristbanddemo.utility;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerLogResponsePacket;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayerMemorandumPacket;
import com.smile.android.wristbanddemo.exercise.bean.PointBean;

/**
 * Every method has an empty body, like ApplicationLayerCallback: a listener overrides only the
 * events it needs. Calls may arrive off the UI thread.
 */
public class WristbandManagerCallback {

    public void onConnectionStateChange(boolean status) {
    }

    public void onCtrlFindPhoneStart() {
    }

    public void onCtrlFindPhoneStop() {
    }

    public void onBatteryRead(int percentage) {
    }

    public void onBatteryChange(int percentage) {
    }

    public void onNotifyModeSettingReceive(byte[] value) {
    }

    public void onLongSitSettingReceive(byte data) {
    }

    public void onMemorandumDataReceive(ApplicationLayerMemorandumPacket data) {
    }

    public void onSyncDataEnd() {
    }

    public void onLogCmdRsp(ApplicationLayerLogResponsePacket p) {
    }

    public void onLogCmdEnd() {
    }

    public void onExerciseDataSyncBegin() {
    }

    public void onExerciseDataSyncEnd() {
    }

    public void onExerciseBeginSync() {
    }

    public void onExericseEndSync() {
    }

    public void onExercisePointSync(PointBean pointBean) {
    }
}
