/*
 * Screen that adds a named user to the current bet group on the server. onCreate loads the group
 * name and stored username from preferences and checks connectivity once. Pressing the add button
 * overwrites username with the typed text and starts MyAsyncTask. The task posts username and
 * group as a form and keeps the raw reply in responseString. Back on the UI thread, it shows a
 * toast chosen by the reply's success value.
 */
package com.lorvovo.wm14;

import ConnectionDetector.ConnectionDetector;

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
import android.widget.Toast;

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

public class GroupAddUser extends Activity implements View.OnClickListener{
	
	private Button add_user_close_btn;
	private Button group_adduser_btn;
	private EditText et_username;
	private String username;
	private String wettgruppe;
	ConnectionDetector cd;
	/**
	 * Sampled only once in onCreate, so a connection lost or regained later is not noticed until
	 * the activity is recreated.
	 */
	Boolean isInternetPresent = false; // Verwaltung von Verbindungsdetektor
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_adduser);
		
		
		// UI Controls
		add_user_close_btn = (Button) findViewById(R.id.groupnote_close_btn);
		group_adduser_btn = (Button) findViewById(R.id.addUserToGroupBtn);
		et_username = (EditText) findViewById(R.id.group_notiz_et);
		
		// listeners for Controls
		add_user_close_btn.setOnClickListener(this);
		group_adduser_btn.setOnClickListener(this);
		
		// read data from local storage
		wettgruppe = getSharedPreferences("WETTGRUPPE", MODE_PRIVATE).getString("wettgruppe", "leer");
		
		SharedPreferences pre_settings = getSharedPreferences("credentials", MODE_PRIVATE);
		// The stored name read here is overwritten by the field's text before any request is sent,
		// so it is never posted.
		username = pre_settings.getString("username", "leer");
		
		
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		
	}

	@Override
	public void onClick(View v) {
		
		
		// The close button works offline; any other click while isInternetPresent is false only
		// shows the no-internet toast.
		if(isInternetPresent || v.getId() == R.id.groupnote_close_btn)
		{
			switch(v.getId())
			{
				case R.id.groupnote_close_btn:
					finish();
					break;
				case R.id.addUserToGroupBtn:
					username = et_username.getText().toString();
					new MyAsyncTask().execute();
					
					break;
				
				default:
					break;
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Ignores its params and result; all it passes from the background thread to onPostExecute is
	 * responseString.
	 */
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
				// responseString stays null when postData hit a network exception, since it is
				// only assigned after a full read.
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_LONG).show();
				return;
			}
			// The reply is expected as a JSON array whose first object carries success, e.g.
			// [{"success":"1"}] gives "1"; a malformed reply yields "" and then no toast is shown.
			String msj = getJsonValue(responseString,"success");
			
			if(msj.equals("0")){
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.username_not_exists),
						Toast.LENGTH_LONG).show();
			}else if (msj.equals("1")){
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.username_addedtogroup),
						Toast.LENGTH_LONG).show();
			}


		}

		@Override
		protected void onPreExecute() {
		
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			

		}
		
		/**
		 * Runs on the background thread; network and protocol exceptions are swallowed, leaving
		 * responseString null for onPostExecute to report.
		 */
		public void postData() {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://groupbets.example/model/android/addUserToGroup.php");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("gruppe", wettgruppe));

				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				responseString = convertStreamToString(is);

				Log.d("responseString", responseString);

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}

		/**
		 * Reads the stream line by line as UTF-8 and re-joins with \n, so \r\n endings become \n
		 * and every line, the last included, ends in \n; a null stream gives "" and the stream is
		 * closed even when reading fails.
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
		 * Returns "" instead of throwing when the text is not a JSON array, the array is empty, or
		 * the tag is missing.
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
		// Returning false leaves the touch unconsumed; the keyboard is hidden only when some view
		// currently has focus.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		return false;
	}

}
