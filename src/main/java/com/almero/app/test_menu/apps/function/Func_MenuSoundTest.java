/*
 * Menu screen that lists two microphone choices and opens Func_SoundTest by explicit class name
 * when one is tapped. Each launch carries "ppname", and the second entry also carries
 * "mic_loopback" with the value "sub_mic_no1", which Func_SoundTest reads to choose its routing.
 * Position 0 sends no "mic_loopback" extra, so Func_SoundTest sees null and uses its main-mic path
 * on the voice-call stream.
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

public class Func_MenuSoundTest extends Activity{
	private AudioManager mAudioManager = null;
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.extdevicedetectcntlist);
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		// The list shows exactly these entries in this order, so a tap's position is an index into
		// this array: position 0 is the first label and position 1 the second.
		final String[] menulist = {"Main mic(Bottom)","Sub mic(Top)"};
		
		int i=0;
		
		final int menucnt = menulist.length;
		final ListView menulistview=(ListView)findViewById(R.id.ListView0);
		// ArrayAdapter keeps a reference to this list, so the entries added after setAdapter below
		// still appear when the list first draws.
		final ArrayList<String> items=new ArrayList<String>();
		
		ArrayAdapter<String> adpt= new ArrayAdapter<String>(Func_MenuSoundTest.this,android.R.layout.simple_list_item_1,items);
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
			// A new Intent is built for each tap, so extras from an earlier selection never carry
			// over into the next launch.
			Intent intent = new Intent();
			
			switch(position)
			{			
				case 0:
					Log.e("Func_MenuSoundTest", "[SND] Main MIC(Bottom) !!");
						
					// setClassName names the target by package and full class name, so the intent
					// goes straight to the loopback activity.
					intent.setClassName("com.almero.app.test_menu","com.almero.app.test_menu.apps.function.Func_SoundTest");
					intent.putExtra("ppname", "Func_MenuSoundTest");
					startActivity(intent);
					break;
					
				case 1: // Sub MIC1
					Log.e("Func_MenuSoundTest", "[SND] Sub MIC#1(Top) !!");
					
					intent.setClassName("com.almero.app.test_menu","com.almero.app.test_menu.apps.function.Func_SoundTest");
					intent.putExtra("ppname", "Func_MenuSoundTest");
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
