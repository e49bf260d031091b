/*
 * Shows a two-entry menu, Speaker and Receiver, and opens SoundFreqList with a "device" extra of 0
 * or 1 for the row tapped. There that value selects the music stream or the voice-call stream.
 * When created, it also stores the normal-mode audio routing in a field.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almero.app.test_menu.R;

import java.util.ArrayList;

public class SoundFreqTest extends Activity {

	private AudioManager mAudioManager;
        private int currentDevicePath;

	private AdapterView.OnItemClickListener audiofreqListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent it = new Intent();
			// The list has only rows 0 and 1, so the extra is set before every launch.
			switch (position) {
			case 0:
				it.putExtra("device", 0);
				break;
			case 1:
				it.putExtra("device", 1);
				break;
			}

			// An explicit package and class name start the frequency list activity directly rather
			// than resolving it by action.
			it.setClassName("com.almero.app.test_menu",
					"com.almero.app.test_menu.apps.SoundFreqList");
			startActivity(it);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_freqtest);

		String[] menulist = { "Speaker", "Receiver" };
		int menucnt = 2;

		ListView audiofreqListview = (ListView) findViewById(R.id.ListView0);

		ArrayList<String> items = new ArrayList<String>();
		ArrayAdapter<String> adpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);

		audiofreqListview.setAdapter(adpt);
		// Items are added in menulist order, so row position equals the array index the switch
		// above relies on.
		for (int i = 0; i < menucnt; i++) {
			items.add(i, menulist[i]);
		}

		audiofreqListview.setOnItemClickListener(audiofreqListener);
		// ------------------------------------------------------
		// Get the audiosystem.
		// ------------------------------------------------------
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currentDevicePath = mAudioManager.getRouting(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
