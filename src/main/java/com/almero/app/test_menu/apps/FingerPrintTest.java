/*
 * Presents a list of fingerprint test actions and hands each choice either to a driver call or to
 * another activity, reporting enrol and verify outcomes as centered toasts. onCreate builds the
 * list, wires swversion to it, and switches the rear touch setting to focus mode after saving the
 * previous value. onDestroy writes that saved value back through restoreBackTouch. ShowVersion is
 * the one dispatcher for both list clicks and the menu-key shortcut. onActivityResult turns the
 * codes returned by the enrol (100) and verify (101) activities into messages through
 * showErrorMsg.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;
import com.almero.framework.AlmeroDevicePolicyManager;

import java.util.ArrayList;

public class FingerPrintTest extends Activity{
    
    private final String TAG = "FingerPrintTest";
    /**
     * Counts consecutive menu-key presses for the shortcut in onKeyDown; it is static, so it
     * outlives an instance, and each onCreate resets it to 0.
     */
    static int nCount = 0;
    /**
     * Rear touch mode saved by setBackTouch; -1 means nothing was read, which tells
     * restoreBackTouch to leave the setting alone.
     */
    private int backupVTouchMode = -1;
    private Context mContext;
    private final int REAR_TOUCH_HARDKEY_MODE = 1;
    private final int REAR_TOUCH_FOCUS_MODE = 2;

    /**
     * Touch mode values passed to setTouchMode in restoreBackTouch, always with TYPE_REAR.
     */
    private final int TOUCH_MODE_GESTURE  = 5;
    private final int TOUCH_MODE_FOCUS    = 6;
    private final int TOUCH_MODE_OFF      = -1;

    private final int TYPE_REAR = 1;

    private Sky_ctrl_drv sky_ctrl_drv;
    
    public void onCreate( Bundle savedInstanceState )
    {
        sky_ctrl_drv = new Sky_ctrl_drv();
        super.onCreate( savedInstanceState );

        Window  mWindow;
        WindowManager.LayoutParams params;
        
        mWindow = getWindow(); 
        params = mWindow.getAttributes(); 
        // The assignment leaves FLAG_SHOW_WHEN_LOCKED as the only window flag, so the menu can
        // appear over the lock screen.
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED; 
        mWindow.setAttributes( (WindowManager.LayoutParams) params );
        
        setContentView(R.layout.version_layout);
    
        // Order matters: each entry's index is the position that swversion passes to ShowVersion,
        // e.g. "Enrol" at index 3 starts the enrol activity.
        String[] menulist = { "Touch Mode",
                          "Trackpad Mode",
                          "Mouse Mode",
                          "Enrol",
                          "Verify",
                          "Self Test",
                          "BackTouch",
                          "Aging Test"};
        
        int menucnt = menulist.length;

        nCount = 0;

        ListView showversionListView = (ListView)findViewById(R.id.ListView0);

        // 2. Adapter 생성
        ArrayList<String> items = new ArrayList<String>() ;
        
        final ArrayAdapter<String> adpt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) ;
       
        // 3. ListView에 Adapter 설정
        showversionListView.setAdapter(adpt) ;
       
        // 4. ListView에 TextView 아이템(항목) 추가
        for (int position = 0; position < menucnt; position++) {
            // Items go into the list backing adpt after setAdapter; the list view reads them when
            // it is first laid out after onCreate.
            items.add(position, menulist[position]);
        }
        
        // 5. ListView item 의 click event handling
        showversionListView.setOnItemClickListener(swversion);
        // Must be set before restoreBackTouch runs, because that method gets its system service
        // from mContext.
        mContext = this;
        // Saves the current rear touch mode and switches it to focus mode while this screen
        // exists.
        setBackTouch();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res = false;
        Log.v(TAG, "onKeyDown  = " + keyCode);
        
        // Hidden shortcut: the first five menu presses only count nCount up from 0 to 5. The sixth
        // sees nCount == 5, opens enrol through ShowVersion(3,0) and restarts the count.
        if(KeyEvent.KEYCODE_MENU == keyCode) {
            if(nCount < 5) nCount++;
            else {
                ShowVersion(3,0);
                nCount = 0;
            }
                
            // Reports the menu key as handled so the superclass does not process it.
            res = true;
        }
        else
            res = super.onKeyDown(keyCode, event);
        
        return res;
    }
    
    private AdapterView.OnItemClickListener swversion = new AdapterView.OnItemClickListener() { 
        // Each position from 0 to 7 goes unchanged to ShowVersion; any other position does
        // nothing.
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            switch (position)
            {
                case 0 : ShowVersion(position,0); break; 
                case 1 : ShowVersion(position,0); break; 
                case 2 : ShowVersion(position,0); break;   
                case 3 : // enrol
                case 4 : // verify
                case 5 : // selftest 
                case 6 : // backtouch 
                case 7 : // aging test 
                    ShowVersion(position,0);
                    break;
            }
        }
    };    

    /**
     * Holds the label of the last chosen action or the text of the last result message.
     */
    String hexVal;
    
    /**
     * Dispatches by menu index. Indices 0 to 2 send a mode code to the driver. Indices 3 and 4
     * start enrol and verify by action for a result, with request codes 100 and 101 that
     * onActivityResult matches. Indices 5 and 6 start FingerSelfTest and FingerTouchTest by
     * explicit class name. Index 7 starts the aging test by action without a result. Any other
     * value does nothing.
     */
    private void ShowVersion(int value, int csumval)
    {
        Intent intent = null;
        switch(value)
        {
            case 0 :
                hexVal = "TOUCH_MODE_SET";
                sky_ctrl_drv.Sky_ctrl_fingerprint(5001);
                break;
            case 1 : 
                hexVal = "TRACKPAD_MODE_SET";
                sky_ctrl_drv.Sky_ctrl_fingerprint(5002);
                break;
            case 2 : 
                hexVal = "MOUSE_MODE_SET";
                sky_ctrl_drv.Sky_ctrl_fingerprint(5003);
                break;
            case 3 :
                hexVal = "FINGER SCAN ENROL";
                intent = new Intent();
                intent.setAction("com.almero.action.fingerscan.testmenu.enrol");
                startActivityForResult(intent,100);
                break;
            case 4 :
                hexVal = "FINGER SCAN VERIFY";
                intent = new Intent();
                intent.setAction("com.almero.action.fingerscan.testmenu.verify");
                startActivityForResult(intent,101);
                break;
            case 5 : 
                hexVal = "SELF TEST";
                intent = new Intent();
                intent.setClassName("com.almero.app.test_menu", "com.almero.app.test_menu.apps.FingerSelfTest");
                startActivity(intent);
                break;
            case 6 : 
                hexVal = "BackTouch";
                intent = new Intent();
                intent.setClassName("com.almero.app.test_menu", "com.almero.app.test_menu.apps.FingerTouchTest");
                startActivity(intent);
                break;
            case 7 : 
                hexVal = "Aging Test";
                intent = new Intent();
                intent.setAction("com.almero.action.fingerscan.testmenu.sensoronoff");
                startActivity(intent);
                break;
        }
    } 

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Puts the rear touch setting back when the screen goes away, undoing setBackTouch.
        restoreBackTouch();
    }

    @Override       
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Toast toast;
        // Without a result intent nothing is shown, even for RESULT_OK.
        if(null == data) {
            return ;
        }
        Log.v(TAG, "onActivityResult  = " + resultCode);
        if(requestCode == 101){
            if(resultCode == RESULT_OK){
                hexVal = this.getResources().getString(R.string.verify_success);
                toast = Toast.makeText(this, hexVal, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                
            }else{
                // A missing extra yields 0, which showErrorMsg has no case for, so the default
                // mismatch message appears.
                int error_code = data.getIntExtra("error_code", 0);
                showErrorMsg(error_code);
            }

        }else if(requestCode == 100){
            if(resultCode == RESULT_OK){
                hexVal = this.getResources().getString(R.string.enrol_success);
                toast = Toast.makeText(this, hexVal, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                
            }else{
                int error_code = data.getIntExtra("error_code", 0);
                showErrorMsg(error_code);
            }
        }
    }
    
    private void showErrorMsg(int error_code){
        Toast toast;
        // Default for any code not listed below, including 0.
        int error_msg = R.string.verify_mismatch;
        
        switch(error_code){
            case -8:
                error_msg = R.string.user_cancel;
                break;
                
            case -4:
                error_msg = R.string.out_of_skewness;
                break;
                
            case -3:
                error_msg = R.string.short_swipe;
                break;

            case -2:
                error_msg = R.string.swipe_slow;
                break;
                
            case -1:
                error_msg = R.string.swipe_fast;
                break;
                
            case -6:
                error_msg = R.string.not_found_template;
                break;
                
            case -11:
                error_msg = R.string.invalid_fingerprint;
                break;
                
            case -12:
                error_msg = R.string.io_exception;
                break;
                
            case -13:
                error_msg = R.string.out_of_memory;
                break;
        }
        
        hexVal = this.getResources().getString(error_msg);
        // Passes the resource id rather than hexVal; Toast resolves the id to the same text.
        toast = Toast.makeText(this, error_msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void setBackTouch() {
        
        try {
            // If the setting has never been written this throws, backupVTouchMode stays -1, and
            // restoreBackTouch later skips the restore.
            backupVTouchMode = Settings.System.getIntForUser(getContentResolver(), "rear_touch_mode", UserHandle.USER_CURRENT);
        } catch(Settings.SettingNotFoundException e) {
        }
        Log.v("FingerscanTest" , "onCreate backupVTouchMode = " + backupVTouchMode );
        // Writes focus mode (2) for the current user, whatever value was read.
        Settings.System.putIntForUser(getContentResolver(), "rear_touch_mode", REAR_TOUCH_FOCUS_MODE, UserHandle.USER_CURRENT);
    }

    
    
    private void restoreBackTouch() {
        // Runs only when a value was saved; a stored value of -1 is treated the same as no value.
        if(backupVTouchMode != -1) {
            Settings.System.putIntForUser(getContentResolver(), "rear_touch_mode", backupVTouchMode,UserHandle.USER_CURRENT);
            
            Context mContext = this.mContext;
            Context mContext1 = this.mContext;
            DevicePolicyManager mDPM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (mDPM != null) {
                // After the setting is rewritten, the device policy touch mode for the rear type
                // is set and then turned off. It is set to focus when the saved mode was focus,
                // and to gesture for any other saved mode.
                if (backupVTouchMode == REAR_TOUCH_FOCUS_MODE) {
                    AlmeroDevicePolicyManager.setTouchMode(mDPM, TYPE_REAR, TOUCH_MODE_FOCUS);
                    AlmeroDevicePolicyManager.setTouchMode(mDPM, TYPE_REAR, TOUCH_MODE_OFF);
                } else {
                    AlmeroDevicePolicyManager.setTouchMode(mDPM, TYPE_REAR, TOUCH_MODE_GESTURE);
                    AlmeroDevicePolicyManager.setTouchMode(mDPM, TYPE_REAR, TOUCH_MODE_OFF);
                }
            }
        }
    }
}
