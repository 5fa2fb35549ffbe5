package com.garvovan.weather;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A user's touch gestures, as the device hands them to a view. */
final class Gestures {
	/** A finger drawn from the right edge to the left across most of the view. */
	static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		float x = view.getWidth() * 0.9f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 8; step++) {
			x -= view.getWidth() * 0.1f;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}
}
