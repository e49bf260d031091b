/*
 * Runs a list screen of hardware checks. At start-up it first chains the WiFi submenu, WiFi, SD
 * card and Bluetooth activities through onActivityResult request codes 5, 0, 1 and 2, and then
 * shows a per-model list whose rows change colour as they pass. ShowList builds the rows from a
 * fixed table and marks rows already passed from the nSelIndex array in the launching intent.
 * onListItemClick, the lid broadcast and the Hall IC uevent handler all update that same array,
 * the row maps and the shared pass counters. On Back the array, the pass count and a completion
 * flag go back to the caller. Most hardware actions depend on the ro.build.product value read into
 * mModelName.
 */
package com.almero.app.test_menu.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static fields below outlive one instance of the activity, so onCreate and the lifecycle methods
 * reset the LED counters explicitly, and ShowList replaces the selection array each time it runs.
 */
public class FunctionTest extends ListActivity {

	/**
	 * Per-row pass flags, where 1 means passed, indexed by position in MenuListMap rather than by
	 * row of the table in ShowList. This is the array from the launching intent, so it must have
	 * at least as many entries as there are listed rows.
	 */
	private static int[] nSelFunctionTestMnuIndex;
	/**
	 * Count of rows flagged in nSelFunctionTestMnuIndex; when it equals MenuListMap.size(),
	 * nTestComplete becomes 1.
	 */
	private static int nSelFunctionTestMnuNum = 0;
	private static int nSelWiFiTestSubMnuNum;
	/**
	 * Selection state forwarded by onStartActivity to each activity in the WiFi/SD/Bluetooth
	 * chain; onCreate allocates it and this class never reads it back.
	 */
	private static int[] nSelWiFiTestSubMnuIndex;

	/**
	 * 1 when every listed row has passed, else 0; it is returned to the caller on Back or when the
	 * WiFi submenu cancels the screen.
	 */
	private static int nTestComplete;
	/**
	 * Row data backing the adapter. Each map holds a title, the launch intent and a texttype of
	 * NONE, PASS, FAIL or ONGOING, which getView turns into a text colour.
	 */
	private List<Map<String, ?>> MenuListMap;
	private Intent mIntent;
	private String result2GHz = null;
	private String result5GHz = null;
	/**
	 * HTML result snippets indexed by request code: 0 WiFi, 1 SD card, 2 Bluetooth, 3 Key test.
	 * Only the first three appear in the result dialog.
	 */
	private static String[] Str_Ret;
	/**
	 * True only when the last WiFi result reported both 2GHz and 5GHz as passing; it is checked
	 * when the Bluetooth result arrives.
	 */
	private boolean bothOk = false;
	private boolean bAP2GHz = false;
	private boolean bAP5GHz = false;
	/**
	 * Access point names returned by the WiFi submenu (request 5) and passed on to every later
	 * activity in the chain; null until then.
	 */
	private String[] mApssid;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Set once a Key test returns RESULT_OK; after that, a failing Key test result no longer
	 * resets the row.
	 */
	public boolean mflag_KeyTest = false;
	/**
	 * Player for the looping Speaker test. releaseMediaplayer stops and clears it, and it is
	 * called before each new tap and in every lifecycle exit.
	 */
	private MediaPlayer mp = null;
	private Vibrator vib;
	/**
	 * Tap counter for the generic LED sequence; playLed reads this field rather than its argument.
	 */
	private static int led_counter = 0;
	/**
	 * Tap counters for the LED and LED1 rows on the ef63 and ef65 models; each wraps modulo its
	 * size plus one.
	 */
	private static int ef63_led_counter = 0;
	private static int ef63_led_counter_1 = 0;
	private static int led_mask=0;
	/**
	 * Number of LED steps before the row passes: 1 unless onCreate raises it to 4 for the ef59 to
	 * ef63 models.
	 */
	private static int led_num_size = 1;
	private static int ef63_led_num_size = 1;
	/**
	 * Steps for the LED1 row; onCreate sets it to 3, so the row cycles through three LEDs and then
	 * off.
	 */
	private static int ef63_led_num_size_1 = 1;
	private int iFunctionMenuListLength;

	/**
	 * Scratch reference to whichever row map is being recoloured. Every writer reassigns it before
	 * use, so it holds no state between calls.
	 */
	HashMap MapDataForSetTextColor;
	public String mModelName;
	/**
	 * Vibration toggle, 0 for off and 1 for on; a tap on any row other than Vibration forces it
	 * back to 0.
	 */
	private int vibOn = 0;
	
	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	/**
	 * Saved SOUND_EFFECTS_ENABLED value, taken in onResume before the setting is forced to 0 and
	 * written back in onPause.
	 */
	protected int miSoundHapticFeedback;
	private static IPowerManager mPM;
	/**
	 * Set on Back when the Speaker player was still playing; onDestroy restores the saved
	 * piezo_spk parameter only in that case.
	 */
	private boolean speakerOn = false;
	private String piezoParam;
	/**
	 * Row positions remembered when the NFC and Charging tests start, so their results (requests 6
	 * and 7) and the power-connected broadcast recolour the right row.
	 */
	private int mNFCtestPos = 0;
	private int mChargingtestPos = 0;
	private static Sky_ctrl_drv mSkyCtrlDrv;

	private TestMenuAdapter mTestMnuAdapter;
	private AudioManager mAudioManager;
	/**
	 * Ring stream volume from before onCreate forced it to the maximum; onDestroy puts it back.
	 */
	private int media_curr_vol;
	private int media_max_vol;
	
	/**
	 * List position of the Hall IC row, found by ShowList; -1 before that and again after
	 * onDestroy.
	 */
	public int hall_ic_menu_position = -1;
	/**
	 * Two-sensor Hall IC progress. The first flag is set by the LID_STATE broadcast and the second
	 * by the switch uevent reporting ON. Models ef60s to ef63l need both before the row passes;
	 * other models need only the first.
	 */
	private int hall_ic_1_test_completed = 0;
	private int hall_ic_2_test_completed = 0;
	private String hall_ic_2_state = null;
	/**
	 * DEVPATH match string for the second sensor's uevent. onCreate chooses it by model and
	 * onResume passes it to startObserving; it stays null for models that do not observe it.
	 */
	private String HALL_IC_2_UEVENT_OBSERVING_MATCH = null;
	
