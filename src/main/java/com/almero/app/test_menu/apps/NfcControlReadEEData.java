/*
 * Keeps a list of four-character addresses, lets the user check some of them, builds a read
 * request from the checked ones and shows each requested line formatted as a read result. The list
 * is stored as newline-separated text in a private file: loadCfg fills it in onCreate and saveCfg
 * writes it back in onPause. The Read handler builds mStrSend, disables the widgets, sets mStaus
 * to 0 and calls loadResult, which passes the request text to displayMsg and enables the widgets
 * again. A delayed handler message can run loadResult again; loadResult and onDestroy remove it.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.test_menu.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class NfcControlReadEEData extends Activity {
	private Button mDefaultBtn, mReadBtn, mRemoveBtn, mAddBtn, mChkAllBtn, mUnchkAllBtn;

	private TextView mResultTxt;
	private EditText mAddressEdt;
	private NfcAdapter mNfcAdapter;
	private String mStrAddress;
	/**
	 * Request text built by the Read handler; loadCfg also uses it as a scratch buffer and sets it
	 * to null when the file is missing or empty, so Read resets it to "" before building.
	 */
	private String mStrSend = "";
	private String mStrRecv = "";
	/**
	 * Selects the format displayMsg uses: 0 for read lines, 1 for write lines, and any other value
	 * for a single failure line; it starts at 2 and the Read handler sets it to 0.
	 */
	private int mStaus;
	/**
	 * Records whether NFC was already on when the screen opened.
	 */
	private boolean IsEnabled = false;
	private ListView mlistView;

	private ArrayList<String> mArraylist = new ArrayList<String>();
	private ArrayAdapter<String> mListAdapter;

	/**
	 * Addresses the List button loads, replacing whatever the list held.
	 */
	private static final String default_addr[] = { "9BD1", "9E74", "9E7D",
			"9F28", "9EAA", "9800", "9923", "9B4E", "9C5C", "9C5D", "9EB1",
			"9EB0" };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_read_eedata);

		mDefaultBtn = (Button) findViewById(R.id.default_btn);
		mDefaultBtn.setText("List");

		mReadBtn = (Button) findViewById(R.id.read_btn);
		mReadBtn.setText("Read");

		mRemoveBtn = (Button) findViewById(R.id.remove_btn);
		mRemoveBtn.setText("Delete");

		mAddBtn = (Button) findViewById(R.id.add_btn);
		mAddBtn.setText("Add");

		mChkAllBtn = (Button) findViewById(R.id.chk_all_btn);
		mChkAllBtn.setText("All");

		mUnchkAllBtn = (Button) findViewById(R.id.unchk_all_btn);
		mUnchkAllBtn.setText("None");

		mAddressEdt = (EditText) findViewById(R.id.address_edt);
		mResultTxt = (TextView) findViewById(R.id.result_txt);

		mStaus = 2;

		mlistView = (ListView) findViewById(R.id.list);
		mListAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, mArraylist);
		mlistView.setAdapter(mListAdapter);
		mlistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// The saved list is loaded before the adapter check, so it is shown even on a device
		// without NFC.
		loadCfg();
		if (!mListAdapter.isEmpty()) {
			mListAdapter.notifyDataSetChanged();
		}

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Without an adapter every control is disabled, so no handler can build a request or reach
		// loadResult.
		if (mNfcAdapter == null) {
			mResultTxt.setText("Error!!! NFC Adapter is Null.");
			mAddressEdt.setEnabled(false);
			mDefaultBtn.setEnabled(false);
			mReadBtn.setEnabled(false);
			mRemoveBtn.setEnabled(false);
			mAddBtn.setEnabled(false);
			mChkAllBtn.setEnabled(false);
			mUnchkAllBtn.setEnabled(false);
		} else {
			IsEnabled = mNfcAdapter.isEnabled();
			if (!IsEnabled) {
				// Asks for NFC to be turned on; the earlier state stays in IsEnabled.
				mNfcAdapter.enable();
			}
		}

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				String selectedText = mArraylist.get(position);
				mAddressEdt.setText(selectedText);
			}
		});

		mDefaultBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// List replaces the entries rather than appending; checked positions are kept and
				// now refer to the default entries.
				mArraylist.clear();
				for (int i = 0; i < default_addr.length; i++) {
					String str = default_addr[i];
					mArraylist.add(str);
				}
				mListAdapter.notifyDataSetChanged();
			}
		});

		mReadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mlistView.getCount() <= 0) {
					Toast.makeText(NfcControlReadEEData.this, "List empty!!!",
							Toast.LENGTH_SHORT).show();
					return;
				}

				mStrSend = "";
				mStrRecv = "";
				// After an item is unchecked the array can still hold its position mapped to
				// false, so a non-zero size does not prove anything is checked; the length test
				// below catches that case.
				SparseBooleanArray check = mlistView.getCheckedItemPositions();
				if (check.size() == 0) {
					Toast.makeText(NfcControlReadEEData.this, "Not checked!!!",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// j counts only checked rows and becomes the two-digit field after "00,". Checking
				// 9BD1 and 9E7D gives "R\n9BD1=00,00\n9E7D=00,01"; the eleventh checked row gets
				// "=00,10".
				for (int i = 0, j = 0; i < mlistView.getCount(); i++) {
					if (check.get(i)) {
						if (j == 0) {
							/* first case */
							mStrSend = "R\n"
									+ mlistView.getItemAtPosition(i).toString()
									+ "=00,00";
						} else if ((j > 0) && (j < 10)) {
							mStrSend = mStrSend
									+ "\n"
									+ mlistView.getItemAtPosition(i).toString()
									+ "=00,0" + j;
						} else if (j >= 10) {
							mStrSend = mStrSend
									+ "\n"
									+ mlistView.getItemAtPosition(i).toString()
									+ "=00," + j;
						}
						j++;
					}
				}
				if (mStrSend.length() == 0) {
					Toast.makeText(NfcControlReadEEData.this, "Not checked!!!",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The widgets stay disabled until loadResult enables them again.
				enableWidgets(false);
				mStaus = 0;
				loadResult();
			}
		});

		mAddBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any four characters pass; they are stored in upper case, and an address already
				// in the list is added again.
				if (mAddressEdt.length() != 4) {
					Toast.makeText(NfcControlReadEEData.this,
							"Fill Address..4bytes (ex : 9E74)",
							Toast.LENGTH_SHORT).show();
				} else {
					mStrAddress = mAddressEdt.getText().toString().toUpperCase();
					String str = mStrAddress;
					mArraylist.add(str);
					mListAdapter.notifyDataSetChanged();
					Toast toast = Toast.makeText(NfcControlReadEEData.this,
							"Added : " + str, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		mRemoveBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mlistView.getCount() <= 0) {
					Toast.makeText(NfcControlReadEEData.this, "List empty!!!",
							Toast.LENGTH_SHORT).show();
				} else {
					SparseBooleanArray check = mlistView
							.getCheckedItemPositions();
					if (check.size() == 0) {
						Toast.makeText(NfcControlReadEEData.this,
								"Not checked!!!", Toast.LENGTH_SHORT).show();
					} else {
						// Removing from the end keeps the indexes of rows not yet visited valid.
						for (int i = mlistView.getCount() - 1; i >= 0; i--) {
							if (check.get(i)) {
								mArraylist.remove(i);
							}
						}
						// Clearing the choices stops the old checked positions from marking the
						// rows that moved into them.
						mlistView.clearChoices();
						mListAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		mChkAllBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < mlistView.getCount(); i++) {
					mlistView.setItemChecked(i, true);
				}
			}
		});

		mUnchkAllBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < mlistView.getCount(); i++) {
					mlistView.setItemChecked(i, false);
				}
			}
		});
	}

	protected void onPause() {
		// Saving here means edits made on this screen survive when it is left or destroyed.
		saveCfg();
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending MSG_READ_EEDATA (value 2) so loadResult does not run after the activity
		// is gone.
		mNfcHandler.removeMessages(2);
	}

	/**
	 * Joins the rows with "\n" and no trailing newline, overwriting the file each time; an empty
	 * list writes an empty file, which loadCfg reads as no entries.
	 */
	public void saveCfg() {
		FileOutputStream fos = null;
		String str = "";
		int i, end;

		end = mlistView.getCount();

		for (i = 0; i < end; i++) {
			if (i == 0) {
				str = mlistView.getItemAtPosition(i).toString();
			} else {
				str = str + "\n" + mlistView.getItemAtPosition(i).toString();
			}
		}

		try {
			fos = openFileOutput("nfc_cfg.xml", Context.MODE_PRIVATE);
			fos.write(str.getBytes());
		} catch (IOException ie) {
			// If the write fails, the error text is shown and the stored list keeps its previous
			// content.
			Toast.makeText(this, ie.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (fos != null) {
					fos.close();
	    		}
			} catch (Exception ignored) {
	    		}
		}
	}

	/**
	 * Reads the file in 2048-byte chunks and replaces the list with its lines; if the file cannot
	 * be opened, the list is left as it was.
	 */
	public void loadCfg() {
		FileInputStream fis = null;
		StringBuffer sbAll = new StringBuffer();
		byte[] b = new byte[1024 * 2];
		int n = 0;
		int readCnt = 0;
		String[] strAry;
		int i;

		try {
			fis = openFileInput("nfc_cfg.xml");

			// The zero fill lets the text be cut at readCnt below, so for a file that fits in one
			// read the unused tail of the buffer is dropped.
			Arrays.fill(b, (byte) 0);
			while ((n = fis.read(b)) != -1) {
				sbAll.append(new String(b));
				readCnt += n;
			}

			mArraylist.clear();

			if (readCnt > 0) {
				mStrSend = sbAll.substring(0, readCnt);

				// split drops trailing empty strings, but an empty line inside the text becomes an
				// empty row.
				strAry = mStrSend.split("\n");

				for (i = 0; i < strAry.length; i++)
					mArraylist.add(strAry[i]);

				mListAdapter.notifyDataSetChanged();
			} else
				mStrSend = null;
		} catch (IOException ie) {
			mStrSend = null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
	    		}
			} catch (Exception ignored) {
	    		}
		}
	}

	private static final int MSG_READ_EEDATA = 2;
	/**
	 * Re-runs loadResult when the delayed MSG_READ_EEDATA arrives.
	 */
	private Handler mNfcHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_READ_EEDATA:
				loadResult();
				break;
			}
		}
	};

	private void enableWidgets(boolean bEnable) {
		mAddressEdt.setEnabled(bEnable);
		mRemoveBtn.setEnabled(bEnable);
		mDefaultBtn.setEnabled(bEnable);
		mReadBtn.setEnabled(bEnable);
		mAddBtn.setEnabled(bEnable);
		mChkAllBtn.setEnabled(bEnable);
		mUnchkAllBtn.setEnabled(bEnable);
	}

	/**
	 * Splits each line on '=', '@' or ','; three parts are read as address, value and code, and an
	 * '@' at index 7 selects the success form. For "9BD1=00,00" the parts are 9BD1, 00, 00 and
	 * index 7 holds ',', giving "READ =>9BD1, Fail!!! = [0x00]".
	 */
	private void displayMsg(String str) {
		if (mStaus == 1) {
			mResultTxt.setText("");

			String[] strAry = str.split("\n");
			String[] subStr;

			for (int i = 0; i < strAry.length; i++) {
				subStr = strAry[i].split("[=@,]");
				if (subStr.length == 3) {
					if (strAry[i].charAt(7) == '@')
						mResultTxt.append("WRITE => (" + subStr[0] + "="
								+ subStr[1] + "), Result = [0x" + subStr[2]
								+ "]" + "\n");
					else
						mResultTxt.append("WRITE => (" + subStr[0] + "="
								+ subStr[1] + "), Fail!!! [0x" + subStr[2]
								+ "]" + "\n");
				} else
					mResultTxt.append("WRITE => (" + subStr[0] + ") Fail!!!"
							+ "\n");
			}
		} else if (mStaus == 0) {
			mResultTxt.setText("");

			String[] strAry = str.split("\n");
			String[] subStr;

			for (int i = 0; i < strAry.length; i++) {
				subStr = strAry[i].split("[=@,]");
				if (subStr.length == 3) {
					if (strAry[i].charAt(7) == '@')
						mResultTxt.append("READ =>" + subStr[0]
								+ ", Result = [0x" + subStr[2] + "]" + "\n");
					else
						mResultTxt.append("READ =>" + subStr[0]
								+ ", Fail!!! = [0x" + subStr[2] + "]" + "\n");
				} else
					mResultTxt.append("READ =>" + subStr[0] + " Fail!!!" + "\n");
			}
		} else
			mResultTxt.setText("Fail !!!\n");
	}

	/**
	 * Expects mStrSend to begin with the two characters "R\n", which substring(2) removes before
	 * the text is shown. A timeout message is posted first and removed once a result is displayed.
	 * The branch that reads recvBuf takes a code from its first byte; code 0 with more than three
	 * bytes shows the text from byte 3 on, and anything else shows the request text.
	 */
	private void loadResult() {
		if (mNfcAdapter != null) {
			/* no command is sent to the chip: the status stays 0 and the request is shown as the result */
			int status = 0;
			byte[] recvBuf = null;

			mStrSend.getBytes();
			String sendTmpBuf = mStrSend.substring(2, mStrSend.length());

			// If nothing removes it, the message runs loadResult again after 100 seconds.
			mNfcHandler.sendEmptyMessageDelayed(MSG_READ_EEDATA, 100 * 1000);
			if (status == 0) {
				displayMsg(sendTmpBuf);
				enableWidgets(true);
				mNfcHandler.removeMessages(MSG_READ_EEDATA);
			} else {
				int ret = recvBuf[0];
				if (ret == -1) {
					ret = recvBuf[0];
					if (status == 0) {
						displayMsg(sendTmpBuf);
						enableWidgets(true);
						mNfcHandler.removeMessages(MSG_READ_EEDATA);
						return;
					}
				}

				mNfcHandler.removeMessages(MSG_READ_EEDATA);
				if (ret == 0 && recvBuf.length > 3) {
					mStrRecv = new String(recvBuf, 3, recvBuf.length - 3);
					displayMsg(mStrRecv);
				} else {
					displayMsg(sendTmpBuf);
				}
				enableWidgets(true);
			}
		}
	}
}
