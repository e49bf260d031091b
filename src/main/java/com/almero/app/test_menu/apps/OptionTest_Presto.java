/*
 * A list activity with four fixed test rows (Repair Mode, RF CAL Check, GPS, WiFi Test) that
 * starts the chosen test on a tap and records visits in an index array passed in and returned
 * through its intent. Because nothing is filtered, list positions equal table rows. ShowList
 * builds the rows and re-marks those already visited. A tap marks its row, updates the count and
 * completion flag, and starts the test. Lifecycle callbacks cancel vibration, and Back returns the
 * state with RESULT_OK.
 */
package com.almero.app.test_menu.apps;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.test_menu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionTest_Presto extends ListActivity
{
        
	/**
	 * 1 once the visited count reaches the row count (4), else 0; returned on Back.
	 */
	private static int nTestComplete;
	private int nRepairModeComplete;
	
	private int nMenuKeyCnt;

	private static int nSelOptionMenuNum = 0;
	/**
	 * Shared with the caller through the "nSelIndex" extra; 1 at a position means that row was
	 * visited.
	 */
	private static int[] nSelOptionMenuIndex;
    private int vibOn;
    
    private Vibrator vib;
	private Intent mIntent;
    private TestMenuAdapter mTestMnuAdapter;

    /**
     * Sets the counters and flags before onCreate runs.
     */
    public OptionTest_Presto()
    {
        nRepairModeComplete         = 0;
	    nMenuKeyCnt                 = 0;
        vibOn                       = 0;
    }
    public void ShowList() 
    {
        final int iOptionMnuRepairMode          = 0;
        final int iOptionMnuRFCalCheck          = 1;
        final int iOptionMnuGPS                 = 2;
        final int iOptionMnuWiFiTest            = 3;
        final int iOptionMnuLastIndex           = 3;

        String[][] TestOptionMenu = 
        { 
                { 
                  "Repair Mode", 
                  "com.almero.app.test_menu", 
                  "com.almero.app.test_menu.apps.RF4648Test"
                  },
                { 
                    "RF CAL Check", 
                    "com.almero.app.test_menu", 
                    "com.almero.app.test_menu.apps.RFCalDoneTest"
                    },
                { 
                    "GPS", 
                    "com.almero.app.test_menu", 
                    "com.almero.app.test_menu.apps.GPSTest"
                    },
                { 
                   "WiFi Test", 
                   "com.almero.app.test_menu", 
                   "com.almero.app.test_menu.apps.WiFiLevelTest"
                   },   
        };
        
    	iOptionMenuListLength = TestOptionMenu.length;
      	



        mIntent = getIntent();
     
        // The caller must pass an array with at least four entries; both the restore loop and
        // onListItemClick index it directly.
        nSelOptionMenuIndex = mIntent.getIntArrayExtra("nSelIndex");
        nSelOptionMenuNum = mIntent.getIntExtra("nSelNum", 0);

  	   List<Map<String, ?>> myData = new ArrayList<Map<String, ?>>();
  	   
        mTestMnuAdapter = new TestMenuAdapter(this,
            myData,
            R.layout.functest_menu,
            new String[] { "title" },
            new int[] { R.id.text1 }); 

        for(int i = 0; i < iOptionMenuListLength; i++)
        {              
           final Map<String, Object> item 	= new HashMap<String, Object>();

           Intent submenuIntent 	= new Intent();

    	   submenuIntent.setClassName(TestOptionMenu[i][1], TestOptionMenu[i][2]);
           
           item.put("title", TestOptionMenu[i][0]);
           item.put("intent", submenuIntent);
        	  
           myData.add(item);
        }
    	    
        // Re-marks rows the caller already recorded as visited, so they draw red.
        for(int i = 0; i < iOptionMenuListLength; i++)
        {
            if(nSelOptionMenuIndex[i] == 1)
            {
				mTestMnuAdapter.setCheck(i, true);
            }
        }
    	    
  	    // For example, nSelNum 4 means all four rows were visited, so the flag is 1; 3 leaves it
  	    // 0.
  	    if(nSelOptionMenuNum == iOptionMenuListLength)
  	    {
			nTestComplete = 1;
  	    }else
  	    {
			nTestComplete = 0;

  	    }
		
        setListAdapter(mTestMnuAdapter);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ShowList();
       
        setEnableHoldKey(0);
        

        vibOn= 0;
        vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        nMenuKeyCnt = 0;
    }    

    /**
     * Nonzero vibrates for Integer.MAX_VALUE milliseconds until cancelled; every lifecycle
     * callback here passes 0.
     */
    private void playVib(int on)
    {
        if(on == 0) {
            vib.cancel();        
        } else {
             vib.vibrate(Integer.MAX_VALUE);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {        
        Intent intent = (Intent) ((Map) l.getItemAtPosition(position)).get("intent");
        
        // Only the first tap on a row counts, so repeated taps cannot push nSelOptionMenuNum past
        // the row count.
        if(nSelOptionMenuIndex[position] == 0) 
		{
			nSelOptionMenuIndex[position] = 1;
			nSelOptionMenuNum++;

			if (nSelOptionMenuNum ==  iOptionMenuListLength)
				nTestComplete = 1;

			else
				nTestComplete = 0;
		}
    	
    	// Position 0 is Repair Mode, which also sets nRepairModeComplete; every row is marked and
    	// started the same way.
    	switch(position)
    	{   
        	case 0:
        		nRepairModeComplete = 1;
        		mTestMnuAdapter.setCheck(position, true);
        		startActivity(intent);
        		break;
        	
        	default:
        		mTestMnuAdapter.setCheck(position, true);
        		startActivity(intent);
        		
        		break;
    	}   
        // Redraws so the newly marked row turns red.
        mTestMnuAdapter.notifyDataSetChanged();
    }
    
    private void setEnableHoldKey(int en)
    {
    }

    @Override
    protected  void  onResume ()
    {

        vibOn = 0;

        playVib(vibOn);

        setEnableHoldKey(0);
        
        super.onResume();   
    }
 

    @Override
    protected  void  onPause ()
    {

    	
        vibOn = 0;

        playVib(vibOn);
        
        setEnableHoldKey(1);
        
        super.onPause();
    }

    @Override
    public void onStop()
    {
        
        vibOn = 0;

        playVib(vibOn);

        super.onStop();
    }

    @Override
    public void onDestroy() 
    {
        
        vibOn = 0;
        playVib(vibOn);

        setEnableHoldKey(1);
     
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
             // Home is consumed and does nothing.
             case KeyEvent.KEYCODE_HOME:
                 return true;

             case KeyEvent.KEYCODE_MENU:
             {
                // The count rises on presses 1 to 5; the 6th press, with the count at 5, opens
                // DownloadHistoryTest and resets it to 0.
                if(nMenuKeyCnt < 5)
                    nMenuKeyCnt++;
                else {    
                    Intent intent = new Intent();
                    intent.setClassName("com.almero.app.test_menu", "com.almero.app.test_menu.apps.DownloadHistoryTest");
                    startActivity(intent);
                    nMenuKeyCnt = 0;
                }                    
             }
             return true;

            // Writes the visited array, count and both flags into the launching intent and returns
            // it as the result before finishing.
            case KeyEvent.KEYCODE_BACK:
            	mIntent.putExtra("nSelIndex", nSelOptionMenuIndex);
                mIntent.putExtra("nSelNum", nSelOptionMenuNum);
                mIntent.putExtra("nTestComplete", nTestComplete);
                mIntent.putExtra("nRepairModeComplete", nRepairModeComplete);
                setResult(RESULT_OK, mIntent);
            	this.finish();
                
                break;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Draws checked positions in red and the rest in white.
     */
    public class TestMenuAdapter extends SimpleAdapter
    {
        /**
         * Keyed by list position; unset positions read as false.
         */
        SparseBooleanArray mCheckedItems = new SparseBooleanArray();

	    public TestMenuAdapter(Context context, List<? extends Map<String,?>> listData, int resource, String[] from, int[] to)
	    {
	        super(context, listData, resource, from, to);
	    }

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		View view = super.getView(position, convertView, parent);

    		TextView tv = (TextView) view.findViewById(R.id.text1);
            if(mCheckedItems.get(position) == true)
            {
                tv.setTextColor(0xFFFF0000);
            }else
            {
                tv.setTextColor(0xFFFFFFFF);
            }

    		return view;
    	}
    	
    	public void setCheck(int position, boolean inChecked)
        {
            mCheckedItems.put(position, inChecked);
        }
    }
    /**
     * Set in ShowList from the table length and used by onListItemClick to judge completion.
     */
    private int iOptionMenuListLength;
    
    
}