	/**
	 * Adds status colouring and a live Hall IC counter to the plain SimpleAdapter, which binds
	 * each row's title to R.id.text1.
	 */
	public class TestMenuAdapter extends SimpleAdapter {
		public TestMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	
		/**
		 * Lets the superclass bind the title first. For the six dual-sensor models it then
		 * overwrites the Hall IC row text with the two completion flags, for example Hall IC(1, 0)
		 * after only the lid broadcast. The text colour follows texttype: NONE is white, PASS
		 * blue, FAIL red, ONGOING yellow, and anything else gray.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView)view.findViewById(R.id.text1);
	
			if ( (mModelName.equalsIgnoreCase("ef60s")||mModelName.equalsIgnoreCase("ef61k")||mModelName.equalsIgnoreCase("ef62l")||
				  mModelName.equalsIgnoreCase("ef63s")||mModelName.equalsIgnoreCase("ef63k")||mModelName.equalsIgnoreCase("ef63l")) 
				  && (position == hall_ic_menu_position) ) 
			{			
				tv.setText(String.format("Hall IC(%d, %d)", hall_ic_1_test_completed, hall_ic_2_test_completed));
			}
	
			// Colour is read from the row map, not from the view, so a recycled view gets the
			// colour of its new row. ShowList gives every row a texttype, so this lookup finds a
			// value for each of them.
			MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
			String TextColor = (String)MapDataForSetTextColor.get(("texttype"));
			if(TextColor.equalsIgnoreCase("NONE"))
			{
				tv.setTextColor(Color.WHITE);
			}
			else if(TextColor.equalsIgnoreCase("PASS"))
			{
				tv.setTextColor(Color.BLUE);
			}
			else if(TextColor.equalsIgnoreCase("FAIL"))
			{
				tv.setTextColor(Color.RED);
			}
			else if(TextColor.equalsIgnoreCase("ONGOING"))
			{
				tv.setTextColor(Color.YELLOW);
			}
			else
			{
				tv.setTextColor(Color.GRAY);
			}
	
			if(mModelName.equalsIgnoreCase("ef56s")  || mModelName.equalsIgnoreCase("ef57k") ||  mModelName.equalsIgnoreCase("ef58l")
	    		|| mModelName.equalsIgnoreCase("ef59s") || mModelName.equalsIgnoreCase("ef59k") || mModelName.equalsIgnoreCase("ef59l")
	    		|| mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")
	    		|| mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l"))
	    	{
	    	}
	    	else if(mModelName.equalsIgnoreCase("nami"))
	    	{  
	    	}
			
			return view;
		}
	}
	
	/**
	 * Handles the lid broadcast for the Hall IC row and, on ef63 models, power being connected
	 * while the Charging row shows FAIL.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The lid event always sets the first sensor flag. Whether the row passes depends on
			// the model: single-sensor models pass at once, while the six dual-sensor models pass
			// only if the uevent has already set the second flag. mHandler covers the opposite
			// arrival order.
			if (intent.getAction().equals("android.intent.action.LID_STATE"))
			{
				Log.d("FunctionTest", "[Hall IC] Receive broadcast = android.intent.action.LID_STATE");
			
	    		hall_ic_1_test_completed = 1;
	    		mTestMnuAdapter.notifyDataSetChanged();
				
				if (!mModelName.equalsIgnoreCase("ef60s") && 
					!mModelName.equalsIgnoreCase("ef61k") &&
	    			!mModelName.equalsIgnoreCase("ef62l") &&
	    			!mModelName.equalsIgnoreCase("ef63s") &&
	    			!mModelName.equalsIgnoreCase("ef63k") &&
	    			!mModelName.equalsIgnoreCase("ef63l"))
				{
	            	// The check for 0 keeps a repeated lid event from counting the row twice in
	            	// nSelFunctionTestMnuNum.
	            	if (nSelFunctionTestMnuIndex[hall_ic_menu_position] == 0)
	            	{ 
	            		nSelFunctionTestMnuIndex[hall_ic_menu_position] = 1;
						nSelFunctionTestMnuNum++;
						if (nSelFunctionTestMnuNum == MenuListMap.size()) nTestComplete = 1;
						else nTestComplete = 0;
						
	    				MapDataForSetTextColor = (HashMap)MenuListMap.get(hall_ic_menu_position);
	        			MapDataForSetTextColor.put("texttype", "PASS");
	        			MenuListMap.set(hall_ic_menu_position, MapDataForSetTextColor);
	
	            		mTestMnuAdapter.notifyDataSetChanged();
	            		
	            		// The same mSky_accessnand call with the same arguments is made in all
	            		// three places where the Hall IC row turns PASS.
	            		mSky_accessnand.Access_nand_int_value(268464129, 59, 1);
						Log.d("FunctionTest", "[Hall IC] Set Hall IC Function flag(FUNCTEST_TYPE_HALLIC) to success");
	        		}		
				}
				else
				{
					if (hall_ic_2_test_completed == 1)
					{
						if (nSelFunctionTestMnuIndex[hall_ic_menu_position] == 0)
		            	{ 
		            		nSelFunctionTestMnuIndex[hall_ic_menu_position] = 1;
							nSelFunctionTestMnuNum++;
							if (nSelFunctionTestMnuNum == MenuListMap.size()) nTestComplete = 1;
							else nTestComplete = 0;
							
		    				MapDataForSetTextColor = (HashMap)MenuListMap.get(hall_ic_menu_position);
		        			MapDataForSetTextColor.put("texttype", "PASS");
		        			MenuListMap.set(hall_ic_menu_position, MapDataForSetTextColor);
		
		            		mTestMnuAdapter.notifyDataSetChanged();
		            		
		            		mSky_accessnand.Access_nand_int_value(268464129, 59, 1);
							Log.d("FunctionTest", "[Hall IC] Set Hall IC Function flag(FUNCTEST_TYPE_HALLIC) to success");
		        		}
					}
				}
			}
			else if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED"))
			{
				// On ef63 models, connecting power relaunches the charger test as request 7, but
				// only when its row last ended FAIL, so a retry needs no tap.
				if (mModelName.equalsIgnoreCase("ef63s") ||
						mModelName.equalsIgnoreCase("ef63k") ||
						mModelName.equalsIgnoreCase("ef63l")) 
				{			
					MapDataForSetTextColor = (HashMap)MenuListMap.get(mChargingtestPos);
					if (((String)MapDataForSetTextColor.get(("texttype"))).equalsIgnoreCase("FAIL"))
					{
						Intent charger_intent = (Intent)MapDataForSetTextColor.get("intent");
						startActivityForResult(charger_intent, 7);
					}
				}
			}
		}
	};
	
	private IntentFilter mIntentFilter = new IntentFilter();
	private boolean mBroadcastReceiver_registered = false;
	
	private boolean mUeventObserver_started = false;
	/**
	 * Stores SWITCH_STATE and hands the list update to mHandler by message, so row and adapter
	 * changes happen on the handler's thread instead of inside the observer callback.
	 */
	private UEventObserver mUeventObserver = new UEventObserver() {
        @Override
        public void onUEvent(UEventObserver.UEvent event) {
            hall_ic_2_state = event.get("SWITCH_STATE");
            Log.d("FunctionTest", "[Hall IC] Receive Uevent hall_ic_2 state =" + hall_ic_2_state);
            
            mHandler.sendEmptyMessage(HALL_IC_2_UEVENT_HANDLE_MSG);
        }
    };
    /**
     * Message code shared by the uevent observer and mHandler.
     */
    private final int HALL_IC_2_UEVENT_HANDLE_MSG = 1;
    
