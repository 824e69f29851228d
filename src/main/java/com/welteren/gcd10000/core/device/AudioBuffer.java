package com.welteren.gcd10000.core.device;

/**
 * Queue of audio packets, each kept as its own copy of the first length bytes given to put (the
 * callers reuse their receive buffers). At most MAX_PACKETS are held; beyond that the oldest is
 * dropped.
 */
public class AudioBuffer {
	public static final int MAX_PACKETS = 500;

	private final FrameFifo<byte[]> packets = new FrameFifo<byte[]>(MAX_PACKETS);

	public void put(byte[] data, int length) {
		if (data == null || length <= 0) {
			return;
		}
		byte[] copy = new byte[Math.min(length, data.length)];
		System.arraycopy(data, 0, copy, 0, copy.length);
		packets.add(copy);
	}

	/** Removes and returns the oldest packet, or null when empty. */
	public byte[] poll() {
		return packets.poll();
	}

	public boolean isEmpty() {
		return packets.isEmpty();
	}

	public void clear() {
		packets.clear();
	}
}
