/*
 * Activity that shows and toggles two dump flags held by ResetTest, a RAM dump flag and a USB dump
 * flag, and asks for a reboot once either has changed. onCreate reads both flags and passes each
 * through its setter. The setter writes the value back and keeps its opposite as the value the
 * next button press will write. Each press marks the screen edited, and Back on an edited screen
 * opens a dialog: Reboot restarts the device, and Cancel writes back the values read at start and
 * closes. A failed write labels both buttons UNKNOWN and opens an error dialog that closes the
 * activity.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.device.sysreset.ResetTest;

public class SetDumpMode extends Activity {
	/**
	 * Last value passed to either setter.
	 */
	private static int req_type = 0;
	private static TextView mTxtNoti;
	private static TextView mTxtRAMDump;
	private static TextView mTxtUSBDump;
	/**
	 * Value the next press writes: 0 if the last value written was 1, otherwise 1.
	 */
	private static int EnableRAMDump = 0;
	private static int EnableUSBDump = 0;
	/**
	 * Values read in onCreate, written back by Cancel.
	 */
	private static int Backup_EnableRAMDump = 0;
	private static int Backup_EnableUSBDump = 0;
	/**
	 * Becomes 1 after any button press; only then does Back open the reboot dialog.
	 */
	private static int mEdit  = 0;
	/**
	 * Status of the most recent Set call; non-zero means it failed, and Back then skips the reboot
	 * dialog.
	 */
	private static int mReturn = 0;
	private static Button mRAMDumpBtnOnoff ;
	private static Button mUSBDumpBtnOnoff ;
	private ResetTest m_ResetTest = new ResetTest();
	private AlertDialog mtestDlg;
	private AlertDialog merrDig;
	
	DialogInterface.OnClickListener mOK = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			if (dialog == mtestDlg) {
				// reboot(null) asks for a restart with no reason string.
				PowerManager pm = (PowerManager) SetDumpMode.this.getSystemService(getBaseContext().POWER_SERVICE);
	    		pm.reboot(null);
			}
		}
	};
	
	DialogInterface.OnClickListener mCancel = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			if (dialog == mtestDlg) {
				// Going through the setters restores both the stored flags and the button labels.
				setEnableRAMDump(Backup_EnableRAMDump);
        		setEnableUSBDump(Backup_EnableUSBDump);
        		finish();
			}
		}
	};
	
	public void dumpshowDlg() {
    	mtestDlg = new AlertDialog.Builder(this).setTitle("Information").setIcon(android.R.drawable.ic_dialog_alert)
    		.setPositiveButton("Reboot", mOK).setNegativeButton("Cancel", mCancel).create();
		
    	// The flags hold the opposite of the last write: if the last USB write was 1, the USB
    	// message is shown; if the USB write was 0 and the RAM write was 1, the SD card message is
    	// shown; if both were 0, the eMMC message is shown.
    	if (EnableUSBDump==0)
    		mtestDlg.setMessage("Saved USB dump mode.\nYou must reboot your phone.");
    	else 
    		{
    		if (EnableRAMDump==0)
    			mtestDlg.setMessage("Saved SD Card dump mode.\nYou must reboot your phone.");
    		else
    			mtestDlg.setMessage("Saved eMMC dump mode.\nYou must reboot your phone.");
    		}
    	mtestDlg.show();
    }

	DialogInterface.OnClickListener merrConfirm = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
	    		
			if (dialog == merrDig) {
				dialog.dismiss();
				finish();
			}
		}
	};
	
	public void errordumpshowDig() {
		merrDig = new AlertDialog.Builder(this).setTitle("- WARNING -").setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage("Error occur!!\nRetry again or Reboot the device").setPositiveButton("Confirm", merrConfirm).create();
		merrDig.show();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.setdumpmode);
		
		mTxtNoti = (TextView) findViewById(R.id.id_txt_noti);
		mTxtNoti.setText("                                      - W A R N I N G -\n"
							+ "We strongly suggest that you do not change above setting. Please be cautious before try above options on your device, this could result in loss of data or damage to the device. Acme is not responsible for any consequences of your actions. This may void your manufacturer's warranty.\n\nCopyright by Acme corporation.\nAll rights reserved." );
		mTxtNoti.setTextColor(0xFFFF0000);
        
        mTxtRAMDump = (TextView) findViewById(R.id.id_txt_ramdump);
        mRAMDumpBtnOnoff = (Button) findViewById(R.id.id_ramdump_btn_onoff);
        mRAMDumpBtnOnoff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		// Passes the stored opposite, so each press flips the flag: after a write of 1 the
        		// field is 0, so the press writes 0 and the button shows LOG DUMP MODE.
        		setEnableRAMDump(EnableRAMDump);
        		mEdit = 1;
			}
		});

        mTxtUSBDump = (TextView) findViewById(R.id.id_txt_usbdump);
        mUSBDumpBtnOnoff = (Button) findViewById(R.id.id_usbdump_btn_onoff);
        mUSBDumpBtnOnoff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		setEnableUSBDump(EnableUSBDump);
        		mEdit = 1;
			}
		});
        
        // Current flags come from ResetTest with argument 0.
        EnableRAMDump = m_ResetTest.GetEnableRAMDump(0);
        EnableUSBDump = m_ResetTest.GetEnableUSBDump(0);
        Backup_EnableRAMDump = EnableRAMDump; 
        Backup_EnableUSBDump = EnableUSBDump; 
        
        // Writes the read values back, which sets the labels and stores each opposite for the
        // first press.
        setEnableRAMDump(EnableRAMDump);
        setEnableUSBDump(EnableUSBDump);		
		// Cleared here because the field is static and may still be 1 from an earlier visit.
		mEdit = 0;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean mresult=false;
		
		if ((mReturn==0) && (keyCode == KeyEvent.KEYCODE_BACK)){
			if (mEdit == 1) {
				dumpshowDlg();
				
				// Returns without calling super, so Back does not close the screen while the
				// dialog is up.
				return mresult;
			}
		}

		return (super.onKeyDown(keyCode, event));
	}
	
    /**
     * Stores the opposite of Enable as the next value, writes Enable, and labels the button only
     * if the write returned 0.
     */
    public void setEnableRAMDump(int Enable) {
    	if (Enable == 1) EnableRAMDump=0;
    	else			 EnableRAMDump=1;
    	
    	req_type = Enable;
    	mReturn = m_ResetTest.SetEnableRAMDump(req_type); 
    	mTxtRAMDump.setText("Enable RAM Dump");
    	if (mReturn == 0)
    	    {
		    	if(Enable == 1){
		    		mRAMDumpBtnOnoff.setText("RAM/LOG DUMP MODE");
		    	} else{
		    		mRAMDumpBtnOnoff.setText("LOG DUMP MODE");
		    	}
		    }
		    else
		    {
		    	// A failure on either flag marks both buttons.
		    	mRAMDumpBtnOnoff.setText("UNKNOWN");
		    	mUSBDumpBtnOnoff.setText("UNKNOWN");
		    	errordumpshowDig();
		    }
    }

    public void setEnableUSBDump(int Enable) {
    	if (Enable == 1) EnableUSBDump=0;
    	else			 EnableUSBDump=1;
    	
    	req_type = Enable;
    	mReturn = m_ResetTest.SetEnableUSBDump(req_type);

    	mTxtUSBDump.setText("Enable USB Dump");
    	if (mReturn == 0)
    	{
	    	if(Enable == 1){
	    		mUSBDumpBtnOnoff.setText("USB DUMP MODE");
	    	} else{
	    		mUSBDumpBtnOnoff.setText("eMMC DUMP MODE");
	    	}
    	}
    	else
    	{
    		mRAMDumpBtnOnoff.setText("UNKNOWN");
	    	mUSBDumpBtnOnoff.setText("UNKNOWN");
	    	errordumpshowDig();
    	}
    }

}
