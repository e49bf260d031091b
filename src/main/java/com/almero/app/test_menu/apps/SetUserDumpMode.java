/*
 * Activity that cycles a user dump mode stored through ResetTest.LogSetMode and asks for a reboot
 * once it has changed. onCreate saves the current mode and the RAM and USB dump flags so Cancel
 * can restore them, writes the current mode back through setUserDumpMode, and shows a warning
 * dialog. Each press writes the mode queued by the previous call and queues the next one in the
 * cycle 22, 23, 25, 26, then back to 22. Back after any press opens a dialog: Reboot restarts the
 * device, and Cancel restores the three saved values and closes.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.device.sysreset.ResetTest;

public class SetUserDumpMode extends Activity {
	private static int req_type = 0;
	private static TextView mTxtNoti;
	private static TextView mTxtUserDump;
	private static int mEdit  = 0;
	/**
	 * Mode the next press writes.
	 */
	private static int mEnableUserDump = 0;
	
	// for restore settings
	private static int mOldUserDumpSet = 0;
	private static int mOldRamDumpSet = 0;
	private static int mOldUsbDumpSet = 0;

	private static Button mUserDumpBtnOnoff ;
	private ResetTest m_ResetTest = new ResetTest();
	private AlertDialog mtestDlg;
	
	DialogInterface.OnClickListener mOK = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			if (dialog == mtestDlg) {
				PowerManager pm = (PowerManager) SetUserDumpMode.this.getSystemService(getBaseContext().POWER_SERVICE);
	    		pm.reboot(null);
			}
		}
	};
	
	DialogInterface.OnClickListener mCancel = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			if (dialog == mtestDlg) {
				Log.d("SYS_SetUserDumpMode", "mOldSet: " + mOldUserDumpSet);
				// Writes the saved mode with command 20, and the saved RAM and USB values directly
				// to ResetTest, not through setUserDumpMode.
				m_ResetTest.LogSetMode(20, mOldUserDumpSet);
		        m_ResetTest.SetEnableRAMDump(mOldRamDumpSet);
		        m_ResetTest.SetEnableUSBDump(mOldUsbDumpSet);
        		finish();
			}
		}
	};
	
	public void dumpshowDlg() {
    	mtestDlg = new AlertDialog.Builder(this).setTitle("Information").setIcon(android.R.drawable.ic_dialog_alert)
    		.setPositiveButton("Reboot", mOK).setNegativeButton("Cancel", mCancel).create();
		
    	mtestDlg.setMessage("User dump mode changed.\nYou must reboot your phone.");
    	mtestDlg.show();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.setuserdumpmode);
		
		mTxtNoti = (TextView) findViewById(R.id.id_txt_noti);
		mTxtNoti.setText("                            - W A R N I N G -\n"
							+ "We strongly suggest that you do not change above setting. Please be cautious before try above options on your device, this could result in loss of data or damage to the device. Acme is not responsible for any consequences of your actions. This may void your manufacturer's warranty.\n\nCopyright by Acme corporation.\nAll rights reserved." );
		mTxtNoti.setTextColor(0xFFFF0000);
        
        mTxtUserDump = (TextView) findViewById(R.id.id_txt_userdump);
        mTxtUserDump.setText("User Dump Mode");
        mUserDumpBtnOnoff = (Button) findViewById(R.id.id_userdump_btn_onoff);
        mUserDumpBtnOnoff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		setUserDumpMode(mEnableUserDump);
        		mEdit = 1;
			}
		});
        
        // Get original settings
        mOldUserDumpSet = mEnableUserDump = m_ResetTest.LogSetMode(21, 22);
        mOldRamDumpSet = m_ResetTest.GetEnableRAMDump(0);
        mOldUsbDumpSet = m_ResetTest.GetEnableUSBDump(0);
            
        // Writes the current mode back and queues the next one.
        setUserDumpMode(mEnableUserDump);
        mEdit = 0;

      
        // Informational only: the OK handler is empty, and an AlertDialog button closes its dialog
        // by default.
        String dontSet = "본 User Dump 설정은 사용하지 마세요.";
        new AlertDialog.Builder(this)
        .setIcon(17302268)
        .setTitle("Do not Set")
        .setMessage(dontSet)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
             
          }
        }).show();

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean mresult=false;
		
		// Unlike the RAM/USB dump screen, there is no status check here.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (mEdit == 1) {
				dumpshowDlg();
				
				return mresult;
			}
		}

		return (super.onKeyDown(keyCode, event));
	}
	
    /**
     * The label names the mode being written: for 23 it shows CORE DUMP, queues 25 and calls
     * LogSetMode(20, 23). Modes 25 and 26 also set the RAM and USB dump flags to 1.
     */
    public void setUserDumpMode(int enable) {
    	// Logs the queued value; on a button press this equals enable.
    	Log.d("SYS_SetUserDumpMode", "[setUserDumpMode] UserDump: " + mEnableUserDump);
        switch(enable)
		{
            case 22: //DISABLE
                mEnableUserDump = 23;
                mUserDumpBtnOnoff.setText("DISABLE");
                break;
            case 23: //CORE DUMP 
                mEnableUserDump = 25;
                mUserDumpBtnOnoff.setText("CORE DUMP");
                break;
            case 25:
                mEnableUserDump = 26;
                mUserDumpBtnOnoff.setText("USER RAMDUMP");
                m_ResetTest.SetEnableRAMDump(1);
                m_ResetTest.SetEnableUSBDump(1);
                break;
            case 26:
                mEnableUserDump = 22; //DISABLE
                mUserDumpBtnOnoff.setText("FRAMEWORK RESET RAMDUMP");
                m_ResetTest.SetEnableRAMDump(1);
                m_ResetTest.SetEnableUSBDump(1);
                break;
            // Any other value shows DISABLE and queues 22; the value as passed is still written
            // below.
            default:
                mEnableUserDump = 22; //DISABLE
                mUserDumpBtnOnoff.setText("DISABLE");
                break;
        }
        
        m_ResetTest.LogSetMode(20, enable);
    }

}
