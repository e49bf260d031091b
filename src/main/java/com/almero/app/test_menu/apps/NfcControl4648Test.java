/*
 * Runs an NFC read test screen. It reports success when a tag reaches this activity within ten
 * seconds and failure otherwise, then finishes with RESULT_OK or RESULT_CANCELED. onCreate checks
 * the adapter, builds the foreground-dispatch filters and arms a 10 s timeout message; onResume
 * and onPause turn dispatch on and off, and onNewIntent handles the tag. Both the tag path and the
 * timeout post delayed messages to mNfcHandler, which sets the activity result and finishes, and
 * mIsResulted makes the first outcome win. When the keyguard is locked at start, START broadcasts
 * go out at creation and on each screen-on event, and an END broadcast goes out in onDestroy.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

import java.util.StringTokenizer;

public class NfcControl4648Test extends Activity {

	protected TextView mResult,mCont;
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	private KeyguardManager mKeyguard;
	/**
	 * True only when the keyguard was locked in onCreate. It tells onDestroy that the screen-on
	 * receiver was registered and must be unregistered, and it is cleared there so that happens
	 * once.
	 */
	private boolean bKeyGuard = false;
    /**
     * Set by whichever of tag detection or timeout runs first; the other path checks it and does
     * nothing, so a late tag cannot overwrite a failure and a late timeout cannot overwrite a
     * success.
     */
    private boolean mIsResulted = false;
    private boolean IsEnabled = false;
    /**
     * Set only when a tag was read; the back key uses it to choose RESULT_OK over RESULT_CANCELED.
     */
    private boolean IsReadSucceed = false;

	private Sky_access_nand mSky_access_nand = new Sky_access_nand();

    private int mFull_FW;
    private int mRev_FW;
    
    /**
     * Message codes: 0 finishes as failed, 1 finishes as passed, and 255 (0xFF) is the 10 s
     * timeout. The timeout shows the failure, then posts 0 one second later so the message stays
     * visible before the screen closes.
     */
    private Handler mNfcHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		// The URI-only intent carries the outcome text back to the caller along with the
    		// result code.
    		Uri uri = Uri.parse("content://NFC Test Result!!");
        	Intent intent = new Intent(null, uri);

        	Log.d("testmenu4648_nfc_control", "handleMessage(xxx) " + msg.what);
    		switch(msg.what)
    		{
    			case 0:
    				// Test failed
    				setResult(RESULT_CANCELED, intent);
    				finish();
    				break;

    			case 1:
        			// Tag detected
    				setResult(RESULT_OK, intent);
    				finish();
    				break;

    			case 255:	// No tag within 10 seconds: time out
    				// This check drops a timeout that fires after a tag was already accepted.
    				if(!mIsResulted)
    				{
	    				displayFail(2);
	    				mIsResulted = true;
	    				mNfcHandler.sendEmptyMessageDelayed(0, 1000);
    				}
    				break;
    		}
    		
    	}
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
        		WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setContentView(R.layout.nfc_ctrl_4648_test);

        mResult = (TextView)findViewById(R.id.resultTview);
        mResult.setTextColor(ColorStateList.valueOf(0xFFFF0000));
        mResult.setText("Start !!!");
        mCont = (TextView)findViewById(R.id.contentTview);
        mCont.setText("");

        mAdapter = NfcAdapter.getDefaultAdapter(this);

        // getDefaultAdapter returns null on hardware without NFC. In that case no dispatch or
        // timeout is set up, and the screen stays on the failure until the back key finishes it.
        if(mAdapter == null)
        {
        	// 1. If devide is not support NFC, display fail.
        	Log.d("testmenu4648_nfc_control", "This device not support NFC");
        	displayFail(1);
        }
        else
        {
			// 2. Check NFC enable
        	IsEnabled = mAdapter.isEnabled();
			
        	// 3. Restart NFC if it is not enabled
			if(!IsEnabled)
			{
				IsEnabled = mAdapter.isEnabled();
				if(!IsEnabled)
				{
        			mAdapter.disable();
        			mAdapter.enable();

        		}
        	}
        
			// 2. Get KeyguardManager
			mKeyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	
			// 3. Check LCD status
			bKeyGuard = mKeyguard.isKeyguardLocked();
	        Log.d("testmenu4648_nfc_control", "onCreate() bKeyGuard:" + bKeyGuard);
	        // A locked keyguard is the only case that registers the receiver and sends START;
	        // onDestroy undoes both under the same flag.
	        if(bKeyGuard)
	        {
				// Register the receiver to monitor the ACTION_SCREEN_ON
				final IntentFilter screenon = new IntentFilter(Intent.ACTION_SCREEN_ON);
			    registerReceiver(mReceiver,  screenon);
		
				// 4. Send Broadcasting ACTION_NFC_TESTMENU_START.
                Intent intent = new Intent("com.almero.app.test_menu.apps.NfcControl4648Test.START");
                Log.d("testmenu4648_nfc_control", "com.almero.app.test_menu.apps.NfcControl4648Test.START");
                sendBroadcast(intent);
	        }

			//Foregroud
			mPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	
			// Setup an intent filter for all MIME based dispatches
			IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			try {
				ndef.addDataType("*/*");
			} catch (MalformedMimeTypeException e) {
				throw new RuntimeException("fail", e);
			}
			mFilters = new IntentFilter[] {
					ndef,

			};
	
			// Each inner array holds one technology, and a tag is dispatched if it matches any
			// inner array, so a tag that exposes any one of these six technologies is enough.
			mTechLists = new String[][] { new String[]
											{ MifareUltralight.class.getName()}
											,
											{ MifareClassic.class.getName() }
											,
											{ NfcA.class.getName() }
                                            ,
                                            { NfcB.class.getName() }
                                            ,
                                            { NfcF.class.getName() }
                                            ,
                                            { NfcV.class.getName() }
			};

	        // Starts the 10 s window; onNewIntent removes this message if a tag arrives first.
	        mNfcHandler.sendEmptyMessageDelayed(0xFF, 10000);
        }
    }

    @Override
    public void onResume() {
    	Log.d("testmenu4648_nfc_control", "onResume()");
    	super.onResume();
    	if (mAdapter != null) {
            // Foreground dispatch works only while the activity is resumed, so it is enabled here
            // and disabled again in onPause.
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
    	}
    }
	
    @Override
    public void onNewIntent(Intent intent) {

    	if( intent != null)
    	{
    		Log.d("testmenu4648_nfc_control", "onNewIntent() mIsResulted:" + mIsResulted);
			if(!mIsResulted)
    		{
		    	// Get the Tag object
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

				mResult.setTextColor(ColorStateList.valueOf(0xFF64A3D9));
				mResult.setText("Success");
				// displayFail makes the same call with 0 as the last argument.
				mSky_access_nand.Access_nand_int_value(0x10007001,31,1);
					
				String strTagType = " ";
				String str = tag.toString();
                Log.d("testmenu4648_nfc_control", "TagDetected: str:" + str);
                // Keeps the text after the last bracket and strips the package prefix. For
                // example, a tag string ending in [android.nfc.tech.NfcA, android.nfc.tech.Ndef]
                // becomes NfcA, Ndef.
                String str2 = str.substring(str.lastIndexOf("[") + 1).replace("]", "").replace("android.nfc.tech.", "");
                Log.d("testmenu4648_nfc_control", "TagDetected: str2:" + str2);
                // Splitting on commas and spaces makes the first token the first listed
                // technology.
                StringTokenizer strtTagParam = new StringTokenizer(str2, ", ");
                int nSize = strtTagParam.countTokens();
                if (nSize>0) {
                	str2 = strtTagParam.nextToken();
                	try {
                		// A numeric token maps through getTagTypeName, so 1 gives NFC_A. A token
                		// such as NfcA throws NumberFormatException, and the catch shows it
                		// unchanged.
                		int nTemp = Integer.parseInt(str2);
                		strTagType = getTagTypeName(nTemp);

                		getTagTypeShortName(nTemp);
                	} catch (Exception e) {
                		String strTagTemp = ""; 
                		strTagTemp = strTagTemp + str2;
                		strTagType = strTagTemp;
                	}
                	mCont.setText(strTagType);
                }

				mIsResulted = true;
				// Cancels the pending timeout so it cannot report failure after a success.
				mNfcHandler.removeMessages(0xFF);
                Log.d("testmenu4648_nfc_control", "TagDetected: " + strTagType);

                IsReadSucceed = true;
   		        // The half-second delay lets the Success text show before the handler sets
   		        // RESULT_OK and finishes.
   		        mNfcHandler.sendEmptyMessageDelayed(1, 500);
    		}
    	}
    }

    @Override
    public void onPause() {
    	Log.d("testmenu4648_nfc_control", "onPause()");
    	super.onPause();
        if (mAdapter != null) {
            Log.d("testmenu4648_nfc_control", "onPause() bKeyGuard:" + bKeyGuard);
            
        	// Dispatch must be turned off before the activity leaves the foreground, pairing with
        	// enableForegroundDispatch in onResume.
        	mAdapter.disableForegroundDispatch(this);
        }
    	
    }

    @Override
    protected void onDestroy(){

        super.onDestroy();
        Log.d("testmenu4648_nfc_control", "onDestroy() bKeyGuard:" + bKeyGuard);
        
        // Unregistering only under bKeyGuard matches the registration in onCreate; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if(bKeyGuard)
        {
			// 4. Send Broadcasting ACTION_NFC_TESTMENU_END.
            Intent intent = new Intent("com.almero.app.test_menu.apps.NfcControl4648Test.END");
            Log.d("testmenu4648_nfc_control", "com.almero.app.test_menu.apps.NfcControl4648Test.END");
            sendBroadcast(intent);

            bKeyGuard = false;
            Log.d("testmenu4648_nfc_control", "onDestroy() unregisterReceiver()");
	        unregisterReceiver(mReceiver);
        }
        
        // Drops any pending result or timeout message so none runs setResult or finish against a
        // destroyed activity.
        mNfcHandler.removeMessages(0);
        mNfcHandler.removeMessages(0xFF);
        mNfcHandler.removeMessages(1);

        // 7. Check NFC enable
		if(mAdapter != null)
		{
            if(!IsEnabled)
            {
            }
        }

		finish();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

        switch (keyCode) {

        case KeyEvent.KEYCODE_BACK:

        	Uri uri = Uri.parse("content://NFC Test Cancel!!");
        	Intent intent = new Intent(null, uri);
        	

        	// Back reports RESULT_OK only if a tag was read, even when the timeout already marked
        	// the test as failed.
        	if(IsReadSucceed == true)
        	{	
        		setResult(RESULT_OK, intent);	
        	}
        	else
        	{
        		setResult(RESULT_CANCELED, intent);
        	}

        	finish();
        	break;
        }

        // Returning true for every key code consumes all key events, not just the back key.
        return true;
    }
 
    /***********************************************************************************
     *  displayFail - show the failure
     *  nFlag : 1 / This device not support NFC
     *          2 / No tag detected in time
     *          3 / Can't Get NFC FW Info!
     *          4 / Failed to upgrade firmware
     *          5 / Can't connect NFC Service
     ************************************************************************************/
    private void displayFail(int nFlag) {
    	
        // 1. Display fail full screen
        mResult.setTextColor(ColorStateList.valueOf(0xFFFF6445));
        mResult.setText("Fail !!!");
        
        // Codes 1 and 2 have no case here, so only the Fail header shows for them.
        switch(nFlag)
        {
        	// nFlag : 3 / Can't Get NFC FW Info!
        	case 3:
            	mCont.setText("\nCan't Get NFC FW Info!");
        		break;

        	// nFlag : 4 / Failed to upgrade firmware
        	case 4:
            	mCont.setText(
            			"\nFailed to upgrade firmware!!!"
            			+ "\n\nCurrent FW = " + mFull_FW + "." + mRev_FW
            			+ "\nLatest FW = " + 110 + "." + 1
            			+ "\n\nRery to upgrade FW"
            			+ "\nat rebooting.");
        		break;

        	// nFlag : 5 / Can't connect NFC Service
        	case 5:
            	mCont.setText(
            			"\nCan't connect NFC Service.\nPlease restart NFC Test!!!");
        		break;
        }

        mSky_access_nand.Access_nand_int_value(0x10007001,31,0);
    }

    /**
     * Maps a numeric technology code to a display name; any code outside 1 to 9 yields an empty
     * string.
     */
    private String getTagTypeName(int nTagType) {
    	String strResult = "";
    	switch(nTagType) {
			case 1:		// TARGET_TECH_NFC_A
				strResult = strResult  + "NFC_A";
				break;
			case 2:		// TARGET_TECH_NFC_B
				strResult = strResult  + "NFC_B";
				break;
			case 4:		// TARGET_TECH_NFC_F
				strResult = strResult  + "NFC_F";
				break;
			case 5:		// TARGET_TECH_NFC_V
				strResult = strResult  + "NFC_V";
				break;
				
			case 3:		// TARGET_TECH_ISO_DEP
				strResult = strResult  + "ISO_DEP";
				break;
			case 6:		// TARGET_TECH_NDEF
				strResult = strResult  + "NDEF";
				break;
			case 7:		// TARGET_TECH_NDEF_FORMATABLE
				strResult = strResult  + "NDEF_FORMATABLE";
				break;
			case 8:		// TARGET_TECH_MIFARE
				strResult = strResult  + "MIFARE_CLASSIC";
				break;
			case 9:		// TARGET_TECH_MIFARE_UL
				strResult = strResult  + "MIFARE_ULTRALIGHT"; 
				break;
		}
    	return strResult;
    }
    
    /**
     * Uses the same codes as getTagTypeName, but with shorter labels for codes 7, 8 and 9.
     */
    private String getTagTypeShortName(int nTagType) {
    	String strResult = "";
    	switch(nTagType) {
			case 1:		// TARGET_TECH_NFC_A
				strResult = strResult  + "NFC_A";
				break;
			case 2:		// TARGET_TECH_NFC_B
				strResult = strResult  + "NFC_B";
				break;
			case 4:		// TARGET_TECH_NFC_F
				strResult = strResult  + "NFC_F";
				break;
			case 5:		// TARGET_TECH_NFC_V
				strResult = strResult  + "NFC_V";
				break;
				
			case 3:		// TARGET_TECH_ISO_DEP
				strResult = strResult  + "ISO_DEP";
				break;
			case 6:		// TARGET_TECH_NDEF
				strResult = strResult  + "NDEF";
				break;
			case 7:		// TARGET_TECH_NDEF_FORMATABLE
				strResult = strResult  + "FORMATABLE";
				break;
			case 8:		// TARGET_TECH_MIFARE
				strResult = strResult  + "CLASSIC";
				break;
			case 9:		// TARGET_TECH_MIFARE_UL
				strResult = strResult  + "MIFARE_UL"; 
				break;
		}
    	return strResult;
    }
    
    /**
     * Registered only while bKeyGuard is true; each screen-on event repeats the START broadcast
     * sent in onCreate.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            Log.d("testmenu4648_nfc_control", "action : " + action);
            // 5. Send Broadcasting when LCD ON
            if (action.equals(Intent.ACTION_SCREEN_ON)) {

	            Log.d("testmenu4648_nfc_control", "ACTION_NFC_TESTMENU_START");

	            Intent intent2 = new Intent("com.almero.app.test_menu.apps.NfcControl4648Test.START");
	            Log.d("testmenu4648_nfc_control", "com.almero.app.test_menu.apps.NfcControl4648Test.START");
	            sendBroadcast(intent2);
			}
        }
	};
}
