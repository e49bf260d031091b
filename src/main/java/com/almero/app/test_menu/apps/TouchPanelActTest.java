/*
 * Runs a touch-panel activity test. A black view draws the current finger stroke and a header with
 * a running count and the last point, and the test counts touches, MENU presses and BACK presses
 * in shared static tallies. A MENU press or a counted BACK press replaces the drawing view with a
 * fresh one whose header names the key. Search, volume or home swaps in ResultTextView, which
 * lists the tallies and their sum; after that, BACK goes to the default handling. The flags
 * fkeyevent and fboot, shared by onKeyDown and MyView, decide what the header and the start dot
 * show.
 */
package com.almero.app.test_menu.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.almero.app.test_menu.R;

public class TouchPanelActTest extends GraphicsActActivity {
    
	static String touch_panelact_count;
    static String touch_panelact_line;
    static String touch_panelact_result;
    /**
     * 0 while testing and 1 once the results view is shown.
     */
    static int active_back;
    /**
     * Running total of touches and counted key presses, shown in the header.
     */
    static int touch_count;
    /**
     * Tallies: slot 0 counts touches, 1 counts MENU and 2 counts BACK; only these three are read
     * for the results.
     */
    static int[] block_cnt;
    private Paint mPaint;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(new MyView(this));
        setHoldKey(true);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2);
        
        touch_panelact_count = getString(R.string.touch_panelact_count);
        touch_panelact_line = getString(R.string.touch_panelact_line);
        touch_panelact_result = getString(R.string.touch_panelact_result);
        active_back = 0;
        touch_count = 0;
        block_cnt = new int[5];
        for(int i=0; i<5; i++)
        	block_cnt[i] = 0;
        // Starts in the boot state, with no key header and no start dot until the first touch or
        // counted key.
        fkeyevent = false;
        fboot = true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        setHoldKey(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        setHoldKey(true);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        setHoldKey(false);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Reset on each press, so a key that no case names keeps the label KEY_UNKNOWN.
    	codeName = "KEY_UNKNOWN";
        switch (keyCode)
        {        
        case KeyEvent.KEYCODE_MENU:
        	codeName = "KEY_MENU";
        	block_cnt[1]++;
        	touch_count++;
        	fkeyevent = true;
        	fboot = false;
        	break;
        case KeyEvent.KEYCODE_BACK:
            if(active_back==1)  {
            	super.onKeyDown(keyCode, event);
            	fkeyevent = false;
            }
            else {
            	codeName = "KEY_BACK";
            	block_cnt[2]++;
            	touch_count++;
            	fkeyevent = true;
            	fboot = false;
            }
            break;
            
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_HOME:
            setContentView(new ResultTextView(this));
            active_back = 1;
            fkeyevent = false;
            break;
        }
        // Keys that no case handles leave fkeyevent unchanged, so after a counted key they also
        // rebuild the view, labelled KEY_UNKNOWN. MENU is still counted after the results are
        // shown, and it replaces the results with a drawing view.
        if(fkeyevent) {
			// codeName becomes the whole header line, for example Touch count: 3  [KEY_MENU]. It
			// is reset at the next press, so the prefix never piles up. The last setContentView
			// leaves a new MyView with an empty path as the content.
			codeName = "Touch count: " +touch_count + "  [" + codeName + "]";
			TextView tv = new TextView(this);
			tv.setText(codeName);
			setContentView(tv);
			setContentView(new MyView(this));
        }
        return true;
    }
    
    /**
     * Sends callSet as TRUE or FALSE with this activity's name as TAG. The lifecycle methods set
     * it in onCreate and onResume and clear it in onPause and onDestroy.
     */
    private void setHoldKey(boolean flag) {
        Intent hkeyint = new Intent();
        hkeyint.setAction("com.almero.intent.action.HOLD_STATUS");
        if(flag) {
            hkeyint.putExtra("callSet", "TRUE");
        }
        else {
            hkeyint.putExtra("callSet", "FALSE");
        }
        hkeyint.putExtra("TAG", "TouchPanelActTest");
        sendBroadcast(hkeyint);
    }
    /**
     * True when the last input was a counted MENU or BACK press, so the header shows codeName
     * instead of coordinates.
     */
    private boolean fkeyevent;
    /**
     * True from creation until the first touch or counted key, which keeps the start dot hidden.
     */
    private boolean fboot;
    private String codeName;
    /**
     * Records the current stroke as a smoothed Path in raw screen coordinates and draws it under a
     * header line.
     */
    public class MyView extends View {

        private Bitmap  mBitmap;
        private Canvas  mCanvas;
        private Path    mPath;
        
        public MyView(Context c) {
            super(c);
            mBitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mPath = new Path();
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);

            // Only the current stroke is visible, because touch_start resets the path on every new
            // touch.
            canvas.drawPath(mPath, mPaint);
            
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setDither(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setStrokeCap(Paint.Cap.ROUND);
            textPaint.setStrokeWidth(1);
            
            String strDraw;
            if (fkeyevent)
            	strDraw = new String(codeName);
            else
            	strDraw = new String("Touch count: " +touch_count + "  [X:" + (int)mX + " Y:" + (int)mY + "]");
            canvas.drawText(strDraw, 10, 20, textPaint);
            // Marks where the latest touch began with a one-pixel dot, but only once a touch has
            // come after the last counted key or after boot.
            if(!fkeyevent && !fboot) {
            	canvas.drawCircle(startx, starty, 1, mPaint);
            }
        }
        
        /**
         * Raw coordinates of the latest ACTION_DOWN.
         */
        private float startx;
        private float starty;
        
        /**
         * Last accepted point, also shown in the header; both are 0 in a newly created view.
         */
        private float mX, mY;
        private static final float TOUCH_TOLERANCE = 4;
        
        private void touch_start(float x, float y) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;

        }
        /**
         * Smooths the stroke by using the last accepted point as the control point and ending the
         * curve at the midpoint. Going from (100,100) to (110,100) adds a curve ending at
         * (105,100). A move to (103,102) is skipped because neither delta reaches 4, and the next
         * move is measured from the old point.
         */
        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
                mX = x;
                mY = y;

            }
        }
        /**
         * Closes the stroke at the last accepted point and also paints it onto the offscreen
         * bitmap.
         */
        private void touch_up() {
            mPath.lineTo(mX, mY);
            mCanvas.drawPath(mPath, mPaint);           
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Raw coordinates are relative to the screen, so the path and the readout are offset
            // from the view by the view's position on screen.
            float x = event.getRawX();
            float y = event.getRawY(); 

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    startx = x;
                    starty = y;
                    // Each ACTION_DOWN counts once in both the running count and slot 0; moves and
                    // lifts are not counted. Clearing both flags switches the header back to
                    // coordinates and enables the start dot.
                    touch_count++;
                    block_cnt[0]++;
                    fkeyevent = false;
                    fboot = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
            return true; 
        }
    }
    
    /**
     * Lists the three tallies and prints their sum after the result label.
     */
    public static class ResultTextView extends View {
        public ResultTextView(Context c) {
            super(c);
            
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int success_total = 0;
            int line = 0;
            String result_count = "";
            String result_per = "";
            
            line += 40;
            
            paint.setColor(Color.YELLOW);
            paint.setTextSize(30);
            canvas.drawText(touch_panelact_count, 10, line, paint);
            
            line += 40;
            
            canvas.drawText(touch_panelact_line, 10, line, paint);
            
            paint.setColor(Color.WHITE);
            
            // Slot 0 is labelled WINDOW AREA. The sum covers key presses as well as touches.
            for (int i = 0; i < 3; i++) {
            	success_total += block_cnt[i];
                line += 40;
                
                if (i == 1) {
                    result_count = "[MENU]";
                    result_count += "   " + block_cnt[i];
                }
                else if (i == 2) {
                    result_count = "[BACK]";
                    result_count += "   " + block_cnt[i];
                }
                else {
                	result_count = "[WINDOW AREA]";
                	result_count += "   " + block_cnt[i];
                }
                canvas.drawText(result_count, 10, line, paint);
            }
            
            paint.setColor(Color.YELLOW);
            line += 40;
            
            canvas.drawText(touch_panelact_line, 10, line, paint);
            
            line += 40;
            
            paint.setColor(Color.WHITE);
            
            result_per = touch_panelact_result + " ";
            result_per += success_total;
            canvas.drawText(result_per, 10, line, paint);
        }
    }
}
