/*
 * Runs a combined NFC tag-read and piezo speaker check. onCreate saves the ring volume and the
 * piezo speaker setting, loops a test sound through the piezo speaker, writes a NAND value, wakes
 * NFC if it is off and sets up foreground dispatch, then starts a 10-second timeout. Either a tag
 * arriving in onNewIntent (pass) or handler message 255 (fail) records the result. That result is
 * guarded by mIsResulted, so only the first one counts, and the activity closes 5 seconds later.
 * onDestroy puts back the saved audio settings, ends the lock-screen broadcast pairing and clears
 * all pending handler messages.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

import java.io.IOException;
import java.util.StringTokenizer;

public class NfcPiezoControl4648Test extends Activity {

   private KeyguardManager mKeyguard;
   /**
    * True only when the screen was locked at creation. It decides whether onDestroy sends the END
    * broadcast and unregisters mReceiver, so the START/END broadcasts and the register/unregister
    * calls always come in pairs.
    */
   private boolean bKeyGuard = false;
   
   private NfcAdapter mAdapter;
   private PendingIntent mPendingIntent;
   private IntentFilter[] mFilters;
   private String[][] mTechLists;
   
   private int mFull_FW;
   private int mRev_FW;
   
   protected TextView mResult;
   protected TextView mCont;
   /**
    * Set by whichever outcome comes first, a tag or the timeout, so a later tag cannot overwrite a
    * fail and the timeout cannot overwrite a pass.
    */
   private boolean mIsResulted = false;
   private boolean IsEnabled = false;
   
   private AudioManager mAudioManager;
   private int media_curr_vol;
   private String piezoParam;
   /**
    * Ring volume index used while the test sound plays; the user's own value is kept in
    * media_curr_vol and put back in onDestroy.
    */
   private int media_temp_vol = 4;
   private MediaPlayer mMediaPlayer = new MediaPlayer();

   private Sky_access_nand mSky_access_nand = new Sky_access_nand();
   
   /**
    * Message codes: 0 and 1 both close the activity, 0 after a fail and 1 after a pass; 255 is the
    * no-tag timeout. Example: with no tag, 255 fires at 10 s, the screen shows Fail, and 0 closes
    * the activity at 15 s.
    */
   private Handler mNfcHandler = new Handler() {
      public void handleMessage(Message msg) {
         Log.d("testmenu4648_nfc_piezo_control", "handleMessage(xxx) " + msg.what);
         switch(msg.what) {
            case 0:
               finish();
            break;
            case 1:
               finish();
            break;
            case 255:
               // timeout without a tag
               if(!mIsResulted) {
                  // Flag 2 has no case in displayFail, so the screen shows only the red "Fail !!!"
                  // header and the content text stays empty.
                  displayFail(2);
                     mIsResulted = true;
                     mNfcHandler.sendEmptyMessageDelayed(0, 5000);
               }
            break;
         }
      }      
   };
   
