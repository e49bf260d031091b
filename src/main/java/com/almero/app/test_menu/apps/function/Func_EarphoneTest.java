/*
 * Runs a headset test screen that loops microphone audio back to the voice-call stream and records
 * which headset keys were pressed. The first headset-hook or play/pause key press calls
 * start_thread, which saves the voice-call volume, sets it to 4, builds an AudioRecord and an
 * AudioTrack, and starts a recorder thread and a player thread. The two threads share byteData,
 * using it as their lock and tracking progress with sumDataSize and sumPlayDataSize. onDestroy
 * calls releaseAudio, which stops and joins both threads before releasing the audio objects and
 * restoring the saved volume.
 */
package com.almero.app.test_menu.apps.function;

import android.app.Activity;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.test.audioutil;

public class Func_EarphoneTest extends Activity
{
	private TextView mLoopback;
	private TextView mRemoteSend;
	private TextView mRemoteVolUp;
	private TextView mRemoteVolDown;
	private boolean loopbacken = false;
	private AudioManager mAudioManager = null;
	private AudioRecord mAudioRecord = null;
	private AudioTrack mAudioTrack = null;
	
	private Thread recorder_thread = null;
	private Thread play_thread = null;

	private int audioTrackBuffSize = 0;
	private int audioRecordBuffSize = 0;		
	private int sampleRateInHz = 48000;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * byteData gets 40960 bytes on top of this, so it holds 409600 + 40960 = 450560 bytes.
	 */
	private int totalBufSize = 1024*400;  // 400Kbyte buffer

	private int readDataSize = 0;
	/**
	 * Write offset in byteData, where the bytes recorded since the last wrap end.
	 */
	private volatile int sumDataSize = 0;
	/**
	 * Bytes of byteData already handed to the track; the player only copies while this is below
	 * sumDataSize.
	 */
	private int sumPlayDataSize = 0;
	private int diffSize = 0;
	/**
	 * Shared between the recorder and player threads, and also used as their lock.
	 */
	private byte[] byteData = new byte[totalBufSize+10240*4];
	private int backupVolume = 0;
	
	private audioutil maudioutil = null;
	/**
	 * Both thread loops run while this is true; onKeyDown also checks it so that a second hook
	 * press does not start a second pair of threads.
	 */
	private volatile boolean loop = false;
	
	private final String SEND = "Remote Media Key : ";
	private final String LOOPBACK = "Loopback Test : ";
	private final String VOLUP = "Volume Up Key : ";
	private final String VOLDOWN = "Volume Down Key : ";


