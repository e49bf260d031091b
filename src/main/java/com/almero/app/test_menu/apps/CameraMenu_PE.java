/*
 * Lists camera test entries found through an intent query, marks each tapped row as tested, and
 * controls the flash for two entries. Rows at ids flash_menu and flash_movie_menu drive the camera
 * flash directly, and every other row opens its activity. The camera is opened on first use and
 * released before another activity starts, and on stop, HOME or BACK. Selection state comes in
 * through the launching intent's extras. The BACK key writes it back as the activity result.
 */
package com.almero.app.test_menu.apps;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraMenu_PE extends ListActivity {
	/**
	 * Compares two list entries by their "title" value using the default-locale Collator.
	 */
	private static final Comparator<Map>    sDisplayNameComparator = new Comparator<Map>() {
		private final Collator collator = Collator.getInstance();
		public int compare(Map map1, Map map2) {
			return collator.compare(map1.get("title"), map2.get("title"));
		}
	};

	/**
	 * Static selection state: nSelIndex[i] == 1 marks row i as tested, and nSelNum counts the
	 * marked rows.
	 */
	private static int		nSelNum;
	private static int[]	nSelIndex;
	private TestAdapter		mAdapter;
	/**
	 * Set to 1 only once every row has been tapped, and returned to the caller on BACK.
	 */
	private static int nTestComplete;
	private Intent mIntent;

	private int before_index = 100;
	private Vibrator vib;
	private int vibOn;
	public String mModelName;

	/**
	 * Its parity picks the result of a repeated flash tap while the camera is open: even turns the
	 * torch on and odd turns it off.
	 */
	private static int mFlashCnt = 0;
	/**
	 * These are compared with the row id in onListItemClick, so rows 0 and 1 are the flash and
	 * movie-flash entries.
	 */
	private static int flash_menu;
	private static int flash_movie_menu;
	private Camera mCamera = null;
	private Camera.Parameters mCameraParams = null;
	Sky_access_nand mSky_accessnand = new Sky_access_nand();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIntent = getIntent();
		// The caller must pass an array with at least as many slots as there are list rows,
		// because the loop below indexes it by row.
		nSelIndex = mIntent.getIntArrayExtra("nSelIndex");
		nSelNum = mIntent.getIntExtra("nSelNum", 0);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		String path = getIntent().getStringExtra("com.example.android.apis.Path");
		// An empty path means the top level, so getData keeps every label.
		if (path == null) {
			path = "";
		}


		mAdapter = new TestAdapter(this, getData(path), R.layout.functest_menu,
				new String[] {"title"}, new int[] {R.id.text1});	

		setListAdapter(mAdapter);
		getListView().setTextFilterEnabled(true);

		// Restores blue text for rows that were tested in an earlier visit.
		for(int i=0; i<this.getListView().getCount(); i++) {
			if(nSelIndex[i] == 1)
				mAdapter.setCheck(i, true);
		}

		setEnableHoldKey(0);

		vibOn =0;

		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mModelName = SystemProperties.get("ro.build.product");
		if(mModelName == null) mModelName = "UNKNOWN";

		flash_menu = 0;
		flash_movie_menu = 1;
	}

    /**
     * Builds the row maps from activities that match the test action and category. Each label is
     * treated as a "/"-separated path relative to prefix: a label one level deeper becomes a
     * direct activity entry, and a deeper one becomes a single browse entry for its next segment.
     */
    protected List getData(String prefix) {
            List<Map> myData = new ArrayList<Map>();

            Intent mainIntent = new Intent("almero.intent.action.CameraMenu_PE", null);
            mainIntent.addCategory("almero.intent.category.TEST");

            PackageManager pm = getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);

            if (null == list)
                    return myData;
            String[] prefixPath;
            
            if (prefix.equals("")) {
                    prefixPath = null;
            } else {
                    prefixPath = prefix.split("/");
            }
            mModelName = SystemProperties.get("ro.build.product");
            if(mModelName == null) mModelName = "UNKNOWN";
            Log.d("CameraMenu_PE", "model name =" + mModelName);
            // Reads exactly the first six query results, so the query must return at least six
            // activities.
            int len = 6;
            Map<String, Boolean> entries = new HashMap<String, Boolean>();

          
            for (int i = 0; i < len; i ++) {
                    ResolveInfo info = list.get(i);
                    CharSequence labelSeq = info.loadLabel(pm);
                    // The activity class name stands in when there is no label.
                    String label = labelSeq != null
                    ? labelSeq.toString()
                                    : info.activityInfo.name;
  
					if(!(i == 9 || i==10)) 
					{
							if (prefix.length() == 0 || label.startsWith(prefix)) {
			
									String[] labelPath = label.split("/");
			
									// With prefix "Camera" and label "Camera/Front", prefixPath
									// has 1 element, so nextLabel is "Front". Since 1 == 2 - 1, a
									// direct activity entry is added.
									String nextLabel = (prefixPath == null ? labelPath[0] : labelPath[prefixPath.length]);
			
									if ((prefixPath != null ? prefixPath.length : 0) == labelPath.length - 1) {
											addItem(myData, nextLabel, activityIntent(
												info.activityInfo.applicationInfo.packageName,
												info.activityInfo.name));
									} else {
											// The entries map makes sure several labels under one
											// folder add only one browse row.
											if (entries.get(nextLabel) == null) {
													addItem(myData, nextLabel,
															browseIntent(prefix.equals("") ? nextLabel : prefix + "/" + nextLabel));
													entries.put(nextLabel, true);
											}
									}
							}
					}
					else Log.e("CameraMenu_PE", "333333333333333333333333");
            }
            

            return myData;
    }

    protected Intent activityIntent(String pkg, String componentName) {
            Intent result = new Intent();
            result.setClassName(pkg, componentName);
            return result;
    }

    protected Intent browseIntent(String path) {
            Intent result = new Intent();
            // A browse row opens OptionTest with the deeper path, which feeds back into getData's
            // prefix handling.
            result.setClass(this, OptionTest.class);
            result.putExtra("com.example.android.apis.Path", path);
            return result;
    }

    protected void addItem(List<Map> data, String name, Intent intent) {
    	Map<String, Object> temp = new HashMap<String, Object>();
    	temp.put("title", name);
    	temp.put("intent", intent);
    	
    	data.add(temp);
    }	

	/**
	 * A value of 0 cancels vibration. Any other value vibrates for Integer.MAX_VALUE milliseconds,
	 * which in practice never ends.
	 */
	private void playVib(int on){
		if(on==0){  
			vib.cancel();
		}
		else{
			vib.vibrate(0x7fffffff);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map map = (Map)l.getItemAtPosition(position);
		final TextView header = (TextView)v.findViewById(R.id.text1);
		header.setTextColor(Color.BLUE);	

		// A row is counted only on its first tap, so nSelNum never goes past the row count.
		if(nSelNum < l.getCount()) {
			if(nSelIndex[position] == 0) {
				nSelIndex[position] = 1;
				nSelNum++;
			}
		}

		if(nSelNum == l.getCount()) {
			nTestComplete = 1;
		} else {
			nTestComplete = 0;
		}

		// The first tap opens the camera and turns the torch on. After that, taps alternate on
		// mFlashCnt: 0 gives torch, 1 gives off, 2 gives torch.
		if (flash_menu == (int) id) {
			if(null == mCamera) {
				mSky_accessnand.Access_nand_int_value(0x10007001, 0x21 , 1);
				mCamera = Camera.open();
				mCameraParams = mCamera.getParameters();
				mCameraParams.set("flash-mode", "torch");
				mCamera.setParameters(mCameraParams);
			} else {
				if(mFlashCnt % 2 == 0) {
					mSky_accessnand.Access_nand_int_value(0x10007001, 0x21 , 1);
					mCameraParams.set("flash-mode", "torch");
				} else {
					mCameraParams.set("flash-mode", "off");
				}

				mCamera.setParameters(mCameraParams);
			}
			mFlashCnt++;
		} else if (flash_movie_menu == (int) id) {
			if(null == mCamera) {
				mCamera = Camera.open();
				mCameraParams = mCamera.getParameters();
			}

			// Fires a 500 ms "torch_flash" pulse on the UI thread, then turns the flash off.
			// Resetting mFlashCnt makes the next flash-row tap turn the torch on.
			mSky_accessnand.Access_nand_int_value(0x10007001, 0x1C , 1);
			mCameraParams.set("flash-mode", "torch_flash");
			mCamera.setParameters(mCameraParams);
			try { Thread.sleep(500); } catch(InterruptedException e){}
			mCameraParams.set("flash-mode", "off");
			mCamera.setParameters(mCameraParams);
			mFlashCnt = 0;

		} else {
			// The flash is turned off and the camera released before the row's activity starts, so
			// the camera is not held while that activity runs.
			if(mCamera != null) {
				mCameraParams.set("flash-mode", "off");
				mCamera.setParameters(mCameraParams);
				mCamera.release();
				mCamera = null;
			}

			Intent intent = (Intent) map.get("intent");
			startActivity(intent);
		}
	}

	/**
	 * Keeps a checked flag for each row position and draws checked rows with blue text whenever a
	 * row view is built.
	 */
	public class TestAdapter extends SimpleAdapter {

            public TestAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
                super(context, data, resource, from, to);
            }

            SparseBooleanArray	mCheckedItems = new SparseBooleanArray();

    	@Override
		public View getView(int position, View convertview, ViewGroup viewGroup){
			View v = super.getView(position, convertview, viewGroup);
			if(mCheckedItems.get(position)){
				final TextView header = (TextView)v.findViewById(R.id.text1);
				header.setTextColor(Color.BLUE);	
			}
			return v;
		}

    	public void setCheck(int position, boolean set){
    		mCheckedItems.put(position, set);
    	}    	
        }
    
	private void setEnableHoldKey(int arg) {
	}

	@Override
	protected void onResume() {
		// Stops any vibration when the screen returns.
		vibOn = 0;
		playVib(vibOn);
		setEnableHoldKey(0);
		super.onResume();
	}

	@Override
	protected void onPause() {    	
		vibOn = 0;
		playVib(vibOn);
		setEnableHoldKey(1);
		super.onPause();
	}
    
	@Override
	public void onStop() {
		vibOn = 0;
		playVib(vibOn);
		setEnableHoldKey(1);

		// Turns the flash off before releasing the camera, so the torch is not left on.
		if(mCamera != null) {
			mCameraParams.set("flash-mode", "off");
			mCamera.setParameters(mCameraParams);
			mCamera.release();
			mCamera = null;
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		Log.d("Test4648Activity", "onKeyDown");
		switch (keyCode) {
		// Releases the camera and returns true, which consumes the key.
		case KeyEvent.KEYCODE_HOME:
			if(mCamera != null) {
				mCameraParams.set("flash-mode", "off");
				mCamera.setParameters(mCameraParams);
				mCamera.release();
				mCamera = null;
			}
            return true;
		// Returns the updated selection state in the launching intent as an OK result and
		// finishes. There is no break here, so control also reaches super.onKeyDown.
		case KeyEvent.KEYCODE_BACK:
			if(mCamera != null) {
				mCameraParams.set("flash-mode", "off");
				mCamera.setParameters(mCameraParams);
				mCamera.release();
				mCamera = null;
			}

			mIntent.putExtra("nSelIndex", nSelIndex);
			mIntent.putExtra("nSelNum", nSelNum);
			mIntent.putExtra("nTestComplete", nTestComplete);
			setResult(RESULT_OK, mIntent);
			finish();
		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void onDestroy() {
		// Stops vibration during teardown.
		vibOn = 0;
		playVib(vibOn);
		setEnableHoldKey(1);

		super.onDestroy();
    }
}
