package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.VideoNode;

/** Queue of video frames (see FrameFifo). */
public class FrameQueue extends FrameFifo<VideoNode> {
	public FrameQueue(int limit) {
		super(limit);
	}
}
