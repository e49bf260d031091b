/*
 * Reads a status value once on creation and shows PASS in blue or FAIL in red on the result view.
 * It passes the outcome to Access_nand_int_value, with last argument 1 for a pass and 0 for a
 * fail. The activity then closes itself three seconds later, and all of this runs inside onCreate.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;

public class USIMTest extends Activity
{
    private Sky_ctrl_drv mSky_ctrl_drv = new Sky_ctrl_drv();
    private Sky_access_nand mSky_access_nand = new Sky_access_nand();
    protected TextView mResult;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Handler delay = new Handler();
        int uim_status = 0;

        uim_status = mSky_ctrl_drv.Sky_Ctrl_GetUimStatus();
        Log.d("USIMTest","uim_status: "+uim_status);

        setContentView(R.layout.uim_test);

        mResult = (TextView)findViewById(R.id.resultTview);

        // Only 0x07, 0xff and 0x00 count as failure; any other value, such as 0x03, takes the PASS
        // branch.
        if(uim_status == 0x07 || uim_status == 0xff  || uim_status == 0x00)
        {
            mResult.setTextColor(ColorStateList.valueOf(Color.RED));

            switch(uim_status)
            {
              // 0xff and 0x00 share the RPC error message; the default case is reached only by
              // 0x07, which shows the raw value instead.
              case 0xff : 
              case 0x00 :
                          mResult.setText("FAIL : RPC Error!!!");
                          mSky_access_nand.Access_nand_int_value(0x10007001, 7, 0);
                          break;
              
              default   :
                          mSky_access_nand.Access_nand_int_value(0x10007001, 7, 0);
                          mResult.setText("USIM status : FAIL "+uim_status);
                          break;
            }//switch(uim_status)
        }
        else
        {
            mSky_access_nand.Access_nand_int_value(0x10007001, 7, 1);
            mResult.setTextColor(ColorStateList.valueOf(Color.BLUE));
            mResult.setText("USIM status : PASS "+uim_status);

        }//if(uim_status)

        // Finishes the activity 3000 ms after creation whatever the result, so the message stays
        // on screen only that long.
        delay.postDelayed(new Runnable() 
        {
            public void run() 
            {
                finish();
            }
        }, 3000);
    }//onCreate()
}//USIMTest
