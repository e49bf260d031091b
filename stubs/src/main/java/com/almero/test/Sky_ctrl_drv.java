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
	/** The last test reboot request (1 = reboot after an RF setting change), or 0. */
	public static int testReboot = 0;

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

	public void Sky_Ctrl_Set_Test_Reboot(int mode) {
		PhoneLog.add("Sky_Ctrl_Set_Test_Reboot(" + mode + ")");
		testReboot = mode;
	}
}
