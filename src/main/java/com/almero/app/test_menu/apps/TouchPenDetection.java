/*
 * Shows the state of the touch_pen_detection switch and counts how many times it has reported OFF.
 * onCreate wires the views, reads the current state once from sysfs through init, then starts a
 * UEventObserver on the switch's device path. Each uevent stores SWITCH_STATE in mPen_state and
 * posts mUpdateTimeTask to mHandler, which repaints the label and bumps count on OFF. onDestroy
 * stops the observer and drops any pending update.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.UEventObserver;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

import java.io.FileNotFoundException;
import java.io.FileReader;

public class TouchPenDetection extends Activity {

	TextView touch_pen_state;
	TextView touch_pen_count;
	Button touch_pen_reset;
	public int count;
	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	
	String mPen_state;
	private Handler mHandler = new Handler();
	private int mDelayed = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch_pen);
		touch_pen_reset = (Button)findViewById(R.id.touch_pen_reset);
		touch_pen_reset.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				switch (v.getId()){
				case R.id.touch_pen_reset :
					// Only the count is cleared; the state label keeps showing the last reported
					// state.
					count = 0;
					touch_pen_count.setText(Integer.toString(count));
					break;
				}
			}
		});
		touch_pen_state = (TextView)findViewById(R.id.touch_pen_state);
		touch_pen_count = (TextView)findViewById(R.id.touch_pen_count);
		
		count=0;
		// Must come after both findViewById calls because init writes into the two TextViews; an
		// OFF read here already counts once, so the screen can open showing 1.
		init();
		mTspObserver.startObserving("DEVPATH=/devices/virtual/switch/touch_pen_detection");

	}

	@Override
	protected void onDestroy() {
		// The observer stops first so that nothing can be posted after the pending callbacks are
		// removed.
		mTspObserver.stopObserving();
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}

	private UEventObserver mTspObserver = new UEventObserver() {
		@Override
		public void onUEvent(UEventObserver.UEvent event) {
			
			// The observer thread only records the state here and leaves the view update to the
			// runnable posted on mHandler.
			mPen_state = event.get("SWITCH_STATE");
			Log.d("TouchPenDetection", "state=" + mPen_state);
			mHandler.post(mUpdateTimeTask);
		}
	};
	
	private void init() {
		try {
			final int MAX_BUF = 1024;
			char[] buf = new char[MAX_BUF];
			final FileReader touch_pen_status_file = new FileReader("/sys/class/switch/touch_pen_detection/state");
			try {
				final int len = touch_pen_status_file.read(buf, 0, MAX_BUF);
				// An empty file makes read return -1, so the String constructor throws and the
				// generic catch below only logs it.
				String state = new String(buf, 0, len).trim();
				Log.d("TouchPenDetection", "init=" + state);
				
				if ("ON".equals(state)) {
					touch_pen_count.setText(Integer.toString(count));
					touch_pen_state.setText("ON");
					touch_pen_state.setTextColor(Color.BLUE);
				}else if ("OFF".equals(state)) {
					count++;
					touch_pen_count.setText(Integer.toString(count));
					touch_pen_state.setText("OFF");
					touch_pen_state.setTextColor(Color.BLUE);
				} else {
					Log.d("TouchPenDetection", "ERROR="+state);
				}
			}finally {
				touch_pen_status_file.close();
			}
		} catch(FileNotFoundException e) {
			// Nothing to do in this case
			Log.d("TouchPenDetection", "This kernel does not have TOUCH_PEN support");
		} catch (Exception e) {
			Log.d("TouchPenDetection", "", e);
		}		
	}
	
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
				updateState();
		}
		
		private void updateState() {
			if ("ON".equals(mPen_state)) {
				touch_pen_state.setText("ON");
				touch_pen_state.setTextColor(Color.BLUE);				
			} else if ("OFF".equals(mPen_state)) {
				// Only OFF events add to count, so count tallies OFF reports since the last reset;
				// OFF is drawn red here, while init draws it blue.
				count++;
				touch_pen_count.setText(Integer.toString(count));
				touch_pen_state.setText("OFF");
				touch_pen_state.setTextColor(Color.RED);
			} else {
            	Log.d("TouchPenDetection", "ERROR="+mPen_state);
			}
		}
	};
};
