/*
 * Runs a touch golden-reference check through Sky_ctrl_drv and records its outcome. onCreate
 * prepares a default result intent and a log file under the external Touch directory. It also
 * builds a confirmation dialog whose text depends on an initial driver query. Confirming dims the
 * screen and starts a handler loop that polls the driver once a second until a pass or fail code
 * arrives. The outcome sets the caller's result, updates the label, stores a value through
 * Sky_access_nand and appends a timestamped PASS or FAIL line. stopTask, reached from Back or
 * onDestroy, ends polling and restores brightness if the check was still running.
 */
package com.almero.app.test_menu.apps.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;
import com.almero.framework.AlmeroIPowerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Func_TouchGoldenReference extends Activity {

	public static final String TOUCH_DIRECTORY = Environment.getExternalStorageDirectory() + "/Touch/";
	public File mTouchDirectory;
	public File mTouchFile;
	public String mTouchTime;

	/**
	 * True while polling may continue; a pass, a fail or stopTask clears it, after which
	 * mUpdateTimeTask no longer reschedules.
	 */
	boolean mGoldReference_flag;
	boolean mAlready_Success;
	/**
	 * Stays zero until startTask runs; stopTask uses it to tell whether brightness was ever
	 * lowered.
	 */
	long mStartTime;
	TextView goldreference_Result;
	private Sky_ctrl_drv msky_ctrl_drv;

	int resultDatas;
	Intent ret_Int;
	Sky_access_nand mSky_accessnand = new Sky_access_nand();

	private int mDelayed = 1000;
	private int mGoldReferencState = 0;
	private Handler mHandler = new Handler();;

	private static IPowerManager mPM;
	int mGoldReference_is_on = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.func_touch_goldenreference);

		mGoldReference_flag = true;
		mAlready_Success = false;

		int pos = (int)getIntent().getIntExtra("pos", 0);

		Log.e("Func_TouchGoldReference","pos + " + pos);

		Uri data = Uri.parse("content:// Function_GoldReference");
		ret_Int = new Intent(null, data);
		// Result code 0 with fail 0 is what the caller gets if the activity ends before any
		// outcome, for example after Cancel.
		ret_Int.putExtra("pos", pos);
		ret_Int.putExtra("fail", 0);
		setResult(0, ret_Int);

		mTouchDirectory = makeDirectory(TOUCH_DIRECTORY);
		mTouchFile = makeFile(mTouchDirectory, "GoldReference.txt");

		// Only mTouchFile can be null here, because makeFile returns null when the path is not a
		// directory.
		if(mTouchDirectory == null || mTouchFile == null) {
			Log.e("Func_TouchGoldReference","mTouchDirectory and mTouchFile can't create.");
			finish();
		}

		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Taken once here, so the line later written to the file records when the screen opened,
		// not when the result arrived.
		mTouchTime = sdfNow.format(date);

		msky_ctrl_drv = new Sky_ctrl_drv();
		goldreference_Result = (TextView)findViewById(R.id.goldreference_result);
		goldreference_Result.setText("WAITING");

		mPM = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));

		String message = getString(R.string.check_goldreference);
		AlertDialog.Builder ErrorDiag = new AlertDialog.Builder(this);
		// A negative value yields only a retest message and makes OK just close; values 0 to 3
		// choose one of four on/off text pairs; any other value shows only the base message.
		mGoldReference_is_on = msky_ctrl_drv.Sky_Ctrl_Touch(7006);
		ErrorDiag.setTitle("Gold Reference Test(" + mGoldReference_is_on + ")");
		Log.d("Func_TouchGoldReference","mGoldReference_is_on=" + mGoldReference_is_on);
		ErrorDiag.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(mGoldReference_is_on < 0) {
							finish();
						}
						else {
							try {
								// Brightness is overridden to 0 before polling; each pass or fail
								// branch, and stopTask while still polling, sets it back to 255.
								AlmeroIPowerManager.setTemporaryScreenBrightnessSettingOverride(mPM, 0);
							} catch (RemoteException e) {
							}
							startTask();
						}
					}
				});

		ErrorDiag.setNegativeButton("Cancel",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});

		ErrorDiag.setCancelable(true);
		// Dismissing the dialog with Back closes the activity like Cancel.
		ErrorDiag.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		if(mGoldReference_is_on < 0) {
			String retest = getString(R.string.touch_goldreference_retest);
			ErrorDiag.setMessage(retest);
		}
		else {
			switch(mGoldReference_is_on) {
				case 0:
					String touch_ic = getString(R.string.touch_ic_data_on);
					String func_flag = getString(R.string.func_flag_data_off);
					ErrorDiag.setMessage(touch_ic + func_flag + message);
					break;
				case 1:
					touch_ic = getString(R.string.touch_ic_data_on);
					func_flag = getString(R.string.func_flag_data_on);
					ErrorDiag.setMessage(touch_ic + func_flag + message);
					break;
				case 2:
					touch_ic = getString(R.string.touch_ic_data_off);
					func_flag = getString(R.string.func_flag_data_off);
					ErrorDiag.setMessage(touch_ic + func_flag + message);
					break;
				case 3:
					touch_ic = getString(R.string.touch_ic_data_off);
					func_flag = getString(R.string.func_flag_data_on);
					ErrorDiag.setMessage(touch_ic + func_flag + message);
					break;
				default:
					ErrorDiag.setMessage(message);
					break;
			}
		}
		ErrorDiag.show();
		ErrorDiag.create();
	}

	private Runnable mUpdateTimeTask = new Runnable(){
		public void run() {

				if(mGoldReference_flag){
					updateState();
				}
		    }

		private void updateState()
		{
			// Three cases are handled: 0, any bit of 0x80048 set, or exactly 0x170037; any other
			// value changes nothing and the poll repeats.
			resultDatas = msky_ctrl_drv.Sky_Ctrl_Touch(7002);
			Log.d("Func_TouchGoldReference","resultDatas=" + resultDatas);
			if(resultDatas == 0) {
				Toast.makeText(getApplicationContext(), "Start and LCD OFF", 0).show();
				msky_ctrl_drv.Sky_Ctrl_Touch(7001);
				mSky_accessnand.Access_nand_int_value(0x10007001, 57, 0);
			}
			else if((resultDatas & 0x80048) > 0) {
				try {
					AlmeroIPowerManager.setTemporaryScreenBrightnessSettingOverride(mPM, 255);
				} catch (RemoteException e) {
				}

				resultDatas = msky_ctrl_drv.Sky_Ctrl_Touch(7003);
				goldreference_Result.setText("FAIL");
				goldreference_Result.setTextColor(android.graphics.Color.RED);
				mSky_accessnand.Access_nand_int_value(0x10007001, 57, 0);
				mGoldReference_flag = false;
				// On fail the extra becomes 1 while the result code stays 0.
				ret_Int.putExtra("fail", 1);
				setResult(0, ret_Int);
				Toast.makeText(getApplicationContext(), "GoldReference is failed.", 0).show();
				mTouchTime = mTouchTime.concat(" FAIL\n");
				if(writeFile(mTouchFile,mTouchTime.getBytes()) == false) {
					Log.d("Func_TouchGoldReference","GoldReference data write function fail");
				}
			}
			else if(resultDatas == 0x170037) {
				try {
					AlmeroIPowerManager.setTemporaryScreenBrightnessSettingOverride(mPM, 255);
				} catch (RemoteException e) {
				}
				mSky_accessnand.Access_nand_int_value(0x10007001, 57, 1);
				goldreference_Result.setText("PASS");
				goldreference_Result.setTextColor(android.graphics.Color.BLUE);
				mGoldReference_flag = false;
				mAlready_Success = true;
				// -1 is Activity.RESULT_OK, so the caller sees success with fail still 0.
				setResult(-1, ret_Int);
				Toast.makeText(getApplicationContext(), "GoldReference is success.", 0).show();

				mTouchTime = mTouchTime.concat(" PASS\n");
				Log.d("Func_TouchGoldReference","GoldReference data write function fail");
				if(writeFile(mTouchFile,mTouchTime.getBytes()) == false) {
					Log.d("Func_TouchGoldReference","GoldReference data write function fail");
				}
			}

			// Because a pass or fail clears the flag, each run writes to the file at most once.
			if(mGoldReference_flag){
				mHandler.postDelayed(mUpdateTimeTask, mDelayed);
			}
		}
	};

	/**
	 * Returns the File even if mkdirs fails, so the result never signals a failed creation.
	 */
	private File makeDirectory(String dir_path){
		File dir = new File(dir_path);
		if (!dir.exists())
		{
			dir.mkdirs();
			Log.i("Func_TouchGoldReference","!dir.exists");
		}
		else
		{
			Log.i("Func_TouchGoldReference","dir.exists");
		}
		return dir;
	}

	/**
	 * Returns null only when dir is not a directory; otherwise returns the File whether or not
	 * createNewFile succeeded.
	 */
	private File makeFile(File dir, String file_path) {
		File file = null;
		boolean isSuccess = false;
		if (dir.isDirectory()) {
			file = new File(dir + "/" + file_path);
			if (file != null && !file.exists()) {
				Log.i("Func_TouchGoldReference","!file.exists");
				try {
					isSuccess = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					Log.i("Func_TouchGoldReference", "\ufffd\ufffd\ufffd\u03fb\ufffd \ufffd\ufffd\ufffd\ufffd = " + isSuccess);
				}
			} else {
				Log.i("Func_TouchGoldReference","file.exists");
			}
		}
		return file;
	}

	/**
	 * Appends so each outcome adds a line; returns true whenever the file exists and content is
	 * non-null, even if the write throws.
	 */
	private boolean writeFile(File file, byte[] file_content){
		if(file != null && file.exists() && file_content != null){
			FileOutputStream fos;
			try {// append to the existing file
				fos = new FileOutputStream(file, true);
				try {
					fos.write(file_content);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * Back on release stops polling and closes; every key-up is reported as consumed.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			stopTask();
			finish();
		}
		return true;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		stopTask();
	}

	void startTask() {
		mStartTime = System.currentTimeMillis();
		// Removing pending callbacks first keeps a repeated start from running two polling chains.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, mDelayed);
	}

	private void stopTask(){
		// Restores brightness only if polling started and no outcome has restored it yet.
		if(mGoldReference_flag && mStartTime != 0) {
			try {
				AlmeroIPowerManager.setTemporaryScreenBrightnessSettingOverride(mPM, 255);
			} catch (RemoteException e) {
			}
		}
		// Clearing the flag stops a run in progress from rescheduling, and removeCallbacks drops
		// the pending one.
		mGoldReference_flag = false;
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
}
