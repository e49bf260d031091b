/*
 * Shows the power-on count taken from a ResetTest instance and offers a button to clear it.
 * onCreate reads GetResetCount(0) once into text_cnt. The click handler calls InitResetCount,
 * re-reads the count only for the log, and writes a fixed 0 into the same TextView.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.device.sysreset.ResetTest;

public class PowerOnCountTest extends Activity
{
    private Button ResetCntBtn;
    private ResetTest m_ResetTest = new ResetTest();

    private View.OnClickListener ResetCntBtnListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	android.util.Log.d("PowerOnCountTest", "ClickListen: RESET Power On Count");
        	// The label is set to the literal 0 rather than to result, so the screen shows 0
        	// whatever value the re-read returns.
        	m_ResetTest.InitResetCount();
        	int result = m_ResetTest.GetResetCount(0);
        	Log.d("PowerOnCountTest", "Reset Power On Count, result:" + result);
        	TextView PowerOnCntText = (TextView)findViewById(R.id.text_cnt);
			PowerOnCntText.setText("Power On Count : 0");
        }
    };

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		int PowerOnCnt = 0;
		super.onCreate(savedInstanceState);
        setContentView(R.layout.poweroncounttest);
        
		ResetCntBtn = (Button)findViewById(R.id.btn_reset);
        ResetCntBtn.setOnClickListener(ResetCntBtnListener);
        
        PowerOnCnt = m_ResetTest.GetResetCount(0);
        Log.d("PowerOnCountTest", "Get Power On Count:" + PowerOnCnt);

        TextView PowerOnCntText = (TextView)findViewById(R.id.text_cnt);
        PowerOnCntText.setText("Power On Count : " + PowerOnCnt);
    }
}
