package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.VideoNode;

/** Queue of received video frames for one FrameDecoder (see FrameFifo). */
public class VideoFifo extends FrameFifo<VideoNode> {
	public VideoFifo(int limit) {
		super(limit);
	}
}
