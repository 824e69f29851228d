package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;

/** Queue of TS playback frames for TsPlayManager (see FrameFifo). */
public class CommandTask extends FrameFifo<VideoNodeByProtocol> {
	public CommandTask(int limit) {
		super(limit);
	}
}
