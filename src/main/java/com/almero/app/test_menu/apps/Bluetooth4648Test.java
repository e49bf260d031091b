/*
 * Runs a pass/fail Bluetooth scan. onCreate turns the adapter on, first power-cycling it if it was
 * already on. It then registers a receiver for state, discovery and device-found broadcasts and
 * arms a 7 s check. STATE_ON starts discovery. The first found device, or the end of discovery,
 * stops the test and posts message 1, which reports the device count through setTestResult. That
 * method shows Success or Fail, turns Bluetooth off, passes 1 or 0 to Sky_access_nand, sets the
 * activity result and finishes 3 s later.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

public class Bluetooth4648Test extends Activity {      
        
    private TextView text1;

    private BluetoothDevice mDevice;
    private BluetoothAdapter mAdapter;
    
    /**
     * Counts ACTION_FOUND broadcasts. It is reset to 0 after every result and on back.
     */
    private int numDev;
    /**
     * Address of the last found device, shown only on success.
     */
    private String BTaddr;
    
    /**
     * receiveractive is true from registration until the first stopTest. It keeps
     * unregisterReceiver to one call and tells the 7 s check whether the test still runs.
     */
    private boolean ret, receiveractive;

	private Sky_access_nand mSky_accessnand;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.bluetooth4648test);

		IntentFilter filter = new IntentFilter(); 
		mSky_accessnand = new Sky_access_nand(); 

        text1 = (TextView) findViewById(R.id.TextView01);
        
		receiveractive = false;
        
        // Registration and the timer happen only when the text view exists; otherwise the activity
        // shows nothing and waits.
        if(text1 != null ) {
            text1.append("BT Testing..\n\n");
            
            mDevice = (BluetoothDevice)getSystemService("android.bluetooth.BluetoothDevice");

            mAdapter = BluetoothAdapter.getDefaultAdapter();

            // Both branches end with enable(), so the receiver registered below can see the move
            // to STATE_ON that starts discovery. The 3 s sleep blocks the UI thread.
            if(!mAdapter.isEnabled()) {
				setBluetoothOn(true);
			}
			else {
			    setBluetoothOn(false);
			    
			    SystemClock.sleep(3000);

                setBluetoothOn(true);
            }

            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); 
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); 
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); 
            filter.addAction(BluetoothDevice.ACTION_FOUND); 
            
            registerReceiver(mBroadcastReceiver, filter); 
            receiveractive = true;

			// Message 0 fires after 7 s and fails the test if the adapter is not on while the test still runs.
			handler.sendEmptyMessageDelayed(0, 7000);
        }
    }
    


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        
        public void onReceive(Context context, Intent intent) { 
            String action = intent.getAction(); 
            BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
            
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log.i("Bluetooth4648Test","[BroadcastReceiver]ACTION_STATE_CHANGED !!\n\n");
                
	            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

	            if (state == BluetoothAdapter.STATE_ON) {
	                Log.i("Bluetooth4648Test","[BroadcastReceiver]BluetoothAdapter.STATE_ON !!\n\n");
	                
	                // Only STATE_ON acts, and discovery is started only if it is not already
	                // running; every other state is ignored.
	                if(!mAdapter.isDiscovering())
	                    ret = mAdapter.startDiscovery();
            	}
        	}
            else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                Log.i("Bluetooth4648Test","[BroadcastReceiver]DISCOVERY_STARTED_ACTION !!\n\n");
            }
            else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Log.i("Bluetooth4648Test","[BroadcastReceiver]DISCOVERY_FINISHED_ACTION !!\n\n");
                // Unless a device was found, numDev is 0 here and the report 100 ms later gives
                // Fail.
                stopTest();
                handler.sendEmptyMessageDelayed(1, 100);
            }
            else if(action.equals(BluetoothDevice.ACTION_FOUND)) {
                Log.i("Bluetooth4648Test","[BroadcastReceiver]ACTION_FOUND !!\n\n");
                BTaddr = mDevice.getAddress();
                numDev ++;
                
				// One device is enough. The receiver and discovery stop, and 500 ms later numDev
				// of 1 gives Success.
				stopTest();
				handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the activity, so results run on the UI thread.
     * Message 0 is the startup check and message 1 is the scan report; other codes are ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {           			
            switch(msg.what) {
                case 0:
					// STATE_ON leaves the scan running; a finished test is left alone.
					if(receiveractive && BluetoothAdapter.STATE_ON != mAdapter.getState()) {
                        Log.i("Bluetooth4648Test","[Handler]Bluetooth Enable Failed!!\n\n");
                        stopTest();
                        setTestResult(-1);
                    }
					break;

                case 1:
                    Log.i("Bluetooth4648Test","[Handler]MSG_BT_SCAN_RESULT!!\n\n");
                    setTestResult(numDev);
                    break;
                default:
                    break;
            }
        }     
    };
    
    public void onConfigurationChanged(Configuration newConfig) {         
        super.onConfigurationChanged(newConfig);         
    }

    /**
     * enable and disable only request a change and return without waiting for the new state. A
     * null adapter is just logged.
     */
    public void setBluetoothOn(boolean onoff) {
        if(mAdapter == null) {
            Log.i("Bluetooth4648Test","setBluetoothOn - mAdapter is null!!\n\n");
        } 
        else if(onoff) {
            Log.i("Bluetooth4648Test","setBluetoothOn - ON!!\n\n");
            mAdapter.enable(); 
        }
		else              {
            Log.i("Bluetooth4648Test","setBluetoothOn - OFF!!\n\n");
            mAdapter.disable();
        }
    }

	/**
	 * Every key returns true, so all key presses are consumed, not only back. Back passes 0 to
	 * Sky_access_nand, sets result 0, stops the test and finishes.
	 */
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent msg) {         
		switch (keyCode) {             
			case KeyEvent.KEYCODE_BACK : 
				Uri uri = Uri.parse("content://bluetooth Test Cancel!!");
				Intent Int_ret = new Intent(null, uri);

	 			mSky_accessnand.Access_nand_int_value(0x10007001, 5, 0);
     
				setResult(0,Int_ret);
				numDev = 0;
				stopTest();
				finish();
				break; 
				
			default : 
				break;         
				} 
			return true;     
	}

		
    /**
     * Example: findDevNum 0 shows Fail and passes 0, while 1 shows the address and Success and
     * passes 1. The stopTest call repeats safely because receiveractive guards unregistering.
     */
    public void setTestResult(int findDevNum) {
		Uri uri = Uri.parse("content://Bluetooth Test Result!!");
		Intent Int_ret = new Intent(null, uri);

		Log.i("Bluetooth4648Test","setTestResult!!\n\n");

        stopTest();

        if (findDevNum < 1) {    		
            text1.append("BT Address : \n");
			text1.append("\n\nFail\n");

            setBluetoothOn(false);

			// Blocks the UI thread, which the handler runs on, for 1 s before the state is
			// checked.
			SystemClock.sleep(1000);
        
            // If the state still reads turning on one second after the first disable, it waits 3 s and
            // disables again.
            if(BluetoothAdapter.STATE_TURNING_ON == mAdapter.getState())
            {
                SystemClock.sleep(3000);  
                setBluetoothOn(false);
            }
        
 			mSky_accessnand.Access_nand_int_value(0x10007001, 5, 0);
     
            setResult(0, Int_ret);
            numDev = 0;
        }
        else
        {
            text1.append("BT Address : " + BTaddr + "\n");
            text1.append("Found one more BT Devices." + BTaddr + "\n");
			text1.append("\n\nSuccess\n");

            setBluetoothOn(false);

			SystemClock.sleep(1000);
            
 			mSky_accessnand.Access_nand_int_value(0x10007001, 5, 1);

            setResult(RESULT_OK, Int_ret);
            numDev = 0;
		}


		// The background wait keeps the result text visible for 3 s. setResult has already run, so
		// finish() delivers the chosen result.
		new Thread(new Runnable() {
			public void run() {
				SystemClock.sleep(3000);
				Bluetooth4648Test.this.finish();
			}
		}).start();
}


/**
 * Unregisters at most once per registration. It reads mAdapter directly, so it needs the adapter
 * set in onCreate.
 */
public void stopTest() {
	if(receiveractive) {
		unregisterReceiver(mBroadcastReceiver);
		receiveractive = false;
	}

	if(mAdapter.isDiscovering())
		mAdapter.cancelDiscovery();
}    

    
protected void onDestroy(){
	super.onDestroy();
}


}
