/*
 * Draws a compass face bitmap turned in three dimensions: the heading spins it on screen and the
 * tilt tips it back. Both values come from the legacy orientation sensor or from a tap-driven
 * animation. Sensor callbacks store readings in mValues and invalidate. onDraw turns them into a
 * Camera matrix through the two rotate methods, and dispatchDraw paints the face with that matrix.
 * Each rotation also sorts the heading into one of four quadrants and tells the listener when the
 * quadrant changes. While the sensor is disabled, edge taps start a background thread that steps
 * mValues[0] through a quarter or half turn.
 */
package com.lanbelia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sina.aiditu.R;

/**
 * 指北针，为类似三维效果
 */
public class CubeView extends View {
	private static final String TAG = "CubeView";

	/**
	 * The quadrant codes also index CARDINAL_POINTS, so they must stay 0 to 3 in this order.
	 */
	public static final byte ARROW_UP = 0x00;

	public static final byte ARROW_RIGHT = 0x01;

	public static final byte ARROW_DOWN = 0x02;

	public static final byte ARROW_LEFT = 0x03;

	private static final String[] CARDINAL_POINTS = { "北", "东", "南", "西" };

	OnDirectionChangedListener onDirectionChangeListener;

	private int deltaX;

	private Camera mCamera;

	private int mLastMotionX;

	private int mLastMotionY;

	private SensorListener mListener;

	private SensorManager mSensorManager;

	/**
	 * Latest reading, with heading in index 0 and tilt in index 1. It is null before the first
	 * reading and after reset, and then onDraw rotates nothing.
	 */
	private float[] mValues;

	/**
	 * faceSrc is decoded once and kept; face is the copy that is drawn, rescaled to the measured
	 * size.
	 */
	private Bitmap face, faceSrc;

	private int bWidth, bHeight;

	private int centerX, centerY;

	private int deltaY;

	public CubeView(Context context) {
		super(context);
		setupView(context);
	}

