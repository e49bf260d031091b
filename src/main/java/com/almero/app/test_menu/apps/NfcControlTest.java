/*
 * Shows which technologies each NFC tag brought near the device reports, while this screen is in
 * the foreground. onResume routes NDEF tags of any MIME type and tags with one of six listed
 * technologies back to this activity through onNewIntent, and onPause stops that. Each detection
 * rewrites the text view and switches the background shade. In Repeat mode the tag is kept and
 * closed 600 ms later through AlmeroINfcTag on the handler; onPause cancels that close. A context
 * menu opens three other test screens by class name.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroINfcTag;

import java.util.StringTokenizer;

public class NfcControlTest extends Activity implements RadioGroup.OnCheckedChangeListener{
	private static final String TAG = "testmenu_nfc_control";
	private NfcAdapter mAdapter;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	private PendingIntent mPendingIntent;
	protected TextView mCont, mContextMenu;
	private RadioGroup mRdoGrp;
	private RadioButton mNormalRdo, mRepeatRdo;
	private String mModelName;
	private boolean IsEnabled;
	/**
	 * Alternates between 1 and 0 so each new tag switches the background shade.
	 */
	private int bgColorsIdx=0;
	private Tag mTag = null;
	private boolean mUseDetectRepeat = false;

	private Handler mNfcHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage(xxx) " + msg.what);
			switch (msg.what) {
			case 1:
				try {
					// mTag is cleared in finally, so the tag is dropped even when the close call
					// throws.
					AlmeroINfcTag.close(mTag.getTagService(), mTag.getServiceHandle());
				} catch (RemoteException e) {
					e.printStackTrace();
				} finally {
					mTag = null;
				}
				break;
			}
		}
	};	
	
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.nfc_ctrl_test);

		mCont = (TextView) findViewById(R.id.contentTview);
		mCont.setBackgroundColor(Color.BLACK);
		mCont.setTextColor(ColorStateList.valueOf(0xffff0000));
		mCont.setText("Start !!!");

		mRdoGrp = (RadioGroup) findViewById(R.id.rdoGrp);
		mNormalRdo = (RadioButton) findViewById(R.id.rdoNormal);
		mNormalRdo.setText("Normal");
		mRepeatRdo = (RadioButton) findViewById(R.id.rdoRepeat);
		mRepeatRdo.setText("Repeat");

		mRdoGrp.check(R.id.rdoNormal);
		mRdoGrp.setOnCheckedChangeListener(this);

		mContextMenu = (TextView) findViewById(R.id.contextTview);
		mContextMenu.setBackgroundColor(Color.BLACK);
		registerForContextMenu(mContextMenu);

		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// Without an adapter the mode selector is hidden and only "Fail !!!" is shown.
		if (mAdapter == null) {
			Log.d(TAG, "This device not support NFC");
			mRdoGrp.setVisibility(View.GONE);
			findViewById(R.id.lineVv).setVisibility(View.GONE);
			mCont.setTextColor(ColorStateList.valueOf(0xffff6445));
			mCont.setText("Fail !!!");
		} else {
			IsEnabled = mAdapter.isEnabled();
			if (!IsEnabled) {
				mAdapter.enable();
			}

			// SINGLE_TOP makes a detected tag reach this running instance through onNewIntent
			// instead of starting a new one.
			mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			try {
				ndef.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new RuntimeException("fail", e);
			}
			mFilters = new IntentFilter[] {
					ndef, };
			// Each inner array is one alternative that a tag must fully match, so having any one
			// of these six technologies is enough.
			mTechLists = new String[][] { new String[] { MifareUltralight.class.getName() }, new String[] { MifareClassic.class.getName() }, new String[] { NfcA.class.getName() }, new String[] { NfcB.class.getName() }, new String[] { NfcF.class.getName() }, new String[] { NfcV.class.getName() } };
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mUseDetectRepeat = checkedId == R.id.rdoRepeat;
		Log.d(TAG, "onCheckedChanged mUseDetectRepeat:" + mUseDetectRepeat);
	}

	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			// Foreground dispatch is active only between onResume and onPause.
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		}
	}

	public void onNewIntent(Intent intent) {
		if (intent == null) {
			mTag = null;
			return;
		}

		Tag taged = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		String str = taged.toString();
		String name = " ";
		Log.d(TAG, "TagDetected: str:" + str);
		// Keeps the text after the last '[' and removes ']' and the package prefix, so
		// "...[android.nfc.tech.NfcA, android.nfc.tech.Ndef]" becomes "NfcA, Ndef".
		str = str.substring(str.lastIndexOf("[") + 1).replace("]","").replace("android.nfc.tech.","");
		Log.d(TAG, "TagDetected: str2:" + str);
		final StringTokenizer st = new StringTokenizer(str, ", ");
		final int size = st.countTokens();

		bgColorsIdx++;
		if (bgColorsIdx % 2 == 1) {
			mCont.setBackgroundColor(Color.rgb(60, 60, 60));
			mContextMenu.setBackgroundColor(Color.rgb(60, 60, 60));
		} else {
			mCont.setBackgroundColor(Color.BLACK);
			mContextMenu.setBackgroundColor(Color.BLACK);
			bgColorsIdx = 0;
		}

		mCont.setTextColor(Color.WHITE);
		mCont.setText("");
		while (st.hasMoreTokens()) {
			str = st.nextToken();
			try {
				// A numeric token is shown as the name from getTagTypeName; the parse fails on
				// technology names, and those are shown as they are.
				int tech = Integer.parseInt(str);
				str = getTagTypeName(tech);

				mCont.append(str);
			} catch (Exception e) {
				mCont.append(str);
			}
			mCont.append("\n");
		}

		Log.d(TAG, "TagDetected: " + name);

		// Only Repeat mode keeps the tag and schedules the delayed close in message 1.
		if (mUseDetectRepeat) {
			mTag = taged;
			mNfcHandler.sendEmptyMessageDelayed(1, 600);
		}
	}

	public void onPause() {
		super.onPause();
		// Cancelling the pending close before mTag is cleared keeps the handler from using the
		// dropped tag.
		mNfcHandler.removeMessages(1);
		if (mAdapter != null)
			mAdapter.disableForegroundDispatch(this);
		mTag = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!IsEnabled) {
		}
		finish();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = new Intent();
		boolean rc = true;
		switch (item.getItemId()) {
		// Item ids match those added in onCreateContextMenu.
		case 1:
			intent.setClassName("com.almero.app.test_menu",
					"com.almero.app.test_menu.apps.NfcControlChipInfo");
			startActivity(intent);
			break;
		case 2:
			intent.setClassName("com.almero.app.test_menu",
					"com.almero.app.test_menu.apps.NfcControlReadEEData");
			startActivity(intent);
			break;
		case 3:
			intent.setClassName("com.almero.app.test_menu",
					"com.almero.app.test_menu.apps.NfcControlUserLog");
			startActivity(intent);
			break;
		default:
			rc = super.onContextItemSelected(item);
			break;
		}
		return rc;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

                // The EEPROM item is added only when a system property matches one model name; the
                // other two items are always added.
                mModelName = SystemProperties.get("ro.product.sys_name");
                if ( mModelName.equalsIgnoreCase("ef56s") )
		    menu.add(0, 2, 0, "Read EEPROM");
		menu.add(0, 1, 0, "Chip Info");
		menu.add(0, 3, 0, "Usermode Log");
	}

	/**
	 * Maps the codes 1 to 9 to names; any other value gives an empty string.
	 */
	public String getTagTypeName(int tech) {
		String recvStr = "";
		switch (tech) {
		case 1:
			recvStr += "NFC_A";
			break;
		case 2:
			recvStr += "NFC_B";
			break;
		case 3:
			recvStr += "ISO_DEP";
			break;
		case 4:
			recvStr += "NFC_F";
			break;
		case 5:
			recvStr += "NFC_V";
			break;
		case 6:
			recvStr += "NDEF";
			break;
		case 7:
			recvStr += "NDEF_FORMATABLE";
			break;
		case 8:
			recvStr += "MIFARE_CLASSIC";
			break;
		case 9:
			recvStr += "MIFARE_ULTRALIGHT";
			break;
		}
		return recvStr;
	}
}
