/*
 * Lets a tester press each earphone remote key and shows, for that key, OK and the value last read
 * from the headset button ADC file. Every key but Back first calls earPhone_Key_ADC_value, which
 * reads one line of that file into EARPHONE_ADC_VALUE. The key code then picks which pair of rows
 * is updated, and rows start as Not pressed.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class EarphoneKeyTest extends Activity{
	
	private TextView mRemoteSend;
	private TextView mSendADC;
	private TextView mRemoteVolUp;
	private TextView mVolUpADC;
	private TextView mRemoteVolDown;
	private TextView mVolDownADC;
	
	private final String EARPHONE_SEND_KEY = "Send Key : ";
	private final String EARPHONE_VOLUME_UP_KEY = "Volume Up Key : ";
	private final String EARPHONE_VOLUME_DOWN_KEY = "Volume Down Key : ";
	/**
	 * The ranges are labels only; the value read is shown without comparing it to them.
	 */
	private final String EARPHONE_SEND_RANGE = "ADC Level (-50~180) : ";
	private final String EARPHONE_VOLUUP_RANGE = "ADC Level (181~320) : ";
	private final String EARPHONE_VOLUDN_RANGE= "ACD Level (370~520) : ";

	/**
	 * Holds the last line read; it keeps the earlier value if the file can't be opened or read,
	 * and becomes null (shown as "null") if the file is empty.
	 */
	public String EARPHONE_ADC_VALUE="0";
	public String HEADSET_KEY_ADC_PATH = "/proc/taiko_codec/hs_button_id";

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.earphonekeytest);
		
		mRemoteSend = (TextView)findViewById(R.id.Textview1);
		mSendADC = (TextView)findViewById(R.id.Textview2);
		mRemoteVolUp = (TextView)findViewById(R.id.Textview4);
		mVolUpADC = (TextView)findViewById(R.id.Textview5);
		mRemoteVolDown = (TextView)findViewById(R.id.Textview7);
		mVolDownADC = (TextView)findViewById(R.id.Textview8);
		
		mRemoteSend.setText(EARPHONE_SEND_KEY + "Not pressed");
		mSendADC.setText(EARPHONE_SEND_RANGE + "Not pressed");
		mRemoteVolUp.setText(EARPHONE_VOLUME_UP_KEY + "Not pressed");
		mVolUpADC.setText(EARPHONE_VOLUUP_RANGE + "Not pressed");
		mRemoteVolDown.setText(EARPHONE_VOLUME_DOWN_KEY + "Not pressed");
		mVolDownADC.setText(EARPHONE_VOLUDN_RANGE + "Not pressed");			

	}

        public void earPhone_Key_ADC_value() {
		FileInputStream fstream = null;
		try {
        		fstream = new FileInputStream(HEADSET_KEY_ADC_PATH);
		} catch (Exception e) {
			Log.e("EarphoneKeyTest", "can't open HEADSET_KEY_ADC_PATH file " + HEADSET_KEY_ADC_PATH);
		}

		// An open failure is only logged, and the caller then shows the earlier value.
		if (fstream == null) {
			return;
		}

		try {
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader file = new BufferedReader(new InputStreamReader(in));		
			// Only the first line is used.
			this.EARPHONE_ADC_VALUE = file.readLine();
			Log.e("EarphoneKeyTest", "EARPHONE_ADC_VALUE = " + this.EARPHONE_ADC_VALUE);
		} catch (Exception e) {
			Log.e("EarphoneKeyTest", "can't open HEADSET_KEY_ADC_PATH file " + HEADSET_KEY_ADC_PATH);
		} finally {
			// Closing fstream is enough, as the data stream and readers only wrap it.
			if (fstream != null)
				try {
					fstream.close();
				} catch (IOException ignored) {
				}
		}
	}
	
	
	/**
	 * Overrides Activity.onKeyDown. Back goes to the default handling, its return value is
	 * dropped, and true is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg){
		if(keyCode == KeyEvent.KEYCODE_BACK){	
			super.onKeyDown(keyCode, msg);
		}
		else
		{
			// The file is read before the key is checked, so keys that update no row still cause a
			// read.
			earPhone_Key_ADC_value();
			
			if((keyCode == KeyEvent.KEYCODE_VOLUME_UP))
			{
				mRemoteVolUp.setText(EARPHONE_VOLUME_UP_KEY + "OK");
				mVolUpADC.setText(EARPHONE_VOLUUP_RANGE + this.EARPHONE_ADC_VALUE);
			}
			else if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))				
			{
				mRemoteVolDown.setText(EARPHONE_VOLUME_DOWN_KEY + "OK");
				mVolDownADC.setText(EARPHONE_VOLUDN_RANGE + this.EARPHONE_ADC_VALUE);
			}
			else if((keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
			{
				// The send key may arrive as HEADSETHOOK or MEDIA_PLAY_PAUSE; both mark it OK.
				mRemoteSend.setText(EARPHONE_SEND_KEY + "OK");				
				mSendADC.setText(EARPHONE_SEND_RANGE+ this.EARPHONE_ADC_VALUE);							
			}
		}
		return true;
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
