/*
 * List menu of LED test screens. ShowList builds one row for each table entry whose fourth column
 * is not "NO", and each row holds a title and an Intent naming a test activity. onListItemClick
 * starts that activity and marks the row green. The "Key Test" row is special: on a product
 * reported as ef65s it gets its own activity, while on any other product a click flips the
 * pan_tm_led LED between on and off through Key_Led_Light, counted by mKeyTestCnt.
 */
package com.almero.app.test_menu.apps;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.test_menu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LEDColorTest_EF63 extends ListActivity {
    private static final String TAG = "LEDColorTest_EF63";

    private String mModelName ;
    private TestMenuAdapter mTestMnuAdapter;
    private List<Map<String, ?>> MenuListMap;

    /**
     * Number of Key Test clicks since creation. Its parity selects the level that Key_Led_Light
     * writes.
     */
    private int mKeyTestCnt;

    /**
     * Even counts write 255 and odd counts write 0 to the sysfs brightness file. Because the count
     * is raised before each call, the first click (count 1) writes 0 and the second (count 2)
     * writes 255. File and write errors are ignored.
     */
    public void Key_Led_Light(int cnt){
        String strLEDParam;
        if( cnt%2 == 0 )
            strLEDParam = String.valueOf(255);
        else
            strLEDParam = String.valueOf(0);
        try {
            byte[] byteLEDParam = strLEDParam.getBytes();
            File file = new File("/sys/class/leds/pan_tm_led/brightness");
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(byteLEDParam);
            outputStream.close();
        } catch (FileNotFoundException exception_ws1) {
        } catch (IOException exception_ws2) {
        }
    }

    public void ShowList(){

        // Columns are title, package, class and whether to show the row. Key Test has an empty
        // package and class, which are filled in below only for ef65s.
        String TestMainMenu[][] = {
            {
              "Rainbow Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.LED_PM8941_RainbowTest","YES"
            },
            {
              "Blink Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.LED_PM8941_BlinkTest","YES"
            },
            {
              "Pattern Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.LED_PM8941_PatternTest","YES"
            },
            {
              "Brightness Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.LED_PM8941_BrightnessTest","YES"
            },
            {
                "Key Test", "", "", "YES"
            }
        };

        mModelName = SystemProperties.get("ro.build.product");
        // Fallback so the equalsIgnoreCase checks on the model name never see null.
        if (mModelName == null) {
            mModelName = "UNKNOWN";
        }
        Log.d(TAG, "MODEL_NAME=" + mModelName);

        MenuListMap = new ArrayList<Map<String, ?>>();      //menu

        // Binds each map's "title" to text1 in the row layout. The adapter holds MenuListMap
        // itself, so rows added in the loop below are shown once setListAdapter runs.
        mTestMnuAdapter = new TestMenuAdapter(this, MenuListMap,
                R.layout.functest_menu,
                new String[] { "title" },
                new int[] { R.id.text1,} );

        for(int i = 0; i < TestMainMenu.length; i++)
        {
            // Only an exact "NO" hides a row. Every entry here is "YES", so all five rows appear
            // and row positions follow table order.
            if(TestMainMenu[i][3].compareTo("NO") != 0)
            {
                // Gives Key Test a real activity on ef65s. On other products its Intent keeps the
                // empty names and is never started.
                if(mModelName.equalsIgnoreCase("ef65s") && "Key Test".equalsIgnoreCase(TestMainMenu[i][0])){
                    TestMainMenu[i][1] = "com.almero.app.test_menu";
                    TestMainMenu[i][2] = "com.almero.app.test_menu.apps.LED_PM8941_KeyTest";
                }

                Intent submenuIntent = new Intent();
                Map<String, Object> item = new HashMap<String, Object>();

                submenuIntent.setClassName(TestMainMenu[i][1], TestMainMenu[i][2]);
                submenuIntent.putExtra("available", 1);


                item.put("title", TestMainMenu[i][0]);
                item.put("intent", submenuIntent);
                MenuListMap.add(item);
            }

        }

        setListAdapter(mTestMnuAdapter);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKeyTestCnt = 0;

        ShowList();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Takes the row's Intent from the adapter data before the range check. The position comes
        // from the list itself.
        Map map = (Map) l.getItemAtPosition(position);
        Intent intent = (Intent) map.get("intent");
        if(position >= 0 && position < MenuListMap.size()) {
            HashMap<String, String> maptmp = (HashMap<String, String>) MenuListMap.get(position);
            String title = maptmp.get("title");

            // The four named tests launch on every product. Key Test launches only on ef65s and
            // otherwise toggles the LED in place. Each path marks the row checked, and
            // notifyDataSetChanged then redraws it green.
            if("Rainbow Test".equalsIgnoreCase(title) || "Blink Test".equalsIgnoreCase(title) ||
                "Pattern Test".equalsIgnoreCase(title) || "Brightness Test".equalsIgnoreCase(title))
            {
                mTestMnuAdapter.setCheck(position, true);
                startActivity(intent);
            }
            else if(mModelName.equalsIgnoreCase("ef65s") && "Key Test".equalsIgnoreCase(title)){
                mTestMnuAdapter.setCheck(position, true);
                startActivity(intent);
            }
            else if("Key Test".equalsIgnoreCase(title)){
                mTestMnuAdapter.setCheck(position, true);
                mKeyTestCnt++;
                Key_Led_Light(mKeyTestCnt);
            }

            mTestMnuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("TestMenuActivity", "onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    public class TestMenuAdapter extends SimpleAdapter {
        SparseBooleanArray mCheckedItems = new SparseBooleanArray();
        SparseBooleanArray mNotSupportedItems = new SparseBooleanArray();

        public TestMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        /**
         * Colours a row green once it is checked and white otherwise. A not-supported flag
         * overrides both with gray. Text size is set to 34 on every row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = (View)super.getView(position, convertView, parent);
            TextView tv = (TextView)view.findViewById(R.id.text1);
            if(mCheckedItems.get(position)) {
                tv.setTextColor(Color.GREEN);
            } else {
                tv.setTextColor(Color.WHITE);
            }
            if(mNotSupportedItems.get(position)) {
                tv.setTextColor(Color.GRAY);
            }
            tv.setTextSize(34);
            return view;
        }

        /**
         * Keyed by list position, which equals the MenuListMap index because every table row is
         * added in order.
         */
        public void setCheck(int position, boolean state) {
            mCheckedItems.put(position, state);
        }
    }
}
