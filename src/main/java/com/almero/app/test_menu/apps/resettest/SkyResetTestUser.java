/*
 * Preference screen offering one software reset test behind a confirmation dialog. Clicking the
 * "user_err_null_point" preference stores reset type 40 and shows dialog 40. Yes passes the stored
 * type to ResetTest.ReqSwReset, and No just closes the dialog. sw_reset_type is shared by the
 * click handler and the dialog listener, so it has to be set before the dialog is shown.
 */
package com.almero.app.test_menu.apps.resettest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.almero.app.test_menu.R;
import com.almero.device.sysreset.ResetTest;

public class SkyResetTestUser extends PreferenceActivity 
{
	Preference mUserFaultNullPoint;

	private ResetTest m_ResetTest = new ResetTest();
	private int sw_reset_type;

    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog = null;
    	
        switch(id) 
        {
        	// Matches the id passed to showDialog, and any other id returns a null dialog.
        	case 40:
        	{
        		dialog = new AlertDialog.Builder(this)
        		.setMessage("Are you sure you want to run?")
        		.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) 
				{
					// The field is read when Yes is clicked rather than when the dialog is built,
					// so a reused dialog uses the latest stored type.
					m_ResetTest.ReqSwReset(sw_reset_type);
				}
		     	 	})
		     	 	.setNegativeButton("No", new DialogInterface.OnClickListener() {
		     	 		@Override
		     	 		public void onClick(DialogInterface dialog, int id) {
		     	 			dialog.cancel();
		     	 		}
		     	 		})
        		.create();
		    	
        	} break;
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.skyresettest);     
        addPreferencesFromResource(R.xml.skyresettest_reset_user_items);
        
    	// The key has to match the XML resource, or this is null and every click only logs an
    	// error.
    	mUserFaultNullPoint = getPreferenceScreen().findPreference("user_err_null_point");
    	
   }

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
	Preference preference) 
	{
		if (preference == mUserFaultNullPoint)
		{
			sw_reset_type = 40;
			showDialog(40);
		}
		else
			Log.e("SkyResetTest", "No Preference Exist");
	
		// Returning false leaves the click to the default preference handling.
		return false;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
}
