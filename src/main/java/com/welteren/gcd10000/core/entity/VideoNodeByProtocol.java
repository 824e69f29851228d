package com.welteren.gcd10000.core.entity;

/** A frame parsed from a TS stream, with its source type. */
public class VideoNodeByProtocol {
	public RealMediaHeader m_header;
	public byte[] pAVData;
	public int nAVDataSize;
	public int type;

	public VideoNodeByProtocol(RealMediaHeader header, byte[] data, int size, int type) {
		m_header = header;
		nAVDataSize = size;
		pAVData = VideoNode.copy(data, size);
		this.type = type;
	}
}
