package com.welteren.gcd10000.core.entity;

/**
 * The 32-byte header in front of every media frame on PPCS channel 1 (and of audio entries).
 * Little-endian, like the command header:
 * <pre>
 * 0-3   sync_code     0xFF0001A5 / 0xFF0001A6
 * 4-5   codec_id      78 H.264, 80 H.265, 137 G.711 u-law, 138 G.711 A-law
 * 6     frametype     1 I-frame, 2 P-frame, 8 audio, 0x81 end of a download
 * 7     channel
 * 8-11  frameno
 * 12-15 tv_sec
 * 16-19 tv_msec
 * 20-23 media_length  bytes of payload after the header
 * 24-31 resevered     [0] position/segment marker
 * </pre>
 */
public class RealMediaHeader {
	public static final int SIZE = 32;

	public int sync_code;
	public int codec_id;
	public int frametype;
	public int channel;
	public int frameno;
	public int tv_sec;
	public int tv_msec;
	public int media_length;
	public byte[] resevered = new byte[8];

	public RealMediaHeader() {
	}

	/** EasyCam frames: frame flag, sequence, payload type, time, msec, payload length. */
	public RealMediaHeader(int frametype, int frameno, int codec_id, int tv_sec, int tv_msec, int media_length) {
		this.frametype = frametype;
		this.frameno = frameno;
		this.codec_id = codec_id;
		this.tv_sec = tv_sec;
		this.tv_msec = tv_msec;
		this.media_length = media_length;
	}

	/** Frames parsed from a TS file. */
	public RealMediaHeader(int frametype, int codec_id, int channel, int frameno, int tv_sec, int tv_msec, int media_length) {
		this(frametype, frameno, codec_id, tv_sec, tv_msec, media_length);
		this.channel = channel;
	}

	/** Reads the header from data[0..31]; shorter arrays leave the header unchanged. */
	public void setData(byte[] data) {
		if (data == null || data.length < SIZE) {
			return;
		}
		sync_code = readInt(data, 0);
		codec_id = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
		frametype = data[6] & 0xFF;
		channel = data[7] & 0xFF;
		frameno = readInt(data, 8);
		tv_sec = readInt(data, 12);
		tv_msec = readInt(data, 16);
		media_length = readInt(data, 20);
		System.arraycopy(data, 24, resevered, 0, resevered.length);
	}

	/** The header as 32 bytes, in the layout setData reads. */
	public byte[] getData() {
		byte[] data = new byte[SIZE];
		writeInt(data, 0, sync_code);
		data[4] = (byte) codec_id;
		data[5] = (byte) (codec_id >>> 8);
		data[6] = (byte) frametype;
		data[7] = (byte) channel;
		writeInt(data, 8, frameno);
		writeInt(data, 12, tv_sec);
		writeInt(data, 16, tv_msec);
		writeInt(data, 20, media_length);
		System.arraycopy(resevered, 0, data, 24, resevered.length);
		return data;
	}

	static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
	}

	static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >>> 8);
		b[off + 2] = (byte) (v >>> 16);
		b[off + 3] = (byte) (v >>> 24);
	}

	public byte[] getResevered() {
		return resevered;
	}

	public int getTv_sec() {
		return tv_sec;
	}

	public int getTv_msec() {
		return tv_msec;
	}

	public int getMedia_length() {
		return media_length;
	}

	public int getFrameno() {
		return frameno;
	}
}
