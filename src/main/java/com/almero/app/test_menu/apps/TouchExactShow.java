/*
 * Runs a touch-accuracy test. A white screen shows a grid whose cell size comes from the launching
 * intent, with nine gray 2x2-cell target squares at the corners, the edge midpoints and the
 * centre. onCreate computes this geometry into static fields that the static nested views read.
 * GraphicsView snaps each finger lift to a grid cell, marks that cell in black and tallies it
 * against a target or as a miss, while onKeyDown tallies MENU, HOME and BACK presses. Pressing
 * camera, search, volume, D-pad centre or focus swaps in ResultTextView, which prints the tallies
 * and a hit percentage; from then on BACK is passed to the default handling.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.almero.app.test_menu.R;

public class TouchExactShow extends Activity {
    
    /**
     * Localized header and label texts, loaded once in onCreate so ResultTextView can read them
     * directly.
     */
    static String touch_exact_count;
    static String touch_exact_line;
    static String touch_exact_result;
    /**
     * 0 while testing and 1 once the results view is shown; at 1, BACK goes to the default handler
     * instead of being counted.
     */
    static int active_back;
    static int max_width;
    static int max_height;
    /**
     * Grid cell size in pixels, parsed from the intent; every target coordinate below is a
     * multiple of it.
     */
    static int point_gap;
    /**
     * Left and top edges of the middle target column and row, placed so the two-cell square
     * straddles the screen's centre line; see onCreate for the arithmetic.
     */
    static int mid_x;
    static int mid_y;
    /**
     * Left and top edges of the last target column and row; see onCreate.
     */
    static int last_x;
    static int last_y;
    /**
     * Top-left corner of the last lifted cell, or -1 before the first touch so that nothing is
     * highlighted.
     */
    static int point_x;
    static int point_y;
    /**
     * Tallies in row-major order for the targets (row*3 + column), then 9 for MENU, 10 for HOME
     * and 11 for BACK.
     */
    static int[] block_cnt;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The hold flag is broadcast first; onResume sends it again and onPause and onDestroy
        // clear it.
        setHoldKey(true);
        
        // The extra must be a positive integer string, since parseInt rejects anything else and
        // the value is used as a divisor below.
        point_gap = Integer.parseInt(this.getIntent().getStringExtra("value"));
        
        block_cnt = new int[13];
        
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE); 
        Display display = wm.getDefaultDisplay();
        
        // Full display size in pixels, used as the drawing and hit-test extent instead of the
        // view's measured size.
        max_width = display.getWidth();
        max_height = display.getHeight();
        
        for (int i = 0; i < 13; i++) {
            block_cnt[i] = 0;
        }
        
        // With width 480 and gap 40: 480/40 = 12 cells, half of that is 6, minus 1 gives 5, and
        // 5*40 = 200. The middle square therefore spans 200-280, around the centre at 240. Integer
        // division drops any partial cell.
        mid_x = ((max_width / point_gap) / 2 - 1) * point_gap;
        mid_y = ((max_height / point_gap) / 2 - 1) * point_gap;
        
        // With width 480 and gap 40: (480-40-1)/40 = 10, and 10*40 = 400, so the last square spans
        // 400-480. The minus one stops an exact multiple from yielding 440, which would push the
        // square past the edge. In general the width left from last_x to the edge is between gap+1
        // and 2*gap.
        last_x = ((max_width - point_gap - 1) / point_gap) * point_gap;
        last_y = ((max_height - point_gap - 1) / point_gap) * point_gap;
        
        point_x = -1;
        point_y = -1;
        
        touch_exact_count = getString(R.string.touch_exact_count);
        touch_exact_line = getString(R.string.touch_exact_line);
        touch_exact_result = getString(R.string.touch_exact_result);
        
        setContentView(new GraphicsView(this));
        
        active_back = 0;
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
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_MENU:
            // The method returns true for every key, so MENU, HOME and the counted BACK presses
            // are consumed here rather than handled by the default code.
            block_cnt[9]++;
            break;
            
        case KeyEvent.KEYCODE_HOME:
            block_cnt[10]++;
            break;
            
        case KeyEvent.KEYCODE_BACK:
            if(active_back==1)
                super.onKeyDown(keyCode, event);
            else
                block_cnt[11]++;
            break;
        // Any of these keys ends the test by replacing the grid with the results view; pressing
        // one again simply rebuilds that view.
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_FOCUS:
            setContentView(new ResultTextView(this));
            active_back = 1;
            break;
        }
        return true;
    }
    
    /**
     * Sends a broadcast with callSet set to the string TRUE or FALSE and this activity's name as
     * TAG. Through the lifecycle calls, the flag is TRUE from onCreate/onResume until
     * onPause/onDestroy.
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
        hkeyint.putExtra("TAG", "TouchExactShow");
        sendBroadcast(hkeyint);
    }

    /**
     * Draws the grid and the targets, and turns each finger lift into a hit or miss tally.
     */
    public static class GraphicsView extends View {

        public GraphicsView(Context c) {
            super(c);

            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A new Paint is made for each frame and reused for both lines and fills by switching
            // its style and colour between passes.
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(2);
            mPaint.setStyle(Paint.Style.STROKE);

            mPaint.setColor(Color.GRAY);
            
            // Vertical lines are drawn every point_gap pixels from x = 0; the next loop draws
            // horizontal lines the same way down the screen.
            for (int point_lean = 0; point_lean < max_width; point_lean += point_gap) {
                canvas.drawLine(point_lean, 0, point_lean, max_height, mPaint);
            }
            
            for (int point_vertical = 0; point_vertical < max_height; point_vertical += point_gap) {
                canvas.drawLine(0, point_vertical, max_width, point_vertical, mPaint);
            }
            
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.GRAY);
            
            // Columns are at 0, mid_x and last_x, and rows at 0, mid_y and last_y. Squares in the
            // last column or row are drawn only to the screen edge, so they can be narrower than
            // the full two cells that the hit test uses.
            canvas.drawRect(new Rect(0, 0, point_gap*2, point_gap*2),mPaint);
            canvas.drawRect(new Rect(mid_x, 0, point_gap*2 + mid_x, point_gap*2),mPaint);
            canvas.drawRect(new Rect(last_x, 0, max_width, point_gap*2),mPaint);
            canvas.drawRect(new Rect(0, mid_y, point_gap*2, mid_y + point_gap*2),mPaint);
            canvas.drawRect(new Rect(mid_x, mid_y, point_gap*2 + mid_x, point_gap*2 + mid_y),mPaint);
            canvas.drawRect(new Rect(last_x, mid_y, max_width, point_gap*2 + mid_y),mPaint);
            canvas.drawRect(new Rect(0, last_y, point_gap*2, max_height),mPaint);
            canvas.drawRect(new Rect(mid_x, last_y, point_gap*2 + mid_x, max_height),mPaint);
            canvas.drawRect(new Rect(last_x, last_y, max_width, max_height),mPaint);
            
            // Fills the single last lifted cell; -1 means there has been no touch yet.
            if (point_x != -1 && point_y != -1) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.BLACK);
                
                canvas.drawRect(new Rect(point_x, point_y, point_x + point_gap, point_y + point_gap),mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_UP is tallied, so a tap or a drag is judged by where the finger leaves
            // the screen.
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Snap the touch to the grid; indexes 0-8 count hits on the nine target blocks, 12 counts misses
                    point_x = (int)x / point_gap;
                    point_y = (int)y / point_gap;
                    
                    // Integer division followed by multiplication snaps the point to its cell's
                    // top-left corner. With gap 40, a lift at x = 215 gives 5 and then 200, which
                    // falls in the middle column [200, 280).
                    point_x = point_x * point_gap;
                    point_y = point_y * point_gap;
                    
                    // Columns are tested before rows. A cell that lies in a target column but in
                    // no target row, or in no target column at all, counts in slot 12. If target
                    // columns overlap on a narrow screen, the earlier branch wins.
                    if (point_x >= 0 && point_x < point_gap*2) {
                        if (point_y >= 0 && point_y < point_gap*2) {
                            block_cnt[0]++;
                        }
                        else if (point_y >= mid_y && point_y < point_gap*2 + mid_y) {
                            block_cnt[3]++;
                        }
                        else if (point_y >= last_y && point_y < point_gap*2 + last_y) {
                            block_cnt[6]++;
                        }
                        else {
                            block_cnt[12]++;
                        }
                    }
                    else if (point_x >= mid_x && point_x <point_gap*2 + mid_x) {
                        if (point_y >= 0 && point_y < point_gap*2) {
                            block_cnt[1]++;
                        }
                        else if (point_y >= mid_y && point_y < point_gap*2 + mid_y) {
                            block_cnt[4]++;
                        }
                        else if (point_y >= last_y && point_y < point_gap*2 + last_y) {
                            block_cnt[7]++;
                        }
                        else {
                            block_cnt[12]++;
                        }
                    }
                    else if (point_x >= last_x && point_x < point_gap*2 + last_x) {
                        if (point_y >= 0 && point_y < point_gap*2) {
                            block_cnt[2]++;
                        }
                        else if (point_y >= mid_y && point_y < point_gap*2 + mid_y) {
                            block_cnt[5]++;
                        }
                        else if (point_y >= last_y && point_y < point_gap*2 + last_y) {
                            block_cnt[8]++;
                        }
                        else {
                            block_cnt[12]++;
                        }
                    }
                    else {
                        block_cnt[12]++;
                    }
                    
                    // Redraws so that the newly lifted cell appears in black.
                    invalidate();
                    break;
            }
            // Returning true for every action, including ACTION_DOWN, keeps the rest of each
            // gesture coming to this view, so ACTION_UP arrives.
            return true;
        }
    }
    
    /**
     * Prints every tally and the success rate on black.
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
            int total;
            
            // Each text line sits 40 pixels below the previous one, starting at baseline 40, with
            // 30-pixel text.
            line += 40;
            
            paint.setColor(Color.YELLOW);
            paint.setTextSize(30);
            canvas.drawText(touch_exact_count, 12, line, paint);
            
            line += 40;
            
            canvas.drawText(touch_exact_line, 12, line, paint);
            
            paint.setColor(Color.WHITE);
            
            // Slots 0-11 are listed and summed as successes, so MENU, HOME and BACK presses add to
            // the success total along with the nine targets, which are shown numbered 1-9.
            for (int i = 0; i < 12; i++) {
                success_total += block_cnt[i];
                line += 40;
                
                if (i == 9) {
                    result_count = "[MENU]";
                    result_count += "   " + block_cnt[i];
                }
                else if (i == 10) {
                    result_count = "[HOME]";
                    result_count += "   " + block_cnt[i];
                }
                else if (i == 11) {
                    result_count = "[BACK]";
                    result_count += "   " + block_cnt[i];
                }
                else {
                    result_count = "[" + (i+1) +"]";
                    result_count += "   " + block_cnt[i];
                }
                canvas.drawText(result_count, 12, line, paint);
            }
            
            paint.setColor(Color.YELLOW);
            line += 40;
            
            canvas.drawText(touch_exact_line, 12, line, paint);
            
            line += 40;
            
            // Misses in slot 12 enter only the denominator.
            total = success_total + block_cnt[12];
            
            paint.setColor(Color.WHITE);
            result_per = touch_exact_result + " ";
            result_per += success_total;
            result_per += "/";
            result_per += total;
            result_per += " = ";
            // The percentage is truncated integer arithmetic: 7 of 9 gives 700/9 = 77. Because the
            // other branch is a float, the conditional yields a float, so the text reads 77.0%, or
            // 0.0% when nothing was counted.
            result_per += (total == 0 ? 0.0f : ((success_total * 100 / total)));
            result_per += "%";
            canvas.drawText(result_per, 12, line, paint);
        }
    }
}
