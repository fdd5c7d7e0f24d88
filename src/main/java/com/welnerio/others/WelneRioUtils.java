package com.welnerio.others;

/**
 * 冲击与急停判断
 */
final class WelneRioUtils {

    /**
     * True when some sample's acceleration magnitude reaches 8G (8 × 9.8 m/s²).
     */
    static boolean range8(double[] x, double[] y, double[] z) {
        // Only indices present in all three arrays are checked; extra samples in a longer array
        // are ignored.
        int count = Math.min(x.length, Math.min(y.length, z.length));
        for (int i = 0; i < count; i++) {
            if (Math.sqrt(x[i] * x[i] + y[i] * y[i] + z[i] * z[i]) >= 8 * 9.8) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the speed window shows a sudden stop: its highest speed is above driving speed
     * (10 m/s) and its last sample is under walking speed (2.235 m/s).
     */
    static boolean speed(double[] samples) {
        double max = 0;
        for (double sample : samples) {
            max = Math.max(max, sample);
        }
        // Samples must hold at least one value. Example: {12, 8, 1.5} gives max 12 > 10 and last
        // 1.5 < 2.235, so the result is true.
        return max > 10 && samples[samples.length - 1] < 2.235;
    }
}
