/*
 * Shows a full-screen touch test: a grid, then for each touched pointer a filled circle, a
 * crosshair and a stroked trail, plus the first pointer's coordinates and the current touch mode.
 * onCreate saves the driver's prior mode and switches it to mode 2, and onDestroy restores the
 * saved mode. Volume Up cycles the mode within a per-product range and sends it to the driver. For
 * some products a uevent observer records the pen state and asks the handler to redraw. onDraw
 * then forces the mode from that state and, after a pen insert followed by a removal, writes one
 * stored value once.
 */
package com.almero.app.test_menu.apps.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;

public class Func_TouchPointActTest extends GraphicsActivity1 {
    private Paint mPaint;

    View view;

    /**
     * Mode in force before the test, saved in onCreate as the last decimal digit of the driver's
     * reply and sent back in onDestroy.
     */
    private int mTouch_OldMode = 0;
    /**
     * Mode sent to the driver; it starts at 2, which the pen handling in onDraw labels the
     * filtered mode, while 0 is labelled unfiltered.
     */
    private int mTouch_CurrMode = 2;

    private int mTouch_NoiseModeShakeCount = 0;

    /**
     * Pen state: 0 after the observer sees SWITCH_STATE ON (shown as inserted), 1 after OFF (shown
     * as removed); onCreate also reads it from the driver.
     */
    public int mTouch_Pen_Exsitense = 0;
    /**
     * Last pen state onDraw acted on; starting at -1 makes the first draw differ, so the mode for
     * the current state is applied at once.
     */
    public int mTouch_Pen_Exsitense_old = -1;
    /**
     * Goes from 0 to 1 on the first inserted state seen in onDraw, then to 3 on the next removed
     * state; it never goes back.
     */
    public int mTouch_Pen_Check_Flag = 0;
    public int mTouch_Pen_Nand_Write_Flag = 0;                               // 0 : not written, 1 : written

    public Sky_ctrl_drv sky_ctrl_drv;

    public String mModelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new MyView(this);
        setContentView(view);
        mPaint = new Paint();
        getWindow().getDecorView().setSystemUiVisibility(0x04010000);
        mSky_accessnand.Access_nand_int_value(268464129, 23, 1);

        mModelName = SystemProperties.get("ro.build.product");
        if (mModelName == null)
            mModelName = "UNKNOWN";

