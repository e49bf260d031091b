package com.almero.app.test_menu;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.widget.TextView;

import com.almero.framework.AlmeroIPowerManager;
import com.almero.framework.PhoneLog;
import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JigSensorAndGoldReferenceTest {

	@Test
	public void theJigSensorTestShowsProximityAndLight() throws Exception {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(proximity);
		shadowOf(sensors).addSensor(light);
		ActivityController<Activity> test = Phone.start(Phone.tapForResult(Phone.open(Phone.dial("1199")), "Sensor").intent);
		Activity screen = test.get();
		assertEquals("288", SystemProperties.get("sys.sns.debug"));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0, 0, 0 }).build());
		assertResult(screen, R.id.tv_pro_res, "[NEAR]", Color.BLUE);
		assertTrue(shadowOf(screen.getSystemService(Vibrator.class)).isVibrating());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5, 0, 0 }).build());
		assertResult(screen, R.id.tv_pro_res, "[FAR]", Color.RED);
		assertFalse(shadowOf(screen.getSystemService(Vibrator.class)).isVibrating());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 20, 0, 0 }).build());
		assertResult(screen, R.id.tv_lig_res, "[20.0]", Color.BLUE);
		screen.findViewById(R.id.btn_detail).performClick();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 31, 2, 3 }).build());
		assertResult(screen, R.id.tv_lig_res, "[31.0]", Color.RED);
		assertEquals(String.format("%6d, %6d, %6d  \n%6d, %6d, %6d  \n", 20, 0, 0, 31, 2, 3),
				text(screen, R.id.tv_det_lig_val));
		test.pause();
		assertEquals("0", SystemProperties.get("sys.sns.debug"));
	}

	@Test
	public void theGoldReferenceCheckPassesWhenTheDriverReportsItsPassState() throws Exception {
		Sky_ctrl_drv.goldReference = 1;
		Sky_ctrl_drv.goldReferenceResult = 0;
		Activity check = Phone.open(goldReferenceRow());
		assertEquals("WAITING", text(check, R.id.goldreference_result));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Touch IC data: ON\nFunction flag: ON\n" + check.getString(R.string.check_goldreference),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, AlmeroIPowerManager.temporaryBrightness);
		PhoneLog.take();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Start and LCD OFF", ShadowToast.getTextOfLatestToast());
		assertTrue(PhoneLog.take().contains("Sky_Ctrl_Touch(7001)"));
		Sky_ctrl_drv.goldReferenceResult = 0x170037;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertResult(check, R.id.goldreference_result, "PASS", Color.BLUE);
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		assertEquals(255, AlmeroIPowerManager.temporaryBrightness);
		assertTrue(PhoneLog.take().contains("Access_nand_int_value(0x10007001, 57, 1)"));
		File log = new File(Environment.getExternalStorageDirectory(), "Touch/GoldReference.txt");
		assertTrue(new String(Files.readAllBytes(log.toPath())).endsWith(" PASS\n"));
	}

	@Test
	public void theGoldReferenceCheckFailsOnAFailBitAndAsksForARetestWithoutAState() throws Exception {
		Sky_ctrl_drv.goldReference = 2;
		Sky_ctrl_drv.goldReferenceResult = 0x8;
		Activity check = Phone.open(goldReferenceRow());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertResult(check, R.id.goldreference_result, "FAIL", Color.RED);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
		assertEquals(1, shadowOf(check).getResultIntent().getIntExtra("fail", 0));
		Sky_ctrl_drv.goldReference = -1;
		check = Phone.open(goldReferenceRow());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(check.getString(R.string.touch_goldreference_retest), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(check.isFinishing());
	}

	/** The intent that the 4648 and 4649 lists' Gold Reference row gives (the row is hidden on every model). */
	private static Intent goldReferenceRow() {
		return new Intent().setClassName("com.almero.app.test_menu",
				"com.almero.app.test_menu.apps.function.Func_TouchGoldenReference").putExtra("available", 1)
				.putExtra("pos", 3);
	}

	private static void assertResult(Activity screen, int id, String text, int colour) {
		assertEquals(text, text(screen, id));
		assertEquals(colour, ((TextView) screen.findViewById(id)).getCurrentTextColor() | 0xFF000000);
	}

}
