/*
 * Routes motion sensor results into the tracker: each motion result goes to the trip recorder, and
 * impact data may open a speed sampling window. The window opens when range8 returns true for the
 * impact's X, Y and Z acceleration arrays, which sets speedSampling and speedSamplingActive and
 * restarts sampleTimer.
 */
package com.welnerio.others;

import com.welnerio.Entry.ImpactEntry;
import com.welnerio.Entry.Motion;
import com.welnerio.callback.ObjectCallBack;

import java.util.LinkedList;

final class MotionListener implements ObjectCallBack {
	final TripTracker driver;

	MotionListener(TripTracker driver) {
		this.driver = driver;
	}

	@Override
	public final void onResult(Object objMotion) {

		driver.tripRecorder.addMotion((Motion) objMotion);

	}

	@Override
	public final void onError(Object objImpact) {
		// While a sampling window is already open, further impacts are ignored, so one impact
		// cannot restart a running window.
		if (driver.speedSampling) {
			return;
		}

		// 只要撞击数据在8G即判断为启动取样
		ImpactEntry impactData = (ImpactEntry) objImpact;

		int xCount = impactData.getAccelerationXList().size();
		double[] accX = new double[xCount];
		for (int i = 0; i < xCount; i++) {
			accX[i] = impactData.getAccelerationXList().get(i);
		}
		int yCount = impactData.getAccelerationYList().size();
		double[] accY = new double[yCount];
		for (int i = 0; i < yCount; i++) {
			accY[i] = impactData.getAccelerationYList().get(i);
		}
		int zCount = impactData.getAccelerationZList().size();
		double[] accZ = new double[zCount];
		for (int i = 0; i < zCount; i++) {
			accZ[i] = impactData.getAccelerationZList().get(i);
		}
		driver.speedSampling = WelneRioUtils.range8(accX, accY, accZ);
		if (driver.speedSampling) {
			// The sample list is created lazily on the first window and reused afterwards.
			if (driver.speedSamples == null) {

				driver.speedSamples = new LinkedList<Float>();
			}
			driver.speedSamplingActive = true;
			// Cancelling before start makes the timer begin a fresh full countdown rather than
			// continue an earlier one.
			driver.sampleTimer.cancel();
			driver.sampleTimer.start();
		}
	}
}
