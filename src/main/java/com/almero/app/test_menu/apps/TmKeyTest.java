/*
 * Shows live data for the menu and back touch keys and lets the user set their detection threshold
 * through the driver object. A Handler re-posts a runnable every 200 ms; each run asks the driver
 * to fill an eight-int array and copies it into text views. The on/off button's label records the
 * polling state: "ON" means the runnable is scheduled. onResume and the key handlers check that
 * label before they start polling again. The seek bar sends its value to the driver as the new
 * threshold, and the firmware version is read once in onCreate.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

public class TmKeyTest extends Activity {
	private Sky_ctrl_drv sky_ctrl_drv;	
	private static Button mBtnOnoff_key;
	private static SeekBar mTmKeySeekbar;
	private static TextView mSeekbar_threshold;
	private static TextView mFW_Version;
	
	private static TextView mMenu_threshold;
	private static TextView mBack_threshold;
	private static TextView mMenu_percent;
	private static TextView mBack_percent;
	private static TextView mMenu_diffdata;
	private static TextView mBack_diffdata;	
	private static TextView mMenu_rawdata;
	private static TextView mBack_rawdata;
	
	private static TextView mMenu_status;
	private static TextView mBack_status;		
	
	
	public String mModelName;
	private Handler mHandler = new Handler();
	private int mTmKeySeekbarValue;
	/**
	 * Filled in place by driver command 4. It must hold eight ints because updateCells reads
	 * indexes 0 through 7.
	 */
	private int[] mTM_data;
	private int mFW_vs = 0;
	
	private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_mTmKeySeekbar = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The label shows the raw progress, so it can read below 10 even though the driver is
			// never given less than 10. For example, progress 4 displays "Threshold : 4" but sends
			// 10.
			mSeekbar_threshold.setText("Threshold : " + String.valueOf(progress));
			
			if(progress < 10)
				progress = 10;
			
			try {
				// command 3: set threshold
				sky_ctrl_drv.Sky_ctrl_tm(3, progress);					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
			mTmKeySeekbarValue = seekBar.getProgress();			
		}
	};
	
	private Runnable mUpdateTimeTask = new Runnable()
    {
		public void run()
        {				
			updateCells();
			// Rescheduling itself keeps a 200 ms polling loop alive until removeCallbacks is
			// called; onPause, the button and volume-down are what stop it.
			mHandler.postDelayed(mUpdateTimeTask, 200);
		}
		        		        
		private void updateCells()
		{
			// command 4: read back/menu key data into mTM_data
			sky_ctrl_drv.Sky_ctrl_tm(4, mTM_data);	
			
			// Menu values come from the upper half of the array (threshold, percent, diff, raw at
			// 4–7) and back values from the same order at 0–3.
			mMenu_threshold.setText(Integer.toString(mTM_data[4]));
			mBack_threshold.setText(Integer.toString(mTM_data[0]));
			mMenu_percent.setText(Integer.toString(mTM_data[5]));
			mBack_percent.setText(Integer.toString(mTM_data[1]));			
			
			mMenu_diffdata.setText(Integer.toString(mTM_data[6]));
			mBack_diffdata.setText(Integer.toString(mTM_data[2]));
			mMenu_rawdata.setText(Integer.toString(mTM_data[7]));
			mBack_rawdata.setText(Integer.toString(mTM_data[3]));								
			
			
			
		}
    };
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tmkeytest);
		
		mModelName = SystemProperties.get("ro.product.sys_name");
		Log.d("TmKeyTest", "mModelName : " + mModelName);
		
		// Falls back to a fixed label when no model name is returned; the name is only logged
		// here.
		if(mModelName == null)
			mModelName = "UNKNOWN";		
	
		sky_ctrl_drv = new Sky_ctrl_drv();
		mTM_data = new int[8];
				
		mBtnOnoff_key = (Button)findViewById(R.id.tmButton);
		// The label starts as "ON" so that onResume begins polling right after creation.
		mBtnOnoff_key.setText("ON");
		mBtnOnoff_key.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if(mBtnOnoff_key.getText().toString().equals("OFF")){
					// Removing before posting keeps a single polling chain, since posting while
					// one is pending would run two loops at double rate.
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.post(mUpdateTimeTask);
					mBtnOnoff_key.setText("ON");
				}				
				else{
					mBtnOnoff_key.setText("OFF");
					mHandler.removeCallbacks(mUpdateTimeTask);
				}
			}
		});
		
		mTmKeySeekbar = (SeekBar)findViewById(R.id.tm_seekerbar);
		mTmKeySeekbar.setMax(200);
		mTmKeySeekbar.setOnSeekBarChangeListener(buttonLight_SeekBar_mTmKeySeekbar);
		
		mSeekbar_threshold = (TextView)findViewById(R.id.tm_set_threshold);
		mFW_Version = (TextView)findViewById(R.id.tm_fw_value);		
		
		// command 7: firmware version
		mFW_vs = sky_ctrl_drv.Sky_ctrl_tm(7);
		Log.d("TmKeyTest", "FW : " + mFW_vs);
		
		mFW_Version.setText(Integer.toString(mFW_vs));
		
		
		mMenu_threshold = (TextView)findViewById(R.id.menu_threshold);
		mBack_threshold = (TextView)findViewById(R.id.back_threshold);
		
		mMenu_percent = (TextView)findViewById(R.id.menu_percent);
		mBack_percent = (TextView)findViewById(R.id.back_percent);
		
		mMenu_diffdata = (TextView)findViewById(R.id.menu_diffdata);
		mBack_diffdata = (TextView)findViewById(R.id.back_diffdata);
		
		mMenu_rawdata = (TextView)findViewById(R.id.menu_rawdata);
		mBack_rawdata = (TextView)findViewById(R.id.back_rawdata);
		
		mMenu_status = (TextView)findViewById(R.id.menu_status);
		// Key status labels start at "UP"; onKeyDown switches them to "Down" and onKeyUp switches
		// them back.
		mMenu_status.setText("UP");
		mBack_status = (TextView)findViewById(R.id.back_status);
		mBack_status.setText("UP");
		
	}
	
	@Override
    protected void onPause()
    {
        super.onPause();
        
        // Stops polling while hidden; onResume restarts it only if the label still says "ON".
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

	@Override
	protected void onResume() {
		super.onResume();
		    
	    if(mBtnOnoff_key.getText().toString().equals("ON"))
	    	mHandler.post(mUpdateTimeTask);
		
	}
	/**
	 * Returns true for every key, so all key-downs are consumed here. Volume-down closes the
	 * screen. Back and menu only update their status text and, when polling is on, restart the
	 * loop so a reading appears at once; their usual action does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode){
			
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mHandler.removeCallbacks(mUpdateTimeTask);
				finish();
				break;
			
			case KeyEvent.KEYCODE_BACK:
				mBack_status.setText("Down");
				if(mBtnOnoff_key.getText().toString().equals("ON")){
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.post(mUpdateTimeTask);
				}					
				break;
				
			case KeyEvent.KEYCODE_MENU:
				mMenu_status.setText("Down");
				if(mBtnOnoff_key.getText().toString().equals("ON")){
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.post(mUpdateTimeTask);
				}									
				break;
		}
		return true;
	}
	
	/**
	 * Mirrors onKeyDown for release: the status returns to "UP" and, when polling is on, the loop
	 * restarts so the new reading shows immediately.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch(keyCode){
			
			case KeyEvent.KEYCODE_BACK:				
				mBack_status.setText("UP");
				if(mBtnOnoff_key.getText().toString().equals("ON")){
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.post(mUpdateTimeTask);
				}				
				break;
				
			case KeyEvent.KEYCODE_MENU:
				mMenu_status.setText("UP");
				if(mBtnOnoff_key.getText().toString().equals("ON")){
					mHandler.removeCallbacks(mUpdateTimeTask);
					mHandler.post(mUpdateTimeTask);
				}									
				break;
		}
		return true;
	}
}
