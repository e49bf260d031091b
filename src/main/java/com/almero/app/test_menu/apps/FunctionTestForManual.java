/*
 * Runs a manual hardware function-test menu as a list screen. The list is built from a fixed table
 * that is adjusted for the device model read from ro.build.product, and each row is marked checked
 * once it has been tried. Speaker, vibrator, LED and Hall IC tests run inside this activity, while
 * the other rows start separate activities. Check state arrives in the launching intent as an int
 * array and a count, changes through clicks, key-test results and sensor events, and goes back to
 * the caller on Back with a completion flag. Lifecycle callbacks register the sensor listeners,
 * mute sound effects, raise ring volume and reset LEDs and vibration.
 */
package com.almero.app.test_menu.apps;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionTestForManual  extends ListActivity {
    /**
     * Per-row check flags indexed by list position, where 1 means tried. The array comes from the
     * launching intent's "nSelIndex" extra and is handed back on Back. It must have at least as
     * many entries as there are listed rows, and because it is static it is shared by every
     * instance.
     */
    private static int[] nSelFunctionTestMnuIndex;
    /**
     * Rows shown in the list, each a map with a "title" string and an "intent". Its size is the
     * total that nSelFunctionTestMnuNum is compared with to decide nTestComplete.
     */
    private List<Map<String, ?>> MenuListMap;
    private Intent mIntent;
    /**
     * Number of checked rows. It goes up each time a row's flag changes from 0 to 1 and down when
     * a key test reports failure.
     */
    private static int nSelFunctionTestMnuNum = 0;
    /**
     * Set to 1 when the checked count equals the number of listed rows, otherwise 0. It is
     * returned to the caller as the "nTestComplete" extra.
     */
    private static int nTestComplete;
    /**
     * Becomes true after the first successful key-test result. Once it is set, later failing
     * results no longer uncheck the Key Test row.
     */
    public boolean mflag_KeyTest = false;
    /**
     * Length of the full test table, which includes rows later filtered out as "NO". It can be
     * larger than MenuListMap.size().
     */
    private int iFunctionMenuListLength;
    /**
     * Player for the speaker test. It is non-null only while the looping clip is loaded, and
     * releaseMediaplayer sets it back to null.
     */
    private MediaPlayer mp = null;
    /**
     * Vibrator state, 0 for off and 1 for on. Only the Vibration row turns it on, and every other
     * path resets it to 0.
     */
    private int vibOn;
    private Vibrator vib;
    /**
     * Power manager binder looked up in onCreate through ServiceManager.
     */
    private static IPowerManager mPM;
    private TestMenuAdapter mTestMnuAdapter;
    /**
     * Step counter for the generic LED cycle. playLed takes it modulo led_num_size + 1 to choose
     * which LED is lit, with 0 meaning all off.
     */
    private static int led_counter = 0;
    /**
     * Press count of the LED row on the models handled by the two model-specific branches in
     * onListItemClick. It is reset in onCreate, onResume, onPause and onDestroy.
     */
    private static int ef63_led_counter = 0;
    /**
     * Press count of the LED1 row, handled the same way as ef63_led_counter.
     */
    private static int ef63_led_counter_1 = 0;
    /**
     * One-hot mask that playLed derives from led_counter. For example, step 3 gives 1 << 2 = 4.
     */
    private static int led_mask = 0;
    /**
     * Sound-effects setting saved in onResume before it is forced to 0, and written back in
     * onPause.
     */
    protected int miSoundHapticFeedback;
    /**
     * Number of lit steps in the generic LED cycle. onCreate sets it to 4 for the models it lists,
     * and it otherwise stays 1.
     */
    private static int led_num_size = 1;
    /**
     * Presses needed before the LED row on the model-specific branches counts as checked. onCreate
     * sets it to 1.
     */
    private static int ef63_led_num_size = 1;
    /**
     * Presses needed before the LED1 row counts as checked. onCreate sets it to 3, which is also
     * the number of lit LED1 steps.
     */
    private static int ef63_led_num_size_1 = 1;
    private static Sky_ctrl_drv mSkyCtrlDrv;
    /**
     * Result markup for each request code, filled by onActivityResult. The array has four slots,
     * so only codes 0 to 3 have an entry.
     */
    private static String[] Str_Ret;
    public  String mModelName;
    Sky_access_nand mSky_accessnand = new Sky_access_nand();
    private AudioManager mAudioManager;
    /**
     * Audio parameter string read in onCreate on the piezo models and written back in onDestroy,
     * but only when speakerOn is set.
     */
    private String piezoParam;
    /**
     * Set when Back is pressed while the speaker clip is still playing. It controls whether
     * onDestroy restores piezoParam.
     */
    private boolean speakerOn = false;
    /**
     * Ring volume saved in onCreate before the volume is raised to maximum, and restored in
     * onDestroy.
     */
    private int media_curr_vol;
    private int media_max_vol;

    // Hall IC test state
    public int hall_ic_menu_position = -1;
    /**
     * Set to 1 once the LID_STATE broadcast is seen. Together with hall_ic_2_test_completed it
     * forms the "Hall IC(a, b)" row title.
     */
    private int hall_ic_1_test_completed = 0;
    /**
     * Set to 1 once a second-sensor uevent reports "ON". Only the models observing that uevent use
     * it to gate the Hall IC check.
     */
    private int hall_ic_2_test_completed = 0;
    /**
     * Last SWITCH_STATE value taken from the uevent. Only the exact string "ON" counts.
     */
    private String hall_ic_2_state = null;
    /**
     * DEVPATH filter for the second sensor's uevents. onCreate sets it only for the models that
     * onResume observes, and it stays null for the others.
     */
    private String HALL_IC_2_UEVENT_OBSERVING_MATCH = null;
    private final int HALL_IC_2_UEVENT_HANDLE_MSG = 1;


    /**
     * On the LID_STATE broadcast, marks the first sensor as seen. For models with a second sensor,
     * the Hall IC row is checked only if that sensor has already reported ON; for other models it
     * is checked at once. The index == 0 guard prevents counting the row twice. For example, if
     * the uevent arrives first, hall_ic_2 becomes 1 and the broadcast then checks the row and adds
     * one to the count.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() { // for hall_ic
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("android.intent.action.LID_STATE")) {
                Log.d("FunctionTestForManual", "[Hall IC] Receive broadcast = android.intent.action.LID_STATE");
                hall_ic_1_test_completed = 1;
                // Redraws at once so the row title shows the new first-sensor flag, even when the
                // row is not yet checked.
                mTestMnuAdapter.notifyDataSetChanged();
                // These models need both sensors. The Handler below applies the same rule from the
                // other side, so whichever event arrives second checks the row.
                if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l") || mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
                    if ((hall_ic_2_test_completed == 1)
                    &&(nSelFunctionTestMnuIndex[hall_ic_menu_position] == 0)) {
                        nSelFunctionTestMnuIndex[hall_ic_menu_position] = 1;
                        nSelFunctionTestMnuNum++;
                        if(nSelFunctionTestMnuNum == MenuListMap.size())
                            nTestComplete = 1;
                        else
                            nTestComplete = 0;
                        mTestMnuAdapter.setCheck(hall_ic_menu_position, true);
                        mTestMnuAdapter.notifyDataSetChanged();
                        // Records the Hall IC success through the NAND accessor. The same call
                        // appears in both branches and in the Handler.
                        mSky_accessnand.Access_nand_int_value(268464129, 59, 1);
                        Log.d("FunctionTestForManual", "[Hall IC] Set Hall IC Function flag(FUNCTEST_TYPE_HALLIC) to success");
                    }
                } else {
                    // Models without a second sensor check the Hall IC row on the broadcast alone.
                    if(nSelFunctionTestMnuIndex[hall_ic_menu_position] == 0) {
                            nSelFunctionTestMnuIndex[hall_ic_menu_position] = 1;
                            nSelFunctionTestMnuNum++;

                            if(nSelFunctionTestMnuNum == MenuListMap.size())
                                 nTestComplete = 1;
                            else
                                 nTestComplete = 0;

                            mTestMnuAdapter.setCheck(hall_ic_menu_position, true);
                            mTestMnuAdapter.notifyDataSetChanged();
                            mSky_accessnand.Access_nand_int_value(268464129, 59, 1);
                            Log.d("FunctionTestForManual", "[Hall IC] Set Hall IC Function flag(FUNCTEST_TYPE_HALLIC) to success");
                    }
                }
            }
        }
    };

    /**
     * Holds the LID_STATE action, which onCreate adds. The filter is registered in onResume.
     */
    private IntentFilter mIntentFilter = new IntentFilter();
    /**
     * Lets onPause unregister the receiver only when onResume actually registered it.
     */
    private boolean mBroadcastReceiver_registered = false;
    /**
     * Lets onPause stop the uevent observer only when onResume started it.
     */
    private boolean mUeventObserver_started = false;

    /**
     * Stores the uevent's switch state and posts a message, so the flag and adapter updates run on
     * mHandler's looper rather than inside the observer callback.
     */
    private UEventObserver mUeventObserver =  new UEventObserver() {
        @Override
            public void onUEvent(UEvent data) {
                hall_ic_2_state = data.get("SWITCH_STATE");
                Log.d("FunctionTestForManual", "[Hall IC] Receive Uevent hall_ic_2 state ="+hall_ic_2_state);
                mHandler.sendEmptyMessage(HALL_IC_2_UEVENT_HANDLE_MSG);
        }
    };

    /**
     * Created with no looper argument, so it runs on the looper of the thread that constructs the
     * activity. It handles the second Hall IC sensor's uevents.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case HALL_IC_2_UEVENT_HANDLE_MSG:
                    // Only "ON" marks the second sensor as seen. "OFF" or a missing value leaves
                    // the flags unchanged.
                    if ("ON".equals(hall_ic_2_state)) {
                        hall_ic_2_test_completed = 1;
                        mTestMnuAdapter.notifyDataSetChanged();
                        // Checks the row only when the LID_STATE broadcast has already set the
                        // first flag and the row is not yet counted.
                        if ((hall_ic_1_test_completed == 1)
                        &&(nSelFunctionTestMnuIndex[hall_ic_menu_position] == 0)) {
                            nSelFunctionTestMnuIndex[hall_ic_menu_position] = 1;
                            nSelFunctionTestMnuNum++;
                            if(nSelFunctionTestMnuNum == MenuListMap.size())
                                nTestComplete = 1;
                            else
                                nTestComplete = 0;
                            mTestMnuAdapter.setCheck(hall_ic_menu_position, true);
                            mTestMnuAdapter.notifyDataSetChanged();
                            mSky_accessnand.Access_nand_int_value(268464129, 59, 1);
                            Log.d("FunctionTestForManual", "[Hall IC] Set Hall IC Function flag(FUNCTEST_TYPE_HALLIC) to success");
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Builds the row list, then applies the model-specific overrides and drops rows marked "NO".
     * It records where the Hall IC row lands, restores checks from the launching intent,
     * recomputes the completion flag and installs the adapter. It needs the launching intent's
     * "nSelIndex" array, which is indexed by filtered position.
     */
    public void ShowList()
    {
        String soundTestClass;

        // Reads the model itself because the overrides and the voice-test class below depend on
        // it.
        mModelName = SystemProperties.get("ro.build.product");
        if(mModelName == null)
            mModelName = "UNKNOWN";
        // Chooses which activity the Voice row launches for each model group.
        if(mModelName.equalsIgnoreCase("ef59s") || mModelName.equalsIgnoreCase("ef59k") || mModelName.equalsIgnoreCase("ef59l")) {
            soundTestClass = "com.almero.app.test_menu.apps.function.Func_MenuSoundTest";
        }
        else if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l") || mModelName.equalsIgnoreCase("ef65s"))  {
            soundTestClass = "com.almero.app.test_menu.apps.function.Func_MenuSoundTest2";
        } else {
            soundTestClass = "com.almero.app.test_menu.apps.function.Func_SoundTest";
        }
         // each entry: title, package name, class name, enabled flag
         final String[][] FunctionTestMenu = {
                                   {"Speaker",   "com.almero.app.test_menu",
                                    "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_SpeakerTest_top", "YES" },

                                   {"Vibration",  "",
                                    "",                                                             "YES"}, // Hard code
                                   {"Main LCD",   "com.almero.app.test_menu",
                                    "com.almero.app.test_menu.apps.LcdTest",       "YES"},

                                   {"LED",         "",
                                    "",                                             							"YES"}, // Hard code
                                   {"LED1",         "",
                                    "",                                             							"NO"}, // Hard code
                                   {"Key Test",      "com.almero.app.test_menu",
                                    "com.almero.app.test_menu.apps.function.Func_KeyTest_Without_Querty", "YES"},
         						   {"Voice",     	  "com.almero.app.test_menu",
         							soundTestClass, 														"YES"},
								   {"SpeakerPhone",     "com.almero.app.test_menu",
        							"com.almero.app.test_menu.apps.function.Func_SpeakerPhoneTest", 		"NO"},

                                   {"Earphone Test",     "com.almero.app.test_menu",
                                    "com.almero.app.test_menu.apps.function.Func_EarphoneTest", 		"YES"},

                                   {"Hall IC", "",
                                    "",                                                                  "YES"},

                                   {"Nfc/Piezo Test",     "com.almero.app.test_menu",
                                    "com.almero.app.test_menu.apps.NfcPiezoControl4648Test",          "NO"},

                                   {"Nfc Test",     	  "com.almero.app.test_menu",
                                    "com.almero.app.test_menu.apps.NfcControl4648Test", 		   "YES"},
                                 };

        if(mModelName == null)
           mModelName = "UNKNOWN";

        Log.d("FunctionTestForManual", "MODEL_NAME=" + mModelName);
        iFunctionMenuListLength = FunctionTestMenu.length;
        // Model overrides work on the table before filtering. They switch rows on or off by
        // setting column 3, swap the Key Test class in column 2, and rename the Hall IC row to
        // carry both sensor flags.
        for (int i=0; i<iFunctionMenuListLength; i++) {
              if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) {
                  if ("Nfc/Piezo Test".equalsIgnoreCase(FunctionTestMenu[i][0]))
                        FunctionTestMenu[i][3]="YES";
                  if ("Hall IC".equalsIgnoreCase(FunctionTestMenu[i][0]))
                       FunctionTestMenu[i][0] = String.format("Hall IC(%d, %d)", hall_ic_1_test_completed, hall_ic_2_test_completed);
                  if ("Nfc Test".equalsIgnoreCase(FunctionTestMenu[i][0]))
                       FunctionTestMenu[i][3] ="NO";
              }
              if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
                  if ("LED1".equalsIgnoreCase(FunctionTestMenu[i][0]))
                        FunctionTestMenu[i][3]="YES";
                  if ("Key Test".equalsIgnoreCase(FunctionTestMenu[i][0]))
                        FunctionTestMenu[i][2]="com.almero.app.test_menu.apps.function.Func_KeyTest_Without_Querty_EF63";
                  if ("Hall IC".equalsIgnoreCase(FunctionTestMenu[i][0]))
                       FunctionTestMenu[i][0] = String.format("Hall IC(%d, %d)", hall_ic_1_test_completed, hall_ic_2_test_completed);
              }
              if(mModelName.equalsIgnoreCase("ef65s")) {
                  if ("LED1".equalsIgnoreCase(FunctionTestMenu[i][0]))
                        FunctionTestMenu[i][3]="YES";
              }
        }

        // The same intent object is returned with updated extras in onKeyDown.
        mIntent         = this.getIntent();
        // The index array is used below without a length check, so it must cover every listed row,
        // including the Hall IC row position.
        nSelFunctionTestMnuIndex   = mIntent.getIntArrayExtra("nSelIndex");
        nSelFunctionTestMnuNum   = mIntent.getIntExtra("nSelNum", 0);
        MenuListMap          = new ArrayList<Map<String, ?>>();

        // Binds each map's "title" to text1 in the functest_menu row layout.
        mTestMnuAdapter = new TestMenuAdapter(
                this,
                MenuListMap,
                R.layout.functest_menu,
                new String[] { "title" },
                new int[] {R.id.text1 });

        // Filters the table. Rows marked "NO" are skipped, and a disabled LED1 row also writes 3
        // to slot 64 through the NAND accessor. Enabled rows get an intent carrying "available" =
        // 1 and are appended in table order. The Hall IC, Vibration and LED rows have empty
        // package and class names because they are handled here and never started.
        for(int i=0; i<iFunctionMenuListLength; i++) {
              // compareTo is case-sensitive, so only the exact string "NO" hides a row.
              if (FunctionTestMenu[i][3].compareTo("NO") == 0){
                  if (FunctionTestMenu[i][0].compareTo("LED1") == 0) { // If "LED1" is "NO", "LED1" mean,  key led
            	      mSky_accessnand.Access_nand_int_value(268464129, 64, 3);
                  }
              } else {
                  Intent a_intent = new Intent();
                  Map<String, Object>     a_map  = new HashMap<String, Object>();
                  a_intent.setClassName(FunctionTestMenu[i][1], FunctionTestMenu[i][2]);
                  a_intent.putExtra("available", 1);
                  a_map.put("title",   FunctionTestMenu[i][0]);
                  a_map.put("intent",  a_intent);
                  MenuListMap.add(a_map);

                  // remember where the Hall IC item ended up in the list
                  if ("Hall IC".equalsIgnoreCase(FunctionTestMenu[i][0]) || "Hall IC(0, 0)".equalsIgnoreCase(FunctionTestMenu[i][0]) || "Hall IC(1, 0)".equalsIgnoreCase(FunctionTestMenu[i][0]) || "Hall IC(0, 1)".equalsIgnoreCase(FunctionTestMenu[i][0]) || "Hall IC(1, 1)".equalsIgnoreCase(FunctionTestMenu[i][0]))
                  {
                      // Position after filtering, not the table index. With the default table,
                      // LED1 and SpeakerPhone are hidden, so Hall IC at table index 9 lands at
                      // list position 7.
                      hall_ic_menu_position = MenuListMap.size() - 1;
                  }
              }
        }

        // Restores the blue check colour for rows already marked in the array passed in.
        for (int i=0;i<MenuListMap.size();i++) {
            if (nSelFunctionTestMnuIndex[i] == 1)
                mTestMnuAdapter.setCheck(i, true);
        }

        // restore the Hall IC state from a previous pass
        if(nSelFunctionTestMnuIndex[hall_ic_menu_position] == 1) {
            // A Hall IC row checked on an earlier pass means both sensors were seen then, so the
            // flags are restored and the title reads "Hall IC(1, 1)".
            hall_ic_1_test_completed = 1;
            if((mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) || (mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l"))) // separated from hall_ic_1_test_completed
                hall_ic_2_test_completed = 1;
        }

        // The caller's count may already equal the listed rows, in which case the completion flag
        // is set before any click.
        if (nSelFunctionTestMnuNum == MenuListMap.size())
            nTestComplete = 1;
        else
            nTestComplete = 0;

        setListAdapter(mTestMnuAdapter);
    }

    /**
     * Sets up the activity in a fixed order. The list and Hall IC position come first, then the
     * model-specific uevent filter, then the control driver and LEDs, then audio. The driver must
     * exist before playLed runs here and before onResume uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because most callbacks and the adapter branch on it.
        mModelName = SystemProperties.get("ro.build.product");
        if(mModelName == null)
            mModelName = "UNKNOWN";

        Log.e("FunctionTestForManual", "MODEL_NAME=" + mModelName);
        ShowList();

        // Added here but registered only in onResume, so broadcasts are received only while the
        // activity is in the foreground.
        mIntentFilter.addAction("android.intent.action.LID_STATE");

        // Only these two model groups get a DEVPATH filter, and they are exactly the groups
        // onResume starts observing.
        if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) {
            HALL_IC_2_UEVENT_OBSERVING_MATCH = "DEVPATH=/devices/virtual/switch/sub_smart_cover2_detection";
        } else if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
            HALL_IC_2_UEVENT_OBSERVING_MATCH = "DEVPATH=/devices/virtual/switch/sub_smart_cover1_detection";
        }

        mPM = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));

        // playLed_ef59 uses this driver, so it is created before the playLed call below.
        mSkyCtrlDrv = new Sky_ctrl_drv();
        setEnableHoldKey(0);
        vibOn = 0;

        vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        // Static counters keep their values across instances, so each new screen starts the LED
        // rows from zero.
        led_counter = 0;
        ef63_led_counter = 0;
        ef63_led_counter_1 = 0;
        ef63_led_num_size = 1;
        // LED1 needs three presses, one for each lit step in its cycle.
        ef63_led_num_size_1 = 3;

        if(mModelName.equalsIgnoreCase("ef59s") || mModelName.equalsIgnoreCase("ef59k") || mModelName.equalsIgnoreCase("ef59l") || mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l") || mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
            // Four lit steps plus an off step give a modulus of 5 in playLed. Calling playLed with
            // the counter at 0 puts the LEDs in the step-0 state.
            led_num_size = 4;
            playLed(led_counter);
        }


        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // sound path setting for models with a piezo speaker
        if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) {
            // Saves the current piezo routing so onDestroy can write it back.
            piezoParam = mAudioManager.getParameters("piezo_spk");
            Log.e("FunctionTestForManual", "[SND] piezoParam: "+piezoParam);
            // An empty value comes back as just the key and "=". A fixed value is put in its place
            // so onDestroy always has a full key=value pair to write.
            if(piezoParam.equalsIgnoreCase("piezo_spk=")) {
                piezoParam = "piezo_spk=enclosure_speaker_on";
                Log.d("FunctionTestForManual", "piezoParam: "+piezoParam);
            }
        }

        // Ring volume is saved first so onDestroy can restore it. It is then raised to maximum
        // because the speaker test may play on the ring stream.
        media_curr_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        media_max_vol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, media_max_vol, 0);

        // Clears the result slots that onActivityResult fills by request code.
        Str_Ret = new String[4];
        for(int i=0; i<4; i++)
           Str_Ret[i] = null;

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        return ;
    }

    private void display_null_function()
    {
        return ;
    }

    /**
     * A value of 0 cancels vibration, and any other value starts a one-shot vibration of 65535 ms,
     * about 65 seconds.
     */
    private void playVib(int on) {
        if(on == 0) {
           vib.cancel();
        }
        else {
           vib.vibrate(65535L);
        }
    }

    /**
     * Handles a row tap. It first marks the row checked (except Hall IC) and stops any previous
     * speaker or vibration output, then runs or launches the test that matches the row title. LED
     * rows on some models only count as checked after enough presses. The title decides the
     * action, so renaming a table entry changes which branch runs.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The intent is read from the clicked map; the title is read a few lines later from
        // MenuListMap at the same position.
        Intent intent = (Intent) ((Map)l.getItemAtPosition(position)).get("intent");
        Log.w("<SHDBG>", "position = "+position+" vibOn="+vibOn);
        if(position >= 0 && position < MenuListMap.size()) {

            // Extra given to every started test activity so it can tell which menu started it.
            intent.putExtra("WhoStartedThisAtivity", "#4649#");

            String mtitle = (String) ((HashMap)MenuListMap.get(position)).get("title");

            // Every listed row gets "available" = 1 in ShowList, so this check only fails for an
            // intent built elsewhere.
            int available = intent.getIntExtra("available", 0);
            if(available == 0) {
                display_null_function();
            }
            else {
                // the Hall IC item is checked only by the sensor events
                if (nSelFunctionTestMnuIndex[position] == 0 && position != hall_ic_menu_position)
                {
                    // The count only grows on a row's first tap because of the == 0 guard above,
                    // so tapping a row again does not double-count.
                    nSelFunctionTestMnuIndex[position] = 1;
                    nSelFunctionTestMnuNum++;

                    if (nSelFunctionTestMnuNum == MenuListMap.size())
                        nTestComplete = 1;
                    else
                        nTestComplete = 0;

                    mTestMnuAdapter.setCheck(position, true);
                }
                // Stops any speaker clip before the next test, so tapping Speaker again restarts
                // it from a fresh player.
                releaseMediaplayer();

                // Any row other than Vibration turns vibration off, while Vibration toggles it
                // below.
                if(!"Vibration".equalsIgnoreCase(mtitle)) { // except Vibration
                    vibOn = 0;
                    playVib(vibOn);
                }


                if("Speaker".equalsIgnoreCase(mtitle)) {
                    // Plays a looping test clip through a new player. If setup throws, the player
                    // is released and mp is left null, so the NAND write below is skipped.
                    mp = new MediaPlayer();
                    Log.w("FunctionTestForManual", "Start");
                    try {
                        mp.setLooping(true);
                        mp.setDataSource("/system/media/test/MP3_test_Forest.ogg");
                        if(mModelName.equalsIgnoreCase("ef46l"))
                            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        else
                            mp.setAudioStreamType(AudioManager.STREAM_RING);
                        mp.prepare();
                        mp.start();

                        // force the speaker path when the earjack routing is active
                        if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) {
                            String mCurDevice = mAudioManager.getParameters("routing");
                            Log.d("FunctionTestForManual", "mCurDevice = "+mCurDevice);
                            // When the routing parameter reads "routing=1", the forced media route
                            // is cleared. The routing is then read again only to log the new
                            // value.
                            if (mCurDevice.equalsIgnoreCase("routing=1")) {
                                AudioSystem.setForceUse(AudioSystem.FOR_MEDIA, AudioSystem.FORCE_NONE);
                                mCurDevice = mAudioManager.getParameters("routing");
                                Log.d("FunctionTestForManual", "mCurDevice = "+mCurDevice);
                            }
                        }

                    }
                    catch(IOException | IllegalArgumentException | IllegalStateException e) { mp.release(); mp = null; }
                    // This is written only when the player was prepared and started without an
                    // exception.
                    if(mp != null)
                        mSky_accessnand.Access_nand_int_value(268464129, 17, 1);

                } else if("Vibration".equalsIgnoreCase(mtitle)) {
                    // Each tap toggles vibration between on and off.
                    if(vibOn == 0) {
                        vibOn = 1;
                        playVib(vibOn);
                    } else {
                        vibOn = 0;
                        playVib(vibOn);
                    }

                     // The NAND write happens on every tap, whether the tap turned vibration on or
                     // off.
                     mSky_accessnand.Access_nand_int_value(268464129, 18, 1);

                } else if ("Voice".equalsIgnoreCase(mtitle) || "Main LCD".equalsIgnoreCase(mtitle) ||
                        "Touch Test".equalsIgnoreCase(mtitle) || "SpeakerPhone".equalsIgnoreCase(mtitle)
                        ) {
                    // These rows also reset the LED cycle to its step-0 state before starting
                    // their activity.
                    vibOn = 0;
                    playVib(vibOn);
                    led_counter = 0;
                    playLed(led_counter);
                    startActivity(intent);

                } else if("Key Test".equalsIgnoreCase(mtitle)) {
                    vibOn = 0;
                    playVib(vibOn);
                    led_counter = 0;
                    playLed(led_counter);
                    // The position travels with the intent and must come back in the result's
                    // "pos" extra so a failure can uncheck the right row. Request code 3 is the
                    // only case onActivityResult handles.
                    intent.putExtra("pos", position);
                    startActivityForResult(intent , 3);
                } else if("Earphone Test".equalsIgnoreCase(mtitle)) {
                    vibOn = 0;
                    playVib(vibOn);
                    led_counter = 0;
                    playLed(led_counter);
                    startActivity(intent);
                }
                else if ("Nfc/Piezo Test".equalsIgnoreCase(mtitle) || "Nfc Test".equalsIgnoreCase(mtitle))
                {
                    Log.d("FunctionTestForManual", "NFC/Piezo Function test");
                    startActivity(intent);
                }

                // On these models each LED tap moves a cycle of ef63_led_num_size + 1 steps. The
                // LED row uses a modulus of 2, so odd presses light it and even presses turn it
                // off. The row is checked from the first press because the threshold is 1.
                if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
                    if ("LED".equalsIgnoreCase(mtitle)) {
                        ef63_led_counter++;
                        int bit_mask = 0;
                        bit_mask = ef63_led_counter % (ef63_led_num_size + 1);
                        if(bit_mask == 0)
                            playLed_ef63(0, 0);
                        else if(bit_mask == 1) {
                            playLed_ef63(0, 255);
                        }

                        if(ef63_led_counter >= ef63_led_num_size) {
                            mTestMnuAdapter.setCheck(position, true);
                            mSky_accessnand.Access_nand_int_value(268464129, 21, 1);
                        } else
                            mTestMnuAdapter.setCheck(position, false);
                    } else if ("LED1".equalsIgnoreCase(mtitle)) {
                        // LED1 uses a modulus of 4. Presses 1 to 3 light steps 1 to 3, and press 4
                        // turns everything off. Until the third press the row is drawn unchecked,
                        // even though its index flag was set above.
                        ef63_led_counter_1++;
                        int bit_mask = 0;
                        bit_mask = ef63_led_counter_1 % (ef63_led_num_size_1 + 1);
                        if(bit_mask == 0) {
                            playLed_ef63(0, 0);
                        } else if(bit_mask == 1) {
                            playLed_ef63(1, 255);
                        } else if(bit_mask == 2) {
                            playLed_ef63(2, 255);
                        } else if(bit_mask == 3) {
                            playLed_ef63(3, 255);
                        }

                        if(ef63_led_counter_1 >= ef63_led_num_size_1) {
                            mTestMnuAdapter.setCheck(position, true);
                            mSky_accessnand.Access_nand_int_value(268464129, 64, 1);
                        } else
                            mTestMnuAdapter.setCheck(position, false);
                    }
                } else if(mModelName.equalsIgnoreCase("ef65s")) {
                    // Same cycle and thresholds as the branch above, but the LEDs are driven
                    // through playLed_ef65.
                    if ("LED".equalsIgnoreCase(mtitle)) {
                        ef63_led_counter++;
                        int bit_mask = 0;
                        bit_mask = ef63_led_counter % (ef63_led_num_size + 1);
                        if(bit_mask == 0)
                            playLed_ef65(0, 0);
                        else if(bit_mask == 1) {
                            playLed_ef65(0, 255);
                        }

                        if(ef63_led_counter >= ef63_led_num_size) {
                            mTestMnuAdapter.setCheck(position, true);
                            mSky_accessnand.Access_nand_int_value(268464129, 21, 1);
                        } else
                            mTestMnuAdapter.setCheck(position, false);
                    } else if ("LED1".equalsIgnoreCase(mtitle)) {
                        ef63_led_counter_1++;
                        int bit_mask = 0;
                        bit_mask = ef63_led_counter_1 % (ef63_led_num_size_1 + 1);
                        if(bit_mask == 0) {
                            playLed_ef65(0, 0);
                        } else if(bit_mask == 1) {
                            playLed_ef65(1, 255);
                        } else if(bit_mask == 2) {
                            playLed_ef65(2, 255);
                        } else if(bit_mask == 3) {
                            playLed_ef65(3, 255);
                        }

                        if(ef63_led_counter_1 >= ef63_led_num_size_1) {
                            mTestMnuAdapter.setCheck(position, true);
                            mSky_accessnand.Access_nand_int_value(268464129, 64, 1);
                        } else
                            mTestMnuAdapter.setCheck(position, false);
                    }
                } else {
                    // On other models the generic cycle advances one step per tap. The row is
                    // checked once led_counter reaches led_num_size, which is 4 for the models set
                    // in onCreate and 1 otherwise.
                    if ("LED".equalsIgnoreCase(mtitle)) {
                        led_counter++;
                        playLed(led_counter);

                        if(led_counter >= led_num_size) {
                            mTestMnuAdapter.setCheck(position, true);
                            mSky_accessnand.Access_nand_int_value(268464129, 21, 1);
                        }
                        else
                            mTestMnuAdapter.setCheck(position, false);
                    }
                }
                // setCheck does not redraw by itself, so every path through the click ends with
                // this refresh.
                mTestMnuAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setEnableHoldKey(int en) {
    }

    /**
     * Resets vibration, LEDs and the player, then saves the sound-effects setting and turns it
     * off. It registers the lid receiver and starts the second-sensor observer where a DEVPATH was
     * set. On some models it also adjusts the cover sensor through the driver. Each step here is
     * reversed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.w("MROE", "onResume");
        vibOn = 0;
        playVib(vibOn);
        led_counter = 0;
        playLed(led_counter);
        ef63_led_counter   = 0;
        ef63_led_counter_1 = 0;

        releaseMediaplayer();
        setEnableHoldKey(0);

        // Saves the current value, defaulting to 1 if unset, before forcing 0, so onPause can put
        // the user's setting back.
        miSoundHapticFeedback = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
        Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);

        registerReceiver(mBroadcastReceiver, mIntentFilter);
        mBroadcastReceiver_registered = true;

        if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l") || mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) { // uevent for hall_ic_2
            // HALL_IC_2_UEVENT_OBSERVING_MATCH is non-null for exactly these models, because
            // onCreate sets it for the same two groups.
            mUeventObserver.startObserving(HALL_IC_2_UEVENT_OBSERVING_MATCH);
            mUeventObserver_started = true;
        }
        if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
            Log.d("FunctionTestForManual", "onResume() : set bumper case debounce time : 10ms");
            // According to the log, this driver call sets a 10 ms debounce, and onPause sets 2000
            // ms with the same call.
            mSkyCtrlDrv.Sky_ctrl_gpio_switch(0, 10);
        }
        if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
            Log.d("FunctionTestForManual", "onResume() : set cover Hall IC enable");
            // According to the log, this enables the cover Hall IC and broadcasts mode "TRUE".
            // onPause sends the disable call and mode "FALSE".
            mSkyCtrlDrv.Sky_ctrl_gpio_switch(10);
            Log.d("FunctionTestForManual", "onResume() : send broadcast ACTION_EXCEPT_FLIP_CLOSE mode = TRUE");
            Intent sky_intent = new Intent ("com.almero.intent.action.ACTION_EXCEPT_FLIP_CLOSE");
            sky_intent.putExtra("mode", "TRUE");
            sendBroadcast(sky_intent);
        }
    }

    /**
     * Undoes onResume: it stops outputs, restores the sound-effects setting, stops the observer
     * and receiver if they were started, and sends the reverse driver calls and broadcast.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.w("MROE", "onPause");
        vibOn = 0;
        playVib(vibOn);
        led_counter = 0;
        playLed(led_counter);
        ef63_led_counter   = 0;
        ef63_led_counter_1 = 0;

        releaseMediaplayer();

        // Blocks the calling thread for 200 ms after releasing the player and before the setting
        // is restored.
        SystemClock.sleep(200);

        // Writes back the value saved in onResume.
        Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, miSoundHapticFeedback);

        if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l") || mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
            if(mUeventObserver_started) {
                mUeventObserver.stopObserving();
                mUeventObserver_started = false;
            }
        }
        if(mBroadcastReceiver_registered)
        {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver_registered = false;
        }
        if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
            Log.d("FunctionTestForManual", "onPause() : set bumper case debounce time : 2000ms");
            mSkyCtrlDrv.Sky_ctrl_gpio_switch(0, 2000);
        }
        if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
            Log.d("FunctionTestForManual", "onPause() : set cover Hall IC disable");
            mSkyCtrlDrv.Sky_ctrl_gpio_switch(11);
            Log.d("FunctionTestForManual", "onPause() : send broadcast ACTION_EXCEPT_FLIP_CLOSE mode = FALSE");
            Intent sky_intent = new Intent ("com.almero.intent.action.ACTION_EXCEPT_FLIP_CLOSE");
            sky_intent.putExtra("mode", "FALSE");
            sendBroadcast(sky_intent);
        }
    }


    /**
     * Turns vibration and LEDs off and releases the player again when the screen is no longer
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();

        Log.w("MROE", "onStop");
        vibOn = 0;
        playVib(vibOn);
        led_counter = 0;
        playLed(led_counter);

        releaseMediaplayer();
    }

    /**
     * Releases the player, restores piezo routing if needed, and switches LEDs through a final
     * sequence. It then restores the ring volume and clears the Hall IC fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.w("MROE", "onDestroy");

        releaseMediaplayer();
        // restore the piezo speaker path
        if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) {
            Log.d("FunctionTestForManual", "[SND] piezoParam : "+piezoParam);
            // The saved routing is written back only when Back stopped a playing speaker clip.
            if(speakerOn)
                mAudioManager.setParameters(piezoParam);
        }
        vibOn = 0;
        playVib(vibOn);

        if (mModelName.equalsIgnoreCase("EF59S") || mModelName.equalsIgnoreCase("EF59K") || mModelName.equalsIgnoreCase("EF59L") || mModelName.equalsIgnoreCase("EF60S") || mModelName.equalsIgnoreCase("EF61K") || mModelName.equalsIgnoreCase("EF62L") || mModelName.equalsIgnoreCase("EF63S") || mModelName.equalsIgnoreCase("EF63K") || mModelName.equalsIgnoreCase("EF63L")) {
            // With led_num_size 4, a counter of 4 gives step 4. That is the all-off code for one
            // model group and the fourth LED for another, and the reset to 0 right after then
            // takes effect.
            led_counter = 4;
            playLed(led_counter);
        }
        led_counter = 0;
        playLed(led_counter);
        ef63_led_counter   = 0;
        ef63_led_counter_1 = 0;

        releaseMediaplayer();
        setEnableHoldKey(1);

        // Puts back the ring volume saved in onCreate.
        if(mAudioManager!=null)
            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, media_curr_vol, 0);

        // reset the Hall IC test state
        hall_ic_menu_position = -1;
        // Clears the Hall IC flags so a later ShowList starts from "Hall IC(0, 0)" unless the
        // caller's array says the row is already checked.
        hall_ic_1_test_completed = 0;
        hall_ic_2_test_completed = 0;
        hall_ic_2_state = null;
        HALL_IC_2_UEVENT_OBSERVING_MATCH = null;

    }

    /*
     *  Stops and frees the speaker test player.
     */
    private void releaseMediaplayer() {
        // Does nothing when mp is null, so it is called freely from every lifecycle step and
        // before each test.
        if ( mp != null) {
            Log.w("MROE", "Stop");
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * Home is consumed. Back stops any playing clip, hands the check state back to the caller and
     * finishes. Other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d ("FunctionTestActivity", "onKeyDown");
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                {
                 if (mp != null && mp.isPlaying() ) {
                     // Marks that the speaker was in use so onDestroy restores the piezo routing.
                     speakerOn = true;
                     Log.d("FunctionTestForManual", "[SND] speakerOn: "+speakerOn);
                     mp.stop();
                 }
                 // hand the test state back to the caller
                 mIntent.putExtra("nSelIndex", nSelFunctionTestMnuIndex);
                 mIntent.putExtra("nSelNum", nSelFunctionTestMnuNum);
                 mIntent.putExtra("nTestComplete", nTestComplete);
                 // -1 is the value of Activity.RESULT_OK, so the caller always sees a success
                 // result carrying the extras.
                 setResult(-1, mIntent);
                 finish();
                 break;
                }
        }
        return super.onKeyDown(keyCode, event);
    }


    /*
     * Receives the result of the key test activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stores markup for every result by request code. Only code 3, the key test, changes check
        // state: a failure unchecks the row whose position the child returned, unless a success
        // has already been seen.
        String ResultString = null;

        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
           ResultString = "<FONT COLOR=\"BLUE\">Success!</FONT><BR>";
        else
           ResultString = "<FONT COLOR=\"RED\">Fail!</FONT><BR>";

        Str_Ret[requestCode] = ResultString;

        Log.d ("jdoe", "Request Code: "+requestCode);
        switch(requestCode) {
            case 3:
                // Without returned data there is no position, so a null result leaves the check
                // state as it is.
                if (data == null) {
                    Log.e("FunctionTestForManual", " Data is null");
                    break;
                }
                int pos = data.getIntExtra("pos", 0);

                // Once one success is recorded, every later key-test result takes this branch,
                // whatever its result code.
                if (resultCode == RESULT_OK || mflag_KeyTest == true) {
                    mflag_KeyTest = true;
                    Log.e("FunctionTestForManual", " ok  + "+resultCode);

                    break;
                } else {

                    Log.e("FunctionTestForManual", " fail + "+resultCode+" POS + "+pos);
                        // Undoes the check made on the tap: the row is unchecked, its flag is
                        // cleared, the count goes down and completion is cleared.
                        mTestMnuAdapter.setCheck(pos, false);
                        nSelFunctionTestMnuIndex[pos] = 0;
                        nSelFunctionTestMnuNum--;
                        if(nTestComplete == 1) nTestComplete = 0;

                        mTestMnuAdapter.notifyDataSetChanged();


                    break;
                }
            default :
                Log.d("jdoe", "Unkown Test Code");
                break;
        }


    }

    /**
     * Only index 0 does anything. It writes the brightness as a decimal string to four sysfs LED
     * files, each in its own try, so one missing file does not skip the rest.
     */
    public void playLed_ef56s(int ledIndex, int brightness) {
        byte[] con1 = String.valueOf(brightness).getBytes();

        if(ledIndex == 0) {
            try
            {
                String errorPrefix = "/sys/class/leds/gpled_0/brightness";
                File conFile = new File(errorPrefix);
                FileOutputStream out = new FileOutputStream(conFile);
                out.write(con1);
                out.close();
            }
            catch(FileNotFoundException x) {}
            catch(IOException x) {}

            try
            {
                String errorPrefix = "/sys/class/leds/gpled_1/brightness";
                File conFile = new File(errorPrefix);
                FileOutputStream out = new FileOutputStream(conFile);
                out.write(con1);
                out.close();
            }
            catch(FileNotFoundException x) {}
            catch(IOException x) {}

            try
            {
                String errorPrefix = "/sys/class/leds/gpled_2/brightness";
                File conFile = new File(errorPrefix);
                FileOutputStream out = new FileOutputStream(conFile);
                out.write(con1);
                out.close();
            }
            catch(FileNotFoundException x) {}
            catch(IOException x) {}

            try
            {
                String errorPrefix = "/sys/class/leds/gpled_3/brightness";
                File conFile = new File(errorPrefix);
                FileOutputStream out = new FileOutputStream(conFile);
                out.write(con1);
                out.close();
            }
            catch(FileNotFoundException x) {}
            catch(IOException x) {}
        }
    }

    /**
     * Maps steps 0 to 4 to driver LED codes, which the log messages name as menu/back, red, green,
     * blue and all off. Step 0 also writes the LED result once led_counter has passed
     * led_num_size. With led_num_size 4, that happens when the counter reaches 5 and the modulus
     * wraps back to 0.
     */
    public void playLed_ef59(int ledIndex) {
        switch (ledIndex)
        {
            case 0:
                Log.e("FunctionTestForManual", "Menu/Back led on");
                mSkyCtrlDrv.Sky_Ctrl_Led(204);
                if(led_counter > led_num_size) {
                    mSky_accessnand.Access_nand_int_value(268464129, 21, 1);
                }
                break;
          case 1:
                Log.e("FunctionTestForManual", "Red led on");
                mSkyCtrlDrv.Sky_Ctrl_Led(201);
                break;
          case 2:
                Log.e("FunctionTestForManual", "Green led on");
                mSkyCtrlDrv.Sky_Ctrl_Led(202);
                break;
          case 3:
                Log.e("FunctionTestForManual", "Blue led on");
                mSkyCtrlDrv.Sky_Ctrl_Led(203);
                break;
            case 4:
                Log.e("FunctionTestForManual", "led all off");
                mSkyCtrlDrv.Sky_Ctrl_Led(200);
                break;

            default :
                break;
        }

    }

    /**
     * Any brightness above 0 turns an LED on. Index 0 writes "255" to the pan_tm_led brightness
     * file, and indexes 1 to 3 write the matching code as a decimal string to the pan_oneshot
     * file. A brightness of 0 or less writes code[0] to pan_oneshot and "0" to the brightness
     * file.
     */
    public void playLed_ef63(int ledIndex, int brightness) {
        int code[] = new int[4];
        code[0] = 0x01000007;
        code[1] = 0x01010001;
        code[2] = 0x01010002;
        code[3] = 0x01010004;

        if (brightness > 0) {
            if (ledIndex == 0) {
            try {
                byte[] con2 = String.valueOf(255).getBytes();

                    String errorPrefix = "/sys/class/leds/pan_tm_led/brightness";
                    File conFile = new File(errorPrefix);
                    FileOutputStream out = new FileOutputStream(conFile);
                    out.write(con2);
                    out.close();
            } catch (FileNotFoundException x) {
            } catch (IOException x) {
            }
            } else if (ledIndex > 0) {
                try {
                    byte[] con2 = String.valueOf(code[ledIndex]).getBytes();

                    String errorPrefix = "/sys/class/leds/led:rgb_red/pan_oneshot";
                    File conFile = new File(errorPrefix);
                    FileOutputStream out = new FileOutputStream(conFile);
                    out.write(con2);
                    out.close();
                } catch (FileNotFoundException x) {
                } catch (IOException x) {
                }
            }
        } else {
        try {
            byte[] con2 = String.valueOf(code[0]).getBytes();

                String errorPrefix = "/sys/class/leds/led:rgb_red/pan_oneshot";
                File conFile = new File(errorPrefix);
                FileOutputStream out = new FileOutputStream(conFile);
                out.write(con2);
                out.close();
        } catch (FileNotFoundException x) {
        } catch (IOException x) {
            }
             try {
                byte[] con2 = String.valueOf(0).getBytes();

                    String errorPrefix = "/sys/class/leds/pan_tm_led/brightness";
                    File conFile = new File(errorPrefix);
                    FileOutputStream out = new FileOutputStream(conFile);
                    out.write(con2);
                    out.close();
            } catch (FileNotFoundException x) {
            } catch (IOException x) {
            }
        }

    }

    /**
     * Follows the same scheme as playLed_ef63, but index 0 drives the kpdbl_menu and kpdbl_back
     * brightness files. Both are written in one try, so a failure on the first skips the second.
     */
    public void playLed_ef65(int ledIndex, int brightness) {
        int code[] = new int[4];
        code[0] = 0x01000007;
        code[1] = 0x01010001;
        code[2] = 0x01010002;
        code[3] = 0x01010004;

        if (brightness > 0) {
            if (ledIndex == 0) {
            try {
                byte[] con2 = String.valueOf(255).getBytes();

                    String errorPrefix = "/sys/class/leds/kpdbl_menu/brightness";
                    File conFile = new File(errorPrefix);
                    FileOutputStream out = new FileOutputStream(conFile);
                    out.write(con2);
                    out.close();
                    errorPrefix = "/sys/class/leds/kpdbl_back/brightness";
                    conFile = new File(errorPrefix);
                    out = new FileOutputStream(conFile);
                    out.write(con2);
                    out.close();
            } catch (FileNotFoundException x) {
            } catch (IOException x) {
            }
            } else if (ledIndex > 0) {
                try {
                    byte[] con2 = String.valueOf(code[ledIndex]).getBytes();

                    String errorPrefix = "/sys/class/leds/led:rgb_red/pan_oneshot";
                    File conFile = new File(errorPrefix);
                    FileOutputStream out = new FileOutputStream(conFile);
                    out.write(con2);
                    out.close();
                } catch (FileNotFoundException x) {
                } catch (IOException x) {
                }
            }
        } else {
        try {
            byte[] con2 = String.valueOf(code[0]).getBytes();

                String errorPrefix = "/sys/class/leds/led:rgb_red/pan_oneshot";
                File conFile = new File(errorPrefix);
                FileOutputStream out = new FileOutputStream(conFile);
                out.write(con2);
                out.close();
        } catch (FileNotFoundException x) {
        } catch (IOException x) {
            }
             try {
                byte[] con2 = String.valueOf(0).getBytes();

                    String errorPrefix = "/sys/class/leds/kpdbl_menu/brightness";
                    File conFile = new File(errorPrefix);
                    FileOutputStream out = new FileOutputStream(conFile);
                    out.write(con2);
                    out.close();
                    errorPrefix = "/sys/class/leds/kpdbl_back/brightness";
                    conFile = new File(errorPrefix);
                    out = new FileOutputStream(conFile);
                    out.write(con2);
                    out.close();
            } catch (FileNotFoundException x) {
            } catch (IOException x) {
            }
        }

    }

    /**
     * Derives the step from the static led_counter rather than from its argument. With
     * led_num_size 4, a counter of 3 gives step 3 and mask 4, which on the third model branch
     * lights playLed_ef63(2, 255). A counter of 0 or 5 gives step 0, which is the off or base
     * state.
     */
    public void playLed(int counter) {
        int bit_mask = 0;

        bit_mask = led_counter % (led_num_size + 1);
        if(bit_mask == 0) {
            led_mask = 0;
        }
        else {
            led_mask = 1 << (bit_mask - 1);
        }
        // On this model only bit 0 of the mask is used, so step 1 lights the LEDs and every other
        // step turns them off.
        if(mModelName.equalsIgnoreCase("EF56S")) {
            if((led_mask & 0x1) == 1)
                playLed_ef56s(0, 255);
            else
                playLed_ef56s(0, 0);
        } else if (mModelName.equalsIgnoreCase("EF59S") || mModelName.equalsIgnoreCase("EF59K") || mModelName.equalsIgnoreCase("EF59L") || mModelName.equalsIgnoreCase("EF60S") || mModelName.equalsIgnoreCase("EF61K") || mModelName.equalsIgnoreCase("EF62L")) {
            playLed_ef59(bit_mask);
            if ((led_counter > 0) && (bit_mask == 0)) { // after the first round, skip the menu/back step and go on to the next LED
                // The counter is advanced as well, so the next tap continues from step 2 rather
                // than repeating step 1.
                ++led_counter;
                ++bit_mask;
                playLed_ef59(bit_mask);
            }
        } else if((mModelName.equalsIgnoreCase("EF63S") || mModelName.equalsIgnoreCase("EF63K") || mModelName.equalsIgnoreCase("EF63L") ))  {
            if((led_mask & 0x1) == 1)
                playLed_ef63(0, 255);
            else if((led_mask & 0x2) == 0x2)
                playLed_ef63(1, 255);
            else if((led_mask & 0x4) == 0x4)
                playLed_ef63(2, 255);
            else if((led_mask & 0x8) == 0x8)
                playLed_ef63(3, 255);
            else
                playLed_ef63(0, 0);
        }
    }

    /*
     * It is adapter to view that test list.
     */

    public class TestMenuAdapter extends SimpleAdapter {

        /**
         * Rows drawn as checked, keyed by list position. Only setCheck writes it, and rows with no
         * entry read as false.
         */
        SparseBooleanArray mCheckedItems = new SparseBooleanArray();
        SparseBooleanArray mNotSupportedItems = new SparseBooleanArray();


        public TestMenuAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        /**
         * Lets the base adapter bind the title, then replaces the Hall IC row title with the live
         * sensor flags. It colours checked rows blue and others white, and a not-supported entry
         * overrides both with gray.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView tv = (TextView) view.findViewById(R.id.text1);
            if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l") || mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
                if(position == hall_ic_menu_position) {
                    // The title is rebuilt on every draw, so notifyDataSetChanged is enough to
                    // show new sensor flags without editing MenuListMap.
                    tv.setText(String.format("Hall IC(%d, %d)", hall_ic_1_test_completed, hall_ic_2_test_completed));
                }
            }

            if (mCheckedItems.get(position)) {
                tv.setTextColor(Color.BLUE);
            } else {
                tv.setTextColor(Color.WHITE);
            }

            if(mNotSupportedItems.get(position)) {//::Check item should be gray..
                tv.setTextColor(Color.GRAY);
            }

            if(!(mModelName.equalsIgnoreCase("ef56s") || mModelName.equalsIgnoreCase("ef57k") || mModelName.equalsIgnoreCase("ef58l") || mModelName.equalsIgnoreCase("ef59s") || mModelName.equalsIgnoreCase("ef59k") || mModelName.equalsIgnoreCase("ef59l") || mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l") || mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l") )) {
                if((mModelName.equalsIgnoreCase("NAMI"))) {
                }
            }

            return view;
        }

        /**
         * Only records the state. Callers must call notifyDataSetChanged for the colour to change
         * on screen.
         */
        public void setCheck(int position, boolean b) {
            mCheckedItems.put(position, b);
        }
    }



}
