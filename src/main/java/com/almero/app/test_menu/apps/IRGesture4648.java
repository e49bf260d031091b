/*
 * Runs a factory test of an IR gesture sensor of type 24. While the screen is resumed it listens
 * to that sensor and counts each recognized gesture per direction. It shows a verdict that turns
 * to OK once left, right, up and down have each been seen. On pause it writes that verdict as a
 * numeric flag. A button runs the sensor's self test on a worker thread with retries, and an
 * optional streaming view lists the most recent raw readings.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.test_menu.R;
import com.almero.test.SensorTest.SensorID;
import com.almero.test.SensorTest.SensorTest;
import com.almero.test.Sky_access_nand;

/**
 * Sensor callbacks arrive on the main thread, as do the lifecycle methods. Each of them locks the
 * activity, so counters and views change one event at a time.
 */
public class IRGesture4648 extends Activity implements SensorEventListener {

    private int                 mSensorSupportedMask = 0;

    /**
     * When false, onCreate, onResume and onPause skip all sensor work and the layout is never set.
     */
    private boolean 			mIRSensorRunnable = true;    
    
    /**
     * Static, so it outlives a single instance; onCreate resets it to 5, and it becomes 0 only
     * when the four basic directions have all been counted.
     */
    private static int			mGestureDetectedResult	=5;
    /**
     * The value written on pause under id 47: 1 means OK and 0 means not OK. The initial 3 stays
     * only if displayResult never ran, for example when no sensor manager was found.
     */
    private static int			mGestureFunctionFlagResult	= 3;

    private TextView			mTvGesture1Lbl;
    private TextView[]          mTvGesture1Res          = new TextView[2];
    public Button				mBtnGstUpdate;
    private TextView			mTvGesture2Lbl;
    private TextView			mTvGesture2Res;

    /**
     * Index 0 stands for no gesture and is never shown. Indices 1 to 9 are the gesture types
     * returned by valueToType, and index 10 is the total.
     */
    private static final int	mDisplaySumCnt = 11;
    
    private int[]               mGestureSum           = new int[mDisplaySumCnt];
    private TextView[]          mTvSumLbl             = new TextView[mDisplaySumCnt];
    private TextView[]          mTvSumRes             = new TextView[mDisplaySumCnt];

    /**
     * Counts only the first three sensor events. Until it reaches mGestureChangedMaxCnt the
     * verdict reads [FAIL](NO).
     */
    private int					mGestureChangedCount = 0;
    private static final int	mGestureChangedMaxCnt = 3;

    private int					mDisplayItemCount = 0;
    private static final int	mDisplayItemMaxCnt = 15;
    /**
     * Ring of the last mDisplayItemMaxCnt streaming lines; mDisplayItemCount is how many are
     * filled.
     */
    private String[]			mDisplayLine = new String[mDisplayItemMaxCnt];

    private boolean				mStreamingIsRunning = false;
    private Button				mBtnStreaming;
    private TextView			mTvStreaming;
    
    private SensorManager       mSensorManager = null;
    private Sensor              mIrSensor = null;  
  
    private int					mIrMotion = 0;
    private int					mBrightness = 0;
    private int					mObjSize = 0;    

	/**
	 * Written by the self-test worker thread and read on the main thread in the posted runnable.
	 */
	public int mGstResult = -1;
    public boolean  mIsGstBankTestdone =false;
    
    private Vibrator            mVibrator = null;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

       if ( !mIRSensorRunnable ){
    	   return ;
       }
       
       // Without a sensor manager the method stops before setContentView, so no views exist;
       // onResume and onPause then touch no views.
       mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
         
         if ( mSensorManager == null ){
        	 return;
         }

         // 24 is the vendor IR gesture sensor type
         mIrSensor = mSensorManager.getDefaultSensor(24);

         setContentView(R.layout.irgesture);

         mTvGesture1Lbl = (TextView)findViewById(R.id.tv_gesture1_lbl);
         mTvGesture1Lbl.setText("IR Sensor");

