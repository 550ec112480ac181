/*
 * Computes a moving download speed over the most recent samples, each a byte count and the time it
 * took. Running totals keep every call constant-time, and clear resets the window.
 */
package com.seltetra.download;

import java.util.LinkedList;

class DownloadSpeedCalculate {
	private final int SIZE = 30;
	private LinkedList<Speed> list = new LinkedList<DownloadSpeedCalculate.Speed>();
	private long totalLength = 0;
	private long totalTime = 0;
	/**
	 * Scales the byte and time totals so a time in nanoseconds gives bytes per second.
	 */
	public static final long TIME_INTERVAL = 1000000000l;

	DownloadSpeedCalculate() {

	}

	/**
	 * Keeps at most 31 samples, reusing the evicted object. It returns totalLength * TIME_INTERVAL
	 * / totalTime, so 500000 bytes over 500000000 ns gives 1000000, and it returns 0 while no time
	 * has accumulated.
	 */
	public int calculateNewSpeed(long time, int size) {
		Speed speed = null;
		if (list.size() > SIZE) {
			speed = list.removeFirst();
			totalTime -= speed.nanoTime;
			totalLength -= speed.size;
		}
		if (speed == null) {
			speed = new Speed(time, size);
		} else {
			speed.nanoTime = time;
			speed.size = size;
		}
		list.addLast(speed);
		totalTime += time;
		totalLength += size;
		if (totalTime == 0) {
			return 0;
		}

		return (int) (totalLength * TIME_INTERVAL / totalTime);
	}

	public void clear() {
		totalLength = 0;
		totalTime = 0;
		list.clear();
	}

	static class Speed {
		public long nanoTime;
		public int size;

		public Speed(long nanoTime, int size) {
			this.nanoTime = nanoTime;
			this.size = size;
		}
	}
}
