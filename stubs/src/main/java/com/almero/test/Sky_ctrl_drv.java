package com.almero.test;

import android.os.SystemProperties;

import com.almero.framework.PhoneLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's driver bridge com.almero.test.Sky_ctrl_drv, part of the maker's
 * framework that the phone provides. It keeps what is written to it; what the hardware would
 * measure comes from the public fields, which start at an idle phone's values.
 */
public class Sky_ctrl_drv {
	/** Touch gold-reference state that command 7006 reads (1 = stored and OK). */
	public static int goldReference = 0;
	/** The gold-reference check's state that command 7002 reads (0 = not run yet). */
	public static int goldReferenceResult = 0;
	/** Whether the touch panel is awake (3002 and 6002 put it to sleep, 3001 and 6003 wake it). */
	public static boolean touchOn = true;
	/** The last LED code sent. */
	public static int led = 0;
	/** The touch panel's mode (6001 sets it, 6004 reads it). */
	public static int touchMode = 0;
	/** How often the panel changed its noise mode (7102), and its pen (7300, 0 = inserted). */
	public static int touchNoiseModeChanges = 0;
	public static int touchPen = 0;
	/** The touch panel's channel counts (2005 X, 2006 Y) and its reference limits (2012, 2013). */
	public static int touchChannelsX = 12;
	public static int touchChannelsY = 20;
	public static int touchReferenceMin = 4000;
	public static int touchReferenceMax = 9000;
	/** The panel's reference reading of each channel, in the order the driver hands them (2011). */
	public static int[] touchChannels = filled(12 * 20, 6000);
	/** The panel's ITO check (2015): error type and sense. */
	public static int touchItoError = 0;
	public static int touchItoSense = 0;
	/** When the panel reported its last touch event, in ms (4001). */
	public static long touchEventTime = 0;
	/** The fingerprint sensor's open (5004) and pixel (5005) test results, 1 = pass. */
	public static int fingerprintOpenTest = 1;
	public static int fingerprintPixelTest = 1;
	/**
	 * The TM touch-key chip: its firmware version (7), the threshold that 3 writes, and the percent,
	 * diff and raw data that it measures on the back and the menu key.
	 */
	public static int tmFirmware = 0;
	public static int tmThreshold = 0;
	public static int tmBackPercent = 0;
	public static int tmBackDiff = 0;
	public static int tmBackRaw = 0;
	public static int tmMenuPercent = 0;
	public static int tmMenuDiff = 0;
	public static int tmMenuRaw = 0;

	private static int[] filled(int length, int value) {
		int[] values = new int[length];
		Arrays.fill(values, value);
		return values;
	}

	/** The USB properties of an idle phone, answered while the property is unset. */
	public static final Map<String, String> usbProperties = new HashMap<String, String>();
	/**
	 * The USB3 debug-mask items: 0 USB state, 1 and 2 log masks, 3-10 PHY tuning, 11 the link
	 * state change, 12 the link state. Idle: no cable.
	 */
	public static final String[] usb3DebugMask = { "DISCONNECTED", "0", "0", "0", "0", "0", "0", "0", "0",
			"0", "0", "", "SS_DIS" };
	/** The current USB mode (0 pc ... 6 factory). */
	public static int usbMode = 1;
	public static int usbFactoryMode = 0;
	public static int smartDm = 0;

	private static final String[] USB_MODES = { "pc_mode", "mtp_mode", "ptp_mode", "ums_mode", "charge_mode",
			"field_mode", "factory_mode" };
	private static final String[] CARRIERS = { "kor", "verizon", "atnt", "japan", "japan_pmc", "qualcomm" };

	static {
		usbProperties.put("persist.almero.usb.default", "mtp_mode");
		usbProperties.put("persist.almero.usb.cdfree", "false");
		usbProperties.put("persist.almero.usb.carrier", "kor");
		usbProperties.put("persist.almero.usb.qxdm_mask", "0");
		usbProperties.put("persist.almero.usb.version", "1");
		usbProperties.put("sys.usb.config", "mtp");
		usbProperties.put("sys.usb.state", "mtp");
		usbProperties.put("persist.sys.usb.config", "mtp");
	}

