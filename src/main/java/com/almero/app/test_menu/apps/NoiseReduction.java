/*
 * Offers four items that switch the audio noise-reduction parameter and then open a test screen.
 * The two loopback items set the fluence parameter and open the in-app sound test, passing the
 * caller name and the on/off choice as extras; the two recording items set it and launch the voice
 * recorder app. Noise reduction is forced off again in onResume and onDestroy, so returning to
 * this list or closing it always leaves it off.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.ComponentName;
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

public class NoiseReduction extends Activity {

   /**
    * Fetched in onCreate and used by the click listener and the lifecycle methods, so these must
    * not run before onCreate.
    */
   private AudioManager mAudioManager = null;
   
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.noise_reduction);
     
        // The order matters: an item's index becomes the click position that the switch in
        // nrListListener handles.
        String[] menulist = { "NR On Loopback", "NR Off Loopback", "NR On Recording", "NR Off Recording" };
      
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
      ListView MenuListView = (ListView) findViewById(R.id.ListViewReduction);

      // 어댑터를 생성하고 리스트 뷰에 연결
      final ArrayList<String> items = new ArrayList<String>();

      // The adapter holds a reference to the items list, so the entries added after setAdapter are
      // still shown.
      final ArrayAdapter<String> adpt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        MenuListView.setAdapter(adpt);

      // 메뉴 아이템 등록
      for (int i = 0; i < menulist.length; i++) {
         items.add(i, menulist[i]);
      }
      
        MenuListView.setOnItemClickListener(nrListListener);
   }

    private AdapterView.OnItemClickListener nrListListener = new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {            
        // 리스트 뷰의 클릭 액션
        
     Intent intent = new Intent();
     
        // Each case sets the parameter before starting the next screen, so that screen opens with
        // noise reduction already on or off. The onResume reset runs only after the user comes
        // back.
        switch (position) {
           case 0: // NR On Loopback
              Log.i("NoiseReduction", "Fluence Noise Reduction On Loopback");
              mAudioManager.setParameters("fluence=dualmic");
              // The explicit class name inside this same package means no intent filter needs to
              // match; the "nr" extra tells the sound test which mode was chosen.
              intent.setClassName("com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_SoundTest"); 
              intent.putExtra("ppname", "NoiseReduction");
              intent.putExtra("nr", "on");
              startActivity(intent);
              break;
           case 1: // NR Off Loopback
              Log.i("NoiseReduction", "Fluence Noise Reduction Off Loopback");
              mAudioManager.setParameters("fluence=none");
              intent.setClassName("com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_SoundTest");
              intent.putExtra("ppname", "NoiseReduction");
              intent.putExtra("nr", "off");
              startActivity(intent);
              break;
           case 2: // NR On Recording
              Log.i("NoiseReduction", "Fluence Noise Reduction On Recording");
              intent.setAction(Intent.ACTION_MAIN);
              mAudioManager.setParameters("fluence=dualmic");
              // The explicit component with ACTION_MAIN opens the recorder's main screen directly;
              // startActivity throws if that app is not installed.
              intent.setComponent(new ComponentName("com.almero.app.voicerecorder", "com.almero.app.voicerecorder.activity.RecorderActivity"));
              startActivity(intent);
              break;
           case 3: // NR Off Recording
              Log.i("NoiseReduction", "Fluence Noise Reduction Off Recording");
              intent.setAction(Intent.ACTION_MAIN);
              mAudioManager.setParameters("fluence=none");
              intent.setComponent(new ComponentName("com.almero.app.voicerecorder", "com.almero.app.voicerecorder.activity.RecorderActivity"));
              startActivity(intent);
              break;
          // Reached only when the position is greater than 3; the list has four items, so it just
          // forces noise reduction off.
          default:
             Log.i("NoiseReduction", "OnItemClickListener - default");
             mAudioManager.setParameters("fluence=none");
             break;
           }
        }
      };

   @Override
    protected void onResume() {
      super.onResume();
      Log.e("NoiseReduction", "Fluence Noise Reduction....onResume......OFF");
      // Runs on the first show and after returning from any launched screen, so the setting chosen
      // by an item lasts only while that screen is open.
      mAudioManager.setParameters("fluence=none");
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Log.e("NoiseReduction", "Fluence Noise Reduction....onDestroy......OFF");
      mAudioManager.setParameters("fluence=none");
   } 

}