    /**
     * Created while the activity is constructed, so its messages run on the main thread. A state
     * other than ON is ignored. ON sets the second sensor flag and, if the lid broadcast already
     * set the first, passes the Hall IC row the same way the broadcast path does.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) { 
        	switch (msg.what) {
            case HALL_IC_2_UEVENT_HANDLE_MSG:
            	if ("ON".equals(hall_ic_2_state))
            	{
	            	hall_ic_2_test_completed = 1;	            	
	            	
	            	mTestMnuAdapter.notifyDataSetChanged();	
	        				        		
	        		if (hall_ic_1_test_completed == 1)
	        		{
		            	if (nSelFunctionTestMnuIndex[hall_ic_menu_position] == 0)
		            	{ 
		            		nSelFunctionTestMnuIndex[hall_ic_menu_position] = 1;
							nSelFunctionTestMnuNum++;
							if (nSelFunctionTestMnuNum == MenuListMap.size()) nTestComplete = 1;
							else nTestComplete = 0;
							
		    				MapDataForSetTextColor = (HashMap)MenuListMap.get(hall_ic_menu_position);
		        			MapDataForSetTextColor.put("texttype", "PASS");
		        			MenuListMap.set(hall_ic_menu_position, MapDataForSetTextColor);
		
		            		mTestMnuAdapter.notifyDataSetChanged();
		            		
		            		mSky_accessnand.Access_nand_int_value(268464129, 59, 1);
							Log.d("FunctionTest", "[Hall IC] Set Hall IC Function flag(FUNCTEST_TYPE_HALLIC) to success");
		        		}	
	        		}
            	}
            	break;
        	}
    	}
	};

    /**
     * Rebuilds MenuListMap and the adapter from a fixed table, so it can run again after the
     * WiFi/SD/Bluetooth chain. Each table row holds a title, package, class, a YES/NO shown flag
     * and a starting texttype. Hidden rows are skipped, and listed rows get a launch intent with
     * available=1. Rows already passed are then recoloured from the caller's nSelIndex array, and
     * nTestComplete is recomputed.
     */
    public void ShowList()
	{ 
    	String strKeyClassName;
    	String strSoundClassName;
    	
    	mModelName = SystemProperties.get("ro.build.product");

		if(mModelName == null)
		{
			mModelName = "UNKNOWN";
		}
		
		// The key and sound test classes depend on the model: ef63s/k/l get their own key test,
		// and ef59 and ef63/ef65 use alternative sound tests.
		if(mModelName.equalsIgnoreCase("starq"))
		{
			strKeyClassName = "com.almero.app.test_menu.apps.function.Func_KeyTest";
		}
		else if (mModelName.equalsIgnoreCase("ef63s") ||
				 mModelName.equalsIgnoreCase("ef63k") ||
				 mModelName.equalsIgnoreCase("ef63l"))
		{
			strKeyClassName = "com.almero.app.test_menu.apps.function.Func_KeyTest_Without_Querty_EF63";
		}
		else
		{
			strKeyClassName = "com.almero.app.test_menu.apps.function.Func_KeyTest_Without_Querty";
		} 
		
		if (mModelName.equalsIgnoreCase("ef59s") || mModelName.equalsIgnoreCase("ef59k") || mModelName.equalsIgnoreCase("ef59l"))
		{
			strSoundClassName = "com.almero.app.test_menu.apps.function.Func_MenuSoundTest";
		}
		else if (mModelName.equalsIgnoreCase("ef63s") ||
				 mModelName.equalsIgnoreCase("ef63k") ||
				 mModelName.equalsIgnoreCase("ef63l") ||
				 mModelName.equalsIgnoreCase("ef65s"))
		{
			strSoundClassName = "com.almero.app.test_menu.apps.function.Func_MenuSoundTest2";
		}
		else
		{
			strSoundClassName = "com.almero.app.test_menu.apps.function.Func_SoundTest";
		}
		
		// LED, LED1, Vibration and Hall IC have empty class names; onListItemClick handles them
		// itself and never starts their intents.
		String[][] FunctionTestMenu = 
		{
			{"Speaker","com.almero.app.test_menu","com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_SpeakerTest_top","YES", "NONE"},
			{"SpeakerPhone","com.almero.app.test_menu","com.almero.app.test_menu.apps.function.Func_SpeakerPhoneTest" , "NO", "NONE"},
			{"Vibration","","","YES", "NONE"},
			{"Main LCD", "com.almero.app.test_menu","com.almero.app.test_menu.apps.LcdTest", "YES", "NONE"},
			{"LED","","","YES", "NONE"},
			{"LED1","","","NO", "NONE"},
			{"Key Test","com.almero.app.test_menu",strKeyClassName, "YES", "NONE"},
			{"TouchSelfTest", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.TouchAutoCheck_reference","NO", "NONE"},
			{"Touch Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_TouchPointActTest", "YES", "NONE"},
			{"Voice","com.almero.app.test_menu",strSoundClassName, "YES", "NONE"},
			{"Earphone Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_EarphoneTest", "YES", "NONE"},
			{"Nfc Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.NfcControl4648Test", "YES", "NONE"},
			{"Nfc/Piezo Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.NfcPiezoControl4648Test", "NO", "NONE"},
			{"Charging", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.ChargerMonitorTest", "YES", "NONE"},
			{"Hall IC", "", "", "YES", "NONE"},
		};    
		
    	if(mModelName == null)
    	{
    		mModelName = "UNKNOWN";
    	}
    	
    	Log.d("FunctionTest", "MODEL_NAME=" + mModelName);
    	
		iFunctionMenuListLength = FunctionTestMenu.length;

		mIntent = getIntent();
		
		// Per-model tweaks. ef60s/ef61k/ef62l hide Nfc Test and show Nfc/Piezo Test. ef63s/k/l
		// show LED1 and TouchSelfTest and use ChargerMonitorTest_2. ef65s shows LED1. For the six
		// dual-sensor models the Hall IC title is replaced by its counters, for example Hall IC(0,
		// 0).
		for(int i=0; i<iFunctionMenuListLength; i++)
		{
			if (mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l"))
			{
				if("Nfc Test".equalsIgnoreCase(FunctionTestMenu[i][0]))
    			{
					FunctionTestMenu[i][3] = "NO";      			
    			}
    			if("Nfc/Piezo Test".equalsIgnoreCase(FunctionTestMenu[i][0]))
    			{
    				FunctionTestMenu[i][3] = "YES";       				
    			}
    			if("Hall IC".equalsIgnoreCase(FunctionTestMenu[i][0]))
        		{
        			FunctionTestMenu[i][0] = String.format("Hall IC(%d, %d)", hall_ic_1_test_completed, hall_ic_2_test_completed);        			
        		}
			}
			else if ((mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")))
			{
				if("LED1".equalsIgnoreCase(FunctionTestMenu[i][0]))
    			{
    				FunctionTestMenu[i][3] = "YES";        				
    			}
				if("TouchSelfTest".equalsIgnoreCase(FunctionTestMenu[i][0]))
    			{
    				FunctionTestMenu[i][3] = "YES";          				
    			}
				if("Charging".equalsIgnoreCase(FunctionTestMenu[i][0]))
    			{
    				FunctionTestMenu[i][2] = "com.almero.app.test_menu.apps.ChargerMonitorTest_2";				
    			}
				if("Hall IC".equalsIgnoreCase(FunctionTestMenu[i][0]))
        		{
        			FunctionTestMenu[i][0] = String.format("Hall IC(%d, %d)", hall_ic_1_test_completed, hall_ic_2_test_completed);        			
        		}
			}
			else if ((mModelName.equalsIgnoreCase("ef65s")))
			{
				if("LED1".equalsIgnoreCase(FunctionTestMenu[i][0]))
    			{
    				FunctionTestMenu[i][3] = "YES";        				
    			}
			}
		}
		
		// The launcher must supply nSelIndex; nSelNum defaults to 0 when it is absent.
		nSelFunctionTestMnuIndex=mIntent.getIntArrayExtra("nSelIndex");
		nSelFunctionTestMnuNum=mIntent.getIntExtra("nSelNum", 0);

		MenuListMap = new ArrayList<Map<String, ?>>();

		mTestMnuAdapter = new TestMenuAdapter(this, MenuListMap, 
							R.layout.functest_menu,
							new String[] { "title" },
							new int [] { R.id.text1 });

		// A hidden LED or LED1 row is not listed; instead it triggers an mSky_accessnand call with
		// the value 3.
		for(int i=0;i<iFunctionMenuListLength; i++)
		{ 
			if(FunctionTestMenu[i][3].compareTo("NO") == 0)
			{
				if(FunctionTestMenu[i][0].compareTo("LED") == 0)
				{
					mSky_accessnand.Access_nand_int_value(268464129, 21, 3);// end value 3
				}
				if(FunctionTestMenu[i][0].compareTo("LED1") == 0)
				{
					mSky_accessnand.Access_nand_int_value(268464129, 64, 3);// end value 3
				}
			} 
			else
			{	

				Intent submenuIntent = new Intent();
				Map<String, Object> item = new HashMap<String, Object>();
				submenuIntent.setClassName(FunctionTestMenu[i][1], FunctionTestMenu[i][2]);
				submenuIntent.putExtra("available", 1);
				item.put("title", FunctionTestMenu[i][0]);
				item.put("intent", submenuIntent);
				item.put("texttype", FunctionTestMenu[i][4]);
				MenuListMap.add(item);
				// The title may have been reformatted above, so every form it can take is matched.
				// The flags are 0 or 1 at this point, which gives the four Hall IC(x, y) variants.
				if ("Hall IC".equalsIgnoreCase(FunctionTestMenu[i][0]) ||
					"Hall IC(0, 0)".equalsIgnoreCase(FunctionTestMenu[i][0]) || "Hall IC(1, 0)".equalsIgnoreCase(FunctionTestMenu[i][0]) ||
					"Hall IC(0, 1)".equalsIgnoreCase(FunctionTestMenu[i][0]) || "Hall IC(1, 1)".equalsIgnoreCase(FunctionTestMenu[i][0]))
				{
					// This is the position in MenuListMap, which differs from the table index
					// whenever earlier rows were hidden.
					hall_ic_menu_position = MenuListMap.size() - 1;
				}
			}
		}
		// List row i maps to nSelFunctionTestMnuIndex[i], so the caller's array must follow the
		// same listed order.
		for (int i=0; i<MenuListMap.size(); i++) 
		{
    		if (nSelFunctionTestMnuIndex[i] == 1) 
    		{
    			MapDataForSetTextColor = (HashMap)MenuListMap.get(i);
    			MapDataForSetTextColor.put("texttype", "PASS");
    			MenuListMap.set(i, MapDataForSetTextColor);
        	}
    	}
		
		// If the Hall IC row had already passed, both sensor flags are restored for dual-sensor
		// models, so the row reads Hall IC(1, 1) on redraw.
		if (nSelFunctionTestMnuIndex[hall_ic_menu_position] == 1)
		{
			hall_ic_1_test_completed = 1;
			
			if (mModelName.equalsIgnoreCase("ef60s") || 
					mModelName.equalsIgnoreCase("ef61k") ||
	    			mModelName.equalsIgnoreCase("ef62l") ||
	    			mModelName.equalsIgnoreCase("ef63s") ||
	    			mModelName.equalsIgnoreCase("ef63k") ||
	    			mModelName.equalsIgnoreCase("ef63l")) 
			{
				hall_ic_2_test_completed = 1;
			}
		}
		
    	if (nSelFunctionTestMnuNum == MenuListMap.size()) nTestComplete = 1;
    	else nTestComplete = 0;
		
		setListAdapter(mTestMnuAdapter);	
	}


    /**
     * Reads the model and builds the list, then shows a Start Function Auto Test dialog and, after
     * 500 ms, launches the WiFi submenu with request 5; onActivityResult carries the chain on from
     * there. It also resets the LED counters, primes the LED sequence on the ef59 to ef63 models,
     * saves the piezo parameter on ef60 to ef62, and raises the ring volume to its maximum.
     */
    public void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState);	
        mModelName = SystemProperties.get("ro.build.product");

        if(mModelName == null)
        {
        	mModelName = "UNKNOWN";
        }
        Log.e("FunctionTest", "MODEL_NAME=" + mModelName);

        nSelWiFiTestSubMnuIndex = new int[10]; // Wifi Sub item is 10  
        nSelWiFiTestSubMnuNum = 0;  
        
        // ShowList runs before the intent filter and the uevent match string are set; both are
        // used only from onResume.
        ShowList();
        mIntentFilter.addAction("android.intent.action.LID_STATE");
        mIntentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        
        if (mModelName.equalsIgnoreCase("ef60s") || 
        	mModelName.equalsIgnoreCase("ef61k") ||
        	mModelName.equalsIgnoreCase("ef62l")) 
        {
        	HALL_IC_2_UEVENT_OBSERVING_MATCH = "DEVPATH=/devices/virtual/switch/sub_smart_cover2_detection";
        }
        else if (mModelName.equalsIgnoreCase("ef63s") ||
    			mModelName.equalsIgnoreCase("ef63k") ||
    			mModelName.equalsIgnoreCase("ef63l")) 
        {
        	HALL_IC_2_UEVENT_OBSERVING_MATCH = "DEVPATH=/devices/virtual/switch/sub_smart_cover1_detection";
        }
		// The power manager proxy and the driver wrapper are shared statics replaced on each
		// create. playLed below reaches mSkyCtrlDrv on the ef59 to ef62 models, so it has to exist
		// first.
		mPM = IPowerManager.Stub.asInterface(ServiceManager.getService("power")); 
		mSkyCtrlDrv = new Sky_ctrl_drv();
        Dialog d = new Dialog(FunctionTest.this);
        Window window = d.getWindow();
        window.setFlags(4, 4);
        d.setTitle("Start Function Auto Test"); 
        d.show();
        setEnableHoldKey(0);
        
        vibOn = 0;
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		led_counter = 0;
		ef63_led_counter = 0;
		ef63_led_counter_1 = 0;
		ef63_led_num_size = 1;
		// LED1 on ef63/ef65 cycles through three one-shot entries, overriding the static default
		// of 1.
		ef63_led_num_size_1 = 3;
		
		if(mModelName.equalsIgnoreCase("ef59s") || mModelName.equalsIgnoreCase("ef59k") ||
		   mModelName.equalsIgnoreCase("ef59l") ||
		   mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l") ||
		   mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) 
		{
			// With four steps, taps 1 to 4 walk through the LED pattern and the fourth marks the
			// row PASS; the call here shows step 0 straight away.
			led_num_size = 4;
			playLed(led_counter);
		}
		
		mAudioManager  = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		// piezo_spk gets only for ef60, ef61, ef62
		if(mModelName.equalsIgnoreCase("ef60s") ||
		   mModelName.equalsIgnoreCase("ef61k") ||
		   mModelName.equalsIgnoreCase("ef62l")) 
		{
			// remember the piezo speaker setting to restore it on exit
			piezoParam = mAudioManager.getParameters("piezo_spk");
			Log.e("FunctionTest", "[SND] piezoParam: " + piezoParam);
			// An empty value would leave nothing usable to restore in onDestroy, so a default
			// setting is substituted.
			if (piezoParam.equalsIgnoreCase("piezo_spk="))
			{
				piezoParam = "piezo_spk=enclosure_speaker_on";
				Log.d("FunctionTest", "piezoParam: " + piezoParam);
			}
		}
		
		// save previous volume and set current volume as max
		media_curr_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		media_max_vol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// The saved volume is restored in onDestroy, not in onPause, so it stays at maximum while
		// test activities run on top of this screen.
		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, media_max_vol, 0);

		Handler mCheckMode = new Handler();
		// The delay lets the dialog appear first; the same runnable dismisses it once the WiFi
		// submenu has been started.
		mCheckMode.postDelayed(new Runnable() {
		    public void run() {
				onStartActivity(Wifi4648_FunctionTestSubMenu.class, 5, 0);
				d.dismiss();	
		    }
		},500);

		// Results start empty; any entry the chain does not fill prints as null in the result
		// dialog.
		Str_Ret = new String[4];
		for(int i=0; i<4; i++) { Str_Ret[i] = null; }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
	super.onConfigurationChanged(newConfig);
    }    

    /**
     * Starts one activity of the WiFi/SD/Bluetooth chain; the request code decides which step
     * onActivityResult runs next. apssid is null on the first launch and carries the WiFi
     * submenu's answer afterwards.
     */
    public void onStartActivity(Class<?> mClass, int returnCode, int buttonNumber)
    {
    	String StrLog = new String("Start Avtivity: " +returnCode);	
	Intent mCallActivity = new Intent(this, mClass);
	mCallActivity.putExtra("LoopBack", buttonNumber);
	mCallActivity.putExtra("nSelIndex", nSelWiFiTestSubMnuIndex);
	mCallActivity.putExtra("nSelNum", nSelWiFiTestSubMnuNum);
    	mCallActivity.putExtra("apssid", mApssid);
	Log.d("testlog:", StrLog);
	startActivityForResult(mCallActivity, returnCode);
    }
    private void display_null_function() 
    {
    }

	/**
	 * Shows a short custom toast after a passing charger result (request 7).
	 */
	private void showChargerToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.charger_toast, (ViewGroup) findViewById(R.id.charger_custom_toast_layout));
		TextView text = (TextView) layout.findViewById(R.id.charger_textToShow);
		text.setText("Charger Test PASS");		
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast. setView(layout);
		toast.show();
	}
    /**
     * 0 cancels; any other value vibrates for 0xFFFF ms, about 65 seconds, unless it is cancelled
     * first.
     */
    private void playVib(int onOff)
    {
    	if(onOff == 0)
    	{
			vib.cancel();
    	}
        else
        {
        	vib.vibrate(0xFFFF);
        }
    }

