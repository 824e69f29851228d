/*
 * VideoNodeByEasyCam holds one EasyCam frame together with the callback values that go with it, so
 * they can be queued in VideoFifo2 and handled later.
 */
package com.welteren.gcd10000.core.entity;

import com.linkwil.easycamsdk.IVPRect;

/** A frame handed over by the EasyCam SDK, with the values its stream listener gets back. */
public class VideoNodeByEasyCam {
	/**
	 * The header is kept by reference, not copied.
	 */
	public RealMediaHeader m_header;
	public byte[] pAVData;
	public int nAVDataSize;
	public int handle;
	public long timestamp;
	public int seq;
	public int width;
	public int height;
	public int wifiQuality;
	public int ivpType;
	public int ivpRectNum;
	public IVPRect[] ivpRects;
	public String uid;
	public int pbSessionNo;
	public boolean isLive;

	public VideoNodeByEasyCam(RealMediaHeader header, byte[] data, int size, int handle, long timestamp, int seq,
			int width, int height, int wifiQuality, int ivpType, int ivpRectNum, IVPRect[] ivpRects, String uid,
			int pbSessionNo, boolean isLive) {
		m_header = header;
		nAVDataSize = size;
		// copy returns an empty array for null data or a size of 0 or less, while nAVDataSize
		// keeps the size as given.
		pAVData = VideoNode.copy(data, size);
		this.handle = handle;
		this.timestamp = timestamp;
		this.seq = seq;
		this.width = width;
		this.height = height;
		this.wifiQuality = wifiQuality;
		this.ivpType = ivpType;
		this.ivpRectNum = ivpRectNum;
		// The rectangle array is stored by reference, so the caller must not change it afterwards.
		this.ivpRects = ivpRects;
		this.uid = uid;
		this.pbSessionNo = pbSessionNo;
		this.isLive = isLive;
	}
}