public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);

   setContentView(R.layout.nfc_ctrl_4648_test);

   mResult = (TextView)findViewById(R.id.resultTview);
   mResult.setTextColor(ColorStateList.valueOf(0xffff0000));
   mResult.setText("Start !!!");
   
   mCont = (TextView)findViewById(R.id.contentTview);
   mCont.setText("");
   
   mAdapter = NfcAdapter.getDefaultAdapter(this);

    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    piezoParam = mAudioManager.getParameters("piezo_spk");
   
    // An empty value ("piezo_spk=") would restore nothing in onDestroy, so a default is saved
    // instead and onDestroy always sets some value.
    if(piezoParam.equalsIgnoreCase("piezo_spk=")) {
      piezoParam = "piezo_spk=enclosure_speaker_on";
      Log.d("testmenu4648_nfc_piezo_control", "[SND] piezoParam: "+ piezoParam);
    }
   
    media_curr_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
   
    // Ring 볼륨 설정값 임시 변경
    // setStreamVolume(int streamType, int index, int flags) 
    mAudioManager.setStreamVolume(AudioManager.STREAM_RING, media_temp_vol, 0);
    Log.i("testmenu4648_nfc_piezo_control", "setStreamVolume - AudioSystem.STREAM_RING index(" + media_temp_vol + ")");

   
   // Must follow the getParameters read above; switching first would save "piezo_on" as the value
   // to restore.
   mAudioManager.setParameters("piezo_spk=piezo_on");
   
       try
       {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource("/system/media/test/MP3_test_Maple_Road.ogg");
            // Stream type 2 is the ring stream, the same stream whose volume was just set to 4, so
            // the temporary volume applies to this playback.
            mMediaPlayer.setAudioStreamType(2);

            // prepare is synchronous and start needs it; any failure here is only logged, and the
            // NFC part of the test still runs without sound.
            mMediaPlayer.prepare();

            mMediaPlayer.start();
            String  mCurDevice = mAudioManager.getParameters("routing");
            Log.d("testmenu4648_nfc_piezo_control", "mCurDevice = " + mCurDevice);
            // Media forcing is cleared only when the routing query returns exactly "routing=1";
            // any other value leaves routing as it is.
            if (mCurDevice.equalsIgnoreCase("routing=1"))
            {
               AudioSystem.setForceUse(AudioSystem.FOR_MEDIA, AudioSystem.FORCE_NONE);
               Log.e("testmenu4648_nfc_piezo_control", "(4)mCurDevice = " + mAudioManager.getParameters("routing"));
            }             
          }
        catch (IOException e)
            {       
            Log.e("testmenu4648_nfc_piezo_control", "IOException(" + e + ")");
            } 
        catch (IllegalArgumentException e)
            {
            Log.e("testmenu4648_nfc_piezo_control", "IllegalArgumentException(" + e + ")");
            } 
        catch (IllegalStateException e)
            {              
            Log.e("testmenu4648_nfc_piezo_control", "IllegalStateException(" + e + ")");
            }
      
      // Runs whether or not playback started; displayFail later writes 0 and onNewIntent writes 1
      // to index 31 of the same id.
      mSky_access_nand.Access_nand_int_value(268464129, 61, 1);
      
   if (mAdapter == null) {
      Log.d("testmenu4648_nfc_piezo_control", "This device not support NFC");
      displayFail(1);             
   } else {
      // If NFC reads as off twice in a row, the adapter is turned off and then on again; IsEnabled
      // keeps the state read before that.
      IsEnabled = mAdapter.isEnabled();
      if(IsEnabled == false)
      {
              IsEnabled = mAdapter.isEnabled();
              if(IsEnabled == false)
              {            
                  mAdapter.disable();
              mAdapter.enable();
              }
          }

      mKeyguard = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
      bKeyGuard = mKeyguard.isKeyguardLocked();
      
      Log.d("testmenu4648_nfc_piezo_control", "onCreate() bKeyGuard:" + bKeyGuard);
      // Under a lock screen, START is broadcast now and again on every screen-on through
      // mReceiver; onDestroy sends END only in this case.
      if(bKeyGuard) {
         IntentFilter changeFilter = new IntentFilter (Intent.ACTION_SCREEN_ON);
         registerReceiver(mReceiver, changeFilter);
             Intent boardIntent = new Intent("com.almero.app.test_menu.apps.NfcControl4648Test.START");
         Log.d("testmenu4648_nfc_piezo_control", "com.almero.app.test_menu.apps.NfcControl4648Test.START");
         sendBroadcast(boardIntent);
      }
   
   // SINGLE_TOP sends each discovered tag back to this running instance through onNewIntent
   // instead of starting a new copy.
   mPendingIntent = PendingIntent.getActivity(this, 0,
      new Intent(this,
      getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
   IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
   try {
      ndef.addDataType("*/*");
   } catch (IntentFilter.MalformedMimeTypeException e) {
      throw new RuntimeException("fail", e);
   }
   mFilters =  new IntentFilter[] {
      ndef,   
   };

   // Each inner array holds one technology, so a tag matches when it supports any one of them;
   // inner arrays are ANDed and the outer list is ORed.
   mTechLists = new String[][] { new String[] { MifareUltralight.class.getName() },new String[] { MifareClassic.class.getName() }, new String[] { NfcA.class.getName() }, new String[] { NfcB.class.getName() }, new String[] { NfcF.class.getName() }, new String[] { NfcV.class.getName() } };
   
   // Only scheduled when an adapter exists; without NFC, displayFail(1) has already marked the
   // fail, but nothing closes the activity.
   mNfcHandler.sendEmptyMessageDelayed(255, 10000);
   }
}

public void onResume() {
   Log.d("testmenu4648_nfc_piezo_control", "onResume()");
   super.onResume();
   // Foreground dispatch may only be on while the activity is resumed; onPause turns it off again.
   if (mAdapter != null) {
      mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,
    mTechLists);
   }   
      
}