    /**
     * Marks the tapped row passed on its first tap, except the Hall IC row, which only the sensor
     * paths may pass. It then stops the speaker and, unless Vibration was tapped, the vibrator,
     * and runs the row's action. Key test (3), NFC (6) and Charging on ef63 (7) are started for a
     * result that can later change the row colour. LED and LED1 step through lights here and set
     * their own colour, which can override the PASS set moments earlier.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
		@SuppressWarnings("unchecked")
		Intent intent=(Intent)((Map)l.getItemAtPosition(position)).get("intent");
		Log.w("<DBG>", "position = " + position + " vibOn=" + vibOn);
	  
		if(position<0 || position >= MenuListMap.size())
		{
		    return;
		}

		// Tags the launch so the started test can tell it came from this menu.
		intent.putExtra("WhoStartedThisAtivity", "#4648#");

		String str=(String)((HashMap)MenuListMap.get(position)).get("title");

		// ShowList gives every listed row available=1, so the empty handler runs only for an
		// intent without that extra.
		if(intent.getIntExtra("available", 0) == 0)
		{
		    display_null_function();
		}
		else
		{
			// The check for 0 keeps repeated taps from raising nSelFunctionTestMnuNum past the row
			// count.
			if (nSelFunctionTestMnuIndex[position] == 0)
			{
				if (position != hall_ic_menu_position)
				{
					nSelFunctionTestMnuIndex[position] = 1;
					nSelFunctionTestMnuNum++;
					if (nSelFunctionTestMnuNum == MenuListMap.size()) nTestComplete = 1;
					else nTestComplete = 0;
					
		        	MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
		        	MapDataForSetTextColor.put("texttype", "PASS");
		        	MenuListMap.set(position, MapDataForSetTextColor);
				}
			}

			releaseMediaplayer();
	    
			if(!("Vibration".equalsIgnoreCase(str))) 
			{
			    	vibOn = 0;
			    	playVib(vibOn);
			}
		    
			// Loops the test file on the ring stream, which onCreate set to maximum volume. On
			// ef60s/ef61k/ef62l the routing parameter is read, and when it is routing=1 the forced
			// routing is changed.
			if("Speaker".equalsIgnoreCase(str))
			{
				mp = new MediaPlayer();
				Log.w("FunctionTest", "Start");
				try
				{ 
					mp.setLooping(true);
					mp.setDataSource("/system/media/test/MP3_test_Forest.ogg");
					mp.setAudioStreamType(AudioManager.STREAM_RING); 
					mp.prepare();
					mp.start();

					if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) 
					{
						String mCurDevice = mAudioManager.getParameters("routing");
						Log.d("FunctionTest", "mCurDevice = " + mCurDevice);
										
						if(mCurDevice.equalsIgnoreCase("routing=1"))
						{
							AudioSystem.setForceUse(1,0);
							Log.d("FunctionTest", "mCurDevice = " + mAudioManager.getParameters("routing"));
						}
					}
				}
				catch(IOException | IllegalArgumentException | IllegalStateException e){ mp.release(); mp = null; }
				
				// The speaker flag is written only when playback started without an exception.
				if(mp != null)
					mSky_accessnand.Access_nand_int_value(268464129, 17, 1);							
			}
			else if("Vibration".equalsIgnoreCase(str))
			{
				// Each tap toggles vibration; the row was already marked PASS above on its first
				// tap.
				if(vibOn == 0)
				{
			    	vibOn = 1;
				}
				else
				{  
			    	vibOn = 0;
				}
		
				playVib(vibOn);
				
				mSky_accessnand.Access_nand_int_value(268464129, 18, 1);
			}
			else if (("Voice".equalsIgnoreCase(str))|| 
					 ("Main LCD".equalsIgnoreCase(str)) ||
					 ("Touch Test".equalsIgnoreCase(str)) ||
					 ("SpeakerPhone".equalsIgnoreCase(str)))
			{ 
				// These rows stop vibration and reset the generic LED sequence to step 0 before
				// opening their test.
				vibOn = 0;
				playVib(vibOn);
				led_counter = 0;
				playLed(led_counter);
				startActivity(intent);
			}		    
			else if("Charging".equalsIgnoreCase(str))
			{
				Log.d("FunctionTestActivity", "Charging Function test");
				// Only ef63 models wait for a charger result: the row shows ONGOING until request
				// 7 returns or a power-connected broadcast relaunches the test.
				if(mModelName.equalsIgnoreCase("EF63S") || mModelName.equalsIgnoreCase("EF63K") || mModelName.equalsIgnoreCase("EF63L")) { 
					mChargingtestPos = position;
					MapDataForSetTextColor = (HashMap)MenuListMap.get(mChargingtestPos);
					MapDataForSetTextColor.put("texttype", "ONGOING");
					MenuListMap.set(mChargingtestPos, MapDataForSetTextColor);
					mTestMnuAdapter.notifyDataSetChanged();
					startActivityForResult(intent,7);
				} else
				startActivity(intent);
			}
			else if("Key Test".equalsIgnoreCase(str))
			{		
				vibOn = 0;
				playVib(vibOn);
				led_counter = 0;
				playLed(led_counter);		
				// The row position travels with the Key test, so a failing result can reset
				// exactly that row.
				intent.putExtra("pos", position);
				startActivityForResult(intent,3);
			}
			else if("Earphone Test".equalsIgnoreCase(str))
			{		
				vibOn = 0;
				playVib(vibOn);
				led_counter = 0;
				playLed(led_counter);
				startActivity(intent);
			}
			else if("Nfc Test".equalsIgnoreCase(str))
			{
				Log.d("FunctionTestActivity", "NFC Function test");
				// The NFC result arrives as request 6; the position is kept because it is not read
				// from the result intent.
				mNFCtestPos = position;
				MapDataForSetTextColor = (HashMap)MenuListMap.get(mNFCtestPos);
				MapDataForSetTextColor.put("texttype", "ONGOING");
				MenuListMap.set(mNFCtestPos, MapDataForSetTextColor);
				mTestMnuAdapter.notifyDataSetChanged();
				startActivityForResult(intent,6);
			}
			else if("Nfc/Piezo Test".equalsIgnoreCase(str))
			{
				Log.d("FunctionTest", "NFC/Piezo Function test");
				startActivity(intent);
			}
			else if("TouchSelfTest".equalsIgnoreCase(str))
			{
				vibOn = 0;
				playVib(vibOn);
				startActivity(intent);
			}
	
			// LED handling depends on the model and runs after the dispatch above. On ef63 the LED
			// row alternates: tap 1 gives 1 % 2 = 1 (on) and PASS, and tap 2 gives 0 (off) while
			// staying PASS because the counter only grows. LED1 lights entries 1, 2 and 3 on taps
			// 1 to 3, and tap 4 gives 4 % 4 = 0 (off).
			if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) 
			{				
				if("LED".equalsIgnoreCase(str))
				{
					ef63_led_counter++;
					int led_idx;
					led_idx = ef63_led_counter % (ef63_led_num_size+1);
					
					if (led_idx == 0)
					{
						playLed_ef63(0, 0);
					}
					else if (led_idx == 1)
					{
						playLed_ef63(0, 255);
					}
					
					if(ef63_led_counter >= ef63_led_num_size)
					{
						MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
						MapDataForSetTextColor.put("texttype", "PASS");
						MenuListMap.set(position, MapDataForSetTextColor);
						mSky_accessnand.Access_nand_int_value(268464129, 21, 1);
					}
					else
					{
						MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
						MapDataForSetTextColor.put("texttype", "NONE");
						MenuListMap.set(position, MapDataForSetTextColor);
					}
				}
				else if("LED1".equalsIgnoreCase(str))
				{
					ef63_led_counter_1++;
					int led_idx;
					led_idx = ef63_led_counter_1 % (ef63_led_num_size_1+1);					
					
					if (led_idx == 0)
					{
						playLed_ef63(0, 0);
					}
					else if (led_idx == 1)
					{
						playLed_ef63(1, 255);
					}
					else if (led_idx == 2)
					{
						playLed_ef63(2, 255);
					}
					else if (led_idx == 3)
					{
						playLed_ef63(3, 255);
					}
					
					// Below three taps the row is forced back to NONE, undoing the PASS set on its
					// first tap. The counters restart at 0 in onResume and onPause, so leaving the
					// screen restarts the count.
					if(ef63_led_counter_1 >= ef63_led_num_size_1)
					{
						MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
						MapDataForSetTextColor.put("texttype", "PASS");
						MenuListMap.set(position, MapDataForSetTextColor);
						mSky_accessnand.Access_nand_int_value(268464129, 64, 1);
					}
					else
					{
						MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
						MapDataForSetTextColor.put("texttype", "NONE");
						MenuListMap.set(position, MapDataForSetTextColor);
					}
				}
			}
			else if(mModelName.equalsIgnoreCase("ef65s"))
			{				
				// Same stepping as ef63, but writing the ef65 LED paths; the counters and sizes
				// are shared with the ef63 branch.
				if("LED".equalsIgnoreCase(str))
				{
					ef63_led_counter++;
					int led_idx;
					led_idx = ef63_led_counter % (ef63_led_num_size+1);
					
					if (led_idx == 0)
					{
						playLed_ef65(0, 0);
					}
					else if (led_idx == 1)
					{
						playLed_ef65(0, 255);
					}
					
					if(ef63_led_counter >= ef63_led_num_size)
					{
						MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
						MapDataForSetTextColor.put("texttype", "PASS");
						MenuListMap.set(position, MapDataForSetTextColor);
						mSky_accessnand.Access_nand_int_value(268464129, 21, 1);
					}
					else
					{
						MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
						MapDataForSetTextColor.put("texttype", "NONE");
						MenuListMap.set(position, MapDataForSetTextColor);
					}
				}
				else if("LED1".equalsIgnoreCase(str))
				{
					ef63_led_counter_1++;
					int led_idx;
					led_idx = ef63_led_counter_1 % (ef63_led_num_size_1+1);					
					
					if (led_idx == 0)
					{
						playLed_ef65(0, 0);
					}
					else if (led_idx == 1)
					{
						playLed_ef65(1, 255);
					}
					else if (led_idx == 2)
					{
						playLed_ef65(2, 255);
					}
					else if (led_idx == 3)
					{
						playLed_ef65(3, 255);
					}
					
					if(ef63_led_counter_1 >= ef63_led_num_size_1)
					{
						MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
						MapDataForSetTextColor.put("texttype", "PASS");
						MenuListMap.set(position, MapDataForSetTextColor);
						mSky_accessnand.Access_nand_int_value(268464129, 64, 1);
					}
					else
					{
						MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
						MapDataForSetTextColor.put("texttype", "NONE");
						MenuListMap.set(position, MapDataForSetTextColor);
					}
				}
			}
			else
			{
				// On other models each tap advances led_counter and playLed shows the matching
				// step. With led_num_size 4 the row is NONE for taps 1 to 3 and PASS from tap 4;
				// with the default of 1 the first tap passes.
				if("LED".equalsIgnoreCase(str))
				{
					led_counter++;
					playLed(led_counter);
					
					if(led_counter >= led_num_size)
					{
						MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
						MapDataForSetTextColor.put("texttype", "PASS");
						MenuListMap.set(position, MapDataForSetTextColor);
						mSky_accessnand.Access_nand_int_value(268464129, 21, 1);
					}
					else
					{
						MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
						MapDataForSetTextColor.put("texttype", "NONE");
						MenuListMap.set(position, MapDataForSetTextColor);
					}
				}
			}
			
			// One refresh covers every colour change made above.
			mTestMnuAdapter.notifyDataSetChanged();
		}
    }

    private void setEnableHoldKey(int param) 
    {
    }

    /**
     * Resets vibration, the LEDs and the player so that returning from a test starts clean. It
     * then saves and turns off system sound effects, registers the broadcast receiver and starts
     * the second-sensor uevent observer for the six dual-sensor models. On ef63 models it also
     * sets the GPIO switches and sends the flip-close broadcast. onPause undoes each of these
     * steps.
     */
    @Override
    protected void onResume() 
    {
	super.onResume();
	Log.w("lifecycle", "onResume");

	//Setting Haptic & Sound Feedback
	vibOn = 0;
	playVib(vibOn);
	led_counter = 0;
	playLed(led_counter);
	ef63_led_counter = 0;
	ef63_led_counter_1 = 0;
	releaseMediaplayer();
	setEnableHoldKey(0);
	
	miSoundHapticFeedback = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED,1);
	// Sound effects stay off while this screen is in front; onPause writes the saved value back.
	Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
	
