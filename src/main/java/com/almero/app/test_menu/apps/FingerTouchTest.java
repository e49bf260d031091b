/*
 * Draws what fingers do on the rear touch panel. A rear-touch callback registered on the window
 * turns panel events into per-pointer state, and a full-screen view repaints that state as a grid,
 * coloured circles, crosshairs and trails. Pointer objects live in a 128-slot array indexed by
 * pointer id and are created on first use by getPointer. addPoint appends to each pointer's
 * ring-buffer trail, and each rear callback that changes pointer state ends with invalidate, so
 * onDraw reads the result. onResume forces rear_touch to 1 and starts navigation mode after a
 * delay; onPause writes back the saved value and cancels a start that is still pending.
 */
package com.almero.app.test_menu.apps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crucialtec.biometric.FingerprintHandler;
import com.almero.test.Sky_access_nand;
import com.almero.framework.AlmeroWindow;

public class FingerTouchTest extends GraphicsActivity_Finger {
	private final String TAG = "PictureLayout_Finger";
	private final String ACTION_VERIFICATION = "btp.intent.action.verification";
	private final String ACTION_CANCEL = "btp.intent.action.cancel";
	
	private FingerprintHandler fingerprintHandler;	
	private Paint mPaint;
	
	private Window myWindow;
	View view;
	private int backupVTouch;
	private int backupVTouchMode;
	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	
	/**
	 * Indexed by the raw pointer id from MotionEvent. Slots stay null until getPointer fills them,
	 * so onDraw checks for null while the rest of the code goes through getPointer.
	 */
	private Pointer[] fingers = new Pointer[128];
	float trailX[]=new float[128];
	float trailY[]=new float[128];
	int trailStart=0;
	int trailLen=0;

	/**
	 * Picked by pointer id modulo 4, so id 4 gets the same colour as id 0.
	 */
	private final int[] POINTER_COLOURS = new int[]  { 0xffff0000,  0xff0000ff,  0xff00ff00,  0x90ffa000};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        fingerprintHandler = new FingerprintHandler();
        
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Plain assignment replaces every flag in the window attributes with FLAG_SHOW_WHEN_LOCKED
        // alone.
        lp.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        mWindow.setAttributes(lp);
        
        view = new MyView(this);
        setContentView(view);
        mPaint = new Paint();
        
        // Saves rear_touch so onPause can write it back; onResume forces it to 1 each time the
        // screen comes to the front. If the setting is missing, backupVTouch stays 0, and onPause
        // writes 0.
        try {
    		backupVTouch = Settings.System.getIntForUser(getContentResolver(),"rear_touch", UserHandle.USER_CURRENT);
            Log.v(TAG, "backupVTouch = " + backupVTouch);
        } catch (Settings.SettingNotFoundException e) {            
        }
        mSky_accessnand.Access_nand_int_value(0x10007001, 50, 1);
        
