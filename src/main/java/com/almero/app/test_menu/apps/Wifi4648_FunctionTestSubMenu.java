/*
 * Shows ten wifi line choices (F_1Line to F_9Line and ALL) and returns the picked line's pair of
 * SSID names to the caller. ShowList builds the rows from a fixed table and colours red each row
 * already flagged in the int array passed in the launching intent. onListItemClick flags the row
 * in the shared static selection state, puts the matching pair under "apssid" into the row's
 * Intent, and finishes with RESULT_OK. The back key instead finishes with RESULT_CANCELED and a
 * {"NULL","NULL"} pair.
 */
package com.almero.app.test_menu.apps;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IPowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wifi4648_FunctionTestSubMenu extends ListActivity {
	private int iWifiTestSubMenuListLength;
	private Intent mIntent ;
	/**
	 * One int per list position, where 1 means already chosen. It is static, so it is shared by
	 * all instances, and ShowList replaces it from each launching intent.
	 */
	private static int[] nSelWifiTestSubMenuIndex;
	/**
	 * Count of chosen rows, taken from the "nSelNum" extra (0 if absent) and raised on each newly
	 * flagged row.
	 */
	private static int nSelWifiTestSubMenuNum = 0;
	private List<Map<String, ?>> MenuListMap;
	private TestMenuAdapter mTestMnuAdapter;
	private boolean TestResult = false;
	private static IPowerManager mPM;
	public String mModelName;

        Sky_access_nand mSky_accessnand = new Sky_access_nand();	
	public class TestMenuAdapter extends SimpleAdapter {
      
 		/**
 		 * Positions drawn in red. Rows in mNotSupportedItems are drawn gray, which overrides the
 		 * red or white.
 		 */
 		SparseBooleanArray mCheckedItems = new SparseBooleanArray();
                SparseBooleanArray mNotSupportedItems = new SparseBooleanArray();
               
		public TestMenuAdapter(Context context, 
		                             List<? extends Map<String, ?>> data, int resource, 
		                             String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter binds the row's "title" into R.id.text1, and only the colour and
			// size are adjusted after that.
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(R.id.text1);

			if( mCheckedItems.get(position) ) {
				tv.setTextColor(Color.RED);  
			} else {
				tv.setTextColor(Color.WHITE);
			}

			if( mNotSupportedItems.get(position) ) {
				tv.setTextColor(Color.GRAY);  
			}

			// mModelName holds the value ShowList reads from "ro.product.sys_name", because
			// ShowList runs after onCreate and replaces the value set there. Only the listed names
			// get the larger text size.
			if (mModelName.equalsIgnoreCase("ef56s") || mModelName.equalsIgnoreCase("ef57k") || mModelName.equalsIgnoreCase("ef58l") || mModelName.equalsIgnoreCase("ef59s") || mModelName.equalsIgnoreCase("ef59k") || mModelName.equalsIgnoreCase("ef59l") || mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) {
				tv.setTextSize(40);
			}
			 
			return view;
		}

		/**
		 * Only records the flag. The caller must trigger a redraw, as onListItemClick does with
		 * notifyDataSetChanged.
		 */
		public void setCheck(int position, boolean state) {
			mCheckedItems.put(position, state);
		}	    
	}  


	public void ShowList(){
		Log.d("Wifi4648_FunctionTestSubMenu", "ShowList");
		mModelName = SystemProperties.get("ro.product.sys_name");
		// Of the four columns, only the title (0) and support flag (3) are read.
		String[][] mOriginalTestList = new String[][]{ 
				//Title, Pkg, className, Support
				{"F_1Line", "com.almero.app.test_menu", "", "YES"},
				{"F_2Line", "com.almero.app.test_menu", "", "YES"},
				{"F_3Line", "com.almero.app.test_menu", "", "YES"},
				{"F_4Line", "com.almero.app.test_menu", "", "YES"},
				{"F_5Line", "com.almero.app.test_menu", "", "YES"},
				{"F_6Line", "com.almero.app.test_menu", "", "YES"},
				{"F_7Line", "com.almero.app.test_menu", "", "YES"},
				{"F_8Line", "com.almero.app.test_menu", "", "YES"},
				{"F_9Line", "com.almero.app.test_menu", "", "YES"},
				{"ALL", "com.almero.app.test_menu", "", "YES"},
		};

		// An empty property value is kept as it is, and only null becomes "UNKNOWN".
		if (mModelName == null) {
			mModelName = "UNKNOWN";								 				
		}
		
		Log.d("Wifi4648_FunctionTestSubMenu", "MODEL_NAME="+mModelName);	

		iWifiTestSubMenuListLength = mOriginalTestList.length;

		for( int nIndex = 0;nIndex< iWifiTestSubMenuListLength;nIndex++) {
		}
		mIntent = getIntent();
		nSelWifiTestSubMenuIndex = mIntent.getIntArrayExtra("nSelIndex");
		// The default of 0 applies when the caller did not supply "nSelNum".
		nSelWifiTestSubMenuNum = mIntent.getIntExtra("nSelNum", 0);

		// The adapter keeps this list, so rows added below appear once setListAdapter is called.
		MenuListMap = new ArrayList<Map<String, ?>>();
		mTestMnuAdapter = new TestMenuAdapter(this,
		                                                       MenuListMap,
		                                                       R.layout.functest_menu,
		                                                       new String[] { "title" },
		                                                       new int[] { R.id.text1 });

		/* Make for the index selected in main */
		for( int nIndex = 0;nIndex< iWifiTestSubMenuListLength;nIndex++) {
			// Rows whose support column is exactly "NO" are skipped. Every row here is "YES", so
			// the list gets all ten rows in table order, and list position equals table index.
			if( mOriginalTestList[nIndex][3].compareTo("NO") != 0){
				Intent intent = new Intent();
				Map<String, Object> item = new HashMap<String, Object>();
				// "available" = 1 is what lets onListItemClick act on the row. A row without it
				// falls through to the empty handler.
				intent.putExtra("available", 1);
				item.put("title", mOriginalTestList[nIndex][0]);
				item.put("intent", intent);

				{
					MenuListMap.add(item);
				}
			}
	                
		}

		// The selection array is indexed by list position, so it must hold at least
		// MenuListMap.size() entries (10 here). For example, nSelIndex = {0,1,0,...} turns only
		// F_2Line red.
		for( int nIndex = 0;nIndex< MenuListMap.size();nIndex++) {
			if( nSelWifiTestSubMenuIndex[nIndex] == 1 )
				mTestMnuAdapter.setCheck(nIndex, true);
		}
		setListAdapter(mTestMnuAdapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Wifi4648_FunctionTestSubMenu", "onCreate");
		
		
		super.onCreate(savedInstanceState);

		mModelName = SystemProperties.get("ro.almero.model.name");

		if (mModelName == null) {
			mModelName = "UNKNOWN";								 				
		}
		Log.e("Wifi4648_FunctionTestSubMenu", "MODEL_NAME="+mModelName);

		ShowList();

		// Service handle kept in a static field shared by all instances.
		mPM = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void display_null_function() {
	}

	 protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The per-row Intent built in ShowList is reused as the result Intent, so it already
		// carries "available".
		Map map = (Map) l.getItemAtPosition(position);
		Intent intent = (Intent) map.get("intent");
		String[] F1Line_Apssid = {"F_1Line_2.4G", "F_1Line_5G"};
		String[] F2Line_Apssid = {"F_2Line_2.4G", "F_2Line_5G"};
		String[] F3Line_Apssid = {"F_3Line_2.4G", "F_3Line_5G"};
		String[] F4Line_Apssid = {"F_4Line_2.4G", "F_4Line_5G"};
		String[] F5Line_Apssid = {"F_5Line_2.4G", "F_5Line_5G"};
		String[] F6Line_Apssid = {"F_6Line_2.4G", "F_6Line_5G"};
		String[] F7Line_Apssid = {"F_7Line_2.4G", "F_7Line_5G"};
		String[] F8Line_Apssid = {"F_8Line_2.4G", "F_8Line_5G"};
		String[] F9Line_Apssid = {"F_9Line_2.4G", "F_9Line_5G"};
		String[] ALL_Apssid = {"ALL", "ALL"};

		// Positions outside the built list are ignored.
		if( 0 <= position  && position < MenuListMap.size() )
		{
			HashMap item = (HashMap) MenuListMap.get(position);
			String title = (String)item.get("title");
			if ( intent.getIntExtra("available", 0) == 0)
			{		
				display_null_function();
			}
			else
			{
				// Only the first click on a row raises the count. A row already at 1 keeps it and
				// nSelWifiTestSubMenuNum is unchanged.
				if( nSelWifiTestSubMenuIndex[position] == 0 )
				{
					nSelWifiTestSubMenuIndex[position] = 1;
					nSelWifiTestSubMenuNum ++;
					mTestMnuAdapter.setCheck(position, true);
				}
				
				// The title picks the pair, with 2.4G first and 5G second. For example, clicking
				// F_3Line returns {"F_3Line_2.4G","F_3Line_5G"}. ALL returns {"ALL","ALL"}, the
				// first-entry value Wifi4649Test checks for to count by band instead of by SSID.
				if ("F_1Line".equalsIgnoreCase(title))
				{
					intent.putExtra("apssid", F1Line_Apssid);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if ("F_2Line".equalsIgnoreCase(title))
				{
					intent.putExtra("apssid", F2Line_Apssid);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if ("F_3Line".equalsIgnoreCase(title))
				{
					intent.putExtra("apssid", F3Line_Apssid);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if ("F_4Line".equalsIgnoreCase(title))
				{
					intent.putExtra("apssid", F4Line_Apssid);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if ("F_5Line".equalsIgnoreCase(title))
				{
					intent.putExtra("apssid", F5Line_Apssid);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if ("F_6Line".equalsIgnoreCase(title))
				{
					intent.putExtra("apssid", F6Line_Apssid);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if ("F_7Line".equalsIgnoreCase(title))
				{
					intent.putExtra("apssid", F7Line_Apssid);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if ("F_8Line".equalsIgnoreCase(title))
				{
					intent.putExtra("apssid", F8Line_Apssid);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if ("F_9Line".equalsIgnoreCase(title))
				{
					intent.putExtra("apssid", F9Line_Apssid);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if ("ALL".equalsIgnoreCase(title))
				{
					intent.putExtra("apssid", ALL_Apssid);
					setResult(RESULT_OK, intent);
					finish();
				}

				// finish() does not return early, so this redraw still runs after the result is
				// set.
				mTestMnuAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Wifi4648_FunctionTestSubMenu", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();	
		Log.d("Wifi4648_FunctionTestSubMenu", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("Wifi4648_FunctionTestSubMenu", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Wifi4648_FunctionTestSubMenu", "onDestroy");
	}

	/**
	 * Back returns RESULT_CANCELED with apssid {"NULL","NULL"} and still passes the key to the
	 * superclass. Home is consumed with true, and every other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d("Wifi4648_FunctionTestSubMenu", "onKeyDown");
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				String[] NULL_Apssid = {"NULL", "NULL"};
				Uri Wifi_uri = Uri.parse("content://wifi Test Result!!");
				Intent Wifi_intent = new Intent(null, Wifi_uri);
				Wifi_intent.putExtra("apssid", NULL_Apssid);
				setResult(RESULT_CANCELED, Wifi_intent);
				finish();
				return super.onKeyDown(keyCode, event);
			case KeyEvent.KEYCODE_HOME:                                            
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
		Log.d("Wifi4648_FunctionTestSubMenu", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

}
