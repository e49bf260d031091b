/*
 * Runs a microphone loopback check. One second after creation it raises a stream's volume, opens
 * an AudioTrack and an AudioRecord on audio source 11, and starts two threads. The recorder thread
 * appends chunks into the shared byteData buffer under mLock. The play thread copies out the bytes
 * added since its last pass, passes them through audioutil, and writes them to the track.
 * releaseAudio clears the loop flag, joins both threads, releases the audio objects and restores
 * the saved volume; a pause calls it and then finishes the activity.
 */
package com.almero.app.test_menu.apps.jig_FuncTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;

import com.almero.app.test_menu.R;
import com.almero.test.audioutil;

public class jig_FuncTest_MicTest extends Activity  {	
    
    private AudioManager mAudioManager = null;
    
    private AudioRecord mAudioRecord = null; 
    private AudioTrack mAudioTrack = null;
    
    private Thread recorder_thread = null;
    private Thread play_thread = null;
    
    private int audioTrackBuffSize = 0;
    private int audioRecordBuffSize =  0;

    private int sampleRateInHz = 48000;
    private int channelConfig = 2;	// CHANNEL_CONFIGURATION_MONO
    private int audioFormat = 2;	// ENCODING_PCM_16BIT
    private int totalBufSize = 400*1024;
    
    private int readDataSize = 0;
    /**
     * Write position in byteData. It is volatile because the play thread compares against it
     * before taking mLock.
     */
    private volatile int sumDataSize = 0;
    private final Object mLock = new Object();
    /**
     * Play position in byteData; the recorder resets it to 0 together with sumDataSize when it
     * wraps.
     */
    private int sumPlayDataSize = 0;
    private int diffSize = 0;
    private String mModelName;
    
    /**
     * Sized as totalBufSize plus 40 KiB: 409600 + 40960 = 450560 bytes.
     */
    private byte[] byteData = new byte[totalBufSize+40*1024];
    private int backupVolume = 0;
    private int nStreamType = 0;
    private audioutil maudioutil=null;
    
