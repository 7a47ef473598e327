package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One piece of a band log, in the order the band sends it.
 */
public class ApplicationLayerLogResponsePacket {
	private byte[] mData;

	public ApplicationLayerLogResponsePacket(byte[] data) {
		mData = data;
	}

	public byte[] getData() {
		return mData;
	}
}
