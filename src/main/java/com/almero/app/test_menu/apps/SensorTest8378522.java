/*
 * Runs an on-screen check of the accelerometer, magnetic, orientation, proximity, light and
 * gyroscope sensors, showing a pass/fail verdict for each one and an optional panel of live
 * readings. Sensor events go through onSensorChanged into getSensorData, which stores the latest
 * values and ORs each sensor's bit into a static running mask. displayResult and displayDetail
 * then turn those values, per-sensor event counts and tolerance windows into coloured labels. The
 * gyroscope self-test is driven by process_handler: isCheckSelfTest claims a run flag and locks
 * the exit button, then messages show a progress dialog, run gyroSelfTest, hide the dialog and
 * release the lock. gyroSelfTest removes every listener while the external test runs and registers
 * them again afterwards, and set_debug ties the proximity and light listeners to bits in a debug
 * system property.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.test_menu.R;
import com.almero.test.SensorTest.SensorID;
import com.almero.test.SensorTest.SensorTest;

/**
 * The activity is its own SensorEventListener, so every registerListener call passes this and
 * every event arrives in onSensorChanged.
 */
public class SensorTest8378522 extends Activity implements SensorEventListener {

    /**
     * Union of the bits this screen evaluates, computed in onCreate as 1|2|4|8|16|32 = 63. The
     * pressure bit 64 is left out, so a call driven by MASK_ALL never touches the pressure views.
     * The value stays 0 if onCreate finds no sensor service.
     */
    private static int MASK_ALL;
    /**
     * Each sensor has its own bit, so any set of sensors can be passed to displayResult and
     * displayDetail as one int mask.
     */
    private static final int MASK_ACCELEROMETER = 1;
    private static final int MASK_MAGNETIC = 2;
    private static final int MASK_ORIENTATION = 4;
    private static final int MASK_PROXIMITY = 8;
    private static final int MASK_LIGHT = 16;
    private static final int MASK_GYROSCOPE = 32;
    private static final int MASK_PRESSURE = 64;

    /**
     * Bits of the sensors that have delivered data. getSensorData ORs them in and nothing here
     * clears them. Because the field is static, the value outlives a new instance of the activity
     * in the same process.
     */
    private static int mRunningMask = 0;
    private static int mRunningCount = 0;
    /**
     * Number of events a sensor must deliver after onResume before displayResult grades it. The
     * per-sensor counters stop at this value.
     */
    private static final int RUNNING_COUNT = 3;
     private static boolean mLigChanged = false;

     private static float GYRO_THRESHOLD = 5.0f;
     private static boolean GYRO_X = false;
     private static boolean GYRO_Y = false;
     private static boolean GYRO_Z = false;

    // tolerance in sensor HW limited
    private float ACCEL_TOLERANCE_X;
    /**
     * The pass window requires X and Y to lie strictly between minus and plus their tolerance, and
     * Z to lie strictly between Z_MIN and Z_MAX. setAccelTolerance sets all four, and they stay
     * 0.0 when there is no accelerometer.
     */
    private float ACCEL_TOLERANCE_Y;
    private float ACCEL_TOLERANCE_Z_MIN;
    private float ACCEL_TOLERANCE_Z_MAX;

    private String mModelName;
    /**
     * Lux thresholds and their backlight values, used by displayDetail. A reading above the last
     * threshold reads one index past the end of the threshold array, so the backlight array needs
     * one more entry.
     */
    private int[] mAutoBrightnessLevels;
    private int[] mLcdBacklightValues;
    private String mBoardVer;

    private int mLightDebounce;
    private int mProximityDebounce;

    private float mLastLigX = -1;
    private float mLastLigY = -1;
    private float mLastLigZ = -1;

    private Button mBtnDetailRunning;
    private Button mBtnExit;
    public Button mBtnGyroUpdate;
    /**
     * True while a gyroscope self-test is claimed or running. isCheckSelfTest sets it, message
     * 1011 clears it, and both happen under the activity lock.
     */
    private boolean mGyrSelfTestRun = false;
    /**
     * Number of outstanding disables of the exit button. The button is clickable only when this is
     * back at 0.
     */
    private int mExit = 0;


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
    private TextView mTvGyrLbl;
    private TextView mTvGyrDev;
    private TextView mTvGyrRes;
    private TextView mTvPreLbl;
    private TextView mTvPreRes;

    private TextView mTvAcc;
    private TextView mTvAccX;
    private TextView mTvAccY;
    private TextView mTvAccZ;
    private TextView mTvMag;
    private TextView mTvMagX;
    private TextView mTvMagY;
    private TextView mTvMagZ;
    private TextView mTvOri;
    private TextView mTvOriX;
    private TextView mTvOriY;
    private TextView mTvOriZ;
    private TextView mTvPro;
    private TextView mTvProX;
    private TextView mTvProY;
    private TextView mTvProZ;
    private TextView mTvLig;
    private TextView mTvLigX;
    private TextView mTvLigY;
    private TextView mTvLigZ;
    private TextView mTvGyr;
    private TextView mTvGyrX;
    private TextView mTvGyrY;
    private TextView mTvGyrZ;
    private TextView mTvPre;
    private TextView mTvPreX;
    private TextView mTvPreY;
    private TextView mTvPreZ;
    private TextView mTvAccuracy;
    private TextView mTvAccuracyX;

    private Vibrator vib;

    /**
     * Events seen per sensor since the last onResume, capped at RUNNING_COUNT. displayResult only
     * reads the accelerometer and magnetic counters, and grades those sensors once their count
     * reaches 3.
     */
    private int mAccelChangedCount = 0;
    private int mMagneticChangedCount = 0;
    private int mGyroscopeChangedCount = 0;
    /**
     * Whether the detail panel is on. The DETAIL button toggles it, and displayDetail draws
     * nothing but blanks while it is false.
     */
    private boolean mDetailRunning = false;

    public SensorManager mSensorManager = null;
    public Sensor mAccSensor = null;
    public Sensor mMagSensor = null;
    public Sensor mOriSensor = null;
    public Sensor mGyrSensor = null;
    public Sensor mProSensor = null;
    public Sensor mLigSensor = null;
    public Sensor mPreSensor = null;
    /**
     * Last accuracy reported for the magnetic sensor, one of the SensorManager status values 0
     * (unreliable) to 3 (high).
     */
    private int mMagAccuracy = 0;
    private float mAccX = 0;
    private float mAccY = 0;
    private float mAccZ = 0;
    private float mMagX = 0;
    private float mMagY = 0;
    private float mMagZ = 0;
    private float mOriX = 0;
    private float mOriY = 0;
    private float mOriZ = 0;
    /**
     * Starts at 5, which is above the 2.0 NEAR threshold in displayResult. The screen therefore
     * shows FAR and does not vibrate before the first proximity event.
     */
    private float mProX = 5;
    private float mProY = 0;
    private float mProZ = 0;
    private float mLigX = 0;
    private float mLigY = 0;
    private float mLigZ = 0;
    private float mGyrX = 0;
    private float mGyrY = 0;
    private float mGyrZ = 0;
    private float mPreX = 0;
    private float mPreY = 0;
    private float mPreZ = 0;
    private float mMagIntensity = 0f;
    private float mAccIntensity = 0f;
    private float mProIntensity = 0f;
    private float mLigIntensity = 0f;

