package com.welnerio.others;

import android.os.CountDownTimer;

/**
 * The temporary step window: a tick without a new step drops the window; when it runs out, its
 * steps count and the detector starts counting real steps.
 */
final class StepWindowTimer extends CountDownTimer {
    final StepDetector detector;

    StepWindowTimer(StepDetector detector, long windowMillis) {
        // Ticks once a second, so the window length decides how many checks run before onFinish.
        super(windowMillis, 1000L);
        this.detector = detector;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // No new step since the last tick: the window is dropped, every temporary count resets,
        // and cancel keeps onFinish from running.
        if (StepDetector.tempStepCount <= detector.lastIndex) {
            cancel();
            detector.state = 0;
            StepDetector.tempStepCount = 0;
            detector.lastIndex = -1;
        } else {
            // Remembers this tick's count; the next tick needs it to have grown.
            detector.lastIndex = StepDetector.tempStepCount;
        }
    }

    @Override
    public final void onFinish() {
        StepDetector.stepCount += StepDetector.tempStepCount;
        detector.state = 2;
    }
}
