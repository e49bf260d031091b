/*
 * Shows a fixed list of factory sub-tests and tracks which ones have been run. ShowList builds the
 * rows and their launch intents. It also restores the per-row marks and the marked count from the
 * launching intent's "nSelIndex" and "nSelNum" extras. Clicks mark a row and then launch its test,
 * clear every mark ("Initial"), or pass a command to the control driver ("LCD OFF"). The Key test
 * result comes back through onActivityResult, and Back returns the marks, the count and a
 * completion flag through setResult. The marks, the count and the flag are static, so every
 * instance of this activity shares them.
 */
package com.almero.app.test_menu;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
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
import com.almero.framework.AlmeroIPowerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @brief     JIG mode Activity
 *
 */
public class Test1199SubTestOneActivity extends ListActivity
{
	/**
	 * Set to 1 when the marked count equals the row count minus one (every row except the final
	 * "Initial" row), otherwise 0; returned to the caller on Back.
	 */
	private static int nTestComplete;

	private List<Map<String, ?>> MenuListMap;

	private Intent        mIntent;

	private static Sky_ctrl_drv mSkyCtrlDrv = null;



	private int iSubMenuOneListLength;
	/**
	 * Per-row marks indexed by list position, 1 for run and 0 for not run; comes from the caller's
	 * "nSelIndex" extra, so that extra must be present and hold at least as many entries as there
	 * are rows (six here).
	 */
	private static int[] nSelSubMenu1Index;
	/**
	 * Number of marked rows, not counting "Initial"; each change is followed by a recompute of
	 * nTestComplete.
	 */
	private static int nSelSubMenu1Num;

	private TestMenuAdapter  mTestMnuAdapter;

	public String mModelName;
	/**
	 * Becomes true after the first Key test result that is not a failure; after that, failing
	 * results are only logged and no longer unmark the row.
	 */
	public boolean mflag_KeyTest = false;




	/**
	 * Must run before any click or key handling, because those read MenuListMap, mTestMnuAdapter
	 * and the index array that it sets up.
	 */
	public void ShowList()
	{
		Map<String, Object> MenuListMapItem;
		Intent mSubMenuIntent;
		int i;
		int x;
		String strKeyClassName;

		strKeyClassName = "com.almero.app.test_menu.apps.jig_LcdTest.jig_LcdTest_KeyTest";


		// The product name read here is checked later by TestMenuAdapter.getView to choose the
		// screen orientation.
		mModelName = SystemProperties.get("ro.build.product");

		if(mModelName == null){
			mModelName = "UNKNOWN";
		}

		/* SubTestOne */
		String[][] Test1199SubMenuOne = {
				{ "Main LCD Test",            "com.almero.app.test_menu", "com.almero.app.test_menu.apps.LcdTest",                         "YES"},
				{ "Touch Self Test",          "com.almero.app.test_menu", "com.almero.app.test_menu.apps.TouchAutoCheck_reference",        "YES"},
				{ "Key test",                 "com.almero.app.test_menu", strKeyClassName,              										"YES"},
				{ "LCD OFF",                  "", "",                                        "YES"},
				{ "Touch Test",              "com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_TouchPointActTest", "YES"},
				{ "Initial",                  "", "",                                        "YES"}
		};

		iSubMenuOneListLength = Test1199SubMenuOne.length;


		x=0;

		for( i=0; i < iSubMenuOneListLength ; i++ )
		{

			if ( Test1199SubMenuOne[i][3].compareTo( "NO" ) != 0 )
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


		// Rows whose fourth column is "NO" are skipped; each kept row gets a "title" shown in
		// R.id.text1 and an "intent" naming the test class, so list positions follow the table
		// order.
		for( i=0; i < iSubMenuOneListLength ; i++ )
		{

			if ( Test1199SubMenuOne[i][3].compareTo( "NO" ) != 0 )
			{
				mSubMenuIntent = new Intent();
				MenuListMapItem = new HashMap<String, Object>();

				mSubMenuIntent.setClassName(Test1199SubMenuOne[i][1], Test1199SubMenuOne[i][2]);
				mSubMenuIntent.putExtra("available", 1);

				MenuListMapItem.put("title", Test1199SubMenuOne[i][0]);
				MenuListMapItem.put("intent", mSubMenuIntent);

				MenuListMap.add(MenuListMapItem);
			}
		}

		// Restores the blue marks from the caller's array; this loop reads one entry per row.
		for ( i=0; i < MenuListMap.size(); i++ ) {

			if ( nSelSubMenu1Index[i]==1) {
				mTestMnuAdapter.setCheck(i,true);
			}
		}

		// With six rows, the screen counts as complete when nSelNum is 5, that is, when every row
		// but "Initial" is marked.
		if ( nSelSubMenu1Num== MenuListMap.size() -1) {
			nTestComplete=1;
		}
		else {
			nTestComplete=0;
		}

		setListAdapter(mTestMnuAdapter);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ShowList();

		// A full wake lock is taken once ShowList is done and is released in onDestroy.
		pwrmgr = (PowerManager)getSystemService(POWER_SERVICE);
		mPM = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));

