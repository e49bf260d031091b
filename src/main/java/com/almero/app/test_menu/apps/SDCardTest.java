/*
 * Runs a one-time check of the second external storage when the activity is created. It checks the
 * mount state, shows the total size, then creates, writes, closes, checks and deletes a temporary
 * file, writing Ok or Fail for each step into eight text views. The outcome is kept in result,
 * which becomes 1 only when the delete succeeds. That value is passed to Sky_access_nand and
 * mapped to RESULT_OK or RESULT_CANCELED. The activity then closes itself three seconds later,
 * unless Back ends it first with RESULT_CANCELED.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroEnvironment;
import com.almero.test.Sky_access_nand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class SDCardTest extends Activity{
	
	/**
	 * Stays 0 on every failure path, including swallowed exceptions, and is set to 1 only after
	 * the temporary file is deleted. It is read once, at the end of onCreate.
	 */
	private int result = 0;
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdcardtest);

		TextView tvMount = (TextView)this.findViewById(R.id.Textview1);
		TextView tvSize = (TextView)this.findViewById(R.id.Textview2);
		TextView tvOpen = (TextView)this.findViewById(R.id.Textview3);
		TextView tvWrite = (TextView)this.findViewById(R.id.Textview4);
		TextView tvClose = (TextView)this.findViewById(R.id.Textview5);
		TextView tvName = (TextView)this.findViewById(R.id.Textview6);
		TextView tvRemove = (TextView)this.findViewById(R.id.Textview7);
		TextView tvUnmount = (TextView)this.findViewById(R.id.Textview8);
	
		// Only an exact match with MEDIA_MOUNTED runs the file steps. Any other state takes the
		// failure branch, which marks every step Fail but Unmount as Ok.
		String status = AlmeroEnvironment.get2ndExternalStorageState();
		
		Log.e("SDCARDTest", "SDCARD Test start");
		
		if (status.equals(Environment.MEDIA_MOUNTED)) 
		{
			tvMount.setText("Mount : Ok");
			tvUnmount.setText("Unmount : N/A");
			
			Log.e("SDCARDTest", "SDCARD mount OK start");			
			
			try
			{
				File path = AlmeroEnvironment.get2ndExternalStorageDirectory();
				// Total bytes are block count times block size, both longs. For example, 1,000,000
				// blocks of 4096 bytes give 4,096,000,000 bytes, which formatSize turns into a
				// readable unit. If StatFs throws IllegalArgumentException, the size label is left
				// unchanged and the file test still runs.
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				tvSize.setText("Total Size : " + formatSize(totalBlocks * blockSize));
			}
			catch ( IllegalArgumentException e ) 
			{	
			}
			
			
			try
			{
				File newFile = new File(AlmeroEnvironment.get2ndExternalStorageDirectory().getPath(), "sdcardtest.tmp");
				// createNewFile returns false if sdcardtest.tmp already exists, so a leftover file
				// makes every file step read Fail and result stay 0. An IOException anywhere in
				// this block is swallowed, which keeps the labels already set and leaves result at
				// 0.
				if ( newFile.createNewFile()  ) {
					
					Log.e("SDCARDTest", "sdcard test file is created!");
					
					FileOutputStream fos = new FileOutputStream(newFile);
					if ( fos != null )
					{
						tvOpen.setText("Open : Ok");
						OutputStreamWriter osw = new OutputStreamWriter(fos);
						if ( osw != null )
						{	
							osw.write("test");
							osw.flush();
							tvWrite.setText("Write : Ok");
							
							osw.close();
							fos.close();
							tvClose.setText("Close : OK");
							
							// Only confirms that the file is still present after both streams are
							// closed.
							if ( newFile.exists() ) {
								tvName.setText("Name : Ok");
								if ( newFile.delete() ) {
									tvRemove.setText("Remove : Ok");
									result = 1;
								}
								else {
									tvRemove.setText("Remove : Fail");
								}
								
							}
							else {
								tvName.setText("Name : Fail");
								tvRemove.setText("Remove : Fail");
								tvUnmount.setText("Unmount : N/A");
							}
						}
						else
						{
							tvWrite.setText("Write : Fail");
							tvClose.setText("Close : Fail");
							tvName.setText("Name : Fail");
							tvRemove.setText("Remove : Fail");
							tvUnmount.setText("Unmount : N/A");
						}
					}
					else
					{
						tvOpen.setText("Open : Fail");
						tvWrite.setText("Write : Fail");
						tvClose.setText("Close : Fail");
						tvName.setText("Name : Fail");
						tvRemove.setText("Remove : Fail");
						tvUnmount.setText("Unmount : N/A");
					}
				}
				else
				{
					Log.e("SDCARDTest", "sdcard test file is not created!");
					
					tvOpen.setText("Open : Fail");
					tvWrite.setText("Write : Fail");
					tvClose.setText("Close : Fail");
					tvName.setText("Name : Fail");
					tvRemove.setText("Remove : Fail");
					tvUnmount.setText("Unmount : N/A");
				}
			}
			catch (IOException e )
			{
			}	
		}
		else
		{
			Log.e("SDCARDTest", "SDCARD mount fail");
			
			tvMount.setText("Mount : Fail");
			tvOpen.setText("Open : Fail");
			tvWrite.setText("Write : Fail");
			tvClose.setText("Close : Fail");
			tvName.setText("Name : Fail");
			tvRemove.setText("Remove : Fail");
			tvUnmount.setText("Unmount : Ok");
		}
		
		Log.e("SDCARDTest", "SDCARD Test end");
		
		Sky_access_nand mSky_accessnand = new Sky_access_nand();
		// Called on every path, including mount failure, so 0 is passed whenever the delete did
		// not succeed.
		mSky_accessnand.Access_nand_int_value(0x10007001, 0x6, result);
		
		Uri data = Uri.parse("content://SD Card Test Result!!");
		Intent Int_ret = new Intent(null, data);
		
		// The data URI is the same either way; only result 1 gives RESULT_OK.
		if(result == 1)
		{
			setResult(RESULT_OK, Int_ret);
		}
		else
		{
			setResult(RESULT_CANCELED, Int_ret);
		}
		
		Handler mHandler = new Handler();
	    // The 3000 ms delay keeps the per-step labels visible before finish returns the result set
	    // above.
	    mHandler.postDelayed(new Runnable() {
	        public void run() 
	        {
				SDCardTest.this.finish();
			}
	    }, 3000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);  
	}
	
	private String formatSize(long size) {
		return Formatter.formatFileSize(this, size);
	}
	
	/**
	 * Returning true consumes every key, so no key reaches super. Only Back acts: it replaces the
	 * earlier result with RESULT_CANCELED and finishes at once.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				{
					Uri data = Uri.parse("content://SDCard Cancel!!");
					Intent result = new Intent(null, data);
					
					setResult(RESULT_CANCELED, result);
					finish();
				}
				break;
		}	
		return true;
	}
}
