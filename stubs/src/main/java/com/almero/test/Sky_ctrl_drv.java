package com.almero.test;

import android.os.SystemProperties;

import com.almero.framework.PhoneLog;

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
	/** Whether the touch panel is awake (3002 and 6002 put it to sleep, 3001 and 6003 wake it). */
	public static boolean touchOn = true;
	/** The last LED code sent. */
	public static int led = 0;
	/** The last backlight command sent. */
	public static String backlight = "";
	/** The last GPIO switch command sent. */
	public static int gpioSwitch = 0;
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
