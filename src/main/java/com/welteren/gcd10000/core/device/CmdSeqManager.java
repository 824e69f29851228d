package com.welteren.gcd10000.core.device;

/**
 * Sequence numbers for channel-0 commands (bytes 6-7 of the header). Each call gives the next
 * value; after Short.MAX_VALUE it wraps to 1, so a sequence is never 0 or negative.
 */
public class CmdSeqManager {
	private static final CmdSeqManager instance = new CmdSeqManager();
	private short seq = 0;

	private CmdSeqManager() {
	}

	public static CmdSeqManager getInstance() {
		return instance;
	}

	public synchronized short nextSeq() {
		seq = seq == Short.MAX_VALUE ? 1 : (short) (seq + 1);
		return seq;
	}
}
