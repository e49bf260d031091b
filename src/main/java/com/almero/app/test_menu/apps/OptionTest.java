/*
 * Shows a checklist of option tests, launches the chosen test and returns which rows were visited
 * to the calling activity. ShowList builds the rows from a fixed table, dropping rows by model and
 * by use flag. It then restores the visited flags and the visited count from the caller's
 * "nSelIndex" and "nSelNum" extras. Tapping a row marks it visited, colours it blue and starts its
 * activity; Camera is started for a result with its own sub-list state. The back key writes the
 * flags, the count and completion values into the same intent and returns it with setResult. The
 * lifecycle callbacks stop vibration, the LED and any looping MediaPlayer.
 */
package com.almero.app.test_menu.apps;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionTest extends ListActivity {
//---------------------------------------------------------
// Test Code Variable
    private AudioManager mAudioManager;
	/**
	 * onCreate saves the voice-call volume for two models, and onDestroy puts it back.
	 */
	private int media_max_vol, media_curr_vol;
//---------------------------------------------------------
	private static int nTestComplete;
	/**
	 * Set to 1 once Repair Mode is tapped; returned on the back key and never reset here.
	 */
	private int nRepairModeComplete = 0;

	/**
	 * Counts volume-up presses: six presses bring it to 6, and the seventh opens
	 * DownloadHistoryTest and resets it to 0.
	 */
	private int nMenuKeyCnt;

     private static Sky_ctrl_drv mSkyCtrlDrv;
     private Intent mIntent;
     private Vibrator vib;
	 private int vibOn;
	 private int ledOn;

	 /**
	  * Per-row visited flags (1 = visited), indexed by position in the filtered list rather than
	  * in the table; the array comes from the caller's intent.
	  */
	 private static int[] nSelOptionMenuIndex;
	 private static int nSelOptionMenuNum=0;
	 private int iOptionMenuListLength;

	 /**
	  * Camera sub-list state, sent to the Camera activity and replaced by what it returns under
	  * request code 10.
	  */
	 private static int[] nSelCameraIndex;
	 private static int nSelCameraNum;
	 /**
	  * Position of the Camera row, so onActivityResult can check that row.
	  */
	 private static int mCarmeraListIndex;

	 private List<Map<String, ?>> MenuListMap;
	 private TestMenuAdapter mTestMnuAdapter;

	 private MediaPlayer mp = null;

	 public String mModelName;

    /**
     * Rebuilds the adapter from TestOptionMenu: each kept row maps "title" to the label and
     * "intent" to an explicit Intent with "available" = 1. Rows whose fourth column is "NO" are
     * dropped.
     */
    public void ShowList() {
    //----------------------------------------------------------------- Menu table -----------------------------------------------------------------------------//
    //		menu_name		app_name					class_name									use flag											//
		String[][] TestOptionMenu = {
                                    {"Repair Mode"		, "com.almero.app.test_menu"   , "com.almero.app.test_menu.apps.RF4648Test"      , "YES"},
                                    {"RF CAL Check"     , "com.almero.app.test_menu"   , "com.almero.app.test_menu.apps.RFCalDoneTest"    , "YES"},
                                    {"GPS"			    , "com.almero.app.test_menu"   , "com.almero.app.test_menu.apps.GPSTest"          , "YES"},
                                    {"WiFi Test"	    , "com.almero.app.test_menu"   , "com.almero.app.test_menu.apps.WiFiLevelTest"    , "YES"},
        						    {"TouchSelfTest"	, "com.almero.app.test_menu"   , "com.almero.app.test_menu.apps.TouchAutoCheck_reference"  , "YES"},
        						    {"ARS Test"         , "com.almero.app.test_menu"   , "com.almero.app.test_menu.apps.ARSTest"     , "YES"},
        						    {"AP Connection"    , "com.almero.app.test_menu"   , "com.almero.app.test_menu.apps.Func_APconnectTest"     , "YES"},
        						    {"Aging Test"      	, "com.almero.app.test_menu"   , "com.almero.app.test_menu.apps.AgingTestActivity"    , "YES"},
        						    {"Camera"		    , "com.almero.app.test_menu"   , "com.almero.app.test_menu.apps.CameraMenu_PE"     , "YES"},
                                   };

		// This property drives the Camera row filter; the lifecycle callbacks later overwrite
		// mModelName with a different property.
		mModelName = SystemProperties.get("ro.build.product");
		if(mModelName == null)mModelName = "UNKNOWN";
		Log.d("OptionTest","MODEL_NAME="+mModelName);

		// Camera Menu List
		nSelCameraIndex = new int[11];
		nSelCameraNum = 0;

    	iOptionMenuListLength = TestOptionMenu.length;

    	for(int i=0; i<iOptionMenuListLength; i++) {
    	}
    	mIntent = getIntent();

    	// This array is indexed by row position below, so the caller must send at least one entry
    	// per shown row.
    	nSelOptionMenuIndex = mIntent.getIntArrayExtra("nSelIndex");
        nSelOptionMenuNum = mIntent.getIntExtra("nSelNum", 0);

        MenuListMap = new ArrayList<Map<String, ?>>();

        mTestMnuAdapter = new TestMenuAdapter(this, MenuListMap,
				R.layout.functest_menu, new String[] {
										"title"
								}, new int[] {
									R.id.text1
								}
		);

    	for(int i=0; i<iOptionMenuListLength; i++) {
            // Index 8 is the Camera row, shown only for four models; it is the last row, so
            // skipping it shifts no other position.
            if((i==8) && !((mModelName.equalsIgnoreCase("ef63s")) || (mModelName.equalsIgnoreCase("ef63k")) || (mModelName.equalsIgnoreCase("ef63l")) || (mModelName.equalsIgnoreCase("ef65s")))) continue;
            if(TestOptionMenu[i][3].compareTo("NO")==0) continue;
        	Intent mIntent = new Intent();
	   	 	Map<String, Object> m = new HashMap<String, Object>();
	   	 	mIntent.setClassName(TestOptionMenu[i][1], TestOptionMenu[i][2]);
	   	 	mIntent.putExtra("available", 1);
       	    m.put("title", TestOptionMenu[i][0]);
       	    m.put("intent", mIntent);
       	    MenuListMap.add(m);          //Option Menu List
    	}

    	// Re-applies the blue colour to rows the caller had already marked visited.
    	for(int i=0; i<MenuListMap.size(); i++) {
            if(nSelOptionMenuIndex[i] == 1) {
                     mTestMnuAdapter.setCheck(i, true);
            }
        }

        // Example: with 8 rows shown and nSelNum 8, the run counts as complete.
        if(nSelOptionMenuNum == MenuListMap.size()) {
    	      nTestComplete = 1;
        }
    	else {
    	      nTestComplete = 0;
    	}
    	setListAdapter(mTestMnuAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowList();
        // Created after ShowList but before any tap, because playled_on relies on it.
        mSkyCtrlDrv = new Sky_ctrl_drv();

        setEnableHoldKey(0);

        vibOn = 0;
        ledOn = 0;
        vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        nMenuKeyCnt = 0;

		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // For these two models the voice-call stream, which the Receiver item plays on, is raised
        // to its maximum; onDestroy restores the saved level.
        if (mModelName.equalsIgnoreCase("ef47s")||mModelName.equalsIgnoreCase("ef45k")) {
		media_curr_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		media_max_vol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, media_max_vol, 0);
        }
    }

   /**
    * Maps 2 to LED code 194, 1 to 193 and values of 0 or less to 0; other positive values send
    * nothing.
    */
   public void playled_on(int i)
	{
		if(0 < i)
		{
			if(i == 2)
			{
				mSkyCtrlDrv.Sky_Ctrl_Led(194);
			}
			else if(i == 1)
			{
				mSkyCtrlDrv.Sky_Ctrl_Led(193);
			}
		}
		else
		{
			mSkyCtrlDrv.Sky_Ctrl_Led(0);
		}
	}


	private void playVib(int num)
	{
		if(num == 0)
		{
			vib.cancel();
		}
		else
		{
			// Vibrates for Integer.MAX_VALUE ms, so it runs until cancel(), which every lifecycle
			// callback triggers with 0.
			vib.vibrate(Integer.MAX_VALUE);
		}
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = (Intent)((Map)l.getItemAtPosition(position)).get("intent");
    	if(position >= 0 && position < MenuListMap.size()) {
            String getTitle = (String) ((HashMap)MenuListMap.get(position)).get("title");
    		// A row counts only on its first tap, so repeat taps never raise nSelOptionMenuNum
    		// past the row count.
    		if(nSelOptionMenuIndex[position]==0) {
            	nSelOptionMenuIndex[position] = 1;
                nSelOptionMenuNum++;
            	if(nSelOptionMenuNum==MenuListMap.size()) {
            		nTestComplete = 1;
            	}
            	else {
                	nTestComplete = 0;
            	}
    		}

    		// Stops any running Receiver playback before the next item, so at most one MediaPlayer
    		// exists.
    		releaseMediaplayer();

            if("Sub LED".equalsIgnoreCase(getTitle))
            {
                mTestMnuAdapter.setCheck(position, true);
                    // Each tap toggles between off and this LED's code.
                    if(ledOn == 0)ledOn=2;
                          else ledOn = 0;
                          playled_on(ledOn);
                			mTestMnuAdapter.setCheck(position, true);
            }
            else if("Upper LED".equalsIgnoreCase(getTitle))
            {
                        if(ledOn == 0)ledOn=1;
                              else ledOn = 0;
                              playled_on(ledOn);
                        mTestMnuAdapter.setCheck(position, true);
            }
            else if("Repair Mode".equalsIgnoreCase(getTitle)) {
            	nRepairModeComplete = 1;
            	mTestMnuAdapter.setCheck(position, true);
            	startActivity(intent);
            }
            else if("Receiver".equalsIgnoreCase(getTitle)) {
        		// Loops a fixed file on the voice-call stream; on failure the player is released
        		// and nulled so releaseMediaplayer skips it.
        		mp = new MediaPlayer();
        		try {
        			mp.setLooping(true);
        			mp.setDataSource("/system/media/test/Call_120430_211915.mp3");
        			mp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        			mp.prepare();
        			mp.start();
	    			}
        		catch(IOException | IllegalArgumentException | IllegalStateException e) { mp.release(); mp = null; }
            }
            else if("Camera".equalsIgnoreCase(getTitle)) {
                // The Camera row is not checked here; onActivityResult checks it only when the
                // camera activity reports completion.
                intent.putExtra("nSelIndex", nSelCameraIndex);
                intent.putExtra("nSelNum", nSelCameraNum);
            	startActivityForResult(intent, 10);
            	mCarmeraListIndex = position;
            }
            else {
                mTestMnuAdapter.setCheck(position, true);
            	startActivity(intent);
            }
            // Redraws the rows so colour changes from setCheck become visible.
            mTestMnuAdapter.notifyDataSetChanged();
    	}
	}

	private void setEnableHoldKey(int enable) {
	}

	@Override
	protected void onResume() {
		vibOn = 0;
		playVib(vibOn);
        // Reads a different property than ShowList, replacing mModelName; the LED is reset only
        // when it matches "starq".
        mModelName = SystemProperties.get("ro.product.sys_name");
        if(mModelName == null)mModelName = "UNKNOWN";
        if (mModelName.equalsIgnoreCase("starq")) {
		    ledOn = 0;
		    playled_on(ledOn);
        }
        releaseMediaplayer();
		setEnableHoldKey(0);
		super.onResume();
	}

	@Override
	protected void onPause() {
		vibOn = 0;
		playVib(vibOn);
        mModelName = SystemProperties.get("ro.product.sys_name");
        if(mModelName == null)mModelName = "UNKNOWN";
        if (mModelName.equalsIgnoreCase("starq")) {
		    ledOn = 0;
		    playled_on(ledOn);
        }
		releaseMediaplayer();
		setEnableHoldKey(1);
		super.onPause();
	}

	@Override
	public void onStop() {
		vibOn = 0;
		playVib(vibOn);
        mModelName = SystemProperties.get("ro.product.sys_name");
        if(mModelName == null)mModelName = "UNKNOWN";
        if (mModelName.equalsIgnoreCase("starq")) {
    	    ledOn = 0;
		    playled_on(ledOn);
        }
        releaseMediaplayer();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		vibOn = 0;
		playVib(vibOn);
        mModelName = SystemProperties.get("ro.product.sys_name");
        if(mModelName == null)mModelName = "UNKNOWN";
        if (mModelName.equalsIgnoreCase("starq")) {
		    ledOn = 0;
		    playled_on(ledOn);
        }
	    releaseMediaplayer();

		if (mAudioManager != null) {
                    // Reads ro.build.product again because mModelName no longer holds that value
                    // here.
                    if ("ef47s".equalsIgnoreCase(SystemProperties.get("ro.build.product")) || "ef45k".equalsIgnoreCase(SystemProperties.get("ro.build.product"))) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, media_curr_vol, 0);
                    }
        	mAudioManager = null;
		}

	    setEnableHoldKey(1);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
	        	// The result travels back in the intent that started this activity, so the caller
	        	// receives the updated arrays, count and flags.
	        	mIntent.putExtra("nSelIndex", nSelOptionMenuIndex);
	            mIntent.putExtra("nSelNum", nSelOptionMenuNum);
	            mIntent.putExtra("nTestComplete", nTestComplete);
	            mIntent.putExtra("nRepairModeComplete", nRepairModeComplete);
	            setResult(RESULT_OK, mIntent);
	            finish();
			break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(nMenuKeyCnt < 6) {
                    nMenuKeyCnt++;
                }
                else {
                    Intent intent = new Intent();
                    intent.setClassName("com.almero.app.test_menu", "com.almero.app.test_menu.apps.DownloadHistoryTest");
                    startActivity(intent);
                    nMenuKeyCnt = 0;
                }
            // Volume-up is always consumed, so it never changes the volume on this screen.
            return true;
			case KeyEvent.KEYCODE_HOME:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void releaseMediaplayer() {
		if (mp != null) {
	        Log.w("ReceiverTest", "Stop");
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			// This local shadows the field and only decides whether the Camera row is checked.
			int nTestComplete = data.getIntExtra("nTestComplete",0);
			switch(requestCode) {
				case 10:
				    // The returned camera state is kept so that the next Camera launch resumes
				    // from it.
				    nSelCameraIndex = data.getIntArrayExtra("nSelIndex");
	                nSelCameraNum = data.getIntExtra("nSelNum", 0);
                    if(nTestComplete==1)     mTestMnuAdapter.setCheck(mCarmeraListIndex, true);
				break;

                    default:
				break;
			}
			mTestMnuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Colours each row by position: blue if checked, otherwise white, with gray overriding both
	 * for positions in mNotSupportedItems.
	 */
	public class TestMenuAdapter extends SimpleAdapter {

		SparseBooleanArray mCheckedItems = new SparseBooleanArray();
		SparseBooleanArray mNotSupportedItems = new SparseBooleanArray();

		public TestMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v.findViewById(R.id.text1);
			if (mCheckedItems.get(position)) {
				tv.setTextColor(Color.BLUE);
			} else {
				tv.setTextColor(Color.WHITE);
			}

			if (mNotSupportedItems.get(position)) {
				tv.setTextColor(Color.GRAY);
			}

			return v;
		}

		/**
		 * Only records the flag; callers must call notifyDataSetChanged before the colour changes.
		 */
		public void setCheck(int position, boolean check) {
			mCheckedItems.put(position, check);
		}
	}
}
