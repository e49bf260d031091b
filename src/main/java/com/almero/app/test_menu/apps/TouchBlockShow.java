/*
 * Draws a white screen covered by a grey grid whose cell size in pixels comes from the "value"
 * extra, and fills in black the cell where the user last lifted a finger. The activity stores the
 * gap, the screen size and the chosen cell in static fields. The nested view reads them in onDraw
 * and updates the cell on touch.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class TouchBlockShow extends Activity {

	static int max_width;
	static int max_height;
	static int point_gap;
	static int point_x;
	static int point_y;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String onstartVal = getIntent().getStringExtra("value");
		// The gap must be a positive number, because it is the loop step in onDraw and the divisor
		// in onTouchEvent.
		point_gap = Integer.parseInt(onstartVal);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		max_width = display.getWidth();
		max_height = display.getHeight();

		// -1 marks that no cell has been chosen yet, so onDraw skips the filled square.
		point_x = -1;
		point_y = -1;

		setContentView(new GraphicsView(this));
	}

	public static class GraphicsView extends View {

		public GraphicsView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint mpaint = new Paint();

			mpaint.setAntiAlias(true);
			mpaint.setStrokeWidth(2);
			mpaint.setStyle(Paint.Style.STROKE);

			mpaint.setColor(Color.GRAY);

			for(int j=0; j<max_width; j += point_gap) {
				canvas.drawLine(j, 0, j, max_height, mpaint);

			}

			for(int j=0; j<max_height; j += point_gap) {
				canvas.drawLine(0, j, max_width, j, mpaint);

			}

			if(point_x != -1 && point_y != -1) {
				mpaint.setStyle(Paint.Style.FILL);
				mpaint.setColor(Color.BLACK);
				canvas.drawRect(new Rect(point_x, point_y, point_x + point_gap, point_y + point_gap), mpaint);
			}
		}

		public boolean onTouchEvent(MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// snap the touch point to the grid
				point_x = (int)event.getX()/point_gap;
				point_y = (int)event.getY()/point_gap;

				point_x *= point_gap;
				point_y *= point_gap;

				invalidate();
			}
			// Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP.
			return true;
		}
	}
}
