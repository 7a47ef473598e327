package com.smile.android.wristbanddemo.applicationlayer;

/**
 * Encodes phone-to-band commands and decodes band-to-phone packets into ApplicationLayerCallback
 * calls. One packet is one GATT write or notification: [command id][key][payload...].
 */
public class ApplicationLayer {
	// Exercise data types (byte 4 of an exercise payload).
	public static final byte PARAM_EXERCISE_DATA_BEGIN = (byte) 0xF1;
	public static final byte PARAM_EXERCISE_DATA_END = (byte) 0xF2;
	public static final byte PARAM_EXERCISE_DATA_POINT = (byte) 0xF3;
	public static final byte PARAM_EXERCISE_DATA_HRP = (byte) 0xF4;
	public static final byte PARAM_EXERCISE_DATA_SPORT_INFO = (byte) 0xF5;
}
