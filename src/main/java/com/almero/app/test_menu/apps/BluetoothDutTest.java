/*
 * Screen with ON and OFF buttons that put Bluetooth into or take it out of an RF DUT test mode. ON
 * sets bt_dut_enabling_state, disables both buttons and toggles Bluetooth power. The receiver then
 * follows ACTION_STATE_CHANGED: from STATE_OFF it enables Bluetooth again, and at STATE_ON it
 * makes the adapter discoverable, enters DUT mode and re-enables the buttons. OFF, when Bluetooth
 * is on, sets bt_dut_disabling_state and disables it, and STATE_OFF ends that flow. mHandler shows
 * a toast as each flow ends.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.device.bluetooth.sky_bluetooth;
import com.almero.framework.AlmeroBluetoothAdapter;

import java.time.Duration;

public class BluetoothDutTest extends Activity{

    /**
     * The activity itself, used for the toasts and to read the application info.
     */
    private Context mContext = this;
    private sky_bluetooth bt;
    private BluetoothAdapter sBluetooth;
    private boolean ret;
    private TextView textState;
    private Button btnOn, btnOff;
    /**
     * While either flag is set, both buttons are disabled, so at most one flow runs at a time.
     * With both flags false, every broadcast is ignored.
     */
    private boolean bt_dut_enabling_state;
    private boolean bt_dut_disabling_state;
    /**
     * Chooses the DUT call: 18 or higher uses AlmeroBluetoothAdapter.configRFDutTest, and lower
     * values use sky_bluetooth.sky_bt_test_mode.
     */
    private int targetSdkVersion;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {           
            // Message 0 follows enabling and message 1 follows disabling; other codes show
            // nothing.
            switch(msg.what) {
                case 0:
                    Toast.makeText(mContext, "### Enabeling BT DUT ###", 3000).show();
                    break;
                case 1:
                    Toast.makeText(mContext, "### Disabling BT DUT ###", 3000).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sBluetooth = BluetoothAdapter.getDefaultAdapter();
        bt = new sky_bluetooth();
        
        IntentFilter filter = new IntentFilter(); 
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); 
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED); 
        // Registered before the screen is built. No broadcast has an effect until a button sets a
        // flag. ACTION_SCAN_MODE_CHANGED is received but never acted on.
        registerReceiver(mBroadcastReceiver, filter);
        
        createScreen();
        settingAction();

        // Read last, but it is used only after an ON click, by which time it is set.
        targetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int state;

            if(bt_dut_enabling_state) {
                if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                
                    state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    Log.i("testmenu_bluetooth_dut","ACTION_STATE_CHANGED : state(" + state + ")");

                    // At STATE_ON the steps are: zero discoverable timeout, discoverable scan
                    // mode, a 500 ms sleep on the UI thread, then DUT mode. ret is true only when
                    // setScanMode returns SUCCESS.
                    if(state == BluetoothAdapter.STATE_ON) {
                        Log.i("testmenu_bluetooth_dut","sBluetooth.getScanMode : ScanMode(" + sBluetooth.getScanMode() + ")");
                        sBluetooth.setDiscoverableTimeout(Duration.ZERO);
                        Log.i("testmenu_bluetooth_dut","Discoverable Mode Enable");
                        ret = sBluetooth.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) == BluetoothStatusCodes.SUCCESS;
                        SystemClock.sleep(500); 
                        Log.i("testmenu_bluetooth_dut","DUT Mode Enable"); 
                        Log.i("testmenu_bluetooth_dut","Target SDK Version is " + targetSdkVersion); 
                        if(targetSdkVersion >= 18) 
                            AlmeroBluetoothAdapter.configRFDutTest(sBluetooth, true);
                        else
                            bt.sky_bt_test_mode();
                        Log.i("testmenu_bluetooth_dut","Display toast pop-up (DUT Mode Enable)"); 
                        // The toast is posted 100 ms later, after the flag is cleared and the
                        // buttons are re-enabled.
                        ret = mHandler.sendEmptyMessageDelayed(0, 100);
                        bt_dut_enabling_state = false;
                        btnOn.setEnabled(true);
                        btnOff.setEnabled(true);
                    }
                    else if(state == BluetoothAdapter.STATE_OFF) {
                        Log.i("testmenu_bluetooth_dut","BT Enable");
                        ret = sBluetooth.enable();
                    }
                }
            }
            else if(bt_dut_disabling_state) {
                if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                
                    state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    Log.i("testmenu_bluetooth_dut","ACTION_STATE_CHANGED : state(" + state + ")");

                    // Only STATE_OFF ends the disabling flow; the turning-off state is ignored.
                    if(state == BluetoothAdapter.STATE_OFF) {
                        Log.i("testmenu_bluetooth_dut","Display toast pop-up (DUT Mode Disable)");
                        ret = mHandler.sendEmptyMessageDelayed(1, 100);
                        bt_dut_disabling_state = false;
                        btnOn.setEnabled(true);
                        btnOff.setEnabled(true);
                    }
                }
            }
        }
    };

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the views in code: a vertical root holding the status text and a row of two buttons.
     * Each button has weight 1 of a sum of 2, so they split the width. It must run before
     * settingAction, which uses these fields.
     */
    private void createScreen() {
 
        LinearLayout layout_p = new LinearLayout(this);
        ViewGroup.LayoutParams layout_p_param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layout_p.setLayoutParams(layout_p_param);
        layout_p.setOrientation(LinearLayout.VERTICAL);
    
        setTitle("BT RF Test Mode");
        
        textState = new TextView(this);
        textState.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textState.setTextSize(20);
        // White at start. ON later sets the text blue and OFF sets it red.
        textState.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        layout_p.addView(textState);

        LinearLayout btn_p = new LinearLayout(this);
        ViewGroup.LayoutParams btn_p_param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btn_p.setLayoutParams(btn_p_param);
        btn_p.setOrientation(LinearLayout.HORIZONTAL);
        btn_p.setWeightSum(2);
    
        btnOn = new Button(this);
        LinearLayout.LayoutParams btnOn_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnOn_param.weight = 1;
        btnOn.setLayoutParams(btnOn_param);
        btnOn.setText("ON");
        btn_p.addView(btnOn);

        btnOff = new Button(this);
        LinearLayout.LayoutParams btnOff_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnOff_param.weight = 1;
        btnOff.setLayoutParams(btnOff_param);
        btnOff.setText("OFF");
        btn_p.addView(btnOff);

        layout_p.addView(btn_p);

        setContentView(layout_p);
    }

    private void settingAction() 
    {
        textState.setText("Bluetooth DUT MODE"); 
        btnOn.setOnClickListener(new Button.OnClickListener() {
          
            public void onClick(View v) {
                bt_dut_enabling_state = true;
                textState.setText("Bluetooth DUT MODE ON");
                textState.setTextColor(Color.argb(255, 0, 0, 255));
                btnOn.setEnabled(false);
                btnOff.setEnabled(false);
                 
                // Trace when Bluetooth is on: disable, then STATE_OFF leads to enable, then
                // STATE_ON enters DUT mode. When it is off, the flow starts at enable.
                if(sBluetooth.isEnabled()) {
                    Log.i("testmenu_bluetooth_dut","BT is ON now!! Before enabling DUT mode, BT will be re-powered.");
                    Log.i("testmenu_bluetooth_dut","BT Disable");
                    ret = sBluetooth.disable();
                }
                else {
                    Log.i("testmenu_bluetooth_dut","BT Enable");
                    ret = sBluetooth.enable();
                }
          }
        });

        btnOff.setOnClickListener(new Button.OnClickListener() {
          
            public void onClick(View v) {
                textState.setText("Bluetooth DUT MODE OFF");
                textState.setTextColor(Color.argb(255, 255, 0, 0));
                Log.i("testmenu_bluetooth_dut","sky_bt_power_off"); 
                // When Bluetooth is already off, only the text changes. The buttons stay enabled
                // and no toast appears.
                if(sBluetooth.isEnabled()) {
                    bt_dut_disabling_state = true;
                    btnOn.setEnabled(false);
                    btnOff.setEnabled(false);
                    ret = sBluetooth.disable();
                }
          }
        }); 
    }    
}
