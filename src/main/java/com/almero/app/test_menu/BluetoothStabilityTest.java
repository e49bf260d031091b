/*
 * Runs an endless Bluetooth on/off cycle and shows the duration of the last transition with
 * running counts. onCreate issues an enable request and registers mBroadcastReceiver. On each
 * completed transition the receiver records the end time, updates the count through setTestResult
 * and requests the opposite state through setBluetoothOn, which records the start time. A final
 * state reached from an unexpected previous state starts a dumpstate capture and a handler check,
 * which may end the run through failResult. The screen text is saved to
 * bt_test/bt_StabilityTest_Result.txt on external storage by failResult and by the back key.
 */
package com.almero.app.test_menu;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class BluetoothStabilityTest extends Activity {
	/**
	 * Start times are taken in setBluetoothOn just after the request returns, and end times in the
	 * receiver. A duration therefore spans from the request to the final-state broadcast.
	 */
	private long e_startTime , e_endTime;
	private long d_startTime , d_endTime ;
	/**
	 * These count completed on and off transitions and only grow while the activity lives.
	 */
	private int btOnCount = 0;
	private int btOffCount = 0;
	private TextView text1;	
	private String path;
	
	private BluetoothAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bluetooth_stability_test);

		IntentFilter filter = new IntentFilter();

		text1 = (TextView) this.findViewById(R.id.TextView01);
		path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/bt_test";
		Log.e("btdev", "start");
		SystemClock.sleep(1500);
		Log.e("btdev", "end");
		// Without the TextView, the adapter is never touched and the receiver is never registered.
		if(text1 != null)
		{
			text1.setText("BT Stability Testing..\n\n");
			mAdapter = BluetoothAdapter.getDefaultAdapter();
			// Both branches end by requesting enable, so the cycle always starts with an on
			// transition. A phone without Bluetooth takes the first, where setBluetoothOn only logs.
			if(mAdapter == null || !mAdapter.isEnabled()){
				setBluetoothOn(true);
			}else{
				setBluetoothOn(false);
				SystemClock.sleep(3000);
				setBluetoothOn(true);
			}
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(mBroadcastReceiver, filter);
		}
	}
	
	// Toggles the adapter back and forth on every completed transition
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
				Log.i("Stability Test", "[BroadcastReceiver]ACTION_STATE_CHANGED !!\n\n");
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				int prestate = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_TURNING_OFF) {
					Log.i("Stability Test","[BroadcastReceiver]BluetoothAdapter.STATE_TUNNING_OFF !!\n\n");
				} else if (state == BluetoothAdapter.STATE_ON) {
					Log.i("Stability Test","[BroadcastReceiver]BluetoothAdapter.STATE_ON !!\n\n");
					// Only STATE_ON reached from STATE_TURNING_ON counts as a finished enable. It
					// is followed by a disable, which keeps the cycle going until the activity
					// closes.
					if(prestate==BluetoothAdapter.STATE_TURNING_ON)
					{
						e_endTime = System.currentTimeMillis();
						setTestResult(true);
						setBluetoothOn(false);
					}
					else
					{
						// An on state reached from any other previous state goes to the handler as
						// what 1. That fails the run only if the adapter still reports STATE_ON
						// when the message is handled.
						Log.e("Stability Test","[BroadcastReceiver]BluetoothAdapter.STATE_OFF_FAIL !!\n\n");
						getLogcat();
						handler.sendEmptyMessage(1);
					}
				
				} else if (state == BluetoothAdapter.STATE_TURNING_ON) {
					Log.i("Stability Test","[BroadcastReceiver]BluetoothAdapter.STATE_TUNNING_ON !!\n\n");
				} else if (state == BluetoothAdapter.STATE_OFF) {
					Log.i("Stability Test","[BroadcastReceiver]BluetoothAdapter.STATE_OFF !!\n\n");
					if(prestate==BluetoothAdapter.STATE_TURNING_OFF)
					{
						d_endTime = System.currentTimeMillis();
						setTestResult(false);
						setBluetoothOn(true);
					}
					else
					{
						// The same check for an off state not reached from STATE_TURNING_OFF, sent
						// as what 0.
						Log.e("Stability Test","[BroadcastReceiver]BluetoothAdapter.STATE_ON_FAIL !!\n\n");
						getLogcat();
						handler.sendEmptyMessage(0);
					}
				}
			}
		}		
	};
	
	/**
	 * With a null adapter, nothing is requested and no start time is recorded.
	 */
	public void setBluetoothOn(boolean onoff)
	{
		if (mAdapter == null)
			Log.i("Stability Test", "setBluetoothOn - mAdapter is null!!\n\n");
		else 
		{
			if (onoff)
			{
				Log.i("Stability Test", "setBluetoothOn - ON!!\n\n");
				mAdapter.enable();
				e_startTime = System.currentTimeMillis();				
			}
			else
			{
				Log.i("Stability Test", "setBluetoothOn - OFF!!\n\n");
				mAdapter.disable();
				d_startTime = System.currentTimeMillis();
			}
		}
	}
	
	 /**
	  * Every key is consumed because true is returned for all codes. Only back saves the text,
	  * returns RESULT_CANCELED with a content Uri and finishes.
	  */
	 @Override
	    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	        switch(keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	onTextWriting(text1.getText().toString());
				Uri data = Uri.parse("content://bluetooth Test Cancel!!");
				Intent result = new Intent(null, data);
				setResult(RESULT_CANCELED, result);
				finish();
				
	            break;
	        }

	        return true;
	    }
	 
	 public void getLogcat()
	 {
		try {	
			Log.i("Stability Test", "getLog : dumpstate");
		 	// The dump goes to dumpfile.log at the root of external storage. exec starts dumpstate
		 	// without waiting for it to finish.
		 	File filename = new File (Environment.getExternalStorageDirectory()+"/dumpfile.log");
            filename.createNewFile();
            String cmd = "dumpstate -d -o "+filename.getAbsolutePath();
            Runtime.getRuntime().exec(cmd);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	Log.e("Stability Test","Unable to execute dumpstate command");
	        }
	 }
	 
	 public void failResult(int handNum){
		Uri.parse("content://Bluetooth Test Result!!");
		Log.e("Stability Test","setTestFailResult!!\n\n");
		
		// -1 comes from handler case 0 (off after an expected on), and -2 from case 1 (on after an
		// expected off).
		if(handNum==-1){
			text1.setText("\n\nSTATE_ON_FAIL !!" + "\nOn count : " + btOnCount );
			Log.e("Stability Test","Fail Count !!\n\n");
			}
		else if(handNum==-2){
			text1.setText("\n\nSTATE_OFF_FAIL  !!" + "\nOff count : " + btOffCount );
			Log.e("Stability Test","Fail Count!!\n\n");			
			}
		onTextWriting(text1.getText().toString());
		// The five-second wait runs on its own thread, so the failure text stays on screen without
		// blocking the UI before the activity finishes.
		new Thread(new Runnable() {
			public void run() {
				SystemClock.sleep(5000);
				finish(); 
			}
		}).start();
	 }
		 
	 public void setTestResult(boolean is_enable){
		Uri.parse("content://Bluetooth Test Result!!");
		Log.i("Stability Test","setTestResult!!\n\n");
		
		if (is_enable){
			btOnCount++;
			// Example: e_startTime 1000 ms and e_endTime 3500 ms display 2.5s, the difference
			// divided by 1000 as a float.
			text1.setText("\n\nenable time... : " + (e_endTime-e_startTime)/(float)(1000) + "s " + "\nOn Count : " + btOnCount );
			Log.i("Stability Test","enable time\n\n");
			Log.i("Stability Test","On Count\n\n");
			}
		else if (!is_enable){
			btOffCount++;			
			text1.setText("\n\ndisable time... : " + (d_endTime-d_startTime)/(float)1000 + "s " + "\nOff Count : " + btOffCount );
			Log.i("Stability Test","disable time\n\n");
			Log.i("Stability Test","Off Count\n\n");
			}
	
	}
	  // Reports a failure if the adapter is stuck in the state it should have left
	  final Handler handler = new Handler() {
	    	
	        @Override
	        public void handleMessage(Message msg) {
	        	// This runs on the main looper the handler was created on. It reads the adapter's
	        	// current state, so a run that has since moved on to the other state does not
	        	// fail.
	        	switch(msg.what){
	        	case 0:
	        		if(BluetoothAdapter.STATE_OFF == mAdapter.getState()){
	        			Log.e("Stability Test", "[Handler]state is STATE_OFF !!\n\n");
	        			failResult(-1);
	        		}	        		
	        		break;
	        	case 1:	        		
	        		if(BluetoothAdapter.STATE_ON== mAdapter.getState()){
	        			Log.e("Stability Test", "[Handler]state is STATE_ON !!\n\n");
	        			failResult(-2);
	        		}
	        		break;
	        	default:	        		
	        		break;
	        	}
	        }
	    };
	    
	    private void onTextWriting(String Message){
			Log.i("Stability Test","TextWriting\n\n");
			File file = new File(path);
			if(file.exists()== false) {
				file.mkdirs();
			}
			File mTextFileDate = new File(path + File.separator +"bt_StabilityTest_Result.txt");
			FileOutputStream fos;
			try {
				// The file is opened without append, so each write replaces the previous result.
				// On an IOException nothing is reported and no toast appears.
				fos = new FileOutputStream(mTextFileDate);
				BufferedWriter buw = new BufferedWriter(new OutputStreamWriter(fos,"UTF8"));
				buw.write(Message);
				buw.close();
				fos.close();		
				Toast.makeText(this, "Test result is saved.", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
			}
		}
	    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the cycle from reacting to further state changes once the activity is gone.
		unregisterReceiver(mBroadcastReceiver);
	}
	
}
