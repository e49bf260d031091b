/*
 * Shows a checklist of hardware tests built from a fixed table, and reports back to the calling
 * screen which of them have been visited. Rows whose fourth column is not "NO" become maps holding
 * a title and an Intent aimed at the package and class in the first two columns. Visit flags and
 * their count come in through the "nSelIndex" and "nSelNum" extras and change as rows are tapped.
 * On Back they go out again, together with nTestComplete, as the result. A full wake lock is held
 * from onCreate until onDestroy whenever the power service is available.
 */
package com.almero.app.test_menu;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.test.Sky_ctrl_drv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test1199SubTestTwoActivityForQwerty extends ListActivity{
	/**
	 * One map per shown row, with "title" for display and "intent" for launching, so a list
	 * position indexes both this list and nSelSubMenu2Index.
	 */
	private List<Map<String, ?>> MenuListMap;
	private TestMenuAdapter mTestMnuAdapter;
	
	PowerManager pwrmgr;
	PowerManager.WakeLock mWL = null;
	/**
	 * 0 means off, and the LED Test row toggles it between 0 and 12; playLed treats any positive
	 * value as on.
	 */
	private int ledOn;

	private int iSubMenuTwoListLength;
	/**
	 * Static, so these fields are shared by every instance of the screen and outlive a single
	 * instance.
	 */
	private static int nTestComplete;
	private Intent mIntent;
	/**
	 * Per-row visit flags, 1 for visited, indexed by list position; the caller must supply a
	 * non-null array with at least one entry per shown row.
	 */
	private static int nSelSubMenu2Index[];
	/**
	 * Counts visited rows, excluding the last (Initial) row; with six rows the test counts as
	 * complete when this reaches 5.
	 */
	private static int nSelSubMenu2Num;
	private static Sky_ctrl_drv mSkyCtrlDrv;
	public String mModelName;

	public void ShowList(){
		// Columns are title, package, class and an include flag; LED Test and Initial have empty
		// targets because onListItemClick handles them itself instead of starting them.
		String[][] Test1199SubMenuTwoForQwerty = {
				{"Qwerty Test",  "com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_KeyTest_With_Qwerty", "YES"},
				{"LED Test",     "", "", "YES"},
				{"Side Key Test","com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_KeyTest_Without_Querty_StarQ", "YES"},
				{"Speaker Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_SpeakerTest_top", "YES"},
				{"Slide Test", 	 "com.almero.app.test_menu", "com.almero.app.test_menu.apps.PhoneCntTest", "YES"},
				{"Initial",      "", "", "YES"}
		};

		iSubMenuTwoListLength = Test1199SubMenuTwoForQwerty.length;
		// Read here as well as in onCreate, because the adapter's getView uses it to pick a text
		// size.
		mModelName = SystemProperties.get("ro.build.product");
		if (mModelName == null) {
			mModelName = "UNKNOWN";

		}

		mIntent = getIntent();
		nSelSubMenu2Index = mIntent.getIntArrayExtra("nSelIndex");
		nSelSubMenu2Num = mIntent.getIntExtra("nSelNum", 0);
		
		MenuListMap = new ArrayList<Map<String, ?>>();
		mTestMnuAdapter = new TestMenuAdapter(this, MenuListMap, R.layout.functest_menu,
				new String[] {"title"}, new int[] {R.id.text1});

		for(int i=0; i<iSubMenuTwoListLength; i++) {
			// Any value other than exactly "NO" includes the row; a skipped row would shift later
			// list positions away from table indices.
			if(Test1199SubMenuTwoForQwerty[i][3].compareTo("NO") !=0) {
					Intent submenuIntent = new Intent();
					Map<String, Object> item;
					item = new HashMap<String, Object>();
					submenuIntent.setClassName(Test1199SubMenuTwoForQwerty[i][1], Test1199SubMenuTwoForQwerty[i][2]);
					// Each launched test receives "available" set to 1.
					submenuIntent.putExtra("available", 1);
					item.put("title", Test1199SubMenuTwoForQwerty[i][0]);
					item.put("intent", submenuIntent);
					MenuListMap.add(item);		
			}
		}

		
		// Restores check marks from the caller's flags, so this loop reads one flag per shown row.
		for(int i = 0; i<MenuListMap.size(); i++){
			if(nSelSubMenu2Index[i] ==1)
			mTestMnuAdapter.setCheck(i,true);
		}		

		// Complete means every row except Initial has been visited, for example 5 of 6.
		if(nSelSubMenu2Num == MenuListMap.size()-1)
			nTestComplete =1; 
		else
			nTestComplete = 0;  		  

		setListAdapter(mTestMnuAdapter);
		
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 

        // ShowList runs before the driver object exists, and that works only because it never
        // calls playLed.
        ShowList();
        
        pwrmgr = (PowerManager)getSystemService (Context.POWER_SERVICE);
        if (pwrmgr != null) {
            // FULL_WAKE_LOCK keeps the screen on while tests run; onDestroy releases it.
            mWL = pwrmgr.newWakeLock (PowerManager.FULL_WAKE_LOCK, "Test1199SubTestTwoActivityForQwerty");
            mWL.acquire();
        }
        
        ledOn = 0;
        // playLed reads this static field, so it has to be set before any LED call, including the
        // one in onDestroy.
        mSkyCtrlDrv = new Sky_ctrl_drv();
        
        mModelName = SystemProperties.get("ro.build.product");
        if (mModelName == null) {
            mModelName = "UNKNOWN";                      
        }
        Log.e("TestActivity1199", "MODEL_NAME="+mModelName);        
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWL != null) {
			mWL.release();
			
		}
		// Forces the LED off on exit, whatever the toggle state was.
		ledOn = 0;
    	playLed(ledOn);
	}	    
    
    @Override
    protected void onListItemClick (ListView l, View v, int position, long id) {
    	
    	Intent intent = (Intent)((Map)l.getItemAtPosition(position)).get("intent");
    	if(position >= 0 && position < MenuListMap.size()) {

    		// The last row (Initial) never counts, and a row already flagged 1 is not counted
    		// twice.
    		if(position != MenuListMap.size()-1) {
    			if(nSelSubMenu2Index[position] == 0){
    				nSelSubMenu2Index[position]=1;
    				++nSelSubMenu2Num;
    				
    				if(nSelSubMenu2Num == MenuListMap.size()-1) 
    					nTestComplete =1; 
    				else
    					nTestComplete = 0;  		  
    			}
    		} 
    		// The action is chosen by title, not by position, so reordering the table keeps each
    		// row's behaviour.
    		String title = (String)((HashMap)MenuListMap.get(position)).get("title");

    		if("LED Test".equalsIgnoreCase(title)) { 
    			nSelSubMenu2Index[position] = 1;
    			mTestMnuAdapter.setCheck(position, true);
    			if(ledOn == 0)
    				ledOn = 12;
    			else
    				ledOn = 0;
    			// Each tap flips the LED; the row is marked visited whether the LED ends up on or
    			// off.
    			playLed(ledOn);
    		}else if("Initial".equalsIgnoreCase(title)) { 
    			// Initial clears every flag and check mark and zeroes both counters, which returns
    			// the screen to its first-run state.
    			for(int i = 0; i<MenuListMap.size(); i++){
    				mTestMnuAdapter.setCheck(i,false);
    				nSelSubMenu2Index[i]=0;
    				}
				nSelSubMenu2Num = 0;
				nTestComplete =0; 
				mTestMnuAdapter.notifyDataSetChanged();
    		}else {
    			nSelSubMenu2Index[position] = 1;
    			mTestMnuAdapter.setCheck(position, true);
                // Started without a result, so a row counts as visited once opened, whatever the
                // test reports.
                startActivity(intent);
    		}
    		mTestMnuAdapter.notifyDataSetChanged();
    	}
    }   

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
        // Setting consumed to true keeps Home from reaching the superclass handler.
        case KeyEvent.KEYCODE_HOME:
            consumed = true;
            break;
        case KeyEvent.KEYCODE_BACK:
    		// Sends the updated flags back on the same Intent that brought them; consumed stays
    		// false, so the event also reaches super.onKeyDown.
    		mIntent.putExtra("nSelIndex", nSelSubMenu2Index);
    		mIntent.putExtra("nSelNum", nSelSubMenu2Num);
    		mIntent.putExtra("nTestComplete", nTestComplete);
    		setResult(Activity.RESULT_OK, mIntent);
    		finish();
            break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
			Log.d("Test1199Activity", "LCD Init...\n");
    		// The key is consumed only when the driver object exists; otherwise it falls through
    		// to the default volume handling.
    		if(mSkyCtrlDrv != null){
    			mSkyCtrlDrv.Sky_Ctrl_Lcd(0, 0);
    			mSkyCtrlDrv.Sky_Ctrl_Touch(3001);
    			consumed = true;
    		} //some device has no this driver
            break;
        }
        return consumed ? consumed : super.onKeyDown(keyCode, event);
    }
    
	/**
	 * Any positive argument sends the "on" code, and zero or a negative argument sends the "off"
	 * code.
	 */
	public static void playLed(int ledOn)
	{
		if(ledOn > 0){
			mSkyCtrlDrv.Sky_Ctrl_Led(0xC2); 
		}
		else { 
			mSkyCtrlDrv.Sky_Ctrl_Led(0x00);
		}
	}    

    /** Adapter that colours each item's title by whether the item has been checked.
     */
    public class TestMenuAdapter extends SimpleAdapter{
    	/**
    	 * Keyed by list position; a position that was never set reads as false.
    	 */
    	SparseBooleanArray mCheckedItems;
    	/**
    	 * When set, grey overrides the blue or white chosen above.
    	 */
    	SparseBooleanArray mNotSupportedItems;
    	
        public TestMenuAdapter(Context context, 
                List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mCheckedItems = new SparseBooleanArray();
            mNotSupportedItems = new SparseBooleanArray();
        }
        
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both colour branches must run on every call to clear a colour
            // left from an earlier row.
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView)view.findViewById(R.id.text1);;
             
			if(mCheckedItems.get(position))
				tv.setTextColor(Color.BLUE);
			else
				tv.setTextColor(Color.WHITE);
			if(mNotSupportedItems.get(position))
			    tv.setTextColor(Color.GRAY);
			
	        // The larger text applies only to these three model names, read from the enclosing
	        // activity.
	        if(mModelName.equalsIgnoreCase("ef47s")|| mModelName.equalsIgnoreCase("ef45k") || mModelName.equalsIgnoreCase("ef46l"))
	           tv.setTextSize(40);

        	return view;
        }
        public  void setCheck(int position, boolean checked) {
            mCheckedItems.put(position, checked);
       }
        
    }     
    
    
}
