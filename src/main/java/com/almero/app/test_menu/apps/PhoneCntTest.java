/*
 * Shows two counters fed by a LID_STATE receiver that lives from onCreate to onDestroy. Each
 * broadcast bumps one counter and rewrites both text views, and the reset button zeroes them. The
 * counts live only in fields, so they start at zero on every new instance.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.almero.app.test_menu.R;

/**
 * Counts the phone's open and close events while the screen lives. Each LID_STATE broadcast is
 * one event: its "state" extra is 1 when the phone opens and 0 when it closes.
 */
public class PhoneCntTest extends Activity
{
	private int mOpenCnt = 0;
	private int mCloseCnt = 0;
	private TextView mOpenCntText;
	private TextView mCloseCntText;

	private BroadcastReceiver mLidReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any state other than 1 counts as a close, and so does a broadcast with no state
			// extra, since the default is 0.
			if (intent.getIntExtra("state", 0) == 1)
				mOpenCnt++;
			else
				mCloseCnt++;
			showCount();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonecnttest);

		mOpenCntText = (TextView) findViewById(R.id.open_cnt);
		mCloseCntText = (TextView) findViewById(R.id.close_cnt);
		findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mOpenCnt = 0;
				mCloseCnt = 0;
				showCount();
			}
		});
		// Shows zero and zero at once; the views are looked up above, so showCount never meets a
		// null field.
		showCount();
		// Registered for the screen's whole life: closing the phone may pause it.
		registerReceiver(mLidReceiver, new IntentFilter("android.intent.action.LID_STATE"));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mLidReceiver);
	}

	private void showCount()
	{
		mOpenCntText.setText("Open Count : " + mOpenCnt);
		mCloseCntText.setText("Close Count : " + mCloseCnt);
	}
}
