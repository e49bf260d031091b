/*
 * Runs a microphone-to-speaker loopback at 48 kHz mono 16-bit PCM, starting one second after the
 * screen opens. A recorder thread appends fixed-size chunks to the shared byteData array. A play
 * thread copies out whatever was appended since its last pass, runs it through audioutil and
 * writes it to a music-stream track. The two byte counters are guarded by a lock on byteData.
 * releaseAudio clears loop, joins both threads, frees the audio objects and restores the saved
 * voice-call volume. The activity finishes as soon as it is paused.
 */
package com.almero.app.test_menu.apps.function;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.test.audioutil;

public class Func_SpeakerPhoneTest extends Activity {

	private AudioManager mAudioManager = null;
	private AudioRecord mAudioRecord = null;
	private AudioTrack mAudioTrack = null;
	private Thread recorder_thread = null;
	private Thread play_thread = null;
	private String mFluenceOnOff;
	private int audioTrackBuffSize = 0;
	private int audioRecordBuffSize = 0;
	private int sampleRateInHz = 48000;

	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int totalBufSize = (1024 * 100 * 4);
	private int readDataSize = 0;
	/**
	 * The recorder's write position in byteData; volatile because the play thread compares it
	 * outside the lock.
	 */
	private volatile int sumDataSize = 0;
	/**
	 * The play thread's read position, which trails sumDataSize; both are reset to zero together
	 * when the recorder wraps.
	 */
	private int sumPlayDataSize = 0;
	private int diffSize = 0;
	// ring buffer with extra headroom past totalBufSize
	private byte[] byteData = new byte[totalBufSize + 40960];
	private int backupVolume = 0;
	private audioutil maudioutil = null;
	Sky_access_nand mSky_accessnand = new Sky_access_nand();

	/**
	 * releaseAudio also uses this to tell whether audio was started and not yet torn down.
	 */
	private volatile boolean loop = false;

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Log.d("Func_SpeakerPhoneTest", "mHandler : " + msg.what);
			switch (msg.what) {
			case 1:
				start_thread();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.func_sound);

