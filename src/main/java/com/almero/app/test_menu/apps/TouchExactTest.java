/*
 * Shows a setup screen where the tester picks a grid size from a radio group and then starts
 * TouchExactShow with that size.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.almero.app.test_menu.R;

public class TouchExactTest extends Activity{
    private Button TouchButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touch_block_set);
        
        TouchButton = (Button)findViewById(R.id.TouchSetButton);
        TouchButton.setOnClickListener(touchSetkeyListener);
    }

    private View.OnClickListener touchSetkeyListener 
    = new View.OnClickListener() {
        public void onClick(View v) { 
            RadioGroup  touch_block = (RadioGroup) findViewById(R.id.TouchBlock);
            
            // Assumes one button in the group is checked. Its label text is passed unchanged as
            // the value that TouchExactShow parses into the cell size in pixels, so each label
            // must be a plain positive integer.
            RadioButton result_touch_block = (RadioButton) findViewById(touch_block.getCheckedRadioButtonId());
            String touch_block_result = result_touch_block.getText().toString();
            
            onStartActivity(TouchExactShow.class, 1, touch_block_result);
        }
    };

    public void onStartActivity(Class<?> class1, int flag, String task){
        Intent intent = new Intent(this, class1);
        // TouchExactShow reads this under the key value.
        intent.putExtra("value", task);
        startActivity(intent);
    }
}
