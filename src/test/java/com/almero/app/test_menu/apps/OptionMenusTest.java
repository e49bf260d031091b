/*
 * Checks the Option lists opened from the 4648 and 4649 menus, including how each row is marked,
 * which screen it starts and what result goes back to the menu below. Robolectric does not carry a
 * result from a finished screen to the one below it, so back feeds it by hand. Other tests cover
 * the voice-call volume that these screens change and restore on close, and the delayed reboot
 * when the main menu is left after the work is done.
 */
package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OptionMenusTest {
	/**
	 * Package prefix of the screen classes that the rows start.
	 */
	private static final String APPS = "com.almero.app.test_menu.apps.";

	/** Opens the Option row of a hidden code's menu; returns {menu, option menu}. */
	private static ListActivity[] option(String code) throws Exception {
		ListActivity main = Phone.open(Phone.dial(code));
		ListActivity option = Phone.open(Phone.tap(main, "Option"));
		return new ListActivity[] { main, option };
	}

	/** Hands a finished screen's result to the screen below it. */
	private static void back(ListActivity below, Activity done) {
		// The back key must finish the screen; the test then gives its result code and intent to
		// the screen below.
		Phone.key(done, KeyEvent.KEYCODE_BACK);
		assertTrue(done.isFinishing());
		shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
	}

	@Test
	public void option4648OpensEachRowMarksItAndArmsTheRebootWhenAllAreDone() throws Exception {
		ListActivity[] menus = option("4648");
		String[][] rows = { { "Repair Mode", "RF4648Test" }, { "RF CAL Check", "RFCalDoneTest" },
				{ "GPS", "GPSTest" }, { "WiFi Test", "WiFiLevelTest" }, { "TouchSelfTest", "TouchAutoCheck_reference" },
				{ "ARS Test", "ARSTest" }, { "AP Connection", "Func_APconnectTest" },
				{ "Aging Test", "AgingTestActivity" } };
		assertEquals(rows.length, menus[1].getListAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			// Each row is white until it is tapped and blue afterwards.
			assertEquals(Color.WHITE, Phone.color(menus[1].getListView(), rows[i][0]));
			assertEquals(APPS + rows[i][1], Phone.tap(menus[1], rows[i][0]).getComponent().getClassName());
			assertEquals(Color.BLUE, Phone.color(menus[1].getListView(), rows[i][0]));
		}
		back(menus[0], menus[1]);
		Intent result = shadowOf(menus[1]).getResultIntent();
		// All 8 rows were opened, so nSelNum is 8 and nTestComplete is 1, which turns the main
		// menu's Option row blue.
		assertEquals(rows.length, result.getIntExtra("nSelNum", 0));
		assertEquals(1, result.getIntExtra("nTestComplete", 0));
		assertEquals(Color.BLUE, Phone.color(menus[0].getListView(), "Option"));

		Phone.key(menus[0], KeyEvent.KEYCODE_BACK);
		assertEquals("Phone Rebooting...", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// Leaving the main menu shows the reboot dialog, and 3 seconds of clock time later exactly
		// one reboot has happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(1, shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE))
				.getTimesRebooted());
	}

	@Test
	public void option4649RepairModeAloneArmsTheRebootAndVolumeUpSevenTimesOpensDownloadHistory()
			throws Exception {
		ListActivity[] menus = option("4649");
		assertEquals(7, menus[1].getListAdapter().getCount());
		assertEquals(APPS + "RF4648Test", Phone.tap(menus[1], "Repair Mode").getComponent().getClassName());
		// On 4649 a tapped Repair Mode row turns 0xFFFF0000 rather than blue.
		assertEquals(0xFFFF0000, Phone.color(menus[1].getListView(), "Repair Mode"));
		for (int i = 0; i < 6; i++) {
			Phone.key(menus[1], KeyEvent.KEYCODE_VOLUME_UP);
		}
		// Six volume-up presses start nothing; only the seventh opens DownloadHistoryTest.
		assertNull(shadowOf(menus[1]).getNextStartedActivity());
		Phone.key(menus[1], KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(APPS + "DownloadHistoryTest", shadowOf(menus[1]).getNextStartedActivity().getComponent()
				.getClassName());

		back(menus[0], menus[1]);
		Intent result = shadowOf(menus[1]).getResultIntent();
		assertEquals(1, result.getIntExtra("nRepairModeComplete", 0));
		// The default of 1 proves that nTestComplete is sent as 0, so the Option row stays white
		// while the repair-mode flag still brings up the reboot dialog.
		assertEquals(0, result.getIntExtra("nTestComplete", 1));
		assertEquals(Color.WHITE, Phone.color(menus[0].getListView(), "Option"));
		Phone.key(menus[0], KeyEvent.KEYCODE_BACK);
		assertEquals("Phone Rebooting...", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		Phone.key(menus[0], KeyEvent.KEYCODE_BACK);
	}

	@Test
	public void optionListsOnEf47sPutTheCallVolumeBackWhenClosed() throws Exception {
		Phone.model("ef47s");
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		for (String code : new String[] { "4648", "4649" }) {
			// Reset to 2 on each pass so the check after closing shows a restore of that value,
			// not a value left over from the other code.
			audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
			ActivityController<ListActivity> option = Phone.start(Phone.tap(Phone.open(Phone.dial(code)), "Option"));
			assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
			option.pause().stop().destroy();
			// The code is passed as the message so a failure names the menu that did not restore
			// the volume.
			assertEquals(code, 2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		}
	}

	@Test
	public void cameraRowOnEf63sOpensTheCameraMenuAndIsMarkedOnlyWhenItIsComplete() throws Exception {
		Phone.model("ef63s");
		ListActivity option = option("4649")[1];
		// On ef63s the 4649 list has 8 rows, one more than the default model.
		assertEquals(8, option.getListAdapter().getCount());
		Phone.tap(option, "Camera");
		IntentForResult camera = shadowOf(option).getNextStartedActivityForResult();
		// Camera is started for a result with request code 10, so the list can be marked when the
		// camera menu returns.
		assertEquals(10, camera.requestCode);
		assertEquals(APPS + "CameraMenu_PE", Phone.open(camera.intent).getClass().getName());
		Intent done = new Intent().putExtra("nSelIndex", new int[11]).putExtra("nSelNum", 1);
		shadowOf(option).receiveResult(camera.intent, Activity.RESULT_OK, done);
		// A result without nTestComplete leaves the row white.
		assertEquals(Color.WHITE, Phone.color(option.getListView(), "Camera"));
		// putExtra changes the same intent, so this second result carries the earlier extras plus
		// nTestComplete, and the row turns 0xFFFF0000.
		shadowOf(option).receiveResult(camera.intent, Activity.RESULT_OK, done.putExtra("nTestComplete", 1));
		assertEquals(0xFFFF0000, Phone.color(option.getListView(), "Camera"));
	}

	@Test
	public void arsTestLoopsTheCallRecordingOnTheEarpieceAndLeavingRestoresTheVolume() throws Exception {
		// Registers the recording's media info so ShadowMediaPlayer can prepare it; its length is
		// 3000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/system/media/test/Call_120430_211915.mp3"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
		MediaPlayer[] player = new MediaPlayer[1];
		// The screen creates its own player, so the create listener keeps it for the checks below.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		ListActivity option = option("4648")[1];
		ActivityController<ARSTest> ars = Robolectric.buildActivity(ARSTest.class, Phone.tap(option, "ARS Test")).setup();

		int max = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// While open the screen sets the voice-call volume to one below its maximum.
		assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		ShadowMediaPlayer shadow = Shadow.extract(player[0]);
		assertTrue(shadow.isReallyPlaying());
		assertTrue(player[0].isLooping());
		assertEquals(AudioManager.STREAM_VOICE_CALL, shadow.getTheAudioStreamType());

		ars.pause().stop().destroy();
		// Destroying the screen puts the voice-call volume back to 2 and stops the player.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertFalse(shadow.isReallyPlaying());
	}
}
