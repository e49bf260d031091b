/*
 * Both buttons share one listener that turns the tapped view's id into a driver command: on for
 * btn_on, off for any other view. It then shows the state just sent. Nothing is read back from the
 * driver, so the text reflects only the last tap.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_ctrl_drv;

/**
 * Switches the driver's user GPIO on and off and shows the state last set.
 */
public class UserGpioCtrl extends Activity
{
	/** The driver's user GPIO commands. */
	private static final int USER_GPIO_OFF = 0;
	/**
	 * Sent to Sky_ctrl_gpio_switch for btn_on; the listener sends 0 for any other view.
	 */
	private static final int USER_GPIO_ON = 1;

	private Sky_ctrl_drv mSkyCtrlDrv = new Sky_ctrl_drv();
	private TextView mStateText;

	private View.OnClickListener mGpioListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			boolean on = (v.getId() == R.id.btn_on);
			mSkyCtrlDrv.Sky_ctrl_gpio_switch(on ? USER_GPIO_ON : USER_GPIO_OFF);
			mStateText.setText("User GPIO : " + (on ? "ON" : "OFF"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usergpioctrl);

		mStateText = (TextView) findViewById(R.id.text_state);
		findViewById(R.id.btn_on).setOnClickListener(mGpioListener);
		findViewById(R.id.btn_off).setOnClickListener(mGpioListener);
	}
}
