/*
 * Checks the audio loopback screens by feeding the microphone a fixed signal and capturing the
 * first buffer the app writes to an AudioTrack. loopback must be called before a screen starts
 * recording; assertDamped then waits for one write and checks its stream and level. The tests also
 * check how stream volume is handled and the earphone key labels. They check the NAND pass entry
 * in PhoneLog on leaving, and which mic activity each product's menu starts.
 */
package com.almero.app.test_menu;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.framework.PhoneLog;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SoundTestsTest {
	/**
	 * Package prefix of the function test activities, used to compare the class names that intents
	 * carry.
	 */
	private static final String FUNCTION = "com.almero.app.test_menu.apps.function.";

	@Test
	public void theJigVoiceLoopsTheMicBackOnTheSpeakerStream() throws Exception {
		BlockingQueue<Object[]> played = loopback();
		ActivityController<Activity> voice = Phone.start(Phone.tapForResult(Phone.open(Phone.dial("1199")), "Voice").intent);
		AudioManager audio = voice.get().getSystemService(AudioManager.class);
		int volume = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
		// Advancing the main looper one second runs the screen's work that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		try {
			assertDamped(played, AudioManager.STREAM_SYSTEM);
			// While the screen runs, the system stream sits one step below its maximum. Pausing
			// finishes the screen and restores the volume read before it started.
			assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) - 1,
					audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
		} finally {
			// Pausing in finally takes the screen out of loopback even when a check fails.
			voice.pause();
		}
		assertTrue(voice.get().isFinishing());
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
	}

	@Test
	public void theEarphoneTestLoopsBackOnTheHookKeyAndTicksTheVolumeKeys() throws Exception {
		BlockingQueue<Object[]> played = loopback();
		ListActivity list = Phone.open(Phone.tapForResult(Phone.open(Phone.dial("4649")), "Function1").intent);
		ActivityController<Activity> earphone = Phone.start(Phone.tapForResult(list, "Earphone Test").intent);
		Activity screen = earphone.get();
		assertEquals("Loopback Test : Off", text(screen, R.id.Textview2));
		PhoneLog.take();
		try {
			// The hook key marks the remote key OK and starts loopback on the voice call stream.
			Phone.key(screen, KeyEvent.KEYCODE_HEADSETHOOK);
			assertEquals("Remote Media Key : OK", text(screen, R.id.Textview1));
			assertEquals("Loopback Test : On", text(screen, R.id.Textview2));
			assertDamped(played, AudioManager.STREAM_VOICE_CALL);
			Phone.key(screen, KeyEvent.KEYCODE_VOLUME_UP);
			assertEquals("Volume Up Key : OK", text(screen, R.id.Textview3));
			Phone.key(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
			assertEquals("Volume Down Key : OK", text(screen, R.id.Textview4));
		} finally {
			// The full teardown runs in finally, and the NAND pass entry is checked only once the
			// screen has been destroyed.
			earphone.pause().stop().destroy();
		}
		assertTrue(PhoneLog.take().contains("Access_nand_int_value(0x10007001, 24, 1)"));
	}

	@Test
	public void theMicMenusOpenTheLoopbackOfEachMic() throws Exception {
		String[][] models = { { "ef59s", "Func_MenuSoundTest", "Sub mic(Top)" },
				{ "ef63s", "Func_MenuSoundTest2", "Sub mic#1(Top)" } };
		for (String[] model : models) {
			Phone.model(model[0]);
			Intent menu = Phone.tapForResult(Phone.open(Phone.tapForResult(Phone.open(Phone.dial("4649")), "Function1").intent), "Voice").intent;
			assertEquals(FUNCTION + model[1], menu.getComponent().getClassName());
			Activity mics = Phone.open(menu);
			Intent main = Phone.tapForResult(mics, "Main mic(Bottom)").intent;
			assertEquals(FUNCTION + "Func_SoundTest", main.getComponent().getClassName());
			// The main mic row starts the plain sound test with no mic_loopback extra, while each
			// product's top sub mic row passes sub_mic_no1.
			assertEquals(null, main.getStringExtra("mic_loopback"));
			assertEquals("sub_mic_no1", Phone.tapForResult(mics, model[2]).intent.getStringExtra("mic_loopback"));
		}
	}

	/**
	 * The microphone hears a steady level, a read taking the time of its samples (48 kHz, 16 bit) as
	 * on a phone; returns what the app writes to its audio tracks.
	 */
	public static BlockingQueue<Object[]> loopback() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Sleeping size / 96 ms matches real time: 48,000 two-byte samples a second is 96
				// bytes per ms, so a 9,600-byte read takes 100 ms.
				SystemClock.sleep(size / 96);
				// Each little-endian 16-bit sample becomes 0x4000, and a trailing odd byte is left
				// untouched.
				for (int i = offset; i + 1 < offset + size; i += 2) {
					data[i] = 0;
					data[i + 1] = 0x40;
				}
				return size;
			}
		});
		// Capacity 1 keeps only the first write. Later offers fail and are dropped until the queue
		// is polled.
		BlockingQueue<Object[]> played = new ArrayBlockingQueue<Object[]>(1);
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.offer(new Object[] { track, data }));
		return played;
	}

	/** Checks that the microphone's level came out on the stream, damped by the phone's filter. */
	static void assertDamped(BlockingQueue<Object[]> played, int stream) throws InterruptedException {
		// Waits up to ten seconds. A null result means nothing was played, and the next line then
		// throws NullPointerException.
		Object[] write = played.poll(10, TimeUnit.SECONDS);
		assertEquals(stream, ((AudioTrack) write[0]).getAudioAttributes().getVolumeControlStream());
		// Byte 1 is the high byte of the first sample, so the microphone's 0x40 is expected to
		// come out as 0x20, half the level.
		assertEquals(0x20, ((byte[]) write[1])[1]);
	}

}
