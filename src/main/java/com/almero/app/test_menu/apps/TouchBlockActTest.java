/*
 * Lets the user pick a grid size from a radio group and opens TouchBlockShow with that choice. On
 * the button click, the checked radio button's label text is sent as the "value" string extra.
 * TouchBlockShow parses that text as an integer pixel gap, so each label in the group must be a
 * plain number.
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

public class TouchBlockActTest extends Activity{
	
	private Button TouchButton;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch_block_set);
		
		TouchButton = (Button)findViewById(R.id.TouchSetButton);
		TouchButton.setOnClickListener(touchSetkeyListener);
		
	}
	
	private View.OnClickListener touchSetkeyListener = new View.OnClickListener(){
		public void onClick(View v){
			String sizeValue;
			
			RadioGroup TouchBlockGroup = (RadioGroup)findViewById(R.id.TouchBlock);
			RadioButton TouchBlockId = (RadioButton)findViewById(TouchBlockGroup.getCheckedRadioButtonId());
			
			sizeValue  = TouchBlockId.getText().toString();
			
			onStartActivity(TouchBlockShow.class, 1, sizeValue);
		}
	};
	
	/**
	 * Starts the activity normally, without waiting for a result.
	 */
	public void onStartActivity(Class<?> cls, int requestCode, String point_value) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("value", point_value);
		startActivity(intent);
	}
}
