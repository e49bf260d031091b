/*
 * Runs a repeating hardware stress loop on an Android device: the user ticks any of eleven test
 * checkboxes and presses START, and each ticked test activity is launched in turn with
 * startActivityForResult. Each test's request code (0 to 10) doubles as its slot in Str_Ret, so
 * onActivityResult stores that test's returned text, redraws the summary screen and launches the
 * next ticked test after it. When none is left, the pass counter is raised and the chain restarts
 * from the first ticked test. A cancelled result or the back key ends the chain.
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
import com.almero.app.test_menu.apps.heatrun.heatrun_CameraFlash_QE;
import com.almero.app.test_menu.apps.heatrun.heatrun_FM_OnBell;
import com.almero.app.test_menu.apps.heatrun.heatrun_LEDColorTest;
import com.almero.app.test_menu.apps.heatrun.heatrun_RFTest;
import com.almero.app.test_menu.apps.heatrun.heatrun_RearCamera_QE;
import com.almero.app.test_menu.apps.heatrun.heatrun_SteroSpkTest;
import com.almero.app.test_menu.apps.heatrun.heatrun_VibTest;
import com.almero.app.test_menu.apps.heatrun.heatrun_WIFITest;

public class HeatRunTest extends Activity implements View.OnClickListener,CheckBox.OnCheckedChangeListener{
	/**
	 * Pass number sent to every test as the "LoopBack" extra; being static, it outlives this
	 * activity instance and only the back key resets it to 1.
	 */
	private static int LoopBackCnt = 1;
	private static String ShowData;
	/**
	 * One result line per request code, so index n holds the text from the test started with code
	 * n; eleven slots cover codes 0 to 10.
	 */
	private static String Str_Ret[];
	/**
	 * Counts successful rear-camera runs (code 3) across all passes; nothing in this class resets
	 * it.
	 */
	private static int CameraCnt = 0;
	private static String StrLoopBack;
	private LinearLayout linear;
	private CheckBox cb_all;
	private CheckBox cb_LCD;
	private CheckBox cb_CamFlash;
	private CheckBox cb_Vib;
	private CheckBox cb_rearCamera;
	private CheckBox cb_FM_OnBell;
	private CheckBox cb_SteroSpk;
	private CheckBox cb_LEDColor;
	private CheckBox cb_Bluetooth;
	private CheckBox cb_WIFI;
	private CheckBox cb_RF;
	private CheckBox cb_Fingerscan;
	private Button start;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must exist before addComponents, which adds every checkbox and the button to
		// it.
		linear = new LinearLayout(this); 
		linear.setOrientation(LinearLayout.VERTICAL);
		addComponents();
		setContentView(linear);
		ShowData  = new String();
		// Recreated on each onCreate, so result lines from an earlier instance are dropped while
		// the static counters above keep their values.
		Str_Ret = new String[11];
		StrLoopBack = new String();
	}
	
	private void startHeatRun()
	{
		MakeNewLayout();
		// Only the first ticked test in this fixed order is started here; the rest are chained
		// from onActivityResult using the same order and codes.
		if (cb_LCD.isChecked())				onStartActivity(LcdTest.class, 0, LoopBackCnt);		
		else if (cb_CamFlash.isChecked())   onStartActivity(heatrun_CameraFlash_QE.class, 1, LoopBackCnt);		
		else if (cb_Vib.isChecked())		onStartActivity(heatrun_VibTest.class, 2, LoopBackCnt);		// 2
		else if (cb_rearCamera.isChecked())	onStartActivity(heatrun_RearCamera_QE.class, 3, LoopBackCnt);		//3
		else if (cb_FM_OnBell.isChecked())	onStartActivity(heatrun_FM_OnBell.class, 4, LoopBackCnt);		//4
		else if (cb_SteroSpk.isChecked())   onStartActivity(heatrun_SteroSpkTest.class, 5, LoopBackCnt);		//5
		else if (cb_LEDColor.isChecked())	onStartActivity(heatrun_LEDColorTest.class, 6, LoopBackCnt);		//6
		else if (cb_Bluetooth.isChecked())  onStartActivity(heatrun_BluetoothTest.class, 7, LoopBackCnt);		//7
		else if (cb_WIFI.isChecked())		onStartActivity(heatrun_WIFITest.class, 8, LoopBackCnt);		//8
		else if (cb_RF.isChecked())			onStartActivity(heatrun_RFTest.class, 9, LoopBackCnt);		//9
		else if (cb_Fingerscan.isChecked()) onStartActivityForFingerscan(10, LoopBackCnt);		//10
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void MakeNewLayout() {
	}

/**
 * The request code comes back as requestCode in onActivityResult and picks both the Str_Ret slot
 * and the next test. The LoopBackCnt parameter shadows the static field of the same name.
 */
public void onStartActivity(Class<?> acClass, int request_code, int LoopBackCnt) {
	String StrLog = new String("Start Avtivity: " + request_code);
	Intent intent = new Intent(this, acClass);
	intent.putExtra("LoopBack",LoopBackCnt);
	Log.d("HeatRunTest",StrLog);
	intent.putExtra("WhoStartedThisAtivity", "heatrun");
	startActivityForResult(intent, request_code);		
}

/**
 * The fingerscan test is reached through an implicit intent, so the system resolves the action
 * string to whatever activity declares it rather than to a class in this package.
 */
public void onStartActivityForFingerscan(int request_code, int LoopBackCnt) {
	String StrLog = new String("Start Avtivity: " + request_code);
	Log.d("HeatRunTest",StrLog);
	Intent intent = new Intent();
	intent.setAction("com.almero.action.fingerscan.testmenu.heatrun"); // finger scan start
	intent.putExtra("LoopBack",LoopBackCnt);
	intent.putExtra("WhoStartedThisAtivity", "heatrun");
	startActivityForResult(intent, request_code);		
}	

public String ParseContentStr(Uri data){
	String strRet = new String(data.toString());
	int scheme = strRet.indexOf("content://");
	if(scheme >= 0){
		strRet = strRet.substring(10);
	}
	return strRet;
}

/**
 * Builds a new TextView holding the pass line and every stored result, and replaces the whole
 * screen with it, so the checkbox layout is no longer shown after the first result.
 */
public void ShowParseString(){
	TextView textLCD = new TextView(this);
	ShowData = StrLoopBack;

	// Slot 3, the camera count, is always placed first, even before the loop below has skipped
	// empty slots.
	ShowData += "\n" + Str_Ret[3];
	for (int i = 0; i < 11; i++) {
		// Null and empty slots are left out, and slot 3 is skipped because it was already added
		// above.
		if(Str_Ret[i] != null && !Str_Ret[i].equals("") && (i != 3)) ShowData += "\n" + Str_Ret[i];
	}
	textLCD.setText(ShowData);
	setContentView(textLCD);
}

/**
 * Called when a launched test finishes. It records the test's result, then either stops the chain
 * on RESULT_CANCELED or starts the next ticked test after requestCode.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, final Intent data)
{
	super.onActivityResult(requestCode, resultCode, data);
	if(requestCode == 6)
		Str_Ret[7] = "Bluetooth Test ON";
	// A successful rear-camera run stores a running count instead of the Uri text, e.g. the third
	// success gives "Camera Count : 3".
	if (requestCode == 3 && resultCode == RESULT_OK)
	{
		CameraCnt += 1;
		Str_Ret[requestCode] = "Camera Count : " + CameraCnt;
	} else {		
	// Every other result is read from the returned intent's data Uri.
	Str_Ret[requestCode] = ParseContentStr(data.getData());
	}
	ShowParseString();
	// A cancelled test stops the chain here; the summary is still shown, but no further test is
	// started and the pass count is unchanged.
	if (resultCode == RESULT_CANCELED){
		Log.d("HeatRunTest","RESULT_CANCELED by Request Code: "+requestCode);
	}else{
		Log.d("HeatRunTest","Request Code: "+requestCode);
		// Cases fall through to the next selected test; when none is left the loop restarts
		switch(requestCode){
		// Example with only LCD and RF ticked: code 0 falls through cases 0 to 7 because their
		// boxes are clear, then case 8 starts RF with code 9. RF's result then reaches case 9, and
		// with fingerscan clear it breaks and starts pass 2.
		case 0:
			if (cb_CamFlash.isChecked()) {
				onStartActivity(heatrun_CameraFlash_QE.class, 1, LoopBackCnt);
				return;
			}
		case 1:
			if (cb_Vib.isChecked()) {
			    // The vibrator test is started after a one-second delay on a Handler; the method
			    // returns at once, so the chain resumes when that test's result arrives.
			    Handler mHandler = new Handler();
			    mHandler.postDelayed(new Runnable(){
			       public void run(){
						onStartActivity(heatrun_VibTest.class, 2, LoopBackCnt);  
			        }
			    },1000);
			    return;
			}
		case 2:
			if (cb_rearCamera.isChecked()) {
				onStartActivity(heatrun_RearCamera_QE.class, 3, LoopBackCnt);
				return;
			}
		case 3:
			if (cb_FM_OnBell.isChecked()) {
				onStartActivity(heatrun_FM_OnBell.class, 4, LoopBackCnt);
				return;
			}
		case 4:
			if (cb_SteroSpk.isChecked()) {
				onStartActivity(heatrun_SteroSpkTest.class, 5, LoopBackCnt);
				return;
			}
		case 5:
			if (cb_LEDColor.isChecked()) {
				onStartActivity(heatrun_LEDColorTest.class, 6, LoopBackCnt);
				return;
			}
		case 6:
			if (cb_Bluetooth.isChecked()) {
				onStartActivity(heatrun_BluetoothTest.class, 7, LoopBackCnt);
				return;
			}
		case 7:
			if (cb_WIFI.isChecked()) {
				onStartActivity(heatrun_WIFITest.class, 8, LoopBackCnt);
				return;
			}
		case 8:
			if (cb_RF.isChecked()) {
				onStartActivity(heatrun_RFTest.class, 9, LoopBackCnt);
				return;
			}
		case 9:
			if (cb_Fingerscan.isChecked()) {
				onStartActivityForFingerscan(10, LoopBackCnt);
				return;
			}
			// The break leaves the switch with no test left in this pass, so control reaches the
			// pass restart below.
			break;
		case 10:
			break;
		// An unrecognised code returns before the restart, so the loop stops instead of starting a
		// new pass.
		default:
			Log.d("testdev","Unkown Test Code");
			return;
		}
		// Raised before startHeatRun so the next pass sends the new number to every test.
		LoopBackCnt++;	
		startHeatRun();
	}
}

@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each setChecked call below fires this listener again for that box, so ticking "All" also
		// logs one line per test box.
		if (buttonView.equals(cb_all)) {
			Log.e("HeatRunTest", "cb_all" + isChecked);
			if (cb_all.isChecked() == true) {
				cb_LCD.setChecked(true);			
				cb_CamFlash.setChecked(true);		
				cb_Vib.setChecked(true);			
				cb_rearCamera.setChecked(true);	
				cb_FM_OnBell.setChecked(true);	
				cb_SteroSpk.setChecked(true);   
				cb_LEDColor.setChecked(true);		
				cb_Bluetooth.setChecked(true); 
				cb_WIFI.setChecked(true);		
				cb_RF.setChecked(true);			
				cb_Fingerscan.setChecked(true);
			} 
			else {
				cb_LCD.setChecked(false);			
				cb_CamFlash.setChecked(false);		
				cb_Vib.setChecked(false);			
				cb_rearCamera.setChecked(false);	
				cb_FM_OnBell.setChecked(false);	
				cb_SteroSpk.setChecked(false);   
				cb_LEDColor.setChecked(false);		
				cb_Bluetooth.setChecked(false); 
				cb_WIFI.setChecked(false);		
				cb_RF.setChecked(false);			
				cb_Fingerscan.setChecked(false);				
			}
		}
		else if (buttonView.equals(cb_LCD)) {
			Log.e("HeatRunTest", "cb_LCD" + isChecked);
		}
		else if (buttonView.equals(cb_CamFlash)) {
			Log.e("HeatRunTest", "cb_CamFlash" + isChecked);
		}
		else if (buttonView.equals(cb_Vib)) {
			Log.e("HeatRunTest", "cb_Vib" + isChecked);			
		}
		else if (buttonView.equals(cb_rearCamera)) {
			Log.e("HeatRunTest", "cb_rearCamera" + isChecked);
		}
		else if (buttonView.equals(cb_FM_OnBell)) {
			Log.e("HeatRunTest", "cb_FM_OnBell" + isChecked);
		}		
		else if (buttonView.equals(cb_SteroSpk)) {
			Log.e("HeatRunTest", "cb_SteroSpk" + isChecked);
		}
		else if (buttonView.equals(cb_LEDColor)) {
			Log.e("HeatRunTest", "cb_LEDColor" + isChecked);
		}						
		else if (buttonView.equals(cb_Bluetooth)) {
			Log.e("HeatRunTest", "cb_Bluetooth" + isChecked);		
		}
		else if (buttonView.equals(cb_WIFI)) {
			Log.e("HeatRunTest", "cb_WIFI" + isChecked);		
		}
		else if (buttonView.equals(cb_RF)) {
			Log.e("HeatRunTest", "cb_RF" + isChecked);
		}	
		else if (buttonView.equals(cb_Fingerscan)) {
			Log.e("HeatRunTest", "cb_Fingerscan" + isChecked);
		}				
}

/**
 * Returns true for every key, so all key presses are consumed by this activity.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event){
	switch(keyCode){
	case KeyEvent.KEYCODE_BACK:
		Uri data = Uri.parse("content://Test Cancel!!");
		Intent result = new Intent(null, data);
		setResult(RESULT_CANCELED, result);
		finish();
		// Resetting after finish() still runs, because finish() only schedules the activity's
		// close and returns.
		LoopBackCnt = 1;
		break;
	}
	return true;
}

@Override
public void onClick(View v) {
	// Only the START button registers this listener; the checkboxes use onCheckedChanged.
	if (v.equals(start)) {
		Log.e("HeatRunTest", " start ");
		startHeatRun();
	}
}	


/**
 * Adds views in display order, with "All" first and START last, and registers this activity as the
 * listener for each one.
 */
public void addComponents() {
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
	
	
	cb_CamFlash = new CheckBox(this);
	cb_CamFlash.setText("Camera Flash");
	cb_CamFlash.setTextSize(25);
	linear.addView(cb_CamFlash);
	cb_CamFlash.setOnCheckedChangeListener(this);
	
	cb_Vib = new CheckBox(this);
	cb_Vib.setText("Vibrator");
	cb_Vib.setTextSize(25);
	linear.addView(cb_Vib);
	cb_Vib.setOnCheckedChangeListener(this);

	cb_rearCamera = new CheckBox(this);
	cb_rearCamera.setText("RearCamera");
	cb_rearCamera.setTextSize(25);
	linear.addView(cb_rearCamera);
	cb_rearCamera.setOnCheckedChangeListener(this);
	
	cb_FM_OnBell = new CheckBox(this);
	cb_FM_OnBell.setText("FM On Bell");
	cb_FM_OnBell.setTextSize(25);
	linear.addView(cb_FM_OnBell);
	cb_FM_OnBell.setOnCheckedChangeListener(this);
	
	cb_SteroSpk = new CheckBox(this);
	cb_SteroSpk.setText("Stero Speaker");
	cb_SteroSpk.setTextSize(25);
	linear.addView(cb_SteroSpk);
	cb_SteroSpk.setOnCheckedChangeListener(this);
	
	cb_LEDColor = new CheckBox(this);
	cb_LEDColor.setText("LED Color");
	cb_LEDColor.setTextSize(25);
	linear.addView(cb_LEDColor);
	cb_LEDColor.setOnCheckedChangeListener(this);	
	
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
	
	// START is the only control that calls startHeatRun; a pass started with no boxes ticked
	// launches nothing.
	start = new Button(this);
	start.setText("START");
	start.setTextSize(25);
	linear.addView(start);
	start.setOnClickListener(this);
	

}

}
