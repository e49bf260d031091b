/*
 * Runs a Bluetooth power-cycle check. The adapter is turned on, or first turned off if it is
 * already on, and the run counts as passed once the adapter has been seen on and then off again.
 * The broadcast receiver drives the sequence, calling setBluetoothOn for each next step as
 * ACTION_STATE_CHANGED arrives. A delayed Timer_Count message on the handler acts as a 15-second
 * watchdog that cancels the run. The handler sets the result for both outcomes, calls stop() and
 * finishes. The static mIsFinished flag, shared by the receiver and stop(), records that the on
 * state has been reached.
 */
package com.almero.app.test_menu.apps.heatrun;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;

public class heatrun_BluetoothTest extends Activity {
	/**
	 * The receiver ORs 0x0100 in here on success; onCreate and stop() reset it to zero. Being
	 * static, it outlives a single activity instance.
	 */
	private static int status = 0x00;
	/**
	 * Set when STATE_ON is seen, so the next STATE_OFF ends the run with success instead of
	 * enabling again. It is static, so onCreate and stop() must clear it.
	 */
	private static boolean mIsFinished = false;
	private int numDev = 0;
	private BluetoothAdapter mAdapter;
	private BluetoothDevice mDevice;
	private boolean receiveractive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		receiveractive = false;
		setContentView(R.layout.bluetooth4648test);
		TextView t = (TextView) findViewById(R.id.TextView01);
		IntentFilter mFilter = new IntentFilter();

		mDevice = (BluetoothDevice) getSystemService(BluetoothDevice.class.getName());
		mAdapter = BluetoothAdapter.getDefaultAdapter();

		// Without an adapter the activity finishes with no result set and no receiver registered,
		// which is why onDestroy checks receiveractive.
		if (mAdapter == null) {
			finish();
			Log.e("heatrun_BluetoothTest", "ERROR: mAdapter is null");
		} else {
			// Adapter off: arm the 15 s watchdog, then ask for enable, and the STATE_ON broadcast
			// continues from there. Adapter on: ask for disable with no watchdog yet. The
			// STATE_OFF that follows sees mIsFinished false, arms the watchdog and enables again,
			// so the run becomes off, on, off.
			if (!mAdapter.isEnabled()) {
				t.append("Test is started!!\n\n");
				Log.v("heatrun_BluetoothTest",
						"Test is started!! --> enableing \n\n");
				handler.sendMessageDelayed(handler.obtainMessage(Timer_Count),
						15000);
				setBluetoothOn(true);
			} else {
				setBluetoothOn(false);
				Log.v("heatrun_BluetoothTest", "Bluetooth is already on.\n\n");
				t.append("Bluetooth is already on.\n\n");
				t.append("Now restarting... (off->on)\n\n");
			}

			mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			mFilter.addAction(BluetoothDevice.ACTION_FOUND);

			// The discovery and ACTION_FOUND actions are registered too, but onReceive only acts
			// on ACTION_STATE_CHANGED; the others are just logged.
			registerReceiver(mBroadcastReceiver, mFilter);
			receiveractive = true;
			numDev = 0;
			// The statics are reset here because a previous run may have left them set.
			mIsFinished = false;
			status = 0x00;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the receiver is only registered when an adapter was found
		if (receiveractive) {
			unregisterReceiver(mBroadcastReceiver);
			receiveractive = false;
			Log.v("heatrun_BluetoothTest",
					"BroadCastReceiver is successfully unregistered!\n\n");
		}
	}

	/**
	 * enable() and disable() only request the change; the outcome reaches this class later as an
	 * ACTION_STATE_CHANGED broadcast. With a null adapter this does nothing.
	 */
	public void setBluetoothOn(boolean OnOff) {
		if (mAdapter != null) {
			if (OnOff)
				mAdapter.enable();
			else
				mAdapter.disable();
			Log.v("heatrun_BluetoothTest", "setBluetoothOn cmd = " + OnOff
					+ "\n");
		}
	}


	final static int Timer_Count = 1;

	/**
	 * Message 1 is the watchdog expiry and gives RESULT_CANCELED, 2 is success with RESULT_OK, and
	 * 3 gives RESULT_CANCELED. Whatever the code, the handler ends with stop() and finish(). The
	 * result intent carries only a fixed content URI as its data.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			TextView t = (TextView) findViewById(R.id.TextView01);

			if (msg.what == Timer_Count) { // expired bluetooth
				Log.v("heatrun_BluetoothTest", "Bluetooth EXPIRED\n\n");
				Uri uri = Uri.parse("content://BluetoothTest!!");
				Intent i = new Intent(null, uri);
				setResult(RESULT_CANCELED, i);
			} else if (msg.what == 2) { // Success
				Log.v("heatrun_BluetoothTest", "Bluetooth SUCCESS\n\n");
				Uri uri = Uri.parse("content://BluetoothTest!!");
				Intent i = new Intent(null, uri);
				setResult(RESULT_OK, i);
			} else if (msg.what == 3) { // Fail
				Log.v("heatrun_BluetoothTest", "Bluetooth FAIL\n\n");
				Uri uri = Uri.parse("content://BluetoothTest!!");
				Intent i = new Intent(null, uri);
				setResult(RESULT_CANCELED, i);
			}
			stop();
			finish();
		}
	};

	// BroadCast Receiver
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.v("heatrun_BluetoothTest", "Received " + intent.getAction());
			String action = intent.getAction();
			BluetoothDevice mBTDevice = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) // on/off
			{
				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				TextView t = (TextView) findViewById(R.id.TextView01);
				// On STATE_ON the flag is set, then the main thread sleeps 1 s before the disable
				// request is made.
				if (state == BluetoothAdapter.STATE_ON) {
					t.append("Bluetooth on!!\n\n");
					mIsFinished = true;
					SystemClock.sleep(1000);
					setBluetoothOn(false);
				} else if (state == BluetoothAdapter.STATE_OFF) {
					Log.v("heatrun_BluetoothTest", "Bluetooth disabling.\n\n");
					t.append("Bluetooth off!!\n\n");
					// Success path: removeMessages drops every pending watchdog. For example, one
					// was armed in onCreate when the adapter started off, or one was armed by the
					// earlier STATE_OFF when it started on. Only then is message 2 posted.
					if (mIsFinished) {
						status = status | 0x0100;
						handler.removeMessages(Timer_Count);
						handler.sendMessage(handler.obtainMessage(2));
						return;
					} else {
						// Off before any on was seen: arm a new watchdog, wait 1 s, then request
						// enable again.
						handler.sendMessageDelayed(
								handler.obtainMessage(Timer_Count), 15000);

						SystemClock.sleep(1000);
						setBluetoothOn(true);

						Log.v("heatrun_BluetoothTest",
								"Bluetooth enabling again\n\n");
					}
				}
			}
		}
	};

	/**
	 * Handler messages are only sent on paths where an adapter was found, so mAdapter is non-null
	 * whenever the handler reaches this method.
	 */
	public void stop() {
		mIsFinished = false;
		status = 0x00;
		if (mAdapter.isDiscovering())
			mAdapter.cancelDiscovery();

	}

	/**
	 * Back cancels the run with its own URI. Every key returns true, so all other keys are
	 * consumed and do nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Uri uri = Uri.parse("content://BluetoothTest Cancel!!");
			Intent i = new Intent(null, uri);
			setResult(RESULT_CANCELED, i);
			finish();
		}
		return true;
	}

}
