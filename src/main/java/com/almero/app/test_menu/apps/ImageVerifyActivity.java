/*
 * Loads a list of expected checksums from /system/md5_list.xml, checks them against checksums
 * computed on the device, and shows the results as a colored list. Load parses the XML into
 * mMainList and fills the rows. Compare runs compareToChecksum on a background thread, which sets
 * each entry's phone checksum and check state and gathers mismatches in mFailList, then redraws
 * the rows and shows a summary dialog. Tapping an entry with child data opens that sub-list,
 * tapping any other row shows a dialog with both checksums, and Back leaves a sub-list before
 * leaving the activity. mSubListEnable decides whether rows and taps refer to mMainList or
 * mOnclickItemList.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_img_verify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageVerifyActivity extends Activity {

    /**
     * The entry last tapped; the item dialogs read its path when built and again in
     * onPrepareDialog on every show.
     */
    private ImageVerifyData           mData;                  //  xml parsing data.
    /**
     * Top-level entries returned by the parser; null until Load succeeds, and set to null at the
     * start of each Load.
     */
    private ArrayList<ImageVerifyData>mMainList           = null;    // xml parsing LIST
    /**
     * Children of the tapped group, shown and indexed by taps while mSubListEnable is true.
     */
    private ArrayList<ImageVerifyData>mOnclickItemList    = null;    // xml parsing LIST of interest
    /**
     * Every mismatched entry from the last compare; its size picks RESULT_FAIL over RESULT_SUCCESS
     * and titles the failure dialog, and Save Xml writes it out.
     */
    private ArrayList<ImageVerifyData>mFailList           = null;    // Failed xml parsing LIST

    /**
     * Paths of the mismatched entries, cleared and refilled alongside mFailList in
     * compareToChecksum.
     */
    private ArrayList<String>  mItemList          = null;       //Failed name xml parsing LIST
    /**
     * True while the rows show a group's children; switches tap lookup to mOnclickItemList and the
     * row label from name to path.
     */
    private boolean            mSubListEnable     = false;      // parsing xml data controls sub menu

    private Sky_img_verify     mSkyImgVerify;                  //  native_function
    private ImageVerifyXmlParser mXmlParser;                   // xml parsing
    private ImageVerifyXmlCreater mXmlCreater;                 
    /**
     * Body of the item dialogs with the two checksum lines, inflated again for each tapped row.
     */
    private View                   mAlterView;                 // Alter  view
    private CustomAdapter          mAdapter;                   // Custom Adapter
    /**
     * Row maps backing mAdapter; each has "name", "md5" and "check" keys, with "check" holding the
     * entry's check state as text.
     */
    private ArrayList<HashMap<String,String>>  mFillmaps;      // list 

    /**
     * Dialog ids. SUCCESS, FAIL and NOTCOMPARE line up with check values 0, 1 and the default 3,
     * and onPrepareDialog treats every id below RESULT_SUCCESS as an item dialog.
     */
    private final int SUCCESS = 0;
    private final int FAIL = 1;
    private final int NOTCOMPARE = 3;
    private final int RESULT_SUCCESS = 4;
    private final int RESULT_FAIL = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.iv_main);

        ListView lv = (ListView) findViewById(R.id.listview);
        Button loadxml = (Button) findViewById(R.id.load);
        Button compare = (Button) findViewById(R.id.compare);

        mXmlParser = new ImageVerifyXmlParser();
        mFailList = new ArrayList<ImageVerifyData>();
        mXmlCreater = new ImageVerifyXmlCreater(getApplicationContext());
        mItemList = new ArrayList<String>();

        // Only name and md5 are bound to the two text lines; "check" is read by CustomAdapter to
        // pick the row background.
        String[] from = new String[] { "name", "md5" };
        mFillmaps = new ArrayList<HashMap<String, String>>();

        mSkyImgVerify = new Sky_img_verify();
        
        // Inflated once so mAlterView exists before any row is tapped; each tap replaces it.
        mAlterView = getLayoutInflater().inflate(R.layout.iv_customview, null);
        TextView view1 = (TextView) mAlterView.findViewById(R.id.iv_text_xml);
        TextView view2 = (TextView) mAlterView.findViewById(R.id.iv_text_phone);

        // The adapter holds the mFillmaps list itself, so updateMaps must refill that same list
        // rather than assign a new one.
        mAdapter = new CustomAdapter(this, mFillmaps, android.R.layout.simple_list_item_2, from, new int[] {
                android.R.id.text1, android.R.id.text2 });
        lv.setAdapter(mAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // At the top level, an entry with child data drills into that data instead of
                // opening a dialog; an entry whose data is null falls through to the dialog below.
                if(!mSubListEnable) {
                    try{
                        mData = (ImageVerifyData)mMainList.get(position);
                    }catch(Exception e){
                        Log.e("ImageVerify", "[ImageVerifyActivity] " + e);
                        e.printStackTrace();
                        showDialog(FAIL);
                    }

                    if(mData.getData() != null){
                        mOnclickItemList = mData.getData();
                        mSubListEnable = true;
                        updateMaps(mOnclickItemList);
                        return;
                    }
                }else{
                    // In a sub-list, the position indexes the group's children rather than
                    // mMainList.
                    mData = (ImageVerifyData)mOnclickItemList.get(position);
                }

                LinearLayout root = new LinearLayout(getBaseContext());
                root.removeView(mAlterView);

                LayoutInflater lo = getLayoutInflater();
                // A fresh view per tap so the dialog shows this entry's checksums and not those of
                // an earlier one.
                mAlterView = lo.inflate(R.layout.iv_customview, null);

                TextView tv1 = (TextView) mAlterView.findViewById(R.id.iv_text_xml);
                TextView tv2 = (TextView) mAlterView.findViewById(R.id.iv_text_phone);

                tv1.setText("XML to : " + mData.getCheckSumtoXml());
                tv2.setText("Phone to : " + mData.getCheckSumtoPhone()); 

                // A dialog closed with Back stays cached with an earlier item's view, which setView
                // cannot replace, so each is built again for this item.
                removeDialog(SUCCESS);
                removeDialog(FAIL);
                removeDialog(NOTCOMPARE);

                // Check 0 is a match, 1 a mismatch, and anything else, including the default 3
                // before any compare, shows NOTCOMPARE.
                if(mData.getCheck() == 0) {
                    showDialog(SUCCESS);
                }else if(mData.getCheck() == 1) {
                    showDialog(FAIL);
                }else {
                    showDialog(NOTCOMPARE);
                }
            }//onItemClick

        });
        
        loadxml.setOnClickListener(loadxmlClickListener);
        
        compare.setOnClickListener(compareClickListener);

    }//onCreate

    View.OnClickListener loadxmlClickListener = new View.OnClickListener() {
        public void onClick(View v) {
	    // Load always returns to the top level and replaces mMainList with the newly parsed list;
	    // exceptions are only logged.
	    mSubListEnable = false;
            mMainList = null;
            try{
               mMainList = mXmlParser.parsingXml("/system/md5_list.xml");
               updateMaps(mMainList);

            }catch(Exception e){
                Log.e("ImageVerify", "[ImageVerifyActivity] " + e);
                e.printStackTrace();
	    }
        }//onClick
    };

    View.OnClickListener compareClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Results are always shown at the top level, so sub-list mode is left before
            // comparing.
            if(mSubListEnable) {
              mSubListEnable = false;
            }

            // Whole partitions take seconds to checksum, so they are read on another thread and
            // Compare stays disabled until the result shows.
            v.setEnabled(false);
            new Thread() {
                public void run() {
                    Exception error = null;
                    try{
                        compareToChecksum();
                    }catch(Exception e){
                        error = e;
                    }
                    // Copied into a final local so the UI-thread Runnable can read it.
                    final Exception compareError = error;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            v.setEnabled(true);
                            // Compare is re-enabled even while finishing, but no dialog is shown
                            // then.
                            if(isFinishing()) return;
                            try{
                                // Rethrowing the background error sends it down the same
                                // log-and-RESULT_FAIL path as an error while refreshing the rows.
                                if(compareError != null) throw compareError;
                                updateMaps(mMainList);

                                // For example, two mismatched files leave mFailList with size 2,
                                // so RESULT_FAIL is shown, titled "2 failure".
                                if(mFailList.size() > 0)
                                    showDialog(RESULT_FAIL);
                                else
                                    showDialog(RESULT_SUCCESS);
                            }catch(Exception e){
                                Log.e("ImageVerify", "[ImageVerifyActivity] Exception during compare checksum: " + e);
                                e.printStackTrace();
                                showDialog(RESULT_FAIL);
                            }
                        }
                    });
                }
            }.start();
        }//onClick
    };


    //current sky_img checksum compare to xml checksum
    public void compareToChecksum() {

      // Both result lists are cleared first so each compare counts its failures afresh; mMainList
      // must already be loaded.
      mFailList.clear();
      mItemList.clear();
      Iterator<ImageVerifyData> iterator = mMainList.iterator();

      while(iterator.hasNext()) {
          ImageVerifyData data = iterator.next();

          // A "file" entry is a group: each child is checksummed by path through Sky_File_Verify,
          // and the group gets check 1 if any child mismatches, otherwise 0.
          if(data.getType().equals("file")){
              int check_count= 0;

              Iterator<ImageVerifyData> sIterator = data.getData().iterator();
              while(sIterator.hasNext()) {
                  ImageVerifyData sData = sIterator.next();

                  String checksumtophone = mSkyImgVerify.Sky_File_Verify(sData.getPath());
                  sData.setCheckSumtoPhone(checksumtophone);

                  // Compared ignoring case, so checksums differing only in letter case count as a
                  // match.
                  if(sData.getCheckSumtoXml().equalsIgnoreCase(checksumtophone)) {
                      sData.setCheck(0);
                  }else {
                      sData.setCheck(1);
                      check_count++;
                      mItemList.add(sData.getPath());
                      mFailList.add(sData);
                  }
              }

              // For example, a group of three children with one mismatch gets check_count 1 and
              // check 1; only the failing child, not the group, goes into mFailList.
              if(check_count > 0)
                  data.setCheck(1);
              else
                  data.setCheck(0);

          }else {
              // Any other type is read as a partition: the device path is the by-name directory
              // plus the entry's name, and the entry's size is passed along to Sky_Binary_Verify.
              String checksumtophone = mSkyImgVerify.Sky_Binary_Verify("/dev/block/platform/msm_sdcc.1/by-name/" + data.getName(), data.getSize());
              data.setCheckSumtoPhone(checksumtophone);

              if(data.getCheckSumtoXml().equalsIgnoreCase(checksumtophone)) {
                  data.setCheck(0);
              }else {
                  data.setCheck(1);
                  mItemList.add(data.getPath());
                  mFailList.add(data);
              }
          }

      }//while
    }

    /* Reloads the list rows when data is updated */
    public void updateMaps(ArrayList<ImageVerifyData> objList)  { 

       // Cleared in place because mAdapter keeps a reference to this same list.
       mFillmaps.clear();
       Iterator<ImageVerifyData> iterator = objList.iterator();

        while(iterator.hasNext()) {
           HashMap hm = new HashMap<String, String>();
           ImageVerifyData data = iterator.next();

           // Sub-list rows show the full path because children of one group all carry the group's
           // name, the first segment of their path.
           if(!mSubListEnable)
               hm.put("name", data.getName());
           else
               hm.put("name", data.getPath());

	   hm.put("md5", data.getCheckSumtoXml());
           // Stored as text so CustomAdapter can compare it with "0" and "1".
           hm.put("check",String.valueOf(data.getCheck()));
           mFillmaps.add(hm);

        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back in a sub-list returns to the top-level rows; at the top level it finishes.
        // Returning true consumes every key-up, not only Back.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
    	    if(!mSubListEnable) {
    	        finish();
    	    }else {
                mSubListEnable = false;
                try{
                    updateMaps(mMainList);  //show currently saved Data
                }catch(Exception e){
                    Log.e("ImageVerify", "[ImageVerifyActivity] " + e);
                    e.printStackTrace();
                }
    	    }
        }
        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        AlertDialog ad = (AlertDialog) dialog;

        // A cached dialog is reused until removeDialog is called, so the path and failure count
        // are refreshed on every show. Item dialogs are also removed before each item's show.
        if(id < RESULT_SUCCESS) {
            // Covers SUCCESS, FAIL and NOTCOMPARE; the cached view and path are swapped for the
            // current mData's.
            ad.setView(mAlterView);
            ad.setMessage(mData.getPath());
        }else if(id == RESULT_FAIL) {
            // The title is recomputed so a reused dialog shows the count from the latest compare.
            ad.setTitle("" + mFailList.size()+ " failure");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Each id's dialog is built once and cached; the OK handlers remove it so the next show
        // rebuilds it from the current state.
        Dialog dialog = null;
        switch (id) {
            case SUCCESS:
                dialog = new AlertDialog.Builder(ImageVerifyActivity.this).setTitle("SUCCESS").setMessage(mData.getPath()).setView(mAlterView)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                removeDialog(SUCCESS);
                            }
                        }).create();
                break;

            case FAIL:
                dialog = new AlertDialog.Builder(ImageVerifyActivity.this).setTitle("FAIL").setMessage(mData.getPath()).setView(mAlterView)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                removeDialog(FAIL);
                            }
                        }).create();
                break;

            case NOTCOMPARE:
                dialog = new AlertDialog.Builder(ImageVerifyActivity.this).setTitle("NOTCOMPARE").setMessage(mData.getPath()).setView(mAlterView)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                removeDialog(NOTCOMPARE);
                            }
                        }).create();
                break;

            case RESULT_SUCCESS:
                dialog = new AlertDialog.Builder(ImageVerifyActivity.this).setTitle("RESULT_SUCCESS")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                removeDialog(RESULT_SUCCESS);
                            }
                        }).create();
                break;

            case RESULT_FAIL:
                dialog = new AlertDialog.Builder(ImageVerifyActivity.this).setTitle("" + mFailList.size()+ " failure")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                removeDialog(RESULT_FAIL);
                            }
                        }).setNegativeButton("Save Xml" , new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                    // Writes every failed entry to md5_result_fail.xml through
                                    // ImageVerifyXmlCreater; the dialog is not removed here, so
                                    // the cached one is reused and retitled next time.
                                    mXmlCreater.creatingXml(mFailList);
                              } 
		       }).create();
                break;
        }

        return dialog;
    }

    // custom list adapter.
    public class CustomAdapter extends SimpleAdapter {
       /**
        * Row map of the latest getView call, only read inside getView.
        */
       private HashMap<String, String> _data;
       /**
        * The same list passed to super, read in getView to find each row's check value.
        */
       private List<? extends Map<String, ?>> datas;

       public CustomAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
           super(context, data, resource, from, to);
           this.datas = data;    
       }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super binds name and md5; every branch below then sets a background, so a recycled row
        // never keeps the previous row's color.
        View view = super.getView(position, convertView, parent);
        _data = (HashMap<String, String>) datas.get(position);

        // "0" gives blue, "1" red, and any other value, such as "3" before a compare, black.
        if(_data.get("check").equals("0")) { //success
            view.setBackgroundColor(Color.BLUE);
        }else if(_data.get("check").equals("1")) { //fail
            view.setBackgroundColor(Color.RED);
        }else {//not compare
            view.setBackgroundColor(Color.BLACK);
        }
        return view;
    }
    }//custom list adapter

}//class
