package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;

/** Queue of frames read from a local recording for LocalPlaybackDecodeThread (see FrameFifo). */
public class AudioTalkTask extends FrameFifo<VideoNodeByLocalPlayBack> {
	public AudioTalkTask(int limit) {
		super(limit);
	}
}
