package com.almero.test;

import com.almero.framework.PhoneLog;

/**
 * Stand-in for the phone's driver bridge com.almero.test.Sky_ctrl_drv, part of the maker's
 * framework that the phone provides. It keeps what is written to it; what the hardware would
 * measure comes from the public fields, which start at an idle phone's values.
 */
public class Sky_ctrl_drv {
	/** Touch gold-reference state that command 7006 reads (1 = stored and OK). */
	public static int goldReference = 0;
	/** Whether the touch panel is awake (3002 and 6002 put it to sleep, 3001 and 6003 wake it). */
	public static boolean touchOn = true;
	/** The last LED code sent. */
	public static int led = 0;
	/** The last backlight command sent. */
	public static String backlight = "";
	/** The last GPIO switch command sent. */
	public static int gpioSwitch = 0;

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
		case 7006:
			return goldReference;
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
		backlight = cmd;
	}

	public void Sky_ctrl_gpio_switch(int cmd) {
		PhoneLog.add("Sky_ctrl_gpio_switch(" + cmd + ")");
		gpioSwitch = cmd;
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
	public static boolean chargerMonitorOn = false;

	/** The charger monitor's copy of the chip, refreshed by native_ChargerMonitor_update(). */
	public boolean pm_chg_test, factory_cable_enable, charging_setting;
	public int mSetIinlim, mFSMState, mCableType, mCableId, mBattId, mIusbmax, mIbattmax, mIbattcurr, mAICL,
			mIchg, mIinlim;

	public void native_ChargerMonitor_start() {
		PhoneLog.add("native_ChargerMonitor_start()");
		chargerMonitorOn = true;
	}

	public void native_ChargerMonitor_stop() {
		PhoneLog.add("native_ChargerMonitor_stop()");
		chargerMonitorOn = false;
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
}
