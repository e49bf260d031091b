/*
 * Checks the proximity and light sensors. On resume it registers this activity for both and sets
 * their bits in the sys.sns.debug property; on pause it clears those bits and unregisters. Each
 * event, handled under the activity's lock, stores the readings, advances a shared count and mask,
 * and redraws the result labels. When DETAIL is on, each event also adds to a scrolling history. A
 * near reading starts the vibrator, and a far reading, pause or stop cancels it.
 */
package com.almero.app.test_menu.apps.jig_FuncTest;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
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

import com.almero.app.test_menu.R;

// Display masks: 8 = proximity, 16 = light, 24 = both
public class jig_FuncTest_SensorTest extends Activity implements SensorEventListener {
	
	private Vibrator vib; 
	private TextView mTvProLbl, mTvProRes, mTvLigLbl, mTvLigRes; 
	private boolean mDetailRunning = false;
	
	private TextView mTvDetPrxLbl, mTvDetPrxVal, mTvDetLigLbl, mTvDetLigVal;
	
	private SensorManager mSensorManager = null;
	private Sensor mProSensor = null;
	private Sensor mLigSensor = null;
	
	/**
	 * mProX starts at 5, which is not below the threshold of 5, so the first display reads FAR.
	 */
	private float mProX=5, mProY=0, mProZ=0;
	private float mLigX=0, mLigY=0, mLigZ=0;
	
	/**
	 * Static, so the count and mask carry over between launches in the same process.
	 */
	private static int mRunningCount=0, mRunningMask=0;
	private boolean mVibRunning=false;
	
	private Button mBtnDetailRunning;
	
