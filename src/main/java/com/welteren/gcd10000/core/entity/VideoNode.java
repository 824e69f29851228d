package com.welteren.gcd10000.core.entity;

/** One received frame: its header and payload. */
public class VideoNode {
	public RealMediaHeader m_header;
	public byte[] pAVData;
	public int nAVDataSize;

	public VideoNode(RealMediaHeader header, byte[] data, int size) {
		m_header = header;
		nAVDataSize = size;
		pAVData = copy(data, size);
	}

	/** The caller's buffer is reused for the next frame, so the payload is copied. */
	static byte[] copy(byte[] data, int size) {
		if (data == null || size <= 0) {
			return new byte[0];
		}
		byte[] out = new byte[size];
		System.arraycopy(data, 0, out, 0, Math.min(size, data.length));
		return out;
	}
}
