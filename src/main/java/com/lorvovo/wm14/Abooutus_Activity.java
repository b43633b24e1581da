/*
 * Shows the about-us screen and closes it when its close button is tapped; the activity itself is
 * registered as that button's click listener.
 */
package com.lorvovo.wm14;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Abooutus_Activity extends Activity implements View.OnClickListener {
	
	private Button about_us_close;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_activity);
		
		about_us_close = (Button) findViewById(R.id.aboutus_close_btn);
		about_us_close.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		finish();
	}
}
