/*
 * Runs a battery discharging test switched by one toggle, through the Sky_ctrl_drv driver object.
 * On start the toggle is checked when the driver reports 1. Checking it creates an empty
 * "powerlog" file in the app's data directory, opens its permissions and passes 1 to the driver.
 * Unchecking passes 0 and deletes the file.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.io.IOException;

public class BattDischargingTest extends Activity{
    
    /**
     * Created in onCreate and shared by the startup read and the toggle listener.
     */
    private Sky_ctrl_drv sky_ctrl_drv;
    
    private ToggleButton EnableTestBtn;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the toggle with id toggle would not be
        // found.
        setContentView(R.layout.battdischargingtest);
        
        sky_ctrl_drv = new Sky_ctrl_drv(); 
        EnableTestBtn = (ToggleButton) findViewById(R.id.toggle); 
        
        // The listener is attached after this check, so showing a running test keeps its powerlog
        // file. Any value other than 1 leaves the toggle unchecked.
        int EnableTestSetting = sky_ctrl_drv.Sky_Ctrl_Get_Battery(0);
        
        if(EnableTestSetting == 1)
        {
            Log.d("BATTERY TEST", "Enabled Battery Discharging Test");
            EnableTestBtn.setChecked(true);
        }
        EnableTestBtn.setOnCheckedChangeListener(EnableTestBtnListener);
    }

    private CompoundButton.OnCheckedChangeListener EnableTestBtnListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any old powerlog is deleted first, so createNewFile returns true and the test starts
            // with an empty log. If creation fails, the driver is not enabled even though the
            // toggle stays checked.
            if (isChecked) {
                try {                        
                    File mFile = new File(getDataDir(), "powerlog");
                    if(mFile.exists())
                    {
                        Log.e("BATTERY TEST", "delete : /data/powerlog ");
                        mFile.delete();
                    }
                    if(mFile.createNewFile())
                    {
                        Log.e("BATTERY TEST", "create /data/powerlog ");
                        // The shell process grants read, write and execute to every user. Its
                        // completion is not awaited, so the driver call below may run before the
                        // mode changes.
                        Runtime.getRuntime().exec("chmod 777 "+mFile.getAbsolutePath());
                        sky_ctrl_drv.Sky_Ctrl_Battery(1);
                    }
                    else
                    {
                        Log.e("BATTERY TEST", "create error : /data/powerlog ");
                    }                    
                }catch (IOException e) {
                    Log.e("BATTERY TEST", "[Error]create /data/powerlog ");
                }   
            } else {                   
                // Clicks are blocked while the driver is stopped and the file removed, then
                // allowed again at the end.
                EnableTestBtn.setClickable(false);
                Log.d("BATTERY TEST", "toggle value: false");
                // The driver is stopped before the file is deleted. The "[Error]" branch logs the
                // case where no file exists, for example after a failed creation.
                sky_ctrl_drv.Sky_Ctrl_Battery(0);
                File mFile = new File(getDataDir(), "powerlog");
                if(mFile.exists())
                {
                    Log.e("BATTERY TEST", "delete : /data/powerlog ");
                    mFile.delete();
                }
                else
                {
                    Log.e("BATTERY TEST", "[Error] delete /data/powerlog");
                }
                EnableTestBtn.setClickable(true);
            }
        }
    };
}
