/*
 * Starts a looped heat-run test in HeatRun_Aging4648Test with a count the user types in, then
 * reports pass or fail from counters kept in AgingPreference. The test screen is started for a
 * result. When it returns, and on every resume, ShowTheTestResult runs if AGING_TEST_FLAG is 1. It
 * compares the requested and completed loop counts, shows them with the last test name, and writes
 * 1 or 0 under id 63 through Sky_access_nand. Pressing back while the flag is set clears it and
 * reboots the phone after a dialog; otherwise back closes the screen.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

import java.util.regex.Pattern;

public class AgingTestActivity extends Activity {
	
	private TextView Test_ctrl_Title_param;
	private EditText Test_ctrl_Text_param;
	private Button Test_ctrl_Btn_param;
	
	private TextView Result_Title_text;
	private TextView Result_PassFail_value;
	
	private TextView Result_TotalCnt_text;
	private TextView Result_TotalCnt_value;
	
	private TextView Result_LoopCnt_text;
	private TextView Result_LoopCnt_value;

	private TextView Result_OngoingTest_text;
	private TextView Result_OngoingTest_value;
	
	AgingPreference pref;
	PowerManager pwrmgr;
	
	private Sky_access_nand mSky_access_nand = new Sky_access_nand();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);	    
	      pref = new AgingPreference(this);
	      pwrmgr = (PowerManager) getSystemService(POWER_SERVICE);
	      
	      setContentView(R.layout.aging_main);
	      
	      /* Set parameter controller. */
	      Test_ctrl_Title_param = (TextView)findViewById(R.id.title1);
	      Test_ctrl_Text_param = (EditText)findViewById(R.id.editText1);
	      Test_ctrl_Btn_param = (Button)findViewById(R.id.button1);
	 	
	      Test_ctrl_Title_param.setTextSize(20);
	      Test_ctrl_Title_param.setText("Test Count : ");
	      
	      Test_ctrl_Text_param.setText("");
	      
	      Test_ctrl_Btn_param.setText("Go Heatrun Test");
	      
	      /* Set the result modifier. */
	      Result_Title_text = (TextView)findViewById(R.id.text1);
	      Result_PassFail_value = (TextView)findViewById(R.id.text2);
	      Result_TotalCnt_text = (TextView)findViewById(R.id.text3);
	      Result_TotalCnt_value = (TextView)findViewById(R.id.text4);
	      Result_LoopCnt_text = (TextView)findViewById(R.id.text5);
	      Result_LoopCnt_value = (TextView)findViewById(R.id.text6);
	      Result_OngoingTest_text = (TextView)findViewById(R.id.text7);
	      Result_OngoingTest_value = (TextView)findViewById(R.id.text8);
	 	
	      Result_Title_text.setTextSize(25);
	      Result_Title_text.setText("# Test Result #");
	      Result_PassFail_value.setTextSize(40);
	      Result_PassFail_value.setText("NONE");
	 	
	      Result_TotalCnt_text.setTextSize(20);
	      Result_TotalCnt_text.setText("TOTAL COUNT : ");
	      Result_TotalCnt_value.setTextSize(20);
	      Result_TotalCnt_value.setText("0");
	 	
	      Result_LoopCnt_text.setTextSize(20);
	      Result_LoopCnt_text.setText("PASS COUNT : ");
	      Result_LoopCnt_value.setTextSize(20);
	      Result_LoopCnt_value.setText("0");
	 
	      Result_OngoingTest_text.setTextSize(20);
	      Result_OngoingTest_text.setText("LAST TEST : ");
	      Result_OngoingTest_value.setTextSize(20);
	      Result_OngoingTest_value.setText("none");
     
	      
	      Test_ctrl_Btn_param.setOnClickListener(new Button.OnClickListener(){
	    	  public void onClick(View view){
	    		  String TestCount;
	    		  int TestCountInt;
	    		  // Accepts only one or more digits, so empty text, signs and spaces show "Not
	    		  // Set". For example, "25" starts 25 loops.
	    		  if ( Pattern.matches("^[0-9]+$", Test_ctrl_Text_param.getText().toString()) == true) {
	    			  if (!(Test_ctrl_Text_param.equals(""))){
	    				  TestCount = Test_ctrl_Text_param.getText().toString();
	    				  TestCountInt = Integer.parseInt(TestCount);
	    				  // The field is cleared before launching, so coming back shows an empty
	    				  // input.
	    				  Test_ctrl_Text_param.setText("");
	    				  // Request code 0 is passed, and onActivityResult does not check it.
	    				  onStartActivity(HeatRun_Aging4648Test.class, 0,TestCountInt);
	    			  }
	    		  }
	    		  else {
	    			  Test_ctrl_Text_param.setText("Not Set");
	    		  }
	    	  }
	      });
	      
	 }

	@Override
	public void onDestroy(){
	     super.onDestroy();
	 }
	
	public void ShowTheTestResult(){
		// Both counts default to 0, so missing keys compare equal; this only runs while the flag
		// is 1.
		int ReqLoopCnt_value = pref.getValue("REQUESTED_LOOP_COUNT", 0);
		int OngoingLoopCnt_value = pref.getValue("ONGOING_LOOP_COUNT", 0);
		String LastTest_value = pref.getValue("LAST_TEST_NAME","-");
		
    	// PASS only when the two counts are equal: 10 requested and 10 done passes, while 10 and 9
    	// fails.
    	if ( ReqLoopCnt_value == OngoingLoopCnt_value ){
    		Result_PassFail_value.setTextColor(ColorStateList.valueOf(Color.BLUE));
   			Result_PassFail_value.setText("PASS!");		
   			mSky_access_nand.Access_nand_int_value(0x10007001, 63, 1);    			
    	}
    	else {
    		Result_PassFail_value.setTextColor(ColorStateList.valueOf(Color.RED));
   			Result_PassFail_value.setText("FAIL!");	
   			mSky_access_nand.Access_nand_int_value(0x10007001, 63, 0);
    	}
  			
    	Result_OngoingTest_value.setText(LastTest_value);
   		Result_TotalCnt_value.setText(Integer.toString(ReqLoopCnt_value));
   		Result_LoopCnt_value.setText(Integer.toString(OngoingLoopCnt_value));
	}
	
	public void onResume() {
		// The result is redrawn before super.onResume on every resume while the flag is set.
		if(pref.getValue("AGING_TEST_FLAG",0) == 1)
			ShowTheTestResult();
		super.onResume();
	
	}
	
	/**
	 * Returns true for every key, so keys other than back do nothing on this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg){	
		switch( keyCode ){		
		case KeyEvent.KEYCODE_BACK:
			if(pref.getValue("AGING_TEST_FLAG",0) == 1) {
				// The flag is cleared before rebooting, so after the restart back simply closes
				// the screen.
				pref.put("AGING_TEST_FLAG",0);
				Dialog d = new Dialog(AgingTestActivity.this);
				Window window = d.getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				d.setTitle("Phone Rebooting...");
				d.show();
				Handler mHandler = new Handler();
				// The 3000 ms delay lets the reboot dialog show before reboot is called with no
				// reason string.
				mHandler.postDelayed(new Runnable() {
	                public void run() {
	                	pwrmgr.reboot(null);
	                }
	            }, 3000);	
			}
			else {
				finish();
			}
			break;
		}
		return true;	
	}	
	
    public void onStartActivity(Class<?> cls, int req, int TestLoopCnt) {
        Intent i = new Intent(this, cls);
        // Extras give the test screen its caller tag and the number of loops to run.
        i.putExtra("WhoStartedThisAtivity","aging");
        i.putExtra("TestLoopCount", TestLoopCnt);
        startActivityForResult(i, req);
    }
	    
	/**
	 * Ignores the request and result codes and relies only on the stored flag.
	 */
	public void onActivityResult(int req, int res, Intent i){
		
		if ( pref.getValue("AGING_TEST_FLAG",0) == 1)
			ShowTheTestResult();
	}
	
	
}
