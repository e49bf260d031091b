/*
 * Lists three counter screens and starts PowerOnCountTest, SDCardCnt or UimDetectCntTest for rows
 * 0, 1 and 2, naming each by class string in this package.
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

public class ExtDeviceDetectCntList extends Activity {

	private AdapterView.OnItemClickListener ListSelectListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView <?> arg0, View arg1, int position, long id) {
			Intent it = new Intent();;
			// Positions follow menulist order one to one; any other position starts nothing.
			switch(position)
			{
				case 0 :
					it.setClassName("com.almero.app.test_menu","com.almero.app.test_menu.apps.PowerOnCountTest");
					startActivity(it);
					break;
				case 1 :
					it.setClassName("com.almero.app.test_menu","com.almero.app.test_menu.apps.SDCardCnt");
					startActivity(it);
					break;
				case 2 :
					it.setClassName("com.almero.app.test_menu","com.almero.app.test_menu.apps.UimDetectCntTest");
					startActivity(it);
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extdevicedetectcntlist);

		// This order must match the switch in ListSelectListener, and menucnt must equal this
		// length or the loop below overruns the array or drops rows.
		String[] menulist = {"Power On Count", "SD Card Detect Count", "UIM Detect Count"};
		int menucnt = 3;
		
		ListView menulistview = (ListView)findViewById(R.id.ListView0);
		int id = android.R.layout.simple_list_item_1;
		ArrayList<String> items = new ArrayList<String>();
		ArrayAdapter<String> adpt = new ArrayAdapter<String> (this, id, items);

		// Rows added after setAdapter still show, because the adapter wraps this same list and
		// nothing has been drawn yet.
		menulistview.setAdapter(adpt);
		for(int i=0; i<menucnt; i++)
			items.add(i, menulist[i]);
	  
		menulistview.setOnItemClickListener(ListSelectListener);
  }
}
