/*
 * Activity that shows and toggles two SSR settings, dump enable and notification, through
 * ResetTest.SSRCmdRequest. onCreate reads both settings with GET commands. Each button press sends
 * the opposite of the value held locally with a SET command, stores that new value and refreshes
 * the labels through updateUI. The result of a SET request is not checked, so the labels follow
 * the local state.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.device.sysreset.ResetTest;

public class SetSSRMode extends Activity {

	private static TextView mTxtNoti;
	private static TextView mTxtSSRDumpEnableModem;
	private static TextView mTxtSSRNotification;
	private static Button mBtnSSRDumpEnableModem;
	private static Button mBtnSSRNotification;
	
	private ResetTest m_ResetTest = new ResetTest();
	
	/**
	 * A value of 1 means enabled; any other value is treated as disabled.
	 */
	private int mSSREnableModem = 0;
	private int mSSRDumpEnableModem = 0;
	private int mSSRNotification = 0;
	
	/**
	 * Command codes are offsets from 0: 1, 2, 3, 20, 21 and 30, passed as the first argument of
	 * SSRCmdRequest.
	 */
	private int SSRCMD_GET_ENABLE_MODEM = 0;
	private int SSRCMD_SET_ENABLE_MODEM = SSRCMD_GET_ENABLE_MODEM + 1;
	private int SSRCMD_GET_DUMP_ENABLE_MODEM = SSRCMD_GET_ENABLE_MODEM + 2;
	private int SSRCMD_SET_DUMP_ENABLE_MODEM = SSRCMD_GET_ENABLE_MODEM + 3;
	private int SSRCMD_GET_NOTIFICATION = SSRCMD_GET_ENABLE_MODEM + 20;
	private int SSRCMD_SET_NOTIFICATION = SSRCMD_GET_ENABLE_MODEM + 21;
	private int SSRCMD_SUBSYSTEM_LOG = SSRCMD_GET_ENABLE_MODEM + 30;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.setssrmode);
		
		mTxtNoti = (TextView) findViewById(R.id.txt_noti);
		mTxtNoti.setText("                            - W A R N I N G -\n"
							+ "We strongly suggest that you do not change above setting. Please be cautious before try above options on your device, this could result in loss of data or damage to the device. Acme is not responsible for any consequences of your actions. This may void your manufacturer's warranty.\n\nCopyright by Acme corporation.\nAll rights reserved." );
		mTxtNoti.setTextColor(0xFFFF0000);
		
		mTxtSSRDumpEnableModem = (TextView) findViewById(R.id.txt_ssrdump_enable_modem);
	    mTxtSSRDumpEnableModem.setText("SSR Dump Enable");
		mBtnSSRDumpEnableModem = (Button) findViewById(R.id.btn_ssrdump_enable_modem);
		mBtnSSRDumpEnableModem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("SetSSRMode", "SSR dump set");

			    // Only exactly 1 counts as on, so a read value of 0 or a negative one makes this
			    // press send 1.
			    if(1 == mSSRDumpEnableModem) {
					m_ResetTest.SSRCmdRequest(SSRCMD_SET_DUMP_ENABLE_MODEM, 0);
					mSSRDumpEnableModem = 0;
			    } else {
					m_ResetTest.SSRCmdRequest(SSRCMD_SET_DUMP_ENABLE_MODEM, 1);
					mSSRDumpEnableModem = 1;
			    }

			    updateUI();
			}
		});

		mTxtSSRNotification = (TextView) findViewById(R.id.txt_ssr_notification);
		mTxtSSRNotification.setText("SSR Notification Enable");
		mBtnSSRNotification = (Button) findViewById(R.id.btn_ssr_notification);
		mBtnSSRNotification.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("SetSSRMode", "SSR noticication");

				if(1 == mSSRNotification) {
					m_ResetTest.SSRCmdRequest(SSRCMD_SET_NOTIFICATION, 0);
					mSSRNotification = 0;
				} else {
					m_ResetTest.SSRCmdRequest(SSRCMD_SET_NOTIFICATION, 1);
					mSSRNotification = 1;
				}

				updateUI();
			}
		});
		
		// Each GET uses 0 as its second argument, and its return value is kept as the current
		// state.
		mSSRDumpEnableModem = m_ResetTest.SSRCmdRequest(SSRCMD_GET_DUMP_ENABLE_MODEM, 0);
		mSSRNotification = m_ResetTest.SSRCmdRequest(SSRCMD_GET_NOTIFICATION, 0);

		updateUI();
	}

	/*-----------------------------------------------------------------------
	 * updateUI()
	 * Update the UI to show the states of SSR related items
	 * -----------------------------------------------------------------------*/
	private void updateUI() {
		// Labels show Enabled only for 1.
		if(1 == mSSRDumpEnableModem) {
			mBtnSSRDumpEnableModem.setText("SSR Dump Enabled");
		} else {
			mBtnSSRDumpEnableModem.setText("SSR Dump Disabled");
		}

		if(1 == mSSRNotification) {
			mBtnSSRNotification.setText("SSR Notification Enabled");
		} else {
			mBtnSSRNotification.setText("SSR Notification Disabled");
		}
	}
}
