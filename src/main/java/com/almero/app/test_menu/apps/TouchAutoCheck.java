/*
 * Runs a one-shot touch self test when created. It asks the driver for the sensor's X and Y
 * channel counts, sizes a buffer to their product, has driver command 2011 fill it, and reports
 * the returned code in a dialog. A return of 1 counts as success; any other value is shown as
 * failure. OK opens TouchReference with command 2011 in the extras, while Cancel or cancelling the
 * dialog finishes the activity.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

public class TouchAutoCheck extends Activity {


	private Sky_ctrl_drv sky_ctrl_drv;
	static int channel_x;
	static int channel_y;
	static int[] channel_read;

	static int ret_value;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sky_ctrl_drv = new Sky_ctrl_drv();
		// 2005 / 2006: sensor channel count in X / Y
		channel_x = sky_ctrl_drv.Sky_Ctrl_Touch(2005);
		channel_y = sky_ctrl_drv.Sky_Ctrl_Touch(2006);
		Log.d("TouchAutoCheck", " Sensor X: "+channel_x+" Sensor Y: "+channel_y);
		// One int per channel; for example, 15 by 27 channels gives 405 slots.
		channel_read = new int[channel_x*channel_y];

		// 2011: read channel data
		ret_value = sky_ctrl_drv.Sky_TouchConfig_debug(2011, channel_read);

		Log.d("TouchAutoCheck", " result "+ret_value);

		AlertDialog.Builder ErrorDiag = new AlertDialog.Builder(TouchAutoCheck.this);
		ErrorDiag.setTitle("Touch Self Test");
		ErrorDiag.setPositiveButton("OK", new DialogInterface.OnClickListener() {		    			
			public void onClick(DialogInterface di, int position) 
			{
				Intent intent = new Intent(TouchAutoCheck.this, TouchReference.class);
				// Passes the same command code 2011 under the "command" extra.
				intent.putExtra("command", 2011);
				startActivity(intent);
				finish();
			}
		});                         

		ErrorDiag.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});

		// Cancelling with the back key is allowed and, like Cancel, finishes the activity, so the
		// screen does not stay open without its dialog.
		ErrorDiag.setCancelable(true);
		ErrorDiag.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}});
		View view = (View) getLayoutInflater().inflate(R.layout.dlg_view, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.title);
		txtTitle.setTextSize(20);

		// Success here is a driver return of exactly 1.
		if(ret_value == 1)
		{
			txtTitle.setTextColor(Color.GREEN);
			txtTitle.setText("Touch Self Test success! Do you want to continue?");
		}
		else
		{
			txtTitle.setTextColor(Color.RED);
			txtTitle.setText("Touch Self Test fail! Do you want to continue?");
		}
		ErrorDiag.setView(view);
		ErrorDiag.show();
		ErrorDiag.create();
	}

	public void onDestroy() {
		super.onDestroy();       
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();        	
	}

}
