package com.almero.app.test_menu.apps.heatrun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

public class heatrun_VibTest extends Activity {
	public Vibrator vib;
	private final Handler mHandler = new Handler();

	private final Runnable mDone = new Runnable() {
		public void run() {
		    Uri uri = Uri.parse( "content://VibTest!!" );
		    Intent i = new Intent(null,uri);
		    setResult(RESULT_OK, i);
		    finish();
		}
	};
	
	/**
	 * The sequence takes 3+1+2+1+1+1 = 9 s. The vibrator plays it as one pattern and the result
	 * is posted for its end, so the window shows and takes Back meanwhile.
	 */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Log.d("Log:","Start VibTest");
	    
	    vib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
	    
	    // Pulses of 3 s, 2 s and 1 s, each followed by a 1 s pause.
	    vib.vibrate(new long[] {0, 3000, 1000, 2000, 1000, 1000}, -1);
	    mHandler.postDelayed(mDone, 9000);
	}

   public boolean onKeyDown(int keyCode, KeyEvent event) {
	   switch(keyCode){
	   case KeyEvent.KEYCODE_BACK:
		   vib.cancel();    
		   mHandler.removeCallbacks(mDone);
		   Uri uri = Uri.parse( "content://VibTest Cancel!!" );
		   Intent i = new Intent(null,uri);
		   setResult(RESULT_CANCELED, i);
		   finish();
		   break;   
	   }
	   return true;
   }
}
