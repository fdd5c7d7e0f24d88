package com.welnerio.others;

/**
 * @class StepListener
 * @description 步数检测回调接口：由 StepDetector 在正式计步状态下
 *              每检测到一步时触发 onStep()
 */
public interface StepListener {
    /**
     * Called once per counted step, and only while the detector is in state 2.
     */
    void onStep();
}
