/*
 * Shows a one-entry list whose entry starts an activity in another package by explicit class name.
 * onCreate fills the list and attaches VTSTestListener, which maps the tapped position to a
 * launch, and the screen is kept on while this activity is shown.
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

public class VTSTest extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.vts_test_main);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		int menucnt = 1;

		String[] menulist = new String[] { "SKY Motion (Yonsei)" };

		ListView VTSTestListView = (ListView) findViewById(R.id.VTSTestListView);

		// If the layout lacks the list view, only an error is logged and no entries or click
		// handling are set up.
		if (VTSTestListView == null) {
			Log.e("VTSTest", "VTSTestListView don't find R.id");
		} else {
			ArrayList<String> items = new ArrayList<String>();

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(
					this,
					android.R.layout.simple_list_item_1, items);
			VTSTestListView.setAdapter(adpt);

			// menucnt bounds this loop and must not exceed menulist.length, or indexing throws;
			// both are 1 here.
			for (int i = 0; i < menucnt; i++)
				items.add(i, menulist[i]);
			VTSTestListView.setOnItemClickListener(VTSTestListener);
		}
	}


	private AdapterView.OnItemClickListener VTSTestListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {

			// Only position 0 starts an activity; any other position is ignored.
			switch (position) {
			case 0:
				Intent VTSTest01 = new Intent();
				VTSTest01.setClassName("com.almero.app.VTSExample",
						"com.almero.app.VTSExample.VTSExample");
				startActivity(VTSTest01);

				break;
			default:
				break;
			}
		}
	};

} // end of VTSTest
