/*
 * A class with no fields or methods, so its instances carry no data.
 */
package com.smile.android.wristbanddemo.applicationlayer;

public class ApplicationLayerFacSensorPacket {
}
