/*
 * Shows a nine-row list of factory sub-tests and tracks which ones have been run, using the same
 * mark, count and completion scheme as the other sub-test screen. ShowList builds the rows and
 * restores the marks from the "nSelIndex" and "nSelNum" extras. Clicks mark a row and launch its
 * test, except that "LED Test" toggles an LED through the control driver and "Initial" clears all
 * marks. Back returns the marks, the count and nTestComplete through setResult. The LED is
 * switched off in onDestroy, and a full wake lock is held from onCreate to onDestroy.
 */
package com.almero.app.test_menu;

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

/**
 * @brief     JIG mode Activity
 *
 */
public class Test1199SubTestOneActivityForQwerty extends ListActivity 
{
	private List<Map<String, ?>> MenuListMap;

	private Intent        mIntent;


	
	private static Sky_ctrl_drv mSkyCtrlDrv = null;
	/**
	 * 0 or 1; flipped by each "LED Test" click and passed to playLed.
	 */
	private int ledOn;

	private int iSubMenuOneListLength;
	/**
	 * Comes from the caller's "nSelIndex" extra and is indexed by row, so it must be present and
	 * hold at least nine entries.
	 */
	private static int[] nSelSubMenu1Index;
	private static int nSelSubMenu1Num;
	/**
	 * Set to 1 when the marked count equals the row count minus one, otherwise 0; returned to the
	 * caller on Back.
	 */
	private static int nTestComplete;

	private TestMenuAdapter  mTestMnuAdapter;

	public String mModelName;
	



	public void ShowList()
	{
		Map<String, Object> MenuListMapItem;
		Intent mSubMenuIntent;
		int i;
		int x;


		
		mModelName = SystemProperties.get("ro.build.product");

		if(mModelName == null){
			mModelName = "UNKNOWN";
		}

		/* SubTestOne */
		String[][] Test1199SubMenuOneForQwerty = {
				{ "Main LCD Test",            "com.almero.app.test_menu", "com.almero.app.test_menu.apps.LcdTest",  "YES"},
				{ "Touch Self Test",          "com.almero.app.test_menu", "com.almero.app.test_menu.apps.TouchAutoCheck",                   "YES"},
				{ "Touch Manual Test",        "com.almero.app.test_menu", "com.almero.app.test_menu.apps.TouchPointActTest",                 "YES"},
				{ "LED Test",                 "", "",                                                "YES"},
				{ "Menu Key Test",			  "com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Menu_Func_KeyTest", 	   "YES"},
				{ "Front Camera Test",        "com.almero.app.test_menu", "com.almero.app.test_menu.apps.FrontCamera_PE",                   "YES"},
				{ "Sensor Test",              "com.almero.app.test_menu", "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_SensorTest", "YES"},
				{ "Receiver Test",            "com.almero.app.test_menu", "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_MicTest",  "YES"},
				{ "Initial",                  "", "",                                                "YES"}
		};

		iSubMenuOneListLength = Test1199SubMenuOneForQwerty.length;


		x=0;

		for( i=0; i < iSubMenuOneListLength ; i++ )
		{

			if ( Test1199SubMenuOneForQwerty[i][3].compareTo( "NO" ) != 0 )
			{
				x++;
			}
		}

		mIntent = getIntent();
		nSelSubMenu1Index = mIntent.getIntArrayExtra("nSelIndex");
		nSelSubMenu1Num = mIntent.getIntExtra("nSelNum",0);

		MenuListMap = new ArrayList<Map<String, ?>>();

		mTestMnuAdapter = new TestMenuAdapter(this, MenuListMap, R.layout.functest_menu,
				new String[] { "title" },
				new int[] { R.id.text1 }
		);


		for( i=0; i < iSubMenuOneListLength ; i++ )
		{

			if ( Test1199SubMenuOneForQwerty[i][3].compareTo( "NO" ) != 0 )
			{
				mSubMenuIntent = new Intent();
				MenuListMapItem = new HashMap<String, Object>();

				mSubMenuIntent.setClassName(Test1199SubMenuOneForQwerty[i][1], Test1199SubMenuOneForQwerty[i][2]);
				mSubMenuIntent.putExtra("available", 1);

				MenuListMapItem.put("title", Test1199SubMenuOneForQwerty[i][0]);
				MenuListMapItem.put("intent", mSubMenuIntent);

				MenuListMap.add(MenuListMapItem);
			}
		}

		for ( i=0; i < MenuListMap.size(); i++ ) {

			if ( nSelSubMenu1Index[i]==1) {
				mTestMnuAdapter.setCheck(i,true);
			}
		}

		// With nine rows, the screen counts as complete when eight rows other than "Initial" are
		// marked.
		if ( nSelSubMenu1Num== MenuListMap.size() -1) {
			nTestComplete=1;
		}
		else {
			nTestComplete=0;
		}

		setListAdapter(mTestMnuAdapter);
	}