		if(pwrmgr!=null) {
			mWL = pwrmgr.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Test1199SubTestOneActivity");
			mWL.acquire();
		}
		mSkyCtrlDrv = new Sky_ctrl_drv();
	}

	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
		if(mWL!=null) {
			mWL.release();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The row's intent is fetched before the position check, so the check below only guards
		// the later steps.
		Intent intent = (Intent) ((Map)l.getItemAtPosition(position)).get("intent");

		String strCurList;

		if ( position >= 0 && position < MenuListMap.size())
		{
			intent.putExtra("WhoStartedThisAtivity","##1199");

			// The last row ("Initial") is never counted, and a row is counted only when it goes
			// from 0 to 1, so clicking it again does not raise nSelNum twice.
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

			// Only the String "title" value is read from the row map.
			HashMap<String,String> item = (HashMap<String,String>) MenuListMap.get(position);
			strCurList = item.get("title");

			// Clears every mark and the count, and launches nothing.
			if ("Initial".equalsIgnoreCase(strCurList)) {	

				for ( int i=0; i < MenuListMap.size(); i++ ) {
					mTestMnuAdapter.setCheck(i,false);
					nSelSubMenu1Index[i] =0;
				}
				nSelSubMenu1Num =0;
                nTestComplete=0;
				mTestMnuAdapter.notifyDataSetChanged();
			}
			else if ("Key test".equalsIgnoreCase(strCurList)) {
				nSelSubMenu1Index[position] =1;
				mTestMnuAdapter.setCheck(position,true);
				mTestMnuAdapter.notifyDataSetChanged();
				intent.putExtra("pos", position);
				startActivityForResult(intent, 10);
			}

			else if ("LCD OFF".equalsIgnoreCase(strCurList))
			{
				nSelSubMenu1Index[position] =1;
				mTestMnuAdapter.setCheck(position,true);
				mTestMnuAdapter.notifyDataSetChanged();
				if(mSkyCtrlDrv != null)
					mSkyCtrlDrv.Sky_Ctrl_Touch(6002);

			}
			else {
				nSelSubMenu1Index[position] =1;
				mTestMnuAdapter.setCheck(position,true);
				mTestMnuAdapter.notifyDataSetChanged();
				startActivity(intent);
			}
        }
	}

	

    
	PowerManager pwrmgr;
	private static IPowerManager mPM;
    PowerManager.WakeLock mWL = null;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The current brightness is read first, defaulting to 127 when the setting is absent, so
        // it can be restored after the screen is blanked below.
        final int mSavedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS , 127);

		switch (keyCode) {

		// After the break the method returns true, so Home is reported as handled and not passed
		// to super.
		case KeyEvent.KEYCODE_HOME:
            break;

		case KeyEvent.KEYCODE_BACK:
			// The launching intent is reused as the result, carrying back the updated marks, the
			// count and nTestComplete.
			setResult(RESULT_OK, mIntent.putExtra("nSelIndex", nSelSubMenu1Index)
					.putExtra("nSelNum", nSelSubMenu1Num).putExtra("nTestComplete", nTestComplete));
			finish();
			break;

            // Clears the marks the same way "Initial" does. If the driver exists, it then sets
            // brightness to 0, blocks for 200 ms, restores the saved brightness and passes 6002,
            // 3001 and 6003 to Sky_Ctrl_Touch in that order. If the driver is null, the key goes
            // to super.
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                for ( int i=0; i < MenuListMap.size(); i++ ) {

                    mTestMnuAdapter.setCheck(i,false);
                    nSelSubMenu1Index[i] =0;
                }
                nSelSubMenu1Num =0;
                nTestComplete=0;
                mTestMnuAdapter.notifyDataSetChanged();

                if(mSkyCtrlDrv != null)
                {
                    setBritghtness(0);
                    MatrixTime(200);
                    setBritghtness(mSavedBrightness);

                    mSkyCtrlDrv.Sky_Ctrl_Touch(6002);

                    mSkyCtrlDrv.Sky_Ctrl_Touch(3001);
                    mSkyCtrlDrv.Sky_Ctrl_Touch(6003);

                    break;
                }
                return super.onKeyDown(keyCode, event);

		default :
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}


	/* Busy-waits for the given number of milliseconds. */
	public void MatrixTime(int count){

		long temptime;
		long temptime2;

		temptime = System.currentTimeMillis();
		temptime2 = 0;

		while(true){
			temptime2 = System.currentTimeMillis();

			if((temptime2 - temptime) >= count)
			{
				break;
			}
		}
	}

	public void setBritghtness(int brightness)
	{
		Log.d("setBrightness", "setBrightness : " + brightness);

		try {

			// The power service is looked up on every call; a null service is skipped, and a
			// RemoteException is caught and ignored.
			IPowerManager power = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));

			if (power != null) {
				AlmeroIPowerManager.setTemporaryScreenBrightnessSettingOverride(power, brightness);
			}

		} catch (RemoteException doe) {

		}
	}


	/**
	 * Colours each row by its mark, blue when set and white otherwise; mCheckedItems is keyed by
	 * list position and reads false for positions never set.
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

			if(
					(mModelName.equalsIgnoreCase("ef56s") )|| 
					(mModelName.equalsIgnoreCase("ef57k") )|| 
					(mModelName.equalsIgnoreCase("ef58l") )|| 
					(mModelName.equalsIgnoreCase("ef59s") )||
					(mModelName.equalsIgnoreCase("ef59k") )||
					(mModelName.equalsIgnoreCase("ef59l") )||
					(mModelName.equalsIgnoreCase("ef60s") )||
					(mModelName.equalsIgnoreCase("ef61k") )||
					(mModelName.equalsIgnoreCase("ef62l") )||
					(mModelName.equalsIgnoreCase("ef63s") )||
					(mModelName.equalsIgnoreCase("ef63k") )||
					(mModelName.equalsIgnoreCase("ef63l")))
			{
			}
			else if (mModelName.equalsIgnoreCase("NAMI")) {

			}
			// Only the "ef56s" product switches to reverse landscape, and the request is repeated
			// each time a row is drawn.
			if(mModelName.equalsIgnoreCase("ef56s") )
			{
				Test1199SubTestOneActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}

			return view; 
		}

		public void setCheck(int position, boolean state)
		{
			mCheckedItems.put(position, state);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
		// Request code 10 is used only by the Key test row.
		case 10:
		{
			if(data == null)
			{
				Log.e("Test1199Activity", " Data is null");
			}
			else
			{
				// If the result lacks "pos", row 0 is assumed.
				int pos =  data.getIntExtra("pos", 0);

				// Example: if the first Key test result is not RESULT_OK, that row is unmarked,
				// nSelNum drops by one and completion is cleared; once any result has passed,
				// later failures leave the marks as they are.
				if ( resultCode != Activity.RESULT_OK && mflag_KeyTest == false){

					Log.e("Test1199Activity", " fail + " + resultCode + " POS + " + pos);

					mTestMnuAdapter.setCheck(pos,false);
					nSelSubMenu1Index[pos] =0;
					nSelSubMenu1Num--;
					if ( nTestComplete==1)
					{
						nTestComplete=0;

					}
					mTestMnuAdapter.notifyDataSetChanged();
				}
				else {
					mflag_KeyTest=true;
					Log.e("Test1199Activity", " ok  + " + resultCode);
				}
			}
			break;
		}
		default:
		{
			Log.d("Test1199Activity", "Unkown Test Code");
			break;
		}

		}
	}

}
