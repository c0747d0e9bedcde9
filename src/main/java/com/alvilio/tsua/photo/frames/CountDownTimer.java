/*
 * Counts down through a Handler bound to the looper of the thread that built the timer. start()
 * fixes an end time on the elapsed-realtime clock and posts a message. Each handled message then
 * does one of three things: it finishes, it waits out a final stretch shorter than an interval, or
 * it ticks and posts again. pause() saves the remaining time and drops pending messages, and
 * resume() sets a new end time from that saved time. Every state change holds the timer's lock,
 * which the handler also takes.
 */
package com.alvilio.tsua.photo.frames;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down like android.os.CountDownTimer, on the thread that made it, and can also be paused:
 * pause() keeps the time left and resume() goes on from it, so time spent paused does not count.
 * Neither revives a timer that has finished or been cancelled.
 */
public abstract class CountDownTimer {
	private static final int MSG = 1;

	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private long mStopTimeInFuture;
	private long mMillisLeftAtPause;
	private boolean mRunning = false;
	private boolean mPaused = false;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized final CountDownTimer start() {
		// Dropping any pending message keeps a restart from running two message chains at once.
		mHandler.removeMessages(MSG);
		mRunning = true;
		mPaused = false;
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	public synchronized final void cancel() {
		mRunning = false;
		mHandler.removeMessages(MSG);
	}

	public synchronized final void pause() {
		if (mRunning && !mPaused) {
			mMillisLeftAtPause = mStopTimeInFuture - SystemClock.elapsedRealtime();
			mPaused = true;
			mHandler.removeMessages(MSG);
		}
	}

	public synchronized final void resume() {
		if (mRunning && mPaused) {
			mPaused = false;
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeftAtPause;
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
		}
	}

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			synchronized (CountDownTimer.this) {
				if (!mRunning || mPaused) {
					return;
				}
				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					mRunning = false;
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// With less than one interval left, no tick is sent; the next message lands at
					// the end time and finishes.
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					// Subtracting the time onTick took keeps ticks on the interval. If onTick ran
					// past it, whole intervals are added: with 1000 ms and a 2500 ms tick, the
					// delay goes -1500, then -500, then 500.
					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
					while (delay < 0) {
						delay += mCountdownInterval;
					}
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
