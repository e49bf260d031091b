/*
 * Runs a microphone-to-speaker loopback test. One second after creation, a handler message
 * triggers setup of routing and volume, opens a recorder and a track at 48 kHz mono 16-bit PCM,
 * and starts two worker threads. The recorder thread reads fixed-size chunks into the shared
 * byteData buffer and advances sumDataSize; the play thread copies the span between
 * sumPlayDataSize and sumDataSize, passes it through audioutil.sky_damp_process and writes it to
 * the track, and both counters change under bufLock. releaseAudio, called from onPause and
 * onDestroy, clears loop, joins both threads, releases the audio objects and restores the saved
 * volume; onPause also finishes the activity, so the test ends whenever it leaves the foreground.
 */
package com.almero.app.test_menu.apps.function;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioSystem;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.test.audioutil;

public class Func_SoundTest extends Activity
{
	private AudioManager mAudioManager = null;
	private AudioRecord mAudioRecord = null;
	private AudioTrack mAudioTrack = null;
	public String mModelName;

	private StatusBarManager mStatusBarManager = null;
	
	private Thread recorder_thread = null;
	private Thread play_thread = null;
	private String mFluenceOnOff;
	
	private int audioTrackBuffSize = 0;
	private int audioRecordBuffSize = 0;
	 
	/**
	 * At 48000 Hz, mono and 16 bits per sample, the stream carries 96000 bytes of audio per
	 * second.
	 */
	private int sampleRateInHz = 48000;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int StreamType;
	
	private int totalBufSize = 400*1024;
	private int readDataSize = 0;
	
	/**
	 * volatile because the play thread reads this in its while check without holding bufLock.
	 */
	private volatile int sumDataSize = 0;
	private int sumPlayDataSize = 0;
	private int diffSize = 0;
	private final Object bufLock = new Object();
	
	/**
	 * byteData holds 409600 + 40960 = 450560 bytes, and the recorder thread wraps back to offset 0
	 * before a chunk would reach its end.
	 */
	private byte [] byteData = new byte[totalBufSize + 40*1024];

	private int backupVolume = 0; 

	private audioutil maudioutil = null;
	
	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	
	/**
	 * Written on the main thread in start_thread and releaseAudio, and read by both workers, so
	 * volatile makes the change to false visible and stops both loops.
	 */
	private volatile boolean loop = false;