        sky_ctrl_drv = new Sky_ctrl_drv();
        mTouch_OldMode = sky_ctrl_drv.Sky_Ctrl_Touch_With_Arg(6004, 0);
        // The % 10 keeps only the last decimal digit, e.g. a reply of 12 stores mode 2.
        mTouch_OldMode = mTouch_OldMode % 10;
        sky_ctrl_drv.Sky_Ctrl_Touch_With_Arg(6001, mTouch_CurrMode);
        sky_ctrl_drv.Sky_Ctrl_Touch_With_Arg(7100, 0);
        if( true == mModelName.equalsIgnoreCase("ef59s") || true == mModelName.equalsIgnoreCase("ef59K") ||
            true == mModelName.equalsIgnoreCase("ef59L") || true == mModelName.equalsIgnoreCase("ef65S") )
        {
            // Only the listed products watch the pen switch uevent and read the starting pen state
            // from the driver.
            mTspObserver.startObserving("DEVPATH=/devices/virtual/switch/touch_pen_detection");
            mTouch_Pen_Exsitense = sky_ctrl_drv.Sky_Ctrl_Touch_With_Arg(7300, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTspObserver.stopObserving();
        // Hands the driver back the mode it had before the test started.
        sky_ctrl_drv.Sky_Ctrl_Touch_With_Arg(6001, mTouch_OldMode);
        sky_ctrl_drv.Sky_Ctrl_Touch_With_Arg(7101, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Advance and wrap: for the first two product groups 2 becomes 3 and then 0,
                    // cycling 0, 1, 2; the third group wraps after 1, cycling 0, 1; other products
                    // never wrap.
                    mTouch_CurrMode++;
                    if( true == mModelName.equalsIgnoreCase("ef56s") ) {
                        if (mTouch_CurrMode > 2)
                            mTouch_CurrMode = 0;
                    } else if( true == mModelName.equalsIgnoreCase("ef59s") || true == mModelName.equalsIgnoreCase("ef59K") ||
                        true == mModelName.equalsIgnoreCase("ef59L") || mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61K")  ||
                        mModelName.equalsIgnoreCase("ef62L")  || mModelName.equalsIgnoreCase("ef65S") ) {
                        if (mTouch_CurrMode > 2)
                            mTouch_CurrMode = 0;
                    }else if( true == mModelName.equalsIgnoreCase("ef63s") || true == mModelName.equalsIgnoreCase("ef63k") ||
					    true == mModelName.equalsIgnoreCase("ef63l")) {
						if (mTouch_CurrMode > 1)
                            mTouch_CurrMode = 0;
                    }
                    // Sends the new mode and redraws so the mode text updates.
                    sky_ctrl_drv.Sky_Ctrl_Touch_With_Arg(6001, mTouch_CurrMode);
                    ((MyView) view).invalidate();
                    break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears every pointer's down flag on each resume, so pointers still shown from earlier are
     * drawn grey.
     */
    protected void onResume() {
        super.onResume();
        ((MyView) view).reset();
    }

    public class MyView extends View {
        /**
         * Records indexed by pointer id and created lazily by getPointer; ids must be below 128.
         */
        private Pointer fingers[] = new Pointer[128];
        float trailX[] = new float[1000];
        float trailY[] = new float[1000];
        int trailStart = 0;
        int trailLen = 0;

        /**
         * Colour is chosen by pointer index modulo 4, so index 5 uses the second entry.
         */
        private final int[] POINTER_COLOURS = {
                0xffff0000,
                0xff0000ff,
                0xff00ff00,
                0x90ffa000 };

        private Bitmap mBitmap;

        public MyView(Context c) {
            super(c);
            WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            manager.getDefaultDisplay();
            mBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            new Canvas(mBitmap);
            new Path();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh){
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xffffffff);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1);
            mPaint.setColor(0xff000000);
            // Divides the canvas into 12 columns and 20 rows, e.g. a 1080-pixel-wide canvas gives
            // 90-pixel columns.
            int gridWidth = (int)(canvas.getWidth()/12.f);
            int gridHeight = (int)(canvas.getHeight()/20.f);
            for (int setX = 0; setX < canvas.getWidth(); setX+=gridWidth) {
                canvas.drawLine(setX, 0, setX, canvas.getHeight(), mPaint);
            }
            for(int setY = 0; setY < canvas.getHeight(); setY+=gridHeight) {
                canvas.drawLine(0, setY, canvas.getWidth(), setY, mPaint);
            }

            Paint mTextPaint = new Paint();
            float textsize = mTextPaint.getTextSize();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setDither(true);
            mTextPaint.setColor(Color.BLUE);
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setStrokeJoin(Paint.Join.ROUND);
            mTextPaint.setStrokeCap(Paint.Cap.ROUND);
            mTextPaint.setStrokeWidth(1);
            // Text is drawn at three times the default paint text size.
            mTextPaint.setTextSize(textsize*3.f);

            for (int pointerIndex = 0; pointerIndex < fingers.length; pointerIndex++) {
                Pointer rec = fingers[pointerIndex];

                // Skips slots that were never created or were not touched in the current gesture.
                if (rec == null || rec.seen == false) continue;

                // Coordinates of the first pointer
                if(pointerIndex == 0){
                    // Only slot 0, pointer id 0, has its coordinates printed.
                    String strDraw = new String("X:"+((int)rec.x)+" Y:"+((int)rec.y));
                    canvas.drawText(strDraw,20,50, mTextPaint);
                }

                // Draw crosshair at the current touch point
                int col = POINTER_COLOURS[pointerIndex % POINTER_COLOURS.length];
                mPaint.setStyle(Paint.Style.FILL);
                // Lifted pointers stay on screen in grey until a new gesture clears seen.
                mPaint.setColor(rec.down ? col : 0xff888888);
                // Radius grows with contact size, e.g. a size of 0.5 gives 25 pixels.
                canvas.drawCircle(rec.x, rec.y, 24 + 2*rec.size, mPaint);

                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(1);
                canvas.drawLine(rec.x, 0, rec.x, canvas.getHeight(), mPaint);
                canvas.drawLine(0, rec.y, canvas.getWidth(), rec.y, mPaint);

                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(rec.down ? col : 0xff888888);

                // Draw trail behind it.
                int startTrail = rec.trailStart;

                mPaint.setStrokeWidth(8);
                // Trail walk: the oldest sample at trailStart is drawn as a thick dot, then each
                // later sample is joined to the one before by a thin line and dotted, with the
                // index wrapping at 1000.
                if(rec.trailLen > 0) {
                    canvas.drawPoint(rec.trailX[startTrail], rec.trailY[startTrail], mPaint);
                }
                for (int i = 1; i < rec.trailLen; i++) {
                    int startTrail1 = startTrail;
                    startTrail = (startTrail + 1) % 1000;
                    mPaint.setStrokeWidth(2);
                    canvas.drawLine(rec.trailX[startTrail1], rec.trailY[startTrail1],
                            rec.trailX[startTrail], rec.trailY[startTrail], mPaint);
                    mPaint.setStrokeWidth(8);
                    canvas.drawPoint(rec.trailX[startTrail], rec.trailY[startTrail], mPaint);
                }
            }

            if( true == mModelName.equalsIgnoreCase("ef59s") || true == mModelName.equalsIgnoreCase("ef59k") ||
                true == mModelName.equalsIgnoreCase("ef59l") || mModelName.equalsIgnoreCase("ef65S")) {
                // Acts only when the pen state has changed since the last draw, so the driver gets
                // one mode command per change rather than one per redraw.
                if (mTouch_Pen_Exsitense != mTouch_Pen_Exsitense_old) {
                    if (mTouch_Pen_Exsitense == 0) { //pen Inserted
                        mTouch_CurrMode = 0;    //unfilter
                        sky_ctrl_drv.Sky_Ctrl_Touch_With_Arg(6001, mTouch_CurrMode);
                        if (mTouch_Pen_Check_Flag == 0) {
                            mTouch_Pen_Check_Flag = 1;
                        }
                    } else {
                        mTouch_CurrMode = 2;    //filter
                        sky_ctrl_drv.Sky_Ctrl_Touch_With_Arg(6001, mTouch_CurrMode);
                        // An insert followed by a removal moves the flag from 1 to 3; the stored
                        // value is written only once, guarded by mTouch_Pen_Nand_Write_Flag.
                        if (mTouch_Pen_Check_Flag == 1) {
                            mTouch_Pen_Check_Flag = 2 + mTouch_Pen_Check_Flag;
                            if (mTouch_Pen_Nand_Write_Flag == 0) {
                                mSky_accessnand.Access_nand_int_value(268464129, 60, 1);
                                mTouch_Pen_Nand_Write_Flag = 1;
                            }
                        }
                    }
                    mTouch_Pen_Exsitense_old = mTouch_Pen_Exsitense;
                }

                String strDraw = new String("Touch Mode(Vol Up): "+mTouch_CurrMode);
                canvas.drawText(strDraw,20,90, mTextPaint);

                if( mTouch_Pen_Exsitense == 0 ) {
                    mTextPaint.setColor(Color.BLUE);
                    strDraw = new String("[Touch Pen check] Pen Inserted");
                }
                else{
                    mTextPaint.setColor(Color.RED);
                    strDraw = new String("[Touch Pen check] Pen removed");
                }

                canvas.drawText(strDraw,20,130, mTextPaint);
            }
            else
            {
                String strDraw = new String("Touch Mode(Vol Up): "+mTouch_CurrMode);
                canvas.drawText(strDraw,20,90, mTextPaint);
            }

            if( true == mModelName.equalsIgnoreCase("ef56s")) {
                // The count is fetched from the driver on every redraw, and any value above 0 is
                // shown as FAIL.
                mTouch_NoiseModeShakeCount = sky_ctrl_drv.Sky_Ctrl_Touch_With_Arg(7102, 0);

                String strDraw = "";
                if(mTouch_NoiseModeShakeCount > 0){
                    mTextPaint.setColor(Color.RED);
                    strDraw = new String("Noise Mode Change Count: "+mTouch_NoiseModeShakeCount + "..(FAIL!!)");
                }else {
                    mTextPaint.setColor(Color.BLUE);
                    strDraw = new String("Noise Mode Change Count: "+mTouch_NoiseModeShakeCount + "..(PASS)");
                }

                canvas.drawText(strDraw,20,130, mTextPaint);
            }

        }

        /**
         * Creates the slot on first use; an id that is negative or 128 or more throws
         * ArrayIndexOutOfBoundsException.
         */
        protected Pointer getPointer( int id ) {
            if( fingers[id] == null ) {
                fingers[id] = new Pointer();
            }
            return fingers[id];
        }

        /**
         * Appends to a ring buffer of 1000 samples at index trailStart + trailLen, wrapped. Once
         * it is full, trailStart advances so the oldest sample is overwritten, e.g. start 0 with
         * length 1000 writes index 0 and moves start to 1.
         */
        protected void addPoint( Pointer finger, float x, float y ) {
            int i = (finger.trailStart + finger.trailLen) % 1000;

            finger.trailX[i] = x;
            finger.trailY[i] = y;

            if( finger.trailLen < 1000 )
                finger.trailLen++;
            else
                finger.trailStart = (finger.trailStart + 1) % 1000;
        }

        /**
         * Per-pointer state: seen marks it as part of the current gesture, and down marks whether
         * it is still touching.
         */
        protected class Pointer {
            boolean seen = false;
            boolean down = false;
            float x = 0;
            float y = 0;
            float size = 0;

            float trailX[] = new float[1000];
            float trailY[] = new float[1000];
            int trailStart = 0;
            int trailLen = 0;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            int npointers = event.getPointerCount();
            // The low 8 bits hold the action code and bits 8 to 15 hold the pointer index,
            // matching MotionEvent's action and pointer-index masks.
            int mask = (1 << 8) - 1;
            int pid = 0;
            int pind = (action & 0xff00) >> 8;

            // Codes 0, 5 and 6 are ACTION_DOWN, ACTION_POINTER_DOWN and ACTION_POINTER_UP, whose
            // index names the pointer that changed; for other actions pid stays 0.
            if((action & mask) == 5 || (action & mask) == 6 || (action & mask) == 0) {
                pid = event.getPointerId(pind);
            }

            switch(action & mask) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case 0:
                {
                    boolean anyDown = false;
                    // Looping over all 128 ids creates every slot, so later loops and onDraw find
                    // them non-null.
                    for (int pointerId = 0; pointerId < fingers.length; pointerId++) {
                        Pointer p = getPointer(pointerId);
                        if ( p.down ) anyDown = true;
                    }

                    if (!anyDown) {
                        // A new gesture has started.  It's safe to forget all the old points.
                        for (int pointerId = 0; pointerId < fingers.length; pointerId++) {
                            Pointer p = getPointer(pointerId);
                            p.seen = false;
                            p.trailStart = 0;
                            p.trailLen = 0;
                        }
                    }

                    Pointer rec = getPointer(pid);
                    rec.seen = true;
                    rec.down = true;
                    rec.x = event.getX(pind);
                    rec.y = event.getY(pind);
                    rec.size = event.getSize(pind);

                    // The trail restarts on each press, and later moves append to it.
                    rec.trailStart = 0;
                    rec.trailLen = 0;
                    break;

                }
                case MotionEvent.ACTION_UP:
                {
                    // Mark all pointers as up, just in case the 'up' signals were all lost.
                    for (int idx = 0; idx < 128; idx++) getPointer(idx).down = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    // Move events carry every active pointer, so each one's position is updated
                    // and a trail sample is added.
                    for (int idx = 0; idx < npointers; idx++) {
                        int id = event.getPointerId(idx);
                        Pointer rec = getPointer(id);
                        rec.x = event.getX(idx);
                        rec.y = event.getY(idx);
                        rec.size = event.getSize(idx);
                        addPoint(rec, rec.x, rec.y);
                    }
                    break;

                // Only the lifting pointer is released; its record and trail stay drawn in grey.
                case MotionEvent.ACTION_POINTER_1_UP: // point_up
                {
                    Pointer rec = getPointer(pid);
                    rec.down = false;
                    break;
                }
            }
            // Every event triggers a redraw, including action codes that are not handled above.
            invalidate();
            return true;
        }

        public void reset() {
            for( int idx = 0; idx < 128; ++idx ) {
                Pointer p = getPointer(idx);
                p.down = false;
            }
        }

    }

    //Touch Pen check
    Sky_access_nand mSky_accessnand = new Sky_access_nand();

    /**
     * Stores the pen state and posts message 0 so the handler redraws on its own thread;
     * SWITCH_STATE values other than ON and OFF are ignored.
     */
    private UEventObserver mTspObserver = new UEventObserver() {
        @Override
        public void onUEvent(UEventObserver.UEvent event) {
            String penState = event.get("SWITCH_STATE");
            if(penState.equals("ON")) {
                mTouch_Pen_Exsitense = 0;
                handler.sendEmptyMessage(0);
            } else if(penState.equals("OFF")) {
                mTouch_Pen_Exsitense = 1;
                handler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Created while the activity is constructed, so invalidate runs on that thread's looper.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ((MyView) view).invalidate();
        }
    };
}