         mTvGesture1Res[0] = (TextView)findViewById(R.id.tv_gesture1_res_0);
         mTvGesture1Res[1] = (TextView)findViewById(R.id.tv_gesture1_res_1);
         mBtnGstUpdate = (Button)findViewById(R.id.btn_gstupdate);
         mBtnGstUpdate.setText("R_B_T");
         mBtnGstUpdate.setOnClickListener(new View.OnClickListener() {

         @Override            
        	 public void onClick(View v) {
                Log.d("IRGesture","onupdate click");
                 gst_reg_bank_test();
              
         }
     });
         mTvGesture2Lbl = (TextView)findViewById(R.id.tv_gesture2_lbl);
         mTvGesture2Lbl.setText("GESTURE");
         mTvGesture2Res = (TextView)findViewById(R.id.tv_gesture2_res);
         
         // Slot 0 matches type 0 (unrecognized), which onSensorChanged excludes, so no view is
         // needed there.
         mTvSumLbl[0] = null;
         mTvSumRes[0] = null;
         
         mTvSumLbl[1] = (TextView)findViewById(R.id.tv_left_lbl);
         mTvSumRes[1] = (TextView)findViewById(R.id.tv_left_res);
         mTvSumLbl[1].setText("LEFT");
         
         mTvSumLbl[2] = (TextView)findViewById(R.id.tv_right_lbl);
         mTvSumRes[2] = (TextView)findViewById(R.id.tv_right_res);
         mTvSumLbl[2].setText("RIGHT");
         
         mTvSumLbl[3] = (TextView)findViewById(R.id.tv_upward_lbl);
         mTvSumRes[3] = (TextView)findViewById(R.id.tv_upward_res);
         mTvSumLbl[3].setText("UPWARD");
         
         mTvSumLbl[4] = (TextView)findViewById(R.id.tv_downward_lbl);
         mTvSumRes[4] = (TextView)findViewById(R.id.tv_downward_res);
         mTvSumLbl[4].setText("DOWNWARD");
         
         mTvSumLbl[5] = (TextView)findViewById(R.id.tv_forward_lbl);
         mTvSumRes[5] = (TextView)findViewById(R.id.tv_forward_res);
         mTvSumLbl[5].setText("FORWARD");
         
         mTvSumLbl[6] = (TextView)findViewById(R.id.tv_backward_lbl);
         mTvSumRes[6] = (TextView)findViewById(R.id.tv_backward_res);
         mTvSumLbl[6].setText("BACKWARD");
         
         mTvSumLbl[7] = (TextView)findViewById(R.id.tv_clockwise_lbl);
         mTvSumRes[7] = (TextView)findViewById(R.id.tv_clockwise_res);
         mTvSumLbl[7].setText("CLOCKWISE");

         mTvSumLbl[8] = (TextView)findViewById(R.id.tv_cclockwise_lbl);
         mTvSumRes[8] = (TextView)findViewById(R.id.tv_cclockwise_res);
         mTvSumLbl[8].setText("C-CLOCKWISE");
         
         mTvSumLbl[9] = (TextView)findViewById(R.id.tv_wave_lbl);
         mTvSumRes[9] = (TextView)findViewById(R.id.tv_wave_res);
         mTvSumLbl[9].setText("WAVE");

         mTvSumLbl[10] = (TextView)findViewById(R.id.tv_total_lbl);
         mTvSumRes[10] = (TextView)findViewById(R.id.tv_total_res);
         mTvSumLbl[10].setText("TOTAL");

         mBtnStreaming = (Button)findViewById(R.id.btn_streaming);
         mBtnStreaming.setText("STREAMING >>");

