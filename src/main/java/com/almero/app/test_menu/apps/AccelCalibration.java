/*
 * Shows live accelerometer readings with a pass or fail check that the device lies flat. A button
 * press runs a calibration through SensorTest, and the screen shows the stored offsets and the
 * last error codes. A click goes through process_handler in this order: show the wait dialog, run
 * the calibration after a 300 ms delay, dismiss the dialog, then clear the running flag. Sensor
 * callbacks and the resume and pause steps synchronize on the activity. The offsets and codes are
 * parsed from the persist.sns.accel_cal system property. On pause, the calibration outcome is
 * written with writeFunctionFlag under id 62 if a calibration was attempted.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import com.almero.app.test_menu.R;
import com.almero.test.SensorTest.SensorTest;
import com.almero.test.Sky_access_nand;

public class AccelCalibration extends Activity implements SensorEventListener {

	private SensorManager mSensorManager = null;
	private Sensor mAccSensor = null;
	
	public Button mBtnCalibration;
	
	private TextView mTvAccelResLbl;
	private TextView mTvAccelDataLbl;

	private TextView mTvCalResultLbl;
	private TextView mTvCalDetailLbl; 
	private TextView mTvCalDetail;
	
	private TextView mTvCalReason;
	private TextView mTvCalResult;
	private ProgressDialog mWaitProgressBar;	

	/**
	 * Latest x, y and z values in m/s^2, copied from each accelerometer event and zeroed on
	 * resume.
	 */
	private float[] mAccelData = new float[3];
	
	/**
	 * Counts events up to a cap of 3. displayAccel judges flatness only once three events have
	 * arrived, so the zeroed start values are never graded.
	 */
	private int mAccelDataCount = 0;
	/**
	 * -1 means no calibration was attempted since creation. The value becomes 1 after any success
	 * and stays 1 even if later runs fail. It becomes 0 when every attempt so far has failed.
	 */
	private int mAccelCalibFunctionFlagResult = -1;
	
	
	/**
	 * Flatness bounds: x and y must lie strictly within plus or minus their tolerance, and z
	 * strictly between Z_MIN and Z_MAX. setAccelTolerance sets them, and they stay 0 when there is
	 * no sensor.
	 */
	private float ACCEL_TOLERANCE_X;	//m/s^2
	private float ACCEL_TOLERANCE_Y;	//m/s^2
	private float ACCEL_TOLERANCE_Z_MIN;	//m/s^2
	private float ACCEL_TOLERANCE_Z_MAX;	//m/s^2

	private TextView[] mTvAccelRes = new TextView[2];
	private TextView[] mTvAccelData = new TextView[3];
	
	//About sensor detail
	private boolean mDetailRunning = false;
	public Button mBtnDetail;
	
	/**
	 * Raw fixed-point offsets from property fields 0 to 2; con_offset holds them converted to
	 * m/s^2.
	 */
	private int[] q16_offset = new int[3];
	private double[] con_offset = new double[3];
	
	/**
	 * Error codes parsed from property fields 3 to 6, shown in the detail text.
	 */
	private int backupResult = 0;
	private int backupError = 0;
	
	private boolean mReadApplyResult = false;
	private int backupApplyResult = 0;
	private int backupApplyError = 0;
	
	
	private boolean mAccelCalibrationRun = false;
	
	private int mAccelCalibrationResult = 0;
	private int mAccelCalBackupResult = 0;
	private int mAccelCalBackupError = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AccelCalibration", "onCreate()");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		if(mSensorManager != null) {
			setContentView(R.layout.accelcalibration);
			// The sensor may be null. The layout and buttons are still set up, but the calibration
			// click does nothing then.
			mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if(mAccSensor == null) {
				Log.d("AccelCalibration", "Accelerometer does not exist");
			}
			
			/* 1.Create and add component (Resource) */			
			mTvAccelResLbl = (TextView)findViewById(R.id.tv_accel_res_lbl);
			mTvAccelResLbl.setText("Accelerometer Result: ");
			mTvAccelRes[0] = (TextView)findViewById(R.id.tv_accel_res_0);
			mTvAccelRes[1] = (TextView)findViewById(R.id.tv_accel_res_1);	
			
            mBtnCalibration = (Button)findViewById(R.id.btn_calibration);
            mBtnCalibration.setText("CALIBRATION");	
					
            mBtnCalibration.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					if(mAccSensor != null) {
						
						// Blocks a second run while one is pending. Only
						// EVENT_ACCEL_CAL_PROCESS_STOP clears this flag.
						if(mAccelCalibrationRun == true)  return;
						
						mAccelCalibrationRun = true;
						// The dialog is shown by an immediate message, and the calibration is
						// queued ON_CLICKLISTENER_TIME later. This gives the dialog time to appear
						// before the blocking call runs on the handler thread.
						process_handler.sendEmptyMessage(EVENT_WAIT_POPUP_SHOW);						
						
						// Drops any calibration already queued, so only one run stays pending.
						if(process_handler.hasMessages(EVENT_ACCEL_CAL_BUTTON)){
							process_handler.removeMessages(EVENT_ACCEL_CAL_BUTTON);			
						}
						process_handler.sendEmptyMessageDelayed(EVENT_ACCEL_CAL_BUTTON, ON_CLICKLISTENER_TIME);
					}
				}
			});
            
			mTvAccelDataLbl = (TextView)findViewById(R.id.tv_accel_data_lbl);			
			mTvAccelDataLbl.setText("Accelerometer Data: ");			
			mTvAccelData[0] = (TextView)findViewById(R.id.tv_accel_data_x);
			mTvAccelData[1] = (TextView)findViewById(R.id.tv_accel_data_y);
			mTvAccelData[2] = (TextView)findViewById(R.id.tv_accel_data_z);	
			
			mTvCalResultLbl = (TextView)findViewById(R.id.tv_calibration_result_lbl);
			mTvCalResultLbl.setText("Calibration Result: ");
			mTvCalResult = (TextView)findViewById(R.id.tv_calibration_result);
			mTvCalReason = (TextView)findViewById(R.id.tv_calibration_reason);

			mTvCalDetailLbl = (TextView)findViewById(R.id.tv_calibration_detail_lbl);
			mTvCalDetailLbl.setText("Calibration Detail: ");
			mTvCalDetail = (TextView)findViewById(R.id.tv_calibration_detail);
		
			mBtnDetail = (Button)findViewById(R.id.btn_detail);
			mBtnDetail.setText("DETAIL >>");
			mBtnDetail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both branches only flip the mode and redraw from the stored fields; passing
					// false means the property is not read again.
					if(mDetailRunning){
						mBtnDetail.setText("DETAIL >>");
						mDetailRunning = false;
						displayCalDetail(false); 
					}
					else {
						mBtnDetail.setText("<< DETAIL");
						mDetailRunning = true;
						displayCalDetail(false);
					}
				}
			});		
			
			// Must come after the sensor lookup, because the bounds depend on the sensor name.
			setAccelTolerance();			
			initProgressDialog();
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("AccelCalibration", "onResume()");
		
		synchronized(this) {
			if(mSensorManager == null) {
				Log.e("AccelCalibration", "Fail to register listener, mSensorManager is null");
			} else {
				// Resets the data so the screen shows "(NO)" until fresh events arrive after
				// resuming.
				mAccelData[0] = mAccelData[1] = mAccelData[2] = 0.0f;
				mAccelDataCount = 0;				
				// If registration fails, the detail text is not refreshed on this resume.
				if(!mSensorManager.registerListener(this, mAccSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
					Log.e("AccelCalibration", "Fail to register listener");
				} else {
					displayAccel();
					SensorTest.runAccelCalibResult();
					displayCalDetail(true);
				}				
			}			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("AccelCalibration", "onPause");
		
		synchronized(this) {
			if(mSensorManager != null && mAccSensor != null)	mSensorManager.unregisterListener(this, mAccSensor);
			
			Log.d("AccelCalibration", "onPause() FuncFlag = " + mAccelCalibFunctionFlagResult);
			if(mAccelCalibFunctionFlagResult != -1) //if it was calibrated at least once.
				writeFunctionFlag(62, mAccelCalibFunctionFlagResult);
		}
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
			synchronized(this) {
				switch(event.sensor.getType()) {
					case Sensor.TYPE_ACCELEROMETER:   
						// The counter is capped at 3, so long sessions never overflow it.
						if(mAccelDataCount < 3)
							mAccelDataCount++;
						
						// Only the first three values of the event, x, y and z, are kept.
						for(int i=0;i < 3;i++)
							mAccelData[i] =  event.values[i];
						
						displayAccel();
						break;
				}
		}
	}
	

	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/**
	 * With justCalibrated true, this parses the property as at least seven space-separated
	 * integers before redrawing. With false, it redraws only from the values stored last time. The
	 * detail text is blank unless detail mode is on.
	 */
	private void displayCalDetail(boolean justCalibrated){

		// Q16 format to Conventional format  
		String delimiter = " ";
		int read_data[] = new int[7];

		if(justCalibrated == true){

		String str = android.os.SystemProperties.get("persist.sns.accel_cal");

		// An empty property returns early, so the stored values and the text both stay as they
		// were.
		if(str.length() <= 0)	{	
			Log.d("AccelCalibration", "ERROR - failed to get property");
			return;	
			}

		String readStr[] = str.split(delimiter);
		
		for(int k = 0; k < 7; k++){
			read_data[k] = Integer.parseInt(readStr[k]);
		}

		q16_offset[0] = read_data[0];
		q16_offset[1] = read_data[1];
		q16_offset[2] = read_data[2];
		backupResult= read_data[3];
		backupError = read_data[4];
		backupApplyResult = read_data[5];
		backupApplyError = read_data[6];
		// Q16 values become m/s^2 by dividing by 65536. X comes from raw field 1 and Y from raw
		// field 0. Z is negated, so a raw z of 131072 gives -2.0 and a raw 32768 gives 0.5.
		con_offset[0] = q16_offset[1] * (1/65536.0);
		con_offset[1] = q16_offset[0] * (1/65536.0);
		con_offset[2] = q16_offset[2] * -(1/65536.0);

		}

		if(!mDetailRunning ){	
			mTvCalDetail.setText("");
			}
		else{
			// Each value is rounded to three decimals with Locale.US so parseDouble reads a dot.
			// Parsing it back drops trailing zeros, so 0.500 is shown as 0.5.
			mTvCalDetail.setText(" :: Current accelerometer Offset\n\nX(m/s^2) = " + Double.parseDouble(String.format(Locale.US, "%.3f", con_offset[0]))   + 
								 "\nY(m/s^2) = " + Double.parseDouble(String.format(Locale.US, "%.3f",con_offset[1]))  + 
								 "\nZ(m/s^2) = " + Double.parseDouble(String.format(Locale.US, "%.3f", con_offset[2])) +
								 "\n\n\n :: The latest calibration error\n\nResult: " + backupResult +
								 "\nError: " + backupError + 
								 "\n\n\n :: The latest applying(boot time) error\n\nResult: " + backupApplyResult +
								 "\nError: " + backupApplyError);
			}
	}
	
	/*=================================================================================================
	 * 										Accel Calibration
	 *=================================================================================================*/
	
	private void accelCalibration() {
		// Runs on the handler thread and blocks it until runAccelCalib returns; a result of 0
		// means success.
		if(mAccSensor != null) {
			mAccelCalibrationResult = SensorTest.runAccelCalib();
			// The wait dialog is dismissed as soon as the call returns, before the result is
			// shown.
			process_handler.sendEmptyMessage(EVENT_WAIT_POPUP_CANCEL);
			Log.d("AccelCalibration", "Accelerometer Calibration Result : " + mAccelCalibrationResult);
			if(mAccelCalibrationResult == 0) {
				mAccelCalibFunctionFlagResult = 1;
				mTvCalResult.setText("SUCCESS");
				mTvCalResult.setTextColor(Color.BLUE);
				mTvCalReason.setText("");
				displayCalDetail(true); 
			} else {
				// A failure never downgrades an earlier success in this session.
				if(mAccelCalibFunctionFlagResult != 1)
					mAccelCalibFunctionFlagResult = 0;
				mTvCalResult.setText("FAIL");
				mTvCalResult.setTextColor(Color.RED);
				// The property is read again on failure too, so the latest error codes are shown.
				displayCalDetail(true); 
			}
			
			// The running flag is cleared by a queued message, so a new click is accepted only
			// after that message is handled.
			process_handler.sendEmptyMessage(EVENT_ACCEL_CAL_PROCESS_STOP);
		}
	}
	
	/**
	 * Picks the flatness bounds by sensor name. The second and third named models use x and y
	 * 1.470 and z from 7.641 to 11.960. The first named model and any unknown name use x and y
	 * 1.828 and z from 7.531 to 12.069.
	 */
	void setAccelTolerance() {
		if(mAccSensor != null) {
			String accelName = mAccSensor.getName();
			
			if(accelName.equals("BMA255")) {
				Log.d("AccelCalibration", "1 : " + accelName);
				ACCEL_TOLERANCE_X = 1.828f;	//(m/s^2)
				ACCEL_TOLERANCE_Y = 1.828f;	//(m/s^2)
				ACCEL_TOLERANCE_Z_MIN = 7.531f;	//(m/s^2)
				ACCEL_TOLERANCE_Z_MAX = 12.069f;	//(m/s^2)
			} else if(accelName.equals("LIS3DH")) {
				Log.d("AccelCalibration", "2 : " + accelName);
				ACCEL_TOLERANCE_X = 1.470f;	//(m/s^2)
				ACCEL_TOLERANCE_Y = 1.470f;	//(m/s^2)
				ACCEL_TOLERANCE_Z_MIN = 7.641f;	//(m/s^2)
				ACCEL_TOLERANCE_Z_MAX = 11.960f;	//(m/s^2)
			} else if(accelName.equals("MPU6050")) {
				Log.d("AccelCalibration", "3 : " + accelName);
				ACCEL_TOLERANCE_X = 1.470f;	//(m/s^2)
				ACCEL_TOLERANCE_Y = 1.470f;	//(m/s^2)
				ACCEL_TOLERANCE_Z_MIN = 7.641f;	//(m/s^2)
				ACCEL_TOLERANCE_Z_MAX = 11.960f;	//(m/s^2)
			} else {
				String accelVendor = mAccSensor.getVendor();
				Log.d("AccelCalibration", "4 : sensor name : " + accelName + "sensor vendor : " + accelVendor + " : unknown sensor name");
				ACCEL_TOLERANCE_X = 1.828f;	//(m/s^2)
				ACCEL_TOLERANCE_Y = 1.828f;	//(m/s^2)
				ACCEL_TOLERANCE_Z_MIN = 7.531f;	//(m/s^2)
				ACCEL_TOLERANCE_Z_MAX = 12.069f;	//(m/s^2)
			}
		} 
	}
	
	/**
	 * All comparisons are strict. With tolerance 1.470, x = 1.47 fails, while x = 0.3, y = -0.2
	 * and z = 9.8 pass.
	 */
	private boolean isAccelHorizontality() {
		boolean result = false;
		
		if(mAccelData[0] > (ACCEL_TOLERANCE_X * -1) && mAccelData[0] < ACCEL_TOLERANCE_X &&
				mAccelData[1] > (ACCEL_TOLERANCE_Y * -1) && mAccelData[1] < ACCEL_TOLERANCE_Y &&
				mAccelData[2] > ACCEL_TOLERANCE_Z_MIN && mAccelData[2] < ACCEL_TOLERANCE_Z_MAX)
			result = true;
		
		return result;
	}
	
	private void displayAccel() {
		// Fewer than three events shows FAIL with "(NO)". Three or more shows PASS "(OK)" or FAIL
		// "(NG)" from the flatness check.
		if(mAccelDataCount >= 3) {
			
			if(isAccelHorizontality()) {
				mTvAccelRes[0].setText("[PASS]");
				mTvAccelRes[0].setTextColor(Color.BLUE);
				mTvAccelRes[1].setText("(OK)");
				mTvAccelRes[1].setTextColor(Color.BLUE);	
			} else {
				mTvAccelRes[0].setText("[FAIL]");
				mTvAccelRes[0].setTextColor(Color.RED);
				mTvAccelRes[1].setText("(NG)");
				mTvAccelRes[1].setTextColor(Color.RED);	
			}
			
		} else{
			mTvAccelRes[0].setText("[FAIL]");
			mTvAccelRes[0].setTextColor(Color.RED);
			mTvAccelRes[1].setText("(NO)");
			mTvAccelRes[1].setTextColor(Color.RED);
		}
		
		for(int i=0;i < 3;i++)
			mTvAccelData[i].setText(String.format("%.1f", mAccelData[i]));
	}
	
	/*=================================================================================================
	 * 										Nand Interface
	 *=================================================================================================*/
	void writeFunctionFlag(int id, int val) {
		Sky_access_nand skyAccessNand = new Sky_access_nand();
		
		Log.d("AccelCalibration", String.format("writeFunctionFlag : id=%d val=%d", id, val));
		// Writes val under the given id through Sky_access_nand with a fixed first argument;
		// onPause is the only caller shown, with id 62.
		skyAccessNand.Access_nand_int_value(0x10007001, id, val);
	}

	/*=================================================================================================
	 * 										Progress Bar UI
	 *=================================================================================================*/
	private void initProgressDialog() {
		// Drops any earlier dialog reference before building a new one.
		if(mWaitProgressBar != null) {
			mWaitProgressBar = null;
			System.gc();
		}
		
		mWaitProgressBar = new ProgressDialog(this);
		mWaitProgressBar.setMessage("Please wait while running calibration.");
		mWaitProgressBar.setIndeterminate(true);
		// The dialog cannot be cancelled, so it stays up until EVENT_WAIT_POPUP_CANCEL dismisses
		// it.
		mWaitProgressBar.setCancelable(false); 
	}
	
	/**
	 * This handler is built during field setup on the thread that creates the activity. All four
	 * events run there, one at a time, in queue order.
	 */
	private Handler process_handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case EVENT_WAIT_POPUP_SHOW:
					if(!mWaitProgressBar.isShowing()) {
						mWaitProgressBar.show();
					}
					break;
					
				case EVENT_WAIT_POPUP_CANCEL:
					mWaitProgressBar.dismiss();
					break;
					
				case EVENT_ACCEL_CAL_BUTTON:
					accelCalibration();
					break;
					
				case EVENT_ACCEL_CAL_PROCESS_STOP:
					mAccelCalibrationRun = false;
					break;
			}
		}
	};	
	
	
	/*=================================================================================================
	 * 										Define 
	 *=================================================================================================*/
	/* Event Number */
	final static int ON_CLICKLISTENER_TIME = 300;
	/**
	 * Message codes for process_handler; ON_CLICKLISTENER_TIME is the calibration delay in
	 * milliseconds.
	 */
	final static int EVENT_WAIT_POPUP_SHOW = 1000;
	final static int EVENT_WAIT_POPUP_CANCEL = 1001;
	final static int EVENT_ACCEL_CAL_BUTTON = 1010;
	final static int EVENT_ACCEL_CAL_PROCESS_STOP = 1011;


}
