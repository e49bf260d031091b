/*
 * Builds a nested test menu from activities that answer the "almero.intent.action.TEST872" action
 * and the "almero.intent.category.TEST" category, treating each activity label as a
 * slash-separated path. Each menu level is a new instance of this same activity, started with the
 * path so far in an extra. onCreate reads the product and build type, builds the rows once through
 * getData, wraps them in TestAdapter and holds a full wake lock until onDestroy. A click marks its
 * row, stops vibration and starts the row's stored intent with the row title attached. After
 * "Repair Mode" has been chosen, Back and Home are taken over by a dialog.
 */
package com.almero.app.test_menu;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test872Activity extends ListActivity {

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// PATH를 이용하여 메뉴 정보 가져옴
		Intent mIntent = getIntent();
		// The path extra names the menu level to show; when it is missing it becomes "", which
		// means the top level.
		String path = mIntent.getStringExtra("com.example.android.apis.Path");

		if(null == path)
			path = "";

		// The product name and build type read here decide which of the expanded USB entries
		// getData adds.
		mModelName = SystemProperties.get("ro.build.product"); 
		if(null==mModelName)
			mModelName="UNKNOWN";
		Log.d("Test872Activity", "MODEL_NAME="+mModelName);	
		
		/* build type 정보로 eng 외 빌드에서 일부 메뉴 차단 */
		mBuildType = SystemProperties.get("ro.build.type"); 
		if(null==mBuildType)
			mBuildType="eng";
		Log.d("Test872Activity", "BUILD_TYPE ="+mBuildType);

		// The rows are built once per instance, in the order the package manager returns matching
		// activities.
		MenuListMap = getData(path);
		mAdapter = new TestAdapter(this, MenuListMap, R.layout.functest_menu, new String[] {"title"}, new int[] {R.id.text1});
			

		setListAdapter(mAdapter);
		getListView().setTextFilterEnabled(true);
	
		pwrmgr = (PowerManager) getSystemService(POWER_SERVICE);
		if (pwrmgr != null)
		{
			// A full wake lock keeps the screen on while the menu is open; it is released only in
			// onDestroy.
			mWL = pwrmgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Test872Activity");
			mWL.acquire();
		}
		
		setEnableHoldKey(0);

		vibOn = 0;
		
		vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);						
	}
		
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	
		vibOn = 0;
		playVib(vibOn);

		setEnableHoldKey(1);
		 
		super.onDestroy();
		if (mWL != null) 
		{
				mWL.release();
		}										
	}


    protected List getData(String prefix) 
    {
        // Each row is a map holding a "title" and the "intent" to start when that row is clicked.
        List<Map> myData = new ArrayList<Map>();

		Intent mainIntent = new Intent("almero.intent.action.TEST872", null);
		mainIntent.addCategory("almero.intent.category.TEST");

		PackageManager pm = getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);

		if (null == list)
			return myData;

		String[] prefixPath;
		String prefixWithSlash = prefix;

		// At the top level prefixPath stays null and prefixWithSlash stays empty, so every label
		// matches and depth counts as zero.
		if (prefix.equals("")) {
			prefixPath = null;
		} else {
			prefixPath = prefix.split("/");
			prefixWithSlash = prefix + "/";
		}

		int len = list.size();
		Log.d("Test872Acivity", "list size:"+len);

		Map<String, Boolean> entries = new HashMap<String, Boolean>();

		for (int i = 0; i < len; i++) 
		{
				ResolveInfo info = list.get(i);
				CharSequence labelSeq = info.loadLabel(pm);
				// If an activity has no label, its class name is used as the path instead.
				String label = labelSeq != null
								? labelSeq.toString()
				: info.activityInfo.name;
				// Adding the slash means prefix "USB" matches "USB/Foo" but not "USBX/Foo".
				if (prefixWithSlash.length() == 0 || label.startsWith(prefixWithSlash)) {

							String[] labelPath = label.split("/");

							// nextLabel is the path segment just below the current level: at
							// prefix "A" (one segment), label "A/B/C" splits into [A, B, C] and
							// gives "B".
							String nextLabel = prefixPath == null ? labelPath[0] : labelPath[prefixPath.length];

							// A label with exactly one more segment than the prefix is a leaf that
							// starts its activity directly. For example, at prefix "A", "A/B" is a
							// leaf, while "A/B/C" only adds a folder row "B".
							if ((prefixPath != null ? prefixPath.length : 0) == labelPath.length - 1) 																												
							{

                /* USB Test Menu는 개별 Menuitem으로 펼쳐서 추가 */
				if (nextLabel.equals("USB Test Menu")) 
				{
					/* eng 빌드에서만 노출 */
					if(mBuildType.equalsIgnoreCase("eng"))
					{
						// Every entry under "USB Test Menu" starts the same activity.
						// onListItemClick passes the title as the "param" extra, and that extra is
						// what tells the entries apart.
						addItem(myData, "DefaultMode Control",									
						activityIntent(info.activityInfo.applicationInfo.packageName,info.activityInfo.name));

						addItem(myData, "UsbMode Control",									
						activityIntent(info.activityInfo.applicationInfo.packageName,info.activityInfo.name));
					}
 
					addItem(myData, "FieldTest Control",
					activityIntent(info.activityInfo.applicationInfo.packageName
					,info.activityInfo.name));

					addItem(myData, "FactoryMode Control",
					activityIntent(info.activityInfo.applicationInfo.packageName
					,info.activityInfo.name));

					// Carrier control 및 cd free 메뉴추가
				    addItem(myData, "Carrier Control",
					activityIntent(info.activityInfo.applicationInfo.packageName
					,info.activityInfo.name));

				    addItem(myData, "CDFree Control",
					activityIntent(info.activityInfo.applicationInfo.packageName
					,info.activityInfo.name));

					addItem(myData, "DM MSG Control",
					activityIntent(info.activityInfo.applicationInfo.packageName
					,info.activityInfo.name));


					/* for RNDIS*/
					addItem(myData, "RNDIS Diag Control",
					activityIntent(info.activityInfo.applicationInfo.packageName
					,info.activityInfo.name));

					//로드에 상관없이, 지정 model별로만 노출
					if(
					(mModelName.equalsIgnoreCase("ef59k"))
					||(mModelName.equalsIgnoreCase("ef61k"))
					||(mModelName.equalsIgnoreCase("ef63k")))
					{
						addItem(myData, "SMART DM Control",
						activityIntent(info.activityInfo.applicationInfo.packageName
						,info.activityInfo.name));
					}

					/* eng 빌드 전용 PHY 메뉴 */
					if(mBuildType.equalsIgnoreCase("eng"))		
					{
						addItem(myData, "USB2 PHY Control",
						activityIntent(info.activityInfo.applicationInfo.packageName
						,info.activityInfo.name));

						//eng 빌드에서 지정 model별로만 노출
						if((mModelName.equalsIgnoreCase("ef59s"))
						||(mModelName.equalsIgnoreCase("ef59k"))
						||(mModelName.equalsIgnoreCase("ef59l")))
						{
							addItem(myData, "USB3 PHY Control",
							activityIntent(info.activityInfo.applicationInfo.packageName
							,info.activityInfo.name));

							// USB3.0. Link state change
							addItem(myData, "USB3 Link state change",
							activityIntent(info.activityInfo.applicationInfo.packageName
							,info.activityInfo.name));
						}
					}

					// Unlike the USB3 PHY entries above, this entry depends only on the model and
					// appears on any build type.
					if((mModelName.equalsIgnoreCase("ef59s"))
					||(mModelName.equalsIgnoreCase("ef59k"))
					||(mModelName.equalsIgnoreCase("ef59l")))					
					{
						addItem(myData, "USB2/3 Mode change",
						activityIntent(info.activityInfo.applicationInfo.packageName
						,info.activityInfo.name));
					}
				}
				//Common no-categorized menuitem
				else
				{
					addItem(myData, nextLabel,
					activityIntent(info.activityInfo.applicationInfo.packageName
					,info.activityInfo.name));
				}
						} 
						else 
						{
								// entries keeps folder names unique, so several activities
								// labelled "A/B/..." give a single "B" row at level "A".
								if (entries.get(nextLabel) == null) 
								{
									addItem(myData, nextLabel,
									browseIntent(prefix.equals("") ? nextLabel
									: prefix + "/" + nextLabel));
									entries.put(nextLabel, true);
								}
		
						}
				}
		}

		return myData;
	}

	protected Intent activityIntent(String pkg, String componentName) 
	{
			Intent result = new Intent();
			// Naming the package and class makes the intent explicit, so no further intent
			// matching takes place.
			result.setClassName(pkg, componentName);
			return result;
	}

	protected Intent browseIntent(String path) 
	{	
		Intent result = new Intent();
		// Opening a folder starts another copy of this activity one level deeper. Back then
		// returns to the parent level.
		result.setClass(this, Test872Activity.class);
		result.putExtra("com.example.android.apis.Path", path);
		return result;
	}

	/**
	 * The keys "title" and "intent" must match the adapter's from array and the lookups in
	 * onListItemClick.
	 */
	protected void addItem(List<Map> data, String name, Intent intent) 
	{
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("title", name);
		temp.put("intent", intent);
		data.add(temp);

		Log.d("Test872Activity", "add name : "+name);
	}

	private List<Map<String, ?>> MenuListMap;
	
	private int vibOn;
	private Vibrator vib;	
	private String mModelName;
	/* build type 정보로 eng 외 빌드에서 일부 메뉴 차단 */
	private String mBuildType;

	
	private TestAdapter mAdapter;
	
	PowerManager pwrmgr;
	/**
	 * Set only when "Repair Mode" is clicked and never cleared here, so from then on Back and Home
	 * show the reboot dialog instead of their normal handling.
	 */
	boolean reset_after_test = false; 

	/**
	 * Zero cancels any vibration; any other value calls vibrate with a zero duration.
	 */
	private void playVib(int on)
	{

		if(on == 0){
			vib.cancel();
		}
		else{
			vib.vibrate(0);
		}
	}	
	
	@Override protected void onListItemClick(ListView l,
		View v, int position, long id) 
	{
		Map map = (Map)l.getItemAtPosition(position);		
		// The position is recorded, and the adapter is set again so the list redraws.
		mAdapter.setCheck(position, true);
		Test872Activity.this.setListAdapter(mAdapter);
		String temp=(String)map.get("title");

		Log.d("onListItemClick", "title= "+temp);

		if(temp.equals("Repair Mode")) reset_after_test = true;
		// putExtra writes into the intent stored in the row map, so each click on the same row
		// replaces the earlier "param" value.
		Intent intent = (Intent)map.get("intent");

		vibOn = 0;
		playVib(vibOn);

		intent.putExtra("param", temp);
		startActivity(intent);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Test1198Activity", "onKeyDown"); 
		boolean ret = true;
		switch(keyCode)
		{
		    case KeyEvent.KEYCODE_HOME:
		    case KeyEvent.KEYCODE_BACK:
			Log.d("Test1198Activity", "KEYCODE_HOME or KEYCODE_BACK");
				// When this flag is false, the case falls through to default, and the key gets the
				// normal Activity handling.
				if (reset_after_test == true)
				{
					Log.d("Test872Activity", "reset_after_test = true");
					Dialog dialog = new Dialog(Test872Activity.this);                         
				
					Window w = dialog.getWindow();
					w.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
					dialog.setTitle("Phone Rebooting...");
				
					dialog.show();
				
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
							public void run() {                                                  
					   }
					 }, 3000);                    
					// ret stays true, so the key counts as handled and the activity does not
					// close.
					break;
				}
				// reset 대기가 아니면 기본 키 처리
			default:
			 	ret = super.onKeyDown(keyCode, event);
			 	break;
		}
	
		return ret;
	}
	/**
	 * Extends SimpleAdapter, which binds each row's "title" to text1, and keeps a per-position
	 * record of clicked rows in a SparseBooleanArray.
	 */
	public class TestAdapter extends SimpleAdapter 
	{
		SparseBooleanArray mCheckedItems = new SparseBooleanArray();

		public TestAdapter(Context context, List<? extends Map<String, ?>> data,
		int resource, String[] from, int[] to) 
		{
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = super.getView(position, convertView, parent);

			TextView tv = (TextView)v.findViewById
			(com.almero.app.test_menu.R.id.text1);
			
			// A checked row only produces a log line; its look is unchanged.
			if (mCheckedItems.get(position) == true) 
			{
					Log.d("getView", "position= "+position);			
			} 
			
			if(mModelName.equalsIgnoreCase("ef56s")
			||mModelName.equalsIgnoreCase("ef57k")
			||mModelName.equalsIgnoreCase("ef58l")
			||mModelName.equalsIgnoreCase("ef59s")
			||mModelName.equalsIgnoreCase("ef59k")
			||mModelName.equalsIgnoreCase("ef59l")
			||mModelName.equalsIgnoreCase("ef60s")
			||mModelName.equalsIgnoreCase("ef61k")
			||mModelName.equalsIgnoreCase("ef62l")
			||mModelName.equalsIgnoreCase("ef63s")
			||mModelName.equalsIgnoreCase("ef63k")
			||mModelName.equalsIgnoreCase("ef63l"))
			{
			}
			else if (mModelName.equalsIgnoreCase("NAMI"))
			{
			}			
			

			return v;
		}

		public void setCheck(int position, boolean value) 
		{
			mCheckedItems.put(position, value);
		}
	}
	
	/**
	 * Orders row maps by title with the default-locale Collator, so the order follows language
	 * rules rather than raw character codes.
	 */
	private static final Comparator<Map> sDisplayNameComparator=
	new Comparator<Map>() 
	{
		private final Collator collator = Collator.getInstance();
				public int compare(Map map1, Map map2) {
					return collator.compare(map1.get("title"), map2.get("title"));
				}
	};
	
	PowerManager.WakeLock mWL = null;
		
	private void setEnableHoldKey(int value) 
	{
	}
	
	@Override
	protected void onResume()
	{
		// Vibration is cancelled at every lifecycle step (resume, pause, stop, destroy), so none
		// carries over to another screen.
		vibOn = 0;
		playVib(vibOn);

		setEnableHoldKey(0);
		super.onResume();
	}
	@Override protected void onPause() 
	{
		vibOn = 0;
		playVib(vibOn);

		setEnableHoldKey(1);
		super.onPause();
	}
		
	@Override public void onStop() 
	{		
		vibOn = 0;
		playVib(vibOn);
		super.onStop();
	}


}
