/*
 * Shows a two-row menu and starts BattDischargingTest for the first row and BattChargingTest for
 * the second, naming each target by class string in this package.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almero.app.test_menu.R;

import java.util.ArrayList;

public class ChargingDischargingTest extends Activity {
	
	private AdapterView.OnItemClickListener ChargingDischargingTestListviewMenuListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView <?> arg0, View arg1, int position, long id) {
			// The target is named as a string, so renaming either activity means changing these
			// strings too.
			Intent it = new Intent();;
			switch(position)
			{
				case 0 :
					it.setClassName("com.almero.app.test_menu","com.almero.app.test_menu.apps.BattDischargingTest");
					startActivity(it);
				break;
				case 1 :
					it.setClassName("com.almero.app.test_menu","com.almero.app.test_menu.apps.BattChargingTest");
					startActivity(it);
				break;
				// Position 2 and any other position start nothing; only two rows exist.
				case 2 :
				default:
				break;				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargingdischargingtest);
		String[] menulist = {"Save log", "Real-time"};
		int menucnt = 2;
		
		ListView ChargingDischargingTestListview = (ListView)findViewById(R.id.ListView0);
		int id = android.R.layout.simple_list_item_1;
		ArrayList<String> items = new ArrayList<String>();
	    ArrayAdapter<String> adpt = new ArrayAdapter<String> (this, id, items);
	    ChargingDischargingTestListview.setAdapter(adpt);

	    // Rows are added after setAdapter, but the adapter wraps this same list, so they show on
	    // first layout: position 0 is Save log, 1 is Real-time. menucnt must match menulist's
	    // length.
	    for(int i=0; i<menucnt; i++)
			items.add(i, menulist[i]);

	    ChargingDischargingTestListview.setOnItemClickListener(ChargingDischargingTestListviewMenuListener);
	}
}
