package com.welteren.gcd10000.core.entity;

/** Bytes received on one channel since the last reading, for the bit rate shown to the user. */
public class CodeRate {
	private int sumSize;
	private long lastLong;

	public int getSumSize() {
		return sumSize;
	}

	public void setSumSize(int sumSize) {
		this.sumSize = sumSize;
	}

	public long getLastLong() {
		return lastLong;
	}

	public void setLastLong(long lastLong) {
		this.lastLong = lastLong;
	}

	/** Rate in kbit/s since the last call, then starts a new period. */
	public synchronized int getAndSetRate() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastLong;
		int rate = elapsed > 0 ? (int) (sumSize * 8L / elapsed) : 0;
		sumSize = 0;
		lastLong = now;
		return rate;
	}
}
