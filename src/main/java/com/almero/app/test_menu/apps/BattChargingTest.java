/*
 * Shows a battery and charger test screen and lets the user change a few charger settings. Battery
 * fields come from the sticky battery-changed broadcast through a receiver registered in onResume.
 * Charger fields are read from a Sky_ctrl_drv instance that a handler loop polls every 2000 ms.
 * Checkboxes and a spinner write flags back into that object and pass them to its native setters.
 * onCreate starts the monitor once; each onResume/onPause pair then starts and stops the receiver,
 * the polling loop and the monitor, and onPause clears the display caches.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BattChargingTest extends Activity {

	/**
	 * Created in onCreate before any view reads its flags. It is the single source of charger
	 * fields (mFSMState, mCableType, currents) and of the checkbox states.
	 */
	private Sky_ctrl_drv sky_ctrl_drv;
	/**
	 * Static, so it is filled on the first onCreate in the process and kept for every later
	 * instance.
	 */
	static private String sUnknown;
	private Resources mRes;
	private Handler mHandler;

	private TextView plug_type;
	private TextView batt_level;
	private TextView batt_vol;
	private TextView batt_health;
	private TextView batt_status;
	private TextView batt_temp;
	private TextView pm_chg_test;
	private TextView fsm_state;
	private TextView cable_type;
	private TextView cable_id;
	private TextView batt_id;
	private TextView iusbmax;
	private TextView ibattmax;
	private TextView ibattcurr;
	private TextView aicl;
	private TextView setiinlim;

	private TextView ichg;
	private TextView iinlim;

	private TextView factory_cable_enable;
	private TextView charging_setting;

	private CheckBox pm_chg_test_checkBox;
	private CheckBox factory_cable_enable_checkBox;
	private CheckBox charging_setting_checkBox;

	private Spinner spinner;

	/**
	 * Maps FSM state codes to display labels and is filled at the end of onCreate. A code with no
	 * entry makes maps.get return null, and string concatenation then shows the text "null".
	 */
	private Map<Integer , String> maps = new HashMap<Integer, String>();

	/**
	 * Indexed directly by the driver's cable type code; getCableType maps any code above 6 to the
	 * last entry.
	 */
	private static final String[] str_cable_type = {
		"NO_CABLE",
		"STANDARD_CABLE",
		"FACTORY_CABLE",
		"TA_CABLE",
		"WIRELESS_CABLE",
		"UNKNOWN_CABLE",
		"INVALID_CABLE"
	};

	/**
	 * Each last_ field caches the value most recently drawn. -1 means "nothing drawn yet", so the
	 * next update_charger repaints; a driver value that is itself -1 matches the cache and leaves
	 * the layout's initial text in place.
	 */
	private int		last_mFSMState =-1;
	private int		last_mCableType = -1;
	private double 	last_mCableId = -1;
	private double 	last_mBattId = -1;
	private int		last_mIusbmax = -1;
	private int		last_mIbattmax = -1;
	private int		last_mIbattcurr = -1;
	private int		last_mAICL = -1;
	private int 	last_mIchg = -1;
	private int		last_mIinLim = -1;
	private int		last_mSetIinlim = -1;

	/**
	 * Sixteen entries, so a four-bit index from update_aicl (0 to 15) always falls inside the
	 * array; entries 9 to 15 all read 2500.
	 */
	private int 	mAICLTable [] = {300, 500 ,700 ,900 ,1200 ,1500, 1800 ,2000,
								2200 ,2500 ,2500 ,2500 ,2500 ,2500 ,2500 ,2500};
	
	private static class MyHandler extends Handler {
		/**
		 * Held weakly, so a delayed message still in the queue does not keep a finished activity
		 * reachable.
		 */
		private WeakReference<BattChargingTest> mskylabtestbattcharging;
		public MyHandler(BattChargingTest activity) {
			mskylabtestbattcharging = new WeakReference<BattChargingTest>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the activity has been collected; the message is then dropped and the loop
			// ends.
			BattChargingTest mbatt = mskylabtestbattcharging.get();
			if (mbatt != null) {
				switch(msg.what) {
					case 500:
						// The screen is drawn from the fields set by the previous native update,
						// and only then refreshed. The values shown therefore lag one poll behind.
						mbatt.update_charger();
						mbatt.sky_ctrl_drv.native_ChargerMonitor_update();
						// Reposting itself keeps the loop running; onPause must remove pending 500
						// messages to stop it.
						sendEmptyMessageDelayed(500, 2000);
						break;
				}
			}

		}
	}

	/**
	 * Registered in onResume for ACTION_BATTERY_CHANGED. Because that broadcast is sticky, the
	 * labels fill as soon as the receiver is registered, not only at the next battery change.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				plug_type.setText(getString(R.string.plug_type_title)+" "+
						getBattPluggedType(getResources(),intent));
				batt_level.setText(getString(R.string.batt_level_title)+" "
						+ getBatteryPercentage(intent));
				mBatteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				batt_vol.setText(getString(R.string.batt_vol_title)+" "+String.valueOf(mBatteryVoltage));
				batt_health.setText(getString(R.string.batt_health_title)+" "
						+ getBatteryHealth(getResources(),intent));
				batt_status.setText(getString(R.string.batt_status_title)
						+ " "+ getBatteryStatus(getResources(),intent));
				batt_temp.setText(getString(R.string.batt_temp_title)+" "+
						 getBatteryTemp(getResources(),intent));
			}
		}
	};
	/**
	 * Last voltage read from the broadcast, kept as a field by the receiver.
	 */
	int mBatteryVoltage;

	/**
	 * Integer math truncates the result. For example, level 37 with scale 50 gives 37*100/50 = 74,
	 * shown as "74%". A missing scale defaults to 100.
	 */
	public String getBatteryPercentage(Intent batteryChangedIntent) {
		int level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

		return String.valueOf(level * 100 /scale) + "%";
	}

	/**
	 * Turns a value in tenths into one decimal place, e.g. 253 becomes "25.3".
	 */
	private final String tenthsToFixedString(int x) {
		float tens_float = x / 10f;
		return String.valueOf(tens_float);
	}

	/**
	 * EXTRA_TEMPERATURE is in tenths of a degree, so it goes through tenthsToFixedString before
	 * the unit string is appended. A missing extra shows "0.0".
	 */
	public String getBatteryTemp(Resources res, Intent batteryChangedIntent)
	{
		int temp = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		String UnitString = res.getString(R.string.battery_info_temperature_units);
		return tenthsToFixedString(temp) + UnitString;
	}

	/**
	 * AC and USB use resource strings, 0 shows "NONE", and any other code (for example 4) is shown
	 * as plain digits.
	 */
	public String getBattPluggedType(Resources res, Intent batteryChangedIntent) {
		int plugType = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		return (plugType == BatteryManager.BATTERY_PLUGGED_AC) ? res.getString(R.string.battery_info_status_charging_ac)
				: (plugType == BatteryManager.BATTERY_PLUGGED_USB ? res.getString(R.string.battery_info_status_charging_usb)
				: ((plugType == 0) ? "NONE" : Integer.toString(plugType)));
		}
	/**
	 * Codes above 6 are clamped to index 6, the last label.
	 */
	private String getCableType(int CableType){
		if (CableType > 6) CableType = 6;
		return str_cable_type[CableType];
	}

	public String getBatteryStatus(Resources res, Intent batteryChangedIntent) {
		int plugType = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		int status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		String statusString;

		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			statusString = res.getString(R.string.battery_info_status_charging);
			// Any nonzero plug type that is not AC gets the USB suffix, so a plug code of 4 while
			// charging also reads as USB.
			if (plugType > 0) {
				statusString = statusString + " " + res.getString(((plugType == BatteryManager.BATTERY_PLUGGED_AC) ? R.string.battery_info_status_charging_ac
						: R.string.battery_info_status_charging_usb));
			}
		} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
			statusString = res.getString(R.string.battery_info_status_discharging);
		} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
			statusString = res.getString(R.string.battery_info_status_not_charging);
		} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
			statusString = res.getString(R.string.battery_info_status_full);
		} else {
			statusString = res.getString(R.string.device_info_default);
		}

		return statusString;
	}

	/**
	 * A missing EXTRA_HEALTH defaults to 0, which matches no case and falls through to the default
	 * device-info string.
	 */
	public String getBatteryHealth(Resources res, Intent batteryChangedIntent) {
		int BatteryHealth = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		String HealthString;

		if (BatteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
			HealthString = res.getString(R.string.battery_info_health_goodl);
		} else if (BatteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
			HealthString = res.getString(R.string.battery_info_health_overheat);
		} else if (BatteryHealth == BatteryManager.BATTERY_HEALTH_DEAD) {
			HealthString = res.getString(R.string.battery_info_health_dead);
		} else if (BatteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
			HealthString = res.getString(R.string.battery_info_health_over_voltagel);
		} else if (BatteryHealth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
			HealthString = res.getString(R.string.battery_info_health_unspecified_failure);
		} else if (BatteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
			HealthString = res.getString(R.string.battery_info_health_coldl);
		} else {
			HealthString = res.getString(R.string.device_info_default);
		}

		return HealthString;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before the checkbox states below are read from its public flags.
		sky_ctrl_drv = new Sky_ctrl_drv();

		mHandler = new MyHandler(this);

		setContentView(R.layout.battchargingtest);
		plug_type = (TextView)findViewById(R.id.plug_type);
		batt_level = (TextView)findViewById(R.id.batt_level);
		batt_vol = (TextView)findViewById(R.id.batt_vol);
		batt_health = (TextView)findViewById(R.id.batt_health);
		batt_status = (TextView)findViewById(R.id.batt_status);
		batt_temp = (TextView)findViewById(R.id.batt_temp);
		fsm_state = (TextView)findViewById(R.id.fsm_state);
		cable_type = (TextView)findViewById(R.id.cable_type);
		cable_id = (TextView)findViewById(R.id.cable_id);
		batt_id = (TextView)findViewById(R.id.batt_id);

		iusbmax = (TextView)findViewById(R.id.i_usbmax);
		ibattmax = (TextView)findViewById(R.id.i_battmax);
		ibattcurr = (TextView)findViewById(R.id.i_battcurr);
		aicl = (TextView)findViewById(R.id.aicl);
		ichg = (TextView)findViewById(R.id.ichg);
		iinlim = (TextView)findViewById(R.id.iinlim);
		setiinlim = (TextView)findViewById(R.id.set_Iinlim);

		mRes = getResources();
		if (sUnknown == null) {
			sUnknown = mRes.getString(R.string.device_info_default);
		}
		pm_chg_test = (TextView) findViewById(R.id.pm_chg_test);
		// Start and update run before the checkboxes read pm_chg_test, factory_cable_enable and
		// charging_setting. The boxes therefore show the flags as they stand after the first
		// update.
		sky_ctrl_drv.native_ChargerMonitor_start();
		sky_ctrl_drv.native_ChargerMonitor_update();

		pm_chg_test_checkBox = (CheckBox) findViewById(R.id.pm_chg_test_check);
		// The initial state is set before the listener is attached, so restoring it does not
		// trigger the native setter.
		pm_chg_test_checkBox.setChecked(sky_ctrl_drv.pm_chg_test);
		if (sky_ctrl_drv.pm_chg_test) {
			pm_chg_test.setText("pm_chg_test is enabled ");
		} else {
			pm_chg_test.setText("pm_chg_test is disabled");
		}

		// Each toggle updates the shared flag, makes the matching native call and rewrites the
		// label, keeping all three in step.
		pm_chg_test_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					sky_ctrl_drv.pm_chg_test = true;
					sky_ctrl_drv.native_ChargerMonitor_Set_PmChgTest(true);
					pm_chg_test.setText("pm_chg_test is enabled ");
				}else{
					sky_ctrl_drv.pm_chg_test = false;
					sky_ctrl_drv.native_ChargerMonitor_Set_PmChgTest(false);
					pm_chg_test.setText("pm_chg_test is disabled");
				}

			}
		});

		factory_cable_enable = (TextView) findViewById(R.id.factory_cable_enable);
		factory_cable_enable_checkBox = (CheckBox) findViewById(R.id.factory_cable_enable_check);
		factory_cable_enable_checkBox.setChecked(sky_ctrl_drv.factory_cable_enable);
		if (sky_ctrl_drv.factory_cable_enable) {
			factory_cable_enable.setText("factory_cable_enable is enabled ");
		} else {
			factory_cable_enable.setText("factory_cable_enable is disabled");
		}

		factory_cable_enable_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					sky_ctrl_drv.factory_cable_enable = true;
					sky_ctrl_drv.native_ChargerMonitor_Set_PmChgTest(true);
					factory_cable_enable.setText("factory cable is enabled ");
				}else{
					sky_ctrl_drv.factory_cable_enable = false;
					sky_ctrl_drv.native_ChargerMonitor_Set_PmChgTest(false);
					factory_cable_enable.setText("factory cable is disabled");
				}

			}
		});

		charging_setting = (TextView) findViewById(R.id.charging_setting);
		charging_setting_checkBox = (CheckBox) findViewById(R.id.charging_setting_check);
		// Same pattern as the two boxes above: set the state first, then attach the listener.
		charging_setting_checkBox.setChecked(sky_ctrl_drv.charging_setting);
		if (sky_ctrl_drv.charging_setting) {
			charging_setting.setText("charging_setting is enabled ");
		} else {
			charging_setting.setText("charging_setting is disabled");
		}

		charging_setting_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					sky_ctrl_drv.charging_setting = true;
					sky_ctrl_drv.native_ChargerMonitor_Set_chargingSetting(true);
					charging_setting.setText("charging_setting is enabled ");
				}else{
					sky_ctrl_drv.charging_setting = false;
					sky_ctrl_drv.native_ChargerMonitor_Set_chargingSetting(false);
					charging_setting.setText("charging_setting is disabled");
				}

			}
		});
		// The adapter's entries come from R.array.set_iinlim_array; only the strings "150", "500"
		// and "2000" change mSetIinlim.
		spinner = (Spinner) findViewById(R.id.Set_Iinlim_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.set_iinlim_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Spinner selection also fires once when the spinner is first laid out, so this
				// handler can run without user action.
				if(parent.getItemAtPosition(position).toString().equals("150"))
				{
					sky_ctrl_drv.mSetIinlim = 150;
				} else if(parent.getItemAtPosition(position).toString().equals("500")) {
					sky_ctrl_drv.mSetIinlim = 500;
				} else if(parent.getItemAtPosition(position).toString().equals("2000")) {
					sky_ctrl_drv.mSetIinlim = 2000;
				}

				// An unmatched entry leaves mSetIinlim as it was. If that earlier value is nonzero
				// it is sent again; if it is 0, nothing is sent.
				if (sky_ctrl_drv.mSetIinlim != 0){
					sky_ctrl_drv.native_ChargerMonitor_Set_SetIInLim(sky_ctrl_drv.mSetIinlim);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Codes are not contiguous (17 and 19 have no entry), so a map is used instead of an
		// array.
		maps.put(0, "FSM_STATE_OFF_0");
		maps.put(12, "FSM_STATE_BATFETDET_START_12");
		maps.put(16, "FSM_STATE_BATFETDET_END_16");

		maps.put(1, "FSM_STATE_ON_CHG_HIGHI_1");
		maps.put(2, "FSM_STATE_ATC_2A");
		maps.put(18, "FSM_STATE_ATC_2B");
		maps.put(3, "FSM_STATE_ON_BAT_3");
		maps.put(4, "FSM_STATE_ATC_FAIL_4");
		maps.put(5, "FSM_STATE_DELAY_5");

		maps.put(6, "FSM_STATE_ON_CHG_AND_BAT_6");
		maps.put(7, "FSM_STATE_FAST_CHG_7");
		maps.put(8, "FSM_STATE_TRKL_CHG_8");
		maps.put(9, "FSM_STATE_CHG_FAIL_9");
		maps.put(10, "FSM_STATE_EOC_10");

        maps.put(11, "FSM_STATE_ON_CHG_VREGOK_11");
		maps.put(13, "FSM_STATE_ATC_PAUSE_13");
		maps.put(14, "FSM_STATE_FAST_CHG_PAUSE_14");
		maps.put(15, "FSM_STATE_TRKL_CHG_PAUSE_15");
		maps.put(20, "FSM_STATE_START_BOOT");

		maps.put(21, "FSM_STATE_FLCB_VREGOK");
		maps.put(22, "FSM_STATE_FLCB");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause; registering twice without that pairing would
		// deliver each broadcast twice.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		// The message is only queued here; handleMessage runs after onResume returns, so the
		// update_charger call below draws first.
		mHandler.sendEmptyMessage(500);
		sky_ctrl_drv.native_ChargerMonitor_start();
		sky_ctrl_drv.native_ChargerMonitor_update();
		// Draws immediately after the fresh update, so the charger labels appear without waiting
		// for the first poll.
		update_charger();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mBatteryInfoReceiver);
		// Needed because handleMessage reposts itself; without this the 2000 ms loop would keep
		// running while paused.
		mHandler.removeMessages(500);
		sky_ctrl_drv.native_ChargerMonitor_stop();
		// Resetting the caches to -1 forces update_charger to redraw these labels on the next
		// resume. last_mSetIinlim is not included in this reset.
		last_mFSMState =-1;
		last_mCableType = -1;
		last_mCableId = -1;
		last_mBattId = -1;
		last_mIusbmax = -1;
		last_mIbattmax = -1;
		last_mIbattcurr = -1;
		last_mAICL = -1;
		last_mIchg = -1;
		last_mIinLim = -1;
	}

	/**
	 * Each block compares a cached value with the driver field and rewrites that view only when
	 * the value differs. A poll that finds nothing new therefore costs no text updates, apart from
	 * the AICL check at the end.
	 */
	public void update_charger() {
        if (last_mFSMState != sky_ctrl_drv.mFSMState) {
            last_mFSMState = sky_ctrl_drv.mFSMState;
            fsm_state.setText(getString(R.string.fsm_state_title) + " " +
                    maps.get(last_mFSMState));
        }

        if (last_mCableType != sky_ctrl_drv.mCableType) {
            last_mCableType = sky_ctrl_drv.mCableType;
            cable_type.setText(getString(R.string.cable_type_title) + " " +
                    getCableType(last_mCableType));

        }

        if (last_mCableId != sky_ctrl_drv.mCableId) {
            last_mCableId = sky_ctrl_drv.mCableId;
            cable_id.setText(getString(R.string.cable_id_title) + " " + String.valueOf(last_mCableId));
        }

        if (last_mBattId != sky_ctrl_drv.mBattId) {
            last_mBattId = sky_ctrl_drv.mBattId;
            batt_id.setText(getString(R.string.batt_id_title) + " " + String.valueOf(last_mBattId));
        }

        if (last_mIusbmax != sky_ctrl_drv.mIusbmax) {
            last_mIusbmax = sky_ctrl_drv.mIusbmax;
            iusbmax.setText(getString(R.string.iusbmax_title) + " " + String.valueOf(last_mIusbmax));
        }

        if (last_mIbattmax != sky_ctrl_drv.mIbattmax) {
            last_mIbattmax = sky_ctrl_drv.mIbattmax;
            ibattmax.setText(getString(R.string.ibattmax_title) + " " + String.valueOf(last_mIbattmax));
        }

        if (last_mIbattcurr != sky_ctrl_drv.mIbattcurr) {
            last_mIbattcurr = sky_ctrl_drv.mIbattcurr;
            ibattcurr.setText(getString(R.string.ibattcurr_title) + " " + String.valueOf(last_mIbattcurr));
        }

        // A negative Ichg replaces the value with a fixed "for bq2419x" note; zero or more is
        // shown in mA, e.g. 1500 becomes "  1500mA".
        if (last_mIchg != sky_ctrl_drv.mIchg) {
            last_mIchg = sky_ctrl_drv.mIchg;
            if (last_mIchg < 0) {
                ichg.setText(getString(R.string.ichg_title)+ " for bq2419x");
            } else {
                ichg.setText(getString(R.string.ichg_title)+ "  " + String.valueOf(last_mIchg)+"mA");
            }
        }

        if (last_mIinLim != sky_ctrl_drv.mIinlim) {
            last_mIinLim = sky_ctrl_drv.mIinlim;
            if (last_mIinLim < 0) {
                iinlim.setText(getString(R.string.iinlim_title)+ " for bq2419x");
            } else {
                iinlim.setText(getString(R.string.iinlim_title)+ "  " + String.valueOf(last_mIinLim)+"mA");
            }
        }

        // 150, 500 and 2000 show as "[N mA]"; any other value, including the initial 0, shows
        // "[Default]".
        if (last_mSetIinlim != sky_ctrl_drv.mSetIinlim) {
            last_mSetIinlim = sky_ctrl_drv.mSetIinlim;

            if (last_mSetIinlim == 150 || last_mSetIinlim == 500 || last_mSetIinlim == 2000){
                setiinlim.setText(getString(R.string.Set_Iinlim_title) + " ["+last_mSetIinlim+" mA]  : " );
            }
            else{
                setiinlim.setText(getString(R.string.Set_Iinlim_title) + " [Default]  : " );
            }
        }
        // Runs on every call, outside the change checks, so the proc file is read on every poll.
        update_aicl();
	}

	private void update_aicl() {
		// -1 turns the AICL label off entirely; in that case the proc file is not read.
		if (sky_ctrl_drv.mAICL == -1) {
			return;
		} else {
			if (last_mAICL != sky_ctrl_drv.mAICL) {
				last_mAICL = sky_ctrl_drv.mAICL;
			}
			int value;
			try {
				// An empty or non-numeric read, such as after a failed readProc, throws
				// NumberFormatException and leaves the label unchanged.
				value = Integer.parseInt(readProc("/proc/qcom,qpnp-charger/aicl"));
			} catch (NumberFormatException e) {
				return;
			}
			// Bit 0x80 decides whether AICL is reported as in use. Bit 0x10 then decides whether
			// the result is complete.
			if ((value & 0x80) != 0) {
				if ((value & 0x10) != 0) {
					// low four bits index the AICL current table
					value = ( (value & 0x01) != 0 ? 1 : 0 ) * 1
							+	( ( value & 0x02) != 0 ? 1 : 0) * 2
							+	( ( value & 0x04) != 0 ? 1 : 0) * 4
							+	( ( value & 0x08) != 0 ? 1 : 0) * 8;
					// The bit sum above equals value & 0x0F. For example, 0x93 has 0x80 and 0x10
					// set and low bits 3, so it shows mAICLTable[3] = 900 mA.
					aicl.setText(getString(R.string.aicl_title) + " " +mAICLTable[value] +"mA");
				} else {
					aicl.setText(getString(R.string.aicl_title) + " Not Completed");
				}
			} else {
				aicl.setText(getString(R.string.aicl_title) + " Not in Use");
			}
		}
	}

	/**
	 * Runs "cat" on the path as a child process and returns its stdout with line breaks removed.
	 * If an exception occurs, it returns whatever was read so far, which may be empty.
	 */
	public static String readProc(String path) {
		StringBuilder sbstdOut = new StringBuilder();
		String s = null;
		Runtime runtime = Runtime.getRuntime();

		try {
			Process proc = runtime.exec("cat " + path);
			OutputStreamWriter osw = new OutputStreamWriter(proc.getOutputStream());
			// The child's stdin is closed at once, because cat is given a file argument and needs
			// no input.
			osw.flush();
			osw.close();

			if (proc != null) {
				// Waits for the process to exit before reading, so the reader receives all of the
				// output it produced.
				proc.waitFor();
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			// readLine drops the separators, so multi-line output is joined into one string; for a
			// one-line numeric file this is exactly what parseInt needs.
			while ((s = in.readLine()) != null) {
				sbstdOut.append(s);
			}
			in.close();
		} catch(IOException e) {
			e.printStackTrace();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		// On IOException or InterruptedException this may be an empty string, which the caller
		// treats as a failed parse.
		return sbstdOut.toString();
	}
}
