/*
 * Runs an interactive gyroscope check plus a driver self-test and saves the outcome as two stored
 * flags. Each sensor event stores the latest x/y/z reading and widens per-axis min/max. An axis is
 * latched OK once its range exceeds GYRO_THRESHOLD and one extreme passes the threshold. The
 * self-test runs on the main-thread handler: a progress dialog is shown, then after 300 ms the
 * listener is dropped, SensorTest.runSensorTest is run with retries, and the listener is
 * registered again. mGyrSelfTestRun, claimed through isCheckSelfTest and cleared only by
 * EVENT_GYRO_SELFTEST_END, keeps UPDATE, EXIT and Back from acting while a test is running.
 * onPause writes both results through writeFunctionFlag.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.test_menu.R;
import com.almero.test.SensorTest.SensorID;
import com.almero.test.SensorTest.SensorTest;
import com.almero.test.Sky_access_nand;

public class SensorTest4648Gyro extends Activity implements SensorEventListener
{
	/**
	 * Set to bit 0 in onCreate; bit 0 is the only sensor bit any method here tests. Because it is
	 * static, every instance shares it.
	 */
	private static int	MASK_ALL;
	/**
	 * Gets bit 0 on the first gyroscope sample and is never cleared, so after that displayResult
	 * no longer shows the "(NO)" state.
	 */
	private static int  mRunningMask   = 0;
	private static int  mRunningCount  = 0;
	/**
	 * False until the first sample seeds all six min/max fields in getSensorData; onResume resets
	 * it so each resume starts a fresh range.
	 */
	private        boolean mInitialMinMax;
	private static boolean mLigChanged = false;
	/**
	 * True from the moment isCheckSelfTest claims it until the handler gets
	 * EVENT_GYRO_SELFTEST_END.
	 */
	private boolean mGyrSelfTestRun    = false;
	/**
	 * Capped at 3 in onSensorChanged, which is the count displayResult needs before it shows a
	 * result.
	 */
	private int     mGyroscopeChangedCount = 0;
	private boolean mDetailRunning         = false;
	public  SensorManager   mSensorManager = null;
	public  Sensor          mGyrSensor     = null;
    private String mModelName;

	private static final int EVENT_PROGRESSBAR_VISIBLE       = 1000; 
	private static final int EVENT_PROGRESSBAR_INVISIBLE     = 1001; 
	private static final int EVENT_GYRO_SELFTEST             = 1010;
	private static final int EVENT_GYRO_SELFTEST_END         = 1011;

	/**
	 * An axis passes when max minus min is above this value and either max is above it or min is
	 * below its negative.
	 */
	private static float GYRO_THRESHOLD = 5.0f;
	/**
	 * Static per-axis pass latches; once true, that axis is no longer re-evaluated until onResume
	 * clears them.
	 */
	private static boolean GYRO_X = false;
	private static boolean GYRO_Y = false;
	private static boolean GYRO_Z = false;
	
	private ProgressDialog mWaitProgressBar;
	
	private TextView mTvGyr;
	private TextView mTvGyrX;
	private TextView mTvGyrY;
	private TextView mTvGyrZ;
	private TextView mTvGyrDev;
	private TextView mTvGyrRes;
	private TextView mTvGyrLbl;
	private TextView mTvGyrLbl2;
	
	private TextView mTvGyrX2;
	private TextView mTvGyrY2;
	private TextView mTvGyrZ2;
	
	private float mGyrX = 0.0f;
	private float mGyrY = 0.0f;
	private float mGyrZ = 0.0f;
	
	private float mGyrX_Max;
	private float mGyrY_Max;
	private float mGyrZ_Max;
	
	private float mGyrX_Min;
	private float mGyrY_Min;
	private float mGyrZ_Min;
		
	private Button mBtnDetailRunning;
	private Button mBtnExit;
	
	public Button  mBtnGyroUpdate;
	
	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	
	/**
	 * Self-test return value; stays -1 until gyroSelfTest runs, and 0 is the value displayResult
	 * shows as OK.
	 */
	public int     mGyroResult       = -1;
	public boolean is_in_progress = false;
	
	/**
	 * Values written to flags 9 and 48 in onPause; mGyrResult2 is read from flag 48 in onResume
	 * but recomputed before it is written.
	 */
	private int mGyrResult = 0;
	private int mGyrResult2 = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Read before the rest of setup because the listener rate and the rear-touch handling both
    	// branch on this product name.
    	mModelName = SystemProperties.get("ro.build.product");

        super.onCreate(savedInstanceState);
    	Log.e("SensorTest4648Gyro", "__onCreate__");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// All layout and button setup sits inside this check, so without a SensorManager no
		// content view is set.
		if (mSensorManager != null) {
			mGyrSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			if (mGyrSensor == null) {
				Log.d("SensorTest4648Gyro", "Gyroscope does not exist");
			}

			MASK_ALL = (1 << 0); 
			setContentView(R.layout.sensortestgyro4648);

			mTvGyrLbl       = (TextView)findViewById(R.id.tv_gyr_lbl);
			mTvGyrDev       = (TextView)findViewById(R.id.tv_gyr_dev);
			mTvGyrRes       = (TextView)findViewById(R.id.tv_gyr_res);
			
			mTvGyrLbl2       = (TextView)findViewById(R.id.tv_gyr_lbl2);
			mTvGyrX2       = (TextView)findViewById(R.id.tv_det_gyr2_x);
			mTvGyrY2       = (TextView)findViewById(R.id.tv_det_gyr2_y);
			mTvGyrZ2       = (TextView)findViewById(R.id.tv_det_gyr2_z);
			
			mTvGyrLbl.setText("Gyroscope");
			mTvGyrLbl.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
			mTvGyrLbl2.setText("Gyroscope2");
			mTvGyrLbl2.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));

			mBtnDetailRunning = (Button)findViewById(R.id.btn_detail);
			mBtnDetailRunning.setText("DETAIL ...");
			// Toggles the raw-value panel; turning it off calls displayDetail(0), which blanks the
			// value fields.
			mBtnDetailRunning.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mDetailRunning == true) {
						mBtnDetailRunning.setText("DETAIL ...");
						mDetailRunning = false;
						displayDetail(0);
					} else {
						mBtnDetailRunning.setText("... DETAIL");
						mDetailRunning = true;
						displayDetail(MASK_ALL);
					}
				}
			});
			
			
			mBtnGyroUpdate = (Button)findViewById(R.id.btn_gyroupdate);
			mBtnGyroUpdate.setText("UPDATE");
			mBtnGyroUpdate.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // isCheckSelfTest sets the flag itself when it returns true, so a second
                        // tap during a test does nothing.
                        if ((mGyrSensor != null) && isCheckSelfTest()) {
                            mGyrSelfTestRun = true;
						// The dialog message is queued first, and the test runs only after 300 ms,
						// so the dialog is handled before gyroSelfTest blocks the main thread. Any
						// pending test message is removed so that only one test is queued.
						process_handler.sendEmptyMessage(EVENT_PROGRESSBAR_VISIBLE);        
						if(process_handler.hasMessages(EVENT_GYRO_SELFTEST))
							process_handler.removeMessages(EVENT_GYRO_SELFTEST);
						
						process_handler.sendEmptyMessageDelayed(EVENT_GYRO_SELFTEST, 300);
                        }
                    }                        
                });			
	
			mTvGyr 		 	= (TextView)findViewById(R.id.tv_det_gyr);
			mTvGyrX			= (TextView)findViewById(R.id.tv_det_gyr_x);
			mTvGyrY			= (TextView)findViewById(R.id.tv_det_gyr_y);
			mTvGyrZ			= (TextView)findViewById(R.id.tv_det_gyr_z);

			mBtnExit = (Button)findViewById(R.id.btn_exit);
			mBtnExit.setText("EXIT");
			mBtnExit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (isCheckSelfTest()) {
                            finish();
                        }
                    }                        
                });                    
			
			initProgressDialog();
		}
    }

	public void setSelfTestRun(boolean aflag)
    {
        synchronized(this)
		{
            mGyrSelfTestRun = aflag;
        }
    }

    /**
     * Atomic test-and-set: returns true and marks a test as running only if none was running.
     * Callers use it to claim that state before finishing or starting a test.
     */
    public boolean isCheckSelfTest()
    {
		synchronized(this)
		{
			boolean aflag = false;
			if (mGyrSelfTestRun == false) {
				setSelfTestRun(true);
				aflag = true;
			}
			return aflag;
		}
    }

	/**
	 * Back, like EXIT, is ignored while a self-test holds the flag.
	 */
	public void onBackPressed() {
                
		if (isCheckSelfTest()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("SensorTest4648Gyro", "__onResume__");

		synchronized(this)
		{
			// Clears the axis latches and the min/max seed so the movement check starts over on
			// each resume.
			mInitialMinMax = false;
			GYRO_X = false;
			GYRO_Y = false;
			GYRO_Z = false;

			if ((MASK_ALL & (1 << 0) ) > 0) {
				mGyroscopeChangedCount = 0;
				mGyrResult = 0;
				// id 48 maps to index 43 of the array returned by readFunctionFlag.
				mGyrResult2 = readFunctionFlag(48);
				boolean RegisterdRtn = false;
                // The three listed products get SENSOR_DELAY_GAME and all others
                // SENSOR_DELAY_NORMAL; gyroSelfTest repeats the same choice when it registers
                // again.
                if(mModelName.equalsIgnoreCase("EF59S")
                        || mModelName.equalsIgnoreCase("EF59K")
                        || mModelName.equalsIgnoreCase("EF59L"))
					RegisterdRtn = mSensorManager.registerListener(this, mGyrSensor, SensorManager.SENSOR_DELAY_GAME);
				else
					RegisterdRtn = mSensorManager.registerListener(this, mGyrSensor, SensorManager.SENSOR_DELAY_NORMAL);
				if (RegisterdRtn == false) {
					Log.e("SensorTest4648Gyro", "registerListener failed");
				}
			}
		}

		if (mGyrSensor != null) {
			// Starts the self-test on every resume while none is running, using the same
			// queue-and-delay steps as the UPDATE button.
			if ( (mGyrSelfTestRun == false) && isCheckSelfTest() ) {
			process_handler.sendEmptyMessage(EVENT_PROGRESSBAR_VISIBLE);        
            if(process_handler.hasMessages(EVENT_GYRO_SELFTEST))
                process_handler.removeMessages(EVENT_GYRO_SELFTEST);
                        
            process_handler.sendEmptyMessageDelayed(EVENT_GYRO_SELFTEST, 300);                     
            }
		}
		
		// Draws the initial labels; with no samples yet and mRunningMask clear, this shows "(NO)"
		// and "[FAIL]".
		displayResult(MASK_ALL);
        displayDetail(MASK_ALL);
		Log.d("SensorTest4648Gyro", "__onResume end~~~~~~"); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("SensorTest4648Gyro", "__onPause__");

		// Inverts the self-test code: a result of 0 is stored as 1, and any other value (including
		// -1 when no test has run) is stored as 0.
		if(mGyroResult != 0)
			mGyrResult = 0;
		else
			mGyrResult = 1;
		
		writeFunctionFlag(9,mGyrResult);
		
		// Flag 48 is 1 only if all three axes latched OK during this session.
		if(GYRO_X && GYRO_Y && GYRO_Z)
			mGyrResult2 = 1;
		else
			mGyrResult2 = 0;
		
		writeFunctionFlag(48,mGyrResult2);
		
		synchronized(this)
		{

			// Unregistering only this sensor stops events while paused; onResume registers it
			// again.
			if (mGyrSensor != null) {
				mSensorManager.unregisterListener(this, mGyrSensor);
			}
		}
		Log.d("SensorTest4648Gyro", "__onPause end~~~~~~");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("SensorTest4648Gyro", "__onStart__");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("SensorTest4648Gyro", "__onStop__");
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int  changedRunningMask = 0;

		synchronized(this)
		{
			switch (event.sensor.getType()) {
			case Sensor.TYPE_GYROSCOPE:
				// The count stops at 3 because displayResult only needs to know that three samples
				// have arrived.
				if (mGyroscopeChangedCount < 3) {
					mGyroscopeChangedCount++;
				}
				// Mask 1 selects the gyroscope branch of getSensorData, which stores the values
				// before the display methods read them.
				getSensorData(1, event.values[0], event.values[1], event.values[2]);
				changedRunningMask |= (1 << 0);
				break;
			}
			displayResult(changedRunningMask);
			displayDetail(changedRunningMask);
			
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		int sensorType = sensor.getType();
		switch (sensorType)
		{
		case Sensor.TYPE_GYROSCOPE:
			break;
		}
	}

	/**
	 * Stores the latest reading and, on the first sample after a reset, seeds min and max with it.
	 * This makes the first range 0, so an axis cannot pass on one sample.
	 */
	private void getSensorData(int mask, float valx, float valy, float valz) {
		switch (mask) {
		case (1 << 0):
			/* Gyroscope sensor */
			mGyrX = valx;
			mGyrY = valy;
			mGyrZ = valz;

			mRunningMask |= mask;
			if (mInitialMinMax == false) {
				mGyrX_Min = mGyrX_Max = valx;
				mGyrY_Min = mGyrY_Max = valy;
				mGyrZ_Min = mGyrZ_Max = valz;
				mInitialMinMax = true;
			}
			break;
		}
	}

	private void displayResult(int mask) {
		// With MASK_ALL 1, notRunning is 1 until the first sample sets mRunningMask and is 0
		// afterward.
		int notRunning = MASK_ALL - mRunningMask;

		if ((mask & (1 << 0)) > 0) {
			// After three samples the label shows the self-test outcome: "(OK)" in blue when
			// mGyroResult is 0, otherwise "(NG)" in red. Both cases write "[PASS]".
			if (mGyroscopeChangedCount >= 3) { 
				if(mGyroResult == 0)
				{
					mTvGyrDev.setText("(OK)");
					mTvGyrDev.setTextColor(Color.argb(0xff, 0x00, 0x00, 0xff));				
					
					mTvGyrRes.setText("[PASS]");
					mTvGyrRes.setTextColor(Color.argb(0xff, 0x00, 0x00, 0xff));	
				}
				else
				{
					mTvGyrDev.setText("(NG)");
					mTvGyrDev.setTextColor(Color.argb(0xff, 0xff, 0x00, 0x00));
					
					mTvGyrRes.setText("[PASS]");
					mTvGyrRes.setTextColor(Color.argb(0xff, 0xff, 0x00, 0x00));
				}
			} else {
				// Fewer than three samples shows "(NO)"/"[FAIL]" only if no sample has ever
				// arrived; otherwise the labels are left as they are.
				if ((notRunning & (1 << 0)) > 0) {
					mTvGyrDev.setText("(NO)");
					mTvGyrDev.setTextColor(Color.argb(0xff, 0xff, 0x00, 0x00));
					
					mTvGyrRes.setText("[FAIL]");
					mTvGyrRes.setTextColor(Color.argb(0xff, 0xff, 0x00, 0x00));
				}
			}
		}

		// The axis checks run on every gyroscope update whatever the sample count.
		if ( ((MASK_ALL & (1 << 0)) > 0) && ((mask & (1<<0)) > 0) ) {

			if(GYRO_X == false)
			{
				// The check uses the min/max from earlier events, and a new extreme is stored only
				// in the else branch. A peak is therefore counted on the next event. Example: min
				// -1, max 4.5 gives a range of 5.5, but neither extreme passes 5, so the result is
				// NG; with max 6 and min 0.5 the range is 5.5 and max is above 5, so the result is
				// OK.
				if (((mGyrX_Max - mGyrX_Min) > GYRO_THRESHOLD &&
						(mGyrX_Max > GYRO_THRESHOLD || mGyrX_Min < -GYRO_THRESHOLD)))
				{
					GYRO_X  = true;
					mTvGyrX2.setText("(OK)");
					mTvGyrX2.setTextColor(Color.argb(0xff, 0x00, 0x00, 0xff));	
					
					Log.d("SensorTest4648Gyro", "mGyrX = " + String.format("%.4f", mGyrX) + ", mGyrX_Max = "
							+ String.format("%.4f", mGyrX_Max) + ", mGyrX_Min = "
							+ String.format("%.4f", mGyrX_Min) + " // [Pass] the X- Axis ");
				}
				else
				{
					// Widens the range with the current reading; min and max are each checked on
					// their own, so one reading can update only one of them.
					if(mGyrX < mGyrX_Min)
					{
						mGyrX_Min = mGyrX;
						Log.d("SensorTest4648Gyro", "mGyrX = " + String.format("%.4f", mGyrX) + ", mGyrX_Min = "
								+ String.format("%.4f", mGyrX_Min) + " // Change the Min Value about the X- Axis ");
					}
					
					if(mGyrX > mGyrX_Max)
					{
						mGyrX_Max = mGyrX;
						Log.d("SensorTest4648Gyro", "mGyrX = " + String.format("%.4f", mGyrX) + ", mGyrX_Max = "
								+ String.format("%.4f", mGyrX_Max) + " // Change the Max Value about the X- Axis ");
					}
					
					mTvGyrX2.setText("(NG)");
					mTvGyrX2.setTextColor(Color.argb(0xff, 0xff, 0x00, 0x00));
				}
			}
			
			if(GYRO_Y == false)
			{
				if (((mGyrY_Max - mGyrY_Min) > GYRO_THRESHOLD &&
						(mGyrY_Max > GYRO_THRESHOLD || mGyrY_Min < -GYRO_THRESHOLD)))
				{
					GYRO_Y  = true;
					mTvGyrY2.setText("(OK)");
					mTvGyrY2.setTextColor(Color.argb(0xff, 0x00, 0x00, 0xff));	
					
					Log.d("SensorTest4648Gyro", "mGyrY = " + String.format("%.4f", mGyrY) + ", mGyrY_Max = "
							+ String.format("%.4f", mGyrY_Max) + ", mGyrY_Min = "
							+ String.format("%.4f", mGyrY_Min) + " // [Pass] the Y- Axis ");
				}
				else
				{
					if(mGyrY < mGyrY_Min)
					{
						mGyrY_Min = mGyrY;
						Log.d("SensorTest4648Gyro", "mGyrY = " + String.format("%.4f", mGyrY) + ", mGyrY_Min = "
								+ String.format("%.4f", mGyrY_Min) + " // Change the Min Value about the Y- Axis ");
					}
					
					if(mGyrY > mGyrY_Max)
					{
						mGyrY_Max = mGyrY;
						Log.d("SensorTest4648Gyro", "mGyrY = " + String.format("%.4f", mGyrY) + ", mGyrY_Max = "
								+ String.format("%.4f", mGyrY_Max) + " Change the Max Value about the Y- Axis ");
					}
					
					mTvGyrY2.setText("(NG)");
					mTvGyrY2.setTextColor(Color.argb(0xff, 0xff, 0x00, 0x00));
				}
			}
			
			if(GYRO_Z == false)
			{
				if (((mGyrZ_Max - mGyrZ_Min) > GYRO_THRESHOLD &&
						(mGyrZ_Max > GYRO_THRESHOLD || mGyrZ_Min < -GYRO_THRESHOLD)))
				{
					GYRO_Z  = true;
					mTvGyrZ2.setText("(OK)");
					mTvGyrZ2.setTextColor(Color.argb(0xff, 0x00, 0x00, 0xff));	
					
					Log.d("SensorTest4648Gyro", "mGyrZ = " + String.format("%.4f", mGyrZ) + ", mGyrZ_Max = "
							+ String.format("%.4f", mGyrZ_Max) + ", mGyrZ_Min = "
							+ String.format("%.4f", mGyrZ_Min) + " // [Pass] the Z- Axis ");
				}
				else
				{
					if(mGyrZ < mGyrZ_Min)
					{
						mGyrZ_Min = mGyrZ;
						Log.d("SensorTest4648Gyro", "mGyrZ = " + String.format("%.4f", mGyrZ) + ", mGyrZ_Min = "
								+ String.format("%.4f", mGyrZ_Min) + " // Change the Min Value about the Z- Axis ");
					}
					
					if(mGyrZ > mGyrZ_Max)
					{
						mGyrZ_Max = mGyrZ;
						Log.d("SensorTest4648Gyro", "mGyrZ = " + String.format("%.4f", mGyrZ) + ", mGyrZ_Max = "
								+ String.format("%.4f", mGyrZ_Max) + " // Change the Max Value about the Z- Axis ");
					}
					
					mTvGyrZ2.setText("(NG)");
					mTvGyrZ2.setTextColor(Color.argb(0xff, 0xff, 0x00, 0x00));
				}
			 }
		} 	
	}

	private void displayDetail(int mask)
	{		
		// Fills the raw-value fields only when the detail toggle is on and the mask carries the
		// gyroscope bit.
		if ( mDetailRunning == true && (mask & (1 << 0 )) > 0 )
		{
			mTvGyr.setText("Gyroscope");
			// Each axis turns white above 0.0349 and blue at or below it; negative readings are
			// always blue.
			if (mGyrX > 0.0349f) {
				mTvGyrX.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
			} else {
				mTvGyrX.setTextColor(Color.argb(0xff, 0x00, 0x00, 0xff));
			}
			if (mGyrY > 0.0349f) {
				mTvGyrY.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
			} else {
				mTvGyrY.setTextColor(Color.argb(0xff, 0x00, 0x00, 0xff));
			}
			if (mGyrZ > 0.0349f) {
				mTvGyrZ.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
			} else {
				mTvGyrZ.setTextColor(Color.argb(0xff, 0x00, 0x00, 0xff));
			}
			mTvGyrX.setText(String.format("%.4f", mGyrX));
			mTvGyrY.setText(String.format("%.4f", mGyrY));
			mTvGyrZ.setText(String.format("%.4f", mGyrZ));
		}
		// Blanks the fields when the detail toggle is off, so sensor events cannot write values
		// while it is hidden.
		if (mask == 0 || mDetailRunning == false)
		{
			mTvGyr.setText("");
			mTvGyrX.setText("");
			mTvGyrY.setText("");
			mTvGyrZ.setText("");
		}
	}

	private void gyroSelfTest() 
	{
		// Identifies the first gyroscope for SensorTest.runSensorTest.
		SensorID sensorID = new SensorID(SensorID.SensorType.GYRO, 0);
                // Defaults to 0, which is the value restored later if the setting cannot be read.
                int is_on_rear_touch = 0;
		if ( (MASK_ALL & (1 << 0)) > 0 )
		{
			Log.d("SensorTest4648Gyro", "gyroSelfTest");    
			int count = 3;

			if (mSensorManager == null || mGyrSensor == null)
		        return;

			// On the listed products the "rear_touch" setting of the current user is saved, then
			// set to 0 for the test and restored afterward.
			if(mModelName.equalsIgnoreCase("EF56S")
					|| mModelName.equalsIgnoreCase("EF59S")
					|| mModelName.equalsIgnoreCase("EF59K")
					|| mModelName.equalsIgnoreCase("EF59L")
					|| mModelName.equalsIgnoreCase("EF60S")
					|| mModelName.equalsIgnoreCase("EF61K")
					|| mModelName.equalsIgnoreCase("EF62L"))
			{
				try
				{
					is_on_rear_touch = Settings.System.getIntForUser(
							getContentResolver(), "rear_touch", UserHandle.USER_CURRENT);
					Log.d("SensorTest4648Gyro","Rear touch 4649 is " + is_on_rear_touch);
				}catch (SettingNotFoundException e)
				{
					Log.e("SensorTest4648Gyro",
							  "Not Found Exception:" + e);
				}

 				Settings.System.putIntForUser(
  					getContentResolver(), "rear_touch", 0, UserHandle.USER_CURRENT);
				Log.d("SensorTest4648Gyro","Rear touch set to disable" );
			}

			Log.d("SensorTest4648Gyro", "disable all sensor");
	   		// Removes this listener from every sensor, so no events arrive during the test.
	   		mSensorManager.unregisterListener(this);

			// Each sleep blocks the main thread; together with the retries, one run can block for
			// at least 2 s and up to 5 s plus the test calls.
			try {
		  		Thread.sleep(1000);
			} catch (InterruptedException e) { }

		Log.d("SensorTest4648Gyro", "gyroscope runSensorTest");
			mGyroResult = SensorTest.runSensorTest(sensorID, SensorTest.DataType.PRIMARY, SensorTest.TestType.SELFTEST, true, true);

			try{				 	
				Thread.sleep(1000);
 			}catch (InterruptedException e) { }	
 			
 			// Retry 3 times
 			while(count > 0)
 			{
 				// Only a result of -12 triggers a repeat, with up to 3 extra runs and a 1 s pause
 				// after each; any other result ends the loop at once.
 				if(mGyroResult == -12)
 				{
 					Log.d("SensorTest4648Gyro", "gyroscope runSensorTest retry : count = " + count);
 	 				mGyroResult = SensorTest.runSensorTest(sensorID, SensorTest.DataType.PRIMARY, SensorTest.TestType.SELFTEST, true, true);

 		 			try{				 	
 		 				Thread.sleep(1000);
 		 			}catch (InterruptedException e) { }	
 		 			
 		 			count--;
 				}
 				else
 				{
 					count = 0;
 				}
 			}
 			
	 	        // Queued rather than done directly; the dialog closes only after this method
	 	        // returns and the handler gets the message.
	 	        process_handler.sendEmptyMessage(EVENT_PROGRESSBAR_INVISIBLE);

	        	Log.d("SensorTest4648Gyro", "mGyroResult = "+mGyroResult);
            	// Shows the raw return code whatever its value.
            	Toast.makeText(getApplicationContext(), "Gyro SelfTest Result="+mGyroResult, Toast.LENGTH_SHORT).show();

			if ((MASK_ALL & (1 << 0)) > 0 )
			{
				boolean RegisterdRtn = false;
				// Registers again at the same rate onResume picked, so the movement check keeps
				// running after the test.
				if(mModelName.equalsIgnoreCase("EF59S")
						|| mModelName.equalsIgnoreCase("EF59K")
						|| mModelName.equalsIgnoreCase("EF59L"))
					RegisterdRtn = mSensorManager.registerListener(this, mGyrSensor, SensorManager.SENSOR_DELAY_GAME);
				else
					RegisterdRtn = mSensorManager.registerListener(this, mGyrSensor, SensorManager.SENSOR_DELAY_NORMAL);
				if (RegisterdRtn == false) {
					Log.e("SensorTest4648Gyro", "registerListener failed");
				}
			}
		}
		// Redraws the OK/NG label with the new mGyroResult.
		displayResult(1);

		// Writes back the value saved before the test, or 0 if the read failed.
		if(mModelName.equalsIgnoreCase("EF56S")
				|| mModelName.equalsIgnoreCase("EF59S")
				|| mModelName.equalsIgnoreCase("EF59K")
				|| mModelName.equalsIgnoreCase("EF59L")
				|| mModelName.equalsIgnoreCase("EF60S")
				|| mModelName.equalsIgnoreCase("EF61K")
				|| mModelName.equalsIgnoreCase("EF62L"))
		{
				Settings.System.putIntForUser(
  					getContentResolver(), "rear_touch", is_on_rear_touch, UserHandle.USER_CURRENT);
			Log.d("SensorTest4648Gyro","Rear touch reverse with first status" );
		}
 			
		// Queued last, so UPDATE, EXIT and Back stay blocked until this whole method has finished.
		process_handler.sendEmptyMessage(EVENT_GYRO_SELFTEST_END);
	 	    
	}    
	

	void writeFunctionFlag(int id, int val){	
		Sky_access_nand skyaccess = new Sky_access_nand();
		Log.d("SensorTest4648Gyro", String.format("writeFunctionFlag : id=%d val=%d",id,val));
		// Stores one int under the given id through Sky_access_nand; the fixed first argument is
		// passed unchanged on every call.
		skyaccess.Access_nand_int_value(268464129, id, val);
	}

	/**
	 * Reads the whole flag array and returns the entry at id - 5. For example, id 48 returns index
	 * 43; an id below 5 returns 255.
	 */
	int readFunctionFlag(int id){
		int val = 255;
		int iFunctionFlag[] = new int[100];
		Sky_access_nand skyaccess = new Sky_access_nand();
		skyaccess.Read_nand_int_value(iFunctionFlag);
		if(id - 5 >= 0)		
		{
			val = iFunctionFlag[id - 5];
		}
		Log.d("SensorTest4648Gyro", String.format("readFunctionFlag : id=%d val=%d",id,val));
		return val;
	}

	/**
	 * Created during Activity construction, so it is tied to the main looper, and every case here,
	 * including the self-test, runs on the UI thread.
	 */
	private Handler process_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case EVENT_PROGRESSBAR_VISIBLE: {   
                    // Checking isShowing stops a second show when UPDATE and onResume both queue
                    // this message.
                    if (mWaitProgressBar.isShowing() == false) {
                        mWaitProgressBar.show();
                    }
        			break;
				}
				case EVENT_PROGRESSBAR_INVISIBLE:
						mWaitProgressBar.dismiss();
       				break;
				
				// Runs the full blocking test; the flag was already claimed by the caller that
				// queued this message.
				case EVENT_GYRO_SELFTEST: {
					gyroSelfTest();
	       			break;
				}
				
				// The only place mGyrSelfTestRun returns to false, which allows another test or an
				// exit.
				case EVENT_GYRO_SELFTEST_END: {
                    setSelfTestRun(false);
	       			break;
				}	
			}
		}
	};

    /**
     * Builds the wait dialog once from onCreate; the handler shows and dismisses it.
     */
    private void initProgressDialog() {                
        if (mWaitProgressBar != null)
        {
            mWaitProgressBar = null;
            System.gc();
        }
                                
        mWaitProgressBar = new ProgressDialog(SensorTest4648Gyro.this);
        mWaitProgressBar.setMessage("Please wait while testing...");
        // Non-cancelable, so the user cannot dismiss it; only EVENT_PROGRESSBAR_INVISIBLE closes
        // it.
        mWaitProgressBar.setIndeterminate(true);
        mWaitProgressBar.setCancelable(false);
    }
}
