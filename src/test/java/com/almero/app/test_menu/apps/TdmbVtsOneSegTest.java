/*
 * Robolectric tests for the TDMB and VTS rows, which hand the player work to other apps: they
 * start them by class name or send broadcasts. The tests therefore check the intents and
 * broadcasts produced rather than any playback.
 */
package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.almero.app.test_menu.Phone;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TdmbVtsOneSegTest {

	/**
	 * Dials the code, taps the row and opens the screen it starts.
	 */
	private static Activity menuRow(String code, String title) throws Exception {
		return Phone.open(Phone.tap(Phone.open(Phone.dial(code)), title));
	}

	/**
	 * Returns the most recent broadcast sent by the application.
	 */
	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void tdmbTestRowsAskForTheOutsidePlayers() throws Exception {
		Activity tdmb = menuRow("8378522", "TDMB Test");
		Intent player = Phone.tap(tdmb, "TDMB Player");
		assertEquals("com.almero.app.tdmb.DMBPlayer", player.getComponent().getClassName());
		// The 8378522 row sends factorytestrssi 2 to the player.
		assertEquals(2, player.getIntExtra("factorytestrssi", 0));
		assertEquals("com.almero.app.TDMBTestPlayer.TDMBTestPlayerAdv",
				Phone.tap(tdmb, "TDMB Test Player").getComponent().getClassName());
	}

	@Test
	public void tdmbTestSwitchesTheDebugScreenAndEarMicByBroadcast() throws Exception {
		Activity tdmb = menuRow("8378522", "TDMB Test");
		Activity debug = Phone.open(Phone.tap(tdmb, "TDMB Debug Screen"));
		// Each choice sends its action with enable set to 1 or 0 and closes its screen; the
		// default of -1 tells a missing extra apart.
		Phone.tap(debug, "TDMB Debug Screen ON");
		assertEquals("com.almero.app.dmb.debug_scrn_onoff", lastBroadcast().getAction());
		assertEquals(1, lastBroadcast().getIntExtra("enable", -1));
		assertEquals("Debug Screen ON", ShadowToast.getTextOfLatestToast());
		assertTrue(debug.isFinishing());
		Activity earMic = Phone.open(Phone.tap(tdmb, "TDMB EarMic ON"));
		Phone.tap(earMic, "TDMB EarMic OFF");
		assertEquals("com.almero.app.dmb.earmic_onoff", lastBroadcast().getAction());
		assertEquals(0, lastBroadcast().getIntExtra("enable", -1));
		assertTrue(earMic.isFinishing());
	}

	@Test
	public void vtsTestAsksForTheOutsideApp() throws Exception {
		// The VTS row only names the outside app's activity.
		Intent vts = Phone.tap(menuRow("8378522", "VTS Test"), "SKY Motion (Yonsei)");
		assertEquals("com.almero.app.VTSExample.VTSExample", vts.getComponent().getClassName());
	}

	@Test
	public void tdmbTestOf4648ResetsItsResultAndStartsThePlayer() throws Exception {
		Activity start = menuRow("4648", "TDMB Test");
		// Opening this 4648 row clears NAND flag 0x1b, starts the test player with factorytestrssi
		// 1 and closes itself straight away.
		assertEquals(0, Phone.nand(0x1b));
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.almero.app.TDMBTestPlayer.TDMBTestPlayerAdv", player.getComponent().getClassName());
		assertEquals(1, player.getIntExtra("factorytestrssi", 0));
		assertTrue(start.isFinishing());
	}
}