         mBtnStreaming.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) {
        		 if ( mStreamingIsRunning ){
                	 mBtnStreaming.setText("STREAMING >>");
                	 mStreamingIsRunning = false;
        		 } else {
                	 mBtnStreaming.setText("<< STREAMING");
                	 mStreamingIsRunning = true;
                     // Turning streaming on restarts the list at its first line, so earlier lines
                     // drop off the display.
                     mDisplayItemCount = 0;        			 
        		 }
        	 }
         });
         
         mTvStreaming = (TextView)findViewById(R.id.tv_streaming);
         
    	 mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

    	 // Resets the static verdict so a new instance does not inherit a pass from an earlier run
    	 // in the same process.
    	 mGestureDetectedResult = 5;
    	 
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("IRGesture", "onResume");
        synchronized(this) {
          if ( !mIRSensorRunnable ){
        	  return;
          }
          
          // Sets bit 24 of the debug property before registering; if registration returns false
          // the bit is cleared again at once.
          set_debug(24,1);
            if ( mSensorManager == null ){
		        Log.e("IRGesture", "registerListener failed_1");
            }
            else {
                if ( !mSensorManager.registerListener(this, mIrSensor, SensorManager.SENSOR_DELAY_NORMAL) ){
                    set_debug(24,0);
                    Log.e("IRGesture", "registerListener failed_4");
                }
            
                // Refreshes the verdict and, when streaming is on, appends a line of the current
                // readings, even before any new event.
                displayResult();
                displayStreaming();
            }
        }
    }

    @Override
    protected void onPause() {
    	// Runs first in onPause, so the flag written is the one left by the last displayResult
    	// call.
    	writeFunctionFlag(47, mGestureFunctionFlagResult);
        super.onPause();
        Log.d("IRGesture", "onPause");

        synchronized(this) {
            if ( mSensorManager == null ){
                set_debug(24,0);
		        Log.e("IRGesture", "registerListener failed");
            }
            else if ( mIRSensorRunnable ){
            	
            	set_debug(24,0);

                mSensorManager.unregisterListener(this, mIrSensor);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("IRGesture", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("IRGesture", "onStop");
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Maps a raw gesture code to a sum index and shows its name. Codes 2 to 10 give 1 to 9; right
     * and left cross over (2 gives 2, 3 gives 1). Any other code returns 0 and leaves the label as
     * it was.
     */
    private int valueToType(int value){

    	int type=0;
    	
        synchronized(this) {
            switch (value) {
            case 2: // right
            	type=2;
                mTvGesture2Res.setText("RIGHT");
                break;
                
            case 3: // left
            	type=1;
                mTvGesture2Res.setText("LEFT");
                break;

            case 4: // up
            	type=3;
                mTvGesture2Res.setText("UP");
                break;
                
            case 5: // down
            	type=4;
                mTvGesture2Res.setText("DOWN");
                break;
                
            case 6: // fwd
            	type=5;
                mTvGesture2Res.setText("FORWARD");
                break;
                
            case 7: // bwd
            	type=6;
                mTvGesture2Res.setText("BACKWARD");
                break;
                
            case 8: // cw
            	type=7;
                mTvGesture2Res.setText("CLOCKWISE");
                break;
                
            case 9: // ccw
            	type=8;
                mTvGesture2Res.setText("C-CLOCKWISE");
                break;
                
            case 10: // wave
            	type=9;
                mTvGesture2Res.setText("WAVE");
                break;

            default:
                break;
        }
        }
        return type;
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized(this) {
            switch (event.sensor.getType()) {
            
                case 24:       
                    // On the third event (count 2 becomes 3) the verdict is redrawn before this
                    // event's gesture is counted; after that the counter stops changing.
                    if ( mGestureChangedCount < mGestureChangedMaxCnt ){
                    	if ( mGestureChangedCount == (mGestureChangedMaxCnt-1) ){
                    		mGestureChangedCount++;
                    		displayResult();
                    	} else {
                    		mGestureChangedCount++;
                    	}
                    }
                    
                    // values[0] holds the gesture code, values[1] the brightness and values[2] the
                    // object size; all are truncated to int.
                    mIrMotion = valueToType((int)event.values[0]);
                    mBrightness = (int)event.values[1];
                    mObjSize = (int)event.values[2];
                    
                    // Only types 1 to 9 are counted, which also keeps the array index in range.
                    if ( mIrMotion > 0 && mIrMotion < 10 ){
                    	mGestureSum[mIrMotion]++;
                    	// Each counted gesture also adds one to the total in slot 10.
                    	mGestureSum[10]++;
                    	
                    	mTvSumRes[mIrMotion].setText(String.format("%d", mGestureSum[mIrMotion]));
                    	mTvSumRes[10].setText(String.format("%d", mGestureSum[10]));

                    	// Checked only while still 5, so once the four directions are met the
                    	// result stays 0 for this instance. Example: sums left=1, right=2, up=1,
                    	// down=0 keep 5 until one DOWN arrives.
                    	if ( mGestureDetectedResult == 5 ){
                    		if ( mGestureSum[1] > 0 && mGestureSum[2] > 0 && mGestureSum[3] > 0 && mGestureSum[4] > 0 ){
                    	     mGestureDetectedResult = 0;
                    		}
                    	}
                    	displayResult();                    	
                    	runVibrate();
                    }
                    
                    // Called for every type 24 event, including unrecognized codes, so the stream
                    // also shows raw values that were not counted.
                    displayStreaming();
                    break;

                default:
                    break;
            }
        }
    }

    private void displayResult(){
        // Three outcomes: fewer than three events gives [FAIL](NO); after that, the four
        // directions met gives blue [PASS](OK) with flag 1; otherwise red [PASS](NG) with flag 0.
        if ( mGestureChangedCount >= mGestureChangedMaxCnt ){
        	if ( mGestureDetectedResult == 0 ){
                mTvGesture1Res[0].setText("[PASS]");
                mTvGesture1Res[0].setTextColor(Color.BLUE);
                mTvGesture1Res[1].setText("(OK)");
                mTvGesture1Res[1].setTextColor(Color.BLUE);
                mGestureFunctionFlagResult = 1;
        	} else {
                mTvGesture1Res[0].setText("[PASS]");
                mTvGesture1Res[0].setTextColor(Color.RED);
                mTvGesture1Res[1].setText("(NG)");
                mTvGesture1Res[1].setTextColor(Color.RED);
                mGestureFunctionFlagResult = 0;
        	}
        }
        else {
        	mTvGesture1Res[0].setText("[FAIL]");
            mTvGesture1Res[0].setTextColor(Color.RED);
            mTvGesture1Res[1].setText("(NO)");
            mTvGesture1Res[1].setTextColor(Color.RED);
            mGestureFunctionFlagResult = 0;            
        }
    }    
    
    /**
     * Toggles one bit of the integer stored in the system property sys.sns.debug. For sensortype
     * 24 the bit is 1 << 24 = 16777216. An empty property counts as 0, so enabling it then stores
     * "16777216".
     */
    private void set_debug(int sensortype, int enable)
    {
        long mask = 0;
        
        String ret = SystemProperties.get("sys.sns.debug");
        
        if(ret.length() > 0)
        {
            // A value that is not an integer makes parseInt throw NumberFormatException, which
            // nothing here catches.
            mask = Integer.parseInt(ret);
        }

        if(enable>0)
        {
        	mask = mask | (0x1 << sensortype);
        }
        else
        {
        	// Clearing leaves every other sensor's bit as read.
        	mask = mask & (~(0x1<< sensortype)) ;
        }
    
        ret = String.format("%d", mask );
        
        SystemProperties.set("sys.sns.debug", ret);
        
        return ;
    }
    
    private void runVibrate(){
   	 if ( mVibrator != null ){
   		 mVibrator.vibrate(100);
   	 }
    }

    /**
     * Passes the fixed command value together with id and val to the NAND access helper; a new
     * helper object is made on each call.
     */
    void writeFunctionFlag(int id, int val){
  	  Log.d("IRGesture",String.format("writeFunctionFlag : id=%d val=%d", id, val));
       Sky_access_nand mR_sky_access_nand = new Sky_access_nand() ;   
       mR_sky_access_nand.Access_nand_int_value( 0x10007001, id, val );
    }
    
    /**
     * Does nothing while streaming is off. Otherwise it appends one line of motion, brightness and
     * size, and redraws all kept lines in order.
     */
    private void displayStreaming(){
    	String dpTmp="";
    	if ( mStreamingIsRunning ){
    		if ( mDisplayItemCount >= mDisplayItemMaxCnt ){
    			for ( int cnt=1; cnt<mDisplayItemCount; cnt++ ){
    				mDisplayLine[cnt-1]=mDisplayLine[cnt];
    			}
    			mDisplayItemCount = mDisplayItemMaxCnt - 1;
    		}
    		mDisplayLine[mDisplayItemCount]="[ "+mIrMotion+" ]" + "  , [ "+mBrightness+" ]" + "  , [ "+mObjSize+" ]" +"  \n"; 
    		mDisplayItemCount++;
    		for ( int cnt=0; cnt<mDisplayItemCount; cnt++ ){
    			dpTmp = dpTmp + mDisplayLine[cnt];
    		}
    		mTvStreaming.setText(dpTmp);
    	}
    }
    
/**
 * Runs the sensor's self test once per button press.
 */
private void gst_reg_bank_test() {
	// The button stays disabled until the worker's runnable re-enables it, so two tests cannot
	// overlap.
	mBtnGstUpdate.setClickable(false);
	mBtnGstUpdate.setEnabled(false);
	final SensorID sensorID_gst = new SensorID(SensorID.SensorType.GST, 0);
	Log.d("IRGesture", "gesture register bank test 1");
	// The listener is removed so the self test gets the sensor without this activity's stream. It
	// is registered again once the test ends, unless the screen has been paused meanwhile: then
	// onResume registers it.
	mSensorManager.unregisterListener(this, mIrSensor);
	// short busy-wait before starting the self test
	for (int d=0; d < 50000; d++) ;

	// The self test and its retries sleep for seconds, so they run on another thread, and the
	// listener, the button and the result come back on the main thread.
	new Thread() {
		public void run() {
			int rCount = 3;
			// The first attempt always runs; its result decides whether the retry loop below runs
			// at all. Example: -12, then 0, ends with mGstResult 0 after two attempts.
			mGstResult = SensorTest.runSensorTest(sensorID_gst, SensorTest.DataType.PRIMARY, SensorTest.TestType.SELFTEST, true, true);

			try { Thread.sleep(1000); } catch (InterruptedException e) { }
			// Only a result of -12 is retried, at most three more times, with a one-second sleep
			// after each attempt, so a run can take about four seconds plus the test time.
			while (rCount > 0) {
				if (mGstResult == -12) {
					Log.d("IRGesture", "gesture register bank test retry : count = " + rCount);
					mGstResult = SensorTest.runSensorTest(sensorID_gst, SensorTest.DataType.PRIMARY, SensorTest.TestType.SELFTEST, true, true);
					try { Thread.sleep(1000); } catch (InterruptedException e) { }
					rCount--;
					continue;
				} else {
					break;
				}
			}

			runOnUiThread(new Runnable() {
				public void run() {
					// Registers again only if the activity is still resumed, since onResume
					// registers again on its own; a failed registration is only logged.
					if (isResumed() && !mSensorManager.registerListener(IRGesture4648.this, mIrSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
						Log.e("IRGesture","IR Gesture Sensor registerListener failed");
					}

					Log.d("IRGesture", "mGstResult = "+mGstResult);

					mBtnGstUpdate.setEnabled(true);
					mBtnGstUpdate.setClickable(true);

					// Shows the final result, which is the last attempt's value when the retries
					// are used up.
					Toast.makeText(getApplicationContext(), "Gesture Reg Bank Result="+mGstResult, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}.start();
	 
     
}
          
    
}