public void onNewIntent(Intent intent) {
   if(intent == null) return;
   Log.d("testmenu4648_nfc_piezo_control", "onNewIntent() mIsResulted:" + mIsResulted);
   if(!mIsResulted) {
      Tag t = intent.getParcelableExtra("android.nfc.extra.TAG");
      
      mResult.setTextColor(ColorStateList.valueOf(0xff64a3d9));
      mResult.setText("Success");
      
      // Writes 1 where displayFail writes 0, recording the pass for the same id and index.
      mSky_access_nand.Access_nand_int_value(268464129, 31, 1);
      
      String type = " ";
      // This value is taken directly from the intent extra and assumed not to be null.
      String str = t.toString();
      Log.d("testmenu4648_nfc_piezo_control", "TagDetected: str:" +  str);
      
      // take the tech list after the last '['
      int nStartIdx = str.lastIndexOf("[");
      String str2 = str.substring(nStartIdx+1).replace("]", "").replace("android.nfc.tech.", "");
      Log.d("testmenu4648_nfc_piezo_control", "TagDetected: str2:" +  str2);
      
      StringTokenizer tag_string = new StringTokenizer(str2, ", ");
      
      int nTokens = tag_string.countTokens();
      if(nTokens > 0) {
         String tagStr = tag_string.nextToken();
         try{
            int iTags = Integer.parseInt(tagStr);
            type = getTagTypeName(iTags);
            String short_type = getTagTypeShortName(iTags);
         }catch(Exception e) {
            type = "" + tagStr;
            String short_type = "" + tagStr;
         }
         mCont.setText(type);
      }
      mIsResulted = true;
      // Cancels the pending timeout so it cannot also report a fail; the close then comes from
      // message 1.
      mNfcHandler.removeMessages(255);
   Log.d("testmenu4648_nfc_piezo_control", "TagDetected: " + type);   
      mNfcHandler.sendEmptyMessageDelayed(1, 5000);
   }   
}

public void onPause() {
   Log.d("testmenu4648_nfc_piezo_control", "onPause()");
   super.onPause(); 
   if (mAdapter != null) {
      Log.d("testmenu4648_nfc_piezo_control", "onPause() bKeyGuard:" + bKeyGuard);
      // Paired with enableForegroundDispatch in onResume; the framework does not allow dispatch to
      // stay on while the activity is not in the foreground.
      mAdapter.disableForegroundDispatch(this);
   }
}

protected void onDestroy() {
   Log.d("testmenu4648_nfc_piezo_control", "onDestroy() bKeyGuard:" + bKeyGuard);
   
      // Releasing also stops playback, so the piezo setting and ring volume restored below are put
      // back after the sound ends.
      mMediaPlayer.release();
      
      Log.d("testmenu4648_nfc_piezo_control", "[SND] piezoParam : " + piezoParam);
      // Puts back the value read in onCreate, or the enclosure default used when that value was
      // empty.
      mAudioManager.setParameters(piezoParam);
                    
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, media_curr_vol, 0);
        Log.i("testmenu4648_nfc_piezo_control", "setStreamVolume - AudioSystem.STREAM_RING index(" + media_curr_vol + ")");
      
   if(bKeyGuard) {
       Intent boardIntent = new Intent("com.almero.app.test_menu.apps.NfcControl4648Test.END");
      Log.d("testmenu4648_nfc_piezo_control", "com.almero.app.test_menu.apps.NfcControl4648Test.END");
     sendBroadcast(boardIntent);         
      
      bKeyGuard = false;   
      Log.d("testmenu4648_nfc_piezo_control", "onDestroy() unregisterReceiver()");
      // Only registered when bKeyGuard was true, which is the same condition checked here, so this
      // never unregisters a receiver that was not registered.
      unregisterReceiver(mReceiver); 
   }

   // Clears every pending message code so no delayed finish or timeout arrives after destruction.
   mNfcHandler.removeMessages(0);
   mNfcHandler.removeMessages(255);
   mNfcHandler.removeMessages(1);
   
   if(mAdapter != null && IsEnabled == false) {
   }
   super.onDestroy();   
}

