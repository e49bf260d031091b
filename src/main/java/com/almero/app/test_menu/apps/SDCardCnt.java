/*
 * Shows a dialog with the eMMC and MicroSD detection counts from ExtStorageTest and lets the user
 * reset both to zero. The activity only hosts the dialog, and both buttons finish it.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.almero.app.test_menu.R;
import com.almero.test.ExtStorageTest;

public class SDCardCnt extends Activity
{
	ExtStorageTest mExtStorageTest;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdcardcnttest);
        
        mExtStorageTest = new ExtStorageTest();
        
        // showDialog makes this a managed dialog: onCreateDialog builds it once, and
        // onPrepareDialog runs before every showing.
        showDialog(0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
	
	protected Dialog onCreateDialog(int id) {
	    Dialog d = null;
	    switch (id) {
	        case 0:
	        	// 0 = eMMC, 1 = MicroSD
	        	d = new AlertDialog.Builder(this)
		            .setTitle("Micro SD Detection Count")
		            .setMessage(String.format("eMMC:%d, MicroSD:%d", mExtStorageTest.GetDetectionCnt(0), mExtStorageTest.GetDetectionCnt(1)))
		            .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int arg1) {
		                	// Both counters are set to 0 before the activity closes.
		                	mExtStorageTest.SetDetectionCnt(0, 0);
		                	mExtStorageTest.SetDetectionCnt(1, 0);
		                	finish();
		                }
		            })
		            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int arg1) {
		                	finish();
		                }
		            })
		            .create();
		        break;
	    }
	    return d;
	}

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rereads both counts each time the dialog is shown, since the message from onCreateDialog is
     * fixed when the dialog is first built.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:
                ((AlertDialog)dialog).setMessage(String.format("eMMC:%d, MicroSD:%d", mExtStorageTest.GetDetectionCnt(0), mExtStorageTest.GetDetectionCnt(1)));
                break;
        }
    }
}
