/*
 * A preference screen that lets a tester switch Bluetooth debug logs on and off, and run a capture
 * session that gathers logcat, top and the HCI snoop log onto the second external storage.
 * onCreate picks one of two preference layouts from the app's target SDK: Bluedroid at or above
 * JELLY_BEAN_MR2, BlueZ below. It restores the checkbox states and checks the storage before the
 * logging item is enabled. Clicks write the new states back and post messages to mHandler, which
 * runs the capture as a chain: start, later stop, a copy four seconds after the stop, then a done
 * or failed step that hands each log file to the media scanner through MediaScannerNotifier.
 */
package com.almero.app.test_menu;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.almero.common.sky_common;
import com.almero.device.bluetooth.sky_bluetooth;
import com.almero.framework.AlmeroBluetoothAdapter;
import com.almero.framework.AlmeroEnvironment;
import com.almero.framework.AlmeroSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Test258386684Activity extends PreferenceActivity {
    private static final String LOG_DIR_PATH = "/storage/sdcard0" + "/" + "almero_bt";
    /**
     * Directory that holds every capture file: logcat and top write here, and the copy step
     * renames, copies and scans files here. It is computed once, when the class loads, from the
     * second external storage root.
     */
    private static final String LOG_DIR_PATH2 = AlmeroEnvironment.get2ndExternalStorageDirectory().toString() + "/" + "almero_bt";
    
	/**
	 * Root of the second external storage. Its free space decides whether the logging item is
	 * enabled in onCreate and whether the snoop log copy is attempted.
	 */
	private static final String EXTERNAL_STORAGE_PATH2 = AlmeroEnvironment.get2ndExternalStorageDirectory().toString();
    private BluetoothAdapter mAdapter;
    private PreferenceScreen mButtonBtKernelLog;
    private CheckBoxPreference mButtonBtBluezLog;
    private PreferenceScreen mButtonBtLiba2dpLog;
    private CheckBoxPreference mButtonBtDbusLog;
    private CheckBoxPreference mButtonBtSspDebug;
    private CheckBoxPreference mButtonBtHciSnoopLog;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mPrefsEditor;
    private sky_bluetooth mSky_bluetooth;
    private sky_common mSky_common;
    /**
     * Looked up only in the Bluedroid branch of onCreate, so it stays null under the BlueZ layout.
     */
    private CheckBoxPreference mButtonBtLogLogging;
    /**
     * Last process id looked up for the BlueZ or dbus toggle; it is passed straight to
     * sky_bt_toggle_log.
     */
    int pid;

    /**
     * Set in onCreateOptionsMenu and null until the menu is first built, which is why
     * dispatchKeyEvent checks it before enabling or disabling the item.
     */
    MenuItem menuItem;

    /**
     * Timestamp prefix set on each copy step. All three files of one copy share it, so
     * "_logcat.txt" becomes the eight date digits, an underscore, the six time digits, then
     * "_logcat.txt".
     */
    String strCurrentHour = "";

    /**
     * Read only once, in onCreate, from the bluetooth.debug.logging property. True means a capture
     * started earlier is still marked as running, and checkCopyState then refuses the menu copy.
     */
    private boolean mCaptureState;
    
    /**
     * MSG_MENU_STATE and MSG_CAPTURE_LOGGING only log. The other codes drive the capture chain
     * start, stop, copy, then done or failed.
     */
    private static final int MSG_MENU_STATE        = 0;
    private static final int MSG_START_CAPTURE     = 1;
    private static final int MSG_CAPTURE_LOGGING   = 2;
    private static final int MSG_STOP_CAPTURE      = 3;
    private static final int MSG_COPY_LOG_FILE     = 4;
    private static final int MSG_COPY_DONE         = 5;
    private static final int MSG_COPY_FAILED       = 6;
    
    /**
     * The app's target SDK, not the device release. Each Bluedroid or BlueZ choice in this class
     * compares it against JELLY_BEAN_MR2.
     */
    private int targetSdkVersion;

    /**
     * Created while the activity is constructed, so the handler is bound to that thread's looper
     * and each step runs there in posting order. The sleep in the start step therefore holds up
     * that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
              case MSG_MENU_STATE:
                  Log.d("Test258386684Activity", "handleMessage(MSG_MENU_STATE)");
                  break;
                  
              case MSG_START_CAPTURE:
                  Log.d("Test258386684Activity", "handleMessage(MSG_START_CAPTURE)");
                  
                  // Bluetooth is switched off, if it is on, before the capture commands are
                  // issued. Nothing in the shown code switches it back on.
                  if(mAdapter.isEnabled())
                	  mAdapter.disable();
                  
                  // The trailing & asks the shell to run logcat in the background. The file name
                  // has no timestamp yet; the copy step adds one by renaming it.
                  String strLog = "logcat -f " + LOG_DIR_PATH2 + File.separator + "_logcat.txt -v time *:V &";
                  Log.e("Test258386684Activity", "logcatCmd = " + strLog);
                  mSky_common.sky_common_cmd(strLog);
                  
                  // top lists up to 15 processes, refreshed every second, and its output is
                  // redirected into _top.txt beside the logcat file.
                  strLog = "top -m 15 -d 1 > " + LOG_DIR_PATH2 + File.separator + "_top.txt &";
                  Log.e("Test258386684Activity", "topCmd = " + strLog);
                  mSky_common.sky_common_cmd(strLog);

                  mSky_bluetooth.sky_bt_toggle_log(0); // set the bluez log to the default level
                  
                  // This property is what onCreate reads into mCaptureState. A reopened screen
                  // therefore shows the capture as running, and the user can uncheck the item to
                  // stop it.
                  mSky_common.sky_common_set_property("bluetooth.debug.logging", "true");
                  mSky_common.sky_common_set_property("bluetooth.app.debug", "true");
                  
                  Toast mToast = Toast.makeText(getApplicationContext(), "BT debug Logging Start~~\nApplication will Close~", Toast.LENGTH_LONG);
                  mToast.show();
                  
                  // Holds the handler thread for one second while the toast is up, then closes the
                  // screen. Stopping happens later, from a reopened screen, when the logging item
                  // is unchecked.
                  try {
                      Thread.sleep(1000);
                  } catch (Exception ex) {
                      Log.e("Test258386684Activity", "Thread sleep : ", ex);
                  }
                  
                  finish();

                  break;
                  
              case MSG_CAPTURE_LOGGING:
                  Log.d("Test258386684Activity", "handleMessage(MSG_CAPTURE_LOGGING)");                  
                  break;
                  
              case MSG_STOP_CAPTURE:
                  Log.d("Test258386684Activity", "handleMessage(MSG_STOP_CAPTURE)");

                  // Both capture processes are found by name and sent signal 9, so their files are
                  // complete before the copy step renames them.
                  int mPID = mSky_common.get_pid_from_process_name("logcat");
                  Log.d("Test258386684Activity", "logcat pid = " + mPID );
                  mSky_common.sky_common_signal_to_process(mPID, 9);

                  mPID = mSky_common.get_pid_from_process_name("top");
                  Log.d("Test258386684Activity", "top pid = " + mPID );
                  mSky_common.sky_common_signal_to_process(mPID, 9);
                  
                  mSky_bluetooth.sky_bt_toggle_log(1); // set the bluez log minimum level
                  
                  // While the copy is pending, the item stays checked and every control is locked.
                  // Only MSG_COPY_DONE or MSG_COPY_FAILED unlocks them again.
                  mButtonBtBluezLog.setEnabled(false);
                  mButtonBtHciSnoopLog.setEnabled(false);
                  
                  mButtonBtLogLogging.setEnabled(false);
                  mButtonBtLogLogging.setChecked(true);
                  mButtonBtLogLogging.setSummary(getString(R.string.bluetooth_logging_file_copy));
                  
                  if(mAdapter.isEnabled())
                	  mAdapter.disable();
                  
                  // The copy step is posted 4000 ms later rather than run inline, so the controls
                  // stay locked through that gap.
                  mHandler.sendEmptyMessageDelayed(MSG_COPY_LOG_FILE, 4000);
                  
                  break;

              case MSG_COPY_LOG_FILE:
                  Log.d("Test258386684Activity", "handleMessage(MSG_COPY_LOG_FILE)");

                  // Format yyyyMMdd_HHmmss gives a 15 character prefix at one second resolution.
                  long time_now = System.currentTimeMillis();
                  final Date dNow = new Date(time_now);		  
                  final SimpleDateFormat sMDate = new SimpleDateFormat("yyyyMMdd_HHmmss");		  
                  strCurrentHour = sMDate.format(dNow);
                  
                  // A missing file is skipped. A copy started from the menu without an earlier
                  // capture therefore only handles the snoop log.
                  File readLog = new File(LOG_DIR_PATH2 + File.separator + "_logcat.txt");
                  if(readLog != null && readLog.exists()) {
                      readLog.renameTo(new File(LOG_DIR_PATH2 + File.separator + strCurrentHour + "_logcat.txt"));
                  }

                  readLog = new File(LOG_DIR_PATH2 + File.separator + "_top.txt");
                  if(readLog != null && readLog.exists()) {
                      readLog.renameTo(new File(LOG_DIR_PATH2 + File.separator + strCurrentHour + "_top.txt"));
                  }

                  File tempSdcard = new File(EXTERNAL_STORAGE_PATH2) ;
                  File snoopLog = new File("/sdcard/btsnoop_hci.log");
                  
                  Log.d("Test258386684Activity", "snoopLog.exists = " + snoopLog.exists());
                  Log.d("Test258386684Activity", "snoopLog.size = "+ snoopLog.length() +
                          ", sdcard free space = " + tempSdcard.getFreeSpace() );

                  // File.length() returns 0 for a missing file, so a missing snoop log never takes
                  // the failed path. Example: with a 300 MB log and 200 MB free the failed message
                  // is posted; with 500 MB free the copy goes ahead.
                  if(snoopLog.length() > tempSdcard.getFreeSpace()) {
                      mHandler.sendEmptyMessage(MSG_COPY_FAILED);
                      
                  } else {
                      if(snoopLog != null && snoopLog.exists()) {
                          File dir = new File(LOG_DIR_PATH2);
                          Log.d("Test258386684Activity", "dir.toString() = " + dir.toString());
                          File file = new File(dir, strCurrentHour + "_btsnoop_hci.log");
                          Log.d("Test258386684Activity", "snoopfile.toString() = " + file.toString());                        
                          // The source is deleted only when the copy reports success. After a
                          // failed copy the snoop log stays in place and can be copied again from
                          // the menu.
                          if(FileUtils.copyFile(snoopLog, file)) {
                              Log.d("Test258386684Activity", "copy success ===== ");
                              snoopLog.delete();
                          } else {
                              Log.d("Test258386684Activity", "copy failed ===== ");
                          }
                          Log.d("Test258386684Activity", "copy done +++= ");
                      }
                      
                      // Posted whether the copy succeeded, failed or had no snoop log to copy.
                      // Only the free-space check leads to MSG_COPY_FAILED.
                      mHandler.sendEmptyMessage(MSG_COPY_DONE);
                  }

                  break;
                  
              case MSG_COPY_DONE:
                  Log.d("Test258386684Activity", "handleMessage(MSG_COPY_DONE)");                  
                  
                  // Undoes the lock set in the stop step and leaves the logging item unchecked for
                  // the next capture.
                  mButtonBtBluezLog.setEnabled(true);
                  mButtonBtHciSnoopLog.setEnabled(true);
                  
                  mButtonBtLogLogging.setEnabled(true);
                  mButtonBtLogLogging.setChecked(false);
                  mButtonBtLogLogging.setSummary(getString(R.string.bluetooth_logging_file_copy_done));
                  
                  mHandler.sendEmptyMessage(MSG_MENU_STATE);

                  // Clearing the properties makes the next onCreate see no capture running, which
                  // also lets checkCopyState return true again.
                  mSky_common.sky_common_set_property("bluetooth.debug.logging", "false");
                  mSky_common.sky_common_set_property("bluetooth.app.debug", "false");

                  File bluetoothDir = new File(LOG_DIR_PATH2);
                  if (bluetoothDir.exists()) {      		        	
                      // Every file in the directory, not only this run's, goes to scanFile with
                      // its list index as the id, so earlier captures are rescanned too.
                      String[] list = bluetoothDir.list(null);
                      for (int i = 0; i < list.length; i++) {
                          scanFile(i, (LOG_DIR_PATH2 + "/" + list[i]), null);
                      }      		        	
                  }

                  // The vibration length tells the outcomes apart: 1000 ms here, 2000 ms on the
                  // failed path.
                  Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                  mVibrator.vibrate(1000);
                  Toast.makeText(getApplicationContext(), "BT debug Logging finish~~\nDone File Copy~", Toast.LENGTH_LONG).show();
                  
                  break;

              // Resets the controls and properties the same way as MSG_COPY_DONE, but the snoop
              // log was never copied or deleted, so the toast asks for a manual copy.
              case MSG_COPY_FAILED:
                  Log.d("Test258386684Activity", "handleMessage(MSG_COPY_FAILED)");                  
                  
                  mButtonBtBluezLog.setEnabled(true);
                  mButtonBtHciSnoopLog.setEnabled(true);
                  
                  mButtonBtLogLogging.setEnabled(true);
                  mButtonBtLogLogging.setChecked(false);
                  mButtonBtLogLogging.setSummary(getString(R.string.bluetooth_logging_file_copy_done));
                  
                  mHandler.sendEmptyMessage(MSG_MENU_STATE);
                  
                  mSky_common.sky_common_set_property("bluetooth.debug.logging", "false");
                  mSky_common.sky_common_set_property("bluetooth.app.debug", "false");                  
                  
                  File bluetoothDir2 = new File(LOG_DIR_PATH2);
		          if (bluetoothDir2.exists()) {      		        	
                      String[] list2 = bluetoothDir2.list(null);
                      for (int i = 0; i < list2.length; i++) {
                          scanFile(i, (LOG_DIR_PATH2 + "/" + list2[i]), null);
                      }
		        }

                  Vibrator Vibrator2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                  Vibrator2.vibrate(2000);
                  Toast.makeText(getApplicationContext(), "BT debug Logging Faild.\nNot enough SDcard free space.\nPlease copy manually.",
                          Toast.LENGTH_LONG).show();
                  
                  break;
            }
        }
    };    

    /**
     * Binds the controls for the chosen stack, restores their saved states, and on Bluedroid also
     * decides from the storage state whether a capture can start.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("Test258386684Activity", "onCreate");
        
        mSky_bluetooth = new sky_bluetooth();
        mSky_common = new sky_common();
        mAdapter = BluetoothAdapter.getDefaultAdapter();

        targetSdkVersion = this.getApplicationInfo().targetSdkVersion;
        Intent intent = getIntent();
        // The screen title comes from the "data" extra of the launching intent.
        String title  = intent.getStringExtra("data");
        setTitle( title );

        if(targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //Bluedroid
            addPreferencesFromResource(R.layout.bluetooth_bluedroid_log_test_menu);
            
            mButtonBtBluezLog = (CheckBoxPreference)findPreference("bluetooth_bluedroid_log");
            mButtonBtSspDebug = (CheckBoxPreference)findPreference("bluetooth_ssp_debug");
            mButtonBtHciSnoopLog = (CheckBoxPreference)findPreference("bluetooth_hci_snoop_log");
            mButtonBtLogLogging = (CheckBoxPreference)findPreference("bluetooth_debug_log_logging");
        }
        else { //BlueZ
            addPreferencesFromResource(R.layout.bluetooth_log_test_menu);
            
        	
            // The kernel, liba2dp and dbus items exist only in the BlueZ layout. In the Bluedroid
            // branch their fields stay null, so click comparisons against them never match.
            mButtonBtKernelLog = (PreferenceScreen)findPreference("bluetooth_kernel_log");
        
            mButtonBtBluezLog = (CheckBoxPreference)findPreference("bluetooth_bluez_log");
            mButtonBtLiba2dpLog = (PreferenceScreen)findPreference("bluetooth_liba2dp_log");
            mButtonBtDbusLog = (CheckBoxPreference)findPreference("bluetooth_dbus_log");
            mButtonBtSspDebug = (CheckBoxPreference)findPreference("bluetooth_ssp_debug");
            mButtonBtHciSnoopLog = (CheckBoxPreference)findPreference("bluetooth_hci_snoop_log");
        }
        // Mode 0 is a private file. The editor is kept for the activity's lifetime, and
        // onPreferenceTreeClick commits it after every click.
        mPrefs = getSharedPreferences("BT_Log_Prefs",0);
        mPrefsEditor = mPrefs.edit();

        // Defaults to false, so on a first run every restored checkbox starts unchecked.
        if (mPrefs.getBoolean("cb_bluez_log",false)) {
            mButtonBtBluezLog.setChecked(true);
        }
        else {
            mButtonBtBluezLog.setChecked(false);
        }

        // Guarded because mButtonBtDbusLog is bound only in the BlueZ layout.
        if(targetSdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) { //BlueZ
            if (mPrefs.getBoolean("cb_dbus_log",false)) {
                mButtonBtDbusLog.setChecked(true);
            }
            else {
                mButtonBtDbusLog.setChecked(false);
            }
        }
        
        if (mPrefs.getBoolean("cb_sspdebug",false)) {
            mButtonBtSspDebug.setChecked(true);
        }
        else{
            mButtonBtSspDebug.setChecked(false);
        }
        
        // On Bluedroid the HCI checkbox follows the secure setting (1 means on) rather than the
        // prefs. That setting is what a click writes next to the adapter's snoop mode.
        if(targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //Bluedroid
            if (Settings.Secure.getInt(getContentResolver(),
                    AlmeroSettings.Secure.BLUETOOTH_HCI_LOG, 0) == 1) {
                mButtonBtHciSnoopLog.setChecked(true);
            } else {
                mButtonBtHciSnoopLog.setChecked(false);
            }
        }
        else { //BlueZ
            if (mPrefs.getBoolean("cb_hci_snoop_log",false)) {
                mButtonBtHciSnoopLog.setChecked(true);
            }
            else {
                mButtonBtHciSnoopLog.setChecked(false);
            }
        }
                
        if(targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //Bluedroid
            Log.d("Test258386684Activity", "ExtStorage = " + Environment.getExternalStorageDirectory().toString());
            Log.d("Test258386684Activity", "2ndExtStorage = " + AlmeroEnvironment.get2ndExternalStorageDirectory().toString());

            String secondExtStorageState = AlmeroEnvironment.get2ndExternalStorageState();
            Log.d("Test258386684Activity", "secondExtStorageState = " + secondExtStorageState);
            // The null check comes first, so equals is never called on a null state.
            if (secondExtStorageState != null && secondExtStorageState.equals(Environment.MEDIA_MOUNTED)) {
                Log.d("Test258386684Activity", "2ndDirPath = " + LOG_DIR_PATH2);
                File dir = new File(LOG_DIR_PATH2);
                if(!dir.exists()) {
                    // Makes sure the capture directory exists before logcat, top or the copy step
                    // write into it.
                    dir.mkdirs();
                }

                mCaptureState = SystemProperties.getBoolean("bluetooth.debug.logging", false);
                // A running capture locks the stack log and HCI controls and shows the logging
                // item checked, so unchecking it posts MSG_STOP_CAPTURE.
                if(mCaptureState) {
                    mButtonBtBluezLog.setEnabled(false);
                    mButtonBtHciSnoopLog.setEnabled(false);

                    mButtonBtLogLogging.setChecked(true);
                    mButtonBtLogLogging.setSummary(getString(R.string.bluetooth_debug_log_logging_summary));
                    
                    mHandler.sendEmptyMessage(MSG_CAPTURE_LOGGING);

                } else {
                    File tempSdcard = new File(EXTERNAL_STORAGE_PATH2) ;
                    // The limit is 100 * 1024 * 1024 = 104,857,600 bytes. With exactly that much
                    // free, logging is disabled; one byte more enables it.
                    if(tempSdcard.getFreeSpace() <= 100 * 1024 * 1024) {
                        Log.d("Test258386684Activity", "SD card Freespace = " + tempSdcard.getFreeSpace());
                        mButtonBtLogLogging.setSummary(getString(R.string.bluetooth_sdcard_not_enough_memory));
                        mButtonBtLogLogging.setChecked(false);
                        mButtonBtLogLogging.setEnabled(false);
                    } else {
                        mButtonBtLogLogging.setChecked(false);
                    }
                    mHandler.sendEmptyMessage(MSG_MENU_STATE);
                }
            } else {
                // Without mounted second storage there is nowhere to write the logs, so the
                // logging item is disabled with a failure summary.
                Log.d("Test258386684Activity", "MEDIA NOT MOUNTED");
                mButtonBtLogLogging.setSummary(getString(R.string.bluetooth_sdcard_failure));
                mButtonBtLogLogging.setChecked(false);
                mButtonBtLogLogging.setEnabled(false);
                
                mHandler.sendEmptyMessage(MSG_MENU_STATE);
              }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * A CheckBoxPreference has already flipped its state when this runs, so isChecked() below
     * reads the new value.
     */
    public boolean	onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){
            	Log.d("Test258386684Activity","onPreferenceTreeClick");

        if(preference == mButtonBtKernelLog) {
            Log.d("Test258386684Activity", "BT Kernel Log");
            Intent intent = new Intent();
            intent.setClass(this, BluetoothKernelLogToggle.class);
            startActivity(intent);
        }
        else if (preference == mButtonBtBluezLog) {
            if(targetSdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) { //BlueZ
                // Under BlueZ both branches pass the bluetoothd pid to the same call; only the
                // stored pref differs. Under Bluedroid, 0 raises the log level and 1 drops it to
                // the minimum.
                pid = mSky_common.get_pid_from_process_name("/system/bin/bluetoothd");
                Log.d("Test258386684Activity", "pid = " + pid );
                if (mButtonBtBluezLog.isChecked()) {
                    Log.d("Test258386684Activity", "BlueZ Log is Enabled");
                    mSky_bluetooth.sky_bt_toggle_log(pid);
                    mPrefsEditor.putBoolean("cb_bluez_log", true);
                } else {
                    Log.d("Test258386684Activity", "BlueZ Log is Disabled");
                    mSky_bluetooth.sky_bt_toggle_log(pid);
                    mPrefsEditor.putBoolean("cb_bluez_log", false);
                }
            }
            else { //Bluedroid
                if (mButtonBtBluezLog.isChecked()) {
                    Log.d("Test258386684Activity", "Bluedroid Log is Enabled");
                    mSky_bluetooth.sky_bt_toggle_log(0); //enable the bluedroid log level
                    mPrefsEditor.putBoolean("cb_bluez_log", true);
                } else {
                    Log.d("Test258386684Activity", "Bluedroid Log is Disabled");
                    mSky_bluetooth.sky_bt_toggle_log(1); //set the bluedroid log minimum level
                    mPrefsEditor.putBoolean("cb_bluez_log", false);
                }
            }        
        }
        else if (preference == mButtonBtLiba2dpLog) {
            if(targetSdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) { //BlueZ
            Log.d("Test258386684Activity", "BT liba2dp Log");
            if(targetSdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) { // Menu item is applicable to only BlueZ
            Intent intent = new Intent();
            intent.setClass(this, BluetoothLiba2dpLogToggle.class);
            startActivity(intent);
        }
        }
        }
        else if (preference == mButtonBtDbusLog) {
            if(targetSdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) { //BlueZ
            pid = mSky_common.get_pid_from_process_name("/system/bin/dbus-daemon");
            Log.d("Test258386684Activity", "pid = " + pid );
            if (mButtonBtDbusLog.isChecked()) {
                Log.d("Test258386684Activity", "Dbus Log is Enabled");
                mSky_bluetooth.sky_bt_toggle_log(pid);
                mPrefsEditor.putBoolean("cb_dbus_log", true);
            } else {
                Log.d("Test258386684Activity", "Dbus Log is Disabled");
                mSky_bluetooth.sky_bt_toggle_log(pid);
                mPrefsEditor.putBoolean("cb_dbus_log", false);
            }
        }
        }
        else if (preference == mButtonBtSspDebug) {
            if (mButtonBtSspDebug.isChecked()) {
                Log.v("Test258386684Activity","SSP Debug Mode");
                Log.d("Test258386684Activity","[ALMERO_BT]TARGET SDK Verions=" + targetSdkVersion );
                if(targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //Bluedroid
                    Log.v("Test258386684Activity","SSP Debug Mode Enable for Bluedroid");
                    // Bluedroid sets SSP debug mode through the adapter helper, while BlueZ uses
                    // the sky_bluetooth calls. The pref records the choice either way.
                    AlmeroBluetoothAdapter.configSSPDebugMode(mAdapter, true);
                }
                else { //BlueZ
                    Log.v("Test258386684Activity","SSP Debug Mode Enable for BlueZ");
                    mSky_bluetooth.sky_bt_ssp_debug_mode_on();
                }
                mPrefsEditor.putBoolean("cb_sspdebug", true);
            }
            else {
                Log.v("Test258386684Activity","SSP Debug Mode off");
                Log.d("Test258386684Activity","[ALMERO_BT]TARGET SDK Verions=" + targetSdkVersion );
                if(targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //Bluedroid
                     Log.v("Test258386684Activity","SSP Debug Mode Disable for Bluedroid");
                     AlmeroBluetoothAdapter.configSSPDebugMode(mAdapter, false);
                }
                else { //BlueZ
                    Log.v("Test258386684Activity","SSP Debug Mode Disable for BlueZ");
                    mSky_bluetooth.sky_bt_ssp_debug_mode_off();
                }
                mPrefsEditor.putBoolean("cb_sspdebug", false);
            }
        }
        else if (preference == mButtonBtHciSnoopLog) {
            if (mButtonBtHciSnoopLog.isChecked()){
                Log.v("Test258386684Activity", "Bluetooth HCI Snoop Log");
                Log.d("Test258386684Activity","[ALMERO_BT]TARGET SDK Verions=" + targetSdkVersion );
                if(targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //Bluedroid
                    Log.v("Test258386684Activity", "HCI Snoop Log Enable for Bluedroid");

                    // The Settings value keeps the choice across restarts, while the snoop log mode
                    // applies it to the running adapter. Both are written so they agree.
                    Settings.Secure.putInt(getContentResolver(), AlmeroSettings.Secure.BLUETOOTH_HCI_LOG, 1);
                    mAdapter.setBluetoothHciSnoopLoggingMode(BluetoothAdapter.BT_SNOOP_LOG_MODE_FULL);
                }
                else { //BlueZ
                    Log.v("Test258386684Activity", "HCI Snoop Log Enable for BlueZ");
                    mSky_bluetooth.sky_bt_hci_snoop_log(true);
                }
                // Under Bluedroid this pref is written but never read back; onCreate restores that
                // checkbox from the secure setting instead.
                mPrefsEditor.putBoolean("cb_hci_snoop_log", true);
            }
            else{
                Log.v("Test258386684Activity", "Bluetooth HCI Snoop Log off");
                Log.d("Test258386684Activity","[ALMERO_BT]TARGET SDK Verions=" + targetSdkVersion );
                if(targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //Bluedroid
                    Log.v("Test258386684Activity", "HCI Snoop Log Disable for Bluedroid");
                    Settings.Secure.putInt(getContentResolver(), AlmeroSettings.Secure.BLUETOOTH_HCI_LOG, 0);
                    mAdapter.setBluetoothHciSnoopLoggingMode(BluetoothAdapter.BT_SNOOP_LOG_MODE_DISABLED);
                }
                else {
                    Log.v("Test258386684Activity", "HCI Snoop Log Disable for BlueZ");
                    mSky_bluetooth.sky_bt_hci_snoop_log(false);
                }
                mPrefsEditor.putBoolean("cb_hci_snoop_log", false);
            }
        }
        else if (preference == mButtonBtLogLogging){
            Log.v("Test258386684Activity","debug logging");
            // Turning logging on forces the stack log checked and locks it and the HCI item;
            // turning it off unlocks both. cb_bluez_log follows, so the restored state matches.
            if (mButtonBtLogLogging.isChecked()) {
                Log.v("Test258386684Activity","debug logging ON");
                mButtonBtBluezLog.setChecked(true);
                mButtonBtBluezLog.setEnabled(false);
                mButtonBtHciSnoopLog.setEnabled(false);
                mPrefsEditor.putBoolean("cb_bluez_log", true);

                mButtonBtLogLogging.setSummary(getString(R.string.bluetooth_debug_log_logging_summary));
                
                mHandler.sendEmptyMessage( MSG_START_CAPTURE );

            } else {
                Log.v("Test258386684Activity","debug logging OFF");
                mButtonBtBluezLog.setChecked(false);
                mButtonBtBluezLog.setEnabled(true);
                mButtonBtHciSnoopLog.setEnabled(true);    
                mPrefsEditor.putBoolean("cb_bluez_log", false);
                
                mButtonBtLogLogging.setSummary(getString(R.string.bluetooth_debug_log_default_summary));
                
                mHandler.sendEmptyMessage( MSG_STOP_CAPTURE );
            }            
        }

        // A single commit saves whatever putBoolean the matched branch made; it writes to storage
        // synchronously. A click on a preference that is not matched commits nothing new.
        mPrefsEditor.commit();

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("Test258386684Activity", "dispatchKeyEvent() event.getAction() = " + event.getAction());
        Log.d("Test258386684Activity", "dispatchKeyEvent() event.getKeyCode() = " + event.getKeyCode());
        // On each menu key press the item's enabled state is refreshed from checkCopyState before
        // the menu opens, because the snoop log may have appeared or been moved since the last
        // press.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && menuItem != null) { //Bluedroid
                if(checkCopyState()) {
                    menuItem.setEnabled(true);
                } else {
                    menuItem.setEnabled(false);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * True only when no capture was marked running at onCreate, the second storage is mounted, and
     * the snoop log exists with a nonzero length.
     */
    public boolean checkCopyState() {
        File snoopLog = new File("/sdcard/btsnoop_hci.log");
        String secondExtStorageState = AlmeroEnvironment.get2ndExternalStorageState();
        boolean result = false;
        
        Log.d("Test258386684Activity", "checkCopyState()");

        if(!mCaptureState && secondExtStorageState != null && secondExtStorageState.equals(Environment.MEDIA_MOUNTED)) {
            if(snoopLog != null && snoopLog.exists() && snoopLog.length() != 0) {
                result = true;
                Log.d("Test258386684Activity", "checkCopyState() return = " + result );
                return result;
            }
        }
        Log.d("Test258386684Activity", "checkCopyState() return = " + result );
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d("Test258386684Activity", "[ALMERO_BT]onCreateOptionsMenu()");

        // Item id 1 is the value onOptionsItemSelected matches.
        menuItem = menu.add(0, 1, 0, "move SnoopLog to SDcard.");

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        Log.d("Test258386684Activity", "[ALMERO_BT]onOptionsItemSelected()");

        switch (item.getItemId()) {
            case 1 :
                // Goes straight to the copy step, skipping the stop step, so no process is
                // signalled. The completion step still clears the two debug properties.
                mHandler.sendEmptyMessage(MSG_COPY_LOG_FILE);
                result = true;
                break;
        }
        return result;
    }

    /**
     * The id is used only in the log line, and the result is always true. Each call builds its own
     * scanner connection.
     */
    private boolean scanFile(int id, String path, String mimeType) {
        Log.d("Test258386684Activity", "Scanning file : " + id + ", " + path);
        new MediaScannerNotifier(this, id, path, mimeType, mHandler);
        return true;
    }
    
    /**
     * One connection per file: the constructor connects, the connected callback starts the scan,
     * and the completion callback disconnects. The scan cannot start before the connection is up.
     */
    private static class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
        private Context mContext;
        private MediaScannerConnection mConnection;
        private String mPath;
        private String mMimeType;

        private Handler mCallback;
        private int mId;

        public MediaScannerNotifier(Context context, int id, String filePath, String mimeType, Handler callback) {
            mContext = context;
            mCallback = callback;
            mId = id;
            mPath = filePath;
            mMimeType = mimeType;
            mConnection = new MediaScannerConnection(context, this);
            Log.v("Test258386684Activity", "Connecting to MediaScannerConnection ");
            mConnection.connect();
        }
        public void onMediaScannerConnected() {
            Log.v("Test258386684Activity", "MediaScannerConnection onMediaScannerConnected");
            mConnection.scanFile(mPath, mMimeType);
        }
        public void onScanCompleted(String path, Uri uri) {
            try {
                Log.v("Test258386684Activity", "MediaScannerConnection onScanCompleted: path is " + path + ", Uri is " + uri);
            } catch (Exception ex) {
                Log.v("Test258386684Activity", "!!!MediaScannerConnection exception: " + ex);
            }
            finally {
                Log.v("Test258386684Activity", "MediaScannerConnection disconnect");
                // Placed in finally so the connection is released even if building the log line
                // throws.
                mConnection.disconnect();
            }
        }
    }
}
