/*
 * Measures a gyroscope's average rate against an expected 468 degrees per second and reports PASS
 * or FAIL per axis. A button click calls runTest, which disables the buttons and clears the sums.
 * After a 5-second warm-up, runTest sets mRunning to the chosen axis and registers this activity
 * as the gyroscope listener at the fastest rate. onSensorChanged adds each event's three readings,
 * in degrees per second, to mDpsVal until more than 500 events have arrived, then unregisters and
 * calls displayTextView. displayTextView averages the sums, computes each axis's percent deviation
 * and shows the result. mRunning, mChangeCount and the two arrays are static and carry the state
 * between these steps.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;

public class Gyro468dpsTest extends Activity implements SensorEventListener {

	private static final String TAG = "Gyro468dpsTest";

	/**
	 * X, Y and Z double as indexes 0 to 2 into the per-axis arrays; NONE marks idle and ALL_AXIS
	 * selects all three.
	 */
	private static final int NONE = -1;
	private static final int X_AXIS = 0;
	private static final int Y_AXIS = 1;
	private static final int Z_AXIS = 2;
	private static final int ALL_AXIS = 3;

	// sample count * 10 must exceed this before the test ends
	private static final int TEST_DURATION = 5000;

	/**
	 * Expected magnitude of the average rate in degrees per second; sensitivity is the signed
	 * percent deviation from it.
	 */
	private static final float YGS_SENSITIVITY468 = 468.0f;
	/**
	 * Pass band in percent on either side of zero deviation; 7% of 468 accepts average magnitudes
	 * from about 435.24 to 500.76.
	 */
	private static final float YGS_TOLERANCE468 = 7.0f;

	SensorManager mSensorManager = null;
	Sensor mSensor = null;

	private Button mBtnXaxisTest; 
	private Button mBtnYaxisTest; 
	private Button mBtnZaxisTest; 
	private Button mBtnAllAxisTest; 
	private TextView mTvXaxisTest; 
	private TextView mTvYaxisTest; 
	private TextView mTvZaxisTest; 
	private TextView mTvTestResult; 

	/**
	 * Axis under test, or NONE while idle or warming up; onSensorChanged ignores events while
	 * NONE.
	 */
	private static int mRunning;
	/**
	 * Events summed in the current run, and the divisor for the averages.
	 */
	private static int mChangeCount;
	/**
	 * Running per-axis sums in degrees per second, reset by runTest.
	 */
	private static float[] mDpsVal = new float[3];
	private static float[] mAvgVal = new float[3];

	private OnClickListener btnXaxisTestListener = new OnClickListener(){
		public void onClick(View v) {
			mTvTestResult.setText("Gyrosensor Test result : X axis TEST.....");
			runTest(X_AXIS);
		}
	};

	private OnClickListener btnYaxisTestListener = new OnClickListener(){
		public void onClick(View v) {
			mTvTestResult.setText("Gyrosensor Test result : Y axis TEST.....");
			runTest(Y_AXIS);
		}
	};

	private OnClickListener btnZaxisTestListener = new OnClickListener(){
		public void onClick(View v) {
			mTvTestResult.setText("Gyrosensor Test result : Z axis TEST.....");
			runTest(Z_AXIS);
		}
	};

	private OnClickListener btnAllaxisTestListener = new OnClickListener(){
		public void onClick(View v) {
			mTvTestResult.setText("Gyrosensor Test result : ALL axis TEST.....");
			runTest(ALL_AXIS);
		}
	};
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);            
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);


		setContentView(R.layout.gyrosensor468dpstest);

		mBtnXaxisTest = (Button)findViewById (R.id.btn_xaxis);
		mBtnXaxisTest.setOnClickListener(btnXaxisTestListener);        

		mBtnYaxisTest = (Button)findViewById (R.id.btn_yaxis);
		mBtnYaxisTest.setOnClickListener(btnYaxisTestListener);        

		mBtnZaxisTest = (Button)findViewById (R.id.btn_zaxis);
		mBtnZaxisTest.setOnClickListener(btnZaxisTestListener);        

		mBtnAllAxisTest = (Button)findViewById (R.id.btn_xyz);
		mBtnAllAxisTest.setOnClickListener(btnAllaxisTestListener);        


		mRunning = NONE;
		mChangeCount = 0;

		for (int i=0; i<3; i++) {
			mDpsVal[i] = 0;
			mAvgVal[i] = 0;
		}

		mTvXaxisTest = (TextView)findViewById(R.id.text_xvalue);
		mTvYaxisTest = (TextView)findViewById(R.id.text_yvalue);
		mTvZaxisTest = (TextView)findViewById(R.id.text_zvalue);
		mTvTestResult = (TextView)findViewById(R.id.text_gyrotest);

		displayTextView(NONE);       
	}

	@Override
	protected void onResume() {
		super.onResume();                 
		Log.d(TAG, "onResume");
	}


	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	/**
	 * Clears the previous run's sums and count and disables every button until the run ends. It
	 * then waits 5 seconds, on the main thread's queue so the screen shows the run meanwhile, and
	 * starts collecting samples for the given axis.
	 */
	private void runTest(final int index) {
		synchronized(this) {

			mBtnXaxisTest.setEnabled(false);
			mBtnYaxisTest.setEnabled(false);
			mBtnZaxisTest.setEnabled(false);
			mBtnAllAxisTest.setEnabled(false);

			mChangeCount = 0;

			for (int i=0; i<3; i++) {
				mDpsVal[i] = 0;
				mAvgVal[i] = 0;
			}

			Log.d(TAG, "Warming up start");
			// The Runnable runs on the main thread after 5000 ms; mRunning stays NONE until then,
			// so nothing is counted during the warm-up.
			mTvTestResult.postDelayed(new Runnable() {
				public void run() {
					Log.d(TAG, "Warming up end");

					// The axis is set before registering, so the first delivered event is already
					// counted.
					mRunning = index;
					mSensorManager.registerListener(Gyro468dpsTest.this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
				}
			}, 5000);

		}
	}


	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		if (mRunning != NONE) {
			if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

				for (int i=0; i<3; i++) {

					// Each rad/s value is multiplied by 180/3.14 to get degrees per second; all
					// three axes are summed whatever axis was chosen.
					mDpsVal[i] += (float) (event.values[i]*180.0f/3.14);                        
				}

				mChangeCount++;                        

				// The run ends on the 501st event, since 500*10 = 5000 is not greater than
				// TEST_DURATION. Unregistering first stops further sums, and mRunning is reset
				// only after displayTextView has used it.
				if (mChangeCount*10 > TEST_DURATION) {
					mSensorManager.unregisterListener(this, mSensor);

					Log.d(TAG, "mChangeCount=" + mChangeCount);

					displayTextView(mRunning);

					mRunning = NONE;
					mBtnXaxisTest.setEnabled(true);
					mBtnYaxisTest.setEnabled(true);
					mBtnZaxisTest.setEnabled(true);
					mBtnAllAxisTest.setEnabled(true);

				}                        
			}
		}
	}

	/** 
	 * display sensitivity
	 */
	private void displayTextView(int index)
	{		
		float[] sensitivity = new float[3];
		int[] toleranceout = new int[3];

		Log.d(TAG, "mChangeCount = " + mChangeCount);

		// mChangeCount is 0 on the call from onCreate; this guard also keeps the average from
		// dividing by zero.
		if(mChangeCount > 0)
		{
			for(int i =0; i < 3; i++)
			{
				mAvgVal[i] = mDpsVal[i]/mChangeCount;
				Log.d(TAG, "mAvgVal["+i+"] = " + mAvgVal[i]);
				


				// Deviation is taken from +468 or -468 by sign, so either rotation direction can
				// pass. For example, 480 gives (480-468)/468*100 ≈ 2.564 and -460 gives
				// (-460+468)/468*100 ≈ 1.709. An average of exactly 0 takes the else branch and
				// gives 100.
				if (mAvgVal[i] > 0)
				{
					sensitivity[i] = ((mAvgVal[i] - YGS_SENSITIVITY468) / YGS_SENSITIVITY468) * 100;
				

				}
				else
				{
					sensitivity[i] = ((mAvgVal[i] + YGS_SENSITIVITY468) / YGS_SENSITIVITY468) * 100;
				

				}

				Log.d(TAG, "sensitivity["+i+"] = " + sensitivity[i]);

				toleranceout[i] = 1;
				
				
					
					// The bounds are inclusive, so a deviation of exactly ±7 still passes.
					if(sensitivity[i] >= -YGS_TOLERANCE468 && sensitivity[i] <= YGS_TOLERANCE468)
					{
					    toleranceout[i] = 0;
				    }
					
					    
	           Log.d(TAG, "mAvgVal["+i+"] = " + String.format("%.3f", mAvgVal[i]) + 
                   " / sensitivity["+i+"] = " + String.format("%.3f", sensitivity[i]) + " / toleranceout["+i+"] = " + toleranceout[i]);
			}
		}
		else
		{
			// With no samples, every axis reports 100 percent and fails.
			for(int i =0; i < 3; i++)
			{
				mAvgVal[i] = 0;
				sensitivity[i] = 100;
				toleranceout[i] = 1;
			}
		}
		
		
		// Only the tested axis's label is rewritten; NONE leaves all three as the layout set them.
		if(index == X_AXIS || index == ALL_AXIS)
			mTvXaxisTest.setText("X-axis sensitivity : " + String.format("%.3f", sensitivity[X_AXIS]) + " %");
		if(index == Y_AXIS || index == ALL_AXIS)
			mTvYaxisTest.setText("Y-axis sensitivity : " + String.format("%.3f", sensitivity[Y_AXIS]) + " %");
		if(index == Z_AXIS || index == ALL_AXIS)
			mTvZaxisTest.setText("Z-axis sensitivity : " + String.format("%.3f", sensitivity[Z_AXIS]) + " %"); 

		
		// NONE comes from onCreate and shows only the heading; ALL_AXIS passes only if all three
		// axes are within tolerance.
		if(index == NONE)
			mTvTestResult.setText("Gyrosensor Test result : ");
		else if(index == ALL_AXIS)
		{
			if(toleranceout[X_AXIS] == 0 && toleranceout[Y_AXIS] == 0 && toleranceout[Z_AXIS] == 0)			
				mTvTestResult.setText("Gyrosensor Test result : PASS");
			else
				mTvTestResult.setText("Gyrosensor Test result : FAIL");
		}
		else
		{
			// Here index is 0, 1 or 2 from runTest, so it indexes toleranceout directly.
			if(toleranceout[index] == 0)			
				mTvTestResult.setText("Gyrosensor Test result : PASS");
			else
				mTvTestResult.setText("Gyrosensor Test result : FAIL");
		}

		

	}	


}
