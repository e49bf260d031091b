/*
 * Runs a repeating aging test sequence. A checkbox screen picks the hardware tests, and START
 * launches the first checked one. Each returned result then launches the next checked test in a
 * fixed order. When the list ends, the loop count rises and the chain restarts. Each test's reply
 * URI is stored in Str_Ret by request code and redrawn as a text screen under the loop number and
 * camera count, while loop progress and the last launched test name go to AgingPreference. The run
 * finishes when the completed loop count reaches the TestLoopCount extra, and it halts when a test
 * returns RESULT_CANCELED.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.test_menu.apps.heatrun.heatrun_BluetoothTest;
import com.almero.app.test_menu.apps.heatrun.heatrun_FrontCamera_QE;
import com.almero.app.test_menu.apps.heatrun.heatrun_RFTest;
import com.almero.app.test_menu.apps.heatrun.heatrun_RearCamera_QE;
import com.almero.app.test_menu.apps.heatrun.heatrun_SteroSpkTest;
import com.almero.app.test_menu.apps.heatrun.heatrun_VibTest;
import com.almero.app.test_menu.apps.heatrun.heatrun_WIFITest;
import com.almero.test.Sky_access_nand;

/**
 * Acts as its own listener for the checkboxes and the START button; the request code given to each
 * launched test is also its index into Str_Ret and its case label in onActivityResult.
 */
