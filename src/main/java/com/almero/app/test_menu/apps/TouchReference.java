/*
 * Builds a grid of one text cell per touch channel and refreshes it about once a second with raw
 * readings from the Sky_ctrl_drv driver. onCreate reads the grid size, allocates the shared
 * channel buffer, lays the cells out to fit the screen and starts a Handler-posted task. onResume
 * restarts that task, and onPause and the back or volume-down keys stop it. Each tick, updateCells
 * pulls new readings and the driver's allowed range, then colours the cells. Several rules depend
 * on the device model read from the system properties: buffer size, screen height, reordering of
 * the readings and skipping of channels.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

import java.util.ArrayList;

public class TouchReference extends Activity {
    View rootView;
    ArrayList<TextView> cellList;
    private int xsize;
    private int ysize;
    /**
     * Static, so it is shared by every instance; it is reallocated in each onCreate and refilled
     * by the driver on every tick.
     */
    static int[] channel_read;
    /**
     * Holds two values filled by the driver with code 2015: index 0 is shown as the error type and
     * index 1 as the sense value.
     */
    static int[] ito_check;

    private Handler mHandler = new Handler();
    long mStartTime;
    TextView ito_check_view;
	TextView ito_sense_view;

    private int command;
    private Sky_ctrl_drv sky_ctrl_drv;
    public String mModelName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touch_reference);
        mModelName = SystemProperties.get("ro.product.device");
        Log.d("TouchReference", "mModelName : "+mModelName);

            // The model name is compared with equalsIgnoreCase in many places, so it must not be
            // null.
            if(mModelName == null) {
                mModelName = "UNKNOWN";
            }

	    sky_ctrl_drv = new Sky_ctrl_drv();
        TableLayout table = (TableLayout)findViewById(R.id.TableLayout);

        command = getIntent().getIntExtra("command", 0);
        // Every buffer size, cell count and loop bound below derives from these two driver values;
        // if either is 0, no cells are built and no layout division runs.
        xsize = sky_ctrl_drv.Sky_Ctrl_Touch(2005);
        ysize = sky_ctrl_drv.Sky_Ctrl_Touch(2006);

        Log.d("onCreate", "xsize : " + xsize + " ysize: " +ysize);

        // These models get a fixed-size buffer rather than xsize*ysize, because their readings are
        // laid out with a stride of 18 per row, which updateCells skips through.
        if (mModelName.equalsIgnoreCase("ef56s") ||
	            mModelName.equalsIgnoreCase("ef57k") ||
	            mModelName.equalsIgnoreCase("ef58l") ||
	            mModelName.equalsIgnoreCase("ef59s") ||
	            mModelName.equalsIgnoreCase("ef59k") ||
	            mModelName.equalsIgnoreCase("ef59l") ||
	            mModelName.equalsIgnoreCase("ef60s") ||
	            mModelName.equalsIgnoreCase("ef61k") ||
	            mModelName.equalsIgnoreCase("ef62l") ||
	            mModelName.equalsIgnoreCase("ef65s")
	     ) {
                channel_read = new int[540];
        }

        else{
            // Only these three models show the two check views and have their readings transposed
            // by cross_data on every tick.
            if (mModelName.equalsIgnoreCase("ef63s") ||
                    mModelName.equalsIgnoreCase("ef63k") ||
                    mModelName.equalsIgnoreCase("ef63l")) {
                channel_read = new int[xsize * ysize];
                ito_check = new int[2];
                ito_check_view = (TextView) findViewById(R.id.touch_ito_check);
                ito_check_view.setVisibility(View.VISIBLE);
                ito_sense_view = (TextView) findViewById(R.id.touch_ito_sense);
                ito_sense_view.setVisibility(View.VISIBLE);

                sky_ctrl_drv.Sky_TouchConfig_debug(2015, ito_check);
                Log.d("onCreate", "ito_check : " + ito_check[0] + " ito_sense: " + ito_check[1]);

                ito_check_view.setText("Type of Error : " + Integer.toString(ito_check[0]));
                ito_sense_view.setText("Sense : " + Integer.toString(ito_check[1]));
            }
            else {
                channel_read = new int[xsize * ysize];
            }
        }
            
        //build array list of text views to hold data
        cellList = new ArrayList<TextView>(xsize * ysize);
        // Cells are stored in the same flat order in which updateCells writes values, so cell i
        // shows the i-th value that was read.
        for (int i = 0; i < xsize*ysize; i++) {
            TextView tv = new TextView(this);
            cellList.add(tv);
        }
        Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height;
		// These models use a fixed height instead of the display height reported by the system.
		if (mModelName.equalsIgnoreCase("ef47s") ||
			mModelName.equalsIgnoreCase("ef45k") ||
			mModelName.equalsIgnoreCase("ef46l")){
			height = 1280;
		}
		else if(mModelName.equalsIgnoreCase("oscar")){
			height = 960;
		}
		else if(mModelName.equalsIgnoreCase("starq")){
			height = 800;
		}
		else {
			height = display.getHeight();
		}

        Log.d("onCreate", "width : " + width + " height: " +height);

        // Puts the longer dimension down the screen; with xsize 10, ysize 18, width 720 and height
        // 1280 this gives 18 rows of 10 cells, each 72 by 71 pixels.
        if (ysize > xsize) {
            for(int i = 0; i < ysize; i++) {
                TableRow tableRow = new TableRow(this);
                for(int j = 0; j < xsize; j++) {
                    tableRow.addView(cellList.get(xsize * i + j), width/xsize, height/ysize);
                }
                table.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));            
            }
        }
        else {
            for(int i = 0; i < xsize; i++) {
                TableRow tableRow = new TableRow(this);
                for(int j = 0; j < ysize; j++) {
                    tableRow.addView(cellList.get(ysize * i + j), width/ysize, height/xsize);
                }
                table.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));            
            }
        }
        
        mStartTime = System.currentTimeMillis();
        // removeCallbacks before postDelayed keeps only one pending copy of the task, since
        // onResume, which runs right after onCreate, posts it again.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // Stops polling while the screen is not visible; onResume schedules it again.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    protected void onResume(){
        super.onResume();
        
        mStartTime = System.currentTimeMillis();
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Stop update
            mHandler.removeCallbacks(mUpdateTimeTask);
            finish();
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            break;
        }
        // Returning true consumes every key, so volume up and any other key do nothing; only back
        // and volume down close the screen.
        return true;
    }

    /**Task that updates the view periodically to ask for raw channel data.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
       
        int minValue = 0;
        int maxValue = 0;

        // Reads the panel once, then reposts itself, so the task keeps running until
        // removeCallbacks is called.
        public void run() {
            final long start = mStartTime;
            long millis = SystemClock.uptimeMillis() - start;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds     = seconds % 60;
            updateCells();
            // minutes*60+seconds is just the truncated whole seconds, so the next run lands on the
            // next whole second after mStartTime; for example, millis 2300 gives seconds 2 and a
            // post at mStartTime + 3000.
            mHandler.postAtTime(this, start + (((minutes * 60) + seconds + 1) * 1000L));
        }

        // Transposes channel_read from column-major to row-major order.
        private void cross_data()
        {
            int temp_data[];
            temp_data = new int[xsize*ysize];
            for(int i = 0; i < xsize*ysize; i++) {
                temp_data[i] = channel_read[i];
            }

            // Example with xsize 3 and ysize 2: i 0, j 1 copies temp_data[2] into channel_read[1],
            // so each column read from the driver becomes a row.
            for(int i = 0; i < ysize; i++){
                for(int j = 0; j < xsize; j++){
                    channel_read[xsize*i+j] = temp_data[ysize*j+i];
                }
            }
        }

        private void updateCells() {
            int mCellCnt = 0;
            int reference_check_error_flag = 0;
            
            // The readings must be fetched before the range codes 2012 and 2013 are read and
            // before the scan, because both passes below work on this buffer.
            sky_ctrl_drv.Sky_TouchConfig_debug(2011, channel_read);
            minValue = sky_ctrl_drv.Sky_Ctrl_Touch(2012);
            maxValue = sky_ctrl_drv.Sky_Ctrl_Touch(2013);
            // The seeds are swapped on purpose: the observed maximum starts at the allowed minimum
            // and the observed minimum at the allowed maximum, so any reading outside the allowed
            // range replaces them.
            int checkMinValue = maxValue;
            int checkMaxValue = minValue;

            if (mModelName.equalsIgnoreCase("ef63s") ||
                    mModelName.equalsIgnoreCase("ef63k") ||
                    mModelName.equalsIgnoreCase("ef63l")) {
                cross_data();
            }

            // mCellCnt indexes the buffer separately from i, so that the 18-stride models can skip
            // past unused slots while i still counts visible cells.
            for (int i = 0; i < xsize*ysize; i++) {
                if(channel_read[mCellCnt] > checkMaxValue) {
                    checkMaxValue = channel_read[mCellCnt];
                }
                if(channel_read[mCellCnt] < checkMinValue) {
                    checkMinValue = channel_read[mCellCnt];
                }
                mCellCnt++;
                // these models report rows of 18 channels; skip the unused ones past ysize
                if (mModelName.equalsIgnoreCase("ef56s") ||
	                mModelName.equalsIgnoreCase("ef57k") ||
	                mModelName.equalsIgnoreCase("ef58l") ||
	                mModelName.equalsIgnoreCase("ef59s") ||
	                mModelName.equalsIgnoreCase("ef59k") ||
	                mModelName.equalsIgnoreCase("ef59l") ||
	                mModelName.equalsIgnoreCase("ef60s") ||
	                mModelName.equalsIgnoreCase("ef61k") ||
	                mModelName.equalsIgnoreCase("ef62l") ||
	                mModelName.equalsIgnoreCase("ef65s")) {
                    // With ysize 12, once mCellCnt reaches 12, 12 % 18 is at least 12, so it jumps
                    // by 6 to 18, the start of the next row.
                    if ((mCellCnt % 18) >= ysize) {
                        mCellCnt += 18-ysize;
                    }
                }
            }
            mCellCnt = 0;

            // A spread of more than 4000 between the highest and lowest readings flags the panel,
            // for example readings from 1000 to 5200.
            if((checkMaxValue - checkMinValue) > 4000) {
                reference_check_error_flag = 1;
            }
            Log.d("TOUCH_REF", "command : " + command +" minValue: " + minValue + " maxValue: " + maxValue + "checkMaxValue : " + checkMaxValue + " checkMinValue : " + checkMinValue);

            for (int i = 0; i < xsize*ysize; i++) {
                TextView tv = cellList.get(i);
                // mCellCnt walks the buffer with the same skipping as the scan above, so each cell
                // gets the value whose extremes were measured.
                int value = channel_read[mCellCnt];
                // %5d pads each number to five characters so that cell widths stay even.
                tv.setText(""+String.format("%5d",(value/1)));

                tv.setTextSize(8);
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                
                // A reading outside the driver's range is shown in red.
                if (value < minValue  ||  value > maxValue) {
                	tv.setBackgroundColor(Color.RED);
                }

                if ( reference_check_error_flag == 1) {
                    // When the spread is too wide, only the cells that hold the extreme values are
                    // marked, and every cell that matches an extreme is marked.
                    if (channel_read[mCellCnt] == checkMaxValue || channel_read[mCellCnt] == checkMinValue) {
                        tv.setBackgroundColor(Color.RED);
                    }
                }
                mCellCnt++;
                if (mModelName.equalsIgnoreCase("ef56s") ||
	                mModelName.equalsIgnoreCase("ef57k") ||
	                mModelName.equalsIgnoreCase("ef58l") ||
	                mModelName.equalsIgnoreCase("ef59s") ||
	                mModelName.equalsIgnoreCase("ef59k") ||
	                mModelName.equalsIgnoreCase("ef59l") ||
	                mModelName.equalsIgnoreCase("ef60s") ||
	                mModelName.equalsIgnoreCase("ef61k") ||
	                mModelName.equalsIgnoreCase("ef62l") ||
	                mModelName.equalsIgnoreCase("ef65s")) {
                    if ((mCellCnt % 18) >= ysize) {
                        mCellCnt += 18-ysize;
                    }
                }
            }
        }

    };
}
