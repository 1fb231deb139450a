/*
 * Shows a bitmap that starts scaled to cover the whole view and centred, then lets the user drag
 * it with one finger and pinch-zoom it. onLayout builds the starting matrix. Touch handling passes
 * every event to a ScaleGestureDetector for zoom and moves the matrix itself for drags. On
 * ACTION_UP or ACTION_CANCEL, adjustPan first clamps the zoom between the cover scale and
 * MAX_SCALE, then shifts the image so no gap is left at its edges. _imageMatrix is the matrix
 * being edited and _matrix is a copy refreshed after each change, so a relayout with the same
 * bitmap restores the user's pan and zoom.
 */
package com.alvoria.jiaobiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
	/**
	 * Bitmap picked up at layout; it stays null until then, which disables drawing, hit tests and
	 * zoom.
	 */
	private Bitmap _bitmap;
	private Matrix _imageMatrix;
	/**
	 * Copy of _imageMatrix taken after every change; onLayout reads its scale and translation back
	 * when it sees the same bitmap again.
	 */
	private Matrix _matrix = new Matrix();
	/**
	 * Scale at which the bitmap just covers the view, the larger of the width and height ratios;
	 * it is the lowest zoom adjustScale allows.
	 */
	private float _originScale;
	/**
	 * Upper bound on zoom; when _originScale already reaches it, pinch zoom is refused and
	 * adjustScale does nothing.
	 */
	private static final int MAX_SCALE = 3;
	private ScaleGestureDetector _scaleDetector = new ScaleGestureDetector(getContext(), this);
	/**
	 * Last position of the active pointer, in view coordinates, used to turn each ACTION_MOVE into
	 * a delta.
	 */
	private float mLastX;
	private float mLastY;
	private int mActivePointerId;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until onLayout has picked up a bitmap, and nothing is drawn once it is
		// recycled, since drawing a recycled bitmap fails.
		if (_bitmap == null || _bitmap.isRecycled()) {
			return;
		}
		super.onDraw(canvas);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The drawable must be a BitmapDrawable; any other type makes this cast throw
		// ClassCastException.
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		if (drawable == null) {
			return;
		}
		Bitmap bitmap = drawable.getBitmap();
		// A zero width would make the cover scale zero, so setup waits for a measured view.
		if (bitmap == null || getWidth() == 0) {
			return;
		}

		_imageMatrix = getImageMatrix();
		// Same bitmap as before: rebuild the view's matrix from the saved scale and translation
		// instead of resetting it to the cover fit.
		if (_bitmap == bitmap) {
			float[] values = new float[9];
			_matrix.getValues(values);
			_imageMatrix.setScale(values[Matrix.MSCALE_X],
					values[Matrix.MSCALE_Y]);
			_imageMatrix.postTranslate(values[Matrix.MTRANS_X],
					values[Matrix.MTRANS_Y]);
			setImageMatrix(_imageMatrix);
			return;
		}

		_bitmap = bitmap;

		float scaleX = (float) getWidth() / _bitmap.getWidth();
		float scaleY = (float) getHeight() / _bitmap.getHeight();
		// Taking the larger ratio makes the image cover the view and crops the other axis: a
		// 540x480 bitmap in a 1080x1920 view gives ratios 2 and 4, so scale 4 and a 2160x1920
		// image.
		_originScale = scaleX > scaleY ? scaleX : scaleY;
		_imageMatrix.setScale(_originScale, _originScale);
		RectF rectF = requestImageBounds();
		// Centre the scaled image; in that example x = (1080 - 2160) >> 1 = -540 and y = 0, hiding
		// 540 pixels on each side.
		int x = (getWidth() - (int) rectF.width()) >> 1;
		int y = (getHeight() - (int) rectF.height()) >> 1;
		_imageMatrix.postTranslate(x, y);
		_matrix.set(_imageMatrix);
		setImageMatrix(_imageMatrix);
	}

	/**
	 * Any touch first hides the soft keyboard through MainActivity, so this view must live in that
	 * activity or the cast throws ClassCastException; the scale detector then sees the event
	 * before the hit test.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		((MainActivity) getContext()).hideSoftInput();

		_scaleDetector.onTouchEvent(event);
		float x, y;
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y = event.getY();
			// Returning false for a down outside the image's mapped bounds declines the gesture,
			// so the rest of it isn't delivered here.
			if (!isHit(x, y)) {
				return false;
			}
			mLastX = x;
			mLastY = y;
			mActivePointerId = event.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE: {
			// The tracked pointer is read by id, since its index can change as other fingers go
			// down or up.
			final int pointerIndex = event.findPointerIndex(mActivePointerId);
			x = event.getX(pointerIndex);
			y = event.getY(pointerIndex);

			// Only move if the ScaleGestureDetector isn't processing a gesture.
			if (!_scaleDetector.isInProgress()) {
				float dx = x - mLastX;
				float dy = y - mLastY;

				moveBy(dx, dy);
			}

			// Updated even during a pinch, so dragging resumes from the current spot without a
			// jump.
			mLastX = x;
			mLastY = y;
			break;
		}
		case MotionEvent.ACTION_UP:
			mActivePointerId = MotionEvent.INVALID_POINTER_ID;
			// Lifting the last finger snaps zoom and position back into range.
			adjustPan();
			break;
		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = MotionEvent.INVALID_POINTER_ID;
			adjustPan();
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			// Index of the pointer that is leaving, unpacked from the action bits.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				// Tracking passes to pointer 0, or to 1 if 0 is leaving, and the delta restarts
				// from that finger's position so the image doesn't jump.
				mLastX = event.getX(newPointerIndex);
				mLastY = event.getY(newPointerIndex);
				mActivePointerId = event.getPointerId(newPointerIndex);
			}
			break;
		}
		}
		return true;
	}

	private boolean isHit(float x, float y) {
		RectF rect = requestImageBounds();
		return rect != null && rect.contains(x, y);
	}

	/**
	 * Where the bitmap sits on screen, found by mapping its rectangle through _imageMatrix; it is
	 * null before onLayout sets a bitmap, and onLayout assigns _imageMatrix before _bitmap, so the
	 * matrix is set whenever it is used here.
	 */
	private RectF requestImageBounds() {
		RectF rect = null;
		if (_bitmap != null) {
			rect = new RectF(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
			_imageMatrix.mapRect(rect);
		}
		return rect;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float factor = detector.getScaleFactor();
		float x = detector.getFocusX();
		float y = detector.getFocusY();
		// Scaling about the fingers' focus point keeps the spot under them in place; factors
		// multiply, so 1.1 at scale 2 gives 2.2, with no clamp until release.
		_imageMatrix.postScale(factor, factor, x, y);
		_matrix.set(_imageMatrix);
		setImageMatrix(_imageMatrix);
		invalidate();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Zoom is offered only for a live bitmap whose cover scale is still below MAX_SCALE.
		return _bitmap != null && !_bitmap.isRecycled()
				&& _originScale < MAX_SCALE;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector, boolean cancel) {
	}

	private void moveBy(float dx, float dy) {
		_imageMatrix.postTranslate(dx, dy);
		_matrix.set(_imageMatrix);
		setImageMatrix(_imageMatrix);
		invalidate();
	}

	/**
	 * Clamps the matrix scale into [_originScale, MAX_SCALE] with a compensating factor about the
	 * origin, which also moves the image; adjustPan corrects the position afterwards.
	 */
	private void adjustScale() {
		if (_originScale >= MAX_SCALE) {
			return;
		}

		float factor = findScaleFactor(_imageMatrix);
		float compensate = 1.0F;
		if (factor < _originScale) {
			// E.g. cover scale 1.5 and current 1.2 give 1.25, which brings the scale back to 1.5;
			// a current 4 gives 3 / 4 = 0.75 in the branch below.
			compensate = _originScale / factor;
		} else if (factor > MAX_SCALE) {
			compensate = MAX_SCALE / factor;
		}
		_imageMatrix.postScale(compensate, compensate);
		_matrix.set(_imageMatrix);
		setImageMatrix(_imageMatrix);
		invalidate();
	}

	/**
	 * Reads only the X scale, which stands for the whole scale because this view applies only
	 * equal X and Y scales and translations; a null matrix gives 0.
	 */
	private static float findScaleFactor(Matrix matrix) {
		float result = 0F;
		if (matrix != null) {
			float[] values = new float[9];
			matrix.getValues(values);
			result = values[Matrix.MSCALE_X];
		}
		return result;
	}

	private void adjustPan() {
		// Scaling comes first because it changes the bounds the shift is computed from.
		adjustScale();

		RectF bounds = requestImageBounds();
		RectF rectF = new RectF(0, 0, getWidth(), getHeight());
		if (bounds.contains(rectF)) {
			return;
		}

		float dx = 0;
		float dy = 0;
		// A gap on the left pulls the image left by its width, e.g. a left edge at 50 gives dx
		// -50; the right edge is checked only when the left has no gap, and the same holds for top
		// and bottom.
		if (bounds.left > rectF.left) {
			dx = rectF.left - bounds.left;
		} else if (bounds.right < rectF.right) {
			dx = rectF.right - bounds.right;
		}
		if (bounds.top > rectF.top) {
			dy = rectF.top - bounds.top;
		} else if (bounds.bottom < rectF.bottom) {
			dy = rectF.bottom - bounds.bottom;
		}
		if (dx != 0 || dy != 0) {
			_imageMatrix.postTranslate(dx, dy);
			_matrix.set(_imageMatrix);
			setImageMatrix(_imageMatrix);
			invalidate();
		}
	}
}