    /**
     * Records that vib.vibrate has been started. Repeated NEAR events then do not restart it, and
     * FAR, onPause and onStop know that a cancel is needed.
     */
    private boolean mVibRunning = false;

    private float[] mAccDiffBuf = new float[5];
    private int mAccDiffBufIndex = 0;
    private float[] mMagDiffBuf = new float[4];
    private int mMagDiffBufIndex = 0;
    private float[] mLigDiffBuf = new float[3];
    private int mLigDiffBufIndex = 0;

    /**
     * Return code of the gyroscope self-test. It is -1 until a test finishes, and displayResult
     * grades only 0 as OK.
     */
    public int mGyroResult = -1;
    public boolean is_in_progress = false;

    private int mGyrResult = 0;
    /**
     * Tells isCheckSelfTest which caller it serves. Only self_click also takes a disable of the
     * exit button.
     */
    final int self_click = 1;
    final int exit_click = 2;

    /**
     * Created without a Looper argument while the activity is constructed, so it is bound to the
     * main thread. Every message, including the blocking gyroSelfTest, runs there in the order it
     * was posted.
     */
    private Handler process_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1000: // show the progress dialog
                    // The check skips a second show when more than one start is queued.
                    if( !mWaitProgressBar.isShowing() )
                        mWaitProgressBar.show();
                    break;
                case 1001: // hide the progress dialog
                    mWaitProgressBar.dismiss();
                    break;
                case 1010: // run the gyroscope self-test
                    gyroSelfTest();
                    break;
                case 1011: // self-test finished
                    // Releases the exit-button disable and the run flag that
                    // isCheckSelfTest(self_click) took before the test.
                    SetDisableExitButton(true);
                    SetSelfTestRun(false);
                    break;
                default :
                    break;
            }
        }

    };
    /**
     * Built by initProgressDialog at the end of onCreate. Messages 1000 and 1001 expect it to
     * exist.
     */
    private ProgressDialog mWaitProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The model and board strings choose the accelerometer tolerances, the gyroscope sampling
        // rate and whether the rear_touch setting is changed during the self-test. They must be
        // read before setAccelTolerance runs.
        mModelName = SystemProperties.get("ro.build.product");
        mBoardVer = SystemProperties.get("ro.product.board_ver");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Everything below, including setContentView and every view lookup, happens only when a
        // sensor service is available.
        if(mSensorManager != null) {
            // getDefaultSensor returns null when a type is missing. Here that is only logged, and
            // onPause checks each sensor for null before unregistering it.
            mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if(mAccSensor == null) Log.d("SensorTest8378522", "Accelerometer does not exist");
            mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if(mMagSensor == null) Log.d("SensorTest8378522", "Magnetic does not exist");
            mOriSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if(mOriSensor == null) Log.d("SensorTest8378522", "Orientation does not exist");
            mProSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if(mProSensor == null) Log.d("SensorTest8378522", "Proximity does not exist");
            mLigSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if(mLigSensor == null) Log.d("SensorTest8378522", "Light sensor does not exist");
            mGyrSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if(mGyrSensor == null) Log.d("SensorTest8378522", "Gyroscope does not exist");

            // Computed here rather than in a field initialiser, so it is 0 until the sensor
            // service is found.
            MASK_ALL = MASK_ACCELEROMETER | MASK_MAGNETIC | MASK_ORIENTATION
                    | MASK_PROXIMITY | MASK_LIGHT | MASK_GYROSCOPE ;

            setContentView(R.layout.sensortest);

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
            mTvGyrLbl = (TextView)findViewById(R.id.tv_gyr_lbl);
            mTvGyrDev = (TextView)findViewById(R.id.tv_gyr_dev);
            mTvGyrRes = (TextView)findViewById(R.id.tv_gyr_res);

            // Needs mAccSensor, mModelName and mBoardVer, which are all assigned above.
            setAccelTolerance();

            mBtnDetailRunning = (Button)findViewById(R.id.btn_detail);
            mBtnDetailRunning.setText("DETAIL ...");
            // Toggles the detail panel. Turning it on redraws every sensor in MASK_ALL from the
            // stored values. Turning it off passes mask 0, which blanks every detail view.
            mBtnDetailRunning.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (mDetailRunning) {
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

            mBtnGyroUpdate = (Button)findViewById(R.id.btn_gyroupdate);
            mBtnGyroUpdate.setText("UPDATE");
            mBtnGyroUpdate.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // run the gyroscope self-test again
                    if((mGyrSensor != null) && (isCheckSelfTest(self_click) == true)){
                        // Same sequence as in onResume: the dialog is shown now and the test runs
                        // 300 ms later, so message 1000 is always handled first. Any pending 1010
                        // is removed so only one run is queued, and while a test is claimed
                        // isCheckSelfTest returns false and the press does nothing.
                        process_handler.sendEmptyMessage(1000);
                        if(process_handler.hasMessages(1010))
                            process_handler.removeMessages(1010);
                        process_handler.sendEmptyMessageDelayed(1010,300);
                    }
                }
            });

            // The detail views are looked up once here and then reused by displayDetail on every
            // event.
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
            mTvOri = (TextView)findViewById(R.id.tv_det_ori);
            mTvOriX = (TextView)findViewById(R.id.tv_det_ori_x);
            mTvOriY = (TextView)findViewById(R.id.tv_det_ori_y);
            mTvOriZ = (TextView)findViewById(R.id.tv_det_ori_z);
            mTvPro = (TextView)findViewById(R.id.tv_det_pro);
            mTvProX = (TextView)findViewById(R.id.tv_det_pro_x);
            mTvProY = (TextView)findViewById(R.id.tv_det_pro_y);
            mTvProZ = (TextView)findViewById(R.id.tv_det_pro_z);
            mTvLig = (TextView)findViewById(R.id.tv_det_lig);
            mTvLigX = (TextView)findViewById(R.id.tv_det_lig_x);
            mTvLigY = (TextView)findViewById(R.id.tv_det_lig_y);
            mTvLigZ = (TextView)findViewById(R.id.tv_det_lig_z);
            mTvGyr = (TextView)findViewById(R.id.tv_det_gyr);
            mTvGyrX = (TextView)findViewById(R.id.tv_det_gyr_x);
            mTvGyrY = (TextView)findViewById(R.id.tv_det_gyr_y);
            mTvGyrZ = (TextView)findViewById(R.id.tv_det_gyr_z);

            // Loads the brightness tables that displayDetail reads for light readings, before any
            // reading arrives.
            setAutoBrightnessTable();

            mLastLigX = -1;
            mLastLigY = -1;
            mLastLigZ = -1;

            mBtnExit = (Button)findViewById(R.id.btn_exit);
            mBtnExit.setText("EXIT");
            // Exit is refused while a self-test holds the run flag. SetDisableExitButton also
            // makes the button unclickable for that time.
            mBtnExit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isCheckSelfTest(exit_click))
                        finish();
                }
            });

            vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            // Must run before onResume posts message 1000, which shows this dialog.
            initProgressDialog();
        }
    }

    /**
     * Reference-counted lock on the exit button: false adds one disable and true removes one, and
     * clickability changes only when the count moves between 0 and 1. Example: two disables leave
     * mExit at 2, and one enable brings it to 1 with the button still unclickable until the second
     * enable.
     */
    public void SetDisableExitButton(boolean enable) {
        synchronized (this) {
            if(enable == false){
                mExit++;
                Log.e("SensorTest8378522","SetDisableExitButton : disable click [ mExit :" + mExit + "]");
                if(mExit == 1) {
                     mBtnExit.setClickable(false);
                }else{
                     Log.e("SensorTest8378522","#####SetDisableExitButton : disable click [ mExit :" + mExit + "]");
                }
            } else{
                mExit--;
                Log.e("SensorTest8378522","SetDisableExitButton : enable click [ mExit :" + mExit + "]");
                if(mExit == 0) {
                     mBtnExit.setClickable(true);
                } else{
                     Log.e("SensorTest8378522","#####SetDisableExitButton : enable click [ mExit :" + mExit + "]");
                }
            }
        }
    }
    /**
     * Written under the activity lock so that it pairs with the read in isCheckSelfTest.
     */
    public void SetSelfTestRun(boolean en){
        synchronized(this){
            mGyrSelfTestRun = en;
        }
    }

    /**
     * If no self-test is claimed, claims the run flag and returns true, and for self_click also
     * takes one exit disable, which message 1011 releases later. If a test is already claimed,
     * returns false. With exit_click the flag is set as well, just before the caller finishes the
     * activity.
     */
    public boolean isCheckSelfTest(int flag){
        synchronized(this) {
            boolean isCheckSelfTest= true;

            if (mGyrSelfTestRun == false) {
                isCheckSelfTest= true;
                // The nested synchronized(this) blocks in SetSelfTestRun and SetDisableExitButton
                // do not deadlock, because Java monitors are reentrant.
                SetSelfTestRun(isCheckSelfTest);
                if(flag == self_click){
                    SetDisableExitButton(false);
                }
            } else{
                isCheckSelfTest= false;
            }

            return isCheckSelfTest;
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same guard as the EXIT button, so it is ignored while a self-test is
        // claimed.
        if(isCheckSelfTest(exit_click))
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SensorTest8378522", "__onResume__");

        synchronized (this) {

            // The counters restart on each resume, so a sensor needs RUNNING_COUNT new events
            // before its verdict is computed again.
            mAccelChangedCount = 0;
            if (!mSensorManager.registerListener(this, mAccSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                Log.e("SensorTest8378522", "registerListener failed");
            }

            mMagneticChangedCount = 0;
            // The magnetic sensor uses the faster GAME rate, so its three counted events arrive
            // sooner.
            if (!mSensorManager.registerListener(this, mMagSensor, SensorManager.SENSOR_DELAY_GAME)) {
                Log.e("SensorTest8378522", "registerListener failed");
            }

            if (!mSensorManager.registerListener(this, mOriSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                Log.e("SensorTest8378522", "registerListener failed");
            }

            mProximityDebounce = 0;
            // Sets bit 8 of sys.sns.debug before registering proximity. onPause and gyroSelfTest
            // clear it again.
            set_debug(8, 1);
            if (!mSensorManager.registerListener(this, mProSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                Log.e("SensorTest8378522", "registerListener failed");
            }

            // This check passes whenever onCreate has computed MASK_ALL, because that value always
            // includes the light and gyroscope bits.
            if ((MASK_ALL & MASK_LIGHT) > 0) {
                set_debug(5, 1);
                mLightDebounce = 0;
                if (!mSensorManager.registerListener(this, mLigSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                    Log.e("SensorTest8378522", "registerListener failed");
                }
            }

            if ((MASK_ALL & MASK_GYROSCOPE) > 0) {
                mGyroscopeChangedCount = 0;
                // One group of models samples the gyroscope at the GAME rate; all other models use
                // NORMAL. gyroSelfTest repeats the same choice when it registers again.
                if (mModelName.equalsIgnoreCase("EF59S") || mModelName.equalsIgnoreCase("EF59K") || mModelName.equalsIgnoreCase("EF59L")) {
                    if (!mSensorManager.registerListener(this, mGyrSensor, SensorManager.SENSOR_DELAY_GAME)) {
                        Log.e("SensorTest8378522", "registerListener failed");
                    }
                } else if (!mSensorManager.registerListener(this, mGyrSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                    Log.e("SensorTest8378522", "registerListener failed");
                }
            }
        }

        // A self-test starts on every resume when a gyroscope exists and no test is claimed.
        // isCheckSelfTest also disables exit until message 1011 arrives.
        if((mGyrSensor != null) && (isCheckSelfTest(self_click) == true)){
            process_handler.sendEmptyMessage(1000);

            if(process_handler.hasMessages(1010))
                process_handler.removeMessages(1010);

            process_handler.sendEmptyMessageDelayed(1010, 300);
        }

        // Draws the verdicts for every sensor in MASK_ALL from the stored values before new events
        // arrive.
        displayResult(MASK_ALL);
        displayDetail(MASK_ALL);
        Log.d("SensorTest8378522", "__onResume end~~~~~~");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("SensorTest8378522", "__onPause__");
        // Each listener is removed only for sensors that exist. The debug bits set in onResume are
        // cleared along with proximity and light.
        synchronized (this) {
            if (mAccSensor != null) {
                mSensorManager.unregisterListener(this, mAccSensor);
            }
            if (mMagSensor != null) {
                mSensorManager.unregisterListener(this, mMagSensor);
            }
            if (mOriSensor != null) {
                mSensorManager.unregisterListener(this, mOriSensor);
            }
            if (mProSensor != null) {
                set_debug(8, 0);
                mSensorManager.unregisterListener(this, mProSensor);
            }
            if (mLigSensor != null) {
                set_debug(5, 0);
                mSensorManager.unregisterListener(this, mLigSensor);
            }
            if (mGyrSensor != null) {
                mSensorManager.unregisterListener(this, mGyrSensor);
            }
            if (mPreSensor != null) {
                mSensorManager.unregisterListener(this, mPreSensor);
            }
        }

        // A vibration started by a NEAR reading would otherwise continue after the screen is
        // paused.
        if (mVibRunning) {
            vib.cancel();
            mVibRunning = false;
        }
        Log.d("SensorTest8378522", "__onPause end~~~~~~");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("SensorTest8378522", "__onStart__");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("SensorTest8378522", "__onStop__");
        // Repeats the cancel from onPause. It does nothing there if onPause already cleared
        // mVibRunning.
        if(mVibRunning){
            vib.cancel();
            mVibRunning = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only the magnetic sensor's accuracy is kept. It decides the magnetic device text and the
        // accuracy colour in the detail panel.
        switch (sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD: // magnetic accuracy
                mMagAccuracy = accuracy;
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // mask stays 0 for any other sensor type. displayResult then draws nothing, and
        // displayDetail blanks the detail views.
        int mask = 0;
        synchronized (this) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // The counter stops at RUNNING_COUNT (3), so it cannot overflow during a long
                    // session.
                    if (mAccelChangedCount < RUNNING_COUNT) mAccelChangedCount++;
                    getSensorData(MASK_ACCELEROMETER, event.values[0], event.values[1], event.values[2]);
                    mask = MASK_ACCELEROMETER;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    if (mMagneticChangedCount < RUNNING_COUNT) mMagneticChangedCount++;
                    getSensorData(MASK_MAGNETIC, event.values[0], event.values[1], event.values[2]);
                    mask = MASK_MAGNETIC;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    if (mGyroscopeChangedCount < RUNNING_COUNT) mGyroscopeChangedCount++;
                    getSensorData(MASK_GYROSCOPE, event.values[0], event.values[1], event.values[2]);
                    mask = MASK_GYROSCOPE;
                    break;
                case Sensor.TYPE_ORIENTATION:
                    getSensorData(MASK_ORIENTATION, event.values[0], event.values[1], event.values[2]);
                    mask = MASK_ORIENTATION;
                    break;
                case Sensor.TYPE_PROXIMITY:
                    getSensorData(MASK_PROXIMITY, event.values[0], event.values[1], event.values[2]);
                    mask = MASK_PROXIMITY;
                    break;
                case Sensor.TYPE_LIGHT:
                    getSensorData(MASK_LIGHT, event.values[0], event.values[1], event.values[2]);
                    mask = MASK_LIGHT;
                    break;
                case Sensor.TYPE_PRESSURE:
                    getSensorData(MASK_PRESSURE, event.values[0], event.values[1], event.values[2]);
                    mask = MASK_PRESSURE;
                    break;
            }
            // Only the views of the sensor that fired are redrawn, under the same lock that guards
            // the stored values.
            displayResult(mask);
            displayDetail(mask);
        }
    }

    /**
     * Stores the latest x, y and z of the sensor named by one MASK_* value and ORs its bit into
     * mRunningMask. onSensorChanged passes the first three entries of event.values for every type.
     */
    private void getSensorData(int sensor, float x, float y, float z ) {
        boolean unchanged;
        int next_mask;
        switch (sensor) {
            case MASK_ACCELEROMETER:
                // Example: the fields start at 0, so a first reading of (0.1, 0.0, 9.8) differs
                // and marks the accelerometer running. A sensor stuck at (0, 0, 0) is never
                // marked.
                unchanged = ((mAccX == x) && (mAccY == y) && (mAccZ == z));
                // the accelerometer only counts as running once its values change
                next_mask = unchanged ? 0 : MASK_ACCELEROMETER;
                mAccX = x; mAccY = y; mAccZ = z;
                mRunningMask |= next_mask;
                break;
            case MASK_MAGNETIC:
                next_mask = MASK_MAGNETIC;
                mMagX = x; mMagY = y; mMagZ = z;
                mRunningMask |= next_mask;
                break;
            case MASK_ORIENTATION:
                next_mask = MASK_ORIENTATION;
                mOriX = x; mOriY = y; mOriZ = z;
                mRunningMask |= next_mask;
                break;
            case MASK_PROXIMITY:
                next_mask = MASK_PROXIMITY;
                mProX = x; mProY = y; mProZ = z;
                mRunningMask |= next_mask;
                break;
            case MASK_LIGHT:
                    // mLigChanged records whether this light reading differs from the previous
                    // one. The comparison has to happen before the fields are overwritten below.
                    if ((mLigX==x)&&(mLigY==y)&&(mLigZ==z))  {
                        mLigChanged = false;
                    }
                    else {
                        mLigChanged = true;
                    }
                next_mask = MASK_LIGHT;
                mLigX = x; mLigY = y; mLigZ = z;
                mRunningMask |= next_mask;
                break;
            default:
                break;
            case MASK_GYROSCOPE:
                next_mask = MASK_GYROSCOPE;
                mGyrX = x; mGyrY = y; mGyrZ = z;
                mRunningMask |= next_mask;
                // no break: falls through to the pressure case
            case MASK_PRESSURE:
                // Reached from a pressure event and also from the gyroscope case above. A
                // gyroscope event therefore copies its values into the pressure fields too and
                // sets the pressure bit.
                next_mask = MASK_PRESSURE;
                mPreX = x; mPreY = y; mPreZ = z;
                mRunningMask |= next_mask;
                break;
        }
    }

    /**
     * Sets the label, device and result views of each sensor in mask from the stored values.
     * not_running is MASK_ALL minus mRunningMask: with only the accelerometer and magnetic sensor
     * running (3) it is 63 - 3 = 60, so proximity, light and gyroscope count as not running.
     */
    private void displayResult(int mask) {
        int chk_accel, chk_pro, chk_lig, chk_gyr, chk_pre;
        int not_running = MASK_ALL - mRunningMask;
        if ((mask & MASK_ACCELEROMETER) > 0) {
            mTvAccLbl.setText("Accelerometer");
            mTvAccLbl.setTextColor(Color.argb(255, 255, 255, 255)); // white
            // chk_accel is 0 when the values never changed and 1 when they did, and it becomes 2
            // when the reading also falls inside the tolerance window. A value of 0 with an
            // out-of-window reading matches no case below, so the previous text stays.
            chk_accel = ((not_running & MASK_ACCELEROMETER) > 0) ? 0 : 1;
            if (mAccelChangedCount >= RUNNING_COUNT) {
                // Example with the common window of ±1.828 and 7.531..12.069: (0.3, -0.2, 9.8)
                // passes, and (0.3, -0.2, 6.5) fails on Z. The comparisons are strict, so X =
                // 1.828 also fails.
                if ((mAccX > (ACCEL_TOLERANCE_X * -1.0f)) && (mAccX < ACCEL_TOLERANCE_X)
                        && (mAccY > (ACCEL_TOLERANCE_Y * -1.0f)) && (mAccY < ACCEL_TOLERANCE_Y)
                        && (mAccZ > (ACCEL_TOLERANCE_Z_MIN)) && (mAccZ < ACCEL_TOLERANCE_Z_MAX)) {
                    chk_accel = 2;
                }
                switch (chk_accel) {
                    case 1: // NG
                        mTvAccDev.setText("(NG)");
                        mTvAccDev.setTextColor(Color.argb(255, 255, 0, 0));
                        mTvAccRes.setText("[FAIL]");
                        mTvAccRes.setTextColor(Color.argb(255, 255, 0, 0));
                        break;
                    case 2: // OK
                        mTvAccDev.setText("(OK)");
                        mTvAccDev.setTextColor(Color.argb(255, 0, 0, 255));
                        mTvAccRes.setText("[PASS]");
                        mTvAccRes.setTextColor(Color.argb(255, 0, 0, 255));
                        break;
                }
            } else {
                mTvAccDev.setText("(NO)");
                mTvAccDev.setTextColor(Color.argb(255, 255, 0, 0));
                mTvAccRes.setText("[FAIL]");
                mTvAccRes.setTextColor(Color.argb(255, 255, 0, 0));
            }
        }

        if ((mask & MASK_MAGNETIC) > 0) {
            mTvMagLbl.setText("MagneticField");
            mTvMagLbl.setTextColor(Color.argb(255, 255, 255, 255)); // white
            // After three magnetic events the result text is [PASS] either way. The device text
            // shows OK only when the last accuracy is above 0. Before three events, NO/FAIL is
            // drawn only if no magnetic data has arrived at all; otherwise the previous text
            // stays.
            if (mMagneticChangedCount >= RUNNING_COUNT) {
                if (mMagAccuracy > 0) {
                    mTvMagDev.setText("(OK)");
                    mTvMagDev.setTextColor(Color.argb(255, 0, 0, 255));
                    mTvMagRes.setText("[PASS]");
                    mTvMagRes.setTextColor(Color.argb(255, 0, 0, 255));
                } else {
                    mTvMagDev.setText("(NG)");
                    mTvMagDev.setTextColor(Color.argb(255, 0, 0, 255));
                    mTvMagRes.setText("[PASS]");
                    mTvMagRes.setTextColor(Color.argb(255, 0, 0, 255));
                }
            } else if((not_running & MASK_MAGNETIC) > 0) {
                mTvMagDev.setText("(NO)");
                mTvMagDev.setTextColor(Color.argb(255, 255, 0, 0));
                mTvMagRes.setText("[FAIL]");
                mTvMagRes.setTextColor(Color.argb(255, 255, 0, 0));
            }
        } 

        if ((mask & MASK_PROXIMITY) > 0) {
            // Readings below 2.0 count as NEAR and start one long vibration of 0xFFFF ms; FAR
            // cancels it. Example: 0.0 gives NEAR and 5.0 gives FAR.
            chk_pro = (mProX < 2.0f) ? 2 : 0;
            mTvProLbl.setText("Proximity");
            mTvProLbl.setTextColor(Color.argb(255, 255, 255, 255)); // white
                switch (chk_pro) {
                    case 0: // FAR
                        mTvProRes.setText("[FAR]");
                        mTvProRes.setTextColor(Color.argb(255, 255, 0, 0));
                        if (mVibRunning) {
                            vib.cancel();
                            mVibRunning = false;
                        }
                        break;
                    case 2: // NEAR
                        mTvProRes.setText("[NEAR]");
                        mTvProRes.setTextColor(Color.argb(255, 0, 0, 255));
                        if (!mVibRunning) {
                            vib.vibrate(0xFFFF);
                            mVibRunning = true;
                        }
                        break;
                }

        }

        if ((mask & MASK_LIGHT) > 0) {
            // Blue only when 0 < lux <= 30, red otherwise, and the raw lux value is shown in both
            // cases. Example: 25 is blue, while 0 and 31 are red.
            chk_lig = ((mLigX <= 30f) && (mLigX > 0f)) ? 2 : 0;
            mTvLigLbl.setText("Light");
            mTvLigLbl.setTextColor(Color.argb(255, 255, 255, 255));

                switch (chk_lig) {
                    case 0:
                        mTvLigRes.setText("["+ mLigX + "]");
                        mTvLigRes.setTextColor(Color.argb(255, 255, 0, 0));
                        break;
                    case 2:
                        mTvLigRes.setText("["+mLigX+"]");
                        mTvLigRes.setTextColor(Color.argb(255, 0, 0, 255));
                        break;
                }
        }

        if ((mask & MASK_GYROSCOPE) > 0) {
            // A gyroscope that is not running gets NO/FAIL. Once data flows, the verdict comes
            // from the self-test: 0 is OK, and any other code, including the initial -1, is NG.
            if ((not_running & MASK_GYROSCOPE) > 0) {
                chk_gyr = 0;
            } else if (mGyroResult == 0) {
                chk_gyr = 2;
            } else {
                chk_gyr = 1;
            }

            mTvGyrLbl.setText("Gyroscope");
            mTvGyrLbl.setTextColor(Color.argb(255, 255, 255, 255)); // white

            switch (chk_gyr) {
                case 0: // NO INS
                    mTvGyrDev.setText("(NO)");
                    mTvGyrDev.setTextColor(Color.argb(255, 255, 0, 0));
                    mTvGyrRes.setText("[FAIL]");
                    mTvGyrRes.setTextColor(Color.argb(255, 255, 0, 0));
                    break;
                case 1: // NG
                    mTvGyrDev.setText("(NG)");
                    mTvGyrDev.setTextColor(Color.argb(255, 255, 0, 0));
                    mTvGyrRes.setText("[PASS]");
                    mTvGyrRes.setTextColor(Color.argb(255, 255, 0, 0));
                    break;
                case 2: // OK
                    mTvGyrDev.setText("(OK)");
                    mTvGyrDev.setTextColor(Color.argb(255, 0, 0, 255));
                    mTvGyrRes.setText("[PASS]");
                    mTvGyrRes.setTextColor(Color.argb(255, 0, 0, 255)); 
                     break;
            }

        }

        if ((mask & MASK_PRESSURE) > 0) {
            chk_pre = ((not_running & MASK_PRESSURE) > 0) ? 0 : 2;

            mTvPreLbl.setText("Pressure");
            mTvPreLbl.setTextColor(Color.argb(255, 255, 255, 255)); // white

            switch (chk_pre) {
                case 0: // NO INS
                    mTvPreRes.setText("[FAIL]");
                    mTvPreRes.setTextColor(Color.argb(255, 255, 0, 0));
                    break;
                case 2: // OK
                    mTvPreRes.setText("[PASS]");
                    mTvPreRes.setTextColor(Color.argb(255, 0, 0, 255));
                    break;
            }

        }
    }

    /**
     * Fills the detail panel for the sensors in mask while the panel is on. It blanks every detail
     * view when the panel is off or mask is 0.
     */
    private void displayDetail(int mask) {
        if (mDetailRunning) {
            if ((mask & MASK_ACCELEROMETER) > 0) {
                mTvAcc.setText("Accelerometer");
                mTvAccX.setText(String.format("%.1f", mAccX));
                mTvAccY.setText(String.format("%.1f", mAccY));
                mTvAccZ.setText(String.format("%.1f", mAccZ));
            }
            if ((mask & MASK_MAGNETIC) > 0) {
                mTvAccuracy.setText("Accuracy");
                mTvAccuracyX.setText(String.valueOf(mMagAccuracy));
                // Colours for accuracy 0 to 3 are red, white, blue and green. Any other value
                // keeps the previous colour.
                if (mMagAccuracy == 0) {
                    mTvAccuracyX.setTextColor(Color.argb(255, 255, 0, 0)); //red
                } else if (mMagAccuracy == 1) {
                    mTvAccuracyX.setTextColor(Color.argb(255, 255, 255, 255)); // white
                } else if (mMagAccuracy == 2) {
                    mTvAccuracyX.setTextColor(Color.argb(255, 0, 0, 255)); // blue
                } else if (mMagAccuracy == 3) {
                    mTvAccuracyX.setTextColor(Color.argb(255, 0, 255, 0)); // green
                }
                mTvMag.setText("Magneticfield");
                mTvMagX.setText(String.format("%.1f", mMagX));
                mTvMagY.setText(String.format("%.1f", mMagY));
                mTvMagZ.setText(String.format("%.1f", mMagZ));
            }
            if ((mask & MASK_ORIENTATION) > 0) {
                mTvOri.setText("Orientation");
                // Headings within 5 degrees of 0/360 are shown in green.
                if (((mOriX)<5.0f)||((mOriX)> 355.0f)) {
                    mTvOriX.setTextColor(Color.argb(255, 0, 255, 0));
                }
                else   {
                    mTvOriX.setTextColor(Color.argb(255, 255, 255, 255));
                }
                mTvOriX.setText(String.format("%.1f", mOriX));
                mTvOriY.setText(String.format("%.1f", mOriY));
                mTvOriZ.setText(String.format("%.1f", mOriZ));
            }

            if ((mask & MASK_PROXIMITY) > 0) {
                mTvPro.setText("Proximity");
                mTvProX.setText(String.format("%.0f", mProX));
                mTvProY.setText(String.format("%.0f", mProY));
                mTvProZ.setText(String.format("%.0f", mProZ));
            }
            if ((mask & MASK_LIGHT) > 0) {
                // Finds the brightness step for the current lux. Step i+1 covers [levels[i-1],
                // levels[i]) and step 1 covers [0, levels[0]). With the built-in tables, lux 200
                // stops at i = 2 (150 <= 200 < 300), giving brightness 100 and step 3. Lux 20000
                // passes every threshold, so i = len = 10 reads the extra last value 220 with step
                // 11. A negative reading matches no interval and also ends at the last value.
                int brightness = 0;
                int step = 0;
                int len = mAutoBrightnessLevels.length;
                int i;
                for (i = 0; i < len; i++) {
                    if (i == 0) {
                        if (mLigX >= 0 && mLigX < mAutoBrightnessLevels[i]) {
                            brightness = mLcdBacklightValues[i];
                            break;
                        }
                    } else {
                        if (mLigX >= mAutoBrightnessLevels[i - 1] && mLigX < mAutoBrightnessLevels[i]) {
                            brightness = mLcdBacklightValues[i];
                            break;
                        }
                    }
                }

                if (i == len) {
                    brightness = mLcdBacklightValues[i];
                    step = i + 1;
                } else {
                    step = i + 1;
                }

                mTvLig.setText("Light");
                // Shows [backlight,step] followed by the lux rounded to a whole number.
                mTvLigX.setText("[" + brightness + "," + step + "]" + String.format("%.0f", mLigX) + "  ");
                mTvLigY.setText(String.format("%.0f", mLigY));
                mTvLigZ.setText(String.format("%.0f", mLigZ));
            }
            if ((mask & MASK_GYROSCOPE) > 0) {
                mTvGyr.setText("Gyroscope");

                // Only positive rates above 0.0349 turn white. The sign is kept, so a negative
                // rate of any size stays blue.
                if (mGyrX > 0.0349f) //over 2 degree
                    mTvGyrX.setTextColor(Color.argb(255,255,255,255));
                else 
                    mTvGyrX.setTextColor(Color.argb(255,0,0,255));

                 if (mGyrY > 0.0349f) 
                    mTvGyrY.setTextColor(Color.argb(255,255,255,255));
                else                     
                    mTvGyrY.setTextColor(Color.argb(255,0,0,255));

                if (mGyrZ > 0.0349f) 
                    mTvGyrZ.setTextColor(Color.argb(255,255,255,255));
                else 
                   mTvGyrZ.setTextColor(Color.argb(255,0,0,255));

                mTvGyrX.setText(String.format("%.4f", mGyrX));
                mTvGyrY.setText(String.format("%.4f", mGyrY));
                mTvGyrZ.setText(String.format("%.4f", mGyrZ));

            }

            if ((mask & MASK_PRESSURE) > 0) {
                mTvPre.setText("Pressure");
                mTvPreX.setText(String.format("%.0f", mPreX));
                mTvPreY.setText(String.format("%.0f", mPreY));
                mTvPreZ.setText(String.format("%.0f", mPreZ));
            }
        }

        // Also runs after the drawing above, so mask 0 blanks the panel even while detail mode is
        // on.
        if ((mask == 0)||(!mDetailRunning)) {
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
                mTvOri.setText("");
                mTvOriX.setText("");
                mTvOriY.setText("");
                mTvOriZ.setText("");
                mTvPro.setText("");
                mTvProX.setText("");
                mTvProY.setText("");
                mTvProZ.setText("");
                mTvLig.setText("");
                mTvLigX.setText("");
                mTvLigY.setText("");
                mTvLigZ.setText("");
                mTvGyr.setText("");
                mTvGyrX.setText("");
                mTvGyrY.setText("");
                mTvGyrZ.setText("");
        }
    }

    /**
     * Runs on the main thread as message 1010 and blocks it for at least two seconds of sleeps
     * plus the test itself. It stops every listener, runs the external self-test with retries,
     * dismisses the dialog, shows the code in a toast, registers the listeners again at the
     * onResume rates and posts 1011 to release the exit lock.
     */
    private void gyroSelfTest() {
        // Saved rear_touch value, restored at the end. It stays 0 when the setting does not exist.
        int current_rear_touch_enable = 0;
        SensorID    gyroid = new SensorID(SensorID.SensorType.GYRO, 0);

        if ((MASK_ALL & MASK_GYROSCOPE) > 0) {
            Log.d("SensorTest8378522", "gyroSelfTest");

            if (mSensorManager != null && mGyrSensor != null) {
                // For one group of models, the current user's rear_touch setting is saved and
                // forced to 0 while the test runs.
                if (mModelName.equalsIgnoreCase("EF56S") || mModelName.equalsIgnoreCase("EF59S") ||
                    mModelName.equalsIgnoreCase("EF59K") || mModelName.equalsIgnoreCase("EF59L") ||
                    mModelName.equalsIgnoreCase("EF60S") || mModelName.equalsIgnoreCase("EF61K") || mModelName.equalsIgnoreCase("EF62L")) {
                    try {
                        current_rear_touch_enable = Settings.System.getIntForUser(getContentResolver(), "rear_touch", UserHandle.USER_CURRENT);
                        Log.d("SensorTest8378522", "Rear touch 8378522 is "+ current_rear_touch_enable);
                    } catch (Settings.SettingNotFoundException e) {
                        Log.e("SensorTest8378522", "Not Found Exception:"+e);
                    }
                    Settings.System.putIntForUser(getContentResolver(), "rear_touch", 0, UserHandle.USER_CURRENT);
                    Log.d("SensorTest8378522", "Rear touch set to enalbed");
                }

                Log.d("SensorTest8378522", "disable all sensor");
                // Clears debug bits 8 and 5, and the unregister call without a sensor removes this
                // listener from every sensor at once. No events are delivered during the test.
                set_debug(8, 0);
                set_debug(5, 0);
                mSensorManager.unregisterListener(this);

                try {
                    Thread.sleep(1000);     
                } catch (InterruptedException e) {
                    
                }
                Log.d("SensorTest8378522", "gyroscope runSensorTest");
                // Allows up to RUNNING_COUNT further attempts after the first run.
                int count = RUNNING_COUNT;
                mGyroResult = SensorTest.runSensorTest(gyroid, SensorTest.DataType.PRIMARY, SensorTest.TestType.SELFTEST, true, true); 
                try {
                    Thread.sleep(1000);     
                } catch (InterruptedException e) {
                    
                }

                // retry while the self-test reports -12
                while (count > 0) {
                    // Example: if every attempt returns -12, the test runs 1 + 3 = 4 times with a
                    // one-second sleep after each, the loop ends with count at 0, and mGyroResult
                    // stays -12. Any other code stops the retries at once.
                    if ( mGyroResult == -12 ) {
                        Log.d("SensorTest8378522", "gyroscope runSensorTest retry : count = "+count);
                        mGyroResult = SensorTest.runSensorTest(gyroid, SensorTest.DataType.PRIMARY , SensorTest.TestType.SELFTEST, true, true); 
                        try {
                            Thread.sleep(1000);     
                        } catch (InterruptedException e) {
                        }
                        count--;
                    } else {
                        count = 0;
                    }
                }

                // Queued behind this method on the same thread, so the dialog closes only after
                // gyroSelfTest returns.
                process_handler.sendEmptyMessage(1001);
                Log.d("SensorTest8378522", "mGyroResult = " + mGyroResult);

                Toast.makeText(getApplicationContext(), "Gyro SelfTest Result=" + mGyroResult, Toast.LENGTH_SHORT).show();

                // Registration repeats onResume, but the change counters are not reset, so the
                // verdicts continue from the counts reached before the test.
                if (!mSensorManager.registerListener(this, mAccSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                    Log.e("SensorTest8378522", "registerListener failed");
                }

                if (!mSensorManager.registerListener(this, mMagSensor, SensorManager.SENSOR_DELAY_GAME)) {
                    Log.e("SensorTest8378522", "registerListener failed");
                }

                if (!mSensorManager.registerListener(this, mOriSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                    Log.e("SensorTest8378522", "registerListener failed");
                }

                set_debug(8, 1);
                if (!mSensorManager.registerListener(this, mProSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                    Log.e("SensorTest8378522", "registerListener failed");
                }

                if ((MASK_ALL & MASK_LIGHT) > 0) {
                    set_debug(5, 1);
                    if (!mSensorManager.registerListener(this, mLigSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                        Log.e("SensorTest8378522", "registerListener failed");
                    }
                }

                if ((MASK_ALL & MASK_GYROSCOPE) > 0) {
                    if (mModelName.equalsIgnoreCase("EF59S") || mModelName.equalsIgnoreCase("EF59K") || mModelName.equalsIgnoreCase("EF59L")) {
                        if (!mSensorManager.registerListener(this, mGyrSensor, SensorManager.SENSOR_DELAY_GAME)) {
                            Log.e("SensorTest8378522", "registerListener failed");
                        }
                    } else if (!mSensorManager.registerListener(this, mGyrSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                        Log.e("SensorTest8378522", "registerListener failed");
                    }
                }

                // Releases the exit-button disable and the run flag that isCheckSelfTest took
                // before the test.
                process_handler.sendEmptyMessage(1011);
            } else {
                return;
            }
        }
        // Redraws only the gyroscope views, using the new mGyroResult.
        displayResult(MASK_GYROSCOPE);
        if (mModelName.equalsIgnoreCase("EF56S") || mModelName.equalsIgnoreCase("EF59S") ||
            mModelName.equalsIgnoreCase("EF59K") || mModelName.equalsIgnoreCase("EF59L") ||
            mModelName.equalsIgnoreCase("EF60S") || mModelName.equalsIgnoreCase("EF61K") || mModelName.equalsIgnoreCase("EF62L")) {
            // Puts back the value read before the test; the same model check decides both the
            // change and the restore.
            Settings.System.putIntForUser(getContentResolver(), "rear_touch", current_rear_touch_enable, UserHandle.USER_CURRENT);
            Log.d("SensorTest8378522", "Rear touch reverse with first status");
        }
    }

    /**
     * Sets (onoff > 0) or clears bit number sensor in the decimal value of the system property
     * sys.sns.debug. An empty property counts as 0, and a non-numeric one makes Integer.parseInt
     * throw. Example: "33" with set_debug(8, 1) becomes 289, and set_debug(5, 0) then gives 257.
     */
    public void set_debug(int sensor, int onoff) {
        String debugstring;
        long debug = 0;

        debugstring = SystemProperties.get("sys.sns.debug");
        if (debugstring.length() > 0) {
            debug = (long)Integer.parseInt(debugstring);
        }
        if (onoff > 0) debug |= ((long)1 << sensor);
        else debug &= ~((long)1 << sensor);
        SystemProperties.set("sys.sns.debug", String.format("%d",debug));
    }

    /**
     * Chooses the accelerometer pass window. Checks run in this order: one model group, then two
     * accelerometer names, then a second model group. Anything else gets the common window of
     * ±1.828 with Z in 7.531..12.069. Only the first model group also looks at the board version,
     * and nothing is set when there is no accelerometer.
     */
    void setAccelTolerance() {
        if (mAccSensor != null) {
            String name = mAccSensor.getName();
            if ((mModelName.equalsIgnoreCase("ef63s")) ||(mModelName.equalsIgnoreCase("ef63k")) || (mModelName.equalsIgnoreCase("ef63l"))) {          
                if (mBoardVer.equalsIgnoreCase("TP10") || mBoardVer.equalsIgnoreCase("TP20")){
                    Log.d("SensorTest8378522", "1. " + mModelName + ": " + name + ", " + mBoardVer);
                    ACCEL_TOLERANCE_X = 1.828f;
                    ACCEL_TOLERANCE_Y = 1.828f;
                    ACCEL_TOLERANCE_Z_MIN = 7.531f;
                    ACCEL_TOLERANCE_Z_MAX = 12.069f;
                }
                else {
                    Log.d("SensorTest8378522", "1. " + mModelName + ": " + name + ", " + mBoardVer);
                    // Compared with the common window, X is narrower (1.5827), Y is wider (2.3667)
                    // and the Z band is tighter (7.917..11.692).
                    ACCEL_TOLERANCE_X = 1.5827f;
                    ACCEL_TOLERANCE_Y = 2.3667f;
                    ACCEL_TOLERANCE_Z_MIN = 7.917f;
                    ACCEL_TOLERANCE_Z_MAX = 11.692f;
                }
            }
            else if ((mModelName.equalsIgnoreCase("ef59s"))|| (mModelName.equalsIgnoreCase("ef59k")) || (mModelName.equalsIgnoreCase("ef59l")) ||
                (mModelName.equalsIgnoreCase("ef60s")) || (mModelName.equalsIgnoreCase("ef61k")) || (mModelName.equalsIgnoreCase("ef62l"))) {
                Log.d("SensorTest8378522", "2. " + mModelName + ": " + name);
                ACCEL_TOLERANCE_X = 1.828f;
                ACCEL_TOLERANCE_Y = 1.828f;
                ACCEL_TOLERANCE_Z_MIN = 7.531f;
                ACCEL_TOLERANCE_Z_MAX = 12.069f;
            }
            else if (name.equals("LIS3DH")) {
                Log.d("SensorTest8378522", "3 : " + name);
                ACCEL_TOLERANCE_X = 1.47f;
                ACCEL_TOLERANCE_Y = 1.47f;
                ACCEL_TOLERANCE_Z_MIN = 7.641f;
                ACCEL_TOLERANCE_Z_MAX = 11.96f;
            } else if (name.equals("MPU6050")) {
                Log.d("SensorTest8378522", "4 : " + name);
                ACCEL_TOLERANCE_X = 1.47f;
                ACCEL_TOLERANCE_Y = 1.47f;
                ACCEL_TOLERANCE_Z_MIN = 7.641f;
                ACCEL_TOLERANCE_Z_MAX = 11.96f;
            }
            else if ((mModelName.equalsIgnoreCase("BLUEBIRD")) || (mModelName.equalsIgnoreCase("ef56s")) || (mModelName.equalsIgnoreCase("ef57k")) || (mModelName.equalsIgnoreCase("ef58l"))) {
                Log.d("SensorTest8378522", "MSM8974 acc : " + name);
                ACCEL_TOLERANCE_X = 1.828f;
                ACCEL_TOLERANCE_Y = 1.828f;
                ACCEL_TOLERANCE_Z_MIN = 7.531f;
                ACCEL_TOLERANCE_Z_MAX = 12.069f;
            } else {
                String vendor = mAccSensor.getVendor();
                Log.d("SensorTest8378522", "5. " + mModelName + ": sensor name : " + name + "sensor vendor : " + vendor + " : unknown sensor name");
                ACCEL_TOLERANCE_X = 1.828f;
                ACCEL_TOLERANCE_Y = 1.828f;
                ACCEL_TOLERANCE_Z_MIN = 7.531f;
                ACCEL_TOLERANCE_Z_MAX = 12.069f;
            }
        }
    }

    /**
     * Loads the lux thresholds and backlight values from two system integer-array resources. If
     * either array is empty, both are replaced by built-in tables of 10 thresholds and 11 values,
     * which have the one-extra-entry shape that displayDetail reads.
     */
    void setAutoBrightnessTable() {
       int len = 0;
       Resources system = Resources.getSystem();
       
       // system resource ids of the auto-brightness tables
       mAutoBrightnessLevels = system.getIntArray(17235999);
       mLcdBacklightValues = system.getIntArray(17236000);
       len = mAutoBrightnessLevels.length;
       int ii = mLcdBacklightValues.length;
       Log.d("SensorTest8378522", len + " Step in auto brightness ");
       if(len == 0 || ii == 0)
       {
           Log.d("SensorTest8378522","It failed to load system resources. so it will execute static array initialization.");
           mAutoBrightnessLevels = new int[] { 10, 150, 300, 500, 600, 700, 1000, 4000, 8000, 12000 };
           mLcdBacklightValues = new int[] { 10, 25, 100, 112, 123, 127, 130, 135, 180, 205, 220};
       }
    }

    // initialize mWaitProgressBar.
    private void initProgressDialog() {
        // Drops any earlier dialog before a new one is built.
        if( mWaitProgressBar != null )
        {
            mWaitProgressBar = null;
            System.gc();
        }

       // The dialog cannot be cancelled, so back does not dismiss it during the self-test; only
       // message 1001 hides it.
       mWaitProgressBar = new ProgressDialog(this);
       mWaitProgressBar.setMessage("Please wait while testing...");
       mWaitProgressBar.setIndeterminate(true);
       mWaitProgressBar.setCancelable(false);
    }

}
