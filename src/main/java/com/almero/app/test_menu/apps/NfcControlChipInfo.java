/*
 * Fetches NFC chip information through AlmeroNfcAdapter command 0x01 and lists it one item per
 * line, once on creation and again each time the button is pressed. loadResult sends the request,
 * displayMsg formats a reply and displayErrMsg shows the failure. A delayed message 2 shows the
 * error view if loadResult does not remove it within 5 s.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroNfcAdapter;

public class NfcControlChipInfo extends Activity {

	private Button getInfoBtn;
	private TextView infoTxt;
	private TextView failTxt;

	private NfcAdapter mNfcAdapter;

	private Handler mNfcHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch(msg.what){

            case 2:
                displayErrMsg();
                break;
    		}
    	}
    };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_chip_info);

		getInfoBtn = (Button)findViewById(R.id.get_info_btn);
		getInfoBtn.setText("Get Chip Info");

		infoTxt = (TextView)findViewById(R.id.nfc_info_txt);
		infoTxt.setText("No Data.");

		failTxt = (TextView)findViewById(R.id.nfc_info_fail_txt);
		failTxt.setText("Fail!!!");

		getInfoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 infoTxt.setVisibility(View.VISIBLE);
				 failTxt.setVisibility(View.GONE);
				 infoTxt.setText("Wait~~~");
				 getInfoBtn.setEnabled(false);
				 loadResult();
			}
		});

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// Without an adapter the button stays disabled and loadResult does nothing, so Wait~~~
		// stays on screen.
		if(mNfcAdapter == null)
		{
			getInfoBtn.setEnabled(false);
		}

		infoTxt.setVisibility(View.VISIBLE);
		failTxt.setVisibility(View.GONE);
		infoTxt.setText("Wait~~~");
		getInfoBtn.setEnabled(false);
		loadResult();
	}

	protected void onDestroy(){
        super.onDestroy();
        // Removes a pending timeout so displayErrMsg does not run after the activity is destroyed.
        mNfcHandler.removeMessages(2);
	}

	private void displayErrMsg()
	{
		failTxt.setText("Fail to get Chip Info!!!");
		infoTxt.setVisibility(View.GONE);
		failTxt.setVisibility(View.VISIBLE);
	}

	private void displayMsg(String str)
	{
		// An empty reply counts as a failure rather than showing a blank list.
		if(str.length()>0)
		{
		    String[] strChipInfo = str.split(",");

	        infoTxt.setText("");

	        for (int i = 0; i < strChipInfo.length; i++) {
	            infoTxt.append(strChipInfo[i].trim()+"\n");
	        }
	        infoTxt.setVisibility(View.VISIBLE);
	        failTxt.setVisibility(View.GONE);
		}
		else
		{
			displayErrMsg();
		}
	}

	private void loadResult()
	{
		if (mNfcAdapter != null)
		{
			// Arms the 5 s fallback error; it is removed once a reply with a status byte arrives.
			mNfcHandler.sendEmptyMessageDelayed(0x02, 5000);


			byte[] ret_arr = AlmeroNfcAdapter.almeroCtrlNfc(mNfcAdapter, 0x01, null);
			if(ret_arr == null)
			{
				displayErrMsg();
				getInfoBtn.setEnabled(true);
			}
			else
			{
				// Byte 0 is a status: 0 means the following bytes are the info text, and -1
				// triggers one retry.
				int ret = ret_arr[0];

				if(ret == -1)		// NFC Chip is waking up state.
				{
					// Retry
					// Wakeup -> Send CMD ->  get result
					ret_arr = AlmeroNfcAdapter.almeroCtrlNfc(mNfcAdapter, 0x01, null);
					if(ret_arr == null)
					{
						displayErrMsg();
						getInfoBtn.setEnabled(true);
						return;
					}
					ret = ret_arr[0];
				}

				mNfcHandler.removeMessages(0x02);

				String strTemp = "";

				if((ret == 0) && (ret_arr.length > 1))
				{
					// Skips the status byte and decodes the rest with the platform charset. For
					// example, bytes {0,'A',',',' ','B'} give "A, B", which displayMsg shows as A
					// and B on separate lines.
					strTemp = new String(ret_arr, 1, ret_arr.length - 1);
					
					
					displayMsg(strTemp);

				}
				else
				{
					displayErrMsg();
				}

				getInfoBtn.setEnabled(true);
			}
		}
	}
}