	private volatile boolean loop = false;
	private boolean bIsSpeaker = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.func_sound);
		
		Log.d("jig_FuncTest_MicTest", "### Loopback test start");
		
		Intent intent = getIntent();
	    
	    mModelName = SystemProperties.get("ro.build.product");	    
	    Log.d("Loopback test", "mModelName : " + mModelName);
	    
	    if(mModelName == null)
	    	mModelName = "UNKNOWN";
	    
	    // These three models always use stream 0 whatever the caller asks; other models take the
	    // IsSpeaker extra, which defaults to false.
	    if ( mModelName.equalsIgnoreCase("EF59S") || mModelName.equalsIgnoreCase("EF59K") || mModelName.equalsIgnoreCase("EF59L")) {
    		bIsSpeaker = false;
	    } else {
	    	bIsSpeaker = intent.getBooleanExtra("IsSpeaker",false);
	    }
		
		if ( bIsSpeaker ) {
			nStreamType = 1/*AudioManager.STREAM_SYSTEM*/;
			Log.e("jig_FuncTest_MicTest", "[onCreate] nStreamType >>> AudioManager.STREAM_SYSTEM");
		}
		
		// 1 sec delay
		mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 1000);
	}
	
	/**
	 * Created during field initialisation, before onCreate runs, so the delayed message posted
	 * there already has a handler. Message 1 is the only one acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("jig_FuncTest_MicTest", "mHandler : " + msg.what);
			
			switch (msg.what) {
			case 1: {
					start_thread();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void start_thread(){
		maudioutil = new audioutil();
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Saved so releaseAudio can put the volume back.
		backupVolume = mAudioManager.getStreamVolume(nStreamType);
		
		if ( bIsSpeaker ) {
			mAudioManager.setStreamVolume(nStreamType, mAudioManager.getStreamMaxVolume(nStreamType)-1, 0);
		} else {
			mAudioManager.setStreamVolume(nStreamType, mAudioManager.getStreamMaxVolume(nStreamType)-2, 0);
		}
		
		Log.d("jig_FuncTest_MicTest", "[start_thread] setStreamVolume() stream " + nStreamType + ", (" + backupVolume + ") --> (" + mAudioManager.getStreamVolume(nStreamType) + ")");
		
		audioTrackBuffSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		Log.e("jig_FuncTest_MicTest", "[start_thread] nStreamType = " + nStreamType);
		// The track and the record each get ten times their minimum buffer size.
		mAudioTrack =  new AudioTrack(nStreamType, sampleRateInHz, channelConfig, audioFormat, audioTrackBuffSize*10, AudioTrack.MODE_STREAM);
		
		//Construct an AudioRecord object (audio source 11: loopback)
		audioRecordBuffSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		// Each read pulls one minimum-size buffer, and that is also the chunk size used in the
		// wrap check.
		readDataSize = audioRecordBuffSize;
		mAudioRecord = new AudioRecord(11, sampleRateInHz, channelConfig, audioFormat, audioRecordBuffSize*10);
		// Set before the threads exist, so both loops run from their first check.
		loop = true;
		
		recorder_thread();
		play_thread();
		
		recorder_thread.start();
		play_thread.start();
	}
	
	private void recorder_thread(){		
		recorder_thread = new Thread(){
			public void run(){
		try {
			byte [] byteData_temp = null;
			mAudioRecord.startRecording();
			sumDataSize = 0;
			while(loop == true){
				if(mAudioRecord != null){
					byte[] byteData_temp_l = new byte[readDataSize];
					mAudioRecord.read(byteData_temp_l, 0, readDataSize);
					byteData_temp = byteData_temp_l;
					// wrap around when the ring buffer would overflow
					synchronized (mLock) {
					// Wrap when the next chunk would not fit. With a 4096-byte chunk, after 109
					// chunks (446464 bytes) one more would reach 450560, so both positions restart
					// at 0 and unplayed bytes at the end are dropped.
					if(sumDataSize+readDataSize > totalBufSize+40*1024-1){
						sumDataSize = 0;
						sumPlayDataSize = 0;
					}
					
					System.arraycopy(byteData_temp, 0, byteData, sumDataSize, readDataSize);
					sumDataSize += readDataSize;
					}
					
					byteData_temp = null;
				}
			}
		}
		catch (Exception e) {
		}
			}
		};
	}
	
	private void play_thread(){		
		play_thread = new Thread(){
			public void run(){
				try {
					byte[] byteData_temp = null;
					byte[] byteData_Filtering = null;
					while(loop == true){
						if(sumPlayDataSize < sumDataSize){
							
							if(mAudioTrack != null){
								
								byte[] byteData_temp_l;
								synchronized (mLock) {
								if(sumDataSize == 0 && sumPlayDataSize == 0)
									diffSize = readDataSize;
								else
									diffSize = sumDataSize-sumPlayDataSize;
								byteData_temp_l = new byte[diffSize];
								
								if(sumDataSize == 0 && sumPlayDataSize == 0)
									System.arraycopy(byteData, sumDataSize, byteData_temp_l, 0, diffSize);
								else
									System.arraycopy(byteData, sumDataSize-diffSize, byteData_temp_l, 0, diffSize);
								sumPlayDataSize += diffSize;
								}
								
								byteData_temp = byteData_temp_l;				
								
								byteData_Filtering = maudioutil.sky_damp_process(byteData_temp, diffSize,1);
								mAudioTrack.write(byteData_Filtering, 0, diffSize);
								
								mAudioTrack.play();
								mAudioTrack.stop();
								byteData_temp = null;
								byteData_temp_l = null;
							}
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		};
	}
	
	private void releaseAudio() {
		// Clearing the flag first lets both loops end, so the joins below can finish before the
		// track and record are released.
		if (loop == true) {
			loop = false;
		}
		
		if (play_thread != null) {
			try {
				play_thread.join();
			} catch (InterruptedException e) {
			}
			play_thread = null;
		}
		if (recorder_thread != null) {
			try {
				recorder_thread.join();
			} catch (InterruptedException e) {
			}
			recorder_thread = null;
		}
		
		if(mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		if(mAudioRecord != null)
		{
			mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;
		}
		
		// Removes a start message still pending when the activity pauses within the first second,
		// so start_thread cannot run afterwards.
		if ( mHandler != null )
			mHandler.removeMessages(1);
		
		// Only start_thread sets mAudioManager, so the volume is restored only after a test
		// started. The second call from onDestroy restores the same saved value again.
		if(mAudioManager != null)
		{
			Log.d("jig_FuncTest_MicTest", "[releaseAudio] setStreamVolume() stream " + nStreamType + ", (" + mAudioManager.getStreamVolume(nStreamType) + ") --> (" + backupVolume + ")");
			mAudioManager.setStreamVolume(nStreamType, backupVolume, 0);
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Every pause releases audio, and finish then ends the test instead of letting it resume.
		releaseAudio();

		Log.d("jig_FuncTest_MicTest", "[onPause] finish");
		finish();
	}
	
	@Override
	protected void onDestroy() 
	{		
		releaseAudio();	
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean isReturn;

		// Only back reaches the framework. Volume and all other keys are consumed, so the test
		// volume cannot be changed by hand.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isReturn = super.onKeyDown(keyCode, msg);
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				isReturn = true;
				break;
			default:
				isReturn = true;
			}
		}
		return isReturn;
	}
}
