/*
 * Reads the download history once on create through Sky_dload and shows it as text.
 * InitDloadHistory gives the entry count, and GetDloadHistory(i) gives each entry, joined in index
 * order. The counts -1, -2 and -3 select a fixed message instead.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_dload;

public class DownloadHistoryTest extends Activity {
		private Sky_dload mSky_dload = new Sky_dload();
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.downloadhistorytest);
			
			int DownloadCnt = mSky_dload.InitDloadHistory();
			Log.d("DownloadHistoryTest", "Get Download Count:" + DownloadCnt);
			
			String Text = "";
			// Zero gets its own text; it then also reaches the else branch below, whose loop runs
			// no times.
			if(DownloadCnt==0)
			{
				Text = Text + "Error or Empty.";
			}
			
			if(DownloadCnt==-1)
			{
				Text = Text + "This phone is SMT version.";
			}
			else if(DownloadCnt==-2)
			{
				Text = Text + "Old version history is detected. So, All download history was deleted. If you download again, except for SMT information you can see new version history.";
			}
			else if(DownloadCnt==-3)
			{
				Text = Text + "PDL History version is changed. So, All download history is deleted. But SMT information is maintained.";
			}
			else
			{
				// A negative count outside -1 to -3 also lands here; the loop runs no times and
				// the text stays empty.
				for(int i=0; i<DownloadCnt; i++)
					Text = Text + mSky_dload.GetDloadHistory(i);
			}
			
			Log.d("DownloadHistoryTest", Text);
			
			TextView DownloadCntText = (TextView)findViewById(R.id.text_cnt);
			DownloadCntText.setText(Text);
		}
}
