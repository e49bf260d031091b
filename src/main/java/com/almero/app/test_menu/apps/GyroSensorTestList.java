/*
 * Lists two gyroscope tests and opens the matching activity, by explicit package and class name,
 * when one is tapped: position 0 starts Gyro198dpsTest and position 1 starts Gyro468dpsTest.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almero.app.test_menu.R;

import java.util.ArrayList;

public class GyroSensorTestList extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extdevicedetectcntlist);
	   
        String[] menulist = new String[] {"198dps sensitivity", "468dps sensitivity"};    
        int menucnt = 2;
        
        final ListView menulistview = (ListView)findViewById(R.id.ListView0); 
        		       
        ArrayList<String> items = new ArrayList<String>();
        final ArrayAdapter<String> adpt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);        
       	menulistview.setAdapter(adpt);
               
        
        // Fills the list the adapter was built on; menucnt must not exceed menulist's length, and
        // the entry order must match the cases in ListSelectListener.
        for( int i = 0; i < menucnt ; i++)
        {
        	items.add(i, menulist[i]);
        }                        
        
        menulistview.setOnItemClickListener(ListSelectListener);
	}
	

	
	private OnItemClickListener ListSelectListener = new OnItemClickListener() {
		public void onItemClick	(AdapterView<?> AdptView, View parent, int pos, long id) {
						
			Intent intent = new Intent();
			
			// Any other position leaves the intent unused and starts nothing.
			switch(pos)
			{				
			case 0://198 dps sensitivity
				intent.setClassName("com.almero.app.test_menu", "com.almero.app.test_menu.apps.Gyro198dpsTest");
				startActivity(intent);				
				break;
				
			case 1://468 dps sensitivity
				intent.setClassName("com.almero.app.test_menu", "com.almero.app.test_menu.apps.Gyro468dpsTest");
				startActivity(intent);				
				break;			
			}					
		}
	};
	
}
