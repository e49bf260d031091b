/*
 * Lets the user turn NFC logging on or off with one button, keeping the on/off state as an empty
 * marker file in the app's private storage. A click creates or deletes that file, flips the label
 * and then sends the same NFC control command; the button stays disabled until the command
 * returns. onResume rebuilds the state from whether the file exists, so it survives restarts. On
 * one model the button only works on "user" builds; on every other model it always works.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroNfcAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NfcControlUserLog extends Activity {

    private NfcAdapter mNfcAdapter;
    private Button setLogBtn;
    /**
     * Set once in onCreate; when false, onResume locks the button and the adapter is never
     * fetched.
     */
    private boolean mUserBuild = false;
    /**
     * Mirrors whether the marker file exists; onResume resets it from the file, so it is only
     * trusted between resumes.
     */
    private boolean mLogStart = false;
    private String mModelName;
    
    @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.nfc_log_usermode);
      
      setLogBtn = (Button)findViewById(R.id.set_log_btn);
      setLogBtn.setOnClickListener(new Button.OnClickListener() {
         public void onClick(View arg0) {
         // Blocks repeat taps while the command runs; setNfcSetNfcUserLog turns the button back on
         // once a reply arrives.
         setLogBtn.setEnabled(false);
         
             if(mLogStart == false) {
                mLogStart = true;
                createFile();
               setLogBtn.setText("Stop Log");
             } else {
                mLogStart = false;
                deleteFile("nfc_log.xml");
               setLogBtn.setText("Start Log");
           }
            
         // Both branches send the same command 3; only the marker file and the label differ
         // between start and stop.
         setNfcSetNfcUserLog();
         }
      });
         
      mModelName = android.os.SystemProperties.get("ro.product.sys_name");
      // ef56s only allows logging on user builds
      if(mModelName.equalsIgnoreCase("ef56s"))
      {
         // Only the exact build type "user" qualifies on this model; "eng" or "userdebug" leave
         // mUserBuild false.
         if("user".equals(android.os.Build.TYPE)){
           mUserBuild = true;
         }
      }
      else {
         mUserBuild = true;
      }
      
      if(mUserBuild == true) {
         // When this is null, setNfcSetNfcUserLog skips the command, so a click only toggles the
         // file and label.
         mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
         if (mNfcAdapter == null) {
             setLogBtn.setEnabled(false);
         }
      }
   }

   @Override
   public void onResume() {
      Log.d("NfcControlUserLog", "onResume()");
      if(mUserBuild == true) {
         // getFilesDir is the directory openFileOutput and deleteFile use, so this checks the file
         // that createFile made.
         File logFile = new File(getFilesDir(), "nfc_log.xml");
         if(logFile.exists()) {
            Log.d("NfcControlUserLog", "File exist");
            mLogStart = true;
            setLogBtn.setText("Stop Log");
         } else {
            Log.d("NfcControlUserLog", "File not exist");
            mLogStart = false;
            setLogBtn.setText("Start Log");
         }
      } else {
         setLogBtn.setText("Not USER Build!!!");
         setLogBtn.setEnabled(false);
      }
      super.onResume();
   }

   @Override
   protected void onPause() {      
      super.onPause();
   }

   public void createFile() {
      FileOutputStream fos = null;
      try {
         // Creates the file, or truncates an existing one, and writes nothing; only the file's
         // existence is read back.
         fos = openFileOutput("nfc_log.xml", Context.MODE_PRIVATE);
         if(fos == null) return;
      }catch (IOException ie) {
         Toast toast = Toast.makeText(NfcControlUserLog.this, ie.getMessage(), Toast.LENGTH_SHORT);
         toast.show();
      }finally {
         try { fos.close(); } catch(Exception ignored){ }
      }
   }
   
   private void setNfcSetNfcUserLog() {
      if(mNfcAdapter != null) {
         // A null reply ends the call with the button re-enabled, and no retry is made.
         byte[] bReturn = AlmeroNfcAdapter.almeroCtrlNfc(mNfcAdapter, 3, null);
         if(bReturn == null) {
            setLogBtn.setEnabled(true);
      } else {
        // The first reply byte is read as a signed value, so a reply of {0xFF} gives -1 and
        // triggers one retry, while {0} is logged as 0.
        int iReturn = bReturn[0];
      
        // retry once on failure
        if (iReturn == -1)
        {
           bReturn = AlmeroNfcAdapter.almeroCtrlNfc(mNfcAdapter, 3, null);
           if(bReturn == null) {
              setLogBtn.setEnabled(true);
              return;
           }
           iReturn = bReturn[0];
        }
      
        Log.d("NfcControlUserLog", "setNfcSetNfcUserLog() almeroCtrlNfc Result=" +iReturn);
        setLogBtn.setEnabled(true);
      }
      }
   }
}
