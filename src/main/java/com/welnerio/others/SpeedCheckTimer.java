/*
 * Closes a five-second speed sampling window: it copies the collected samples into an array, logs
 * a warning when speed returns true for them, then empties the list.
 */
package com.welnerio.others;

import android.os.CountDownTimer;

import java.util.Arrays;

final class SpeedCheckTimer extends CountDownTimer {
	final TripTracker driver;

	SpeedCheckTimer(TripTracker driver) {
		super(5000L, 1000L);
		this.driver = driver;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {
		driver.speedSamplingActive = false;
		// speedSamples must already be non-null here, since size is called unconditionally.
		int sampleCount = driver.speedSamples.size();
		if (sampleCount > 0) {
			double[] samples = new double[sampleCount];
			for (int i = 0; i < sampleCount; i++) {
				samples[i] = driver.speedSamples.get(i);
			}
			if (WelneRioUtils.speed(samples)) {
				DriveManager.log("警告警告!!!!!!===>" + Arrays.toString(samples));
			}
		}
		// Clearing the list and speedSampling lets the next qualifying impact open a fresh window.
		driver.speedSamples.clear();
		driver.speedSampling = false;
	}
}
