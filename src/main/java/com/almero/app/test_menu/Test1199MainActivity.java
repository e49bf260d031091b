/*
 * Builds a hidden test menu of two entries, each opening a sub-test activity by class name.
 * ShowList picks the class names and the sizes of the selection arrays from the ro.build.product
 * model name, then fills the list behind an adapter that shows marked rows in red. A click sends
 * that test's saved selection indices and count to the sub-activity with request code 10 or 20.
 * onActivityResult copies the returned selection back into the static fields and marks the row
 * when nTestComplete is 1. onCreate calls ShowList, which resets those fields, so a saved
 * selection lasts only while one instance of the activity is alive.
 */
package com.almero.app.test_menu;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IPowerManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * USE - MODEL NAME : 1199
 * HIDDENMENU/TEST MAIN
 */
public class Test1199MainActivity extends ListActivity {
	/**
	 * Each row holds a title, a package and a class name; ShowList overwrites the class column for
	 * the "starq" model.
	 */
	String[][] Test1199SMenu = { { "TEST1",
				"com.almero.app.test_menu",
				"com.almero.app.test_menu.Test1199SubTestOneActivity" },
			{ "TEST2", "com.almero.app.test_menu",
				"com.almero.app.test_menu.Test1199SubTestTwoActivity" }
		};

	private static Sky_ctrl_drv mSkyCtrlDrv;

	private static int mTest1MnuIndex;
	private static int mTest2MnuIndex;

	/**
	 * Given 9 or 6 slots by ShowList, then replaced by whatever array the sub-test returns.
	 */
	private static int nSelTest1Index[];
	private static int nSelTest1Num;
	private static int nSelTest2Index[];
	private static int nSelTest2Num;

	public String mModelName;

	private TestMenuAdapter mTestMnuAdapter;

	public void ShowList() {

		mModelName = SystemProperties.get("ro.build.product");
		if (mModelName == null)
			mModelName = "UNKNOWN";

		if (mModelName.equalsIgnoreCase("starq")) {
			Test1199SMenu[0][2] = "com.almero.app.test_menu.Test1199SubTestOneActivityForQwerty";
			Test1199SMenu[1][2] = "com.almero.app.test_menu.Test1199SubTestTwoActivityForQwerty";
		}

		// The "starq" model gets 9 selection slots for TEST1; every other model gets 6 for both
		// tests.
		if (mModelName.equalsIgnoreCase("starq"))
		{
			nSelTest1Index = new int[9];
			nSelTest1Num = 0;
			nSelTest2Index = new int[6];
			nSelTest2Num = 0;
		}
		else
		{
			nSelTest1Index = new int[6];
			nSelTest1Num = 0;
			nSelTest2Index = new int[6];
			nSelTest2Num = 0;
		}

		// The adapter keeps this same list, so the items added to it after setListAdapter are
		// still shown when the list is first drawn.
		List<Map<String, ?>> myData = new ArrayList<Map<String, ?>>();

		mTestMnuAdapter = new TestMenuAdapter(this, myData, R.layout.functest_menu,
			new String[] { "title" }, new int[] { R.id.text1 });

		setListAdapter(mTestMnuAdapter);
		// load menu entries
		for (int i = 0; i < Test1199SMenu.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();

			item.put("title", Test1199SMenu[i][0]);
			Intent submenuIntent = new Intent();
			// Rows are added in array order, so list position 0 is TEST1 and position 1 is TEST2,
			// which onListItemClick and its request codes rely on.
			submenuIntent.setClassName(Test1199SMenu[i][1], Test1199SMenu[i][2]);
			item.put("intent", submenuIntent);
			myData.add(item);
		}
	}

	private static IPowerManager mPM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPM = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
		mSkyCtrlDrv = new Sky_ctrl_drv();
		ShowList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map<String, Object> map = (Map<String, Object>) l.getItemAtPosition(position);
		Intent intent = (Intent) map.get("intent");

		// Position 0 uses request code 10 and position 1 uses 20; onActivityResult uses these
		// codes to tell which test's selection came back.
		switch (position) {
		case 0: // TEST1
			intent.putExtra("nSelIndex", nSelTest1Index);
			intent.putExtra("nSelNum", nSelTest1Num);
			startActivityForResult(intent, 10);
			mTest1MnuIndex = position;
			break;

		case 1: // TEST2
			intent.putExtra("nSelIndex", nSelTest2Index);
			intent.putExtra("nSelNum", nSelTest2Num);
			startActivityForResult(intent, 20);
			mTest2MnuIndex = position;
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Test1199Activity", "onKeyDown");
		int nBright = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS,
				127);
		switch (keyCode) {
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed result changes nothing, so the last saved selection and the row
		// colour stay as they were.
		if (resultCode == RESULT_OK) {
			int nTestComplete = data.getIntExtra("nTestComplete", 0);
			switch (requestCode) {
			case 10:
				nSelTest1Index = data.getIntArrayExtra("nSelIndex");
				nSelTest1Num = data.getIntExtra("nSelNum", 0);
				// Only the value 1 marks the row. Any other value, including a missing extra
				// (which reads as 0), clears the mark.
				if (nTestComplete == 1)
					mTestMnuAdapter.setCheck(mTest1MnuIndex, true);
				else
					mTestMnuAdapter.setCheck(mTest1MnuIndex, false);
				break;

			case 20:
				nSelTest2Index = data.getIntArrayExtra("nSelIndex");
				nSelTest2Num = data.getIntExtra("nSelNum", 0);
				if (nTestComplete == 1)
					mTestMnuAdapter.setCheck(mTest2MnuIndex, true);
				else
					mTestMnuAdapter.setCheck(mTest2MnuIndex, false);
				break;
			}

			// setCheck only updates the sparse array, so the list has to be told to redraw before
			// the new colour shows.
			mTestMnuAdapter.notifyDataSetChanged();
		}
	}

	public class TestMenuAdapter extends SimpleAdapter {
		/**
		 * Positions never set read as false, so every row starts white.
		 */
		SparseBooleanArray mCheckedItems = new SparseBooleanArray();

		public TestMenuAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * The colour is set on every bind, both red and white, because a recycled row view may
		 * still carry the colour of an earlier position.
		 */
		public View getView (int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(R.id.text1);
			if (mCheckedItems.get(position) == true)
				tv.setTextColor(Color.RED);
			else
				tv.setTextColor(Color.WHITE);

			if (mModelName.equalsIgnoreCase("ef56s") || mModelName.equalsIgnoreCase("ef57k")
				|| mModelName.equalsIgnoreCase("ef58l")
				|| mModelName.equalsIgnoreCase("ef59s") || mModelName.equalsIgnoreCase("ef59k")
				|| mModelName.equalsIgnoreCase("ef59l")
				|| mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k")
				|| mModelName.equalsIgnoreCase("ef62l")
				|| mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k")
				|| mModelName.equalsIgnoreCase("ef63l")
				|| mModelName.equalsIgnoreCase("NAMI")) {
			}

			// For "ef56s" the activity's orientation request is repeated each time a row is bound.
			if (mModelName.equalsIgnoreCase("ef56s"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

			return view;
		}

		public void setCheck(int position, boolean set) {
			mCheckedItems.put(position, set);
		}
	}

}
