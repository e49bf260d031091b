/*
 * Drives the app's activities from a command script under Robolectric. Each line is handled by
 * command(); then settle() runs the main looper until no start, page load or finishing screen is
 * left. After that, printScreen() and printAsks() report the result. Screens live in a stack of
 * Screen records, and open() and close() take them through pause, stop, restart, resume and
 * destroy in Android's order. ownReceivers() must run after anything that can register a receiver,
 * a rear callback or window flags, because it credits them to whichever screen is on top at that
 * moment. Phone state is compared with the previous snapshot held in state, and intents the host
 * broadcasts itself are recorded in sentByHost so they are not reported back as the app's.
 */
package com.almero.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.framework.AlmeroWindow;
import com.almero.framework.PhoneLog;
import com.android.internal.view.menu.MenuBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part when a technician uses the app on a phone, played under Robolectric: the dialer,
 * the screen, the touch panel, the keys and the activity stack. It takes commands one a line (from
 * the file in the system property start.commands, or from standard input) and prints the screen
 * after each, with what the app asked of the phone since the last command. It holds no screen,
 * layout or logic of the app: the manifest names the app's parts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowScanningWifiManager.class)
public class Session {
	/**
	 * Actions that send() posts with sendStickyBroadcast, so a receiver registered after the
	 * command still gets the last intent when it registers, as it would for these system
	 * broadcasts.
	 */
	private static final String[] STICKY = { Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_HEADSET_PLUG,
			WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.NETWORK_STATE_CHANGED_ACTION };
	/**
	 * Package prefixes that set() puts before the class part of its target, tried in this order;
	 * the first class that loads is used, so "Foo.bar" is looked up first as com.almero.test.Foo.
	 */
	private static final String[] STUB_PACKAGES = { "com.almero.test.", "com.almero.test.SensorTest.",
			"com.almero.framework.", "com.almero.common.", "com.almero.device.sysreset.", "com.almero.device.wifi.",
			"com.almero.device.bluetooth." };