	this.registerReceiver(mBroadcastReceiver, mIntentFilter);
	// These flags let onPause undo only what was actually started, independent of the model
	// checks.
	mBroadcastReceiver_registered = true;
	
	if (mModelName.equalsIgnoreCase("ef60s") || 
			mModelName.equalsIgnoreCase("ef61k") ||
			mModelName.equalsIgnoreCase("ef62l") ||
			mModelName.equalsIgnoreCase("ef63s") ||
			mModelName.equalsIgnoreCase("ef63k") ||
			mModelName.equalsIgnoreCase("ef63l") ) 
	{
		mUeventObserver.startObserving(HALL_IC_2_UEVENT_OBSERVING_MATCH);
		mUeventObserver_started = true;
	}
	
	if(mModelName.equalsIgnoreCase("ef63s") ||
	   mModelName.equalsIgnoreCase("ef63k") ||
	   mModelName.equalsIgnoreCase("ef63l")) 
	{
		/* Set bumper case debounce time */
		Log.d("FunctionTest", "onResume() : set bumper case debounce time -> 10ms");
		mSkyCtrlDrv.Sky_ctrl_gpio_switch(0,10);			
	}
	// ef63: enable cover open/close detection
	if(mModelName.equalsIgnoreCase("ef63s") ||
	   mModelName.equalsIgnoreCase("ef63k") ||
	   mModelName.equalsIgnoreCase("ef63l")) 
	{
		/* 1. Enable cover Hall IC */
		Log.d("FunctionTest", "onResume() : set cover Hall IC enable");
		mSkyCtrlDrv.Sky_ctrl_gpio_switch(10);			// cover(Hall IC) enable

		/* 2. Broadcast ACTION_EXCEPT_FLIP_CLOSE mode as TRUE */
		Log.d("FunctionTest", "onResume() : send broadcast ACTION_EXCEPT_FLIP_CLOSE mode = TRUE");
		Intent Intent_except_flip = new Intent("com.almero.intent.action.ACTION_EXCEPT_FLIP_CLOSE");
		Intent_except_flip.putExtra("mode", "TRUE");
		this.sendBroadcast(Intent_except_flip);
	}

    }   
    /**
     * Mirrors onResume. It quiets the outputs, restores the sound-effect setting, stops the
     * observer and the receiver if their flags say they were started, and puts the ef63 GPIO and
     * flip-close state back.
     */
    @Override
    protected void onPause() 
    {
	super.onPause();
	Log.w("lifecycle", "onPause");

	//Setting Haptic & Sound Feedback
	vibOn = 0;
	playVib(vibOn);
	led_counter = 0;
	playLed(led_counter);
	ef63_led_counter = 0;
	ef63_led_counter_1 = 0;
	releaseMediaplayer();
	SystemClock.sleep(200);
	Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, miSoundHapticFeedback);
	
