/*
 * Shows a four-entry menu. Tapping an entry reads a system property into hexVal (entry 1 uses a
 * fixed "NOT SUPPORTED") and replaces the whole content view with a MyView that draws that text.
 * Volume up counts presses in the static nCount, and the sixth press opens a hidden screen (case
 * 4) that also fills hexVal_date and draws both lines in red. MyView reads hexVal and hexVal_date
 * from the outer activity when it draws, so ShowVersion must set them before installing the view.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almero.app.test_menu.R;

import java.util.ArrayList;

public class SWVersionChecksum extends Activity {

	String hexVal;
	String hexVal_date;
	/**
	 * Static, so the count is shared by all instances and outlives a single activity; onCreate
	 * resets it to 0.
	 */
	static int nCount = 0;
	
	private AdapterView.OnItemClickListener swversion = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) 
		{
			int checksum_value = 0;
			// The list position passes straight through, so row i selects ShowVersion case i.
			// checksum_value is always 0 and ShowVersion does not read it.
			switch (position) 
			{
            	case 0:
            		ShowVersion(position, checksum_value);
                    break;
            	case 1:
            		ShowVersion(position, checksum_value);
            		break;
            	case 2:
            		ShowVersion(position, checksum_value);
            		break;
            	case 3:
            		ShowVersion(position, checksum_value);
            		break;
			}	
		}

	};
	
	private static String getString(String property) {
        return SystemProperties.get(property);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_layout);
		String[] menulist = {"SW VERSION", "SW CHECKSUM", "ACPU PVS", "PMIC REV"};
		
		int menucnt = 4;
		nCount=0;

		
		ListView showversionListView = (ListView) findViewById(R.id.ListView0);
		ArrayList<String> items = new ArrayList<String>();
		ArrayAdapter<String> adpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);
		showversionListView.setAdapter(adpt);

		// The order of menulist fixes the row positions that onItemClick maps to ShowVersion cases
		// 0 to 3.
		for (int i = 0; i < menucnt; i++) {
			items.add(i, menulist[i]);
		}

		showversionListView.setOnItemClickListener(swversion);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int checksum_value = 0;
		boolean returnValue = true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:			
				// Hidden detailed version screen after repeated presses
				if (nCount < 5) {
					nCount++;
				} else {
					ShowVersion(4,checksum_value);
					nCount=0;
				}
				break;
			default:
				// Every key except volume up gets the default Activity handling.
				returnValue = super.onKeyDown(keyCode, event);
				break;
		}
		return returnValue;
		
	}

	private void ShowVersion(int value, int checksum) {
		switch (value) 
		{
        	case 0:
        		hexVal = getString("ro.product.baseband_ver") + "   " + getString("ro.product.hw_rev");
                break;
        	case 1:
        		hexVal = "NOT SUPPORTED";
        		break;
        	case 2:
        		hexVal = getString("ro.product.acpu_pvs");
        		break;
        	case 3:
        		hexVal = getString("ro.product.trim");
                break;
        	case 4:
        		hexVal = "SW VERSION:" + getString("ro.product.software_ver_detail");
        		hexVal_date = "Date:" + getString("ro.build.date");
                break;
		}

		// Setting a new content view discards the list, so the activity keeps showing the drawn
		// text until it ends.
		setContentView(new MyView(this, value));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	public class MyView extends View {

		private int text_color;
		private Paint mPaint;
		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Path mPath;

		/**
		 * The second argument is the ShowVersion case number, not a colour; onDraw uses the value
		 * 4 to pick red and to add the date line. mPath starts empty, so drawing it adds nothing.
		 */
		public MyView(Context c, int color) {
			super(c);
			text_color = color;
			mBitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mPath = new Path();
			mPaint = new Paint();
		}

		protected void onDraw(Canvas canvas) 
		{
			Paint madePaint = new Paint(); 
			
			madePaint.setAntiAlias(true);
			madePaint.setDither(true);
			canvas.drawColor(0xFF000000);					
			canvas.drawPath(mPath, mPaint);

			if(text_color == 4) madePaint.setColor(Color.RED);
			else 				madePaint.setColor(Color.WHITE);
			
			madePaint.setStyle(Paint.Style.STROKE);
			madePaint.setStrokeJoin(Paint.Join.ROUND);
			madePaint.setStrokeCap(Paint.Cap.ROUND);
			madePaint.setStrokeWidth(2);
			madePaint.setTextSize(35);
			// Text size is 35 with baselines at y 30 and y 90, 10 px from the left. hexVal_date is
			// drawn only for case 4, the only case that sets it.
			canvas.drawText(hexVal, 10, 30, madePaint);
			if(text_color == 4) canvas.drawText(hexVal_date, 10, 90, madePaint);
		}
	}
}
