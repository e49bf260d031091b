/*
 * Builds a test menu as a list screen. ShowList takes a table of rows (title, package, class,
 * visibility flag, starting status), changes visibility per build product and turns each visible
 * row into a map holding a title, a launch intent and a status tag, which the adapter turns into a
 * text color. A click either starts a sub-test for a result (Function, Camera, Option, Gold
 * Reference), runs the OTG check inline on some models, or marks the row PASS and opens it.
 * onActivityResult stores the selections that sub-tests return, so they go back out on the next
 * launch, and marks rows PASS. A full wake lock is held from onCreate until onDestroy or until a
 * pending reboot is triggered by Back or Home.
 */
package com.almero.app.test_menu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test4648Activity extends ListActivity {

	/**
	 * Set by an OK Option result that reports repair mode complete or test complete; once true,
	 * Back or Home reboots the phone instead of leaving the screen.
	 */
	boolean reset_after_test=false;

	/**
	 * Result of the touch driver query made in ShowList: 1 labels the row "Gold Reference(OK)" and
	 * any other value labels it "Gold Reference(NG)".
	 */
	private int mGoldReference_check = 0;
	PowerManager.WakeLock mWL = null;
    /**
     * Becomes 1 only when the observer sees switch state 1; the handler reads it to decide whether
     * to mark the OTG row PASS.
     */
    private int mOtgTestResult = 0;
    /**
     * List position of the Otg row, saved by startOTGTestFunction so the handler can recolor that
     * row when the event arrives later.
     */
    private int mOtgTestPosition = 0;
    /**
     * Tracks whether the observer is registered, so startObserving and stopObserving each run at
     * most once per registration.
     */
    private boolean OTGObserverFlag = false;
	Sky_access_nand mSky_access_nand = new Sky_access_nand();
	/**
	 * Does not edit the list itself; it sets the result and sends a message so that the list
	 * change and the adapter refresh run in the handler.
	 */
	private final UEventObserver mOTGUEventObserver = new UEventObserver() {
		public void onUEvent(UEventObserver.UEvent event) {
			Log.d("Test4648Activity", "USB UEVENT: " + event.toString()); 
		
            // An event that lacks either key is ignored, and a state that is not a number is
            // swallowed by the NumberFormatException catch.
            String switchName = event.get("SWITCH_NAME");
            String switchState = event.get("SWITCH_STATE");
            if (switchName != null && switchState != null)
            {
                try 
                {
                	if ("dev_configuration".equals(switchName)) 
                	{
                		int otg_state = Integer.parseInt(switchState);
	                	Message msg;
	                	// Only state 1 counts as a connected host; any other value sends no
	                	// message and leaves the result unchanged.
	                	if(otg_state == 1){
	                		msg = updateTextViewHandler.obtainMessage();
	                		Log.d("Test4648Activity", "Host Dev connected\n");
	                		mOtgTestResult = 1;
	                		updateTextViewHandler.sendMessage(msg);
	                	}
	               	}
	            } catch (NumberFormatException e) {}
	        }	
		}
	};
	
	/**
	 * Created when the activity is constructed, so its messages run on the main thread where the
	 * adapter can be refreshed. For result 1 it marks the OTG row PASS, writes 1 through the NAND
	 * helper and shows the toast; for any other value it writes 0.
	 */
	private Handler updateTextViewHandler = new Handler() {
	    @Override
	    public void handleMessage( Message msg ) {
	    	switch(mOtgTestResult){
	    		case 1 : {
	    			// Stopping here makes the check one-shot: later connections send nothing until
	    			// startOTGTestFunction registers the observer again.
	    			if (OTGObserverFlag)
					{
						mOTGUEventObserver.stopObserving();
						Log.d("Test4648Activity", "Stop OTG UEvent Observing!\n");
						OTGObserverFlag = false;
					}
	    			MapDataForSetTextColor = (HashMap<String, String>)(MenuListMap.get(mOtgTestPosition));
	            	MapDataForSetTextColor.put("texttype", "PASS");
	            	MenuListMap.set(mOtgTestPosition, MapDataForSetTextColor);
	        		mTestMnuAdapter.notifyDataSetChanged();
	        		mSky_access_nand.Access_nand_int_value(0x10007001,0x2b,1);
	        		showOTGToast();
	        		break;
	    		}
	            default : mSky_access_nand.Access_nand_int_value(0x10007001,0x2b,0);
	            	break;
		    		
	}
   }
};

    /**
     * Colors each row by its "texttype" value, ignoring case: NONE is white, PASS blue, FAIL red,
     * ONGOING yellow, and any other value gray.
     */
    public class TestMenuAdapter extends SimpleAdapter {
    	public TestMenuAdapter(Context context, List<? extends Map<String, ?>> data,
          int resource, String[] from, int[] to) {
          super(context, data, resource, from, to);
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
             View view = super.getView(position, convertView, parent);
             TextView tv =(TextView)view.findViewById(R.id.text1); 
             // Looks the row up in MenuListMap by position, which only works because ShowList
             // hands this same list to the constructor as the adapter's data.
             MapDataForSetTextColor = (HashMap<String, String>)(MenuListMap.get(position));
             // Every row needs a "texttype" entry; without it this would be null and the
             // equalsIgnoreCase call below would throw. ShowList always puts one.
             String TextColor = (String) MapDataForSetTextColor.get("texttype");
             if(TextColor.equalsIgnoreCase("NONE"))
            	 tv.setTextColor(Color.WHITE);
             else if(TextColor.equalsIgnoreCase("PASS"))
            	 tv.setTextColor(Color.BLUE);
             else if(TextColor.equalsIgnoreCase("FAIL"))
            	 tv.setTextColor(Color.RED);
             else if(TextColor.equalsIgnoreCase("ONGOING"))
            	 tv.setTextColor(Color.YELLOW);
             else
            	 tv.setTextColor(Color.GRAY);
             
             if(mModelName.equalsIgnoreCase("ef56s")||mModelName.equalsIgnoreCase("ef57k")||mModelName.equalsIgnoreCase("ef58l")||
                mModelName.equalsIgnoreCase("ef59s")||mModelName.equalsIgnoreCase("ef59k")||mModelName.equalsIgnoreCase("ef59l")||
                mModelName.equalsIgnoreCase("ef60s")||mModelName.equalsIgnoreCase("ef61k")||mModelName.equalsIgnoreCase("ef62l")||
                mModelName.equalsIgnoreCase("ef63s")||mModelName.equalsIgnoreCase("ef63k")||mModelName.equalsIgnoreCase("ef63l"))
             {
             
             }
             else if(mModelName.equalsIgnoreCase("NAMI"))
             {
            	 			
             }
             return view;
         }
    }
	/**
	 * Set from ro.build.product in ShowList and read by the adapter and by the click code, so
	 * ShowList must run before either of them.
	 */
	public String mModelName;
	private List<Map<String, ?>> MenuListMap;
	private TestMenuAdapter mTestMnuAdapter;
    /**
     * Scratch reference that the handler, the adapter and the click code reuse to hold whichever
     * row map they are editing at the moment.
     */
    HashMap MapDataForSetTextColor;
    /**
     * The selection arrays and counts are static, are reset by every ShowList call and are
     * replaced by whatever the matching sub-test returns.
     */
    private static int[] nSelFuncIndex;
    private static int nSelFuncNum;
    private static int[] nSelCameraIndex;
    private static int nSelCameraNum;
    private static int[] nSelOptionIndex;
    private static int nSelOptionNum;
    /**
     * Saved list positions of the launched rows, so that onActivityResult knows which row a
     * returned result belongs to.
     */
    private static int mFuncListIndex;
    private static int mOptionIndex;
    private static int mCarmeraListIndex;
    private static int mGoldReferenceIndex;
    private static int nRepairModeComplete;
    
    private Sky_ctrl_drv mSky_ctrl_drv;
    

    public void ShowList()
    {
        // Columns are title, package, class, visibility flag and starting status; a flag of
        // exactly "NO" hides the row. Sleep Test has an empty class and starts hidden.
        String Test4648MainMenu[][] =
        {
         	{"Gold Reference", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_TouchGoldenReference", "NO", "NONE"},
         	{"Accel Calibration", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.AccelCalibration", "NO", "NONE"},
            {"Camera", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.CameraMenu_PE", "YES", "NONE"},
            {"Sensor", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.SensorTest4648Auto", "YES", "NONE"},
            {"Function", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.FunctionTest", "YES", "NONE"},
            {"Otg", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.OtgTest4648", "YES", "NONE"},
            {"USB3.0", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.USB30Test4648", "NO", "NONE"},
            {"Sleep Test", "com.almero.app.test_menu", "", "NO", "NONE"},
            {"Cradle Speaker", "com.almero.app.test_menu", "com.almero.app.test_menu.app.CradleSpeaker", "NO", "NONE"},
            {"IR Gesture", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.IRGesture4648", "YES", "NONE"},
            {"FingerPrint", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.FingerscanTest", "YES", "NONE"},
            {"HDMI Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.HDMI4648Test", "NO", "NONE"},
            {"IrDA", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.IrDAtest", "NO", "NONE"},
            {"OneSeg Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.OneSegTestPlayer", "NO", "NONE"},
            {"Felica", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Felica", "NO", "NONE"},
            {"TDMB Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.TDMBTestDMBPlayer", "YES", "NONE"},
            {"USIM", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.USIMTest", "YES", "NONE"},
            {"AP Connection", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Func_APconnectTest", "NO", "NONE"},
            {"Option", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.OptionTest", "YES", "NONE"}
        };
        
		mModelName = SystemProperties.get("ro.build.product");
		// A missing value becomes UNKNOWN, which matches none of the model checks below, so the
		// default flags stay.
		if(mModelName == null)
			mModelName = "UNKNOWN";
		Log.d("Test4648Activity","MODEL_NAME="+mModelName);
		
		// Per-model overrides edit the table in place before the rows are built; they only hide
		// rows, except Accel Calibration, which gets shown.
		for(int i=0;i<Test4648MainMenu.length;i++)
		{	
			if(mModelName.equalsIgnoreCase("NAMI"))
			{
				if("Otg".equalsIgnoreCase(Test4648MainMenu[i][0]))
	            	Test4648MainMenu[i][3] = "NO";
				if("Gold Reference".equalsIgnoreCase(Test4648MainMenu[i][0]))
	            	Test4648MainMenu[i][3] = "NO";
			}	
			if(mModelName.equalsIgnoreCase("ef59s")||mModelName.equalsIgnoreCase("ef59k")||mModelName.equalsIgnoreCase("ef59l")
			 ||mModelName.equalsIgnoreCase("ef60s")||mModelName.equalsIgnoreCase("ef61k")||mModelName.equalsIgnoreCase("ef62l")
			 ||mModelName.equalsIgnoreCase("ef63s")||mModelName.equalsIgnoreCase("ef63k")||mModelName.equalsIgnoreCase("ef63l"))
			{
				if("IR Gesture".equalsIgnoreCase(Test4648MainMenu[i][0]))
	            	Test4648MainMenu[i][3] = "NO";
				if("Gold Reference".equalsIgnoreCase(Test4648MainMenu[i][0]))
				{
					// The touch driver is queried only for these models; the renamed title is why
					// the click code accepts all three Gold Reference spellings.
					mSky_ctrl_drv = new Sky_ctrl_drv();
					mGoldReference_check = mSky_ctrl_drv.Sky_Ctrl_Touch(7006);
					if(mGoldReference_check == 1)
						Test4648MainMenu[i][0] = "Gold Reference(OK)";
					else
						Test4648MainMenu[i][0] = "Gold Reference(NG)";
		
				}
			}
			if(mModelName.equalsIgnoreCase("ef60s")||mModelName.equalsIgnoreCase("ef61k")||mModelName.equalsIgnoreCase("ef62l"))
			{
				if("Accel Calibration".equalsIgnoreCase(Test4648MainMenu[i][0]))
	            	Test4648MainMenu[i][3] = "YES";
			}
			if(mModelName.equalsIgnoreCase("ef65s"))
			{
				if("IR Gesture".equalsIgnoreCase(Test4648MainMenu[i][0]))
	            	Test4648MainMenu[i][3] = "NO";
			}
		}

        // Initial selection sent to sub-tests: 13 zeros for Function, 11 for Camera and 9 for
        // Option, each with a count of 0.
        nSelFuncIndex = new int [13];
        nSelFuncNum = 0;
        nSelCameraIndex = new int [11];
        nSelCameraNum = 0;
        nSelOptionIndex = new int [9];
        nSelOptionNum = 0;
        
        MenuListMap = new ArrayList<Map<String, ?>>();        
        mTestMnuAdapter = new TestMenuAdapter(this, MenuListMap, R.layout.functest_menu, 
                new String[] { "title" }, new int[] { R.id.text1 });
        
        for(int i=0;i<Test4648MainMenu.length;i++)
        {
        	// compareTo is case-sensitive, so only "NO" hides a row. Hidden rows shift the
        	// positions of the rows after them, which is why the click code saves positions rather
        	// than table indexes.
        	if(Test4648MainMenu[i][3].compareTo("NO") != 0)
        	{
	            Intent submenuIntent = new Intent();
	            Map<String,Object> Item = new HashMap<String,Object>();
	            submenuIntent.setClassName(Test4648MainMenu[i][1], 
	                                    Test4648MainMenu[i][2]);
	            // Every launch intent carries "available" set to 1.
	            submenuIntent.putExtra("available", 1);
	            Item.put("title", Test4648MainMenu[i][0]);
	            Item.put("intent",  submenuIntent);
	            Item.put("texttype", Test4648MainMenu[i][4]);
	            MenuListMap.add(Item);
        	}
	    }    
        setListAdapter(mTestMnuAdapter);  
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       ShowList();
       
       Window mWindow = getWindow();
       WindowManager.LayoutParams params = mWindow.getAttributes();
       // Assigning the flags outright replaces every other flag in the window attributes, leaving
       // only show-when-locked.
       params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
       mWindow.setAttributes(params);
       pwrmgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
       if(pwrmgr != null)
       {
    	   // The lock keeps the screen and CPU on while the menu is open; onDestroy releases it,
    	   // and so does a Back or Home press while a reboot is pending.
    	   mWL = pwrmgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Test4648Activity");
    	   mWL.acquire();
       }
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
       // isHeld is checked because onKeyDown may already have released the lock before a reboot.
       if(mWL != null && mWL.isHeld())
       {
    	   mWL.release();
       }
       // OTG_TEST
	   if (OTGObserverFlag)
		{
			// Unregisters the observer so that no further event reaches the handler of a destroyed
			// activity.
			mOTGUEventObserver.stopObserving();
			Log.d("Test4648Activity", "Stop OTG UEvent Observing!\n");
			OTGObserverFlag = false;
		}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }

    public void showOTGToast() {

    	// Inflate your custom layout
    	LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout, attaching it under custom_toast_layout if that view is
        // found in the current window.
        View layout = inflater.inflate(R.layout.otg_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
		// Set text messages on the right text view
		TextView otg_txt = (TextView) layout.findViewById(R.id.textToShow);
		otg_txt.setText("OTG Test PASS");
		// Create Toast Object
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);  // Set Duration
		toast.setView(layout); //This is essential, the view is the inflated layout
		toast.show();   // Show Toast
    }	
    
	/**
	 * Reads the sysfs switch state: "0" means nothing is connected yet, so it registers the
	 * observer, writes 0 and marks the row FAIL until the handler flips it. Any other value passes
	 * at once: it writes 1, shows the toast and marks the row PASS. An IOException is only logged
	 * and the row stays as it was. The caller refreshes the adapter.
	 */
	public void startOTGTestFunction(int position){
		Log.d("Test4648Activity", "start OTGTest Function!!");
		String state;
		mOtgTestPosition = position;// global variable setting
		try {
            state = FileUtils.readTextFile(new File(
                        "/sys/devices/virtual/switch/dev_configuration/state"), 0,
                        null).trim();
            // trim removes surrounding whitespace such as a trailing newline, so a file holding
            // "0" plus a newline still matches.
            if("0".equals(state))
            {
                if(!OTGObserverFlag)
				{
					mOTGUEventObserver.startObserving("DEVPATH=/devices/virtual/switch/dev_configuration");
					Log.d("Test4648Activity", "Start OTG UEvent Observing!\n");
					OTGObserverFlag = true;
				}
				mSky_access_nand.Access_nand_int_value(0x10007001,0x2b,0);
				MapDataForSetTextColor = (HashMap<String, String>)(MenuListMap.get(mOtgTestPosition));
                MapDataForSetTextColor.put("texttype", "FAIL");
                MenuListMap.set(mOtgTestPosition, MapDataForSetTextColor);
            }
		    else{	
                mSky_access_nand.Access_nand_int_value(0x10007001,0x2b,1);
                showOTGToast();
                MapDataForSetTextColor = (HashMap<String, String>)(MenuListMap.get(mOtgTestPosition));
                MapDataForSetTextColor.put("texttype", "PASS");
                MenuListMap.set(mOtgTestPosition, MapDataForSetTextColor);	
            }	
		} catch (IOException e) {
		    Log.d("Test4648Activity", "IOException " + e);
		}
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The item is read from the ListView before the range check below; that check guards only
        // the MenuListMap lookup.
        Map<String,Object> smap = (Map<String,Object>)l.getItemAtPosition(position);
        Intent intent = (Intent)smap.get("intent"); 
        if(position >= 0 && position < MenuListMap.size())
        {
            HashMap<String,String> hmap = (HashMap<String,String>)(MenuListMap.get(position));
            String Title = hmap.get("title");
            // The request codes 10 (Function), 40 (Gold Reference), 30 (Camera) and 20 (Option)
            // must match the cases in onActivityResult.
            if("Function".equalsIgnoreCase(Title))
            {
                intent.putExtra("nSelIndex", nSelFuncIndex);
                intent.putExtra("nSelNum", nSelFuncNum);
                startActivityForResult(intent, 10);
                // The position is saved right after the launch; onActivityResult uses it later to
                // find the row to mark.
                mFuncListIndex = position;
            }
            else if("Gold Reference".equalsIgnoreCase(Title) ||
            		"Gold Reference(OK)".equalsIgnoreCase(Title) ||
            		"Gold Reference(NG)".equalsIgnoreCase(Title) )
            {
                intent.putExtra("pos", position);
                startActivityForResult(intent, 40);
                mGoldReferenceIndex = position;            	
            }
            else if("Camera".equalsIgnoreCase(Title))
            {
                intent.putExtra("nSelIndex", nSelCameraIndex);
                intent.putExtra("nSelNum", nSelCameraNum);
                startActivityForResult(intent, 30);
                mCarmeraListIndex = position;
            }
            else if("Option".equalsIgnoreCase(Title))
            {
                intent.putExtra("nSelIndex", nSelOptionIndex);
                intent.putExtra("nSelNum", nSelOptionNum);
                startActivityForResult(intent, 20);
                mOptionIndex = position;
            }
            else if("Otg".equalsIgnoreCase(Title))
            {
            	// Only these models run the inline sysfs and uevent check; every other model marks
            	// the row PASS and opens the OTG screen.
            	if ((mModelName.equalsIgnoreCase("ef63s")) || (mModelName.equalsIgnoreCase("ef63k")) || 
						(mModelName.equalsIgnoreCase("ef63l")) || (mModelName.equalsIgnoreCase("ef65s"))) {
            		startOTGTestFunction(position);
				}
				else {
	            	MapDataForSetTextColor = (HashMap<String, String>)(MenuListMap.get(position));
	                MapDataForSetTextColor.put("texttype", "PASS");
	                MenuListMap.set(position, MapDataForSetTextColor);
	                startActivity(intent);
				}
            }         
            else
            {
            	// Rows without a result handler count as PASS as soon as they are opened; nothing
            	// comes back from them.
            	MapDataForSetTextColor = (HashMap<String, String>)(MenuListMap.get(position));
                MapDataForSetTextColor.put("texttype", "PASS");
                MenuListMap.set(position, MapDataForSetTextColor);
                startActivity(intent);
            }
        	// A single refresh after any branch also shows the change startOTGTestFunction makes
        	// on its immediate path.
        	mTestMnuAdapter.notifyDataSetChanged();
        }
    }

	PowerManager pwrmgr;

    /**
     * Home or Back with a reboot pending releases the wake lock, shows a blurred "Phone
     * Rebooting..." dialog, schedules the reboot after 3000 ms and consumes the key by returning
     * true. Other keys, and these keys with no reboot pending, go to the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		Log.d("Test4648Activity","onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		Log.d("Test4648Activity","KEYCODE_HOME or KEYCODE_BACK");					
			if(reset_after_test) {
				Log.d("Test4648Activity","reset_after_test = true");
				if(mWL != null && mWL.isHeld())
				 	mWL.release();
				Dialog d3 = new Dialog(this);
				Window window = d3.getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
						WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				d3.setTitle("Phone Rebooting...");
				d3.show();
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						// PowerManager.reboot needs the REBOOT permission; the reason passed here
						// is null.
						pwrmgr.reboot(null);
					}
				}, 3000);
				break;
			}
			// without a pending reboot the key is handled by default
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       
       if (resultCode == Activity.RESULT_OK)
       {
    	   // data is used only for RESULT_OK, so a sub-test that returns OK without an intent
    	   // would throw here.
    	   int nTestComplete = data.getIntExtra("nTestComplete", 0);

    	   switch(requestCode)
    	   {
    	   case 10: // func_test
               // getIntArrayExtra returns null when the extra is missing, and a null would then be
               // sent as the selection on the next launch.
               nSelFuncIndex = data.getIntArrayExtra("nSelIndex");
               nSelFuncNum = data.getIntExtra("nSelNum", 0);

               if(nTestComplete == 1)
               {
	               MapDataForSetTextColor = (HashMap<String, String>)(MenuListMap.get(mFuncListIndex));
	               MapDataForSetTextColor.put("texttype", "PASS");
	               MenuListMap.set(mFuncListIndex, MapDataForSetTextColor);
               }
    		   break;
    	   case 20: // option
               nSelOptionIndex = data.getIntArrayExtra("nSelIndex");
               nSelOptionNum = data.getIntExtra("nSelNum", 0);
               // Either repair-mode completion or test completion sets reset_after_test, so the
               // next Back or Home press reboots.
               nRepairModeComplete = data.getIntExtra("nRepairModeComplete", 0);
               if(nRepairModeComplete == 1 )
               {
            	   reset_after_test=true;

               }
               if(nTestComplete == 1)
               {
	               MapDataForSetTextColor = (HashMap<String, String>)(MenuListMap.get(mOptionIndex));
	               MapDataForSetTextColor.put("texttype", "PASS");
	               MenuListMap.set(mOptionIndex, MapDataForSetTextColor);
	               reset_after_test=true;

               }
    		   break;
    	   case 30: // camera
               nSelCameraIndex = data.getIntArrayExtra("nSelIndex");
               nSelCameraNum = data.getIntExtra("nSelNum", 0);
               if(nTestComplete == 1)
               {
	               MapDataForSetTextColor = (HashMap<String, String>)(MenuListMap.get(mCarmeraListIndex));
	               MapDataForSetTextColor.put("texttype", "PASS");
	               MenuListMap.set(mCarmeraListIndex, MapDataForSetTextColor);
               }
    		   break;
    	   case 40:
    		  {
    	               // Any OK result marks the Gold Reference row PASS without checking
    	               // nTestComplete; an NG title is changed to OK, and an OK title stays as it
    	               // is.
    	               HashMap<String, String> map = (HashMap<String, String>)(MenuListMap.get(mGoldReferenceIndex));
    	               String title = map.get("title");
    	               if("Gold Reference(NG)".equalsIgnoreCase(title))
    	               {
    	            	   map.put("title", "Gold Reference(OK)");
    	            	   MenuListMap.set(mGoldReferenceIndex, map);
    	               }
    	               map.put("texttype", "PASS");
    	               MenuListMap.set(mGoldReferenceIndex, map);    	            	 
    	           break;
    		  }
    	   default:
    		   break;
    	   }
           
           // One refresh covers every request code, including unknown ones that changed nothing.
           mTestMnuAdapter.notifyDataSetChanged();
       }
    }

}
