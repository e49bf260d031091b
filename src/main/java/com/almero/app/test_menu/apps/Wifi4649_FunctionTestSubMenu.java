/*
 * Shows a checklist of Wi-Fi test lines (F_1Line to F_9Line plus ALL) and launches the same
 * Wifi4649Test activity for each, handing it a pair of access-point names for the chosen row. The
 * caller passes in which rows were already run ("nSelIndex", "nSelNum"); ShowList restores those
 * marks, each click marks a row red and counts it, and Back returns the updated array, count and a
 * completion flag to the caller. The selection state lives in static fields, so it is shared by
 * every instance of this screen.
 */
package com.almero.app.test_menu.apps;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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

public class Wifi4649_FunctionTestSubMenu extends ListActivity
{
	private static final String TAG = "Wifi4649_FunctionTestSubMenu";
	/**
	 * One entry per menu row, 1 once that row has been run; taken from the caller's intent, not
	 * allocated here.
	 */
	private static int[] nSelWifiTestSubMenuIndex;	
	private static int  nSelWifiTestSubMenuNum = 0;		
	/**
	 * 1 when the run count equals the number of rows, else 0; returned to the caller on Back.
	 */
	private static int  nTestComplete = 0;	
	private static IPowerManager mPM;
	private int iWifiTestSubMenuListLength;
	private TestMenuAdapter mTestMnuAdapter;
	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	
	private Intent mIntent;
	public String mModelName;	
	private List<Map<String, ?>> MenuListMap;
	
