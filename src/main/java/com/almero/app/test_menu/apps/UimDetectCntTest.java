/*
 * Shows a UIM detect count and lets the user reset it. Sky_Ctrl_UimDetectCountTest is called with
 * 0 on creation, and its result is displayed; it is called with 1 from the reset button.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

/**
 * UIM 카드의 탈/장착 검사
 *
 */
public class UimDetectCntTest extends Activity
{
    
    private Sky_ctrl_drv mSky_ctrl_drv = new Sky_ctrl_drv();
    
    private Button ResetCntBtn;
    
    private View.OnClickListener ResetCntBtnListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
            Log.d("UimDetectCntTest","ClickListen: RESET UIM DETECT COUNT");
			// The result of the reset call is only logged; the text is set to 0 whatever it
			// returns.
			int result = mSky_ctrl_drv.Sky_Ctrl_UimDetectCountTest(1);
			Log.d("UimDetectCntTest","Reset Uim Detect Count, result:" + result);
			TextView UimDetectCntText = (TextView) findViewById(R.id.text_cnt);
			UimDetectCntText.setText("UIM Detect Count : 0");
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uimdetectcnttest);
        
        ResetCntBtn = (Button) findViewById(R.id.btn_reset);
        ResetCntBtn.setOnClickListener(ResetCntBtnListener);
        
        // Called with 0 here, and the returned value is shown directly as the count, so a return
        // of 3 displays "UIM Detect Count : 3".
        int  UimDetectCnt = mSky_ctrl_drv.Sky_Ctrl_UimDetectCountTest(0);
        Log.d("UimDetectCntTest","Get Uim Detect Count:" + UimDetectCnt);
		TextView UimDetectCntText = (TextView) findViewById(R.id.text_cnt);
		UimDetectCntText.setText("UIM Detect Count : " + UimDetectCnt);
    }

} // end of UimDetectCntTest