	/** One activity on the stack, with the request code it was started for. */
	private static final class Screen {
		/**
		 * Drives the activity through its lifecycle; built in open(), destroyed in close() or when
		 * the phone reboots.
		 */
		final ActivityController<? extends Activity> controller;
		/**
		 * The code passed when starting for a result; close() delivers a result to the screen
		 * below only when it is zero or more, and forResult() prints it only then.
		 */
		final int requestCode;
		/**
		 * True once the controller has been paused and stopped, by HOME or by a screen opened
		 * above; open(), close() and key() check it so pause and stop are never sent twice.
		 */
		boolean stopped;
		/** The options menu, created on the first MENU press and kept, as the window keeps it. */
		Menu menu;
		/** The flags that its window asked for through AlmeroWindow (1: HOME goes to the screen). */
		int almeroFlags;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	/**
	 * Where every report goes; printView swaps it for a buffer while it prints one list row, then
	 * puts it back.
	 */
	private PrintStream out = System.out;
	/**
	 * Bottom first: the last element is the screen in front, and top(), key() and settle() all
	 * read the stack from that end.
	 */
	private final List<Screen> stack = new ArrayList<Screen>();
	/**
	 * Kept by identity; printAsks removes each of these as it meets it among the recorded
	 * broadcasts, so only the app's own broadcasts are reported.
	 */
	static final Set<Intent> sentByHost = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>()));
	/**
	 * Every MediaPlayer the app creates, added by the create listener in run(); readState() walks
	 * it to list what is playing.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Access points found so far; accessPoint() only appends, and the list's size sets the next
	 * BSSID.
	 */
	private final List<android.net.wifi.ScanResult> accessPoints = new ArrayList<android.net.wifi.ScanResult>();
	/**
	 * Which screen each registered receiver belongs to, fixed when ownReceivers() first sees it;
	 * close() unregisters the ones of the destroyed activity.
	 */
	private final Map<BroadcastReceiver, Activity> receiverOwners = new IdentityHashMap<BroadcastReceiver, Activity>();
	private Application app;
	/**
	 * The options menu shown over the top screen, or null; tap() tries its items before any view,
	 * and BACK or a tapped item closes it.
	 */
	private Menu openMenu;
	/**
	 * The last AlmeroWindow.rearCallback that ownReceivers() saw, kept to notice when it changes.
	 */
	private AlmeroWindow.RearCallback rearCallback;
	/**
	 * The screen that was on top when the current rear callback appeared; rear() answers only
	 * while that screen is still on top.
	 */
	private Activity rearOwner;
	private Dialog shownDialog;
	/**
	 * How many toasts had been shown at the last print; printScreen reports a toast only when the
	 * count has moved.
	 */
	private int toasts;
	/**
	 * Bytes written to any AudioTrack since the last report, summed by the listener in run() and
	 * reset to zero once printed.
	 */
	private long audioBytes;
	/**
	 * The readState() snapshot from the last report; printAsks prints only the entries that differ
	 * from it.
	 */
	private Map<String, String> state = new TreeMap<String, String>();

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// requestedPermissions is null when the manifest asks for none; otherwise every requested
		// permission is granted, so the app's permission checks pass without a prompt.
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		// The phone's own media (ringtones, the app's raw files) plays; a file the phone lacks here
		// is refused, as a missing file is.
		ShadowMediaPlayer.setMediaInfoProvider(source -> missingFile(source) ? null
				: new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes += data.length);
		HostMediaStore.install();
		// The other apps that rows start are installed on the phone (their screens are not this app's);
		// the fingerscan screens, which the code finds by their actions, under a name of the start's own.
		org.robolectric.shadows.ShadowPackageManager packages = shadowOf(app.getPackageManager());
		// These components are registered only so that resolving an intent finds them; their
		// package differs from the app's, so open() prints such starts as requests to the phone
		// instead of building them.
		for (String name : new String[] { "com.almero.app.vegacamera/.Camera", "com.almero.app.tdmb/.DMBPlayer",
				"com.almero.app.TDMBTestPlayer/.TDMBTestPlayerAdv", "com.almero.app.tdmbsimpleplayer/.TDMBSimplePlayer",
				"jp.pixela.StationMobile/.app.FirstActivity", "fingerscan/.TestMenu" }) {
			packages.addActivityIfNotPresent(ComponentName.unflattenFromString(name));
		}
		// Five intent filters on the same fingerscan component, one per action, each with
		// CATEGORY_DEFAULT because implicit starts need that category to resolve; "check" makes
		// com.almero.action.fingerscan.testmenu.check resolve to it.
		for (String action : new String[] { "setsecuritylevel", "check", "enrol", "verify", "sensoronoff" }) {
			android.content.IntentFilter filter = new android.content.IntentFilter("com.almero.action.fingerscan.testmenu." + action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			packages.addIntentFilterForActivity(ComponentName.unflattenFromString("fingerscan/.TestMenu"), filter);
		}
		// The first snapshot, taken before any command, so the first report lists only what the
		// first command changed.
		state = readState();

		String file = System.getProperty("start.commands");
		// Reads the file named by start.commands when that property is set, otherwise standard
		// input, until end of input.
		BufferedReader in = new BufferedReader(file == null ? new InputStreamReader(System.in) : new FileReader(file));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped without being echoed.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			// A command and its settling run together; anything thrown, by the app or by a
			// malformed command, is printed and the session goes on, still printing the screen and
			// the requests.
			try {
				command(line);
				settle();
			} catch (Throwable e) {
				out.println("  ! the app stopped: " + e);
			}
			printScreen();
			printAsks();
			out.flush();
		}
	}

	private void command(String line) throws Exception {
		// Words are split on runs of whitespace; rest is everything after the first word with
		// inner spacing kept, so "prop a.b x y" sets a.b to "x y".
		String[] words = line.split("\\s+");
		String rest = line.substring(words[0].length()).trim();
		switch (words[0]) {
		case "model":
			ShadowSystemProperties.override("ro.build.product", rest);
			break;
		case "dial":
			deliver(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_hidden_code://" + rest)));
			break;
		case "tap":
			tap(rest, false);
			break;
		case "longtap":
			tap(rest, true);
			break;
		case "type":
			// The text is what follows the id word, spaces kept: "type field a b" puts "a b" into
			// the field whose id name is field.
			type(words[1], rest.substring(words[1].length()).trim());
			break;
		case "key":
			key(words[1]);
			break;
		case "touch":
			// The same point as start and end makes touch() send down and up with no moves.
			touch(new float[] { num(words[1]), num(words[2]) }, new float[] { num(words[1]), num(words[2]) });
			break;
		case "drag":
			touch(new float[] { num(words[1]), num(words[2]) }, new float[] { num(words[3]), num(words[4]) });
			break;
		case "rear":
			rear(num(words[1]), num(words[2]));
			break;
		case "wait":
			waitFor(Long.parseLong(words[1]));
			break;
		case "send":
			send(words);
			break;
		case "uevent":
			// Passes every word after the command word on unchanged, in order.
			String[] pairs = new String[words.length - 1];
			System.arraycopy(words, 1, pairs, 0, pairs.length);
			ShadowUEventObserver.send(pairs);
			break;
		case "sensor":
			sensor(words);
			break;
		case "ap":
			accessPoint(words);
			break;
		case "gps":
			gps(words);
			break;
		case "prop":
			ShadowSystemProperties.override(words[1], rest.substring(words[1].length()).trim());
			break;
		case "tag":
			tag(words);
			break;
		case "set":
			set(words[1], rest.substring(words[1].length()).trim());
			break;
		default:
			out.println("  ! unknown command");
		}
	}

	// ---- the dialer and the phone's broadcasts

	/** Delivers a broadcast to the receivers that the manifest declares for it, as Android does. */
	private void deliver(Intent intent) throws Exception {
		// Only manifest receivers answer: each class is built through its no-argument constructor
		// and onReceive runs at once on this thread, so receivers registered in code never see
		// this intent.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		if (receivers.isEmpty()) {
			out.println("  (no receiver answers " + intent.getData() + ")");
		}
		for (ResolveInfo info : receivers) {
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
					.getDeclaredConstructor().newInstance();
			receiver.onReceive(app, intent);
		}
	}

	/**
	 * Broadcasts ACTION with the remaining words: a word without '=' becomes the data URI (a later
	 * one replaces an earlier one), KEY=VALUE becomes a typed extra; "send X level=50
	 * plugged=true" adds the int 50 and the boolean true.
	 */
	private void send(String[] words) {
		Intent intent = new Intent(words[1]);
		for (int i = 2; i < words.length; i++) {
			if (words[i].indexOf('=') < 0) {
				intent.setData(Uri.parse(words[i]));
				continue;
			}
			String key = words[i].substring(0, words[i].indexOf('='));
			String value = words[i].substring(key.length() + 1);
			// The checks run in order, so a Bluetooth address becomes a BluetoothDevice before the
			// integer test, and only the supplicant-state key becomes a SupplicantState; text that
			// matches none stays a String.
			if (value.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
				intent.putExtra(key, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(value));
			} else if (key.equals(WifiManager.EXTRA_NEW_STATE)) {
				intent.putExtra(key, (android.os.Parcelable) android.net.wifi.SupplicantState.valueOf(value));
			} else if (value.matches("-?\\d+")) {
				intent.putExtra(key, Integer.parseInt(value));
			} else if (value.equals("true") || value.equals("false")) {
				intent.putExtra(key, Boolean.parseBoolean(value));
			} else {
				intent.putExtra(key, value);
			}
		}
		// The adapter is first put in the state being sent, STATE_OFF when no state extra is
		// given, so getState() agrees with the extra the app reads.
		if (words[1].equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(
					intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		}
		// Recorded before sending so printAsks does not report it as the app's broadcast.
		sentByHost.add(intent);
		for (String sticky : STICKY) {
			if (sticky.equals(words[1])) {
				app.sendStickyBroadcast(intent);
				return;
			}
		}
		app.sendBroadcast(intent);
	}

	private void sensor(String[] words) {
		SensorManager manager = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
		// The type is a number or a Sensor.TYPE_ name: "sensor ACCELEROMETER 0 9.8" uses
		// TYPE_ACCELEROMETER with values [0.0, 9.8, 0.0].
		int type = words[1].matches("\\d+") ? Integer.parseInt(words[1])
				: ReflectionHelpers.getStaticField(Sensor.class, "TYPE_" + words[1]);
		// The phone's sensor events carry at least three values, as Android's do.
		float[] values = new float[Math.max(3, words.length - 2)];
		for (int i = 0; i < words.length - 2; i++) {
			values[i] = Float.parseFloat(words[i + 2]);
		}
		// The event goes to listeners of the default sensor of that type, stamped with the current
		// elapsed-realtime clock.
		Sensor sensor = manager.getDefaultSensor(type);
		shadowOf(manager).sendSensorEventToListeners(new SensorEvent(sensor,
				SensorManager.SENSOR_STATUS_ACCURACY_HIGH, SystemClock.elapsedRealtimeNanos(), values), sensor);
	}

	/** An access point comes in range (SSID LEVEL FREQ): the phone's scan finds it and says so. */
	private void accessPoint(String[] words) {
		// BSSIDs count up from the list size: the first access point gets 02:00:00:00:00:00, the
		// 300th (size 299) gets 02:00:00:00:01:2b.
		String bssid = String.format("02:00:00:00:%02x:%02x", accessPoints.size() / 256, accessPoints.size() % 256);
		android.net.wifi.ScanResult found = org.robolectric.shadows.ShadowScanResult.newInstance(words[1], bssid, "[ESS]",
				Integer.parseInt(words[2]), Integer.parseInt(words[3]));
		found.setWifiSsid(android.net.wifi.WifiSsid.fromUtf8Text(words[1]));
		accessPoints.add(found);
		WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
		// The whole list, earlier points included, is set each time as a fresh copy, so later
		// additions do not change results the app has already read.
		shadowOf(wifi).setScanResults(new ArrayList<android.net.wifi.ScanResult>(accessPoints));
		Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Marked as the host's own, as in send().
		sentByHost.add(scanned);
		app.sendBroadcast(scanned);
	}

	/** A GPS fix (LAT LON), with the signal of each satellite in view (dB-Hz) when given. */
	private void gps(String[] words) {
		android.location.LocationManager manager =
				(android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		// GNSS status is sent only when signal values follow LAT LON; satellites are numbered from
		// 1 in the order given, with fixed elevation and azimuth, and each is marked as used in
		// the fix.
		if (words.length > 3) {
			android.location.GnssStatus.Builder status = new android.location.GnssStatus.Builder();
			for (int i = 3; i < words.length; i++) {
				status.addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, i - 2, Float.parseFloat(words[i]),
						45, 90, true, true, true, false, 0, false, 0);
			}
			shadowOf(manager).simulateGnssStatus(status.build());
		}
		// The fix has 5 m accuracy and carries both wall-clock and elapsed-realtime times, because
		// an app may read either one.
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(words[1]));
		fix.setLongitude(Double.parseDouble(words[2]));
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(fix);
	}

	/**
	 * The NFC controller reads a tag (hex id, then its technologies by TagTechnology name) and hands
	 * it to the top screen, as the foreground dispatch does.
	 */
	private void tag(String[] words) throws Exception {
		// The id bytes come from the hex word through BigInteger.
		byte[] id = new java.math.BigInteger(words[1], 16).toByteArray();
		int[] techs = new int[words.length - 2];
		for (int i = 0; i < techs.length; i++) {
			// Each word after the id names a TagTechnology constant, such as NFC_A, read by
			// reflection.
			techs[i] = ReflectionHelpers.getStaticField(Class.forName("android.nfc.tech.TagTechnology"), words[i + 2]);
		}
		// One null extras Bundle for each technology.
		android.nfc.Tag tag = new android.nfc.Tag(id, techs, new android.os.Bundle[techs.length], 1, 0, null);
		Intent intent = new Intent(android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED)
				.putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag).putExtra(android.nfc.NfcAdapter.EXTRA_ID, id);
		if (stack.isEmpty()) {
			out.println("  (no screen takes the tag)");
			return;
		}
		// Sent through newIntent, so the top activity gets it in onNewIntent.
		stack.get(stack.size() - 1).controller.newIntent(intent);
	}

	/**
	 * Sets what the phone's hardware measures: a public field of a stand-in, as Class.field, or an
	 * element of its array, list or map, as Class.field[KEY]. An array value lists its elements.
	 */
	@SuppressWarnings("unchecked")
	private void set(String target, String value) {
		// Splits Class.field[KEY]; the class part is greedy, so "a.B.c[2]" gives class "a.B",
		// field "c" and key "2". A target without a dot does not match and ends in the
		// lookup-failure message.
		java.util.regex.Matcher name = java.util.regex.Pattern.compile("(.+)\\.(\\w+)(?:\\[(.+)\\])?").matcher(target);
		try {
			Class<?> owner = null;
			// Stops at the first prefix under which the class loads.
			for (int i = 0; owner == null && name.matches() && i < STUB_PACKAGES.length; i++) {
				try {
					owner = Class.forName(STUB_PACKAGES[i] + name.group(1));
				} catch (ClassNotFoundException e) {
				}
			}
			if (owner == null) {
				out.println("  ! no stand-in " + target);
				return;
			}
			// Only public static fields work, because the field is read and written with a null
			// instance.
			java.lang.reflect.Field field = owner.getField(name.group(2));
			Object held = field.get(null);
			String key = name.group(3);
			// Without a key the field itself is replaced; with a key the held object changes in
			// place. For a list of two, "[2]" appends a third element and "[1]" replaces the
			// second; an array is set by index and keeps its length.
			if (key == null) {
				field.set(null, parse(field.getType(), value));
			} else if (held instanceof Map) {
				((Map<Object, Object>) held).put(parse(typeArgument(field, 0), key), parse(typeArgument(field, 1), value));
			} else if (held instanceof List && Integer.parseInt(key) == ((List<?>) held).size()) {
				((List<Object>) held).add(parse(typeArgument(field, 0), value));
			} else if (held instanceof List) {
				((List<Object>) held).set(Integer.parseInt(key), parse(typeArgument(field, 0), value));
			} else {
				java.lang.reflect.Array.set(held, Integer.parseInt(key), parse(field.getType().getComponentType(), value));
			}
			// Reached only after a value was stored; a failed lookup returns early and a failed
			// parse throws first.
			HostMediaStore.measure();
		} catch (ReflectiveOperationException | RuntimeException e) {
			// Reflection and parse failures (unknown field, bad number, index out of range) are
			// reported, and the session keeps running.
			out.println("  ! cannot set " + target + ": " + e);
		}
	}

	/**
	 * Returns the field's declared generic argument, e.g. Map<String, Integer> gives String for 0
	 * and Integer for 1; a field that is not parameterized fails the cast and lands in set()'s
	 * catch.
	 */
	private static Class<?> typeArgument(java.lang.reflect.Field field, int index) {
		return (Class<?>) ((java.lang.reflect.ParameterizedType) field.getGenericType()).getActualTypeArguments()[index];
	}

	/** A value of a type, written as a number, true/false or text; an array's elements apart by spaces or commas. */
	private static Object parse(Class<?> type, String value) {
		// An array value splits on any run of spaces or commas, so "1, 2 3" makes three elements,
		// each parsed as the component type.
		if (type.isArray()) {
			String[] items = value.split("[\\s,]+");
			Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), items.length);
			for (int i = 0; i < items.length; i++) {
				java.lang.reflect.Array.set(array, i, parse(type.getComponentType(), items[i]));
			}
			return array;
		}
		// int, Integer, long and byte use decode, which also takes hex such as 0x1F or #1F; any
		// boolean text other than "true" (in any case) gives false; other types, String included,
		// get the text unchanged.
		return type == int.class || type == Integer.class ? Integer.decode(value) : type == long.class ? Long.decode(value)
				: type == byte.class ? Byte.decode(value) : type == boolean.class ? Boolean.parseBoolean(value)
				: type == float.class ? Float.parseFloat(value) : type == double.class ? Double.parseDouble(value) : value;
	}

	// ---- the screen, the touch panel and the keys

	private Activity top() {
		// Returns the top screen even when it is stopped in the background; callers that care
		// check Screen.stopped.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** The dialog that the top screen shows, if any. */
	private Dialog dialog() {
		// Only the latest dialog counts, and only while it shows; an older dialog still open
		// behind it is not found.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		android.content.Context owner = dialog.getContext();
		// Unwraps ContextWrapper layers until it reaches an Activity or a context that wraps
		// nothing further.
		while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
			owner = ((android.content.ContextWrapper) owner).getBaseContext();
		}
		// A dialog of another screen is not shown; one made on the application's context (a
		// context menu) is the top screen's.
		return owner == top() || !(owner instanceof Activity) ? dialog : null;
	}

	/**
	 * The dialog's window comes first, so tap() and type() search it before the screen behind it.
	 */
	private View[] windows() {
		List<View> roots = new ArrayList<View>();
		Dialog dialog = dialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots.toArray(new View[0]);
	}

	private void tap(String text, boolean longTap) {
		// Menu items are tried first, by exact visible title; a disabled match is reported and
		// nothing else is searched.
		if (openMenu != null) {
			for (int i = 0; i < openMenu.size(); i++) {
				MenuItem item = openMenu.getItem(i);
				if (item.isVisible() && text.contentEquals(item.getTitle())) {
					if (!tappable(item.isEnabled(), true, text)) {
						return;
					}
					// Cleared before dispatch, so the menu is closed even if the selection opens
					// another screen or throws.
					openMenu = null;
					top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
					return;
				}
			}
		}
		// Two passes over all windows, first only views that take taps, then any text; with a
		// label "OK" above a button "OK", the button is the one tapped.
		for (boolean clickableOnly : new boolean[] { true, false }) {
			for (View root : windows()) {
				if (tapIn(root, text, longTap, clickableOnly)) {
					return;
				}
			}
		}
		out.println("  ! nothing shows \"" + text + "\"");
	}

	/**
	 * Taps the first shown view under root whose text is the given text; with clickableOnly, only
	 * a view that takes taps itself, a list row or a spinner item.
	 */
	private boolean tapIn(View view, String text, boolean longTap, boolean clickableOnly) {
		// A hidden view and everything under it are skipped.
		if (!view.isShown()) {
			return false;
		}
		// A Spinner is also an AdapterView, so it must be handled before the list case; an item is
		// matched by its String.valueOf text and selected directly, without opening the drop-down.
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			Adapter adapter = spinner.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (text.equals(String.valueOf(adapter.getItem(i)))) {
					if (tappable(spinner.isEnabled(), true, text)) {
						spinner.setSelection(i);
					}
					// True even when the spinner is disabled, so the search stops at the matching
					// spinner after the report.
					return true;
				}
			}
			return false;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Each row is built fresh by the adapter only to compare its text; the view that
				// is tapped comes later from tapRow.
				View row = adapter.getView(i, null, list);
				if (row != null && holds(row, text)) {
					// A matched row ends the search either way: if the list or row is disabled,
					// the report prints and true is returned, otherwise tapRow taps it. Rows count
					// as clickable here.
					return !tappable(list.isEnabled() && (!(adapter instanceof ListAdapter)
							|| ((ListAdapter) adapter).isEnabled(i)), true, text) || tapRow(list, i, longTap);
				}
			}
			return false;
		}
		// In the first pass the text view must take taps or long taps itself; in the second pass
		// any text view with equal text qualifies.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
				&& (!clickableOnly || view.isClickable() || view.isLongClickable())) {
			View target = view;
			// Climbs to the nearest clickable ancestor, e.g. a label inside a clickable row
			// layout; if no ancestor is clickable, the text view itself is the target.
			while (!target.isClickable() && target.getParent() instanceof View) {
				target = (View) target.getParent();
			}
			if (!target.isClickable()) {
				target = view;
			}
			// True even when refused, so a disabled match is not passed over for a later one.
			if (!tappable(target.isEnabled(), target.isClickable() || target.isLongClickable(), text)) {
				return true;
			} else if (longTap) {
				target.performLongClick();
			} else {
				target.performClick();
			}
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (tapIn(group.getChildAt(i), text, longTap, clickableOnly)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A view that is disabled or takes no clicks does nothing under the finger: the start says so. */
	private boolean tappable(boolean enabled, boolean clickable, String text) {
		// When both apply, "is disabled" is the message printed.
		if (!enabled || !clickable) {
			out.println("  ! \"" + text + "\" " + (enabled ? "takes no tap" : "is disabled"));
		}
		return enabled && clickable;
	}

	private boolean tapRow(AdapterView<?> list, int position, boolean longTap) {
		if (list instanceof ListView) {
			// Scrolls the row into view, as a finger would, so the list holds its view.
			((ListView) list).setSelection(position);
			idle();
		}
		// A child index counts from the first visible row: with row 3 first on screen, position 5
		// is child 2. If no child is laid out there, a fresh adapter view is used instead.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		if (child == null) {
			child = list.getAdapter().getView(position, null, list);
		}
		long id = list.getAdapter().getItemId(position);
		// A plain tap goes through performItemClick and so to the item click listener; a long tap
		// goes to the item long-click listener when one is set, otherwise to the row view.
		if (!longTap) {
			list.performItemClick(child, position, id);
		} else if (list.getOnItemLongClickListener() != null) {
			list.getOnItemLongClickListener().onItemLongClick(list, child, position, id);
		} else {
			child.performLongClick();
		}
		return true;
	}

	private static boolean holds(View view, String text) {
		// Compares by characters, so styled text matches its plain string.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (holds(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private void type(String idName, String text) {
		// Looks the id name up in the app's package; an unknown name gives 0, which skips every
		// window and ends in the message.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		for (View root : windows()) {
			EditText field = id == 0 ? null : shownField(root, id);
			if (field != null) {
				field.requestFocus();
				field.setText(text);
				// Puts the cursor after the typed text, as typing would.
				field.setSelection(field.getText().length());
				return;
			}
		}
		out.println("  ! no text field " + idName);
	}

	private static EditText shownField(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id && view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText field = shownField(((ViewGroup) view).getChildAt(i), id);
				if (field != null) {
					return field;
				}
			}
		}
		return null;
	}

	private void key(String name) {
		// A key is a number or a KeyEvent name without its prefix, e.g. "key BACK"; an unknown
		// name yields KEYCODE_UNKNOWN.
		int code = name.matches("\\d+") ? Integer.parseInt(name) : KeyEvent.keyCodeFromString("KEYCODE_" + name);
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			out.println("  ! no key " + name);
			return;
		}
		long now = SystemClock.uptimeMillis();
		// Down and up share one down time, with up 50 ms later, forming a single press.
		KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
		KeyEvent up = new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0);
		Screen screen = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// Bit 1 of the screen's flags passes HOME to the screen like any other key.
		if (code == KeyEvent.KEYCODE_HOME && screen != null && (screen.almeroFlags & 1) == 0) {
			// The phone keeps HOME unless the screen's window asked for it: the launcher comes up,
			// and the app's screens go to the background.
			if (!screen.stopped) {
				screen.controller.pause().stop();
				screen.stopped = true;
			}
			out.println("  (HOME: the launcher shows)");
			return;
		}
		// A showing dialog takes every other key, BACK included, ahead of the menu and the screen.
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
			return;
		}
		if (code == KeyEvent.KEYCODE_BACK && openMenu != null) {
			openMenu = null;
			return;
		}
		Activity top = top();
		if (top == null) {
			out.println("  (no screen takes the key)");
			return;
		}
		// Both events are dispatched even when down was taken; taken is true if either was.
		boolean taken = top.dispatchKeyEvent(down);
		taken |= top.dispatchKeyEvent(up);
		// MENU opens the options menu only when the activity handled neither event.
		if (!taken && code == KeyEvent.KEYCODE_MENU) {
			openMenu = menuOf(screen);
		}
	}

	/** The screen's options menu: created once, then prepared on each press, as Android does. */
	private Menu menuOf(Screen screen) {
		Activity activity = screen.activity();
		// When onCreatePanelMenu declines, screen.menu stays null and the next press tries to
		// create it again.
		if (screen.menu == null) {
			Menu menu = new MenuBuilder(activity);
			screen.menu = activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu) ? menu : null;
		}
		Menu menu = screen.menu;
		// Null when preparing returns false or no item is visible, so no menu opens.
		return menu != null && activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)
				&& menu.hasVisibleItems() ? menu : null;
	}

	private void touch(float[] from, float[] to) {
		Activity top = top();
		if (top == null) {
			return;
		}
		long start = SystemClock.uptimeMillis();
		top.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		// A touch has no moves and a drag has ten: drag 0 0 100 50 moves through (10,5), (20,10) …
		// (100,50) at start+10 … start+100 ms and lifts at start+150 ms.
		int steps = from[0] == to[0] && from[1] == to[1] ? 0 : 10;
		for (int i = 1; i <= steps; i++) {
			float x = from[0] + (to[0] - from[0]) * i / steps;
			float y = from[1] + (to[1] - from[1]) * i / steps;
			top.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		top.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * steps + 50, MotionEvent.ACTION_UP, to[0], to[1], 0));
	}

	/** The rear touch panel: a touch down and up at X Y, to the rear callback of the screen in front. */
	private void rear(float x, float y) {
		// Compares with top(), so a callback set by a screen that is now covered gets no touch.
		if (rearOwner != top() || AlmeroWindow.rearCallback == null) {
			out.println("  (no screen takes the rear panel)");
			return;
		}
		long start = SystemClock.uptimeMillis();
		AlmeroWindow.rearCallback.onRearTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
		AlmeroWindow.rearCallback.onRearTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static float num(String word) {
		return Float.parseFloat(word);
	}

	/** Lets time pass: posted work, timers and threads run for that long. */
	private void waitFor(long ms) throws InterruptedException {
		// Time passes in slices of at most 100 ms, so 250 ms runs as 100, 100 and 50. Each slice
		// sleeps for real so other threads run, moves the main looper's clock by the same amount,
		// then settles, so a screen started by a timer opens during the wait.
		for (long done = 0; done < ms; done += 100) {
			long step = Math.min(100, ms - done);
			Thread.sleep(step);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			settle();
		}
	}

	// ---- the activity stack

	private void idle() {
		// Runs the main-looper tasks that are due now, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric gives every activity one context: a receiver belongs to the screen it came up with,
	 * and so do a rear callback and the flags that a window asked for (AlmeroWindow keeps one set for
	 * all windows).
	 */
	private void ownReceivers() {
		// A new callback is credited to the screen on top now; an unchanged one keeps its first
		// owner even after other screens open.
		if (AlmeroWindow.rearCallback != rearCallback) {
			rearCallback = AlmeroWindow.rearCallback;
			rearOwner = top();
		}
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// A receiver is claimed only once, by the screen on top when it is first seen.
			if (!receiverOwners.containsKey(wrapper.broadcastReceiver)) {
				receiverOwners.put(wrapper.broadcastReceiver, top());
			}
		}
		if (!stack.isEmpty()) {
			// Moves the flags from AlmeroWindow's one shared field onto the top screen and clears
			// that field, so the next screen starts with none.
			stack.get(stack.size() - 1).almeroFlags |= AlmeroWindow.almeroFlags;
			AlmeroWindow.almeroFlags = 0;
		}
	}

	private void settle() {
		// Each round idles, claims registrations, opens every pending start, serves page loads,
		// and only then closes a finishing screen. It returns after the first round that changes
		// nothing; the 100-round cap ends screens that keep starting or finishing each other.
		for (int round = 0; round < 100; round++) {
			idle();
			ownReceivers();
			boolean changed = false;
			for (IntentForResult start : takeStarts()) {
				open(start.intent, start.requestCode);
				changed = true;
			}
			changed |= loadPages(top() == null ? null : top().getWindow().getDecorView());
			// Closing runs only when nothing else changed this round, from the top down and at
			// most one screen per round, so each close is idled and claimed before the next.
			for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
				if (stack.get(i).activity().isFinishing()) {
					close(i);
					changed = true;
				}
			}
			if (!changed) {
				return;
			}
		}
	}

	/** The network answers: a page that a WebView of the screen asked for loads. */
	private boolean loadPages(View view) {
		boolean loaded = false;
		if (view instanceof android.webkit.WebView) {
			android.webkit.WebView web = (android.webkit.WebView) view;
			// ShadowWebView keeps the last URL asked for; clearing its lastUrl marks the load
			// served, otherwise every round of settle() would load the same page again.
			org.robolectric.shadows.ShadowWebView shadow = Shadow.extract(web);
			String url = shadow.getLastLoadedUrl();
			if (url != null) {
				// Served: the next request for the same page loads again.
				ReflectionHelpers.setField(shadow, "lastUrl", null);
				// The client gets started and then finished at once, with no content and no error.
				if (shadow.getWebViewClient() != null) {
					shadow.getWebViewClient().onPageStarted(web, url, null);
					shadow.getWebViewClient().onPageFinished(web, url);
				}
				out.println("  phone: page loaded " + url);
				loaded = true;
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				loaded |= loadPages(((ViewGroup) view).getChildAt(i));
			}
		}
		return loaded;
	}

	private List<IntentForResult> takeStarts() {
		ShadowInstrumentation shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		// The instrumentation's recorded starts are read by reflection, copied and cleared, so
		// each start is opened once.
		List<IntentForResult> started = ReflectionHelpers.getField(shadow, "startedActivitiesForResults");
		List<IntentForResult> starts = new ArrayList<IntentForResult>(started);
		started.clear();
		// Also drops the application's own queue of started activities, which open() never reads.
		shadowOf(app).clearNextStartedActivities();
		return starts;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			// An implicit intent is opened here only if it resolves to an activity of the app's
			// own package; anything else, such as the components registered in run(), is reported
			// as a start.
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
				component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			out.println("  phone: start activity " + describe(intent) + forResult(requestCode));
			return;
		}
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException | LinkageError e) {
			out.println("  ! could not open " + describe(intent) + ": " + e);
			return;
		}
		// The intent is parcelled on its way, as on a phone: the screen gets copies of its extras.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to 0 so the read starts at the intent just written.
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// Lifecycle order follows Android: the screen below is paused before the new one is
		// created and resumed, and stopped only after that has succeeded.
		if (below != null && !below.stopped) {
			below.controller.pause();
		}
		// Claims what the screen below registered while it was still on top.
		ownReceivers();
		Screen screen = new Screen(Robolectric.buildActivity(type, intent), requestCode);
		stack.add(screen);
		try {
			// setup() creates, starts and resumes the new activity; the claim after it credits its
			// registrations to it.
			screen.controller.setup();
			ownReceivers();
		} catch (Throwable e) {
			// A screen that throws during setup is dropped, and the one below resumes as if
			// nothing had been started.
			out.println("  ! " + type.getSimpleName() + " stopped: " + e);
			stack.remove(screen);
			if (below != null && !below.stopped) {
				below.controller.resume();
			}
			return;
		}
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	/** Closes a finishing activity; the one below it comes back with its result. */
	private void close(int index) {
		Screen screen = stack.remove(index);
		Activity activity = screen.activity();
		// Measured after the removal: the index equals the new size only when the removed screen
		// was the last one.
		boolean wasTop = index == stack.size();
		try {
			if (!screen.stopped) {
				screen.controller.pause();
			}
			// Only a top screen hands over. The screen below restarts if stopped, gets
			// onActivityResult when a request code was given, then resumes; a screen started for
			// result 7 that called setResult(RESULT_OK, data) and finished gives
			// onActivityResult(7, RESULT_OK, data).
			if (wasTop && !stack.isEmpty()) {
				Screen below = stack.get(stack.size() - 1);
				if (below.stopped) {
					below.controller.restart();
					below.stopped = false;
				}
				if (screen.requestCode >= 0) {
					shadowOf(below.activity()).callOnActivityResult(screen.requestCode,
							shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				below.controller.resume();
			}
			// A screen already stopped by HOME or by a screen above is not stopped again.
			if (!screen.stopped) {
				screen.controller.stop();
			}
			screen.controller.destroy();
			// Android unregisters the receivers that a destroyed activity leaked.
			for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
				// Only receivers that ownReceivers() credited to this activity are removed; others
				// stay registered.
				if (receiverOwners.get(wrapper.broadcastReceiver) == activity) {
					app.unregisterReceiver(wrapper.broadcastReceiver);
				}
			}
		} catch (Throwable e) {
			// A failure during teardown is reported; the screen has already left the stack.
			out.println("  ! " + activity.getClass().getSimpleName() + " stopped: " + e);
		}
	}

	// ---- what shows

	private void printScreen() {
		// The class name prints without the app's package prefix: for package "com.x.app",
		// "com.x.app.ui.Main" prints as "ui.Main".
		Activity top = top();
		if (top == null) {
			out.println("  [no screen of the app]");
		} else if (stack.get(stack.size() - 1).stopped) {
			out.println("  [the launcher: the app's screens are in the background]");
		} else {
			out.println("  [" + top.getClass().getName().replace(app.getPackageName() + ".", "") + "] \""
					+ top.getTitle() + "\"");
			float brightness = top.getWindow().getAttributes().screenBrightness;
			// A negative value means the window keeps the system brightness, so only an override
			// is printed.
			if (brightness >= 0) {
				out.println("  window brightness " + brightness);
			}
			printView(top.getWindow().getDecorView(), "  ");
		}
		if (openMenu != null) {
			out.println("  menu:");
			for (int i = 0; i < openMenu.size(); i++) {
				MenuItem item = openMenu.getItem(i);
				if (item.isVisible()) {
					out.println("    \"" + item.getTitle() + "\"" + (item.isEnabled() ? "" : " (disabled)"));
				}
			}
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			out.println("  dialog:");
			printView(dialog.getWindow().getDecorView(), "    ");
		}
		// Only the latest toast prints, once per change in the count, even when several were shown
		// since the last command.
		if (ShadowToast.shownToastCount() != toasts) {
			toasts = ShadowToast.shownToastCount();
			Toast toast = ShadowToast.getLatestToast();
			String text = ShadowToast.getTextOfLatestToast();
			if (text != null) {
				out.println("  toast: \"" + text + "\"");
			} else if (toast != null && toast.getView() != null) {
				out.println("  toast:");
				printView(toast.getView(), "    ");
			}
		}
	}

	private void printView(View view, String indent) {
		// A view that is not VISIBLE is left out together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view);
		if (view instanceof Spinner) {
			// A spinner prints only its selected item and item count, not its rows.
			Spinner spinner = (Spinner) view;
			out.println(indent + "Spinner" + id + " \"" + spinner.getSelectedItem() + "\" of "
					+ spinner.getCount());
			return;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			out.println(indent + view.getClass().getSimpleName() + id + ":");
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// getChildAt(i minus the first visible position) is the laid-out row for position
				// i when that row is on screen.
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				try {
					// A row on screen shows as drawn; one scrolled off shows as its adapter binds it.
					if (row == null || i < list.getFirstVisiblePosition()) {
						row = adapter.getView(i, null, list);
					}
				} catch (RuntimeException e) {
					out.println(indent + "  row " + i + " ! " + e);
					continue;
				}
				if (row != null) {
					String head = indent + "  row " + i + (adapter instanceof ListAdapter
							&& !((ListAdapter) adapter).isEnabled(i) ? " (disabled)" : "") + background(row) + ":";
					// The row is printed into a buffer first: a single line joins the row heading,
					// as in "row 2: TextView …", while several lines go below it.
					PrintStream screen = out;
					java.io.ByteArrayOutputStream lines = new java.io.ByteArrayOutputStream();
					out = new PrintStream(lines);
					printView(row, indent + "    ");
					out = screen;
					String shown = lines.toString();
					out.print(shown.indexOf('\n') == shown.length() - 1 ? head + " " + shown.trim() + "\n" : head + "\n" + shown);
				}
			}
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text views are left out unless they are edit fields or checkable, whose state
			// still matters.
			if (text.getText().length() > 0 || view instanceof EditText || view instanceof Checkable) {
				String checked = view instanceof Checkable
						? (((Checkable) view).isChecked() ? " [x]" : " [ ]") : "";
				out.println(indent + view.getClass().getSimpleName() + id + checked + " \"" + text.getText()
						+ "\" " + color(text.getCurrentTextColor()) + background(view)
						+ (view.isEnabled() ? "" : " (disabled)"));
			}
			return;
		}
		if (view instanceof ProgressBar) {
			ProgressBar bar = (ProgressBar) view;
			out.println(indent + view.getClass().getSimpleName() + id + " " + bar.getProgress() + "/" + bar.getMax()
					+ bounds(view));
			return;
		}
		// A framework view prints only when it has a background; a view of the app's own classes
		// always prints, with its bounds.
		if (view.getClass().getName().startsWith(app.getPackageName()) || !background(view).isEmpty()) {
			out.println(indent + view.getClass().getSimpleName() + id + background(view) + bounds(view));
		}
		// Only the app's views with a laid-out size are drawn, since the bitmap needs a positive
		// width and height.
		if (view.getClass().getName().startsWith(app.getPackageName()) && view.getWidth() > 0 && view.getHeight() > 0) {
			printDrawnText(view, indent + "  ");
		}
		// Children print at the same indent, so the output is flat, not nested.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printView(group.getChildAt(i), indent);
			}
		}
	}

	/** The text that a view of the app draws on its canvas, as the screen shows it. */
	private void printDrawnText(View view, String indent) {
		// Draws the view into a bitmap of its own size; the canvas's recorded text history is read
		// back below.
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
				view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				// Kept with a copy of the Paint, in the colour that it has when the text is drawn.
				super.drawText(text, x, y, new android.graphics.Paint(paint));
			}
		};
		try {
			view.draw(canvas);
		} catch (RuntimeException e) {
			// A view that fails to draw prints no drawn text.
			return;
		}
		Object shadow = Shadow.extract(canvas);
		// Only the legacy canvas shadow keeps a text history; under other graphics modes nothing
		// prints.
		if (shadow instanceof ShadowLegacyCanvas) {
			ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadow;
			for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
				ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
				out.println(indent + "draws \"" + text.text + "\" " + color(text.paint.getColor()) + " at "
						+ (int) text.x + "," + (int) text.y);
			}
		}
	}

	private String idName(View view) {
		// Views without an id, or with a negative one, print no id.
		if (view.getId() == View.NO_ID || view.getId() < 0) {
			return "";
		}
		try {
			// An id that is not a resource entry prints as its number.
			return " #" + view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return " #" + view.getId();
		}
	}

	private static String color(int argb) {
		// Opaque red, 0xFFFF0000, prints as #FFFF0000.
		return String.format("#%08X", argb);
	}

	/** The app's own background of a view: a colour, an image or a gradient. */
	private static String background(View view) {
		Drawable background = view.getBackground();
		// Backgrounds of internal framework views are skipped as not the app's own.
		if (background == null || view.getClass().getName().startsWith("com.android.internal")) {
			return "";
		}
		if (background instanceof ColorDrawable) {
			return " on " + color(((ColorDrawable) background).getColor());
		}
		if (background instanceof android.graphics.drawable.BitmapDrawable) {
			return " on image " + background.getIntrinsicWidth() + "x" + background.getIntrinsicHeight();
		}
		// Other drawable kinds give no text.
		return background instanceof android.graphics.drawable.GradientDrawable ? " on gradient" : "";
	}

	private static String bounds(View view) {
		int[] at = new int[2];
		// Position is in screen pixels from the view's top-left corner.
		view.getLocationOnScreen(at);
		return " at " + at[0] + "," + at[1] + " size " + view.getWidth() + "x" + view.getHeight();
	}

	// ---- what the app asked of the phone

	private void printAsks() {
		for (String call : PhoneLog.take()) {
			out.println("  phone: " + call);
		}
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Each host-sent intent is removed from sentByHost when met, so the set empties as reports
		// go by; what is left are the app's own broadcasts.
		for (Intent intent : broadcasts) {
			if (!sentByHost.remove(intent)) {
				out.println("  phone: broadcast " + describe(intent));
			}
		}
		// Cleared so the next report sees only newer broadcasts.
		shadowOf(app).clearBroadcastIntents();
		// Drains every service started since the last report.
		for (Intent service = shadowOf(app).getNextStartedService(); service != null;
				service = shadowOf(app).getNextStartedService()) {
			out.println("  phone: start service " + describe(service));
		}
		Map<String, String> now = readState();
		for (Map.Entry<String, String> entry : now.entrySet()) {
			String old = state.get(entry.getKey());
			// Only new or changed values print; a key that vanished does not, and tone keys are
			// handled below.
			if (!entry.getValue().equals(old) && !entry.getKey().startsWith("tone.")) {
				out.println("  phone: " + entry.getKey() + " = " + entry.getValue());
			}
		}
		if (audioBytes > 0) {
			out.println("  phone: audio track played " + audioBytes + " bytes");
			audioBytes = 0;
		}
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		// tone.count from the previous snapshot says how many tones were already printed; only
		// later ones are listed.
		int played = state.containsKey("tone.count") ? Integer.parseInt(state.get("tone.count")) : 0;
		for (int i = played; i < tones.size(); i++) {
			out.println("  phone: tone " + tones.get(i).type() + " for " + tones.get(i).duration().toMillis() + " ms");
		}
		// A change in the reboot count destroys every screen, top first, ignoring errors, and then
		// empties the stack.
		if (!now.get("reboots").equals(state.get("reboots"))) {
			// The phone restarts: the app's screens are gone.
			for (int i = stack.size() - 1; i >= 0; i--) {
				try {
					stack.get(i).controller.destroy();
				} catch (Throwable e) {
				}
			}
			stack.clear();
			out.println("  (the phone reboots)");
		}
		// Becomes the baseline for the next report.
		state = now;
	}

	/** What the phone holds that the app may change: properties, settings, audio, power, radios. */
	private Map<String, String> readState() {
		// A TreeMap keeps keys sorted, so changes print in a stable order.
		Map<String, String> now = new TreeMap<String, String>();
		// Robolectric's internal stores are read by reflection; values are turned into text, so an
		// unset value reads "null".
		Properties properties = ReflectionHelpers.getStaticField(ShadowSystemProperties.class, "buildProperties");
		if (properties != null) {
			for (String key : properties.stringPropertyNames()) {
				now.put("property " + key, properties.getProperty(key));
			}
		}
		com.google.common.collect.Table<Integer, String, Optional<Object>> system =
				ReflectionHelpers.getStaticField(ShadowSettings.ShadowSystem.class, "settingsByUser");
		for (com.google.common.collect.Table.Cell<Integer, String, Optional<Object>> cell : system.cellSet()) {
			now.put("Settings.System " + cell.getColumnKey(), String.valueOf(cell.getValue().orElse(null)));
		}
		Map<String, Optional<String>> secure = ReflectionHelpers.getStaticField(ShadowSettings.ShadowSecure.class, "dataMap");
		for (Map.Entry<String, Optional<String>> entry : secure.entrySet()) {
			now.put("Settings.Secure " + entry.getKey(), String.valueOf(entry.getValue().orElse(null)));
		}
		Map<String, Optional<Object>> global = ReflectionHelpers.getStaticField(ShadowSettings.ShadowGlobal.class, "settings");
		for (Map.Entry<String, Optional<Object>> entry : global.entrySet()) {
			now.put("Settings.Global " + entry.getKey(), String.valueOf(entry.getValue().orElse(null)));
		}
		AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
		now.put("audio mode", String.valueOf(audio.getMode()));
		now.put("audio speakerphone", String.valueOf(audio.isSpeakerphoneOn()));
		now.put("audio microphone mute", String.valueOf(audio.isMicrophoneMute()));
		// Every stream number from 0 up to STREAM_DTMF.
		for (int stream = 0; stream <= AudioManager.STREAM_DTMF; stream++) {
			now.put("audio volume of stream " + stream, String.valueOf(audio.getStreamVolume(stream)));
		}
		Vibrator vibrator = (Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		ShadowVibrator vibration = Shadow.extract(vibrator);
		now.put("vibrator", vibration.isVibrating() ? "on (" + vibration.getMilliseconds() + " ms)" : "off");
		StringBuilder sound = new StringBuilder();
		for (MediaPlayer player : players) {
			ShadowMediaPlayer shadow = Shadow.extract(player);
			// Lists the data source of each playing player, separated by spaces.
			if (shadow.isReallyPlaying()) {
				sound.append((String) ReflectionHelpers.getField(shadow.getDataSource(), "dataSource")).append(' ');
			}
		}
		now.put("sound playing", sound.length() == 0 ? "none" : sound.toString().trim());
		PowerManager power = (PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE);
		// Always present, because printAsks compares it to detect a reboot.
		now.put("reboots", String.valueOf(shadowOf(power).getTimesRebooted()));
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		now.put("bluetooth state", String.valueOf(bluetooth.getState()));
		now.put("bluetooth scan mode", String.valueOf(bluetooth.getScanMode()));
		now.put("bluetooth HCI snoop log mode", String.valueOf(bluetooth.getBluetoothHciSnoopLoggingMode()));
		WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
		now.put("wifi enabled", String.valueOf(wifi.isWifiEnabled()));
		// Stored so that the next report knows which tones are new.
		now.put("tone.count", String.valueOf(ShadowToneGenerator.getPlayedTones().size()));
		return now;
	}

	private static boolean missingFile(DataSource source) {
		String name = ReflectionHelpers.getField(source, "dataSource");
		// Only absolute paths are checked on disk; any other source counts as present and plays
		// with a 3000 ms duration.
		return name.startsWith("/") && !new File(name).exists();
	}

	/**
	 * Codes below zero print nothing.
	 */
	private static String forResult(int requestCode) {
		return requestCode >= 0 ? " for result " + requestCode : "";
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder();
		if (intent.getAction() != null) {
			text.append(intent.getAction()).append(' ');
		}
		if (intent.getComponent() != null) {
			text.append(intent.getComponent().flattenToShortString()).append(' ');
		}
		if (intent.getData() != null) {
			text.append(intent.getData()).append(' ');
		}
		if (intent.getExtras() != null) {
			// Extras print in sorted key order; an int[] prints its elements, because its own
			// toString shows no contents.
			for (String key : new java.util.TreeSet<String>(intent.getExtras().keySet())) {
				Object value = intent.getExtras().get(key);
				text.append(key).append('=').append(value instanceof int[] ? java.util.Arrays.toString((int[]) value)
						: String.valueOf(value)).append(' ');
			}
		}
		return text.toString().trim();
	}
}