    	myWindow = getWindow();
        // Front-screen touches are consumed by MyView.onTouchEvent without changing state, so this
        // rear callback is the only thing that moves the drawing.
        AlmeroWindow.setRearCallback(myWindow, new AlmeroWindow.RearCallback() {

    		public boolean onTouchDown(MotionEvent ev) {
    			return false;
    		}

    		public boolean onTouchUp(MotionEvent ev) {
    			return false;
    		}

    		public boolean onScratchEvent(MotionEvent e1, MotionEvent e2) {
    			return false;
    		}

    		/* Handles touch events coming from the rear (back) touch panel. */
    		public boolean onRearTouchEvent(MotionEvent ev) {
    			final int action=ev.getAction();
    			final int act=action & MotionEvent.ACTION_MASK;

    			int pointerCount = ev.getPointerCount();
    			
    			int pointerIndex = 0;
    			int pointerId = 0;

    			// Only down and up actions carry a pointer index in the action bits. For
    			// ACTION_DOWN those bits are zero, so index 0 is used. For MOVE, pointerId stays 0
    			// and is not read.
    			if(act == MotionEvent.ACTION_POINTER_DOWN || act == MotionEvent.ACTION_POINTER_UP || act == MotionEvent.ACTION_DOWN ) {
    				
    				pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    				pointerId = ev.getPointerId(pointerIndex);
    			}
    			
    			switch(act) {
    			case MotionEvent.ACTION_DOWN:
    			case MotionEvent.ACTION_POINTER_DOWN:
    				// If we have no fingers show currently, then wipe the trails of prior touches.
    				{
    					// Trails and seen flags are wiped only when no pointer is still down. With
    					// id 0 held and id 1 arriving, id 0 keeps its trail and only id 1's trail
    					// is cleared below.
    					boolean fingersDown=false;
    					for(int i=0;i<128;i++) if(getPointer(i).down) fingersDown=true;
    					if(!fingersDown) for(int i=0;i<128;i++) {
    						Pointer p=getPointer(i);
    						p.seen=false;
    						p.trailStart=0;
    						p.trailLen=0;
    					}
    				}
    				{
    					Pointer p=getPointer(pointerId);
    					// Make sure we mark it as displayed (and down), because otherwise
    					// we won't have a trail in this fling.
    					p.seen=true;
    					p.down=true;
    					
        				p.x = ev.getX(pointerIndex);
        				p.y = ev.getY(pointerIndex);            				
        				p.size = ev.getSize(pointerIndex);

    					// The trail restarts empty at touch-down, and the first point comes from
    					// the next MOVE. A tap without movement therefore draws a circle and
    					// crosshairs but no trail.
    					p.trailStart = 0;
    					p.trailLen = 0;
    				}
    				break;
    			case MotionEvent.ACTION_UP:
    				// ACTION_UP ends the whole gesture, so every slot is marked up. Pointers keep
    				// seen and their trails and are drawn grey until the next first touch wipes
    				// them.
    				for(int i=0;i<128;i++) getPointer(i).down=false;
    				break;
    			case MotionEvent.ACTION_MOVE:
    				// Only the current coordinates are used; history is ignored.
    				for(int i=0;i<pointerCount;i++) {
    					// Ids are read per index because index and id differ once fingers lift;
    					// after id 0 lifts, index 0 holds id 1.
    					final int p=ev.getPointerId(i);
    					final Pointer fp=getPointer(p);
    					fp.x=ev.getX(i);
    					fp.y=ev.getY(i);
    					
    					fp.size=ev.getSize(i);
    					addPoint(fp, fp.x, fp.y);						
    				}
    				break;
    			case MotionEvent.ACTION_POINTER_UP:
    				// Only the lifted finger is marked up, so its circle and trail turn grey while
    				// the others keep their colours.
    				Pointer fp=getPointer(pointerId);
    				fp.down=false;
    				break;
    				
    			}
    			view.invalidate();
    			
    			return true;
    		}

    		public void onLongPressWithGyroscope(MotionEvent ev) {
    		}

    		public void onLongPress(MotionEvent ev) {
    		}
    		
    		// Treats the fling's first event like a touch-down. It wipes trails if nothing is
    		// down, then restarts the trail of the pointer from e1 at e1's position. When e1's
    		// action is not a down or up action, pointerId stays 0 while pointerIndex still comes
    		// from the action bits.
    		public boolean onFlingDown(MotionEvent e1, MotionEvent e2,float velocityY) {
    			View mView = view;
    			
    			final int action=e1.getAction();
    			final int npointers=e1.getPointerCount();
    			
    			final int act=action & MotionEvent.ACTION_MASK;
    			final int pointerIndex=(action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    			int pointerId = 0;
    			
    			if(act == MotionEvent.ACTION_POINTER_DOWN || act == MotionEvent.ACTION_POINTER_UP || act == MotionEvent.ACTION_DOWN )
    			{   				
    				pointerId= e1.getPointerId(pointerIndex);
    			}

    			
    			// If we have no fingers show currently, then wipe the trails of prior touches.
    			{
    				boolean fingersDown=false;
    				for(int i=0;i<128;i++) if(getPointer(i).down) fingersDown=true;
    				if(!fingersDown) for(int i=0;i<128;i++) {
    					Pointer p=getPointer(i);
    					p.seen=false;
    					p.trailStart=0;
    					p.trailLen=0;
    				}
    			}
    				Pointer p=getPointer(pointerId);
    				// Make sure we mark it as displayed (and down), because otherwise
    				// we won't have a trail in this fling.
    				p.seen=true;
    				p.down=true;
    				
    				p.x = e1.getX(pointerIndex);
    				p.y = e1.getY(pointerIndex);
    				p.size = e1.getSize(pointerIndex);
    				p.trailStart = 0;
    				p.trailLen = 0;
    			mView.invalidate();
    			return true;
    		}
    		
    		// Appends e1's position for every pointer to its trail, as the MOVE branch of
    		// onRearTouchEvent does, then returns false. e2 and the velocity are not read.
    		public boolean onFlingLeft(MotionEvent e1, MotionEvent e2,
    				float velocityX) {
    			int action = e1.getAction();
    			int pointerCount = e1.getPointerCount();
    			
    			int act;
    			int pointerIndex = 0;
    			int	pointerId = 0;
    			
    			act = (action & MotionEvent.ACTION_MASK);
    			pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    			
    			if(act == MotionEvent.ACTION_POINTER_DOWN || act == MotionEvent.ACTION_POINTER_UP || act == MotionEvent.ACTION_DOWN ) {
    				pointerId = e1.getPointerId(pointerIndex);
    			}				
    			// Only the current coordinates are used; history is ignored.
    			for(int i=0;i<pointerCount;i++) {
    				final int p=e1.getPointerId(i);
    			  	final Pointer fp=getPointer(p);
    				fp.x=e1.getX(i);
    				fp.y=e1.getY(i);
    				
    				fp.size=e1.getSize(i);
    				addPoint(fp, fp.x, fp.y);
    			}			
    			view.invalidate();
    			
    			return false;
    		}
    		
    		// Handled the same way as onFlingLeft: e1's positions are appended to the trails and
    		// false is returned.
    		public boolean onFlingRight(MotionEvent e1, MotionEvent e2,
    				float velocityX) {
    			int action = e1.getAction();
    			int pointerCount = e1.getPointerCount();
    			
    			int act;
    			int pointerIndex = 0;
    			int	pointerId = 0;
    			
    			act = (action & MotionEvent.ACTION_MASK);
    			pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    			
    			if(act == MotionEvent.ACTION_POINTER_DOWN || act == MotionEvent.ACTION_POINTER_UP || act == MotionEvent.ACTION_DOWN ) {
    				pointerId = e1.getPointerId(pointerIndex);
    			}				
    			// Only the current coordinates are used; history is ignored.
    			for(int i=0;i<pointerCount;i++) {
    				final int p=e1.getPointerId(i);
    			  	final Pointer fp=getPointer(p);
    				fp.x=e1.getX(i);
    				fp.y=e1.getY(i);
    				
    				fp.size=e1.getSize(i);
    				addPoint(fp, fp.x, fp.y);
    			}			
    			view.invalidate();

    			return false;
    		}
    		
    		// Marks every pointer up, as ACTION_UP does, so all circles and trails turn grey.
    		public boolean onFlingUp(MotionEvent e1, MotionEvent e2,
    				float velocityY) {
    			int action = e1.getAction();
    			int pointerCount = e1.getPointerCount();
    			
    			int act;
    			int pointerIndex = 0;
    			int	pointerId = 0;
    			
    			act = (action & MotionEvent.ACTION_MASK);
    			pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    			
    			if(act == MotionEvent.ACTION_POINTER_DOWN || act == MotionEvent.ACTION_POINTER_UP || act == MotionEvent.ACTION_DOWN ) {
    				pointerId = e1.getPointerId(pointerIndex);
    			}				
    			for(int i=0;i<128;i++) getPointer(i).down=false;
				
    			view.invalidate();
    			
    			return true;
    		}
    		
    		public boolean onDoubleTap(MotionEvent e) {
    			return false;
    		}
    	});       
    }

