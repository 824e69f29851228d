package com.welteren.gcd10000.core.device;

import java.util.ArrayDeque;

/**
 * Thread-safe first-in first-out queue of frames with a size limit. When the queue is full,
 * add drops the oldest frame to make room, so a slow reader falls behind by at most limit frames.
 * The named queues of this package (VideoFifo, VideoFifo2, AudioTalkTask, CommandTask,
 * AudioNodeQueue, FrameQueue) are this queue for their frame types.
 */
public class FrameFifo<T> {
	public static final int UNLIMITED = Integer.MAX_VALUE;

	private final ArrayDeque<T> queue = new ArrayDeque<T>();
	private int limit;

	public FrameFifo(int limit) {
		this.limit = limit > 0 ? limit : UNLIMITED;
	}

	/** Adds item at the tail; null is ignored. Returns false when an older frame was dropped. */
	public synchronized boolean add(T item) {
		return addWithin(item, limit);
	}

	/** Adds item, first dropping the oldest frames while max or more are queued. */
	protected synchronized boolean addWithin(T item, int max) {
		if (item == null) {
			return true;
		}
		boolean kept = true;
		while (queue.size() >= max && !queue.isEmpty()) {
			queue.pollFirst();
			kept = false;
		}
		queue.addLast(item);
		return kept;
	}

	/** Removes and returns the head, or null when empty. */
	public synchronized T poll() {
		return queue.pollFirst();
	}

	public synchronized boolean isEmpty() {
		return queue.isEmpty();
	}

	public synchronized int size() {
		return queue.size();
	}

	public synchronized void clear() {
		queue.clear();
	}

	public synchronized int getLimit() {
		return limit;
	}

	/** Changes the limit; frames beyond a smaller limit are dropped from the head. */
	public synchronized void setLimit(int newLimit) {
		limit = newLimit > 0 ? newLimit : UNLIMITED;
		while (queue.size() > limit) {
			queue.pollFirst();
		}
	}

	public synchronized void release() {
		queue.clear();
	}
}
