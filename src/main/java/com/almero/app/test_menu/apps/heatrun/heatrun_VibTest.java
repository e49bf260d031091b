package com.almero.app.test_menu.apps.heatrun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

public class heatrun_VibTest extends Activity {
	public Vibrator vib;
	
	/**
	 * The whole sequence runs on the main thread inside onCreate. That blocks for 3+1+2+1+1+1 = 9
	 * s before the window can show or take keys.
	 */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Log.d("Log:","Start VibTest");
	    
	    vib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
	    
	    Log.d("Log:","Start 3s");
	    // vibrate returns at once, so the sleep waits out the pulse. cancel is followed by a 1 s
	    // pause.
	    vib.vibrate(3000);
	    SystemClock.sleep(3000);
	    vib.cancel();
	    SystemClock.sleep(1000);

	    Log.d("Log:","Start 2s");
	    vib.vibrate(2000);
	    SystemClock.sleep(2000);
	    vib.cancel();
	    SystemClock.sleep(1000);

	    Log.d("Log:","Start 1s");
	    vib.vibrate(1000);
	    SystemClock.sleep(1000);
	    vib.cancel();
	    SystemClock.sleep(1000);
	    
	    Uri uri = Uri.parse( "content://VibTest!!" );
	    Intent i = new Intent(null,uri);
	    setResult(RESULT_OK, i);
	    finish();
	}

   public boolean onKeyDown(int keyCode, KeyEvent event) {
	   switch(keyCode){
	   case KeyEvent.KEYCODE_BACK:
		   vib.cancel();    
		   Uri uri = Uri.parse( "content://VibTest Cancel!!" );
		   Intent i = new Intent(null,uri);
		   setResult(RESULT_CANCELED, i);
		   finish();
		   break;   
	   }
	   return true;
   }
}
