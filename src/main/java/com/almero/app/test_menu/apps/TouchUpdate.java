/*
 * Asks the user to confirm a touch firmware update, showing the static IC and firmware version
 * fields in the prompt. Choosing OK shows a waiting dialog, then one second later checks the
 * static nCheck field and replaces the waiting dialog with a success or failure dialog. Cancelling
 * the prompt ends the activity. show_dialog always dismisses the dialog held in the dialog field
 * and stores the new one there, so only one result dialog is tracked at a time.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;

public class TouchUpdate extends Activity {
   
    Dialog dialog;
    /**
     * Status code read by the delayed check: 0 counts as success and any other value as failure.
     */
    static int nCheck = 0;
    static int nICVersion = 0;
    static int nFWVersion = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
              
        AlertDialog.Builder ErrorDiag = new AlertDialog.Builder(this);
        ErrorDiag.setTitle("Touch Firmware Update");
        ErrorDiag.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                show_dialog(2);

                Handler mHandler = new Handler();

                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // If nCheck is 0, the loop ends at once; otherwise it makes 21 checks,
                        // from 20 down to 0, and then falls through to show whatever nCheck holds
                        // at that point.
                        int nCheck_count = 20;
                        while (nCheck != 0)
                        {
                            if(nCheck_count-- <= 0)
                                break;
                        }

                        show_dialog(nCheck);
                    }

                    }, 1000);
            }
        });
        
        ErrorDiag.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {     
            }
        });
        ErrorDiag.setCancelable(true);
        // Back or a touch outside the prompt ends the activity, while the Cancel button only
        // closes the prompt.
        ErrorDiag.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        ErrorDiag.setMessage(Html.fromHtml("IC Version :" +nICVersion+" FW Version :" + nFWVersion +"       Do you want to touch firmware update?"));
        ErrorDiag.show();
        dialog = ErrorDiag.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();

    }
    
    /**
     * The parameter hides the static nCheck field, so the title depends only on the value passed
     * in: 2 means waiting, 0 means success and anything else means failure.
     */
    public void show_dialog(int nCheck)
    {
        dialog.dismiss();
        
        Dialog newDialog = new Dialog(this);
        Window window = newDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        if(nCheck == 2)
            newDialog.setTitle("waiting for update complete!");                     
        else if(nCheck == 0)
            newDialog.setTitle("Firmware Update Success!");          
        else
            newDialog.setTitle("Firmware Update Fail!");
        
        newDialog.show();
        
        dialog = newDialog;
    }
}
