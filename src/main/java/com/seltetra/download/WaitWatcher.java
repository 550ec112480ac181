/*
 * A single volatile flag, so a write to isWait is seen by other threads without locking.
 */
package com.seltetra.download;

public class WaitWatcher {
	public volatile boolean isWait;
}
