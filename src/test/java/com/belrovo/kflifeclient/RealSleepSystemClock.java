/*
 * Robolectric shadow of SystemClock. On the main thread, sleep only advances the paused clock; any
 * other thread really sleeps for the given time.
 */
package com.belrovo.kflifeclient;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** As on a device, SystemClock.sleep on a worker thread really waits (FragmentLife's banner loop). */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.advanceBy(java.time.Duration.ofMillis(millis));
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the sleeping thread's caller can still see it and
			// stop.
			Thread.currentThread().interrupt();
		}
	}
}