    /**
     * Fires from the message onResume posts with a 200 ms delay. Because onPause removes that
     * message, leaving the screen within the delay never starts navigation mode 1.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fingerprintHandler.startNaviMode(1);
		}
    };
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	Log.v(TAG, "onPause backupVTouch = "+ backupVTouch +" backupVTouchMode = " + backupVTouchMode);
    	// Writes back the value read in onCreate, undoing the forced 1 from onResume.
    	Settings.System.putIntForUser(getContentResolver(),"rear_touch", backupVTouch, UserHandle.USER_CURRENT);
    
    	//stop NaviMode	  
		if(backupVTouch == 0)
			fingerprintHandler.stopNaviMode();
		
		// Drops a start message still queued, so the handler cannot start navigation mode once the
		// screen is paused.
		if(mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}    	
    }
   
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the Pointer for an id on first request, so callers never get null. Ids index the
     * array directly and must be below 128.
     */
    protected Pointer getPointer(final int id) {
    	if(fingers[id] == null) fingers[id] = new Pointer();
    	return fingers[id];
    }
    
    /**
     * Appends to a ring buffer whose write slot is (trailStart + trailLen) % 128. Below 128 points
     * the length grows. Once the buffer is full, the write overwrites the oldest point and
     * trailStart moves on. For example, start 0 with length 128 writes slot 0 and start becomes 1.
     */
    protected void addPoint(final Pointer finger,final float x,final float y) {
		int i = (finger.trailStart + finger.trailLen) % 128;
		finger.trailX[i] = x;
		finger.trailY[i] = y;
    	
    	// Add one to the trail
		if(finger.trailLen < 128) finger.trailLen++;
		else finger.trailStart = (finger.trailStart + 1) % 128;    		
    }