public boolean onKeyDown(int keyCode, KeyEvent event){
   Log.d("testmenu4648_nfc_piezo_control", "onKeyDown");
   switch(keyCode) {
      case KeyEvent.KEYCODE_BACK:
         // Stops the looping sound right away rather than waiting for onDestroy to release the
         // player.
         if (mMediaPlayer != null && mMediaPlayer.isPlaying())
         {
            mMediaPlayer.stop();
         }
         finish();
      break;
    }      
   return super.onKeyDown(keyCode, event);
}


/**
 * Always shows the red "Fail !!!" header and writes 0 to the NAND index; only flags 3, 4 and 5 add
 * a detail line, while 1 and 2 leave the content empty.
 */
private void displayFail(int flag) {
   mResult.setTextColor(ColorStateList.valueOf(0xffff6445));
   mResult.setText("Fail !!!");
   switch(flag) {
      case 3:
         mCont.setText("\nCan't Get NFC FW Info!");
      break;
      case 4:
         mCont.setText("\nFailed to upgrade firmware!!!" +
                    "\n\nCurrent FW = " + mFull_FW + "." + mRev_FW +
                    "\nLatest FW = 110.1" +                                 
                    "\n\nRery to upgrade FW" +
                    "\nat rebooting.");   
      break;                
      case 5:
         mCont.setText("\nCan't connect NFC Service.\nPlease restart NFC Test!!!");
      break;
   }
      mSky_access_nand.Access_nand_int_value(268464129, 31, 0);
   
}

   
   /* NFC Tag Reader Test Type에 대한 Text 등록 */
    private String getTagTypeName(int Type)
    {
       String result = "";

       switch(Type) {
          case 1 :
             result += "NFC_A";
          break;
          case 2 :
             result += "NFC_B";
          break;
          case 3 :
             result += "ISO_DEP";
          break;
          case 4 :
             result += "NFC_F";
          break;
          case 5 :
             result += "NFC_V";
          break;
          case 6 :
             result += "NDEF";
          break;
          case 7 :
             result += "NDEF_FORMATABLE";
          break;
          case 8 :
             result += "MIFARE_CLASSIC";
          break;
          case 9 :
             result += "MIFARE_ULTRALIGHT";
          break;
       }

       return result;
    }

    private String getTagTypeShortName(int Type)
    {
       String result = "";

       switch(Type) {
          case  1 :
             result += "NFC_A";
          break;
          case  2 :
             result += "NFC_B";
          break;
          case  3 :
             result += "ISO_DEP";
          break;
          case  4 :
             result += "NFC_F";
          break;
          case  5 :
             result += "NFC_V";
          break;
          case  6 :
             result += "NDEF"; 
          break;
          case  7 :
             result += "FORMATABLE"; 
          break;
          case  8 :
             result += "CLASSIC";
          break;
          case  9 :
             result += "MIFARE_UL";
          break;
       }
       return result;  
    }

   
private final BroadcastReceiver mReceiver = new BroadcastReceiver() {   
   @Override   
   public void onReceive(Context context, Intent intent) {   
      // Only SCREEN_ON is registered for, and each one sends START again; END is sent from
      // onDestroy, not from here.
      String action = intent.getAction();
      Log.d("testmenu4648_nfc_piezo_control", "action : " + action);

      if(action.equals(Intent.ACTION_SCREEN_ON)){
         Log.d("testmenu4648_nfc_piezo_control", "ACTION_NFC_TESTMENU_START");
         Intent boardIntent = new Intent("com.almero.app.test_menu.apps.NfcControl4648Test.START");
         Log.d("testmenu4648_nfc_piezo_control", "com.almero.app.test_menu.apps.NfcControl4648Test.START");
         NfcPiezoControl4648Test.this.sendBroadcast(boardIntent);   
      } 

   }   
};   
}
