/*
 * Forwards each step from the accelerometer-based StepDetector to StepManager.countStep.
 */
package com.welnerio.others;

final class StepCountCallback implements StepListener {

	final StepManager stepManager;

	StepCountCallback(StepManager stepManager) {
		this.stepManager = stepManager;
	}

	@Override
	public final void onStep() {
		stepManager.countStep();
	}

}
