package com.welteren.gcd10000.core.device;

import com.linkwil.easycamsdk.EasyCamApi;
import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;

/**
 * Queue of EasyCam frames (see FrameFifo). Once it holds limit frames, put asks the EasyCam SDK
 * to suspend the stream of handle and sets P2PNewDev.isRecordSuspended; VideoDecodeTask resumes
 * it when fewer than 100 frames are left. Frames that arrive meanwhile are still queued, up to
 * twice the limit, beyond which the oldest are dropped.
 */
public class VideoFifo2 extends FrameFifo<VideoNodeByEasyCam> {
	private final int handle;

	public VideoFifo2(int handle, int limit) {
		super(limit);
		this.handle = handle;
	}

	public void put(VideoNodeByEasyCam node) {
		int limit = getLimit();
		if (handle >= 0 && size() >= limit) {
			P2PNewDev dev = P2PNewDev.getInstance();
			if (!dev.isRecordSuspended) {
				dev.isRecordSuspended = true;
				EasyCamApi.getInstance().SetRecordSuspended(handle, true);
			}
		}
		addWithin(node, limit >= UNLIMITED / 2 ? UNLIMITED : 2 * limit);
	}
}
