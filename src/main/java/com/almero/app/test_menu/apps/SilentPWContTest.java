/*
 * Activity with six menu entries: four open other test activities, and two, Move Log and Delete
 * Log, run ResetTest.SaveErrLog on a background thread. For those two, the click handler stores a
 * request type, starts the thread and shows a progress dialog. run turns the integer result into
 * text and posts it to handler, which on the main thread keeps the text, dismisses the progress
 * dialog and shows dialog 1 or 2. onCreateDialog builds that result dialog, and onPrepareDialog
 * fills in the text each time it is shown.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.device.sysreset.ResetTest;

import java.util.ArrayList;

public class SilentPWContTest extends Activity implements Runnable {
	private ResetTest m_ResetTest = new ResetTest();
	Handler handler;
	ProgressDialog progressDialog;
	Thread thread;
	/**
	 * 1 for Move Log and 7 for Delete Log; read by run and by the handler to pick the dialog id.
	 */
	private static int req_type = 0;
	/**
	 * Result text handed from run through handler to onPrepareDialog.
	 */
	private String save_result;
	
	private AdapterView.OnItemClickListener SWResetItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			Intent intent = new Intent();
			// Position matches the index in menulist from onCreate.
			switch (position) {
			case 0:
				intent.setClassName("com.almero.app.test_menu",
					"com.almero.app.test_menu.apps.ResetCountInfo");
				startActivity(intent);
				break;
			case 1:
				// Set before start so that run reads the right type.
				req_type = 1;
				thread.start();
				// The handler dismisses this on the main thread after this click handler returns,
				// so progressDialog is assigned by then.
				progressDialog = ProgressDialog.show(SilentPWContTest.this, "", "Move Log!", true, false);
				
				break;

			case 2:
				intent.setClassName("com.almero.app.test_menu",
				"com.almero.app.test_menu.apps.SetDumpMode");
				startActivity(intent);
				break;

			case 3:
				req_type = 7;
				thread.start();
				progressDialog = ProgressDialog.show(SilentPWContTest.this, "", "Delete Log!", true, false);
				
				break;

			case 4:
				intent.setClassName("com.almero.app.test_menu",
				"com.almero.app.test_menu.apps.SetUserDumpMode");
				startActivity(intent);
				break;

			case 5:
				intent.setClassName("com.almero.app.test_menu",
					"com.almero.app.test_menu.apps.SetSSRMode");
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The inflated layout holds the SWResetSaveLog TextView that onPrepareDialog fills.
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.silentpwconttest_savelog, null);
		
		String title = "Result";
		switch(id)
		{
		case 1:
			title = "Save Result";
			break;
		case 2:
			title = "Delete Result";
			break;
		default:
			break;
		}
		
		// Not cancelable, so only EXIT closes it, and EXIT also finishes the activity.
		return new AlertDialog.Builder(this).setTitle(title)
		.setView(textEntryView)
		.setCancelable(false)
		.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
		finish();
		}
		}).create();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id)
		{
		case 1:
		case 2:
			AlertDialog alertdialog = (AlertDialog)dialog;
			TextView tv = (TextView)alertdialog.findViewById(R.id.SWResetSaveLog);
			tv.setText(save_result);
			break;
		default:
			break;
		}
	}

	public void run(){
		// req_type goes in as the second argument; the first is a fixed code passed through
		// unchanged.
		int result = m_ResetTest.SaveErrLog(0x20002003, req_type);
		Message msg = handler.obtainMessage();

		switch(result)
		{
		
		case -7:
			msg.obj = "  fail: mnt/sdcard/skylog, directory is not exist";
			break;
		case -6:
			msg.obj = "  fail: no log file";
			break;
		case -5:
			msg.obj = "  fail: sky log copy error";
			break;
			
		case -4:
			msg.obj = "  fail: sky log partition mount error";
			break;
		case -3:
			msg.obj = "  fail: sdcard";
			break;
		case -2:
			msg.obj = "  fail: rpc";
			break;
		case -1:
			msg.obj = "  fail: sky log save error(no log file or no free space)";
			break;

		case 0:
			msg.obj = " Success!";
			break;
			
		// A result from 1 to 6, such as 3, gives " Success. without some files(3)"; 7 or more
		// gives unknown error.
		default:
			if(result < 7)
			msg.obj = " Success. without some files("+result+")";
			else
			msg.obj = "  unknown error!";
			break;
		}

		// run is on the worker thread, so the text reaches the views through the handler.
		handler.sendMessage(msg);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.silentpwconttest);
		
		String[] menulist = { "System Status Info", "Move Log", "RAM dump enable", "Delete Log", "User Dump", "SSR Set Mode"
		};

		int menucnt = menulist.length;
		ListView SWResetListView = (ListView) findViewById(R.id.ListView_SWReset);

		ArrayList<String> items = new ArrayList<String>();
		ArrayAdapter<String> adapt = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);
		SWResetListView.setAdapter(adapt);

		for (int i = 0; i < menucnt; i++) {
			items.add(i, menulist[i]);
		}

		SWResetListView.setOnItemClickListener(SWResetItemClickListener);
		// Created in onCreate, so this Handler runs on the main thread's looper.
		handler = new Handler() {
			public void handleMessage(Message msg) {
			save_result = (String)msg.obj;
			progressDialog.dismiss();	
			// Type 1 opens dialog 1 (Save Result) and type 7 opens dialog 2 (Delete Result).
			if(req_type == 1)
			showDialog(1);
			else if(req_type == 7)
				showDialog(2);
			}
		};
		// Wraps this activity's run method.
		thread = new Thread(this);	
	}

}
