/*
 * Wraps the platform pinch detector and forwards its three callbacks to this class's own listener,
 * passing this wrapper rather than the platform detector. onTouchEvent records whether the event
 * is ACTION_CANCEL before handing it on. When the platform detector ends the gesture inside that
 * call, onScaleEnd receives the flag. The getters read straight through to the wrapped detector's
 * current gesture.
 */
package com.alvoria.jiaobiao;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detector for CropImageView. The gesture maths is android.view.ScaleGestureDetector's;
 * this adds whether the gesture ended by ACTION_CANCEL to onScaleEnd.
 */
public class ScaleGestureDetector {
	public interface OnScaleGestureListener {
		boolean onScale(ScaleGestureDetector detector);

		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector, boolean cancel);
	}

	private final android.view.ScaleGestureDetector _detector;
	/**
	 * Rewritten on every event before that event reaches _detector, so it only means something
	 * inside a callback.
	 */
	private boolean _cancel;

	public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
		_detector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					@Override
					public boolean onScale(android.view.ScaleGestureDetector detector) {
						return listener.onScale(ScaleGestureDetector.this);
					}

					@Override
					public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					@Override
					public void onScaleEnd(android.view.ScaleGestureDetector detector) {
						listener.onScaleEnd(ScaleGestureDetector.this, _cancel);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Must come before the call below, because onScaleEnd runs inside _detector.onTouchEvent
		// and reads this field.
		_cancel = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
		return _detector.onTouchEvent(event);
	}

	public boolean isInProgress() {
		return _detector.isInProgress();
	}

	public float getScaleFactor() {
		return _detector.getScaleFactor();
	}

	public float getFocusX() {
		return _detector.getFocusX();
	}

	public float getFocusY() {
		return _detector.getFocusY();
	}
}
