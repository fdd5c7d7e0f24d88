/*
 * Timer task that StepManager.start schedules to stop step counting after 20 seconds, without
 * firing the step callback.
 */
package com.welnerio.others;

import java.util.TimerTask;

/**
 * 超时任务
 * 
 */
final class StepTimeoutTask extends TimerTask {

	final StepManager stepManager;

	StepTimeoutTask(StepManager stepManager) {
		this.stepManager = stepManager;
	}

	@Override
	public final void run() {
		stepManager.stop();
	}

}