	public int Sky_Ctrl_Touch(int cmd) {
		PhoneLog.add("Sky_Ctrl_Touch(" + cmd + ")");
		switch (cmd) {
		case 3002:
		case 6002:
			touchOn = false;
			return 1;
		case 3001:
		case 6003:
			touchOn = true;
			return 1;
		case 7002:
			return goldReferenceResult;
		case 7006:
			return goldReference;
		case 2005:
			return touchChannelsX;
		case 2006:
			return touchChannelsY;
		case 2012:
			return touchReferenceMin;
		case 2013:
			return touchReferenceMax;
		default:
			return 0;
		}
	}

	public void Sky_Ctrl_Led(int code) {
		PhoneLog.add("Sky_Ctrl_Led(" + code + ")");
		led = code;
	}

	public void Sky_Ctrl_Lcd(int cmd, int value) {
		PhoneLog.add("Sky_Ctrl_Lcd(" + cmd + ", " + value + ")");
	}

	public void Sky_Ctrl_Set_Backlight_Cmds(String cmd) {
		PhoneLog.add("Sky_Ctrl_Set_Backlight_Cmds(" + cmd + ")");
	}

	public void Sky_ctrl_gpio_switch(int cmd) {
		PhoneLog.add("Sky_ctrl_gpio_switch(" + cmd + ")");
	}

	public int Sky_Ctrl_Touch_With_Arg(int cmd, int arg) {
		PhoneLog.add("Sky_Ctrl_Touch_With_Arg(" + cmd + ", " + arg + ")");
		switch (cmd) {
		case 6001:
			touchMode = arg;
			return 1;
		case 6004:
			return touchMode;
		case 7100:
		case 7101:
			return 1;
		case 7102:
			return touchNoiseModeChanges;
		case 7300:
			return touchPen;
		default:
			return 0;
		}
	}

	public void Sky_ctrl_gpio_switch(int id, int debounceMs) {
		PhoneLog.add("Sky_ctrl_gpio_switch(" + id + ", " + debounceMs + ")");
	}

	/** 2011 reads the channels into buf, 2015 the ITO check; 1 = read, 0 = the panel sleeps. */
	public int Sky_TouchConfig_debug(int cmd, int[] buf) {
		PhoneLog.add("Sky_TouchConfig_debug(" + cmd + ")");
		int[] source = cmd == 2011 ? touchChannels
				: cmd == 2015 ? new int[] { touchItoError, touchItoSense } : null;
		if (source == null || !touchOn) {
			return 0;
		}
		System.arraycopy(source, 0, buf, 0, Math.min(source.length, buf.length));
		return 1;
	}

	public long Sky_ctrl_device_event_time_get(int cmd) {
		PhoneLog.add("Sky_ctrl_device_event_time_get(" + cmd + ")");
		return cmd == 4001 ? touchEventTime : 0;
	}

	public int Sky_ctrl_fingerprint(int cmd) {
		PhoneLog.add("Sky_ctrl_fingerprint(" + cmd + ")");
		switch (cmd) {
		case 5001:
		case 5002:
		case 5003:
			return 1;
		case 5004:
			return fingerprintOpenTest;
		case 5005:
			return fingerprintPixelTest;
		default:
			return 0;
		}
	}

	/** 3 sets both keys' threshold. */
	public void Sky_ctrl_tm(int cmd, int value) {
		PhoneLog.add("Sky_ctrl_tm(" + cmd + ", " + value + ")");
		if (cmd == 3) {
			tmThreshold = value;
		}
	}

	/** 4 reads both keys' data into buf: back key at 0-3, menu key at 4-7. */
	public void Sky_ctrl_tm(int cmd, int[] buf) {
		PhoneLog.add("Sky_ctrl_tm(" + cmd + ")");
		if (cmd == 4) {
			int[] keys = { tmThreshold, tmBackPercent, tmBackDiff, tmBackRaw, tmThreshold, tmMenuPercent,
					tmMenuDiff, tmMenuRaw };
			System.arraycopy(keys, 0, buf, 0, Math.min(keys.length, buf.length));
		}
	}

