/*
 * Settings screen with two switches that turn chat notifications and chat vibration on or off.
 * onCreate reads each stored flag and checks the switch when the flag is true. It then attaches
 * listeners that write every later toggle straight back through setChatNotification or
 * setChatVibration. Each flag lives in its own preferences file and reads as true when never
 * written, while out only logs the APP_SETTINGS file held in shared_settings.
 */
package com.lorvovo.wm14;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.Map;

public class GenerellSettings extends Activity implements View.OnClickListener {
	private Switch mySwitch;
	private Switch vibSwitch;
	/**
	 * Opened in onCreate before out is first called; out reads it, so it must be assigned first.
	 */
	SharedPreferences shared_settings;

	/* Notification CheckBox */
	private CheckBox cb_notification;

	/* Vibration CheckBox */
	private CheckBox cb_vibration;

	
	
	@Override
	public void onClick(View arg0) {

	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generell_settings_activity);
		
		shared_settings = getSharedPreferences("APP_SETTINGS", MODE_PRIVATE);
		
		out();
		
		
		mySwitch = (Switch) findViewById(R.id.switch_chat_notification);

		vibSwitch = (Switch) findViewById(R.id.switch_chat_vibration);
		
		
		// Switches are only ever set to checked here, so a stored false leaves the switch in its
		// layout default state.
		if (getSharedPreferencesAllowedChatNotification() == true) {
			mySwitch.setChecked(true);
			
			
		}
		
		
		if (getSharedPreferencesAllowedChatVibration() == true) {
			vibSwitch.setChecked(true);
			
		}
		
		
	
		
		
		// Registered after the initial setChecked calls, so restoring the stored state does not
		// write it back again.
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean b) {
	        	if(b == true){
	        		setChatNotification(true);
	        	}else{
	        		setChatNotification(false);
	        	}
	        }
	    });
		
	vibSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean b) {
	        	if(b == true){
	        		setChatVibration(true);
	        	}else{
	        		setChatVibration(false);
	        	}
	        }
	    });
	
		
		
	}
	
	public void setChatVibration(boolean allowed) {

		SharedPreferences settings = getSharedPreferences("CHAT_VIBRATION", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("CHAT_VIBRATION_OK", allowed);

		// commit writes synchronously before returning; the following out call logs APP_SETTINGS,
		// not this file.
		editor.commit();
		
		out();

	}
	
	public void setChatNotification(boolean allowed) {

		SharedPreferences settings = getSharedPreferences("CHAT_NOTIFICATIONS", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("notification", allowed);

		editor.commit();
		
		out();

	}
	
	public boolean getSharedPreferencesAllowedChatNotification() {
		SharedPreferences pre_settings = getSharedPreferences("CHAT_NOTIFICATIONS", MODE_PRIVATE);
		// Defaults to true, so a user who never toggled the switch sees notifications enabled.
		return pre_settings.getBoolean("notification", true);

	}

	public boolean getSharedPreferencesAllowedChatVibration() {

		SharedPreferences pre_settings = getSharedPreferences("CHAT_VIBRATION", MODE_PRIVATE);
		return pre_settings.getBoolean("CHAT_VIBRATION_OK", true);


	}

	
	public void out(){
		Map<String,?> keys = shared_settings.getAll();
		
		 for(Map.Entry<String,?> entry : keys.entrySet()) {
		        Log.d("map values",entry.getKey() + ": " + 
		                                 entry.getValue().toString());
		  }
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();		
	    // After the default back handling, HomeActivity is started so back always leads there.
	    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(i);
        finish();
	}

}
