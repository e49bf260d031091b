/*
 * Full-screen touch tester that draws a grid and, for every tracked pointer, a circle, crosshair
 * lines and a trail, and prints coordinates and timestamps for pointer id 0. onTouchEvent updates
 * per-pointer state in the fingers array, which is indexed by pointer id, then calls invalidate so
 * that onDraw repaints everything from that state. A touch that begins while no pointer is down
 * wipes all earlier trails, and onResume calls reset so the next touch starts on a blank screen.
 */
package com.almero.app.test_menu.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.almero.test.Sky_ctrl_drv;

public class TouchPointActTest extends GraphicsActivity1 {

	private Paint mPaint;
	private Sky_ctrl_drv mSky_ctrl_drv;
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = new MyView(this);
		setContentView(view);

		mPaint = new Paint();
		mSky_ctrl_drv = new Sky_ctrl_drv();
	}

	@Override
	public void onDestroy() {
		
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MyView) view).reset();
	}

	public class MyView extends View {

		private Bitmap mBitmap;
		private Pointer fingers[] = new Pointer[256];

		float trailX[] = new float[1024];
		float trailY[] = new float[1024];
		int trailStart = 0;
		int trailLen = 0;

		private final int[] POINTER_COLOURS = { 0xFFFF0000, 0xFF0000FF,
				0xFF00FF00, 0x90FFA000 };

		public MyView(Context c) {
			super(c);

			((WindowManager) getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay();

			mBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			new Canvas(mBitmap);
			new Path();

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			canvas.drawColor(0xFFFFFFFF);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(1);
			mPaint.setColor(0xFF000000);

			// draw the 12x20 grid
			int hw = (int) (canvas.getWidth() / 12f);
			int hh = (int) (canvas.getHeight() / 20f);
			for (int w = 0; w < canvas.getWidth(); w += hw) {
				canvas.drawLine(w, 0, w, canvas.getHeight(), mPaint);
			}
			for (int h = 0; h < canvas.getHeight(); h += hh) {
				canvas.drawLine(0, h, canvas.getWidth(), h, mPaint);
			}

			for (int i = 0; i < 256; ++i) {
				Pointer pt = fingers[i];
				if (pt != null && pt.seen) {

					if (i == 0) {

						Paint mPaintText = new Paint();

						mPaintText.setAntiAlias(true);
						mPaintText.setDither(true);
						mPaintText.setColor(0xFFFFFFFF);
						mPaintText.setStyle(Paint.Style.STROKE);
						mPaintText.setStrokeJoin(Paint.Join.ROUND);
						mPaintText.setStrokeCap(Paint.Cap.ROUND);
						mPaintText.setStrokeWidth(1);
						String stringTouchPoint = "X:" + (int) pt.x + " Y:"
								+ (int) pt.y;
						String textDraw = new String(stringTouchPoint);
						canvas.drawText(textDraw, 10, 20, mPaintText);

						long currenTime = pt.event_time;
						String stringCurrentTimeMsg = "  AppTime: "
								+ currenTime + " (ms)";
						String textAppTime = new String(stringCurrentTimeMsg);
						canvas.drawText(textAppTime, 10, 80, mPaintText);

						String stringDownTimeMsg = "  FrameworkTime: "
								+ pt.down_time + " (ms)";
						String textDownTime = new String(stringDownTimeMsg);
						canvas.drawText(textDownTime, 10, 110, mPaintText);

						// The value this call returns for 4001 is shown as DriverTime and compared
						// below with AppTime, the uptimeMillis recorded at the down event.
						long mDriverTime = mSky_ctrl_drv
								.Sky_ctrl_device_event_time_get(4001);

						String stringDriverTimeMsg = "  DriverTime: "
								+ mDriverTime + " (ms)";
						String textDriverTime = new String(stringDriverTimeMsg);
						canvas.drawText(textDriverTime, 10, 140, mPaintText);

						// TotalTime is AppTime minus DriverTime, for example 5030 - 5000 = 30 ms;
						// when AppTime is not later, the fixed message is drawn instead.
						if (currenTime > mDriverTime) {

							long mTotalTime = currenTime - mDriverTime;
							String stringTotalTimeTimeMsg = "  TotalTime: "
									+ mTotalTime + " (ms)";
							String textTotalTime = new String(
									stringTotalTimeTimeMsg);
							canvas.drawText(textTotalTime, 10, 170, mPaintText);
						} else {
							String textTotalTime = new String(
									"  We do not support the multi touch!!! ");
							canvas.drawText(textTotalTime, 10, 170, mPaintText);
						}
					}

					// Ids 0 to 3 take the four colours in order, and id 4 wraps back to the first.
					int col = POINTER_COLOURS[i % POINTER_COLOURS.length];

					// draw the pointer location
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(pt.down ? col : 0xFF888888);
					// A released pointer stays visible in grey; the radius is 24 px plus twice the
					// reported touch size.
					canvas.drawCircle(pt.x, pt.y, 24f + pt.size * 2, mPaint);

					// draw lines to the pointer
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(1);
					canvas.drawLine(pt.x, 0, pt.x, canvas.getHeight(), mPaint);
					canvas.drawLine(0, pt.y, canvas.getWidth(), pt.y, mPaint);

					// draw the trail
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setColor(pt.down ? col : 0xFF888888);
					// Walks the ring buffer from the oldest sample at trailStart for trailLen
					// samples, wrapping at 1024, joining neighbours with thin lines and marking
					// each sample with a 4-px dot.
					int next = pt.trailStart;
					int prev;
					mPaint.setStrokeWidth(4);
					if (pt.trailLen > 0) {
						canvas.drawPoint(pt.trailX[next], pt.trailY[next],
								mPaint);
					}
					for (int p = 1; p < pt.trailLen; ++p) {
						prev = next;
						next = (next + 1) % 1024;
						mPaint.setStrokeWidth(0);
						canvas.drawLine(pt.trailX[prev], pt.trailY[prev],
								pt.trailX[next], pt.trailY[next], mPaint);
						mPaint.setStrokeWidth(4);
						canvas.drawPoint(pt.trailX[next], pt.trailY[next],
								mPaint);
					}
				}
			}
		}

		/**
		 * seen decides whether onDraw shows the pointer at all, down chooses between its colour
		 * and grey, and the trail arrays form a 1024-slot ring buffer.
		 */
		protected class Pointer {
			boolean seen = false;
			boolean down = false;
			float x = 0;
			float y = 0;
			long event_time = 0;
			long down_time = 0;
			float size = 0;
			float[] trailX = new float[1024];
			float[] trailY = new float[1024];
			int trailStart = 0;
			int trailLen = 0;
		}

		/**
		 * Creates the Pointer on first use; id must be in 0..255 to fit the fingers array.
		 */
		protected Pointer getPointer(int id) {
			if (fingers[id] == null) {
				fingers[id] = new Pointer();
			}
			return fingers[id];
		}

		protected void addPoint(Pointer finger, float x, float y) {
			// Writes just after the newest sample; once the buffer is full, the oldest sample is
			// overwritten, so with start 0 and len 1024 slot 0 is overwritten, start becomes 1 and
			// len stays 1024.
			int next = (finger.trailStart + finger.trailLen) % 1024;
			finger.trailX[next] = x;
			finger.trailY[next] = y;
			if (finger.trailLen < 1024) {
				++finger.trailLen;
			} else {
				finger.trailStart = (finger.trailStart + 1) % 1024;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;
			int pointer = 0;
			int pointerIndex = 0;
			boolean down;
			int np = event.getPointerCount();

			if (actionCode == MotionEvent.ACTION_POINTER_UP
					|| actionCode == MotionEvent.ACTION_POINTER_DOWN) {
				// For pointer down and up events the action word carries the index of the changing
				// pointer, which is turned into its pointer id here.
				pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				pointer = event.getPointerId(pointerIndex);
			} else if (actionCode == MotionEvent.ACTION_DOWN) {
				pointer = event.getPointerId(0);
			}

			switch (actionCode) {

			
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// check for state zero and if so blank the screen
				down = false;
				for (int i = 0; i < 256; ++i) {
					if (getPointer(i).down) {
						down = true;
					}
				}
				if (down == false) {
					for (int i = 0; i < 256; ++i) {
						Pointer fptr = getPointer(i);
						fptr.seen = false;
						fptr.trailStart = 0;
						fptr.trailLen = 0;
					}
				}
				Pointer pt = getPointer(pointer);
				pt.seen = true;
				pt.down = true;
				pt.x = event.getX(pointer);
				pt.y = event.getY(pointer);
				pt.down_time = event.getDownTime();
				pt.event_time = SystemClock.uptimeMillis();
				pt.size = event.getSize(pointer);
				pt.trailStart = 0;
				pt.trailLen = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				// History samples go in oldest first and the current position goes in last, which
				// keeps each trail in time order.
				for (int p = 0; p < np; ++p) {
					int i = event.getPointerId(p);
					pt = getPointer(i);
					pt.x = event.getX(p);
					pt.y = event.getY(p);
					pt.size = event.getSize(p);
					int nh = event.getHistorySize();
					for (int h = 0; h < nh; ++h) {
						float hx = event.getHistoricalX(p, h);
						float hy = event.getHistoricalY(p, h);
						addPoint(pt, hx, hy);
					}
					addPoint(pt, pt.x, pt.y);
				}
				break;

			// The last finger up releases every pointer but leaves them seen, so the final picture
			// stays in grey until the next gesture.
			case MotionEvent.ACTION_UP:
				for (int i = 0; i < 256; ++i) {
					getPointer(i).down = false;
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				pt = getPointer(pointer);
				pt.down = false;
				break;
			}

			invalidate();
			return true;
		}

		/**
		 * Clearing every down flag makes the next ACTION_DOWN count as a fresh gesture that blanks
		 * the old drawing.
		 */
		public void reset() {
			for (int i = 0; i < 256; ++i) {
				getPointer(i).down = false;
			}
		}

	}
}