	public void ShowList(){
		Log.d(TAG,"ShowList");
		mModelName = SystemProperties.get("ro.product.sys_name");
		// Columns are title, package, class, and a flag; a row whose flag is "NO" is left out of
		// the menu.
		final String[][] WifiTestSubMenuList = {
				{"F_1Line", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649Test", "YES"},
				{"F_2Line", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649Test", "YES"},
				{"F_3Line", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649Test", "YES"},
				{"F_4Line", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649Test", "YES"},
				{"F_5Line", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649Test", "YES"},
				{"F_6Line", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649Test", "YES"},
				{"F_7Line", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649Test", "YES"},
				{"F_8Line", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649Test", "YES"},
				{"F_9Line", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649Test", "YES"},
				{"ALL", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649Test", "YES"},
		};

		
		// Guarantees getView can call equalsIgnoreCase on the model name without a null check.
		if(mModelName == null) mModelName = "UNKNOWN";
		Log.d(TAG,"MODEL_NAME="+mModelName);
		
		iWifiTestSubMenuListLength = WifiTestSubMenuList.length;
		
		for(int i=0; i<iWifiTestSubMenuListLength; i++){
		}
		
        
		mIntent = getIntent();
		// The caller must pass an array with at least one entry per visible row, because the
		// marking loop below and onListItemClick index it by row position.
		nSelWifiTestSubMenuIndex = mIntent.getIntArrayExtra("nSelIndex");
		nSelWifiTestSubMenuNum = mIntent.getIntExtra("nSelNum", 0);
		
		MenuListMap = new ArrayList<Map<String, ?>>();
		mTestMnuAdapter = new TestMenuAdapter(Wifi4649_FunctionTestSubMenu.this, MenuListMap, R.layout.functest_menu, new String[] {"title"}, new int[] {R.id.text1});
		
		for (int i=0; i<iWifiTestSubMenuListLength; i++)
		{
				// With every flag "YES" here, all ten rows are added, so row positions match table
				// order.
				if (0 != WifiTestSubMenuList[i][3].compareTo("NO"))
				{
					Intent intent = new Intent();
					Map<String, Object> m = new HashMap<String, Object>(); 
					intent.setClassName(WifiTestSubMenuList[i][1], WifiTestSubMenuList[i][2]);
					// onListItemClick reads this flag; a value of 0 would make the row do nothing.
					intent.putExtra("available", 1);
							
					m.put("title", WifiTestSubMenuList[i][0]);
					m.put("intent", intent);
					MenuListMap.add(m);
				}
		}
		int cnt = MenuListMap.size();	
		// Restores the red marks for rows already run, matching row position to array index.
		for(int i=0; i < cnt; i++){
			if(nSelWifiTestSubMenuIndex[i] == 1){
				mTestMnuAdapter.setCheck(i, true);
			}
		}
		
		// Example: the caller returns with nSelNum 10 and ten rows, so the test is complete; with
		// 9 it is not.
		if(nSelWifiTestSubMenuNum == MenuListMap.size()) nTestComplete = 1;
		else nTestComplete = 0;
		
        setListAdapter(mTestMnuAdapter);
	}
			
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		// ShowList reads a different property and overwrites this value, so the one it sets is
		// what getView uses.
		mModelName = SystemProperties.get("ro.almero.model.name");
		if(mModelName == null) mModelName = "UNKNOWN";
		Log.e(TAG,"MODEL_NAME="+mModelName);
		
		ShowList();
		// Obtained after the list is built; not used elsewhere in this class.
		mPM = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
		
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	private void display_null_function(){
	
	}	
		
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The stored intent object is reused on every click of this row, so the "apssid" extra set
		// below replaces the previous value.
		Map map = (Map) l.getItemAtPosition(position);
		Intent intent = (Intent) map.get("intent");
		
		if(position >= 0 && position < MenuListMap.size())
		{
		    HashMap<String, Object> current = (HashMap<String, Object>) MenuListMap.get(position);
		    String menuName = (String)current.get("title");

			// Each pair is one name for the 2.4G band and one for the 5G band; ALL passes "ALL"
			// twice.
			String[] F1Line_Apssid   = {"F_1Line_2.4G", "F_1Line_5G"};
			String[] F2Line_Apssid   = {"F_2Line_2.4G", "F_2Line_5G"};
			String[] F3Line_Apssid   = {"F_3Line_2.4G", "F_3Line_5G"};
			String[] F4Line_Apssid   = {"F_4Line_2.4G", "F_4Line_5G"};
			String[] F5Line_Apssid   = {"F_5Line_2.4G", "F_5Line_5G"};
			String[] F6Line_Apssid   = {"F_6Line_2.4G", "F_6Line_5G"};
			String[] F7Line_Apssid   = {"F_7Line_2.4G", "F_7Line_5G"};
			String[] F8Line_Apssid   = {"F_8Line_2.4G", "F_8Line_5G"};
			String[] F9Line_Apssid   = {"F_9Line_2.4G", "F_9Line_5G"};
			String[] ALL_Apssid   = {"ALL", "ALL"};


			if (intent.getIntExtra("available", 0) == 0) {
				display_null_function();
			} else {
				// Only the first click on a row adds to the count, so repeated runs of one row
				// cannot push nSelWifiTestSubMenuNum past the row count.
				if(nSelWifiTestSubMenuIndex[position] == 0){
					nSelWifiTestSubMenuIndex[position] = 1;
					nSelWifiTestSubMenuNum += 1;
					if(nSelWifiTestSubMenuNum == MenuListMap.size()) nTestComplete = 1;
					else nTestComplete = 0;
					mTestMnuAdapter.setCheck(position, true);
				}
									
				// Titles are matched ignoring case; a title that matches none of these branches is
				// marked but starts nothing.
				if ("F_1Line".equalsIgnoreCase(menuName)) {
										intent.putExtra("apssid",F1Line_Apssid);
										startActivity(intent);
				}else if ("F_2Line".equalsIgnoreCase(menuName)) {
										intent.putExtra("apssid",F2Line_Apssid);
										startActivity(intent);
				} else if ("F_3Line".equalsIgnoreCase(menuName)) {
										intent.putExtra("apssid",F3Line_Apssid);
										startActivity(intent);
				} else if ("F_4Line".equalsIgnoreCase(menuName)) {
										intent.putExtra("apssid",F4Line_Apssid);
										startActivity(intent);
				} else if ("F_5Line".equalsIgnoreCase(menuName)) {
										intent.putExtra("apssid",F5Line_Apssid);
										startActivity(intent);
				} else if ("F_6Line".equalsIgnoreCase(menuName)) {
										intent.putExtra("apssid",F6Line_Apssid);
										startActivity(intent);
				} else if ("F_7Line".equalsIgnoreCase(menuName)) {
										intent.putExtra("apssid",F7Line_Apssid);
										startActivity(intent);
				} else if ("F_8Line".equalsIgnoreCase(menuName)) {
										intent.putExtra("apssid",F8Line_Apssid);
										startActivity(intent);
				} else if ("F_9Line".equalsIgnoreCase(menuName)) {
										intent.putExtra("apssid",F9Line_Apssid);
										startActivity(intent);
				} else if ("ALL".equalsIgnoreCase(menuName)) {
										intent.putExtra("apssid",ALL_Apssid);
										startActivity(intent);
				} 								


				// Redraws the list so the newly marked row turns red.
				mTestMnuAdapter.notifyDataSetChanged();
			}
		}

	}
		
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause");
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	@Override
	public boolean onKeyDown(int i, KeyEvent event) {

    	Log.d(TAG, "onKeyDown");

		switch (i) {
		// Returning true here consumes the Home key, so it never reaches the default handling.
		case KeyEvent.KEYCODE_HOME:			
						
			return true;
		case KeyEvent.KEYCODE_BACK:		
									
			// The extras are written into the intent that started this screen, which is then
			// returned as the result, so the caller reads back the same keys it sent.
			mIntent.putExtra("nSelIndex", nSelWifiTestSubMenuIndex);
			mIntent.putExtra("nSelNum", nSelWifiTestSubMenuNum);
			mIntent.putExtra("nTestComplete", nTestComplete);
			setResult(RESULT_OK, mIntent);
			finish();									
										
			break;    
			    
		default:
			break;
		}
		// Reached after the Back case too, so the default handling still runs after finish().
		return super.onKeyDown(i, event);
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "Request Code: " + requestCode);
	}

 	public class TestMenuAdapter extends SimpleAdapter
 	{
 		/**
 		 * Keyed by row position; rows with no entry read as false.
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
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v.findViewById(R.id.text1);
			// Colours are set every time because list views recycle rows; without the white branch
			// a reused view could keep an old red.
			if (mCheckedItems.get(position)) {
				tv.setTextColor(Color.RED);
			} else {
				tv.setTextColor(Color.WHITE);
			}
			
			// Applied after the checked colour, so grey wins over red for such rows.
			if (mNotSupportedItems.get(position)) {
				tv.setTextColor(Color.GRAY);
			}
			
		    // Uses the outer activity's model name as last set by ShowList; for these models the
		    // row text is enlarged to 40.
		    if(mModelName.equalsIgnoreCase("ef56s")   || mModelName.equalsIgnoreCase("ef57k") || 
   			   mModelName.equalsIgnoreCase("ef58l")   || mModelName.equalsIgnoreCase("ef59s") ||
   			   mModelName.equalsIgnoreCase("ef59k")   || mModelName.equalsIgnoreCase("ef59l") ||
   			   mModelName.equalsIgnoreCase("ef60s")   || mModelName.equalsIgnoreCase("ef61k") ||
			   mModelName.equalsIgnoreCase("ef62l"))
		    {
				tv.setTextSize(40);	
		    }
			return v;
		}
		
		public void setCheck(int position, boolean checked) {
			// Only records the mark; callers must call notifyDataSetChanged, or set it before the
			// adapter is attached, for it to show.
			mCheckedItems.put(position, checked);
		}
 	}

}