	private int mLigDpCount=0, mPrxDpCount=0;
	private String[] mLigDpLine = new String[16];
	private String[] mPrxDpLine = new String[16];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// Without a sensor manager, no layout is set and no views are looked up.
		if ( mSensorManager != null ) {
			mProSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			mLigSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		    
			setContentView(R.layout.sensortest1199);
			
		    mTvProLbl = (TextView)findViewById(R.id.tv_pro_lbl);
		    mTvProRes = (TextView)findViewById(R.id.tv_pro_res);
		    mTvLigLbl = (TextView)findViewById(R.id.tv_lig_lbl);
		    mTvLigRes = (TextView)findViewById(R.id.tv_lig_res);
		    
		    mBtnDetailRunning = (Button)findViewById(R.id.btn_detail);
		    mBtnDetailRunning.setText("DETAIL ...");
	        mBtnDetailRunning.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Turning detail off only stops updates and leaves the last history on screen.
					// Turning it on restarts both histories and draws one line each from the
					// latest readings.
					if ( mDetailRunning ) {
				        mBtnDetailRunning.setText("DETAIL ...");
						mDetailRunning = false;
						
						displayDetail(0);
					} else {
				        mBtnDetailRunning.setText("... DETAIL");
				        mDetailRunning = true;
				        
				        mPrxDpCount=0;
				        mLigDpCount=0;
						displayDetail(24);
					}
				}
	        });
		    
		    mTvDetPrxLbl = (TextView)findViewById(R.id.tv_det_prx_lbl);
		    mTvDetPrxVal = (TextView)findViewById(R.id.tv_det_prx_val);
		    mTvDetLigLbl = (TextView)findViewById(R.id.tv_det_lig_lbl);
		    mTvDetLigVal = (TextView)findViewById(R.id.tv_det_lig_val);
		    
			vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		}	    		
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
		Log.d("jig_FuncTest_SensorTest", "onResume");
	       
		synchronized(this)
		{
			// Nothing registers unless both sensors exist. A failed registration clears that
			// sensor's debug bit again.
			if ( mSensorManager != null && mLigSensor != null && mProSensor !=  null) {
		
				set_debug(Sensor.TYPE_PROXIMITY, 1);
				
				if ( !mSensorManager.registerListener(this, mProSensor, SensorManager.SENSOR_DELAY_NORMAL) ) {
					set_debug(Sensor.TYPE_PROXIMITY, 0);
					Log.e("jig_FuncTest_SensorTest", "registerListener failed");
				}
				
				set_debug(Sensor.TYPE_LIGHT, 1);
				
				if ( !mSensorManager.registerListener(this, mLigSensor, SensorManager.SENSOR_DELAY_NORMAL) ) {
					set_debug(Sensor.TYPE_LIGHT, 0);
					Log.e("jig_FuncTest_SensorTest", "registerListener failed");
				}
				
				// Draws both labels at once, so they appear before the first event arrives.
				displayResult(24);
				displayDetail(24);
			}
		}
    }
    
    protected void onPause() {
    	super.onPause();
		Log.d("jig_FuncTest_SensorTest", "onPause");

		synchronized(this)
		{
			if ( mSensorManager != null && mLigSensor != null && mProSensor !=  null) {
				
				set_debug(Sensor.TYPE_PROXIMITY, 0);
				mSensorManager.unregisterListener(this, mProSensor);
				set_debug(Sensor.TYPE_LIGHT, 0);
				mSensorManager.unregisterListener(this, mLigSensor);
			}
		}
		
		// Stops a vibration started by a NEAR reading so it does not outlast the screen.
		if ( mVibRunning ) {
			vib.cancel();
			mVibRunning = false;
		}
    }
    
    protected void onStart() {
    	super.onStart();
    	Log.d("jig_FuncTest_SensorTest", "onStart");
    }
    
    protected void onStop() {
    	super.onStop();
    	Log.d("jig_FuncTest_SensorTest", "onStop");
    	
		if ( mVibRunning ) {
			vib.cancel();
			mVibRunning = false;
		}
    }
    
    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Any other sensor type leaves disp at 0, so neither display method changes anything.
		int disp = 0;
		synchronized(this) {
			switch (event.sensor.getType())
			{
			case Sensor.TYPE_LIGHT:
				getSensorData(16, event.values[0], event.values[1], event.values[2]);
				disp = 16;
				break;
				
			case Sensor.TYPE_PROXIMITY:
				getSensorData(8, event.values[0], event.values[1], event.values[2]);
				disp = 8;
				break;

			default:
			}
			
			displayResult(disp);
			displayDetail(disp);
		}
	}

	private void getSensorData(int type, float x, float y, float z)
	{
		switch(type)
		{
			case 8:
				mProX = x;
				mProY = y;
				mProZ = z;
				break;
				
			case 16:
				mLigX = x;
				mLigY = y;
				mLigZ = z;
				break;
				
			default:
		}
		
		// At count 20 the mask is cleared, events arriving at counts 21 to 39 OR their type into
		// it, and the count stops at 40. Example: with both sensors reporting in that window, the
		// mask ends as 8|16 = 24.
		if ( mRunningCount==20 ) {
			mRunningMask = 0;
		}
		if ( mRunningCount > 20 && mRunningCount < 40 ) {
			mRunningMask |= type;
		}
		if ( mRunningCount < 40 )
			mRunningCount++;
	}
	
	private void displayResult(int type) {
		int res, disp;
		
		res=0;
		
		disp = 24 - mRunningMask;
		
		if ( (type & 8) > 0 ) {
			// Proximity below 5 counts as NEAR: 0 gives NEAR and 5 gives FAR.
			if ( mProX < 5 ) {
				res = 2;
			}
			
			mTvProLbl.setText("Proximity");
			mTvProLbl.setTextColor(Color.argb(255,255,255,255));
    	
			switch(res)
			{
				case 0:
					mTvProRes.setText("[FAR]");
					mTvProRes.setTextColor(Color.argb(255,255,0,0));
					
					// Vibrator
					if ( mVibRunning ) {
						vib.cancel();
						mVibRunning = false;
					}
					break;
					
				case 2:
					mTvProRes.setText("[NEAR]");
					mTvProRes.setTextColor(Color.argb(255,0,0,255));
					
					// Vibrator
					if ( !mVibRunning ) {
						// Vibrates for 0xFFFF = 65535 ms; mVibRunning keeps repeated NEAR readings
						// from restarting it.
						vib.vibrate(0xFFFF);
						mVibRunning = true;
					}
					break;
					
				default:
			}
		}
		if ( (type & 0x10) > 0 ) {
			res = 0;
			// Light from 0 to 30 inclusive shows blue and anything else red, so 30.0 is blue and
			// 30.5 is red.
			if ( mLigX <= 30 && mLigX >= 0 )
				res = 2;
			
			mTvLigLbl.setText("Light");
			mTvLigLbl.setTextColor(Color.argb(255,255,255,255));
			
			switch(res)
			{
				case 0:
					mTvLigRes.setText("["+mLigX+"]");
					mTvLigRes.setTextColor(Color.argb(255,255,0,0));
					break;
				
				case 2:
					mTvLigRes.setText("["+mLigX+"]");
					mTvLigRes.setTextColor(Color.argb(255,0,0,255));
					break;
					
				default:
			}
		}
	}
	
	private void displayDetail(int type) {
		
		String dpTmp="";
		if ( mDetailRunning ) {
			if ( (type & 8) > 0 ) {
				mTvDetPrxLbl.setText("Proximity");
				
				// When 16 lines are held, shift them down one slot to drop the oldest, so the new
				// line lands at index 15 and the count returns to 16.
				if ( mPrxDpCount >= 16 ) {
					for(int i=1; i<mPrxDpCount; i++) {
						mPrxDpLine[i-1] = mPrxDpLine[i];
					}
					mPrxDpCount=15;
				}

				// The int cast truncates, so a reading of 3.9 shows as 3.
				mPrxDpLine[mPrxDpCount] = String.format("%6d", (int)mProX) + ", " + String.format("%6d", (int)mProY) + ", " + String.format("%6d", (int)mProZ) + "\n";			
				mPrxDpCount++;
				
				for(int i=0; i<mPrxDpCount; i++)
					dpTmp += mPrxDpLine[i];
				
				mTvDetPrxVal.setText(dpTmp);
			}
			
			if ( (type & 0x10) > 0 ) {
				mTvDetLigLbl.setText("Light");
				
				if ( mLigDpCount >= 16 ) {
					for(int i=1; i<mLigDpCount; i++) {
						mLigDpLine[i-1] = mLigDpLine[i];
					}
					mLigDpCount=15;
				}

				mLigDpLine[mLigDpCount] = String.format("%6d", (int)mLigX) + ", " + String.format("%6d", (int)mLigY) + ", " + String.format("%6d", (int)mLigZ) + "  \n";
				mLigDpCount++;
				
				dpTmp = "";
				for(int i=0; i<mLigDpCount; i++)
					dpTmp += mLigDpLine[i];
				
				mTvDetLigVal.setText(dpTmp);
			}
		}
		
		if ( type != 0 && !mDetailRunning ) {
			
		}
	}
	
	public void set_debug(int sensortype, int enable) {
		// Keeps one bit per sensor type in the property; an empty value counts as 0.
		String str = SystemProperties.get("sys.sns.debug");
		long mask = 0;
		if ( str.length() > 0 )
			mask = Integer.parseInt(str);
		
		// Example: TYPE_PROXIMITY is 8 and TYPE_LIGHT is 5, so enabling both from an empty
		// property gives 256 + 32 = 288, and disabling proximity then leaves 32.
		if ( enable > 0 )
			mask |= (1<<sensortype);
		else
			mask &= ~(1<<sensortype);
		
		str = String.format("%d", mask);
		SystemProperties.set("sys.sns.debug", str);
	}
}
