/*
 * Acts as a pass-through launcher. On creation it makes one Sky_access_nand call, then starts a
 * TDMB player with factorytestrssi 1 and finishes itself at once. It picks DMBPlayer when an
 * archive can be read from system/app/DMBPlayer.apk, and otherwise falls back to
 * TDMBTestPlayerAdv.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

public class TDMBTestDMBPlayer extends Activity {

    Sky_access_nand mSky_accessnand = new Sky_access_nand();

    @Override
    public void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	Log.d("TDMBTestDMBPlayer", "TDMBTestDMBPlayer::onCreate()");

	// Runs before any player is started, so whatever it sets is in place before the player
	// launches.
	mSky_accessnand.Access_nand_int_value(0x10007001, 0x1b, 0);

	setContentView(R.layout.tdmb_test_main);

	getWindow().addFlags(WindowManager.
	                  LayoutParams.FLAG_KEEP_SCREEN_ON);

	PackageManager pm = getPackageManager();
	PackageInfo pkginfo = pm.getPackageArchiveInfo("system/app/DMBPlayer.apk",1);
	// A null result means no archive could be parsed at that path, so the fallback player starts
	// without task flags and joins the current task.
	if(pkginfo == null) {
		Log.d("TDMBTestDMBPlayer", "TDMBTestDMBPlayer::onCreate() : Start DMBTestPlayerAdv Activity with intent");
		Intent it = new Intent();
		it.putExtra("factorytestrssi", Integer.valueOf(1));
		it.setClassName("com.almero.app.TDMBTestPlayer", "com.almero.app.TDMBTestPlayer.TDMBTestPlayerAdv");
		startActivity(it);
	}
	else {
		Log.d("TDMBTestDMBPlayer", "TDMBTestDMBPlayer::onCreate() : Start DMBPlayer Activity");
		Intent it = new Intent();
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		it.putExtra("factorytestrssi", Integer.valueOf(1));
		it.setClassName("com.almero.app.tdmb", "com.almero.app.tdmb.DMBPlayer");
		startActivity(it);
	}

	// Finishing at once keeps this screen out of the back stack, so leaving the player does not
	// return here.
	finish();
    }
}
