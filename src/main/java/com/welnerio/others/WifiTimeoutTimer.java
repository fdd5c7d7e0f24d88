/*
 * Countdown that, when it runs out without being cancelled, calls onWifiTimeout on the
 * WifiReceiver it was built with; ticks do nothing.
 */
package com.welnerio.others;

import android.os.CountDownTimer;

final class WifiTimeoutTimer extends CountDownTimer {
	final WifiReceiver receiver;

	WifiTimeoutTimer(WifiReceiver wifiReceiver) {
		// 总计1分钟, 1秒执行一次.
		super(60000L, 1000L);
		this.receiver = wifiReceiver;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}

	@Override
	public final void onFinish() {

		this.receiver.onWifiTimeout();

	}
}
