/*
 * Shows a six-entry menu of TDMB test tools and launches the matching activity for the row tapped,
 * keeping the screen on while the menu is shown. Rows 0 to 3 name their targets by explicit
 * package and class strings. Rows 4 and 5 open the in-app debug-screen and ear-mic toggle screens
 * by class reference.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almero.app.test_menu.R;

import java.util.ArrayList;

public class TDMBTest extends Activity {

	private AdapterView.OnItemClickListener TDMBTestListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

	    	// Case numbers follow the order of menulist in onCreate, so reordering either one
	    	// means reordering the other.
	    	switch (position) {

				case 0:  //TDMBTestPlayerAdv
				{
					Intent it = new Intent();
					it.setClassName("com.almero.app.TDMBTestPlayer", "com.almero.app.TDMBTestPlayer.TDMBTestPlayerAdv");
					startActivity(it);
					break;
				}
				case 1:  //tdmb DMBPlayer
				{
					Intent it = new Intent();
					// These rows add NEW_TASK with RESET_TASK_IF_NEEDED, so the target runs in a
					// task for its own affinity rather than simply above this menu.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					// DMBPlayer gets factorytestrssi 2 from this menu, while TDMBTestDMBPlayer
					// passes 1 to the same activity.
					it.putExtra("factorytestrssi", Integer.valueOf(2));
					it.setClassName("com.almero.app.tdmb", "com.almero.app.tdmb.DMBPlayer");
					startActivity(it);
					break;
				}
				case 2:  //tdmb SimplePlayer
				{
					Intent it = new Intent();
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					it.setClassName("com.almero.app.tdmbsimpleplayer", "com.almero.app.tdmbsimpleplayer.TDMBSimplePlayer");
					startActivity(it);
					break;
				}
				case 3:  //tdmb NetBER Test
				{
					Log.e("TDMBTest", "[TDMBTEST] TDMB NetBER Test");
					Intent it = new Intent();
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					it.setClassName("com.almero.app.test_menu.apps", "com.almero.app.test_menu.apps.TDMBTestNetBER");
					startActivity(it);
					break;
				}
				case 4:  //tdmb screen on/off
				{
					// Class references resolve inside this application, with no package strings to
					// keep in step.
					Intent it = new Intent(TDMBTest.this, TDMBTestDbgScrn.class);
					startActivity(it);
					break;
				}
				case 5:  //tdmb earmic on/off
				{
					Intent it = new Intent(TDMBTest.this, TDMBTestEarMic.class);
					startActivity(it);
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tdmb_test_main);

		// Keeps the display awake only while this window is showing.
		getWindow().addFlags(WindowManager.
		                  LayoutParams.FLAG_KEEP_SCREEN_ON);

		String[] menulist = { "TDMB Test Player", "TDMB Player",
							  "TDMB SimplePlayer","TDMB NetBER Test", "TDMB Debug Screen", "TDMB EarMic ON" };
		int menucnt = 6;

		ListView TDMBTestListView = (ListView) findViewById(R.id.TDMBTestListView);
		// Without the list view the screen stays empty and no row can be tapped; the failure is
		// only logged.
		if(TDMBTestListView == null) {
			Log.e  ("TDMBTest","TDMBTestListView don't find R.id");
		}
		else{
			ArrayList<String> items = new ArrayList<String>();
			ArrayAdapter<String> adpt = new ArrayAdapter<String>(this,
			android.R.layout.simple_list_item_1, items);

			TDMBTestListView.setAdapter(adpt);

			for (int i = 0; i < menucnt; i++) {
				items.add(i, menulist[i]);
			}
			TDMBTestListView.setOnItemClickListener(TDMBTestListener );
		}
	}
}