	public CubeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public CubeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);

		setMeasuredDimension(width, height);

		// The decoded bitmap is rescaled to the measured size on every measure pass, and setCenter
		// then rereads its size, so the rotation pivot stays at the middle of what is drawn. A zero
		// size keeps the last face. A scaled face that a new one replaces is recycled; the decoded
		// bitmap is kept for the next pass.
		if (width > 0 && height > 0) {
			Bitmap old = face;
			face = Bitmap.createScaledBitmap(faceSrc, width, height, false);
			if (old != faceSrc && old != face)
				old.recycle();
		}

		setCenter();
	}

	/**
	 * 测量宽
	 */
	private int measureWidth(int measureSpec) {
		// Starts from the bitmap width. EXACTLY takes the spec size, AT_MOST caps at it (a 300
		// bitmap with a 200 limit gives 200), and UNSPECIFIED keeps 300.
		int result = faceSrc.getWidth();
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			if (result >= specSize)
				result = specSize;
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = faceSrc.getHeight();
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			if (result >= specSize)
				result = specSize;
		}
		return result;
	}

	private void setupView(Context context) {
		// A plain View skips drawing by default; clearing the flag lets onDraw and dispatchDraw
		// run.
		setWillNotDraw(false);
		mCamera = new Camera();
		mPaint.setAntiAlias(true);

		face = faceSrc = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.compass_bg);

		// The pivot comes from the unscaled bitmap until the first measure pass rescales face.
		setCenter();

		initView(context);

	}

	private void setCenter() {
		bWidth = face.getWidth();
		bHeight = face.getHeight();

		// The shift halves and rounds down, so a 201-pixel face pivots at 100.
		centerX = bWidth >> 1;
		centerY = bHeight >> 1;
	}

	protected void initView(Context context) {
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		enableSensor();
	}

	/**
	 * The listener is built once and reused. Any running tap animation is stopped first, so it no
	 * longer writes mValues[0] while readings arrive.
	 */
	public void enableSensor() {
		if (mListener == null) {
			mListener = new SensorListener() {

				@Override
				public void onSensorChanged(int sensor, float[] values) {
					mValues = values;
					invalidate();
				}

				@Override
				public void onAccuracyChanged(int sensor, int accuracy) {
				}
			};
		}

		if (rotateImgTask != null)
			rotateImgTask.stop();

		mSensorManager.registerListener(mListener, SensorManager.SENSOR_ORIENTATION,
				SensorManager.SENSOR_DELAY_GAME);
		disabled = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		disableSensor();
		super.onDetachedFromWindow();
	}

	public void disableSensor() {
		mSensorManager.unregisterListener(mListener,
				SensorManager.SENSOR_ORIENTATION);
		// Once this flag is set, onTouchEvent reads edge taps as turn commands.
		disabled = true;
	}

	/**
	 * Builds mMatrix with the tilt about the X axis, then the heading about the Z axis. Saving and
	 * restoring the camera makes each call start from no rotation.
	 */
	void rotate(int degreeX, int degreeY) {

		deltaX = degreeX;
		deltaY = degreeY;

		resetCurrentArrow();
		
		mCamera.save();
		
		mCamera.rotateX(deltaY);
		
		mCamera.rotateZ(deltaX);
		
		mCamera.translate(0, 0, 0);
		
		mCamera.getMatrix(mMatrix);
		
		mCamera.restore();

		// The Camera turns about the origin. Moving the face center there first and back
		// afterwards makes it turn about its middle, for example (100, 100) on a 200 by 200 face.
		mMatrix.preTranslate(-centerX, -centerY);
		
		mMatrix.postTranslate(centerX, centerY);
		
		// This runs from onDraw, so it schedules another frame. While mValues is set the view
		// keeps redrawing and shows what setAngle writes from the animation thread.
		postInvalidate();
	}

	private void resetCurrentArrow() {
		// Headings within 45 of 0 or 360 count as up, then quarters run clockwise, so 100 gives
		// ARROW_RIGHT. Exactly 45, 135, 225 or 315 matches no branch and keeps the previous arrow.
		if (deltaX < 45 || (360 - deltaX) < 45) {
			setArrow_pointing(ARROW_UP);
		} else if (45 < deltaX && deltaX < 135) {
			setArrow_pointing(ARROW_RIGHT);
		} else if (deltaX > 135 && deltaX < 225) {
			setArrow_pointing(ARROW_DOWN);
		} else if (deltaX > 225 && deltaX < 315) {
			setArrow_pointing(ARROW_LEFT);
		}
	}
	
	/**
	 * Without a sensor reading it starts from heading and tilt 0. Snaps heading to the nearest
	 * quarter and records it as the start of the tap animation.
	 */
	private void adjustAngel(){
		if (mValues == null)
			mValues = new float[3];
		if (deltaX < 45 || (360 - deltaX) < 45) {
			mValues[0] = 0;
		} else if (45 < deltaX && deltaX < 135) {
			mValues[0] = 90;
		} else if (deltaX > 135 && deltaX < 225) {
			mValues[0] = 180;
		} else if (deltaX > 225 && deltaX < 315) {
			mValues[0] = 270;
		}
		
		startangels[0] = mValues[0];
		startangels[1] = mValues[1];
	}

	private byte arrow_pointing = -1;

	private void setArrow_pointing(byte arrow_pointing) {
		// Notifies only when the quadrant changes; the initial -1 makes the first quadrant always
		// reported.
		if (this.arrow_pointing != arrow_pointing
				&& onDirectionChangeListener != null) {
			onDirectionChangeListener.onDirectionChange(arrow_pointing,
					CARDINAL_POINTS[arrow_pointing]);
		}
		this.arrow_pointing = arrow_pointing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mValues != null) {
			rotate(mValues[0], -mValues[1], canvas);
		}

		super.onDraw(canvas);
	}

	private void rotate(final float degreeX, final float degreeY, Canvas canvas) {
		
		float deg = degreeY;
		
		// Tilt is clamped to plus or minus 55 degrees, so 70 draws as 55. Both angles are then cut
		// to whole degrees.
		if (deg > 55.0f)
			deg = 55.0f;
		if (deg < -55.0f)
			deg = -55.0f;
		
		rotate((int) degreeX, (int) (deg));
	}

	boolean userOperation = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean handled = true;

		// While the sensor drives the face, touches get the default handling.
		if (!disabled)
			handled = super.onTouchEvent(ev);
		else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				break;

			case MotionEvent.ACTION_UP:
				Rect r = new Rect();
				this.getLocalVisibleRect(r);
				int x = (int) ev.getX(), y = (int) ev.getY();
				if(!r.contains(x, y)){
					handled = super.onTouchEvent(ev);
					break;
				}
				int width = r.width(), height = r.height();

				// Left and right thirds are tested before top and bottom, so a corner tap turns
				// sideways. With a 300-wide rect, x = 50 turns -90 degrees over 300 ms.
				if (x > r.left && x < r.left + width / 3) { // 左
					rotateAngle(-90, 300);
				} else if (x < r.right && x > r.right - width / 3) { // 右
					rotateAngle(90, 300);
				} else if (y > r.top && y < r.top + height / 3) { // 上
					rotateAngle(0, 300);
				} else if (y < r.bottom && y > r.bottom - height / 3) { // 下
					// Bottom taps alternate the half turn between 180 and -180.
					if (clockwise) {
						rotateAngle(180, 300);
						clockwise = false;
					} else {
						rotateAngle(-180, 300);
						clockwise = true;
					}

				}
				break;

			}
		}
		return handled;
	}
	
	RotateImage rotateImgTask;
	private float[] startangels = new float[2];

	private void rotateAngle(int angle, int time){
		if (rotateImgTask != null)
			rotateImgTask.stop();
		adjustAngel();
		rotateImgTask = new RotateImage(angle, time);
		Thread t = new Thread(rotateImgTask);
		t.start();
	}
	
	boolean clockwise = true;

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		canvas.drawBitmap(face, mMatrix, mPaint);
	}

	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint();
	private boolean disabled = false;

	public interface OnDirectionChangedListener {
		void onDirectionChange(byte pointing, String name);
	}

	public OnDirectionChangedListener getOnDirectionChangeListener() {
		return onDirectionChangeListener;
	}

	public void setOnDirectionChangeListener(
			OnDirectionChangedListener onDirectionChangeListener) {
		this.onDirectionChangeListener = onDirectionChangeListener;
	}

	/**
	 * Afterwards onDraw skips rotation and the identity matrix draws the face flat, and the -1
	 * arrow makes the next quadrant reported again.
	 */
	public void reset() {
		mValues = null;
		arrow_pointing = -1;
		mMatrix.reset();
	}

	class RotateImage implements Runnable {

		public boolean stop = false;
		public int angle;
		public int unit = 20;
		public int time;

		public RotateImage(int angle, int millisecond) {
			this.angle = angle;
			this.time = millisecond;
		}

		@Override
		public void run() {
			// Steps every 20 ms, so 300 ms gives 15 steps of -90 / 15 = -6 degrees. Because i runs
			// from 0 to 15 inclusive, the last write is the start minus 90. Each value is wrapped
			// once into 0 to 359, so 0 - 6 becomes 354.
			int totalUnit = time / unit;
			int rotateStep = angle / totalUnit;
			for (int i = 0; i <= totalUnit; i++) {
				if (stop)
					break;
				int rotateAngle = (int) (startangels[0] + i * rotateStep);
				if (rotateAngle >= 360)
					rotateAngle -= 360;
				else if (rotateAngle < 0)
					rotateAngle += 360;
				setAngle(rotateAngle);
				try {
					Thread.sleep(unit);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void stop() {
			stop = true;
		}

	}

	/**
	 * Writes only the heading, and mValues must already exist; adjustAngel creates it before any
	 * tap animation starts.
	 */
	public void setAngle(int angle) {
		this.mValues[0] = angle;
	}

}
