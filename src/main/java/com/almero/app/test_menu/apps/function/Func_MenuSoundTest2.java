/*
 * Second copy of the microphone menu: it shows two entries and, on a tap, starts Func_SoundTest
 * with a "ppname" extra. The second entry adds "mic_loopback" set to "sub_mic_no1". The first
 * entry sends no such extra, and Func_SoundTest treats that as its default main-mic path. The menu
 * holds no state between taps; each selection builds its own intent and starts the activity.
 */
package com.almero.app.test_menu.apps.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almero.app.test_menu.R;

import java.util.ArrayList;

public class Func_MenuSoundTest2 extends Activity{
	private AudioManager mAudioManager = null;
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.extdevicedetectcntlist);
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		// The displayed order sets the meaning of position in onItemClick: index 0 is the main mic
		// and index 1 is sub mic #1.
		final String[] menulist = {"Main mic(Bottom)","Sub mic#1(Top)"};
		
		int i=0;
		
		final int menucnt = menulist.length;
		final ListView menulistview=(ListView)findViewById(R.id.ListView0);
		// The adapter reads from this list, so filling it after setAdapter is still reflected on
		// the first layout pass.
		final ArrayList<String> items=new ArrayList<String>();
		
		ArrayAdapter<String> adpt= new ArrayAdapter<String>(Func_MenuSoundTest2.this,android.R.layout.simple_list_item_1,items);
		menulistview.setAdapter(adpt);

		for(i=0;i<menucnt;i++)
		{
			items.add(i, menulist[i]);
		}
		
		menulistview.setOnItemClickListener(ListSelectListener);
	}	
	
	private AdapterView.OnItemClickListener ListSelectListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
		{				
			// A fresh Intent per tap keeps the mic_loopback extra of one selection from leaking
			// into a later one.
			Intent intent = new Intent();
			
			switch(position)
			{			
				case 0:
					Log.e("Func_MenuSoundTest", "[SND] Main MIC(Bottom) !!");
						
					intent.setClassName("com.almero.app.test_menu","com.almero.app.test_menu.apps.function.Func_SoundTest");
					intent.putExtra("ppname", "Func_MenuSoundTest");
					startActivity(intent);
					break;
					
				case 1: // Sub MIC1
					Log.e("Func_MenuSoundTest", "[SND] Sub MIC#1(Top) !!");
					
					intent.setClassName("com.almero.app.test_menu","com.almero.app.test_menu.apps.function.Func_SoundTest");
					intent.putExtra("ppname", "Func_MenuSoundTest");
					// This value is compared case-insensitively in Func_SoundTest to pick the
					// sub-mic #1 routing parameter and the ring stream.
					intent.putExtra("mic_loopback", "sub_mic_no1");
					startActivity(intent);
					break;
					
				case 2: // Sub MIC2
					Log.e("Func_MenuSoundTest", "[SND] Sub MIC#2(Back Top) !!");
					
					intent.setClassName("com.almero.app.test_menu","com.almero.app.test_menu.apps.function.Func_SoundTest");
					intent.putExtra("ppname", "Func_MenuSoundTest");
					intent.putExtra("mic_loopback", "sub_mic_no2");
					startActivity(intent);
					break;
					
				default:
					break;					
			}
		}
	};
}
