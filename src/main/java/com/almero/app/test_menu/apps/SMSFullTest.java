/*
 * On a fill tap, parses the entered target and inserts read inbox messages until the inbox reaches
 * it. It then shows the inbox count, queried afresh from the provider. Each body is numbered one
 * past its zero-based loop index, so an inbox of 3 filled to 5 gets bodies numbered 4 and 5.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.app.test_menu.R;

/**
 * Fills the SMS inbox with test messages up to the count the tester enters, and shows how many
 * messages the inbox holds.
 */
public class SMSFullTest extends Activity
{
	private EditText mCountEdit;
	private TextView mCountText;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsfulltest);

		mCountEdit = (EditText) findViewById(R.id.sms_count);
		mCountText = (TextView) findViewById(R.id.text_cnt);
		findViewById(R.id.btn_fill).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int target;
				try {
					target = Integer.parseInt(mCountEdit.getText().toString());
				} catch (NumberFormatException e) {
					// Empty or non-numeric input does nothing, and the shown count stays as it
					// was.
					return;
				}
				// The inbox count is read once before the loop; a target at or below it, or a
				// negative one, inserts nothing.
				for (int i = getInboxCount(); i < target; i++)
				{
					ContentValues values = new ContentValues();
					values.put(Telephony.Sms.ADDRESS, "0000");
					values.put(Telephony.Sms.BODY, "SMS Full Test " + (i + 1));
					values.put(Telephony.Sms.DATE, System.currentTimeMillis());
					values.put(Telephony.Sms.READ, 1);
					getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
				}
				showCount();
			}
		});
		showCount();
	}

	private int getInboxCount()
	{
		Cursor c = getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
				new String[] { Telephony.Sms._ID }, null, null, null);
		// A null cursor is counted as zero messages.
		if (c == null)
			return 0;
		int count = c.getCount();
		c.close();
		return count;
	}

	private void showCount()
	{
		mCountText.setText("SMS Count : " + getInboxCount());
	}
}
