package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.entity.LocalAudioNode;

/** Queue of audio frames read from a local recording (see FrameFifo); it has no size limit. */
public class AudioNodeQueue extends FrameFifo<LocalAudioNode> {
	public AudioNodeQueue() {
		super(UNLIMITED);
	}
}