	/**
	 * Created during construction on the main thread, so start_thread runs there; message 1 is
	 * posted with a 1000 ms delay from onCreate.
	 */
	private Handler mHandler = new Handler(){
	public void handleMessage(Message msg) {
		Log.d("Func_SoundTest", "mHandler : " + msg.what );
			switch(msg.what)
			{
				case 1:
					start_thread();
				break;
				
				default:
			}
		}
	};    

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.func_sound);
		
		Log.d("Func_SoundTest", "[SND] Voice Loopback Test Start !!");
				
		// This is null when the menu's first entry launched the screen; start_thread branches on
		// null versus a sub-mic value.
		mFluenceOnOff = getIntent().getStringExtra("mic_loopback"); 
		Log.e("Func_SoundTest", "[SND] FluenceOnOff = " + mFluenceOnOff); 	
				
		mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 1000); 		
	}
		
	private void start_thread()
	{
		maudioutil = new audioutil();
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mModelName = SystemProperties.get("ro.build.product");
		
		// Any non-null value selects the ring stream at its maximum index, and only the two known
		// values also set a mic_loopback parameter; null selects the voice-call stream at index 4.
		// Either way the previous index is saved in backupVolume for releaseAudio to restore.
		if(mFluenceOnOff != null)
		{
			if(mFluenceOnOff.equalsIgnoreCase("sub_mic_no1"))
			{
				mAudioManager.setParameters("mic_loopback=sub_mic_no1");
				
				Log.e("Func_SoundTest", "[SND] setParameters for SUB MIC#1(mic_loopback=sub_mic_no1)"); 
			}
			else if(mFluenceOnOff.equalsIgnoreCase("sub_mic_no2"))
			{
				mAudioManager.setParameters("mic_loopback=sub_mic_no2");
				
				Log.e("Func_SoundTest", "[SND] setParameters for SUB MIC#2(mic_loopback=sub_mic_no2)"); 
			}
			
			StreamType = AudioManager.STREAM_RING; 
			backupVolume = mAudioManager.getStreamVolume(StreamType); 
			
			mAudioManager.setStreamVolume(StreamType, mAudioManager.getStreamMaxVolume(StreamType), 0);
		}
		else 
		{
			StreamType = AudioManager.STREAM_VOICE_CALL;
			backupVolume = mAudioManager.getStreamVolume(StreamType);
			
			mAudioManager.setStreamVolume(StreamType, 4, 0);
		}

		Log.e("Func_SoundTest", "[SND] setStreamVolume() stream :" + StreamType);

		// Each read moves the platform minimum buffer size in bytes, while the recorder and the
		// track are each given ten times their minimum as an internal buffer.
		audioRecordBuffSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		readDataSize = audioRecordBuffSize ;
		mAudioRecord = new AudioRecord(11, sampleRateInHz, channelConfig, audioFormat, audioRecordBuffSize * 10);

		audioTrackBuffSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		mAudioTrack = new AudioTrack(StreamType, sampleRateInHz, channelConfig, audioFormat,  audioTrackBuffSize * 10,  AudioTrack.MODE_STREAM);
		// loop must be true before the threads start, or their while loops exit at once;
		// releaseAudio also checks it to decide whether to reset mic_loopback.
		loop = true;

		// These two calls only build the Thread objects into the fields; nothing runs until
		// start() below.
		recorder_thread();
		play_thread();
	
		recorder_thread.start();
		play_thread.start();

		// After both threads start, a sub-mic #1 run and the default run each make one
		// mSky_accessnand call with fixed arguments, while sub-mic #2 only logs.
		if(mFluenceOnOff != null)
		{
			if(mFluenceOnOff.equalsIgnoreCase("sub_mic_no1"))	{
				Log.e("Func_SoundTest", "[SND] Sub MIC#1(Top) Test Setting !! ");				
				this.mSky_accessnand.Access_nand_int_value(268464129,35,1);
			}
			else if(mFluenceOnOff.equalsIgnoreCase("sub_mic_no2"))  {
				Log.e("Func_SoundTest", "[SND] Sub MIC#2(Back Top) Test Setting !! ");				
			}
		}
		else
			this.mSky_accessnand.Access_nand_int_value(268464129,19,1);
	 }
		
	private void recorder_thread()
	{
		recorder_thread = new Thread()
		{
    		// Record Thread : 녹음데이터 읽기
    		public void run()
    		{  					                 
    			try
    			{                                                       	
    				mAudioRecord.startRecording();
    				
    				sumDataSize = 0;
   							
    				while (loop)
   					{
    					if(mAudioRecord != null)
    					{		    							    				
    				    	byte [] data = new byte[readDataSize];
							mAudioRecord.read(data, 0, readDataSize);						
						
							synchronized (bufLock) {
							// The wrap test fires when sumDataSize + readDataSize reaches 450560,
							// so a chunk that would end exactly at the buffer's end also wraps.
							// Both counters reset together so the play thread never copies a span
							// that straddles the wrap.
							if((sumDataSize+readDataSize) > (totalBufSize + 40*1024 - 1))	{
								sumDataSize = 0;
								sumPlayDataSize = 0;						
							}
    				    	
    				    	System.arraycopy(data, 0, byteData, sumDataSize, readDataSize);
    				    								
    				    	sumDataSize += readDataSize; // 녹음 쓰레드에서 녹음완료 한 데이타 누적								
							}
   						}
   					}   					
    			}
    			catch(Exception e)
    			{
    			}
    		}
    	};				
	}
		
	private void play_thread()
	{
		play_thread = new Thread()
		{
			//설명생략(별거없음 두개의 숫자 비교해서 수가 크면 자르고 보내고 자르고 보내고 반복임)
	    	public void run()
	    	{  
	    		try
		    	{  				
	    			while (loop)
		    		{		
		    			// The play thread does nothing until the recorder has written past the
		    			// last played position.
		    			if(sumPlayDataSize < sumDataSize)
		    			{
		    				if(mAudioTrack != null) 
		    				{
		    					byte [] data;
		    					synchronized (bufLock) {
		    					// Normally diffSize = sumDataSize - sumPlayDataSize and the copy
		    					// starts at sumDataSize - diffSize, which is sumPlayDataSize; for
		    					// example, counters of 7680 and 3840 give 3840 bytes copied from
		    					// offset 3840.
		    					if(sumDataSize == 0 && sumPlayDataSize == 0)		    					
		    						diffSize = readDataSize;		    						
		    					else		    						
		    						diffSize = sumDataSize - sumPlayDataSize;
		    					
				    			data = new byte[diffSize];
				    			
				    			if(sumDataSize == 0 && sumPlayDataSize == 0)		    					
				    				System.arraycopy(byteData, sumDataSize, data, 0, diffSize);
				    			else		    						
				    				System.arraycopy(byteData, sumDataSize - diffSize, data, 0, diffSize);
				    			
				    			sumPlayDataSize += diffSize;
		    					}
				    			
				    			// The copy is taken under bufLock but written to the track outside
				    			// it, so the recorder thread is not held up while the track write
				    			// runs.
				    			mAudioTrack.write(maudioutil.sky_damp_process(data, diffSize, 1), 0, diffSize);
				    			
								mAudioTrack.play();
								mAudioTrack.stop();
													    	
		    				}
	    				}
		    		}			    		
		    	}
		    	catch(Exception e)
		    	{
		    	}
	    	}
    	};	
	}
		
	private void releaseAudio()
	{
		// The routing parameter is reset only while loop is still true, so the second call from
		// onDestroy after onPause skips it; mAudioManager is also null by then.
		if(mAudioManager != null && loop == true) 
			mAudioManager.setParameters("mic_loopback=loop_default");
		
		// Clearing loop ends both worker loops. The threads are joined before the track and
		// recorder are released.
		loop = false; 

		if(play_thread != null) {
			try { play_thread.join(); } catch (InterruptedException e) { }
			play_thread = null;
		}
		
		if(recorder_thread != null) {
			try { recorder_thread.join(); } catch (InterruptedException e) { }
			recorder_thread = null;
		}
		
		if(mAudioTrack != null)
		{
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		
		if(mAudioRecord != null)
		{
			mAudioRecord.stop();							
			try { Thread.sleep(20); } catch (InterruptedException e) { e.printStackTrace();	}
		
			mAudioRecord.release();
			try { Thread.sleep(20); } catch (InterruptedException e) { e.printStackTrace();	}

			mAudioRecord = null;
		}
		
		// Removing a pending message 1 keeps start_thread from running after teardown if the
		// screen is paused within the first second.
		if(mHandler != null)
			mHandler.removeMessages(1);
		
		if(mAudioManager != null)
		{
			// Puts back the index saved in start_thread on the same stream; if start_thread never
			// ran, mAudioManager is still null and this is skipped.
			mAudioManager.setStreamVolume(StreamType, backupVolume, 0);
			mAudioManager = null;
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();				
		
	    // The status bar service is fetched on first use; onResume blocks expanding the status bar
	    // for the test, and onPause lifts that with DISABLE_NONE.
	    if (mStatusBarManager == null)
	    {
	    	mStatusBarManager = (StatusBarManager)getSystemService(Context.STATUS_BAR_SERVICE);
	    }
	    
	    mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
	}
	
	@Override  
	protected void onPause() 
	{
		super.onPause();
		
		releaseAudio();
		
		Log.d("Func_SoundTest", "[SND] onPause");
		
	    if (mStatusBarManager == null)
	    {
	    	mStatusBarManager = (StatusBarManager)getSystemService(Context.STATUS_BAR_SERVICE);
	    }
	    
	    mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
		
		// The activity finishes after audio is released, so a new run has to be launched again
		// from the menu.
		finish();
	}

	@Override
	protected void onDestroy()
	{
		releaseAudio();
		
		Log.d("Func_SoundTest", "[SND] onDestroy");

		super.onDestroy();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		String mCurDevice = null;
		boolean ret = true;

		// Back returns the base class result, while every other key returns true and is consumed
		// by this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = super.onKeyDown(keyCode, event);
		} else {
			// Other keys are consumed here
			switch(keyCode)
			{			
				case KeyEvent.KEYCODE_BACK:
					if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k")|| mModelName.equalsIgnoreCase("ef62l"))	{
						mCurDevice = mAudioManager.getParameters("routing");

						Log.d("Func_SoundTest", "mCurDevice = " + mCurDevice);

						if (mCurDevice.equalsIgnoreCase("routing=1")) {
							AudioSystem.setForceUse (AudioSystem.FOR_COMMUNICATION,AudioSystem.FORCE_NONE);
							mCurDevice = mAudioManager.getParameters("routing");
			
							Log.d("Func_SoundTest", "mCurDevice = " + mCurDevice);
						}
					}
					break;
					
				default:
					break;
			}
		}

		return ret;
	}
	
}
