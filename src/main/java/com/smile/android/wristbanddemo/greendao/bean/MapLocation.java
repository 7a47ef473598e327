package com.smile.android.wristbanddemo.greendao.bean;

/**
 * A map location reported by the band (ApplicationLayerCallback.onSPortDataCmdMapTextRsp); no job
 * reads its fields, so it holds none.
 */
public class MapLocation {
}