	if (mModelName.equalsIgnoreCase("ef60s") || 
			mModelName.equalsIgnoreCase("ef61k") ||
			mModelName.equalsIgnoreCase("ef62l") ||
			mModelName.equalsIgnoreCase("ef63s") ||
			mModelName.equalsIgnoreCase("ef63k") ||
			mModelName.equalsIgnoreCase("ef63l")) 
	{
		if (mUeventObserver_started)
		{
			mUeventObserver.stopObserving();
			mUeventObserver_started = false;
		}
	}
	
	if (mBroadcastReceiver_registered)
	{
		unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver_registered = false;
	}
	
	if(mModelName.equalsIgnoreCase("ef63s") ||
	   mModelName.equalsIgnoreCase("ef63k") ||
	   mModelName.equalsIgnoreCase("ef63l")) 
	{
		/* Set bumper case debounce time */
		Log.d("FunctionTest", "onPause() : set bumper case debounce time -> 2000ms");
		mSkyCtrlDrv.Sky_ctrl_gpio_switch(0,2000);
	}
	// ef63: disable cover open/close detection
	if(mModelName.equalsIgnoreCase("ef63s") ||
	   mModelName.equalsIgnoreCase("ef63k") ||
	   mModelName.equalsIgnoreCase("ef63l")) 
	{
		/* 1. Disable cover Hall IC */
		Log.d("FunctionTest", "onPause() : set cover Hall IC disable");
		mSkyCtrlDrv.Sky_ctrl_gpio_switch(11);			// cover(Hall IC) disable

		/* 2. Broadcast ACTION_EXCEPT_FLIP_CLOSE mode as FALSE */
		Log.d("FunctionTest", "onPause() : send broadcast ACTION_EXCEPT_FLIP_CLOSE mode = FALSE");
		Intent Intent_except_flip = new Intent("com.almero.intent.action.ACTION_EXCEPT_FLIP_CLOSE");
		Intent_except_flip.putExtra("mode", "FALSE");
		this.sendBroadcast(Intent_except_flip);
	}
    }     
    /**
     * Stops vibration and sound again; both calls do nothing harmful when nothing is running,
     * since vib.cancel and releaseMediaplayer tolerate that.
     */
    @Override
    public void onStop()
    {
	super.onStop();
	Log.w("lifecycle", "onStop");

	vibOn = 0;
	playVib(vibOn); 
    releaseMediaplayer();
    }                
    /**
     * Final teardown. It restores the piezo parameter when Back stopped a playing speaker, steps
     * the LEDs, restores the ring volume and clears the Hall IC state. On the listed models
     * led_counter is set to 4 and then 0; with led_num_size 4 this shows step 4 first and step 0
     * last.
     */
    @Override
    public void onDestroy()
    {
	super.onDestroy();
	Log.w("lifecycle", "onDestroy"); 
	releaseMediaplayer();
	
	if (mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) 
    {
		Log.d("FunctionTest", "[SND] piezoParam : " + piezoParam);
		if (speakerOn)
		{
			mAudioManager.setParameters(piezoParam);
		}
    }
    
	vibOn = 0;
	playVib(vibOn);
	
	if (mModelName.equalsIgnoreCase("EF59S") 	|| 
		mModelName.equalsIgnoreCase("EF59K") 	|| 
		mModelName.equalsIgnoreCase("EF59L") 	||
		mModelName.equalsIgnoreCase("EF60S")    || 
		mModelName.equalsIgnoreCase("EF61K")    || 
		mModelName.equalsIgnoreCase("EF62L")    || 
		mModelName.equalsIgnoreCase("EF63S")    || 
		mModelName.equalsIgnoreCase("EF63K")    || 
		mModelName.equalsIgnoreCase("EF63L"))
    {
    	led_counter = 4;
    	playLed(led_counter);
    }
    led_counter = 0;
    playLed(led_counter);
    ef63_led_counter = 0;
	ef63_led_counter_1 = 0;
    releaseMediaplayer();
    setEnableHoldKey(1);
    
    // restore previous volume
    if (mAudioManager != null)
    {
    	mAudioManager.setStreamVolume(AudioManager.STREAM_RING, media_curr_vol, 0);
    }
    
    hall_ic_menu_position = -1;
    hall_ic_1_test_completed = 0;
	hall_ic_2_test_completed = 0;
	hall_ic_2_state = null;
	HALL_IC_2_UEVENT_OBSERVING_MATCH = null;
    }

    /**
     * Does nothing when mp is null, so every lifecycle method can call it unconditionally.
     */
    private void releaseMediaplayer(){
	if(mp!=null){
	    Log.w("lifecycle", "Stop");
	    mp.stop();	
	    mp.release();
	    mp=null;
	}
    }
    /**
     * Shows the WiFi, SD card and Bluetooth HTML results from Str_Ret. OK rebuilds the list to
     * start the function tests, Cancel closes the activity, and cancelling with Back only closes
     * the dialog. Html.fromHtml treats the \n characters as spaces, so lines break only at the
     * snippets' own BR tags.
     */
    public void ShowParseString()
    {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("Function Auto Test Result");
	builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which)		
		{
		    ShowList();
		}

	});      
	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which)
		{
		    finish();
		}
	});

	builder.setCancelable(true);
	builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
		public void onCancel(DialogInterface arg0)
		{
		}
	});

	builder.setMessage(Html.fromHtml("Wifi Result : "      + Str_Ret[0] 
				       + "\nSDCard Result : "    + Str_Ret[1]
				       + "\nBluetooth Result : " + Str_Ret[2] + "\n"
				       + "Do you want to continue?"));

	builder.show();
    }

    /**
     * Back stops a playing Speaker test, records speakerOn for onDestroy, returns the selection
     * array, pass count and completion flag with RESULT_OK, and finishes. Home is consumed by
     * returning true, and other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean result = true;
 	
    	Log.d("FunctionTestActivity", "onKeyDown");
     	switch (keyCode)
     	{
        	case KeyEvent.KEYCODE_BACK:
        	{		
        		if(mp != null)
        		{
              	    if(mp.isPlaying()){
                        speakerOn = true;
        		        Log.e("FunctionTest", "[SND] speakerOn: " + speakerOn);
                        mp.stop();	
              	    }                  
              	}	
         		// The same launching intent that ShowList read nSelIndex from carries the results
         		// back.
         		mIntent.putExtra("nSelIndex", nSelFunctionTestMnuIndex);
         		mIntent.putExtra("nSelNum", nSelFunctionTestMnuNum);
				mIntent.putExtra("nTestComplete", nTestComplete);	
              	setResult(RESULT_OK, mIntent);
              	finish();
              	result = super.onKeyDown(keyCode, event);
             	break;
        	}        			
        	case KeyEvent.KEYCODE_HOME:
        	{
        		break;
	   	   	}
			default: 
			{
				result = super.onKeyDown(keyCode, event);
				break;
			} 		     
		}        				
		return result;
    }    
    
    /**
     * Drives the start-up chain and handles test results. Results are first stored in Str_Ret by
     * request code, then the switch launches the next step: 5 WiFi submenu, then 0 WiFi, 1 SD card
     * and 2 Bluetooth, after which the list appears either directly or after the result dialog.
     * Codes 3, 6 and 7 come from list taps and update their rows.
     */
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
	if (resultCode != RESULT_OK) {
	    // A non-OK submenu result ends the screen with RESULT_CANCELED only when the first access
	    // point name is the literal NULL; otherwise the chain continues to the WiFi test.
	    if (requestCode == 5) {
		mApssid = data.getStringArrayExtra("apssid");
		if (mApssid[0].equals("NULL")) {
           	mIntent.putExtra("nSelIndex", nSelFunctionTestMnuIndex);
           	mIntent.putExtra("nSelNum", nSelFunctionTestMnuNum);
			mIntent.putExtra("nTestComplete", nTestComplete);	
			setResult(RESULT_CANCELED, mIntent);
			finish();
			return;
		}
	    } else if (requestCode == 0) {
		// A non-OK WiFi result marks both bands as failed, whatever the test reported.
		result2GHz = String.format("<FONT COLOR=\"RED\">%s: Fail!</FONT><BR>", "2GHz");
		result5GHz = String.format("<FONT COLOR=\"RED\">%s: Fail!</FONT><BR>", "5GHz");
		Str_Ret[requestCode] = "<BR>"+ result2GHz + result5GHz;
		bothOk = false;			
	    } else if (requestCode < 4) {
			// Codes 1 to 3 store a plain Fail!. Codes 6 and 7 are not below 4, so they never touch
			// Str_Ret's four entries.
			Str_Ret[requestCode] = "<FONT COLOR=\"RED\">Fail!</FONT><BR>";
	    }
	} else {
	    if (requestCode == 5) {
		mApssid = data.getStringArrayExtra("apssid");
	    } else if (requestCode == 0) {
		// A band passes when its extra is above 0, and a missing extra counts as 0. For example,
		// AP2GHz 1 with AP5GHz 0 gives a blue 2GHz line, a red 5GHz line and bothOk false.
		int resultValue2 = data.getIntExtra("AP2GHz", 0);
		int resultValue5 = data.getIntExtra("AP5GHz", 0);
	
		if (resultValue2 > 0) {
			result2GHz = String.format("<FONT COLOR=\"BLUE\">%s: Success!</FONT><BR>", "2GHz");
			bAP2GHz = true;
		} else {
			result2GHz = String.format("<FONT COLOR=\"RED\">%s: Fail!</FONT><BR>", "2GHz");
			bAP2GHz = false;			
		}
		if (resultValue5 > 0) {
			result5GHz = String.format("<FONT COLOR=\"BLUE\">%s: Success!</FONT><BR>", "5GHz");
			bAP5GHz = true;
		} else {
			result5GHz = String.format("<FONT COLOR=\"RED\">%s: Fail!</FONT><BR>", "5GHz");
			bAP5GHz = false;
		}

		if( bAP2GHz && bAP5GHz) {
			bothOk = true;
		} else {
			bothOk = false;
		}

		if ( bothOk) {
			Str_Ret[requestCode] = "<BR>"+ result2GHz + result5GHz;
		} else {
			Str_Ret[requestCode] = "<BR>"+ result2GHz + result5GHz;
		}
			
	    } else if (requestCode < 4) {
		Str_Ret[requestCode] = "<FONT COLOR=\"BLUE\">Success!</FONT><BR>";
	    }
	}

    // Request 2 is the last step of the chain. The == test compares references; it matches because
    // the stored fail string and this one are the same compile-time constant, which Java interns.
    // bothOk is checked in the first pass of the loop, so any WiFi band failure opens the dialog;
    // only a full pass with no stored Fail! rebuilds the list without asking.
    if (requestCode == 2)
	{
		for (int i=0;i<4;i++) 
    	{ 
	    	if (Str_Ret[i]=="<FONT COLOR=\"RED\">Fail!</FONT><BR>") 
	    	{
				ShowParseString();
				return;
	    	}

			if ( !bothOk) 
			{
				ShowParseString();
				return;
			}
        }
					
		ShowList();
	}  
	else 
	{
    	Log.d("testlog", "Request Code: "+ requestCode);

    	switch (requestCode) 
    	{ 
	
    	case 0:
    		onStartActivity(SDCardTest.class, 1, 0);
    		break;
		    
    	case 1:
    		onStartActivity(Bluetooth4648Test.class, 2, 0);
    		break;
    	
		// A failed Key test undoes the pass set on tap: the row goes back to NONE, its flag is
		// cleared and the count is lowered. This is skipped once a Key test has succeeded. pos
		// falls back to 0 if the extra is missing.
		case 3:
			if(data == null){ Log.e("FunctionTest"," Data is null"); break;}
			int pos = data.getIntExtra("pos", 0);
			if(!(resultCode == RESULT_OK) && mflag_KeyTest == false)
			{
				Log.e("FunctionTest"," fail + " + resultCode + " POS + " + pos);
	    		MapDataForSetTextColor = (HashMap)MenuListMap.get(pos);
	    		MapDataForSetTextColor.put("texttype", "NONE");
	    		MenuListMap.set(pos, MapDataForSetTextColor);
	    		nSelFunctionTestMnuIndex[pos] = 0;
	 			nSelFunctionTestMnuNum--;
	 			if(nTestComplete == 1)
	 				nTestComplete = 0;
	    		mTestMnuAdapter.notifyDataSetChanged();
			}
			else
			{
				mflag_KeyTest = true;
				Log.e("FunctionTest"," ok  + " + resultCode);
			}
			break;	
			
    	// The WiFi test starts with request 0 whatever the submenu returned, unless the NULL case
    	// above has already finished the screen.
    	case 5:
    		onStartActivity(Wifi4648Test.class, 0, 0);
    		break;
			
    	// NFC and charger results recolour the row saved when the test started; a charger pass
    	// also shows the toast.
    	case 6:	
    		Log.e("FunctionTest"," result + " + resultCode);
    		MapDataForSetTextColor = (HashMap)MenuListMap.get(mNFCtestPos);
			if(resultCode == RESULT_OK)
			{
				Log.e("FunctionTest"," OK + " + resultCode);												
				MapDataForSetTextColor.put("texttype", "PASS");
        		MenuListMap.set(mNFCtestPos, MapDataForSetTextColor);
			}
			else
			{
				Log.e("FunctionTest"," FAIL + " + resultCode);						
				MapDataForSetTextColor.put("texttype", "FAIL");
        		MenuListMap.set(mNFCtestPos, MapDataForSetTextColor);			
			}
			mTestMnuAdapter.notifyDataSetChanged();
    		break;
    	case 7:	
    		Log.e("FunctionTest"," result + " + resultCode);
    		MapDataForSetTextColor = (HashMap)MenuListMap.get(mChargingtestPos);
			if(resultCode == RESULT_OK)
			{
				Log.e("FunctionTest"," OK + " + resultCode);												
				showChargerToast();
				MapDataForSetTextColor.put("texttype", "PASS");
        		MenuListMap.set(mChargingtestPos, MapDataForSetTextColor);				
			}
			else
			{
				Log.e("FunctionTest"," FAIL + " + resultCode);				
				MapDataForSetTextColor.put("texttype", "FAIL");
        		MenuListMap.set(mChargingtestPos, MapDataForSetTextColor);					
			}
			mTestMnuAdapter.notifyDataSetChanged();
    		break;			
    	default:
    		Log.d("testlog", "Unkown Test Code");
    		break;
    	} 
	}
	
    }

	/**
	 * When index is 0, writes value as decimal text to four LED brightness files in turn; other
	 * indexes do nothing. Each write has its own try, so a missing file skips only that LED.
	 */
	public void playLed_ef56s(int index, int value)
    {		
		byte b1[] = String.valueOf(value).getBytes();
		if(index == 0)
		{
			try
			{
				File fileLED0 = new File("/sys/class/leds/gpled_0/brightness");
				FileOutputStream LED0 = new FileOutputStream(fileLED0);
			    LED0.write(b1);  
			    LED0.close();
			} catch(FileNotFoundException fe) { } catch(IOException e) { }					
			
			try
			{
				File fileLED0 = new File("/sys/class/leds/gpled_1/brightness");
				FileOutputStream LED0 = new FileOutputStream(fileLED0);
			    LED0.write(b1);  
			    LED0.close();
			} catch(FileNotFoundException fe) { } catch(IOException e) { }	
			
			try
			{
				File fileLED0 = new File("/sys/class/leds/gpled_2/brightness");
				FileOutputStream LED0 = new FileOutputStream(fileLED0);
			    LED0.write(b1);  
			    LED0.close();
			} catch(FileNotFoundException fe) { } catch(IOException e) { }	
			
			try
			{
				File fileLED0 = new File("/sys/class/leds/gpled_3/brightness");
				FileOutputStream LED0 = new FileOutputStream(fileLED0);
			    LED0.write(b1);  
			    LED0.close();
			} catch(FileNotFoundException fe) { } catch(IOException e) { }	
		}
    }    
	
	/**
	 * Sends one of five fixed codes to Sky_Ctrl_Led for steps 0 to 4, as labelled below; any other
	 * index sends nothing.
	 */
	public void playLed_ef59(int index) //Menu/Back, Red Green Blue
    {
		switch (index) {	
           case 0: // Menu/Back Led on
           {
        	   Log.e("FunctionTest","Menu/Back led on");
           	   mSkyCtrlDrv.Sky_Ctrl_Led(0xCC);
           	   break;
           }
           case 1: // Red Led on
           {
        	   Log.e("FunctionTest","Red led on");
           	   mSkyCtrlDrv.Sky_Ctrl_Led(0xC9);			
           	   break;
           }
           case 2: // Green Led on
           {
        	   Log.e("FunctionTest","Green led on");
           	   mSkyCtrlDrv.Sky_Ctrl_Led(0xCA);			
           	   break;
           }
     	   case 3: // Blue Led on
           {
        	   Log.e("FunctionTest","Blue led on");
           	   mSkyCtrlDrv.Sky_Ctrl_Led(0xCB);			
           	   break;
           }
     	   case 4: // Led all off
           {
        	   Log.e("FunctionTest","led all off");
           	   mSkyCtrlDrv.Sky_Ctrl_Led(0xC8);			
           	   break;
           }
		}
    }
	/**
	 * With a positive value, index 0 sets pan_tm_led brightness to 255 regardless of the value,
	 * and index 1 to 3 writes that table entry as decimal text to the one-shot file. A value of 0
	 * or less ignores index and turns both off. index must be at most 3 or the table lookup
	 * throws; a negative index with a positive value does nothing.
	 */
	public void playLed_ef63(int index, int value)
	{
		// entry 0 also clears the one-shot LED
		int CM3667_LED_ID[] = {0x1000007,0x1010001,0x1010002,0x1010004};
		
		if(value > 0)
		{
			if (index == 0)
			{
				try
				{
					byte b1[] = String.valueOf(255).getBytes();
					File filekey = new File("/sys/class/leds/pan_tm_led/brightness");
					FileOutputStream key = new FileOutputStream(filekey);
					key.write(b1);  
					key.close();
				} 
				catch(FileNotFoundException e) { } 
				catch(IOException e2) { }
			}
			else if (index > 0)
			{
				try
				{
					byte b1[] = String.valueOf(CM3667_LED_ID[index]).getBytes();
					File filerled = new File("/sys/class/leds/led:rgb_red/pan_oneshot");
					FileOutputStream rled = new FileOutputStream(filerled);
					rled.write(b1);  
					rled.close();
				} 
				catch(FileNotFoundException e3) { } 
				catch(IOException e4) { }
			}
		}
		else
		{
			try
			{
				byte b1[] = String.valueOf(CM3667_LED_ID[0]).getBytes();
				File filerled = new File("/sys/class/leds/led:rgb_red/pan_oneshot");
				FileOutputStream rled = new FileOutputStream(filerled);
				rled.write(b1);  
				rled.close();
			} 
			catch(FileNotFoundException e) { } 
			catch(IOException e2) { }
			
			try
			{
				byte b1[] = String.valueOf(0).getBytes();
				File filekey = new File("/sys/class/leds/pan_tm_led/brightness");
				FileOutputStream key = new FileOutputStream(filekey);
				key.write(b1);  
				key.close();
			} 
			catch(FileNotFoundException e3) { } 
			catch(IOException e4) { }
		}
	}
	/**
	 * Same logic as playLed_ef63, but index 0 drives the kpdbl_menu and kpdbl_back brightness
	 * files. Both share one try block, so if the menu file cannot be opened, the back file is not
	 * written either.
	 */
	public void playLed_ef65(int index, int value)
	{
		// entry 0 also clears the one-shot LED
		int CM3667_LED_ID[] = {0x1000007,0x1010001,0x1010002,0x1010004};
		
		if(value > 0)
		{
			if (index == 0)
			{
				try
				{
					byte b1[] = String.valueOf(255).getBytes();
					File filekey = new File("/sys/class/leds/kpdbl_menu/brightness");
					FileOutputStream key = new FileOutputStream(filekey);
					key.write(b1);  
					key.close();
					
					File filekey2 = new File("/sys/class/leds/kpdbl_back/brightness");
					FileOutputStream key2 = new FileOutputStream(filekey2);
					key2.write(b1);  
					key2.close();
				} 
				catch(FileNotFoundException e) { } 
				catch(IOException e2) { }
			}
			else if (index > 0)
			{
				try
				{
					byte b1[] = String.valueOf(CM3667_LED_ID[index]).getBytes();
					File filerled = new File("/sys/class/leds/led:rgb_red/pan_oneshot");
					FileOutputStream rled = new FileOutputStream(filerled);
					rled.write(b1);  
					rled.close();
				} 
				catch(FileNotFoundException e3) { } 
				catch(IOException e4) { }
			}
		}
		else
		{
			try
			{
				byte b1[] = String.valueOf(CM3667_LED_ID[0]).getBytes();
				File filerled = new File("/sys/class/leds/led:rgb_red/pan_oneshot");
				FileOutputStream rled = new FileOutputStream(filerled);
				rled.write(b1);  
				rled.close();
			} 
			catch(FileNotFoundException e) { } 
			catch(IOException e2) { }
			
			try
			{
				byte b1[] = String.valueOf(0).getBytes();
				File filekey = new File("/sys/class/leds/kpdbl_menu/brightness");
				FileOutputStream key = new FileOutputStream(filekey);
				key.write(b1);  
				key.close();
				
				File filekey2 = new File("/sys/class/leds/kpdbl_back/brightness");
				FileOutputStream key2 = new FileOutputStream(filekey2);
				key2.write(b1);  
				key2.close();
			} 
			catch(FileNotFoundException e3) { } 
			catch(IOException e4) { }
		}
	}

    /**
     * Maps led_counter, not the counter argument, to a step: step = led_counter % (led_num_size +
     * 1), and mask = 1 << (step - 1) for steps above 0. With led_num_size 4, counters 1 to 4 give
     * masks 1, 2, 4, 8, and counter 5 gives step 0 and mask 0. EF56S lights only on bit 0, ef63
     * models pick the LED from the lowest set bit or turn all off on mask 0, and ef59 to ef62 pass
     * the step straight to playLed_ef59.
     */
    public void playLed(final int counter)
    {
		int temp_counter = led_counter % (led_num_size+1);
		if(temp_counter == 0)
		{
			led_mask =0;
		}
		else
		{
			led_mask =1 << (temp_counter-1) ;
		}
	
		if(mModelName.equalsIgnoreCase("EF56S") )
		{
			if((led_mask&1) == 1)
			{
				playLed_ef56s(0,255);
			}
			else
			{
				playLed_ef56s(0,0);
			}
		}
		else if(mModelName.equalsIgnoreCase("EF59S") 	|| 
				mModelName.equalsIgnoreCase("EF59K") 	|| 
				mModelName.equalsIgnoreCase("EF59L") 	||
				mModelName.equalsIgnoreCase("EF60S")    || 
				mModelName.equalsIgnoreCase("EF61K")    || 
				mModelName.equalsIgnoreCase("EF62L"))
		{
			playLed_ef59(temp_counter);
			// A wrap back to step 0 after the first cycle skips ahead: counter 5 shows step 0,
			// then becomes 6 and shows step 1, so the sequence resumes from the first colour.
			if((led_counter > 0) && (temp_counter == 0))
			{
				led_counter++;
				temp_counter++;
				playLed_ef59(temp_counter);
			}
		}
		else if(mModelName.equalsIgnoreCase("EF63S")    || 
				mModelName.equalsIgnoreCase("EF63K")    || 
				mModelName.equalsIgnoreCase("EF63L"))
		{
			if((led_mask&1) == 1)
			{
				playLed_ef63(0,255);
			}
			else if((led_mask&2) == 2)
			{
				playLed_ef63(1,255);
			}
			else if((led_mask&4) == 4)
			{
				playLed_ef63(2,255);
			}
			else if((led_mask&8) == 8)
			{
				playLed_ef63(3,255);
			}
			else
			{
				playLed_ef63(0,0);
			}
		}
    }
}
