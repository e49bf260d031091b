/*
 * Runs a checklist of hardware tests from a list screen and tracks which rows have been tried. A
 * tap either acts in place, by playing a tone at full voice-call volume, toggling LEDs through
 * sysfs or sending a driver command, or launches a sub-activity; tried rows turn blue. Progress
 * lives in static fields that ShowList resets and Back returns to the caller as extras. onCreate
 * must call ShowList before any click, because clicks index the array it sizes. onDestroy releases
 * the wake lock, player and tone, and turns off vibration, LEDs and torch.
 */
package com.almero.app.test_menu;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test1199SubTestTwoActivity extends ListActivity {
	private List<Map<String, ?>> MenuListMap;
	private TestMenuAdapter mTestMnuAdapter;
	private int iSubMenuTwoListLength;
	/**
	 * Counts distinct non-final rows marked on their first click; compared with the row count
	 * minus one to set nTestComplete.
	 */
	private static int nSelSubMenu2Num;
	/**
	 * Per-row 0/1 marks, sized to the menu table; returned as "nSelIndex" on Back.
	 */
	private static int[] nSelSubMenu2Index;
	public String mModelName;
	private Camera mCamera = null;
	private Camera.Parameters mCameraParams = null;
	PowerManager pwrmgr;
	PowerManager.WakeLock mWL = null;
	private Vibrator vib;
	private MediaPlayer mMediaPlayer = null;
	private AudioManager mAudioManager = null;
	private boolean bIsSpeaker;
	private int media_max_vol;
	private int media_curr_vol;
	private ToneGenerator mToneGenerator = null;
	private static Sky_ctrl_drv mSkyCtrlDrv;
	private int nStreamType;
	private int flashledOn;
	private int vibOn;
	/**
	 * Incremented on each LED click and read by playLed; with led_num_size of 1 it alternates the
	 * LEDs off and on.
	 */
	private static int led_counter = 0;
	private static int led_mask = 0;
	private static int led_num_size = 1;
	private static IPowerManager mPM;
	/**
	 * 1 when every row except the last one has been marked, else 0; returned as "nTestComplete".
	 */
	private static int nTestComplete;
	public boolean mflag_KeyTest = false;

	/**
	 * Builds the test menu list and attaches the adapter.
	 */
	public void ShowList()
	{
		// The model name read here is consulted by the adapter's getView each time a row is drawn.
		mModelName = SystemProperties.get("ro.build.product");
		if(mModelName == null){
			mModelName="UNKNOWN";
			
		}
		
		// Columns are title, package, class and an enable flag; the click handler matches rows by
		// title, so a title's spelling decides how it is handled.
		String Test1199SubMenuTwo[][] = {
	                {"Receiver", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_SpeakerTest_top","YES"},
	                {"Voice", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_MicTest","YES"},
	                {"LED", "", "","YES"},
	                {"Key Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_KeyTest","YES"},
	                {"LCD OFF", "", "", "YES"},
	                {"Initial","","","YES"},
	                };
				iSubMenuTwoListLength = (int)Test1199SubMenuTwo.length;
		
		for(int i = 0 ; i < iSubMenuTwoListLength ; i++)
		{
		}

		// Fresh arrays are allocated here, so each new activity instance starts with no rows
		// marked even though these fields are static.
		nSelSubMenu2Index = new int[iSubMenuTwoListLength];
		nSelSubMenu2Num = 0;

		MenuListMap = new ArrayList<Map<String, ?>>();
		mTestMnuAdapter = new TestMenuAdapter(
				this,  

				MenuListMap, 

			
				R.layout.functest_menu, 

				new String[] { "title" }, 

				new int[] { R.id.text1 });

		for(int i = 0 ; i < iSubMenuTwoListLength ; i++) {
			// Rows flagged "NO" are left out; all six are "YES", so list positions 0–5 follow the
			// table order.
			if(Test1199SubMenuTwo[i][3].compareTo("NO") == 0)
				continue;
            Intent submenuIntent = new Intent();
            Map<String,Object> item = new HashMap<String,Object>();

            submenuIntent.setClassName( Test1199SubMenuTwo[i][1],
                                        Test1199SubMenuTwo[i][2]);
            
            submenuIntent.putExtra("available", 1);
			
            // Only the "Voice" intent carries IsSpeaker=true to the launched activity.
            if (Test1199SubMenuTwo[i][0].compareTo("Voice") == 0) {
			submenuIntent.putExtra("IsSpeaker", true);
		}

            item.put("title",Test1199SubMenuTwo[i][0]);
            item.put("intent",submenuIntent);
            MenuListMap.add(item);
		}
		// Just after the reset the count is 0 and the list has six rows, so 0 != 5 and
		// nTestComplete starts at 0.
		if(nSelSubMenu2Num == (MenuListMap.size()-1))
		{
			nTestComplete = 1;
		}else{
			nTestComplete = 0;				
		}
		setListAdapter(mTestMnuAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowList();

		
		// keep the screen bright while the tests run
			pwrmgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
			mPM = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));

			if ( pwrmgr != null ){
				// ON_AFTER_RELEASE keeps the screen on briefly after release; the lock is released
				// in onDestroy.
				mWL = pwrmgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Test1199SubTestTwoActivity");	
				mWL.acquire();
							
			}
			vibOn = 0;
			vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			
			led_counter = 0;
			flashledOn = 0;
			mSkyCtrlDrv = new Sky_ctrl_drv();
			
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
     	// releaseMediaplayer restores the saved volume through mAudioManager, so it must run
     	// before that field is nulled below.
     	if(mWL != null) 
     	{
             mWL.release();
     	}
   		releaseMediaplayer();
   		
   		if (mAudioManager != null) {
   			mAudioManager = null;
   		}
   		
   		vibOn = 0;
   		playVib(vibOn); 		
   		
   		// A counter of 0 gives mod 0 and mask 0, so playLed writes brightness 0 and the LEDs go
   		// off.
   		led_counter = 0;
   		playLed(led_counter);   		
   		
   		flashledOn = 0;
   		// Does something only if the torch opened the camera; otherwise mCamera is null and
   		// nothing happens.
   		flashLED(flashledOn);   		
	}
	
	/**
	 * This method is called when the user clicks a particular list item.
	 *
	 * @param l        The ListView
	 * @param v        The View that was clicked within the ListView
	 * @param position The position of the view in the list
	 * @param id       The row id of the item that was clicked
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map<String, Object> map = (Map<String, Object>)l.getItemAtPosition(position);

		int i;
		Intent intent = (Intent)map.get("intent");
		if(position >=0 && position < MenuListMap.size()) {
			// The last row ("Initial") is never counted, and other rows count only on the first
			// click, so tapping "Receiver" twice adds 1. With six rows the count reaches 5 once
			// rows 0–4 have each been tapped.
			if(position != (MenuListMap.size()-1) && nSelSubMenu2Index[position] == 0)	{
				nSelSubMenu2Index[position] = 1;
				nSelSubMenu2Num++;
				if(nSelSubMenu2Num == (MenuListMap.size()-1))
				{
					nTestComplete = 1;
				}else{
					nTestComplete = 0;				
				}
			}

			// Stops any running melody or tone and restores the saved volume before the next test,
			// so sounds from two taps never overlap.
			releaseMediaplayer();
			HashMap listItem = (HashMap)MenuListMap.get(position);

			String title = (String)listItem.get("title");

			if ("Vibration".equalsIgnoreCase(title)) {
				nSelSubMenu2Index[position] = 1;
				mTestMnuAdapter.setCheck(position, true);
				
				if (vibOn == 0) {
					vibOn = 1;
				} else {
					vibOn = 0;
				}
				playVib(vibOn);				
			} else if ("Speaker".equalsIgnoreCase(title)) {
				bIsSpeaker = true;
				nSelSubMenu2Index[position] = 1;
				mTestMnuAdapter.setCheck(position, true);
				playSound(bIsSpeaker);
				bIsSpeaker = false;							
				vibOn = 0;
				playVib(vibOn);				
			} else if ("Receiver".equalsIgnoreCase(title)) {
				nSelSubMenu2Index[position] = 1;
				mTestMnuAdapter.setCheck(position, true);
				playSound(bIsSpeaker);
				bIsSpeaker = false;
				vibOn = 0;
				playVib(vibOn);				
			} else if ("LED".equalsIgnoreCase(title)) {
				nSelSubMenu2Index[position] = 1;
				mTestMnuAdapter.setCheck(position, true);
				// Trace: first click makes the counter 1, so mod 1 and mask 1 write 255 (on); the
				// second makes it 2, mod 0, writing 0 (off).
				led_counter = led_counter + 1;
				playLed(led_counter);								
				vibOn = 0;
				playVib(vibOn);				
			} else if ("Camera Flash".equalsIgnoreCase(title)) {
				nSelSubMenu2Index[position] = 1;
				mTestMnuAdapter.setCheck(position, true);
				if (flashledOn == 0) {
					flashledOn = 1;
				} else {
					flashledOn = 0;
				}
				flashLED(flashledOn);
			}else if ("LCD OFF".equalsIgnoreCase(title)) {
				nSelSubMenu2Index[position] = 1;
				mTestMnuAdapter.setCheck(position, true);
				if (mSkyCtrlDrv != null) {
					mSkyCtrlDrv.Sky_Ctrl_Touch(3002); //sleep mode
				}
			} else if ("Initial".equalsIgnoreCase(title)) {//if Initial button is pushed
				// Clears every mark, including this row's, and resets both progress fields so the
				// checklist starts over.
				for(i = 0; i < MenuListMap.size(); i++) {
					mTestMnuAdapter.setCheck(i, false);
					nSelSubMenu2Index[i] = 0;
				}
				nSelSubMenu2Num = 0;
				nTestComplete = 0;
				mTestMnuAdapter.notifyDataSetChanged();
			} else if ("Key Test".equalsIgnoreCase(title)) {
				vibOn = 0;
				playVib(vibOn);
				nSelSubMenu2Index[position] = 1;
				mTestMnuAdapter.setCheck(position, true);
				// The row position goes out as "pos" so onActivityResult can unmark the right row
				// if the key test fails.
				intent.putExtra("pos",position);
				startActivityForResult(intent, 10);
			} else {
				// start specified activity
				nSelSubMenu2Index[position] = 1;
				mTestMnuAdapter.setCheck(position, true);
				mTestMnuAdapter.notifyDataSetChanged();
				// Rows with no local handler, here "Voice", are marked and launched without
				// waiting for a result.
				startActivity(intent);
			}
			mTestMnuAdapter.notifyDataSetChanged();
		
		}
	}

	/**
	 * This is a custom adapter which will be used to populate a {@link android.widget.ListView}
	 */
	public class TestMenuAdapter extends SimpleAdapter {

		/**
		 * Keyed by list position; a position never set reads false, so rows start white.
		 */
		SparseBooleanArray mCheckedItems = new SparseBooleanArray();

		public TestMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(R.id.text1);
				// Both colors must be set, because recycled row views keep the color from their
				// previous position.
				if(mCheckedItems.get(position)) {
				    tv.setTextColor(Color.BLUE);
			}else{
					tv.setTextColor(Color.WHITE);
			}
			
			if (mModelName.equalsIgnoreCase("ef56s") ||
				mModelName.equalsIgnoreCase("ef57k") ||
				mModelName.equalsIgnoreCase("ef58l") ||
				mModelName.equalsIgnoreCase("ef59s") ||
				mModelName.equalsIgnoreCase("ef59k") ||
				mModelName.equalsIgnoreCase("ef59l") ||
				mModelName.equalsIgnoreCase("ef60s") ||
				mModelName.equalsIgnoreCase("ef61k") ||
			    mModelName.equalsIgnoreCase("ef62l") 
				){
			
			}
			else if (mModelName.equalsIgnoreCase("ef63s") ||
					mModelName.equalsIgnoreCase("ef63k") || 
					mModelName.equalsIgnoreCase("ef63l")
				){
				}else if (mModelName.equalsIgnoreCase("NAMI"))
					{
				}

			// For one model name, reverse landscape is requested each time a row is drawn.
			if(mModelName.equalsIgnoreCase("ef56s"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		
			return view;
		}

		public void setCheck(int position, boolean state) {
			mCheckedItems.put(position, state);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Settings.System.getInt(
				getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
		boolean result = true;
		switch(keyCode) {
			// Home is consumed (result stays true) with no action.
			case KeyEvent.KEYCODE_HOME:
				break;	
			case KeyEvent.KEYCODE_BACK:
				// Returns the marks, count and completion flag through the launching intent, then
				// closes the screen.
				setResult(RESULT_OK, getIntent().putExtra("nSelIndex", nSelSubMenu2Index)
						.putExtra("nSelNum", nSelSubMenu2Num).putExtra("nTestComplete", nTestComplete));
				finish();
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				Log.d("Test1199SubTestTwoActivity", "LCD Init...");
				// Volume-down resets progress the same way "Initial" does and also stops
				// vibration.
				for(int i = 0; i < MenuListMap.size(); i++) {
				Log.e("Test1199SubTestTwoActivity", "i= "+i);
					mTestMnuAdapter.setCheck(i, false);
					nSelSubMenu2Index[i] = 0;
				}
				vibOn = 0;
				playVib(vibOn);
				nSelSubMenu2Num = 0;
				nTestComplete = 0;
				mTestMnuAdapter.notifyDataSetChanged();

				// The break sits inside the check, so the key is consumed only when the driver
				// object exists.
				if (mSkyCtrlDrv != null) {  //control sleep mode
					mSkyCtrlDrv.Sky_Ctrl_Touch(3001);
					break;
				}
				// without the driver the key falls through to the default handling
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}	
	
	private void playVib(int onOff) {
		if(onOff == 0) {
			vib.cancel();
		} else {
			// Integer.MAX_VALUE milliseconds is about 24.8 days, so the motor runs until cancel is
			// called.
			vib.vibrate(Integer.MAX_VALUE);
		}
	}		
	
	public static void playLed_extra(int color, int value) 
    {        	
    	// The value is written as decimal text, e.g. 255 becomes the three bytes "255", as sysfs
    	// brightness files expect.
    	String strVal = String.valueOf(value);
    	byte Val[] = strVal.getBytes();
    	
    	// Only color 0 has any effect; it writes the same value to four LED brightness files.
    	if (color ==0)
    	{		
    		// Each file has its own try, so one missing or unwritable LED does not stop the
    		// others; errors are swallowed.
    		try 
    		{
    			File file = new File("/sys/class/leds/gpled_0/brightness");
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(Val);
                fos.close();			
    		} 
    		catch (FileNotFoundException e) 
    		{
    		} 
    		catch (IOException e) 
    		{
    		}

    		try 
    		{
    			File file = new File("/sys/class/leds/gpled_1/brightness");
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(Val);
                fos.close();			
    		} 
    		catch (FileNotFoundException e) 
    		{
    		} 
    		catch (IOException e) 
    		{
    		}
    		
    		try 
    		{
    			File file = new File("/sys/class/leds/gpled_2/brightness");
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(Val);
                fos.close();			
    		} 
    		catch (FileNotFoundException e) 
    		{
    		} 
    		catch (IOException e) 
    		{
    		}  
    		
    		try 
    		{
    			File file = new File("/sys/class/leds/gpled_3/brightness");
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(Val);
                fos.close();			
    		} 
    		catch (FileNotFoundException e) 
    		{
    		} 
    		catch (IOException e) 
    		{
    		}  
    		
    	}
	}
	
	public static void playLed(int onOff) {
	    // The LED state follows the static led_counter rather than the argument, so callers set
	    // the counter before calling.
	    int mod = led_counter % (led_num_size+1);
	    if(mod ==0)
	      led_mask = 0;
	    else 
	      led_mask =  1 << (mod-1);

	    // Only bit 0 of the mask is tested; with led_num_size 1 the mask is only ever 0 or 1.
	    if((led_mask & 1) == 1)
	    	playLed_extra(0,255);
	    else
	    	playLed_extra(0,0);
	   
	 
	 }
	 	
	private void flashLED(int onOff) {
		if (onOff == 1) {   
			// The camera is opened once and reused while the torch stays on.
			if (mCamera == null) 
				mCamera = Camera.open();

			mCameraParams = mCamera.getParameters();
			mCameraParams.set("flash-mode", "torch");
			mCamera.setParameters(mCameraParams);
		} else {  
			if (mCamera != null) {
				// Turning off reuses the parameters fetched when the torch was turned on, then
				// releases the camera so it can be opened again.
				mCameraParams.set("flash-mode", "off");
				mCamera.setParameters(mCameraParams);
				mCamera.release();
				mCamera = null;
			}
		}
	}

	private void playSound(boolean isMelody)
	{
		Log.e("Test1199SubTestTwoActivity", "Test1199 # play Sound call");
		if ( isMelody ) {			
			nStreamType = AudioManager.STREAM_RING;
		} else {			
			nStreamType = AudioManager.STREAM_VOICE_CALL;
		}

		// The current volume is saved before raising the stream to maximum; e.g. current 3 and max
		// 7 set the stream to 7, and releaseMediaplayer puts it back to 3.
		media_curr_vol = mAudioManager.getStreamVolume(nStreamType);
		media_max_vol = mAudioManager.getStreamMaxVolume(nStreamType);	
		Log.d("Test1199SubTestTwoActivity", "media_max_vol = "+media_max_vol+" media_curr_vol = "+media_curr_vol+" stream = "+nStreamType);
		
		mAudioManager.setStreamVolume(nStreamType, media_max_vol, 0);

		if(isMelody) {
			// Melody mode loops a file on the ring stream until released; setup errors are logged,
			// and the player is left for releaseMediaplayer to free.
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setLooping(true);
				mMediaPlayer.setDataSource("/system/media/test/MP3_test_Forest.ogg");
				mMediaPlayer.setAudioStreamType(nStreamType);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IOException ex) {
				Log.e("Test1199SubTestTwoActivity", "IOException(" + ex + ")");
			} catch (IllegalArgumentException ex) {
				Log.e("Test1199SubTestTwoActivity", "IllegalArgumentException(" + ex + ")");
			} catch (IllegalStateException ex) {
				Log.e("Test1199SubTestTwoActivity", "IllegalStateException(" + ex + ")");
			}
		} else {
			Log.e("Test1199SubTestTwoActivity", "[onCreate] nStreamType >>> AudioManager.STREAM_VOICE_CALL");
			// 100 is the ToneGenerator volume; stopping first clears any tone before starting the
			// new one.
			mToneGenerator = new ToneGenerator(nStreamType, 100);
			if (mToneGenerator != null) {
				mToneGenerator.stopTone();
				mToneGenerator.startTone(113);
			}
		}
	}  
   
	private void releaseMediaplayer()
	{
		// Each resource is checked separately, so when nothing is playing every step is skipped;
		// this lets the click handler and onDestroy call it unconditionally.
		Log.e("Test1199SubTestTwoActivity", "releaseMediaplayer() called");
		if ( mMediaPlayer != null ) {			
			Log.e("Test1199SubTestTwoActivity", "mMediaPlayer release");

			if ( mMediaPlayer.isPlaying() ) {		
				mMediaPlayer.stop();		
			}

			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		// media_max_vol > 0 shows playSound raised a volume; zeroing it makes the restore run once
		// per playSound call.
		if ( mAudioManager != null && media_max_vol > 0 ) {			
			Log.e("Test1199SubTestTwoActivity", "mAudioManager release");
			mAudioManager.setStreamVolume(nStreamType, media_curr_vol, 0);
			media_max_vol = 0;
		}

		if ( mToneGenerator != null ) {			
			Log.e("Test1199SubTestTwoActivity", "mToneGenerator release");
			mToneGenerator.stopTone();
			mToneGenerator.release();
			mToneGenerator = null;
		}
	}	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
			case (10) :  //Key Test
				if(data == null) {
					Log.e("Test1199SubTestTwoActivity", " Data is null");
					break;
				}
				// Reads the row position sent with the launch intent, defaulting to 0 if the extra
				// is absent.
				int pos = data.getIntExtra("pos", 0);
				// A failed result unmarks the row and drops the count only while the key test has
				// never passed; after one success, mflag_KeyTest keeps later failures from
				// unmarking it.
				if(resultCode != RESULT_OK && !mflag_KeyTest) {
					Log.e("Test1199SubTestTwoActivity", " fail + "+resultCode +" POS + "+pos);
					mTestMnuAdapter.setCheck(pos, false);
					nSelSubMenu2Index[pos] = 0;
					nSelSubMenu2Num--;
					if(nTestComplete == 1)
					{
						nTestComplete = 0;
					}
					mTestMnuAdapter.notifyDataSetChanged();
				}
				else {
					 mflag_KeyTest = true;
					 Log.e("Test1199SubTestTwoActivity", " ok  + "+resultCode);
				}
				break;
			default:
				Log.d("testdev", "Unkown Test Code");
				break;
		}
	}
}
