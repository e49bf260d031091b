/*
 * Shows the device's power-on counters read from ResetTest. onCreate writes the total count into
 * the layout and calls showDialog(0). onCreateDialog builds a non-cancelable dialog from
 * pwroncnttest_dialog with an OK button, and onPrepareDialog fills its rows each time it is shown.
 * Values 0 to 9 of GetResetCount are shown as counts (the total, then one per reason). Values 10
 * to 12 are turned into reason names through the pwr_reason table.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.device.sysreset.ResetTest;

public class PowerOnCntTest extends Activity {
	/**
	 * Single source for every number on screen; index 0 is the total power-on count.
	 */
	private ResetTest m_ResetTest = new ResetTest();
	
    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.pwroncnttest_dialog,null);

        return new AlertDialog.Builder(PowerOnCntTest.this)
            .setTitle("Power On Info!")
            .setView(textEntryView)
            .setCancelable(false)

            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.dismiss();
                }
            })
            .create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	AlertDialog alertDialog = (AlertDialog) dialog;
    	// Table order matches rows 1–9: counter 1 is HW_RESET at pwr_reason[0], through counter 9,
    	// WATCH_DOG, at pwr_reason[8].
    	String pwr_reason[] = {"HW_RESET","SMPL","RTC_ALARM","CABLE_IN","USB_CHG","PON1","CABLE_PWR","KPD_PWRON","WATCH_DOG"};


    	TextView text_name = (TextView) alertDialog.findViewById(R.id.reset_name0);
    	text_name.setText("Total Power On ");
    	
    	TextView text_data = (TextView) alertDialog.findViewById(R.id.reset_data0);
    	// Appending " " turns the int count into the displayed text.
    	text_data.setText(m_ResetTest.GetResetCount(0) + " ");

		TextView text_name1 = (TextView) alertDialog.findViewById(R.id.reset_name1);
		text_name1.setText("  1.HW_RESET");
		
		TextView text_data1 = (TextView) alertDialog.findViewById(R.id.reset_data1);
		text_data1.setText(m_ResetTest.GetResetCount(1) + " ");

		TextView text_name2 = (TextView) alertDialog.findViewById(R.id.reset_name2);
		text_name2.setText("  2.SMPL");
		
		TextView text_data2 = (TextView) alertDialog.findViewById(R.id.reset_data2);
		text_data2.setText(m_ResetTest.GetResetCount(2) + " ");

		TextView text_name3 = (TextView) alertDialog.findViewById(R.id.reset_name3);
		text_name3.setText("  3.RTC_ALARM");
		
		TextView text_data3 = (TextView) alertDialog.findViewById(R.id.reset_data3);
		text_data3.setText(m_ResetTest.GetResetCount(3) + " ");

		TextView text_name4 = (TextView) alertDialog.findViewById(R.id.reset_name4);
		text_name4.setText("  4.CABLE_IN");
		
		TextView text_data4 = (TextView) alertDialog.findViewById(R.id.reset_data4);
		text_data4.setText(m_ResetTest.GetResetCount(4) + " ");

		TextView text_name5 = (TextView) alertDialog.findViewById(R.id.reset_name5);
		text_name5.setText("  5.USB_CHG");
		
		TextView text_data5 = (TextView) alertDialog.findViewById(R.id.reset_data5);
		text_data5.setText(m_ResetTest.GetResetCount(5) + " ");

		TextView text_name6 = (TextView) alertDialog.findViewById(R.id.reset_name6);
		text_name6.setText("  6.PON1");
		
		TextView text_data6 = (TextView) alertDialog.findViewById(R.id.reset_data6);
		text_data6.setText(m_ResetTest.GetResetCount(6) + " ");

		TextView text_name7 = (TextView) alertDialog.findViewById(R.id.reset_name7);
		text_name7.setText("  7.CABLE_PWR");
		
		TextView text_data7 = (TextView) alertDialog.findViewById(R.id.reset_data7);
		text_data7.setText(m_ResetTest.GetResetCount(7) + " ");

		TextView text_name8 = (TextView) alertDialog.findViewById(R.id.reset_name8);
		text_name8.setText("  8.KPD_PWRON");
		
		TextView text_data8 = (TextView) alertDialog.findViewById(R.id.reset_data8);
		text_data8.setText(m_ResetTest.GetResetCount(8) + " ");

		TextView text_name9 = (TextView) alertDialog.findViewById(R.id.reset_name9);
		text_name9.setText("  9.WATCH_DOG");
		
		TextView text_data9 = (TextView) alertDialog.findViewById(R.id.reset_data9);
		text_data9.setText(m_ResetTest.GetResetCount(9) + " ");

		
		TextView text_name11 = (TextView) alertDialog.findViewById(R.id.reset_name11);
		text_name11.setText("Latest PWR On Reason");
		
		TextView text_data11 = (TextView) alertDialog.findViewById(R.id.reset_data11);
		// Here GetResetCount returns a reason code, not a count, and it indexes pwr_reason. It is
		// expected in 0–8; for example, 2 shows RTC_ALARM.
		text_data11.setText(pwr_reason[m_ResetTest.GetResetCount(10)] + " ");

		TextView text_name12 = (TextView) alertDialog.findViewById(R.id.reset_name12);
		text_name12.setText("2nd Last PWR On Reason");
		
		TextView text_data12 = (TextView) alertDialog.findViewById(R.id.reset_data12);
		// Same lookup for the two earlier reasons, kept at indexes 11 and 12.
		text_data12.setText(pwr_reason[m_ResetTest.GetResetCount(11)] + " ");

		TextView text_name13 = (TextView) alertDialog.findViewById(R.id.reset_name13);
		text_name13.setText("3rd Last PWR On Reason");
		
		TextView text_data13 = (TextView) alertDialog.findViewById(R.id.reset_data13);
		text_data13.setText(pwr_reason[m_ResetTest.GetResetCount(12)] + " ");

    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		int cnt=0;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poweroncnttest);
		
		// The same total appears in the dialog's first row.
		cnt = m_ResetTest.GetResetCount(0);
		TextView pwron = (TextView) findViewById(R.id.PowerOnCnt);
		String s = "Power On Count:" + cnt;
		
		pwron.setText(s);
		
		// Creates the dialog on the first call, then runs onPrepareDialog before showing it.
		showDialog(0);
		
	}
}