	/**
	 * All three must be set by onKeyDown for onDestroy to make its Access_nand_int_value call.
	 */
	private boolean KEYCODE_HEADSETHOOK_FLAG = false;
	private boolean KEYCODE_VOLUME_UP_FLAG = false;
	private boolean KEYCODE_VOLUME_DOWN_FLAG = false;
    Sky_access_nand mSky_accessnand = new Sky_access_nand();
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.funcearphonetest);

		mRemoteSend = (TextView) findViewById(R.id.Textview1);
		mLoopback = (TextView) findViewById(R.id.Textview2);
		mRemoteVolUp = (TextView) findViewById(R.id.Textview3);
		mRemoteVolDown = (TextView) findViewById(R.id.Textview4);

		mRemoteSend.setText(SEND+"Not pressed");
		mLoopback.setText(LOOPBACK+"Off");
		mRemoteVolUp.setText(VOLUP+"Not pressed");
		mRemoteVolDown.setText(VOLDOWN+"Not pressed");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		
	}
	
    private void start_thread() 
    {
		maudioutil = new audioutil();
		
    	mAudioManager = (AudioManager)getSystemService(Service.AUDIO_SERVICE);
    	// Saved here so that releaseAudio can put the voice-call volume back.
    	backupVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
		
    	// Each read takes one minimum-size chunk, while the recorder itself gets ten times that
    	// size as its buffer.
    	audioRecordBuffSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
    	readDataSize = audioRecordBuffSize;
		
    	// device-specific audio source
    	mAudioRecord = new AudioRecord(11, sampleRateInHz, channelConfig, audioFormat, audioRecordBuffSize*10);
    	
    	audioTrackBuffSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

		mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRateInHz, channelConfig, audioFormat, audioTrackBuffSize*10, AudioTrack.MODE_STREAM);
				
		// recorder thread start	
		loop = true;
    	// Both thread objects are built before either starts, and loop is already true when their
    	// run methods first test it.
    	recorder_thread();
    	play_thread();
    	recorder_thread.start();
    	play_thread.start();
    	

		mLoopback.setText(LOOPBACK+"On");
    }
    
    /**
     * Only builds the thread; start_thread starts it.
     */
    private void recorder_thread() 
    {
    	
    	recorder_thread = new Thread() 
    	{
    		@Override
    		public void run()
    		{
    			try 
		    	{
		    		mAudioRecord.startRecording(); 
		    		sumDataSize = 0;
		    		while(loop)
					{
		    			if(mAudioRecord != null)
			    		{
				    		// read's return value is not checked, so the whole readDataSize chunk
				    		// is copied into byteData every time.
				    		byte[] data = new byte[readDataSize];
				    		mAudioRecord.read(data, 0, readDataSize);
		
			    		    synchronized(byteData)
			    		    {
			    		    // Wrap check, if readDataSize were 3840: after 117 chunks sumDataSize
			    		    // is 449280, and 449280 + 3840 = 453120 exceeds 450559, so writing
			    		    // starts again at offset 0.
			    		    if(sumDataSize+readDataSize > (byteData.length-1)) 
			    		    {
			    		    	sumDataSize = 0;
			    		    	// Resetting the play counter along with the write offset keeps it
			    		    	// from being left above the new sumDataSize, which would stop
			    		    	// playback.
			    		    	sumPlayDataSize = 0;
			    		    }		
			    		    System.arraycopy(data, 0, byteData, sumDataSize, readDataSize);
			    		    sumDataSize += readDataSize;
			    		    }
			    		}
		    		}	    		    	    		
				}catch(Exception e){}
	    	}
    	};
    	
	}
    
    private void play_thread() 
    {
    	play_thread = new Thread() 
    	{
    		@Override
    		public void run()
    		{
    			try
    			{
    				while(loop)
					{
   			    		byte[] data = null;
   			    		synchronized(byteData)
   			    		{
   			    		// Only takes new bytes, e.g. sumDataSize 7680 and sumPlayDataSize 3840
   			    		// give diffSize 3840, copied from offset 3840.
   			    		if(sumPlayDataSize < sumDataSize && mAudioTrack != null)
			    		{		    
			    			if(sumDataSize == 0 && sumPlayDataSize == 0)
					    		diffSize = readDataSize;
					    	else
					    		diffSize = sumDataSize-sumPlayDataSize;
			    				
			    			data = new byte[diffSize];
			    			
			    			if(sumDataSize == 0 && sumPlayDataSize == 0)
			    				System.arraycopy(byteData, sumDataSize, data, 0, diffSize);
			    			else
			    				System.arraycopy(byteData, sumDataSize - diffSize, data, 0, diffSize);
			    			// Marks the copied bytes as consumed so that the next pass only takes
			    			// newer recordings.
			    			sumPlayDataSize += diffSize;
			    		}
   			    		}
   			    		// The track write happens outside the lock, so the recorder can keep
   			    		// appending while audio plays.
   			    		if(data != null)
			    		{

			    			// The chunk passes through maudioutil.sky_damp_process with diffSize
			    			// and 1, and diffSize bytes of its result are written from offset 0.
			    			mAudioTrack.write(maudioutil.sky_damp_process(data, diffSize, 1), 0, diffSize);
							
					    	// In stream mode, stop lets already written data finish playing, so
					    	// each chunk is started and drained in turn.
					    	mAudioTrack.play();
					    	mAudioTrack.stop();
					    		    	
			    		}
					}
    			}catch(Exception e){}
    			
    		}
    	};
	}

	/**
	 * Back keeps its default behaviour; every other key is consumed by returning true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		
		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:
			KEYCODE_VOLUME_UP_FLAG = true;
			mRemoteVolUp.setText(VOLUP+"OK");
			
			break;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			KEYCODE_VOLUME_DOWN_FLAG = true;
			mRemoteVolDown.setText(VOLDOWN+"OK");
			break;
			
		// No break here, so a hook press and a play/pause press are handled the same way.
		case KeyEvent.KEYCODE_HEADSETHOOK:
			
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						
			// Only a press made while no loopback is running starts one; later presses are logged
			// and ignored.
			if(!loop)
			{
				KEYCODE_HEADSETHOOK_FLAG = true;
				mRemoteSend.setText(SEND+"OK");
				start_thread();
			}
			else
				Log.e("Func_EarphoneTest","[SND] Skip key down event");		
			break;
		}
		return true;
	}

	/**
	 * Key releases other than back are consumed and only logged.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK)
			return super.onKeyUp(keyCode, event);
		else
			Log.e("Func_EarphoneTest", "[SND] Skip key up event");

		return true;
	}
	
	private void releaseAudio() 
    {
    	// Cleared first so both loops exit. The threads are joined before the track and recorder
    	// are released.
    	loop = false;
    	
	    if(play_thread != null)
	    {
	    	try { play_thread.join(); } catch (InterruptedException e) { }
	    	play_thread = null;
	    }
	    
	    if(recorder_thread != null)
	    {
	    	try { recorder_thread.join(); } catch (InterruptedException e) { }
	    	recorder_thread = null;
	    }
	    	

	    // If no hook key ever started the loopback, these references are still null and the blocks
	    // below do nothing.
	    if(mAudioTrack != null)
		{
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
		
		if(mAudioManager != null)
		{
			// Puts back the volume that start_thread saved before it forced the level to 4.
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, backupVolume, 0);
		}

    }

	
	@Override
	protected void onDestroy() {
		// The Access_nand_int_value call is made before the audio release, and only when all three
		// keys were pressed on this screen.
		if (KEYCODE_HEADSETHOOK_FLAG && KEYCODE_VOLUME_UP_FLAG && KEYCODE_VOLUME_DOWN_FLAG)
			mSky_accessnand.Access_nand_int_value(0x10007001, 0x18, 1);			
		releaseAudio();
		super.onDestroy();
	}
	
}
