/*
 * Turns a TDMB debug screen on or off. Each of the two rows broadcasts the debug_scrn_onoff action
 * with an "enable" extra of 1 or 0, shows a short toast and closes the activity. The toasts use a
 * static context that onCreate sets.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.almero.app.test_menu.R;

import java.util.ArrayList;

public class TDMBTestDbgScrn extends Activity {

	/**
	 * Being static, it holds the base context of the most recently created instance; the toasts
	 * need onCreate to have set it before any tap.
	 */
	private static Context mContext;

	private AdapterView.OnItemClickListener TDMBTestDbgScrnListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Position 0 is the ON row and 1 the OFF row, matching menulist order; any other
			// position does nothing.
			switch (position) {
				case 0:
				{
					Log.d("TDMBTestDbgScrn", "[TDMBTEST] TDMB Debug Screen ON");
					Intent i = new Intent("com.almero.app.dmb.debug_scrn_onoff");
					i.putExtra("enable", Integer.valueOf(1));
					// The broadcast carries no reply, and nothing here checks whether any receiver
					// handled it.
					sendBroadcast(i);
					Toast.makeText(mContext,"Debug Screen ON", Toast.LENGTH_SHORT).show();
					// Each choice closes the screen, so changing the state again means reopening
					// it from the TDMB menu.
					finish();
					break;
				}
				case 1:
				{
					Log.d("TDMBTestDbgScrn", "[TDMBTEST] TDMB Debug Screen OFF");
					Intent i = new Intent("com.almero.app.dmb.debug_scrn_onoff");
					i.putExtra("enable", Integer.valueOf(0));
					sendBroadcast(i);
					Toast.makeText(mContext,"Debug Screen OFF", Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tdmb_test_dbgscrn);

		// Set before the list gets its click listener, so every toast finds a context.
		mContext = getBaseContext();

		getWindow().addFlags(WindowManager.
		                  LayoutParams.FLAG_KEEP_SCREEN_ON);

		String[] menulist = { "TDMB Debug Screen ON", "TDMB Debug Screen OFF" };
		int menucnt = 2;

		ListView TDMBTestDbgScrnListView = (ListView) findViewById(R.id.TDMBTestDbgScrnListView);
		// A missing list view leaves the screen empty with only a log entry, and nothing can be
		// broadcast.
		if(TDMBTestDbgScrnListView == null) {
			Log.e  ("TDMBTestDbgScrn","TDMBTestDbgScrnListView don't find R.id");
		}
		else{
			ArrayList<String> items = new ArrayList<String>();
			ArrayAdapter<String> adpt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);

			TDMBTestDbgScrnListView.setAdapter(adpt);

			for (int i = 0; i < menucnt; i++) {
				items.add(i, menulist[i]);
			}

			TDMBTestDbgScrnListView.setOnItemClickListener(TDMBTestDbgScrnListener );
		}
	}
}