	/** 7 reads the firmware version. */
	public int Sky_ctrl_tm(int cmd) {
		PhoneLog.add("Sky_ctrl_tm(" + cmd + ")");
		return cmd == 7 ? tmFirmware : 0;
	}

	public void Sky_Ctrl_Set_Test_Reboot(int mode) {
		PhoneLog.add("Sky_Ctrl_Set_Test_Reboot(" + mode + ")");
	}

	/** UIM card status that the modem reports: 0 and 0xff are RPC errors, 7 a card fault. */
	public static int uimStatus = 1;
	/** UIM card inserts and removals that the driver has counted. */
	public static int uimDetectCount = 0;
	/** The battery discharging (power log) test switch. */
	public static int batteryTest = 0;

	public int Sky_Ctrl_GetUimStatus() {
		PhoneLog.add("Sky_Ctrl_GetUimStatus()");
		return uimStatus;
	}

	/** 0 reads the UIM detect count, 1 resets it. */
	public int Sky_Ctrl_UimDetectCountTest(int cmd) {
		PhoneLog.add("Sky_Ctrl_UimDetectCountTest(" + cmd + ")");
		if (cmd == 1) {
			uimDetectCount = 0;
		}
		return uimDetectCount;
	}

	public int Sky_Ctrl_Get_Battery(int item) {
		PhoneLog.add("Sky_Ctrl_Get_Battery(" + item + ")");
		return batteryTest;
	}

	public void Sky_Ctrl_Battery(int value) {
		PhoneLog.add("Sky_Ctrl_Battery(" + value + ")");
		batteryTest = value;
	}

	/** The charger chip as measured: an idle phone on battery with no cable. */
	public static int chargerFsmState = 3;
	public static int chargerCableType = 0;
	public static int chargerCableId = 0;
	public static int chargerBattId = 0;
	public static int chargerIusbmax = 0;
	public static int chargerIbattmax = 0;
	public static int chargerIbattcurr = 0;
	/** -1: the charger reports no AICL state. */
	public static int chargerAicl = -1;
	public static int chargerIchg = 0;
	public static int chargerIinlim = 0;
	/** The charger switches as last set. */
	public static boolean chargerPmChgTest = false;
	public static boolean chargerFactoryCable = false;
	public static boolean chargerChargingSetting = false;
	public static int chargerSetIinlim = 0;

	/** The charger monitor's copy of the chip, refreshed by native_ChargerMonitor_update(). */
	public boolean pm_chg_test, factory_cable_enable, charging_setting;
	public int mSetIinlim, mFSMState, mCableType, mCableId, mBattId, mIusbmax, mIbattmax, mIbattcurr, mAICL,
			mIchg, mIinlim;

	public void native_ChargerMonitor_start() {
		PhoneLog.add("native_ChargerMonitor_start()");
	}

	public void native_ChargerMonitor_stop() {
		PhoneLog.add("native_ChargerMonitor_stop()");
	}

	public void native_ChargerMonitor_update() {
		PhoneLog.add("native_ChargerMonitor_update()");
		pm_chg_test = chargerPmChgTest;
		factory_cable_enable = chargerFactoryCable;
		charging_setting = chargerChargingSetting;
		mSetIinlim = chargerSetIinlim;
		mFSMState = chargerFsmState;
		mCableType = chargerCableType;
		mCableId = chargerCableId;
		mBattId = chargerBattId;
		mIusbmax = chargerIusbmax;
		mIbattmax = chargerIbattmax;
		mIbattcurr = chargerIbattcurr;
		mAICL = chargerAicl;
		mIchg = chargerIchg;
		mIinlim = chargerIinlim;
	}

	public void native_ChargerMonitor_Set_PmChgTest(boolean enable) {
		PhoneLog.add("native_ChargerMonitor_Set_PmChgTest(" + enable + ")");
		chargerPmChgTest = enable;
	}

	public void native_ChargerMonitor_Set_chargingSetting(boolean enable) {
		PhoneLog.add("native_ChargerMonitor_Set_chargingSetting(" + enable + ")");
		chargerChargingSetting = enable;
	}

