/*
 * Counts down to a deadline measured with SystemClock.elapsedRealtime(), calling onTick with the
 * time left at each interval and onFinish once the deadline passes. start, cancel and
 * handleMessage all lock the timer object. Because of that, a tick that was already dequeued when
 * cancel ran sees the cancelled flag and stops.
 */
package com.dorrivan.gamecenter.sdk.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

public abstract class CancellableCountDownTimer {
	private final long millisInFuture;
	private final long countDownInterval;
	private long stopTimeInFuture;

	private boolean cancelled=false;
	
	public CancellableCountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public final synchronized void cancel() {
		cancelled=true;
		handler.removeMessages(1);
	}

	/**
	 * Clears cancelled so a cancelled timer can start again; a zero or negative duration calls
	 * onFinish at once on the calling thread and posts nothing.
	 */
	public final synchronized CancellableCountDownTimer start() {
		cancelled=false;
		if (millisInFuture <= 0) {
			onFinish();
		} else {
			stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
			handler.sendMessage(handler.obtainMessage(1));
		}
		return this;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();


	/**
	 * Built during construction, so it uses the looper of the constructing thread, and onTick and
	 * onFinish run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			synchronized (CancellableCountDownTimer.this) {
				if(cancelled){
					return;
				}
				long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
				Log.d("MyCountDownTimer","millisLeft = "+millisLeft);

				if (millisLeft <= 0) {

					onFinish();
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0)
						delay += countDownInterval;

					// With an interval of 1000 ms and an onTick that takes 2500 ms, delay starts
					// at -1500, and the loop raises it to -500 and then to 500.
					sendMessageDelayed(obtainMessage(1), delay);
				}
			}
		}
	};
}
