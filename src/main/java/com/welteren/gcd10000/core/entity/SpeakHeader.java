package com.welteren.gcd10000.core.entity;

/**
 * The 76-byte header of an NVR audio frame on PPCS channel 3. Little-endian; bytes 0-23 as in
 * RealMediaHeader:
 * <pre>
 * 0-3   sync_code     0xFF0001A7
 * 4-5   codec_id
 * 6     frametype
 * 7     channel
 * 8-11  frameno
 * 12-15 tv_sec
 * 16-19 tv_msec
 * 20-23 media_length
 * 24-75 resevered
 * </pre>
 */
public class SpeakHeader {
	public static final int SIZE = 76;

	public int sync_code;
	public int codec_id;
	public int frametype;
	public int channel;
	public int frameno;
	public int tv_sec;
	public int tv_msec;
	public int media_length;
	public byte[] resevered = new byte[52];

	/** Reads the header from data[0..75]; shorter arrays leave the header unchanged. */
	public void setData(byte[] data) {
		if (data == null || data.length < SIZE) {
			return;
		}
		sync_code = RealMediaHeader.readInt(data, 0);
		codec_id = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
		frametype = data[6] & 0xFF;
		channel = data[7] & 0xFF;
		frameno = RealMediaHeader.readInt(data, 8);
		tv_sec = RealMediaHeader.readInt(data, 12);
		tv_msec = RealMediaHeader.readInt(data, 16);
		media_length = RealMediaHeader.readInt(data, 20);
		System.arraycopy(data, 24, resevered, 0, resevered.length);
	}
}
