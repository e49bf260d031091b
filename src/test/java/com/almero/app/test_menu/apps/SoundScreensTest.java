/*
 * Robolectric tests that check volumes, audio parameters, tones and MediaPlayer state as each
 * sound screen is opened, tapped and closed. Every MediaPlayer created during a test is recorded,
 * and playing() takes the newest one as the one the last tap started. Media files must be
 * registered with phoneHas before a screen plays them. Some screens are built through a controller
 * so the test can pause or destroy them and check what they put back.
 */
package com.almero.app.test_menu.apps;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.app.test_menu.SoundTestsTest;
import com.almero.app.test_menu.apps.function.Func_SoundTest;
import com.almero.framework.PhoneLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

/** The 8378522 menu's sound rows: Audio Gain, the frequency test, the speakers and the keys. */
@RunWith(RobolectricTestRunner.class)
public class SoundScreensTest {
	private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

	@Before
	public void recordPlayers() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
	}

	private static Activity row(String title) throws Exception {
		return Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), title));
	}

	/** The phone holds the media file that a screen plays from /system/media. */
	private static void phoneHas(String path) {
		// Registers a 60-second file with no preparation delay, so the player can prepare and
		// start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private MediaPlayer playing() {
		// Asserts that the newest player plays in a loop, and returns it for further checks.
		MediaPlayer player = mPlayers.get(mPlayers.size() - 1);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		return player;
	}

	@Test
	public void audioGainVoiceLoopsTheMicToTheEarpieceUntilLeft() throws Exception {
		Activity gain = row("Audio Gain");
		AudioManager gainAudio = gain.getSystemService(AudioManager.class);
		// Opening Audio Gain sets the voice-call volume to one below its maximum.
		assertEquals(gainAudio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) - 1,
				gainAudio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		Intent voice = Phone.tap(gain, "1.Voice");
		// Empty the log so the NAND write checked below comes from this screen; the queue from
		// loopback() receives an entry once the loopback plays.
		PhoneLog.take();
		BlockingQueue<Object[]> played = SoundTestsTest.loopback();
		ActivityController<Func_SoundTest> loop = Robolectric.buildActivity(Func_SoundTest.class, voice).setup();
		AudioManager audio = loop.get().getSystemService(AudioManager.class);
		int volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		// The loopback starts only after a second of looper time, and the queue is then polled in
		// real time for up to 10 s. While it runs, the voice volume is 4 and NAND flag 19 is set
		// to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(played.poll(10, TimeUnit.SECONDS));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertTrue(PhoneLog.take().contains("Access_nand_int_value(0x10007001, 19, 1)"));

		// Pausing finishes the screen, puts back the volume it found and resets mic_loopback to
		// loop_default.
		loop.pause();
		assertTrue(loop.get().isFinishing());
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals("mic_loopback=loop_default", audio.getParameters("mic_loopback"));
	}

	@Test
	public void leavingTheLoopbackWithinASecondNeverStartsIt() throws Exception {
		ActivityController<Func_SoundTest> loop = Robolectric.buildActivity(Func_SoundTest.class,
				Phone.tap(row("Audio Gain"), "1.Voice")).setup();
		PhoneLog.take();
		// Leaving before the delay elapses must cancel the pending start: two more seconds of
		// looper time log no call.
		loop.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, PhoneLog.take().size());
	}

	@Test
	public void audioGainReceiverLoopsTheCallRecordingUntilTheNextTap() throws Exception {
		phoneHas("/system/media/test/Call_120430_211915.mp3");
		Activity gain = row("Audio Gain");
		Phone.tap(gain, "2.Receiver");
		MediaPlayer player = playing();
		// The recording plays on the voice-call stream. Tapping Voice afterwards both starts
		// Func_SoundTest and releases this player, which reaches END.
		assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(player).getTheAudioStreamType());

		assertEquals(Func_SoundTest.class.getName(), Phone.tap(gain, "1.Voice").getComponent().getClassName());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void eachFrequencyRowPlaysItsToneAndRandomKeepsChanging() throws Exception {
		Intent receiver = Phone.tap(row("Sound Frequency Test"), "Receiver");
		// The Receiver row passes device 1 to the tone screen.
		assertEquals(1, receiver.getIntExtra("device", 0));
		Activity tones = Phone.open(receiver);

		// 1000Hz plays tone type 113; Random then adds exactly two tones in four seconds.
		Phone.tap(tones, "1000Hz");
		assertEquals(113, lastTone());
		Phone.tap(tones, "Random");
		int before = ShadowToneGenerator.getPlayedTones().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(before + 2, ShadowToneGenerator.getPlayedTones().size());

		// Choosing 60Hz ends the random run: the next four seconds add only one tone, type 104.
		Phone.tap(tones, "60Hz");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(before + 3, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(104, lastTone());
	}

	private static int lastTone() {
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		return tones.get(tones.size() - 1).type();
	}

	@Test
	public void stereoSpeakersPlayTheMelodyUntilStopped() throws Exception {
		phoneHas("/system/media/test/MP3_test_Forest.ogg");
		Activity stereo = row("StereoSpeaker Test");
		Phone.tap(stereo, "Melody Start");
		MediaPlayer player = playing();
		assertEquals(AudioManager.STREAM_RING, shadowOf(player).getTheAudioStreamType());

		// Stop halts the player, and a new Start leaves the newest player looping again.
		Phone.tap(stereo, "Melody Stop");
		assertFalse(player.isPlaying());
		Phone.tap(stereo, "Melody Start");
		playing();
	}

	@Test
	public void onEf60sTheStereoTestUsesTheEnclosureSpeakerAndPutsTheRouteBack() throws Exception {
		Phone.model("ef60s");
		ActivityController<StereoSpkTest> stereo = Robolectric.buildActivity(StereoSpkTest.class).setup();
		AudioManager audio = stereo.get().getSystemService(AudioManager.class);
		// On ef60s the route starts as piezo_on. Melody Start switches it to the enclosure
		// speaker, and it is still there after the screen is destroyed.
		audio.setParameters("piezo_spk=piezo_on");
		Phone.tap(stereo.get(), "Melody Start");
		assertEquals("piezo_spk=enclosure_speaker_on", audio.getParameters("piezo_spk"));
		stereo.pause().stop().destroy();
		assertEquals("piezo_spk=enclosure_speaker_on", audio.getParameters("piezo_spk"));
	}

	@Test
	public void earphoneKeysShowOnScreen() throws Exception {
		Activity keys = row("Earphone Key Test");
		assertEquals("Send Key : Not pressed", text(keys, R.id.Textview1));
		// Hook and volume-up presses mark their lines OK; the ADC line shows 0, and volume down
		// stays not pressed.
		Phone.key(keys, KeyEvent.KEYCODE_HEADSETHOOK);
		Phone.key(keys, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("Send Key : OK", text(keys, R.id.Textview1));
		assertEquals("ADC Level (-50~180) : 0", text(keys, R.id.Textview2));
		assertEquals("Volume Up Key : OK", text(keys, R.id.Textview4));
		assertEquals("Volume Down Key : Not pressed", text(keys, R.id.Textview7));
	}

	@Test
	public void onEf60sEachPiezoRowPlaysThroughItsSpeakerPath() throws Exception {
		phoneHas("/system/media/test/MP3_test_Maple_Road.ogg");
		Phone.model("ef60s");
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		// The ring volume is 2 before the screen opens; the screen raises it to 4, and destroying
		// the screen must put 2 back.
		audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
		ActivityController<PiezoSpkTest> piezo = Robolectric.buildActivity(PiezoSpkTest.class,
				Phone.tap(Phone.open(Phone.dial("8378522")), "Piezo Speaker Test")).setup();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));

		// Each start row pairs its label with the piezo_spk value it must set, and every row
		// starts a new looping player.
		String[][] rows = { { "Enclosure SPK Start", "enclosure_speaker_on" }, { "Piezo SPK Start", "piezo_on" },
				{ "Enclosure SPK + Piezo SPK Start", "enclosure_piezo_on" } };
		for (String[] row : rows) {
			Phone.tap(piezo.get(), row[0]);
			assertEquals("piezo_spk=" + row[1], audio.getParameters("piezo_spk"));
			playing();
		}
		Phone.tap(piezo.get(), "Music Stop");
		assertFalse(mPlayers.get(mPlayers.size() - 2).isPlaying());
		// Destroying the screen returns the route to the enclosure speaker.
		piezo.pause().stop().destroy();
		assertEquals("piezo_spk=enclosure_speaker_on", audio.getParameters("piezo_spk"));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
	}
}