	public void native_ChargerMonitor_Set_SetIInLim(int milliamps) {
		PhoneLog.add("native_ChargerMonitor_Set_SetIInLim(" + milliamps + ")");
		chargerSetIinlim = milliamps;
	}

	public String Sky_Ctrl_Android_Property_Get_Value(String key) {
		PhoneLog.add("Sky_Ctrl_Android_Property_Get_Value(" + key + ")");
		String idle = usbProperties.get(key);
		return SystemProperties.get(key, idle == null ? "" : idle);
	}

	public void Sky_Ctrl_Android_Property_Set_Value(String key, String value) {
		PhoneLog.add("Sky_Ctrl_Android_Property_Set_Value(" + key + ", " + value + ")");
		SystemProperties.set(key, value);
	}

	/** Item 13 is the USB2/3 switch, kept in persist.almero.usb.version. */
	public String Sky_Ctrl_Usb3_Debug_Mask_Get_Value(int item) {
		PhoneLog.add("Sky_Ctrl_Usb3_Debug_Mask_Get_Value(" + item + ")");
		if (item == 13) {
			return SystemProperties.get("persist.almero.usb.version", usbProperties.get("persist.almero.usb.version"));
		}
		return usb3DebugMask[item];
	}

	public void Sky_Ctrl_Usb3_Debug_Mask_Set_Value(int item, int value) {
		PhoneLog.add("Sky_Ctrl_Usb3_Debug_Mask_Set_Value(" + item + ", " + value + ")");
		usb3DebugMask[item] = String.valueOf(value);
	}

	public int Sky_Ctrl_Usb_Factory_Mode_Get_Value(int item) {
		PhoneLog.add("Sky_Ctrl_Usb_Factory_Mode_Get_Value(" + item + ")");
		return usbFactoryMode;
	}

	public void Sky_Ctrl_Usb_Factory_Mode_Set_Value(int value) {
		PhoneLog.add("Sky_Ctrl_Usb_Factory_Mode_Set_Value(" + value + ")");
		usbFactoryMode = value;
	}

	public void Sky_Ctrl_Usb_Manager_Set_Default_Value(int mode) {
		PhoneLog.add("Sky_Ctrl_Usb_Manager_Set_Default_Value(" + mode + ")");
		SystemProperties.set("persist.almero.usb.default", USB_MODES[mode]);
	}

	/** The driver takes modes 0 to 6 and keeps the current one for any other number. */
	public void Sky_Ctrl_Usb_Manager_Set_Value(int mode) {
		PhoneLog.add("Sky_Ctrl_Usb_Manager_Set_Value(" + mode + ")");
		if (mode >= 0 && mode < USB_MODES.length) {
			usbMode = mode;
		}
	}

	public int Sky_Ctrl_Usb_Manager_Get_Value(int item) {
		PhoneLog.add("Sky_Ctrl_Usb_Manager_Get_Value(" + item + ")");
		return usbMode;
	}

	public void Sky_Ctrl_Usb_Carrier_Control_Set_Value(int carrier) {
		PhoneLog.add("Sky_Ctrl_Usb_Carrier_Control_Set_Value(" + carrier + ")");
		SystemProperties.set("persist.almero.usb.carrier", CARRIERS[carrier]);
	}

	public void Sky_Ctrl_Usb_Cdfree_Control_Set_Value(int on) {
		PhoneLog.add("Sky_Ctrl_Usb_Cdfree_Control_Set_Value(" + on + ")");
		SystemProperties.set("persist.almero.usb.cdfree", on != 0 ? "true" : "false");
	}

	public int Sky_Ctrl_Smart_Dm_Get_Value() {
		PhoneLog.add("Sky_Ctrl_Smart_Dm_Get_Value()");
		return smartDm;
	}

	public int Sky_Ctrl_Smart_Dm_Set_Value(int value) {
		PhoneLog.add("Sky_Ctrl_Smart_Dm_Set_Value(" + value + ")");
		smartDm = value;
		return smartDm;
	}
}