	PowerManager pwrmgr;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ShowList();		
		// The driver must exist before any LED click or onDestroy, because playLed calls it
		// without a null check.
		mSkyCtrlDrv = new Sky_ctrl_drv();

		ledOn = 0 ;
		pwrmgr = (PowerManager)getSystemService(POWER_SERVICE);
		if(pwrmgr!=null) {
			mWL = pwrmgr.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Test1199SubTestOneActivityForQwerty");
			mWL.acquire();
		}
		mSkyCtrlDrv = new Sky_ctrl_drv();
	}
	

	
	@Override 
	protected void onDestroy()
	{		
		// The LED is forced off before the activity is torn down, so a toggled-on LED does not
		// stay lit after the screen closes.
		ledOn = 0 ;
		playLed(ledOn);
		super.onDestroy();
		if(mWL!=null) {
			mWL.release();
		}
	}

	/**
	 * Any positive value passes 193 to Sky_Ctrl_Led; zero or a negative value passes 0.
	 */
	public void playLed(int onoff){
		if(onoff>0)
			mSkyCtrlDrv.Sky_Ctrl_Led(193);
		else
			mSkyCtrlDrv.Sky_Ctrl_Led(0);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent intent = (Intent) ((Map)l.getItemAtPosition(position)).get("intent");

		String strCurList;

		if ( position >= 0 && position < MenuListMap.size())
		{
			intent.putExtra("WhoStartedThisAtivity","##1199");

			// The last row ("Initial") is never counted, and a row is counted only on its first
			// mark.
			if ( position!=MenuListMap.size() -1)
			{
				if (nSelSubMenu1Index[position] ==0) 
				{
					nSelSubMenu1Index[position] =1;
					nSelSubMenu1Num++;

					if ( nSelSubMenu1Num== MenuListMap.size() -1) {
						nTestComplete=1;
					}
					else {
						nTestComplete=0;
					}	

				}
			}

			HashMap<String,String> item = (HashMap<String,String>) MenuListMap.get(position);
			strCurList = item.get("title");
			
			
			// Marks the row and flips the LED: a first click turns it on (ledOn 0 to 1), and the
			// next click turns it off.
			if ("LED Test".equalsIgnoreCase(strCurList)) {
				nSelSubMenu1Index[position] =1;
				mTestMnuAdapter.setCheck(position,true);
				mTestMnuAdapter.notifyDataSetChanged();				

				if (ledOn==0 )
					ledOn=1;
				else 
					ledOn=0;
				
				playLed(ledOn);
			}
			else if ("Initial".equalsIgnoreCase(strCurList)) {	

				for ( int i=0; i < MenuListMap.size(); i++ ) {
					mTestMnuAdapter.setCheck(i,false);
					nSelSubMenu1Index[i] =0;
				}
				nSelSubMenu1Num =0;
				nTestComplete=0;
				mTestMnuAdapter.notifyDataSetChanged();
			}
			else {
				nSelSubMenu1Index[position] =1;
				mTestMnuAdapter.setCheck(position,true);
				mTestMnuAdapter.notifyDataSetChanged();
				startActivity(intent);
			}


		}
	}

        PowerManager.WakeLock mWL = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		

		switch (keyCode) {

		// Home is consumed here and never reaches super.
		case KeyEvent.KEYCODE_HOME:
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Writes the marks, the count and nTestComplete back into the launching intent, which
			// is then returned as the result.
			mIntent.putExtra("nSelIndex", nSelSubMenu1Index); 
			mIntent.putExtra("nSelNum", nSelSubMenu1Num);
			mIntent.putExtra("nTestComplete", nTestComplete);
			setResult(RESULT_OK, mIntent);
			finish();
			break;

		// If the driver exists, calls Sky_Ctrl_Lcd(0,0) and then Sky_Ctrl_Touch(3001) and consumes
		// the key; unlike "Initial", it leaves the marks unchanged. Otherwise the key goes to
		// super.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			Log.d("Test1199Activity", "LCD Init...\n");

			if(mSkyCtrlDrv != null)
			{
				mSkyCtrlDrv.Sky_Ctrl_Lcd(0,0) ;
				mSkyCtrlDrv.Sky_Ctrl_Touch(3001);
				return true;
			}
			break;

		default :
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Colours each row blue when its position is marked and white otherwise; positions never set
	 * read as unmarked.
	 */
	public class TestMenuAdapter extends SimpleAdapter
	{
		SparseBooleanArray mCheckedItems = new SparseBooleanArray();

		public TestMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent); 
			TextView tv = (TextView)view.findViewById(R.id.text1);
			if (mCheckedItems.get(position) == true)
				tv.setTextColor(Color.BLUE);
			else 
				tv.setTextColor(Color.WHITE);
		
			return view; 
		}

		public void setCheck(int position, boolean state)
		{
			mCheckedItems.put(position, state);
		}
	}

}
