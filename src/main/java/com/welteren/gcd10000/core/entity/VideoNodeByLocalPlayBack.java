package com.welteren.gcd10000.core.entity;

/** A frame read from a local .prv file; the payload is copied (the reader reuses its buffer). */
public class VideoNodeByLocalPlayBack {
	public RealMediaHeader m_header;
	public byte[] pAVData;
	public int nAVDataSize;

	public VideoNodeByLocalPlayBack(RealMediaHeader header, byte[] data, int size) {
		m_header = header;
		nAVDataSize = size;
		pAVData = VideoNode.copy(data, size);
	}
}