    @Override
    protected void onResume() {
    	super.onResume();    
    	
    	((MyView) view).reset();
    	
    	Settings.System.putIntForUser(getContentResolver(), "rear_touch", 1, UserHandle.USER_CURRENT);
    	
    	// start run NaviMode
		mHandler.sendEmptyMessageDelayed(0, 200);
    }
    
    /**
     * Holds no pointer data of its own; each draw reads the activity's fingers array and the
     * shared mPaint.
     */
    public class MyView extends View {        
    	
    	private Bitmap  mBitmap;
    	
    	public MyView(Context c) {
    		super(c);
    	    
    	    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
      	    wm.getDefaultDisplay();
      	    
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

            // DRAW GRID.
            // Divide the screen up into a 12x20 grid.
            
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1f);
            mPaint.setColor(0xFF000000);
            
            // Cell sizes are truncated to whole pixels. A 480x800 canvas gives 40 both ways, with
            // vertical lines at 0, 40 … 440 and horizontal ones at 0 … 760.
            int hStep=(int) (canvas.getWidth()/12F);
            int vStep=(int) (canvas.getHeight()/20F);
            for(int x=0;x<canvas.getWidth();x+=hStep) canvas.drawLine(x,0,x,canvas.getHeight(),mPaint);
            for(int y=0;y<canvas.getHeight();y+=vStep) canvas.drawLine(0,y,canvas.getWidth(),y,mPaint);

