/*
 * A list activity that shows a menu of factory test screens, starts the chosen one on a tap, and
 * tracks which rows have been visited in an index array that arrives and leaves through its
 * intent. ShowList builds the rows from a table, filtered by model name and a shown flag, and
 * re-marks rows flagged in the caller's "nSelIndex" extra. A tap marks its row, updates the
 * visited count and completion flag, then starts the test. The Camera row is started for a result,
 * and the selection state it returns is kept for its next launch. Lifecycle callbacks stop
 * vibration and turn the LED off on starq, onDestroy restores the voice-call volume raised in
 * onCreate on two models, and Back hands the state back with RESULT_OK.
 */
package com.almero.app.test_menu.apps;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionTestForAuto extends ListActivity
{
    /**
     * 1 when every shown row has been visited (visited count equals the row count), else 0; sent
     * back to the caller on Back.
     */
    private static int nTestComplete;
    /**
     * Set to 1 once the Repair Mode row is tapped and returned on Back; it is never reset to 0.
     */
    private int nRepairModeComplete = 0;
    private static int nSelOptionMenuNum = 0;
    /**
     * One entry per shown row, indexed by list position rather than by table row, because filtered
     * rows leave no gap; 1 means visited.
     */
    private static int[] nSelOptionMenuIndex;

    private Intent mIntent;
    private TestMenuAdapter mTestMnuAdapter;
    private List<Map<String, ?>> MenuListMap;

    /**
     * 0 is off, 1 or 2 is the value passed to playled_on; Sub LED and Upper LED share it.
     */
    private int ledOn;
    
    private int vibOn;
    private Vibrator vib;
    /**
     * Counts volume-up presses toward opening the download-history screen.
     */
    private int nMenuKeyCnt;
    
    private MediaPlayer mp = null;
    private AudioManager mAudioManager;
    /**
     * Voice-call volume saved in onCreate and put back in onDestroy.
     */
    private int media_curr_vol;
    private int media_max_vol;
    
    private int iOptionMenuListLength;
    public String mModelName;
    
    private static Sky_ctrl_drv mSkyCtrlDrv;
    
    /**
     * Selection state for the camera submenu: passed to it on launch and replaced by whatever it
     * returns.
     */
    private static int[] nSelCameraIndex;
    private static int nSelCameraNum;
    /**
     * List position of the Camera row, recorded on launch so onActivityResult knows which row to
     * mark.
     */
    private static int mCarmeraListIndex;
    
    public void ShowList() 
    {
        // Columns are title, package, class name, and a "YES"/"NO" flag; rows flagged "NO" are
        // never shown.
        String[][] TestOptionMenu = 
        { 

                { 
                  "Repair Mode", 
                  "com.almero.app.test_menu", 
                  "com.almero.app.test_menu.apps.RF4648Test", 
                  "YES"
                  },
                { 
                    "RF CAL Check", 
                    "com.almero.app.test_menu", 
                    "com.almero.app.test_menu.apps.RFCalDoneTest", 
                    "YES"
                    },
                { 
                    "GPS", 
                    "com.almero.app.test_menu", 
                    "com.almero.app.test_menu.apps.GPSTest", 
                    "YES"
                    },
                { 
                   "WiFi Test", 
                   "com.almero.app.test_menu", 
                   "com.almero.app.test_menu.apps.WiFiLevelTest", 
                   "YES"
                   },   
                { 
                  "TouchSelfTest", 
                  "com.almero.app.test_menu", 
                  "com.almero.app.test_menu.apps.TouchReference", 
                  "YES"
                  },
                { 
                  "ARS Test", 
                  "com.almero.app.test_menu", 
                  "com.almero.app.test_menu.apps.ARSTest", 
                  "YES"
                  },
                { 
                  "AP Connection", 
                  "com.almero.app.test_menu", 
                  "com.almero.app.test_menu.apps.Func_APconnectTest", 
                  "YES"
                  },                
                { 
                  "FingerPrint Image", 
                  "com.almero.app.test_menu", 
                  "", 
                  "NO"
  			      },
                {
                  "Camera",
                  "com.almero.app.test_menu",
                  "com.almero.app.test_menu.apps.CameraMenu_PE",   
                  "YES"
                  },

        };

        // Later lifecycle methods overwrite mModelName from ro.product.sys_name for the starq LED
        // check; onDestroy's volume restore reads ro.build.product again.
        mModelName = SystemProperties.get("ro.build.product");
        if(mModelName == null)
        {
            mModelName = "UNKNOWN";
        }
        Log.d("OptionTestForAuto", "MODEL_NAME="+mModelName);
        
        // Fresh camera state on every ShowList call, i.e. on every onCreate, so camera selections
        // last only while this activity instance lives.
        nSelCameraIndex         = new int[11];
        nSelCameraNum         = 0;

        iOptionMenuListLength = TestOptionMenu.length;
        
        for(int i = 0; i < iOptionMenuListLength; i++)
        {
        }
        
        mIntent = getIntent();
        
        // The caller must supply this array with at least one entry per shown row, because the
        // check-restore loop and onListItemClick index it without a bounds check.
        nSelOptionMenuIndex = mIntent.getIntArrayExtra("nSelIndex");
        nSelOptionMenuNum = mIntent.getIntExtra("nSelNum", 0);
        
        MenuListMap = new ArrayList<Map<String, ?>>();
        
        mTestMnuAdapter = new TestMenuAdapter(this,
            MenuListMap,
            R.layout.functest_menu,
            new String[] { "title" },
            new int[] { R.id.text1 }); 
       
        
       

        
        for(int i = 0; i < iOptionMenuListLength; i++)
        {   
            // Row 8 (Camera) is kept only on ef63s, ef63k, ef63l and ef65s. On any other model the
            // seven "YES" rows from Repair Mode to AP Connection take positions 0 to 6.
            if(i == 8 && !mModelName.equalsIgnoreCase("ef63s") && !mModelName.equalsIgnoreCase("ef63k") && !mModelName.equalsIgnoreCase("ef63l") && !mModelName.equalsIgnoreCase("ef65s"))
            {
                continue;
            }
            
            if(TestOptionMenu[i][3].compareTo("NO") == 0)
                continue;
            

            Intent submenuIntent    = new Intent();
            Map<String, Object> item = new HashMap<String, Object>();

            submenuIntent.setClassName(TestOptionMenu[i][1], TestOptionMenu[i][2]);

            // Every started test receives available=1.
            submenuIntent.putExtra("available", 1);
            item.put("title", TestOptionMenu[i][0]);
            item.put("intent", submenuIntent);
            MenuListMap.add(item);
        }

        // Restores the red marks for rows the caller already recorded as visited.
        for(int i = 0; i < MenuListMap.size(); i++)
        {
            if(nSelOptionMenuIndex[i] == 1)
                mTestMnuAdapter.setCheck(i, true);
        }
        
        // For example, seven rows shown and nSelNum 7 gives 1; nSelNum 6 gives 0.
        if(nSelOptionMenuNum == MenuListMap.size())
            nTestComplete = 1;
        else
            nTestComplete = 0;
        
        
        setListAdapter(mTestMnuAdapter);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run first: it sets mModelName, which the volume check below reads.
        ShowList();
        mSkyCtrlDrv = new Sky_ctrl_drv();
       
        setEnableHoldKey(0);
        
        vibOn = 0;
        ledOn = 0;

        vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        
        nMenuKeyCnt = 0;

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // On ef47s and ef45k the current voice-call volume is saved and the stream is raised to
        // its maximum; onDestroy writes the saved value back.
        if (mModelName.equalsIgnoreCase("ef47s") || mModelName.equalsIgnoreCase("ef45k"))
        {
            media_curr_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            media_max_vol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, media_max_vol, 0);
        }
    }    

    /**
     * 2 sends 194 and 1 sends 193 to the driver, 0 or a negative value sends 0, and any other
     * positive value sends nothing.
     */
    public void playled_on(int on)
    {
        if(on > 0)
        {
            if(on == 2) {
                mSkyCtrlDrv.Sky_Ctrl_Led(194);
            } else if(on == 1) {
                mSkyCtrlDrv.Sky_Ctrl_Led(193);
            }
        }
        else
            mSkyCtrlDrv.Sky_Ctrl_Led(0);
    }

    /**
     * Any nonzero value vibrates for Integer.MAX_VALUE milliseconds, which lasts until a later
     * call with 0 cancels it.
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
        // The intent is fetched before the bounds check that guards the rest of the method.
        Intent intent = (Intent) ((Map) l.getItemAtPosition(position)).get("intent");
        if(position >= 0 && position < MenuListMap.size())
        { 
            String title    = (String)((HashMap)MenuListMap.get(position)).get("title");
            
            // Only the first tap on a row adds to the visited count; later taps only start the
            // test again.
            if(nSelOptionMenuIndex[position] == 0)
            {
                nSelOptionMenuIndex[position] = 1;
                nSelOptionMenuNum++;

                if(nSelOptionMenuNum == MenuListMap.size())
                    nTestComplete = 1;
                else
                    nTestComplete = 0;
            }
    
            releaseMediaplayer();

            // Sub LED cycles ledOn between 0 and 2 and Upper LED between 0 and 1. Because they
            // share ledOn, tapping Upper LED while Sub LED is lit (ledOn 2) sets it to 0 and turns
            // the LED off.
            if("Sub LED".equalsIgnoreCase(title))
            {
                mTestMnuAdapter.setCheck(position, true);
                if(ledOn == 0)
                    ledOn = 2;
                else
                    ledOn = 0;
                playled_on(ledOn); 
                mTestMnuAdapter.setCheck(position, true);
                
            }
            else if("Upper LED".equalsIgnoreCase(title))
            { 
                if(ledOn == 0)
                    ledOn = 1;
                else
                    ledOn = 0;
                playled_on(ledOn); 
                mTestMnuAdapter.setCheck(position, true);
            }
            else if("Repair Mode".equalsIgnoreCase(title))
            {
                // Recorded separately so the caller can tell from nRepairModeComplete that repair
                // mode was entered.
                nRepairModeComplete = 1;
                mTestMnuAdapter.setCheck(position, true);
                startActivity(intent);
            }
            else if("Camera".equalsIgnoreCase(title))
            {
                // The Camera row is not marked here; onActivityResult marks it only when the
                // camera menu reports nTestComplete 1. Request code 10 is the one onActivityResult
                // handles.
                intent.putExtra("nSelIndex", nSelCameraIndex);
                intent.putExtra("nSelNum",     nSelCameraNum);
                startActivityForResult(intent, 10);
                mCarmeraListIndex = position;
            }
            else
            {
               mTestMnuAdapter.setCheck(position, true);
               startActivity(intent);
               
            }

            // Redraws the rows so the new check colours appear.
            mTestMnuAdapter.notifyDataSetChanged();
        }
    }
    
    private void setEnableHoldKey(int en)
    {

    }
    
    @Override
    protected  void  onResume ()
    {
        vibOn = 0;
        playVib(vibOn);

        // From here on, mModelName holds ro.product.sys_name, not ro.build.product.
        mModelName = SystemProperties.get("ro.product.sys_name");
        if(mModelName == null)
        {
            mModelName = "UNKNOWN";
        }
        if(mModelName.equalsIgnoreCase("starq"))
        {
    	    ledOn = 0;
    	    playled_on(ledOn);
        }
        releaseMediaplayer();

        setEnableHoldKey(0);
        super.onResume();
    }

    @Override
    protected  void  onPause ()
    {
        vibOn = 0;
        playVib(vibOn);
        
        mModelName = SystemProperties.get("ro.product.sys_name");
        if(mModelName == null)
        {
            mModelName = "UNKNOWN";
        }
        if(mModelName.equalsIgnoreCase("starq"))
        {
            ledOn = 0;
    	    playled_on(ledOn);
        }
        releaseMediaplayer();

        setEnableHoldKey(1);
        super.onPause();
    }

    @Override
    public void onStop()
    {
        vibOn = 0;
        playVib(vibOn);
        
        mModelName = SystemProperties.get("ro.product.sys_name");
        if(mModelName == null)
        {
            mModelName = "UNKNOWN";
        }
        if(mModelName.equalsIgnoreCase("starq"))
        {
            ledOn = 0;
    	    playled_on(ledOn);
        }
        releaseMediaplayer();

        super.onStop();
    }
    @Override
    public void onDestroy() 
    {
    	vibOn = 0;
    	playVib(vibOn);

    	mModelName = SystemProperties.get("ro.product.sys_name");
        if(mModelName == null)
        {
            mModelName = "UNKNOWN";
        }
        if(mModelName.equalsIgnoreCase("starq"))
        {
    	    ledOn = 0;
    	    playled_on(ledOn);
        }

    	releaseMediaplayer();
    	
        // The null check, and clearing the reference afterward, keep the restore from running
        // twice.
        if (mAudioManager != null) {
            if ("ef47s".equalsIgnoreCase(SystemProperties.get("ro.build.product")) || "ef45k".equalsIgnoreCase(SystemProperties.get("ro.build.product")))
            {
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, media_curr_vol, 0);
            }
            mAudioManager = null;
         } 

    	setEnableHoldKey(1);
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
             // Home is consumed, so it does nothing here.
             case KeyEvent.KEYCODE_HOME:
                 return true;

             case KeyEvent.KEYCODE_VOLUME_UP:
             {
                 // Presses counted while the count is below 6, so the 7th press opens
                 // DownloadHistoryTest and restarts the count at 0.
                 if(nMenuKeyCnt < 6)
                     nMenuKeyCnt++;
                 else
                 {
                     Intent intent = new Intent();
                     intent.setClassName("com.almero.app.test_menu", "com.almero.app.test_menu.apps.DownloadHistoryTest");
                     startActivity(intent);
                     nMenuKeyCnt = 0;
                 }
             }
             return true;

            // Returns the visited array, count, completion flag and repair flag to the caller
            // through the launching intent, then finishes.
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
     * Stops and releases the player if one exists and clears the reference, so repeat calls do
     * nothing.
     */
    private void releaseMediaplayer()
    {
    	if(mp != null) {
    		Log.w("ReceiverTest", "Stop");
    		mp.stop();
            
        	mp.release();
        	mp = null;
    	}
    }

    /**
     * Colours each row by its list position: red if checked, white otherwise, and grey if the
     * position is marked not supported, which overrides both.
     */
    public class TestMenuAdapter extends SimpleAdapter
    {
        /**
         * Keyed by list position; positions never set read as false.
         */
        SparseBooleanArray mCheckedItems = new SparseBooleanArray();
        SparseBooleanArray mNotSupportedItems = new SparseBooleanArray();
        public TestMenuAdapter(Context context, List<? extends Map<String,?>> listData, int resource, String[] from, int[] to)
        {
            super(context, listData, resource, from, to);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(R.id.text1);
            if(mCheckedItems.get(position) == true) {
                tv.setTextColor(0xFFFF0000);
            } else {
                tv.setTextColor(0xFFFFFFFF);
            }
            
            if(mNotSupportedItems.get(position) == true) {
                tv.setTextColor(0xFF888888);
            }

            return view;
        }
        
        public void setCheck(int position, boolean inChecked) 
        {
            mCheckedItems.put(position, inChecked);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This local shadows the static field, so the camera result never changes the completion
        // flag returned on Back.
        int nTestComplete = 0;
        
        if (resultCode == RESULT_OK)
        {
            nTestComplete = data.getIntExtra("nTestComplete", 0);
            switch(requestCode)
            {
                case 10:
                    // Replaces the stored camera state with the submenu's arrays, so the next
                    // Camera launch resumes from them.
                    nSelCameraIndex = data.getIntArrayExtra("nSelIndex");
                    nSelCameraNum   = data.getIntExtra("nSelNum",     0);
                    if(nTestComplete == 1)
                        mTestMnuAdapter.setCheck(mCarmeraListIndex, true);
                    
                    break;
            }
            mTestMnuAdapter.notifyDataSetChanged();    
        }

    }
}
