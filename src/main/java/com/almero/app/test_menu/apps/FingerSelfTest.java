/*
 * Runs a fingerprint sensor self test through messages on a main-thread handler, shows the result,
 * and stores pass/fail values through Sky_access_nand. onCreate shows a non-cancelable progress
 * dialog, and 500 ms later message 1013 reads the open and pixel results from Sky_ctrl_drv.
 * showSimpleTestResultDialog then either launches the swipe check activity on pixel success or
 * offers a retry/cancel dialog. onActivityResult records the swipe check outcome and finishes. The
 * results live in static fields shared by all instances.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;

import java.util.Timer;

public class FingerSelfTest extends Activity{
    private final String TAG = "FingerSelfTest";
    /**
     * Drives the test: message 1000 shows the progress dialog, 1001 dismisses it, and 1013 runs
     * the test and shows the result.
     */
    private Handler process_handler;
    private ProgressDialog mWaitProgressBar;
    private Context mContext;

    private Sky_ctrl_drv sky_ctrl_drv = new Sky_ctrl_drv();
    
    /**
     * These are static, so until message 1013 overwrites them, a later instance logs the previous
     * run's values in onCreate.
     */
    static int open_result = 0x00;
    static int pixel_result = 0x00;
    
    private final int NAVI_TOUCH_PAD_MODE = 1;
    private final int NAVI_TRACK_PAD_MODE = 2;
    private final int NAVI_MOUSE_MODE = 3;

    private final int REAR_TOUCH_GESTURE_MODE = 0;
    private final int REAR_TOUCH_MOUSE_MODE = 1;
    private final int REAR_TOUCH_FOCUS_MODE = 2;

    /**
     * Created in onCreate and cancelled in onDestroy; being static, each onCreate replaces the
     * shared reference.
     */
    static Timer timer;
    
    Sky_access_nand mSky_accessnand = new Sky_access_nand();

    public FingerSelfTest() {
        // The no-argument Handler binds to the constructing thread's looper, the main thread for
        // an activity, so handleMessage can touch dialogs.
        process_handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch(msg.what) {
                case 1000 :
                    // The guard keeps a retry that sends 1000 again from showing the dialog a
                    // second time.
                    if(!mWaitProgressBar.isShowing()) mWaitProgressBar.show();
                    return;
                case 1001 :
                    mWaitProgressBar.dismiss();
                    return;
                case 1013 :
                    // 5004: open test result, 5005: pixel test result
                    open_result  = sky_ctrl_drv.Sky_ctrl_fingerprint(5004);
                    pixel_result = sky_ctrl_drv.Sky_ctrl_fingerprint(5005);
                    Log.d(TAG, "open_result :" +open_result+"pixel_result :"+pixel_result);
                    // Runs inside the handler, so the 1001 it queues dismisses the progress dialog
                    // only after this message returns.
                    showSimpleTestResultDialog(open_result, pixel_result);
                    return;
                }
            }
        };
    }
    
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Log.d(TAG,"onCreate");
        mContext = this;
        Window  mWindow;
        WindowManager.LayoutParams params;

        timer = new Timer();
        
        mWindow = getWindow(); 
        params = mWindow.getAttributes(); 
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED; 
        mWindow.setAttributes( (WindowManager.LayoutParams) params );
        
        // Both logs print values left by an earlier run, because the test message is delayed by
        // 500 ms.
        Log.d(TAG,"Open: "+open_result+" Pixel: "+pixel_result);
        initProgressDialog();
        // mWaitProgressBar must exist before message 1000 is handled, which initProgressDialog on
        // the line above ensures.
        process_handler.sendEmptyMessage(1000);
        process_handler.sendEmptyMessageDelayed(1013, 500); 
        Log.d(TAG,"Open: "+open_result+" Pixel: "+pixel_result);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(TAG,"onPause");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(TAG,"onStop");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        timer.cancel();
    }
    
    public void onStartCheck(){
        process_handler.sendEmptyMessage(1000);
        process_handler.sendEmptyMessageDelayed(1013, 500); 
    }
    
    private void initProgressDialog(){
        if( mWaitProgressBar != null ){
            mWaitProgressBar = null;
            System.gc();
        }
        mWaitProgressBar = new ProgressDialog(this);
        mWaitProgressBar.setMessage("Please wait while testing...");
        mWaitProgressBar.setIndeterminate(true);
        // Not cancelable, so Back cannot close it while the driver test is pending.
        mWaitProgressBar.setCancelable(false);
    }
        
    private void showSimpleTestResultDialog( int open_value, int short_value){
        if(mWaitProgressBar.isShowing()) process_handler.sendEmptyMessage(1001);
        
        TextView open_tv = new TextView(FingerSelfTest.this);
        open_tv.setTextSize(15);
        open_tv.setGravity(Gravity.CENTER);
        
        TextView short_tv = new TextView(FingerSelfTest.this);
        short_tv.setTextSize(15);
        short_tv.setGravity(Gravity.CENTER);
        
        // Only a value of exactly 1 counts as a pass for either test.
        if(open_value == 0x01){
            open_tv.setTextColor(Color.GREEN);
            open_tv.setText("FingerPrint Open Test Success!");
        }
        else {
            open_tv.setTextColor(Color.RED);
            open_tv.setText("FingerPrint Open Test Fail!");
        }
        
        // Only the pixel result picks the branch. On 1 the open result is not displayed and the
        // swipe check starts; otherwise both result lines appear in the failure dialog.
        if (short_value == 0x01){
            Log.d(TAG,"SUCCESS");
            // Pass stores 1 and fail stores 0 with the same other arguments, so the latest run
            // overwrites the earlier value.
            mSky_accessnand.Access_nand_int_value(268464129, 58, 1);
            Toast.makeText(mContext, "Success to self test!!", Toast.LENGTH_SHORT).show();
            startSwipeTest();
        }
        else {
            short_tv.setTextColor(Color.RED);
            short_tv.setText("FingerPrint Pixel Test Fail!");
            mSky_accessnand.Access_nand_int_value(268464129, 58, 0);
            TextView questView = new TextView(FingerSelfTest.this);
            questView.setTextSize(16);
            questView.setText("Do you want to continue?");
            
            LinearLayout layout = new LinearLayout(FingerSelfTest.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(open_tv);
            layout.addView(short_tv);
            layout.addView(questView);
            
            Dialog dialog = new AlertDialog.Builder(FingerSelfTest.this).setTitle("Self Test")
                            .setView(layout)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK repeats the same show-progress-then-test sequence that
                                    // onCreate starts.
                                    onStartCheck();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
            // Touches outside the dialog do not dismiss it, so the user picks OK or Cancel.
            dialog.setCanceledOnTouchOutside(false);
            }
        
        }
                
    private void startSwipeTest(){
        Intent intent = new Intent();
        intent.setAction("com.almero.action.fingerscan.testmenu.check");
        // Request code 0; onActivityResult treats every request code the same way.
        startActivityForResult( intent , 0);
    }
    
    @Override       
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int backkey = 0;
        // backkey stays 0 when no intent comes back.
        if(null != data) {
           backkey = data.getIntExtra("backkey", 0x00);
        }

        Log.v(TAG, "onActivityResult = "+resultCode  + " backkey = " + backkey );
        // Precedence: result code 1 or backkey 1 stores 1; otherwise backkey 0 stores 0, and any
        // other backkey stores 2. For example, RESULT_CANCELED with backkey 3 stores 2.
        if(resultCode == 0x01) {
            mSky_accessnand.Access_nand_int_value(268464129, 55, 1);
        }else if(backkey == 0x01) {
            mSky_accessnand.Access_nand_int_value(268464129, 55, 1);
        }else if(backkey == 0x00)
            mSky_accessnand.Access_nand_int_value(268464129, 55, 0);
        else
            mSky_accessnand.Access_nand_int_value(268464129, 55, 2);
        // Finishes after every outcome, so the self test ends as soon as the swipe check returns.
        finish();
    }
    
}