		Log.d("Func_SpeakerPhoneTest","[SND] Voice Loopback Test Start !!");
		// Only the value sub_loop changes behaviour; null or any other value takes the default
		// path in start_thread.
		mFluenceOnOff = getIntent().getStringExtra("mic_loopback");
		Log.e("Func_SpeakerPhoneTest", "[SND] FluenceOnOff = " + mFluenceOnOff);
		// Setup is deferred through message 1, which releaseAudio removes, so a pause within that
		// second never starts the threads.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 1000);
	}

	private void start_thread() {

		maudioutil = new audioutil();

		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		if(mFluenceOnOff != null) {
			if(mFluenceOnOff.equalsIgnoreCase("sub_loop")) {
				mAudioManager.setParameters("mic_loopback=sub_loop");
			}
		}

		// Saved before being forced to 4 so releaseAudio can restore it.
		backupVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);

		audioRecordBuffSize = AudioRecord.getMinBufferSize(sampleRateInHz,channelConfig, audioFormat);
		readDataSize = audioRecordBuffSize;

		// The recorder buffer is ten times the minimum, while each read asks for only the minimum
		// size.
		mAudioRecord = new AudioRecord(11, sampleRateInHz,channelConfig, audioFormat, audioRecordBuffSize * 10);

		audioTrackBuffSize = AudioTrack.getMinBufferSize(sampleRateInHz,channelConfig, audioFormat);

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,channelConfig, audioFormat, audioTrackBuffSize * 10, AudioTrack.MODE_STREAM);

		// Must be set before the threads start, otherwise both run methods exit immediately.
		loop = true;

		recorder_thread();
		play_thread();

		recorder_thread.start();
		play_thread.start();

		if(mFluenceOnOff != null) {
			if(mFluenceOnOff.equalsIgnoreCase("sub_loop")) {
				Log.e("Func_SpeakerPhoneTest","[SND] Sub MIC Test Setting !! ");
				mSky_accessnand.Access_nand_int_value(0x10007001, 35, 1);
			}
			else {
				mSky_accessnand.Access_nand_int_value(0x10007001, 19, 1);
			}
		}
		else {
			mSky_accessnand.Access_nand_int_value(0x10007001, 19, 1);
		}
	}

	private void recorder_thread() {
		recorder_thread = new Thread() {
			public void run() {
				try {
					mAudioRecord.startRecording();
					sumDataSize = 0;
					while (loop) {
						if (mAudioRecord != null) {
							byte[] data = new byte[readDataSize];
							mAudioRecord.read(data, 0, readDataSize);

							synchronized (byteData) {
							// Wraps when the next chunk would not fit in the 450560-byte array: a
							// 4000-byte chunk at position 448000 reaches 452000, past 450559, so
							// both counters return to 0 and the chunk goes to offset 0.
							if ((sumDataSize + readDataSize) > totalBufSize + 40960 - 1) {
								sumDataSize = 0;
								sumPlayDataSize = 0;
							}
							System.arraycopy(data, 0, byteData, sumDataSize,readDataSize);
							sumDataSize += readDataSize;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
	}

	private void play_thread() {
		play_thread = new Thread() {
			public void run() {
				try {
					while (loop) {
						// Spins without sleeping until the recorder has moved ahead of the read
						// position.
						if (sumPlayDataSize >= sumDataSize) {
							continue;
						} else {
							if (mAudioTrack != null) {
								byte[] data;
								synchronized (byteData) {
								if (sumDataSize == 0 && sumPlayDataSize == 0) {
									diffSize = readDataSize;
								} else {
									// Takes everything written since the last pass, ending at
									// sumDataSize: write position 12000 and read position 8000
									// give 4000 bytes copied from offset 8000.
									diffSize = sumDataSize - sumPlayDataSize;
								}
								data = new byte[diffSize];

								if (sumDataSize == 0 && sumPlayDataSize == 0) {
									System.arraycopy(byteData, sumDataSize,
											data, 0, diffSize);
								} else {
									System.arraycopy(byteData, sumDataSize
											- diffSize, data, 0, diffSize);
								}
								sumPlayDataSize += diffSize;
								}

								// Written outside the lock so the recorder is not held up while
								// audio is processed and queued.
								mAudioTrack.write(maudioutil.sky_damp_process(
										data, diffSize, 1), 0, diffSize);

								mAudioTrack.play();
								mAudioTrack.stop();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
	}

	private void releaseAudio() {

		// Only the first call after start_thread still sees loop true, so this reset runs once
		// although onPause and onDestroy both call here.
		if(mAudioManager != null && loop) {
			mAudioManager.setParameters("mic_loopback=loop_default");
		}

		// Clearing loop is the only thing that ends both worker loops. The threads are joined
		// before the track and recorder are released.
		loop = false;

		if (play_thread != null) {
			try { play_thread.join(); } catch (InterruptedException e) { }
			play_thread = null;
		}

		if (recorder_thread != null) {
			try { recorder_thread.join(); } catch (InterruptedException e) { }
			recorder_thread = null;
		}

		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}

		if (mAudioRecord != null) {
			mAudioRecord.stop();
			try { Thread.sleep(20); }
		     catch (InterruptedException e) { e.printStackTrace(); }
			mAudioRecord.release();
			try { Thread.sleep(20); }
		     catch (InterruptedException e) { e.printStackTrace(); }
			mAudioRecord = null;
		}

		if(mHandler != null) {
			mHandler.removeMessages(1);
		}

		// mAudioManager is set only in start_thread, so volume is restored only if setup ran;
		// nulling it stops a second restore.
		if(mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, backupVolume, 0);
			mAudioManager = null;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseAudio();

		Log.d("Func_SpeakerPhoneTest","[SND] onPause");
		// Audio is torn down and the activity closes whenever it leaves the foreground.
		finish();
	}

	@Override
	protected void onDestroy() {
		releaseAudio();
		Log.d("Func_SpeakerPhoneTest","[SND] onDestroy");
		super.onDestroy();
	}


	/**
	 * Only Back reaches the default handling; every other key is reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isTrue = super.onKeyDown(keyCode, event);
			break;
		default:
			isTrue = true;
			break;
		}
		return isTrue;
	}
}
