/*
 * Shows a table of software reset counters read from ResetTest, one label and count per row. The
 * table is built in onResume and emptied in onPause, so each return to the screen reads fresh
 * counts without stacking duplicate rows. Which rows appear depends on the ro.product.device
 * system property, compared ignoring case.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.device.sysreset.ResetTest;

public class ResetCountInfo extends Activity {
	private TableLayout mTableLayout;
	private ResetTest m_ResetTest = new ResetTest();
	public String mModelName;
	
	/**
	 * Rows are added in call order, and the code passed to GetSwResetCount picks each counter.
	 */
	private void ShowSWResetInfo()
	{
		mModelName = SystemProperties.get("ro.product.device");
		mTableLayout = (TableLayout)findViewById(R.id.reset_table);
		mTableLayout.setStretchAllColumns(true);
		
		AddTextView( "Restart Status" , m_ResetTest.GetSwResetCount( 0));
		AddTextView("  1.Kernel", m_ResetTest.GetSwResetCount(10));

		// For these three devices, FS and data mount errors are numbered top-level entries and an
		// UNK row is added. Other devices show them as sub-entries under Kernel and have no UNK
		// row.
		if(mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62L")) {
			AddTextView("  2.FS", m_ResetTest.GetSwResetCount(11));
			AddTextView("  3.DATA MOUNT ERR", m_ResetTest.GetSwResetCount(12));
			AddTextView("  4.Watchdog", m_ResetTest.GetSwResetCount(20));
			AddTextView("  5.Modem", m_ResetTest.GetSwResetCount(30));
			AddTextView("  6.RIVA", m_ResetTest.GetSwResetCount(43));
			AddTextView("  7.ADSP", m_ResetTest.GetSwResetCount(46));
			AddTextView("  8.ABN", m_ResetTest.GetSwResetCount(98));
			AddTextView("  9.UNK", m_ResetTest.GetSwResetCount(99));
		} else {
			AddTextView("      (1) FS", m_ResetTest.GetSwResetCount(11));
			AddTextView("      (2) DATA MOUNT ERR", m_ResetTest.GetSwResetCount(12));
			AddTextView("  2.Watchdog", m_ResetTest.GetSwResetCount(20));
			AddTextView("  3.Modem", m_ResetTest.GetSwResetCount(30));
			AddTextView("  4.RIVA", m_ResetTest.GetSwResetCount(43));
			AddTextView("  5.ADSP", m_ResetTest.GetSwResetCount(46));
			AddTextView("  6.ABN", m_ResetTest.GetSwResetCount(98));
		}

		
		AddTextView( -1 ) ;  //빈줄 추가용 
		AddTextView( "Frameworks Status" , m_ResetTest.GetSwResetCount(80));
		AddTextView("  1. Android Frameworks", m_ResetTest.GetSwResetCount(81));
		AddTextView("  2. WCNSS Subsystem", m_ResetTest.GetSwResetCount(83));

		// The modem subsystem row is shown only for these three devices.
		if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
			AddTextView("  3. Modem Subsystem", m_ResetTest.GetSwResetCount(84));
		}
	}
	
	/**
	 * Adds a row with an empty label; passing -1 makes it a blank spacer row.
	 */
	private void AddTextView( int iConut )
	{
		AddTextView("", iConut ) ;
	}
	
	/**
	 * Each row holds a white label and a right-aligned red count, both with a 15-pixel top margin.
	 * A count of -1 is shown as empty text, so a counter that really held -1 would also appear
	 * blank.
	 */
	private void AddTextView(String lString, int iConut)
	{
		TableRow lTableRow = new TableRow(this);
		lTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
		lTableRow.setOrientation(TableRow.HORIZONTAL);
		mTableLayout.addView(lTableRow);
		
		TableRow.LayoutParams lLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
		lLayoutParams.setMargins(0, 15, 0, 0);
		TextView lLastResetType = new TextView(this);
		lLastResetType.setText( lString );
		lLastResetType.setTextColor(Color.parseColor("#ffffff"));
		lTableRow.addView(lLastResetType, lLayoutParams);

		TextView lResetCount = new TextView(this);
		lResetCount.setGravity(Gravity.RIGHT);
		lResetCount.setTextColor(Color.parseColor("#ff0000"));
		if (-1 != iConut )
		{
			lResetCount.setText(""+ iConut);
		}
		else
		{
			lResetCount.setText( "" );
		}
		lTableRow.addView(lResetCount, lLayoutParams);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.silentpwconttest_dialog);
	}

	@Override
	public void onResume() {
		super.onResume();
		ShowSWResetInfo();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing here pairs with the rebuild in onResume, which also looks up the table again.
		mTableLayout.removeAllViews();
	}
}
