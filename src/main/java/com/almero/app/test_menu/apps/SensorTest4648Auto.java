/*
 * Runs an automatic pass/fail check of the accelerometer, magnetic field, proximity and light
 * sensors and shows the verdicts on a portrait screen. onResume loads earlier verdicts through
 * readFunctionFlag, registers this activity as the listener and draws once. Each onSensorChanged
 * call stores the event through getSensorData, which also sets that sensor's bit in mRunningMask,
 * and then redraws through displayResult and displayDetail. Verdicts are kept in mAccResult,
 * mMagResult, mProResult and mLigResult and are written back through writeFunctionFlag in onPause.
 * Listener registration, event handling and unregistration all lock on the activity instance.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.almero.test.Sky_access_nand;

public class SensorTest4648Auto extends Activity implements  SensorEventListener {
	
	/**
	 * Static, so the set of sensor bits that have delivered usable data survives a new instance of
	 * this activity in the same process; only getSensorData changes it, by OR-ing bits in, and
	 * nothing in this class clears it.
	 */
	private static int  mRunningMask=0;
	private static int  mRunningCount = 0;
	// Mask bits: 0x01 accelerometer, 0x02 magnetic field, 0x08 proximity, 0x10 light, 0x40 pressure
	private static int	MASK_ALL;
	private static boolean mLigChanged = false;
	private float 	mLastLigX = -1;
	private float 	mLastLigY = -1;
	private float 	mLastLigZ = -1;
    private String  mBoardVer = null;
    private String  mModelName = null;
	/**
	 * Events counted per sensor and capped at 3 in onSensorChanged; displayResult gives no
	 * accelerometer or magnetic verdict until the count reaches 3, and onResume resets both counts
	 * to 0.
	 */
	private int 	mAccelChangedCount = 0;
	private int 	mMagneticChangedCount = 0;
	
	/**
	 * Bounds for a pass: X and Y must lie strictly inside (-tolerance, +tolerance) and Z strictly
	 * between the min and the max. setAccelTolerance fills them in onCreate; if there is no
	 * accelerometer they stay 0, and then no reading can fall inside.
	 */
	private float ACCEL_TOLERANCE_X;
	private float ACCEL_TOLERANCE_Y;
	private float ACCEL_TOLERANCE_Z_MIN;
	private float ACCEL_TOLERANCE_Z_MAX;
	
	
	private Button	mBtnDetailRunning;
	private Button 	mBtnExit;
	
	private TextView mTvAccLbl;
	private TextView mTvAccDev;
	private TextView mTvAccRes;
	private TextView mTvMagLbl;
	private TextView mTvMagDev;
	private TextView mTvMagRes;
	private TextView mTvProLbl;
	private TextView mTvProRes;
	private TextView mTvLigLbl;
	private TextView mTvLigRes;
	
    /**
     * Filled by setAutoBrightnessTable. displayDetail looks up a backlight value for a lux
     * reading, which needs mLcdBacklightValues to hold one more entry than mAutoBrightnessLevels.
     */
    private int[] 	mLcdBacklightValues		= null;
    private int[] 	mAutoBrightnessLevels	= null;
	
    private TextView mTvAccuracy;
	private TextView mTvAccuracyX;
    private TextView mTvAcc;
    private TextView mTvAccX;
    private TextView mTvAccY;
    private TextView mTvAccZ;
    private TextView mTvMag;
    private TextView mTvMagX;
    private TextView mTvMagY;
    private TextView mTvMagZ;
    private TextView mTvPro;
    private TextView mTvProX;
    private TextView mTvProY;
    private TextView mTvProZ;
    private TextView mTvLig;
    private TextView mTvLigX;
    private TextView mTvLigY;
    private TextView mTvLigZ;
    private TextView mTvPre;
    private TextView mTvPreX;
    private TextView mTvPreY;
    private TextView mTvPreZ;
	
	/**
	 * Toggled by the detail button; while it is false, displayDetail only blanks the detail views.
	 */
	private boolean mDetailRunning	= false;
	
	public SensorManager mSensorManager			= null;
	public Sensor mAccSensor 	= null;
	public Sensor mMagSensor 	= null;
	public Sensor mProSensor 	= null;
	public Sensor mLigSensor 	= null;
	public Sensor mPreSensor 	= null;
	
	/**
	 * Last accuracy reported for the magnetic sensor through onAccuracyChanged, 0 until the first
	 * report; displayResult and displayDetail both read it.
	 */
	private int mMagAccuracy = 0;
	
	/**
	 * Per-sensor verdicts, 1 for pass and 0 otherwise, saved in onPause under ids 10 to 13. The
	 * magnetic, proximity and light verdicts start from the stored value in onResume, so the
	 * proximity and light logic keeps a pass that was recorded earlier.
	 */
	private int mAccResult = 0;
	private int mMagResult = 0;
	private int mProResult = 0;
    private int mLigResult = 0;
    
	/**
	 * Three-bit progress records for the proximity and light checks: 0x01 after the first
	 * far/bright reading, 0x02 after a near/dark reading that follows it, and 0x04 after another
	 * far/bright reading; all three bits together mark a pass.
	 */
	private int mProximityDebounce = 0;
	private int mLightDebounce = 0;

	
	private float	mAccX 		= 0;
	private float	mAccY 		= 0;
	private float	mAccZ 		= 0;
	
	private float	mMagX 		= 0;
	private float	mMagY 		= 0;
	private float	mMagZ 		= 0;
	
	/**
	 * Starts at 5 so that, before any proximity event arrives, displayResult treats the sensor as
	 * far rather than near (0).
	 */
	private float	mProX 		= 5;
	private float	mProY 		= 0;
	private float	mProZ 		= 0;
	
	private float	mLigX 		= 0;
	private float	mLigY 		= 0;
	private float	mLigZ 		= 0;
	
	private float	mPreX 		= 0;
	private float	mPreY 		= 0;
	private float	mPreZ 		= 0;
	private float 	mMagIntensity = 0;
    private float 	mAccIntensity = 0;
    private float 	mProIntensity = 0;
    private float 	mLigIntensity = 0;
	
	private Vibrator	vib;
	private boolean		mVibRunning	= false;
	
	private float[] mAccDiffBuf	= new float[5];
	private int mAccDiffBufIndex = 0;
	
	private float[] mMagDiffBuf	= new float[4];
	private int mMagDiffBufIndex = 0;
	
	private float[] mLigDiffBuf = new float[3];
	private int mLigDiffBufIndex = 0;
	
	Sky_access_nand mSky_accessnand= new Sky_access_nand();		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Product and board-version properties are read before the layout is built, so that
        // setAccelTolerance can choose thresholds from them.
        mModelName = SystemProperties.get("ro.build.product");
		mBoardVer = SystemProperties.get("ro.product.board_ver");
		super.onCreate(savedInstanceState);

		Log.e("SensorTest4648Auto", "__onCreate__");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Everything below, including setting the layout, runs only when the sensor service is
		// available.
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		
		if (mSensorManager != null) {
            
		    // A missing sensor is only logged, and its field is left null.
		    mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if(mAccSensor == null) {
				Log.d("SensorTest4648Auto", "Accelerometer does not exist");
			}
            
			mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if(mMagSensor == null) {
				Log.d("SensorTest4648Auto", "Magnetic does not exist");
			}
	        
			mProSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if(mProSensor == null) {
				Log.d("SensorTest4648Auto", "Proximity does not exist");
			}
            
			mLigSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if(mLigSensor == null) {
				Log.d("SensorTest4648Auto", "Light sensor does not exist");
			}

			// Pressure (0x40) is left out, so the full redraws and the running check cover only
			// accelerometer, magnetic field, proximity and light; MASK_ALL becomes 0x1B.
			MASK_ALL = 0x01 | 0x02 | 0x08 | 0x10;
			
			
			setContentView(R.layout.sensortest4648_new);
			
			mTvAccLbl = (TextView)findViewById(R.id.tv_acc_lbl);
			mTvAccDev = (TextView)findViewById(R.id.tv_acc_dev);
			mTvAccRes = (TextView)findViewById(R.id.tv_acc_res);
			mTvMagLbl = (TextView)findViewById(R.id.tv_mag_lbl);
			mTvMagDev = (TextView)findViewById(R.id.tv_mag_dev);
			mTvMagRes = (TextView)findViewById(R.id.tv_mag_res);
			mTvProLbl = (TextView)findViewById(R.id.tv_pro_lbl);
			mTvProRes = (TextView)findViewById(R.id.tv_pro_res);
			mTvLigLbl = (TextView)findViewById(R.id.tv_lig_lbl);
			mTvLigRes = (TextView)findViewById(R.id.tv_lig_res);
			
			mTvAccLbl.setText("Accelerometer");
			mTvAccLbl.setTextColor(Color.argb(255,255,255,255));
			mTvMagLbl.setText("MagneticField");
			mTvMagLbl.setTextColor(Color.argb(255,255,255,255));
			mTvProLbl.setText("Proximity");
			mTvProLbl.setTextColor(Color.argb(255,255,255,255));
			mTvLigLbl.setText("Light");
			mTvLigLbl.setTextColor(Color.argb(255,255,255,255));
			
			mBtnDetailRunning = (Button)findViewById(R.id.btn_detail);
			mBtnDetailRunning.setText("DETAIL ...");
			// Switching detail off calls displayDetail(0), whose m == 0 test blanks every detail
			// view; switching it on passes MASK_ALL so values appear at once instead of waiting
			// for the next event.
			mBtnDetailRunning.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDetailRunning) {
						mBtnDetailRunning.setText("DETAIL ...");
						mDetailRunning = false;
						displayDetail(0);
					}
					else { 
						mBtnDetailRunning.setText("... DETAIL");
						mDetailRunning = true;
						displayDetail(MASK_ALL);
					}
				}
			});
			
			mTvAccuracy = (TextView)findViewById(R.id.tv_det_cal);
			mTvAccuracyX = (TextView)findViewById(R.id.tv_det_cal_x);
			mTvAcc = (TextView)findViewById(R.id.tv_det_acc);
			mTvAccX = (TextView)findViewById(R.id.tv_det_acc_x);
			mTvAccY = (TextView)findViewById(R.id.tv_det_acc_y);
			mTvAccZ = (TextView)findViewById(R.id.tv_det_acc_z);
			
			mTvMag = (TextView)findViewById(R.id.tv_det_mag);
			mTvMagX = (TextView)findViewById(R.id.tv_det_mag_x);
			mTvMagY = (TextView)findViewById(R.id.tv_det_mag_y);
			mTvMagZ = (TextView)findViewById(R.id.tv_det_mag_z);
			
			mTvPro = (TextView)findViewById(R.id.tv_det_pro);
			mTvProX = (TextView)findViewById(R.id.tv_det_pro_x);
			mTvProY = (TextView)findViewById(R.id.tv_det_pro_y);
			mTvProZ = (TextView)findViewById(R.id.tv_det_pro_z);
			
			mTvLig = (TextView)findViewById(R.id.tv_det_lig);
			mTvLigX = (TextView)findViewById(R.id.tv_det_lig_x);
			mTvLigY = (TextView)findViewById(R.id.tv_det_lig_y);
			mTvLigZ = (TextView)findViewById(R.id.tv_det_lig_z);
			
			// Order matters: setAccelTolerance reads mAccSensor, mModelName and mBoardVer, which
			// are all set above.
			setAccelTolerance();
			setAutoBrightnessTable();
			
			mLastLigX = -1;		mLastLigY = -1;		mLastLigZ = -1;
		
			mBtnExit = (Button)findViewById(R.id.btn_exit);
			mBtnExit.setText("EXIT");
			mBtnExit.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("SensorTest4648Auto", "__onResume__");
		
		// Counters and verdicts are reset under the same lock that onSensorChanged takes, so no
		// event can be judged against half-reset state.
		synchronized (this) {
	            mAccelChangedCount = 0;
				// The accelerometer verdict always restarts at 0, while the other three resume
				// from the stored flags.
				mAccResult = 0;
				if(!mSensorManager.registerListener(this, mAccSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                    Log.e("SensorTest4648Auto", "registerListener failed");
                }
				
				mMagneticChangedCount = 0;
                mMagResult = readFunctionFlag(11);
				// The magnetic sensor is registered at the game rate, which is faster than the
				// normal rate used for the others.
				if(!mSensorManager.registerListener(this, mMagSensor, SensorManager.SENSOR_DELAY_GAME)) {
                    Log.e("SensorTest4648Auto", "registerListener failed");
                }
				
                mProximityDebounce = 0;
				// set_debug sets this sensor's bit in the sys.sns.debug property; onPause clears
				// it again.
				set_debug(Sensor.TYPE_PROXIMITY, 1);
				mProResult = readFunctionFlag(12);
				if(!mSensorManager.registerListener(this, mProSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                    Log.e("SensorTest4648Auto", "registerListener failed");
                }
			
				// True whenever onCreate has assigned MASK_ALL, because that value includes 0x10.
				if ((MASK_ALL&0x10) > 0) {
                    mLigResult = readFunctionFlag(13);
					set_debug(Sensor.TYPE_LIGHT, 1);
                    mLightDebounce = 0;
                    if(!mSensorManager.registerListener(this, mLigSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                        Log.e("SensorTest4648Auto", "registerListener failed");
                    }
				}
		}
		
		// This first draw runs before any event arrives. The proximity and light checks see
		// far/bright readings (mProX starts at 5 and mLigX at 0) and set debounce bit 0x01, and
		// the accelerometer shows "(NO)" because its count is 0.
		displayResult(MASK_ALL);
		displayDetail(MASK_ALL);
		Log.d("SensorTest4648Auto", "__onResume end~~~~~~");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.e("SensorTest4648Auto", "__onPause__");
		
        // Verdicts are saved before the listeners are removed, each under its own id;
        // readFunctionFlag reads ids 11 to 13 back on the next resume.
        writeFunctionFlag(10, mAccResult);
        writeFunctionFlag(11, mMagResult);
        writeFunctionFlag(12, mProResult);
        writeFunctionFlag(13, mLigResult);
        
		synchronized (this) {
			if (mAccSensor != null) {
				mSensorManager.unregisterListener(this, mAccSensor);
			}
			
			if (mMagSensor != null) {
				mSensorManager.unregisterListener(this, mMagSensor);
			}
			
			if (mProSensor != null) {
				// Clears the debug bit that onResume set, before unregistering.
				set_debug(Sensor.TYPE_PROXIMITY, 0);
				mSensorManager.unregisterListener(this, mProSensor);
			}
			if (mLigSensor != null) {
				set_debug(Sensor.TYPE_LIGHT, 0);
				mSensorManager.unregisterListener(this, mLigSensor);
			}
		}
		
		// Stops any vibration left running by a near proximity reading; once the listeners are
		// unregistered, no further event would cancel it.
		if(mVibRunning) {
			vib.cancel();
			mVibRunning = false;
		}
        
        Log.d("SensorTest4648Auto", "__onPause end~~~~~~");     
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("SensorTest4648Auto", "__onStart__");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("SensorTest4648Auto", "__onStop__");
		
		if(mVibRunning) {
			vib.cancel();
			mVibRunning = false;
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Only the magnetic sensor's accuracy is kept; accuracy changes from other sensors are
		// ignored.
		switch (sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			mMagAccuracy = accuracy;
			break;
		} // end of switch
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// m stays 0 for any other sensor type. The redraws below then touch no sensor section, and
		// displayDetail, seeing m == 0, blanks the detail views.
		int m = 0;
		
		synchronized (this) {
			switch (event.sensor.getType()) {

				case Sensor.TYPE_ACCELEROMETER:
                // The count stops at 3, the threshold displayResult waits for, so it cannot grow
                // without bound during a long run.
                if (mAccelChangedCount < 3)
                    mAccelChangedCount++;
                getSensorData(0x01, event.values[0], event.values[1], event.values[2]);
                m = 0x01;
                break;
    
                case Sensor.TYPE_MAGNETIC_FIELD:
                if (mMagneticChangedCount < 3)
                    mMagneticChangedCount++;
                getSensorData(0x02, event.values[0], event.values[1], event.values[2]);
                m = 0x02;
                break;
    
            case Sensor.TYPE_LIGHT:
                getSensorData(0x10, event.values[0], event.values[1], event.values[2]);
                m = 0x10;
                break;
            case Sensor.TYPE_PRESSURE:
                getSensorData(0x40, event.values[0], event.values[1], event.values[2]);
                m = 0x40;
                break;
                case Sensor.TYPE_PROXIMITY:
                getSensorData(0x08, event.values[0], event.values[1], event.values[2]);
                m = 0x08;
                break;
			} //end of switch(event.sensor.getType()
		
		displayResult(m);
		displayDetail(m);
		} //end of synchronized (this)
	}

	/**
	 * Stores the three values for the sensor bit given as mask and records that bit in
	 * mRunningMask. An accelerometer reading identical to the stored one adds no bit, so the
	 * accelerometer counts as running only once a reading differs from the last (the stored values
	 * start at 0). For light, mLigChanged records whether the reading differs from the previous
	 * one.
	 */
	private void getSensorData(int mask, float valx, float valy, float valz) {
		int changed;
		
		switch (mask) {

		case 0x02:
                mMagX = valx;
                mMagY = valy;
                mMagZ = valz;
                mRunningMask |= (int)mask;
			break;
		case 0x01:
			changed = mask;
                if ((mAccX == valx) && (mAccY == valy) && (mAccZ == valz)) {
                    changed = 0;
                }
                mAccX = valx;
                mAccY = valy;
                mAccZ = valz;
                mRunningMask |= (int)changed;
			break;
		case 0x08:
			mProX = valx;
			mProY = valy;
			mProZ = valz;
            mRunningMask |= (int)mask;
			break;
		case 0x10:
                if ((mLigX == valx) && (mLigY == valy) && (mLigZ == valz)) {
                    mLigChanged	= false;
                } else {
                    mLigChanged	= true;
                }

			mLigX = valx;
			mLigY = valy;
			mLigZ = valz;
            mRunningMask |= (int)mask;
			break;
		case 0x40:
			mPreX = valx;
			mPreY = valy;
			mPreZ = valz;
                mRunningMask |= (int)mask;
			break;
		default:
			break;
		}
	}
	
	private void displayResult(int m) {
		int res=0;
		// Bits of MASK_ALL whose sensors have not yet delivered data; for example 0x1B - 0x03 =
		// 0x18 when only the accelerometer and the magnetic sensor have.
		int notRunning = MASK_ALL - mRunningMask;

		// Accelerometer: res starts at 1 if the sensor has reported a changed reading, otherwise
		// 0. It becomes 2 once three events have arrived and the latest reading is inside the
		// tolerance box. With the ±1.828 X/Y and 7.531..12.069 Z bounds, a flat reading of (0.1,
		// -0.2, 9.8) gives res 2 and a pass, while (0.1, 3.0, 9.0) keeps res 1 and shows a
		// failure.
		if ((m&0x01) > 0) {
			if((notRunning&0x01) > 0)	res = 0;
			else	res = 1;
		
            if(mAccelChangedCount >= 3) {
                if ((mAccX > ACCEL_TOLERANCE_X*-1.0f) && (mAccX < ACCEL_TOLERANCE_X)
                    && (mAccY > ACCEL_TOLERANCE_Y*-1.0f) && (mAccY < ACCEL_TOLERANCE_Y)
                        && (mAccZ > ACCEL_TOLERANCE_Z_MIN && mAccZ < ACCEL_TOLERANCE_Z_MAX) ) {
				
    					res = 2;
                }
				
				// res 0 means the accelerometer has never reported a changed reading; the labels
				// and mAccResult are then left unchanged.
				switch (res) {
				case 0:
					break;
					
				case 1:
						mTvAccDev.setText("(NG)");
    					mTvAccDev.setTextColor(Color.argb(255,255,0,0));
    					mTvAccRes.setText("[FAIL]");
    					mTvAccRes.setTextColor(Color.argb(255,255,0,0));
    					mAccResult = 0;
					break;
					
				case 2:
    					mTvAccDev.setText("(OK)");
    					mTvAccDev.setTextColor(Color.argb(255,0,0,255));
    					mTvAccRes.setText("[PASS]");
    					mTvAccRes.setTextColor(Color.argb(255,0,0,255));
    					mAccResult = 1;
					break;
												
				default:
					break;					
				}
			} else {
				mTvAccDev.setText("(NO)");
				mTvAccDev.setTextColor(Color.argb(255,255,0,0));
				mTvAccRes.setText("[FAIL]");
				mTvAccRes.setTextColor(Color.argb(255,255,0,0));
				mAccResult = 0;
			}
        }
		
		if ((m&0x02) > 0) {
			// Once three events have arrived, the magnetic verdict is a pass in either accuracy
			// branch; only the device label differs, "(OK)" for accuracy above 0 and "(NG)" for 0.
			if(mMagneticChangedCount >= 3) {
				if (mMagAccuracy > 0) {
					mTvMagDev.setText("(OK)");
					mTvMagDev.setTextColor(Color.argb(255,0,0,255));
					mTvMagRes.setText("[PASS]");
					mTvMagRes.setTextColor(Color.argb(255,0,0,255));
    					mMagResult = 1;

				} else {
						mTvMagDev.setText("(NG)");
						mTvMagDev.setTextColor(Color.argb(255,0,0,255));						
						mTvMagRes.setText("[PASS]");
						mTvMagRes.setTextColor(Color.argb(255,0,0,255));
    					mMagResult = 1; 						
				}					    					
			} else {
				if((notRunning&0x02) > 0) {
					mTvMagDev.setText("(NO)");
					mTvMagDev.setTextColor(Color.argb(255,255,0,0));
					mTvMagRes.setText("[FAIL]");
					mTvMagRes.setTextColor(Color.argb(255,255,0,0));
					mMagResult = 0;
				}
			}
		}
		
		// Proximity: a value of exactly 0 counts as near and any other value as far. A near
		// reading starts a 65535 ms vibration and sets bit 0x02 only after a far reading. A far
		// reading cancels the vibration and adds 0x04 if 0x01 and 0x02 are set, otherwise 0x01.
		// Trace: far sets 0x01, near makes 0x03, far makes 0x07 and passes; near, far, near, far
		// also passes, because the first near reading is ignored.
		if ((m&0x08) > 0) {
			if(mProX == 0) {
				mTvProRes.setText("[NEAR]");
				mTvProRes.setTextColor(Color.BLUE);
				if(!mVibRunning) {
					vib.vibrate(65535);
					mVibRunning = true;
				}
				
				if((mProximityDebounce & 0x01)== 1) {
					mProximityDebounce |= 0x02;			
				}
				
				// A pass that was already stored or earned stays; any other value becomes 0.
				if (mProResult != 1) {
                    mProResult = 0;
				}
			} else { 
				mTvProRes.setText("[FAR]");
				mTvProRes.setTextColor(Color.RED);
				if(mVibRunning) {
					vib.cancel();
					mVibRunning = false;
				}
				
				if((mProximityDebounce & 0x03) == 0x03) {
					mProximityDebounce |= 0x04;
				} else {
					mProximityDebounce |= 0x01;
				}
				
				if((mProximityDebounce & 0x07) == 0x07) {
                    mProResult = 1;
                } else if (mProResult != 1) {
                    mProResult = 0;
				}
			}	
		}
		
		// Light: a reading above 0 and at most 30 counts as dark, and anything else, including
		// exactly 0, counts as bright. The bits follow the same bright-dark-bright sequence as
		// proximity, so 200, 10, 200 passes, while 10, 10 on its own does not. The lux value is
		// shown as text in every case.
		if ((m&0x10) > 0) {
			mTvLigRes.setText("[" + mLigX + "]");
			if(mLigX	<= 30	&&	mLigX > 0){
				mTvLigRes.setTextColor(Color.BLUE);
				
				if((mLightDebounce&0x01) == 1)
					mLightDebounce |= 0x02;
				
				if (mLigResult != 1) {
                    mLigResult = 0;
				}
			} else { 
				mTvLigRes.setTextColor(Color.RED);
				if((mLightDebounce&0x03) == 0x03) {
					mLightDebounce |= 0x04;
				} else {
					mLightDebounce |= 0x01;
				}
				
				if((mLightDebounce&0x07) == 0x07) {
                    mLigResult = 1;
                } else if (mLigResult != 1) {
                    mLigResult = 0;
				}
			}	
		}
		
		return;
	}

	/**
	 * Shows raw values for the sensors in m while detail mode is on, and blanks the detail views
	 * when m is 0 or detail mode is off. For light it also shows which auto-brightness step the
	 * lux value falls in and that step's backlight value.
	 */
	private void displayDetail(int m) {
        int res = 0;
        int brightness_level = 0;
		
		if(mDetailRunning) {		
			if((m&0x01) > 0) {
				mTvAcc.setText("Accelerometer");
				mTvAccX.setText(String.format("%.1f", mAccX));
				mTvAccY.setText(String.format("%.1f", mAccY));
				mTvAccZ.setText(String.format("%.1f", mAccZ));	
			}
			
			if((m&0x02) > 0) {
				mTvAccuracy.setText("Accuracy");
                mTvAccuracyX.setText(String.valueOf(mMagAccuracy));
                
                // The accuracy text is red for 0, white for 1, blue for 2 and green for 3; any
                // other value keeps the previous colour.
                if (mMagAccuracy == 0) {
                    mTvAccuracyX.setTextColor(Color.argb(255,255,0,0));                 
                } else if (mMagAccuracy == 1) {
                    mTvAccuracyX.setTextColor(Color.argb(255,255,255,255));                 
                } else if (mMagAccuracy == 2) {
                    mTvAccuracyX.setTextColor(Color.argb(255,0,0,255));                 
                } else if (mMagAccuracy == 3) {
                    mTvAccuracyX.setTextColor(Color.argb(255,0,255,0));                 
                }
				
				mTvMag.setText("Magneticfield");
				mTvMagX.setText(String.format("%.1f", mMagX));
				mTvMagY.setText(String.format("%.1f", mMagY));
				mTvMagZ.setText(String.format("%.1f", mMagZ));	
			}
			
			if((m&0x08) > 0) {
				mTvPro.setText("Proximity");
				mTvProX.setText(String.format("%.0f", mProX));
				mTvProY.setText(String.format("%.0f", mProY));
				mTvProZ.setText(String.format("%.0f", mProZ));	
			}
			
			if((m&0x10) > 0) {
				// Finds the first step i with levels[i-1] <= lux < levels[i] (for i = 0, 0 <= lux)
				// and takes backlight[i]. With the fallback tables, lux 400 stops at i = 3 (300 <=
				// 400 < 500), giving backlight 112 and the text "[112,4]400".
				for( brightness_level = 0; brightness_level < mAutoBrightnessLevels.length; brightness_level++) {
                                    if(brightness_level == 0) {
                                        if ((mLigX >= 0)
                                			&&
                                                (mLigX < mAutoBrightnessLevels[brightness_level])) {
                                            res = mLcdBacklightValues[brightness_level];
                                            break;
                                        }
                                    } else {
                                        if ((mLigX >= mAutoBrightnessLevels[(brightness_level -1)])
                                                &&
                                                (mLigX < mAutoBrightnessLevels[brightness_level])) {
                                            res = mLcdBacklightValues[brightness_level];
                                            break;
                                        }
                                    }
            			}

                // A lux at or above the last level leaves the loop with brightness_level equal to
                // the levels length, and the backlight entry at that index is used; with the
                // fallback tables, lux 20000 gives "[220,11]". In both branches the step number
                // shown is the index plus one.
                if (brightness_level == mAutoBrightnessLevels.length) {
                    res = mLcdBacklightValues[brightness_level];
                    brightness_level++;
                } else {
                    brightness_level++;
                }
				mTvLig.setText("Light");

                mTvLigX.setText("[" + res + "," + brightness_level + "]" + String.format("%.0f", mLigX)+"  ");
				mTvLigY.setText(String.format("%.0f", mLigY));
				mTvLigZ.setText(String.format("%.0f", mLigZ));	
			}	

			if((m&0x40) > 0) {
				mTvPre.setText("Pressure");
				mTvPreX.setText(String.format("%.0f", mPreX));
				mTvPreY.setText(String.format("%.0f", mPreY));
				mTvPreZ.setText(String.format("%.0f", mPreZ));	
			}
		}
		
		// This is the only place detail views are blanked, so turning detail off takes effect
		// through a call with m == 0 or with mDetailRunning false.
		if((m == 0)		||	( mDetailRunning == false)) {
			mTvAccuracy.setText("");
			mTvAccuracyX.setText("");
			mTvAcc.setText("");
			mTvAccX.setText("");
			mTvAccY.setText("");
			mTvAccZ.setText("");
			
			mTvMag.setText("");
			mTvMagX.setText("");
			mTvMagY.setText("");
			mTvMagZ.setText("");
			
			mTvPro.setText("");
			mTvProX.setText("");
			mTvProY.setText("");
			mTvProZ.setText("");
			
			mTvLig.setText("");
			mTvLigX.setText("");
			mTvLigY.setText("");
			mTvLigZ.setText("");			
		}
	}

	/**
	 * Reads sys.sns.debug as a decimal integer (an empty value counts as 0), sets or clears bit 1
	 * << sensortype, and writes the result back in decimal. Example: with Sensor.TYPE_PROXIMITY
	 * (8) and an empty property, the stored value becomes 256, and a later call with runnng 0
	 * clears it again. A non-numeric property makes Integer.parseInt throw.
	 */
	public void set_debug(int sensortype, int runnng) {
		String str;
		long mask = 0;
		
		str = SystemProperties.get("sys.sns.debug");
		if (str.length() > 0)
			mask = (long)Integer.parseInt(str);

		if (runnng > 0) {
			mask |= (long)(1<<sensortype);
		} else {
			mask &= (long)~(1<<sensortype);
		}

		str = String.format("%d", mask);
		SystemProperties.set("sys.sns.debug", str);
	}
	
    /**
     * Stores val under id through a new Sky_access_nand instance, logging the pair first; onPause
     * calls it once for each sensor verdict.
     */
    void writeFunctionFlag(int id, int val) {
        Sky_access_nand sky_access_nand = new Sky_access_nand();
        Log.d("SensorTest4648Auto", String.format("writeFunctionFlag : id=%d val=%d", id, val));
        sky_access_nand.Access_nand_int_value(0x10007001, id, val);
    }

    /**
     * Reads a block of ints into a 100-element array through Sky_access_nand and returns the entry
     * at id - 5, so id 11 maps to index 6; an id below 5 returns 0xFF without a lookup.
     */
    int readFunctionFlag(int id) {
        int[] iFunctionFlag = new int[100];
        int id2 = id;
        int val = 0xFF;

        Sky_access_nand sky_access_nand = new Sky_access_nand();
        sky_access_nand.Read_nand_int_value(iFunctionFlag);
		
        if (id-5 >= 0) {
            val = iFunctionFlag[id-5];
        }
        
        Log.d("SensorTest4648Auto", String.format("readFunctionFlag : id=%d val=%d", id2, val));
        
        return val;
    }

	///////////////////////////////////////////////////////
    //     Start of Light Sensor
    ///////////////////////////////////////////////////////
    void setAutoBrightnessTable() {
    	// Loads the auto-brightness step thresholds and the matching backlight values from system
    	// resources, and switches to a built-in pair of arrays when either one comes back empty.
    	Resources mapres = null;
    	int algo_brightness_ndx_len = 0;
    	int algo_brightness_val_len = 0;

    	mapres = Resources.getSystem();
    	// System auto-brightness level and backlight value arrays
    	mAutoBrightnessLevels = mapres.getIntArray(17235999);
    	mLcdBacklightValues = mapres.getIntArray(17236000);

    	algo_brightness_ndx_len = mAutoBrightnessLevels.length;
    	algo_brightness_val_len = mLcdBacklightValues.length;

    	Log.d("SensorTest4648Auto", algo_brightness_ndx_len + " Step in auto brightness ");

    	if (algo_brightness_ndx_len == 0 || algo_brightness_val_len == 0)
		{
			Log.d("SensorTest4648Auto", "It failed to load system resources. so it will execute static array initialization.");			

			// The fallback keeps the rule displayDetail relies on: 10 thresholds and 11 backlight
			// values, one for each step plus one for readings above the last threshold.
			mAutoBrightnessLevels = new int[] {
    			 10, 150,  300,  500,  600,  700, 1000, 4000, 8000,  12000
    		};
    		mLcdBacklightValues= new int[] {
    			 10,  25,  100,  112,  123,  127,  130,  135,  180,   205, 220
    		};
		}
    }

    ///////////////////////////////////////////////////////
    //     End of Light Sensor
    ///////////////////////////////////////////////////////

	///////////////////////////////////////////////////////
    //     Start of Accelerometer Sensor
    ///////////////////////////////////////////////////////
    void setAccelTolerance() {
        // Picks the pass box by product name first, with board versions TP10 and TP20 separating
        // two boxes within one product family, then by sensor name, with a default box for
        // anything unmatched. With no accelerometer nothing is set, and the tolerances stay 0.
        if(mAccSensor != null){
            String strName = mAccSensor.getName();

            if (mModelName.equalsIgnoreCase("ef63s") ||
                      		mModelName.equalsIgnoreCase("ef63k") ||
                      		mModelName.equalsIgnoreCase("ef63l")) {

        		if(mBoardVer.equalsIgnoreCase("TP10") || mBoardVer.equalsIgnoreCase("TP20")) {
					Log.d("SensorTest4648Auto", "1. " + mModelName + ": " + strName + ", " + mBoardVer);              
        			ACCEL_TOLERANCE_X = 1.828f;
        			ACCEL_TOLERANCE_Y = 1.828f;
        			ACCEL_TOLERANCE_Z_MIN = 7.531f;
        			ACCEL_TOLERANCE_Z_MAX = 12.069f;
        		}else {
					Log.d("SensorTest4648Auto", "1. " + mModelName + ": " + strName + ", " + mBoardVer);
        			// For this family, board versions other than TP10 and TP20 get a narrower X
        			// range (±1.5827) but a wider Y range (±2.3667) and a tighter Z window.
        			ACCEL_TOLERANCE_X = 1.5827f;
        			ACCEL_TOLERANCE_Y = 2.3667f;
        			ACCEL_TOLERANCE_Z_MIN = 7.917f;
        			ACCEL_TOLERANCE_Z_MAX = 11.692f;
        		} 
			}else if (mModelName.equalsIgnoreCase("ef59s") ||
                      		mModelName.equalsIgnoreCase("ef59k") ||
                      		mModelName.equalsIgnoreCase("ef59l")||
                            mModelName.equalsIgnoreCase("ef60s") ||
					  		mModelName.equalsIgnoreCase("ef61k") ||
					  		mModelName.equalsIgnoreCase("ef62l")
				      ) {
				Log.d("SensorTest4648Auto", "2. " + mModelName + ": " + strName);              
    			ACCEL_TOLERANCE_X = 1.828f;
    			ACCEL_TOLERANCE_Y = 1.828f;
    			ACCEL_TOLERANCE_Z_MIN = 7.531f;
    			ACCEL_TOLERANCE_Z_MAX = 12.069f;
			}
		else
               	{
				// Sensor names are compared case-sensitively, unlike product names.
				if (strName.equals("LIS3DH")) {
					Log.d("SensorTest4648Auto", "3 : " + strName);
					ACCEL_TOLERANCE_X = 1.47f;
					ACCEL_TOLERANCE_Y = 1.47f;
					ACCEL_TOLERANCE_Z_MIN = 7.641f;  
					ACCEL_TOLERANCE_Z_MAX = 11.960f;
				} else if (strName.equals("MPU6050")) {
					Log.d("SensorTest4648Auto", "4 : " + strName);
					ACCEL_TOLERANCE_X = 1.47f;
					ACCEL_TOLERANCE_Y = 1.47f;
					ACCEL_TOLERANCE_Z_MIN = 7.641f;  
					ACCEL_TOLERANCE_Z_MAX = 11.960f;
				} else if (mModelName.equalsIgnoreCase("BLUEBIRD") ||
					   	   mModelName.equalsIgnoreCase("ef56s")	 ||
					       mModelName.equalsIgnoreCase("ef57k")	 ||
					       mModelName.equalsIgnoreCase("ef58l")) {
					Log.d("SensorTest4648Auto", "MSM8974 acc : " + strName);
    				ACCEL_TOLERANCE_X = 1.828f;
    				ACCEL_TOLERANCE_Y = 1.828f;
    				ACCEL_TOLERANCE_Z_MIN = 7.531f;
    				ACCEL_TOLERANCE_Z_MAX = 12.069f;
				} else {
					// Unmatched products and sensors get the same box as the listed families; the
					// vendor is fetched only so it can be logged.
					String strVender = mAccSensor.getVendor();
					Log.d("SensorTest4648Auto", "5. " + mModelName + ": sensor name : "  + strName
									+ "sensor vendor : " + strVender + " : unknown sensor name");
    				ACCEL_TOLERANCE_X = 1.828f;
    				ACCEL_TOLERANCE_Y = 1.828f;
    				ACCEL_TOLERANCE_Z_MIN = 7.531f;
    				ACCEL_TOLERANCE_Z_MAX = 12.069f;
				}
            }
        }
    }
    ///////////////////////////////////////////////////////
    //     End of Accelerometer Sensor
    ///////////////////////////////////////////////////////
}
