/*
 * Information screen that only shows a layout; every click reaching onClick, which only the close
 * button is wired to, finishes the activity.
 */
package com.lorvovo.wm14;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class GroupInfo extends Activity implements View.OnClickListener {

	private Button btn_info;  //Informations- Schließ Button
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_information);
		
		// UI Controls
		btn_info = (Button) findViewById(R.id.info_close_btn);
		
		// listeners for Controls
		btn_info.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View arg0) {
		finish();
	}
}
