/*
 * Screen where a group admin sets a new password for the current bet group. The change button
 * reads both password fields through verifiyPassword. If they match, changePassword starts
 * MyAsyncTask, which posts the stored username as admin with the group name and new password.
 * Otherwise the status line shows a mismatch in red. The reply's success value then turns the same
 * status line red or green, and with no connectivity check here an unreachable server shows up as
 * a null reply.
 */
package com.lorvovo.wm14;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPasswordEdit extends Activity implements View.OnClickListener{
	/**
	 * Filled from the field by verifiyPassword on the UI thread and read by postData on the
	 * background thread, so verification must run before the task starts.
	 */
	String password;
	
	String password_confirmed;
	
	Button btn_change_password;
	Button btn_close;
	EditText password_et;
	EditText password_confirmed_et;
	String username;
	String wettgruppe;
	/**
	 * Single status line reused for mismatch, network failure, refusal and success messages;
	 * hidden until the first result.
	 */
	TextView changed_status;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_password_edit);
		
		password = "";
		password_confirmed = "";
		// UI Client
		
		btn_change_password = (Button) findViewById(R.id.groupassword_edit_btn);
		btn_close = (Button) findViewById(R.id.grouppassword_close_btn);
		password_et = (EditText) findViewById(R.id.grouppassword_password);
		password_confirmed_et = (EditText) findViewById(R.id.grouppassword_password_confirmed);
		changed_status = (TextView) findViewById(R.id.groupassword_changed_status);
		changed_status.setVisibility(View.GONE);
		
		// Listeners
		
		btn_change_password.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		
		// get Data from local Storage
		wettgruppe = getSharedPreferences("WETTGRUPPE", MODE_PRIVATE).getString("wettgruppe", "leer");
		SharedPreferences pre_settings = getSharedPreferences("credentials", MODE_PRIVATE);
		// Falls back to "leer" when no login was stored; that value is then posted as admin
		// unchanged.
		username = pre_settings.getString("username", "leer");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.groupassword_edit_btn:	
				// verifiyPassword runs first and stores the field values that the task later
				// posts.
				changePassword(verifiyPassword());
				break;
			case R.id.grouppassword_close_btn:
				finish();
				break;
			default:
				break;
		}
		
	}
	
	// verify password
	private boolean verifiyPassword()
	{
		password = password_et.getText().toString();
		password_confirmed = password_confirmed_et.getText().toString();
		// Both fields must be non-empty and equal, e.g. "abc"/"abc" passes while "abc"/"abd" or
		// ""/"" fail; no other rule on content or length is checked.
		if(password.length() != 0 && password_confirmed.length() != 0 && password.equals(password_confirmed) == true)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Hides the keyboard first, then either starts the request or shows the mismatch message in
	 * red.
	 */
	private void changePassword(boolean change)
	{
		// Tastatur schließen
		hideSoftKeyboard(this);
		
		if(change == true)
		{
			new MyAsyncTask().execute();
		}
		else
		{
			changed_status.setBackgroundColor(getResources().getColor(R.color.Red));
			changed_status.setText(getResources().getText(R.string.password_do_not_match));
			changed_status.setVisibility(View.VISIBLE);
		}
		
		
	}
	/*** MyAsyncTask - Klasse für Thread ***/
	public class MyAsyncTask extends AsyncTask<String, Integer, Double>{

		private String responseString;

		@Override
		protected Double doInBackground(String... params) {
		
			postData();
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {

			// no response when the request failed
			if (responseString == null) {
				// A null reply means postData caught a network or protocol exception before
				// anything was read.
				changed_status.setText(getResources().getText(R.string.no_internet));
				changed_status.setBackgroundColor(getResources().getColor(R.color.Red));
				changed_status.setVisibility(View.VISIBLE);
				return;
			}
			String msj = getJsonValue(responseString,"success");

	
			// success "0" shows the only-admin message in red and "1" the success message in
			// green; any other value, including "" from an unparsable reply, leaves the status
			// line unchanged.
			if(msj.equals("0")){
				changed_status.setText(getResources().getText(R.string.password_only_admin_change));
				changed_status.setBackgroundColor(getResources().getColor(R.color.Red));
				changed_status.setVisibility(View.VISIBLE);
			}else if (msj.equals("1")){
				changed_status.setText(getResources().getText(R.string.password_successfull_changed));
				changed_status.setBackgroundColor(getResources().getColor(R.color.LawnGreen));
				changed_status.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			

		}
		
		
	
		/**
		 * Posts admin, gruppenname and passwort as a form; exceptions are swallowed, leaving
		 * responseString null.
		 */
		public void postData() {	

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://groupbets.example/model/android/changeGroupPassword.php");        


			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("admin", username));
				nameValuePairs.add(new BasicNameValuePair("gruppenname", wettgruppe));
				nameValuePairs.add(new BasicNameValuePair("passwort", password));

				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				responseString= convertStreamToString(is);

			
				Log.d("responseString",responseString);


			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} 


		}

		/**
		 * Reads UTF-8 lines and joins them with \n, ending every line with \n; a null stream gives
		 * "" and the stream is closed in every case.
		 */
		public String convertStreamToString(InputStream inputStream) throws IOException {
			if (inputStream != null) {
				StringBuilder sb = new StringBuilder();

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line).append("\n");
					}
				} finally {
					inputStream.close();
				}
				return sb.toString();
			} else {        
				return "";
			}
		}

		/**
		 * Returns tag from the first object of a JSON array, e.g. [{"success":"0"}] gives "0", or
		 * "" if parsing fails or the tag is missing.
		 */
		public String getJsonValue (String json,String tag){
			String array_content = "";
			try {
				JSONArray jArray = new JSONArray(json);
				JSONObject jo = (JSONObject)jArray.get(0);
				array_content = jo.getString(tag);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			return array_content;
		}
		
	}


//// Hide Keyboard if user clicked outside of keyboard
@Override
public boolean onTouchEvent(MotionEvent event) {
	// Returns false so the touch stays unconsumed; hides the keyboard only when a view has focus.
	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	if (getCurrentFocus() != null)
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		return false;
}

/**
 * Static helper that closes the soft keyboard for whichever view of the given activity has focus,
 * doing nothing when none has.
 */
public static void hideSoftKeyboard(Activity activity) {
    InputMethodManager inputMethodManager = 
        (InputMethodManager) activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
    if (activity.getCurrentFocus() != null)
        inputMethodManager.hideSoftInputFromWindow(
        activity.getCurrentFocus().getWindowToken(), 0);
}


}
