/*
 * Checks touch reference values against limits supplied by the driver and reports pass or fail in
 * a dialog. It reads the X and Y channel counts and fills a buffer through driver command 2011. It
 * then scans xsize*ysize values, counting each one outside the min and max given by commands 2012
 * and 2013. One more failure is added if the spread between the highest and lowest reading exceeds
 * 4000, and a count of zero is a pass. OK opens TouchReference, while Cancel or back finishes the
 * activity.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

public class TouchAutoCheck_reference extends Activity {

	private Sky_ctrl_drv sky_ctrl_drv;
	public int xsize;
	public int ysize;
	public String mModelName;

	static int[] channel_read;
	public int maxValue;
	public int minValue;
	public int checkMaxValue;
	public int checkMinValue;
	public int touch_reference;
	static int ret_value;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sky_ctrl_drv = new Sky_ctrl_drv();
		mModelName = SystemProperties.get("ro.product.device");

		Log.d("TouchReference", "mModelName : " + mModelName);

		ret_value = 0;
		touch_reference = 0;

		// 2005 / 2006: sensor channel count in X / Y
		xsize = sky_ctrl_drv.Sky_Ctrl_Touch(2005);
		ysize = sky_ctrl_drv.Sky_Ctrl_Touch(2006);
		Log.d("onCreate", "xsize : "+xsize+" ysize: "+ysize);

		// The listed device names get a fixed 540-int buffer, which the scan below reads as rows
		// of 18 slots. All other names get a packed xsize*ysize buffer.
		if(mModelName.equalsIgnoreCase("ef56s") || mModelName.equalsIgnoreCase("ef57k") ||
				mModelName.equalsIgnoreCase("ef58l") || mModelName.equalsIgnoreCase("ef59s") ||
				mModelName.equalsIgnoreCase("ef59k") || mModelName.equalsIgnoreCase("ef59l") ||
				mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") ||
				mModelName.equalsIgnoreCase("ef62l") || mModelName.equalsIgnoreCase("ef65s"))
			channel_read = new int[540];
		else if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l"))
			channel_read = new int[xsize*ysize];		
		else
		{
			channel_read = new int[xsize*ysize];
		}

		// 2011: read channel data
		sky_ctrl_drv.Sky_TouchConfig_debug(2011, channel_read);

		// 2012 / 2013: allowed reference min / max
		minValue = sky_ctrl_drv.Sky_Ctrl_Touch(2012);
		maxValue = sky_ctrl_drv.Sky_Ctrl_Touch(2013);
		// The running extremes start at the opposite limits, so an in-range reading moves both to
		// itself. For example, with limits 100..900 a single reading of 500 sets both to 500.
		checkMinValue = maxValue;
		checkMaxValue = minValue;

		// touch_reference is the buffer index while i only counts readings, because for the listed
		// models the index skips padding slots.
		for(int i=0; i<(xsize*ysize); i++) {
			// Each reading outside the limits adds one to ret_value, so it ends as the number of
			// bad channels plus any spread failure.
			if(channel_read[touch_reference] > maxValue || channel_read[touch_reference] < minValue) {
				ret_value++;
			}

			if(channel_read[touch_reference] > checkMaxValue)
				checkMaxValue = channel_read[touch_reference];

			if(channel_read[touch_reference] < checkMinValue)
				checkMinValue = channel_read[touch_reference];

			touch_reference++;
			// For the listed models only the first ysize slots of each 18-slot row are read. With
			// ysize 16, reaching index 16 gives 16 % 18 = 16 >= 16, so the index jumps by 2 to 18,
			// the start of the next row.
			if((mModelName.equalsIgnoreCase("ef56s") || mModelName.equalsIgnoreCase("ef57k") ||
					mModelName.equalsIgnoreCase("ef58l") || mModelName.equalsIgnoreCase("ef59s") ||
					mModelName.equalsIgnoreCase("ef59k") || mModelName.equalsIgnoreCase("ef59l") ||
					mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") ||
					mModelName.equalsIgnoreCase("ef62l") || mModelName.equalsIgnoreCase("ef65s")) &&
					touch_reference % 18 >= ysize)
				touch_reference += (18-ysize);
		}

		// Even when every reading is in range, a max-minus-min spread above 4000 fails the test.
		if(checkMaxValue-checkMinValue > 4000)
		{
			Log.d("TOUCH_AUTO_CHECK", "Touch Reference difference value is error");
			ret_value++;
		}

		Log.d("TOUCH_AUTO_CHECK", " minValue: "+minValue+" maxValue: "+maxValue+" ret_val: "+ret_value+ "checkMaxValue : "+checkMaxValue +
				"checkMinValue : "+checkMinValue);




		AlertDialog.Builder ErrorDiag = new AlertDialog.Builder(TouchAutoCheck_reference.this);
		ErrorDiag.setTitle("Touch Self Test");
		ErrorDiag.setPositiveButton("OK", new DialogInterface.OnClickListener() {		    			
			public void onClick(DialogInterface di, int position) 
			{
				Intent intent = new Intent(TouchAutoCheck_reference.this, TouchReference.class);
				startActivity(intent);
				finish();
			}
		});                         

		ErrorDiag.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});

		ErrorDiag.setCancelable(true);
		ErrorDiag.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}});
		View view = (View) getLayoutInflater().inflate(R.layout.dlg_view, null);
		TextView txtTitle = (TextView) view.findViewById(R.id.title);
		txtTitle.setTextSize(20);

		// Unlike TouchAutoCheck, success here means zero counted failures rather than a driver
		// return of 1.
		if(ret_value == 0)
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
