/*
 * Ignores the action and extras of any delivered intent and only uses the delivery to start an
 * activity in a new task.
 */
package com.almero.app.test_menu;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Every broadcast delivered here launches the reset test screen, SkyResetTestUser.
 */
public class SkyResetTestBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	    Log.d("SkyResetTest", "Test:SkyResetTest start!!!");
	    
        Intent i = new Intent();
        ComponentName comp = new ComponentName("com.almero.app.test_menu", "com.almero.app.test_menu.apps.resettest.SkyResetTestUser");
        i.setComponent(comp);
        // A receiver's context is not an activity, so starting one from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

	}

}