            // DRAW POINTERS.
            // Each pointer has a different colour.
            for(int i=0;i<128;i++) {
                          	
        		Pointer p=fingers[i];
        		// Skips slots never created and pointers whose seen flag was cleared by a first
        		// touch-down.
        		if((p!=null) && p.seen) {
        			
        			// Only pointer id 0 has its position printed, truncated to whole numbers at
        			// (10, 20); x 123.7 shows as X:123.
        			if(i == 0)
        			{

        				Paint cPaint;
        				cPaint = new Paint();
        				cPaint.setAntiAlias(true);
        				cPaint.setDither(true);
        				cPaint.setColor(Color.WHITE);
        				cPaint.setStyle(Paint.Style.STROKE);
        				cPaint.setStrokeJoin(Paint.Join.ROUND);
        				cPaint.setStrokeCap(Paint.Cap.ROUND);	        					
	        			cPaint.setStrokeWidth(1);
	        						        			
	        			String strDraw;
	        			int cX,cY;
	        			cX = (int)p.x;
	        			cY = (int)p.y;
	        					        			
	        			strDraw = new String("X:" + cX + " Y:" + cY);
	        			
	        			canvas.drawText(strDraw, 10, 20, cPaint);
        			}
        			        			
        			final int col=POINTER_COLOURS[i % POINTER_COLOURS.length];
        			
        			// Show a circle where the fingertips are pressing.
        			mPaint.setStyle(Paint.Style.FILL);
        			// Pointers still down use their colour and lifted ones are grey. The radius is
        			// 24 plus twice the reported size, so size 0.5 gives 25.
        			mPaint.setColor(p.down ? col : 0xFF888888);
        			canvas.drawCircle(p.x, p.y, 24+(2*p.size), mPaint);

        			// And crosshairs
        			mPaint.setStyle(Paint.Style.STROKE);
        			mPaint.setStrokeWidth(1f);
        			canvas.drawLine(p.x,0,p.x,canvas.getHeight(),mPaint);
        			canvas.drawLine(0,p.y,canvas.getWidth(),p.y,mPaint);
        						
        			
        			// Now draw the trail
        			mPaint.setStyle(Paint.Style.STROKE);
        			mPaint.setColor(p.down ? col : 0xFF888888);
        			// Walks the ring buffer from its oldest point, wrapping at 128. Each point
        			// gets a 4-pixel dot, joined to the previous one by a hairline drawn with
        			// stroke width 0. A trail of length 1 is a single dot.
        			int curr = p.trailStart;
        						
        			mPaint.setStrokeWidth(4F);

        			if(p.trailLen > 0) {
        				canvas.drawPoint(p.trailX[curr], p.trailY[curr], mPaint);
        			}

        			for(int t=1;t<p.trailLen;t++) {
        				final int prev=curr;
        				curr = (curr + 1) % 128;
        				
		            	mPaint.setStrokeWidth(0);
		            	canvas.drawLine(p.trailX[prev], p.trailY[prev], p.trailX[curr], p.trailY[curr], mPaint);

        				mPaint.setStrokeWidth(4F);
        				canvas.drawPoint(p.trailX[curr], p.trailY[curr], mPaint);
        			}
           		}
            }        	
        }
    	
    	   @Override
    	   public boolean onTouchEvent(MotionEvent ev) {
       		// Consumes every front-screen touch without changing state.
       		return true;
       	}

    	   /**
    	    * Called from onResume so pointers left down before a pause show as lifted. It keeps
    	    * trails and does not invalidate.
    	    */
    	   public void reset() {
    		for(int i=0;i<128;i++) getPointer(i).down=false;
    	}
    	   
    }
    
    /**
     * Holds one pointer's state. seen decides whether onDraw shows it and down picks colour or
     * grey. x, y and size hold the last reported values, and trailX/trailY with
     * trailStart/trailLen form the 128-point ring buffer filled by addPoint.
     */
    protected class Pointer {
    	boolean seen=false;
    	boolean down=false;
    	float x=0;float y=0;float size=0;
    	float trailX[]=new float[128];
    	float trailY[]=new float[128];
    	int trailStart=0;
    	int trailLen=0;
    }
}
