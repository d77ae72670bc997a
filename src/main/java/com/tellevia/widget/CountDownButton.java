/*
 * start saves the current text and runs a 60 s timer that ticks each second. onFinish and cancel
 * share one path that stops the timer, nulls it and restores the text, and isFinish reports that
 * null.
 */
package com.tellevia.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * SMS pin button: start() counts down 60 seconds on the button, then puts its text back.
 */
public class CountDownButton extends TextView {
	private CountDownTimer timer;
	private CharSequence text;

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		text = getText();
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up: 59400 ms left shows 60s, and 400 ms shows 1s.
				setText((millisUntilFinished + 999) / 1000 + "s");
			}

			@Override
			public void onFinish() {
				CountDownButton.this.cancel();
			}
		}.start();
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			setText(text);
		}
	}

	public boolean isFinish() {
		return timer == null;
	}
}