public class HeatRun_Aging4648Test extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private CheckBox cb_all;
	private CheckBox cb_LCD;
	private CheckBox cb_rearCamera;
	private CheckBox cb_FrontCamera;
	private CheckBox cb_Vib;
	private CheckBox cb_SteroSpk;
	private CheckBox cb_Bluetooth;
	private CheckBox cb_WIFI;
	private CheckBox cb_RF;
	private CheckBox cb_Fingerscan;
	private Button start;
	private Intent mIntent;
	private int iReqTestCount;
	AgingPreference pref;
	
	/**
	 * Static, so it outlives this instance; onCreate and the back key set it to 1, and it holds
	 * the number of the loop being run.
	 */
	private static int LoopBackCnt = 1;
	/**
	 * Per-loop result lines indexed by request code 0 to 9; slot 2 holds the camera count line.
	 */
	private static String[] Str_Ret;
	private static String ShowData;
	private static String StrLoopBack;
	/**
	 * Not reset in onCreate, so successful rear camera runs keep adding up while the process
	 * lives.
	 */
	private static int CameraCnt = 0;
	
	private LinearLayout linear;
	
	private Sky_access_nand mSky_access_nand=new Sky_access_nand();	// Sky Access Nand Class

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIntent = getIntent();
		// Defaults to 0 when the extra is missing, which makes startHeatRun finish at once because
		// zero loops are already done.
		iReqTestCount = mIntent.getIntExtra("TestLoopCount", 0);
		
		pref = new AgingPreference(this);
		
		LoopBackCnt = 1;
		
		linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		addComponents();
		setContentView(linear);
        
        ShowData = new String();
        Str_Ret = new String[10];
        StrLoopBack = new String();
	}
	
	private void startHeatRun(){
		
		int i = 0;
		MakeNewLayout();
		
		// i is the number of finished loops. Example: with TestLoopCount 3, loops 1, 2 and 3 run;
		// after the third, LoopBackCnt is 4, i is 3, and the activity finishes.
		i = LoopBackCnt - 1;
		
		pref.put("REQUESTED_LOOP_COUNT", iReqTestCount);
		pref.put("ONGOING_LOOP_COUNT", i);
		
		if(iReqTestCount == i){
	        
			finish();
		}else{	
			
			// Only the first checked box in this order is launched here; the rest are chained from
			// onActivityResult. With no box checked, nothing is launched and the text screen
			// stays.
			if(cb_LCD.isChecked()){
				
		        onStartActivity(LcdTest.class, 0, LoopBackCnt );
		    	
		    }else if(cb_rearCamera.isChecked()){
		    	
		    	onStartActivity(heatrun_RearCamera_QE.class, 2, LoopBackCnt);
		    	
		    }else if(cb_FrontCamera.isChecked()){
		    	
		    	onStartActivity(heatrun_FrontCamera_QE.class, 3, LoopBackCnt);
		    	
		    }else if(cb_Vib.isChecked()){
		    	
		    	onStartActivity(heatrun_VibTest.class, 4, LoopBackCnt);
		    	
		    }else if(cb_SteroSpk.isChecked()){
		    	
		    	onStartActivity(heatrun_SteroSpkTest.class, 5, LoopBackCnt);
		    	
		    }else if(cb_Bluetooth.isChecked()){
		    	 	
		    	onStartActivity(heatrun_BluetoothTest.class, 6, LoopBackCnt);
		    	
		    }else if(cb_WIFI.isChecked()){
		    	
		    	onStartActivity(heatrun_WIFITest.class, 7, LoopBackCnt);
		    	
		    }else if(cb_RF.isChecked()){
		    	
		    	onStartActivity(heatrun_RFTest.class, 8, LoopBackCnt);
		    	
		    }else if(cb_Fingerscan.isChecked()){
		    	
		    	onStartActivityForFingerscan(9, LoopBackCnt);
		    }	
		}

	}
		
	@Override
    public void onDestroy() {
        super.onDestroy();
	}
	
	/**
	 * Clears the previous loop's results so the screen shows only this loop's replies, then swaps
	 * the checkbox layout for a text view; the checkbox objects stay in the fields and are still
	 * read to pick later tests.
	 */
	public void MakeNewLayout(){
		
        for(int i=0; i < 10; i++)
    		Str_Ret[i] = null;
        
        Log.d("HeatRun_Aging4648Test", "HeatRun Loop Number : " + LoopBackCnt);
        StrLoopBack = "Test Loop Number : " + LoopBackCnt;
        Str_Ret[2] = "Camera Count : " +  CameraCnt;
        ShowData = StrLoopBack + "\n" + Str_Ret[2];
        
        TextView HeatRunView = new TextView(this);
        HeatRunView.setText(ShowData);
        setContentView(HeatRunView);
        
	}
	  
	public void onStartActivity(Class<?> name, int i, int LoopCnt){
		
    	String StrLog = new String("Start Avtivity: " + i);
    	Intent intent_OTOP = new Intent(this, name);
    	intent_OTOP.putExtra("LoopBack", LoopCnt);
    	Log.d("HeatRun_Aging4648Test", StrLog);
    	
    	// Saved before launch so the preference names the test in progress if the run stops inside
    	// it.
    	pref.put("LAST_TEST_NAME", GetTheTestNameByCode(i));
    	intent_OTOP.putExtra("WhoStartedThisAtivity", "heatrun");
    	
        startActivityForResult(intent_OTOP, i);
        
    }
	
	public void onStartActivityForFingerscan(int i, int LoopCnt){
		
    	String StrLog = new String("Start Avtivity: " + i);
    	Log.d("HeatRun_Aging4648Test", StrLog);
    	
    	// Resolved by action string rather than by class, so the system looks up which activity
    	// handles the fingerscan test.
    	Intent to_acts = new Intent();
    	to_acts.setAction("com.almero.action.fingerscan.testmenu.heatrun");
   
    	to_acts.putExtra("LoopBack", LoopCnt);
    	
    	pref.put("LAST_TEST_NAME", GetTheTestNameByCode(i));
    	to_acts.putExtra("WhoStartedThisAtivity", "heatrun");
    	
        startActivityForResult(to_acts, i);
        
	}
	
	public String ParseContentStr(Uri tmpdata)
	{
		String strRet = new String(tmpdata.toString());
		if(strRet.indexOf("content://") >= 0){
			strRet = strRet.substring(10);
		}
		return strRet;
	}
	
	public void ShowParseString(){
		
		TextView textLCD = new TextView(this);
		// The loop line and camera line always lead; slot 2 is skipped in the loop so the camera
		// count is not printed twice, and null or empty slots are left out.
		ShowData = StrLoopBack + "\n" + Str_Ret[2];
		
		for(int i=0; i < 10; i++){
			if(Str_Ret[i] == null)
				continue;
			
			if(Str_Ret[i].equals(""))
				continue;
			
			if(i == 2)
				continue;
			
			ShowData = ShowData + "\n" + Str_Ret[i];
		}
		textLCD.setText(ShowData);
		
        setContentView(textLCD);
	}
	
	/**
	 * Maps a request code to the name stored as LAST_TEST_NAME; codes outside 0 to 9 give
	 * "Unknown".
	 */
	public String GetTheTestNameByCode(int value){
		
		String retString;
		
		switch(value){
		case 0:
			retString = "LCDColor";
			break;
		case 1:
			retString  = "Touch Stress";
			break;
		case 2:
			retString  = "RearCamera"; 
			break;
		case 3:
			retString  = "FrontCamera";
			break;
		case 4:
			retString  = "Vibrator"; 
			break;
		case 5:
			retString  = "SteroSpk"; 
			break;
		case 6:
			retString  = "Bluetooth"; 
			break;
		case 7:
			retString  = "WIFI"; 
			break;
		case 8:
			retString  = "RF"; 
			break;
		case 9:
			retString  = "Fingerscan"; 
			break;
		default:
			Log.d("HeatRun_Aging4648Test", "GetTheTestNameByCode : Unkown Test Code");
			retString  = "Unknown"; 
			break;			
		}
		
		return retString;
    }
        
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A result for request code 5 also writes slot 6, so that line shows beside whatever slot
        // 5 receives.
        if(requestCode == 5){
    		Str_Ret[6] = "Bluetooth Test ON";
    	}
        
        // A successful rear camera run is counted instead of having its reply stored; any other
        // result, including a failed camera run, stores the reply text in the slot matching its
        // request code.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){

    		CameraCnt++;
    		Str_Ret[2] = "Camera Count : " +  CameraCnt;
    		
    	}else{
        
	        Str_Ret[requestCode] = ParseContentStr(data.getData());
    	}
        
        ShowParseString();
        
        // A cancelled test stops the chain: its reply is shown, but no further test or loop is
        // started.
        if(resultCode == RESULT_CANCELED) {
        	Log.d("HeatRun_Aging4648Test", "RESULT_CANCELED by Request Code: " + requestCode);
            return;
        }
        
        Log.d("HeatRun_Aging4648Test", "Request Code: " + requestCode);
        
        // Start the next checked test; when none is left, begin the next loop
        switch (requestCode){
        	// Cases fall through. Each case checks the box of the test after the one that just
        	// finished, and an unchecked box drops to the next case. Example: after Vibrator (4),
        	// with SteroSpk and Bluetooth unchecked and WIFI checked, control passes cases 4 and 5
        	// and launches WIFI with request code 7.
        	case 0:
        	case 1:
        		if(cb_rearCamera.isChecked()){
        			onStartActivity(heatrun_RearCamera_QE.class, 2, LoopBackCnt);
        			return;
        		}
        	case 2:
        		if(cb_FrontCamera.isChecked()){
        			onStartActivity(heatrun_FrontCamera_QE.class, 3, LoopBackCnt);
        			return;
        		}
        	case 3:
        		if(cb_Vib.isChecked()){
        		
        			// The vibrator test is started one second later through a Handler on this
        			// thread, not at once.
        			new Handler().postDelayed(new Runnable() {
        				   public void run() {
        					   onStartActivity(heatrun_VibTest.class, 4, LoopBackCnt);
        				   }
        			}, 1000);
        			return;
        		}
        	case 4:
        		if(cb_SteroSpk.isChecked()){
        			onStartActivity(heatrun_SteroSpkTest.class, 5, LoopBackCnt);
        			return;
        		}
        	case 5:
        		if(cb_Bluetooth.isChecked()){
        			onStartActivity(heatrun_BluetoothTest.class, 6, LoopBackCnt);
        			return;
        		}
        	case 6:
        		if(cb_WIFI.isChecked()){
        			onStartActivity(heatrun_WIFITest.class, 7, LoopBackCnt);
        			return;
        		}
        	case 7:
        		if(cb_RF.isChecked()){
        			onStartActivity(heatrun_RFTest.class, 8, LoopBackCnt);
        			return;
        		}
        	case 8: 
        		if(cb_Fingerscan.isChecked()){
        			onStartActivityForFingerscan(9, LoopBackCnt);
        			return;
        		}
        	case 9:
        		
        		// Reached after the last checked test of the loop; startHeatRun then decides
        		// between running another loop and finishing.
        		LoopBackCnt++;
        		startHeatRun();
        		
        		break;
        	default: 
        		Log.d("tester", "Unkown Test Code");
            	break;
        }
    }
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.equals(cb_all)) {
			Log.e("HeatRun_Aging4648Test", "cb_all" + isChecked);
			// Each setChecked call fires this listener again for that box, which only logs.
			if(cb_all.isChecked()){
				cb_LCD.setChecked(true);
				cb_rearCamera.setChecked(true);
				cb_FrontCamera.setChecked(true);
				cb_Vib.setChecked(true);
				cb_SteroSpk.setChecked(true);
				cb_Bluetooth.setChecked(true);
				cb_WIFI.setChecked(true);
				cb_RF.setChecked(true);
				 cb_Fingerscan.setChecked(true);
			}else{
				cb_LCD.setChecked(false);
				cb_rearCamera.setChecked(false);
				cb_FrontCamera.setChecked(false);
				cb_Vib.setChecked(false);
				cb_SteroSpk.setChecked(false);
				cb_Bluetooth.setChecked(false);
				cb_WIFI.setChecked(false);
				cb_RF.setChecked(false);
				cb_Fingerscan.setChecked(false);
			}
		} else if (buttonView.equals(cb_LCD)) {
			Log.e("HeatRun_Aging4648Test", "cb_LCD" + isChecked);
		} else if (buttonView.equals(cb_rearCamera)) {
			Log.e("HeatRun_Aging4648Test", "cb_rearCamera" + isChecked);
		} else if (buttonView.equals(cb_FrontCamera)) {
			Log.e("HeatRun_Aging4648Test", "cb_FrontCamera" + isChecked);
		} else if (buttonView.equals(cb_Vib)) {
			Log.e("HeatRun_Aging4648Test", "cb_Vib" + isChecked);
		} else if (buttonView.equals(cb_SteroSpk)) {
			Log.e("HeatRun_Aging4648Test", "cb_SteroSpk" + isChecked);
		} else if (buttonView.equals(cb_Bluetooth)) {
			Log.e("HeatRun_Aging4648Test", "cb_Bluetooth" + isChecked);
		} else if (buttonView.equals(cb_WIFI)) {
			Log.e("HeatRun_Aging4648Test", "cb_WIFI" + isChecked);
		} else if (buttonView.equals(cb_RF)) {
			Log.e("HeatRun_Aging4648Test", "cb_RF" + isChecked);
		} else if (buttonView.equals(cb_Fingerscan)) {
			Log.e("HeatRun_Aging4648Test", "cb_Fingerscan" + isChecked);
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Returns true for every key, so all keys are consumed; only the back key has an action.
    	switch(keyCode)
    	{
    		case KeyEvent.KEYCODE_BACK:
    			// The caller receives RESULT_CANCELED with this URI as the reply data.
    			Uri data = Uri.parse("content://Test Cancel!!");
	        	Intent result = new Intent(null, data);
	        	setResult(RESULT_CANCELED, result);
	        	finish();
	        	// Reset after finish so a later instance starts from loop 1.
	        	LoopBackCnt = 1;
	        	break;
    	}
    	return true;
    }
	
	@Override
	public void onClick(View v) {
		if (v.equals(start)) {  
			Log.e("HeatRun_Aging4648Test", " start ");
			// Marks the aging test as started in preferences before the first test launches.
			pref.put("AGING_TEST_FLAG", 1);
			mSky_access_nand.Access_nand_int_value(268464129, 63, 0);
			startHeatRun();
			
		}	
	}
	
	/**
	 * Builds the selection screen: the All box, then nine test boxes, then START, each wired to
	 * this activity's listeners. These fields must exist before startHeatRun reads them.
	 */
	public void addComponents(){
		
		cb_all = new CheckBox(this);
		cb_all.setText("All");
		cb_all.setTextSize(25);
		linear.addView(cb_all);
		cb_all.setOnCheckedChangeListener(this);
		
		cb_LCD = new CheckBox(this);
		cb_LCD.setText("LCD");
		cb_LCD.setTextSize(25);
		linear.addView(cb_LCD);
		cb_LCD.setOnCheckedChangeListener(this);

		cb_rearCamera = new CheckBox(this);
		cb_rearCamera.setText("RearCamera");
		cb_rearCamera.setTextSize(25);
		linear.addView(cb_rearCamera);
		cb_rearCamera.setOnCheckedChangeListener(this);
		
		cb_FrontCamera = new CheckBox(this);
		cb_FrontCamera.setText("FrontCamera");
		cb_FrontCamera.setTextSize(25);
		linear.addView(cb_FrontCamera);
		cb_FrontCamera.setOnCheckedChangeListener(this);

		cb_Vib = new CheckBox(this);
		cb_Vib.setText("Vibrator");
		cb_Vib.setTextSize(25);
		linear.addView(cb_Vib);
		cb_Vib.setOnCheckedChangeListener(this);
		
		cb_SteroSpk = new CheckBox(this);
		cb_SteroSpk.setText("Stero Speaker");
		cb_SteroSpk.setTextSize(25);
		linear.addView(cb_SteroSpk);
		cb_SteroSpk.setOnCheckedChangeListener(this);

		cb_Bluetooth = new CheckBox(this);
		cb_Bluetooth.setText("Bluetooth");
		cb_Bluetooth.setTextSize(25);
		linear.addView(cb_Bluetooth);
		cb_Bluetooth.setOnCheckedChangeListener(this);
		
		cb_WIFI = new CheckBox(this);
		cb_WIFI.setText("WIFI");
		cb_WIFI.setTextSize(25);
		linear.addView(cb_WIFI);
		cb_WIFI.setOnCheckedChangeListener(this);

		cb_RF = new CheckBox(this);
		cb_RF.setText("RF");
		cb_RF.setTextSize(25);
		linear.addView(cb_RF);
		cb_RF.setOnCheckedChangeListener(this);

		cb_Fingerscan = new CheckBox(this);
		cb_Fingerscan.setText("Fingerscan Aging");
		cb_Fingerscan.setTextSize(25);
		linear.addView(cb_Fingerscan);
		cb_Fingerscan.setOnCheckedChangeListener(this);
		
		start = new Button(this);
		start.setText("START");
		start.setTextSize(25);
		linear.addView(start);
		start.setOnClickListener(this);
	}
	
	
	
}
