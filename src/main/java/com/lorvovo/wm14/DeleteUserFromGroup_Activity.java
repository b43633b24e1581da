/*
 * Removes a named player from the current betting group. The screen lists the group's players from
 * a stored preference string, and the remove button posts the typed name, the group and the
 * current user from a background task. The success value in the reply chooses between an error
 * toast and a success toast. onCreate must assign listView and allPlayerString before calling
 * setupListView. deleteUserFromGroup must store the typed name in a field before the task reads it
 * on its background thread.
 */
package com.lorvovo.wm14;

import ConnectionDetector.ConnectionDetector;

import adapter.DeleteUserViewAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ListView;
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

public class DeleteUserFromGroup_Activity extends Activity implements View.OnClickListener{
	
	private Button deleteuserfromgroup_btn;
	private Button deleteuserfromgroup_close_btn;
	private EditText deleteuserfromgroup_et;
	private String username;
	private String wettgruppe;
	/**
	 * Name typed into the text field; written on the UI thread before execute and read in postData
	 * on the background thread.
	 */
	private String usernameToDelete;

	private ProgressDialog pd;
	
	/**
	 * The group's players as one colon-separated string from the WETTGRUPPE preferences, or "leer"
	 * when none is stored.
	 */
	private String allPlayerString;
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_user_from_group);
		
		deleteuserfromgroup_et = (EditText) findViewById(R.id.deleteuserfromgroup_et);
		deleteuserfromgroup_btn = (Button) findViewById(R.id.removeuser_btn);
		deleteuserfromgroup_close_btn = (Button) findViewById(R.id.grouppassword_close_btn);
		
		deleteuserfromgroup_btn.setOnClickListener(this);
		deleteuserfromgroup_close_btn.setOnClickListener(this);
		
		// shared prefs fuer wettgruppe und listview
		SharedPreferences settings_wettgruppe = getSharedPreferences("WETTGRUPPE", MODE_PRIVATE);
		wettgruppe = settings_wettgruppe.getString("wettgruppe", "leer");
		allPlayerString = settings_wettgruppe.getString("allPlayerInGroup", "leer");
		
		listView = (ListView) findViewById(R.id.deleteuserListview);
		
		// shared prefs fuer username
		SharedPreferences settings = getSharedPreferences("credentials", MODE_PRIVATE);
		username = settings.getString("username", "leer");
		
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		
		context = getApplicationContext();
		// setupListView reads both listView and allPlayerString, so it has to run after they are
		// assigned above.
		setupListView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.removeuser_btn:
				deleteUserFromGroup();
				break;
			// This case has no break and falls into default, which only breaks.
			case R.id.grouppassword_close_btn:
				finish();
			default:
				break;
		}
	}
	
    /**
     * Hides the soft keyboard when a touch reaches the activity without a view consuming it;
     * returning false leaves the event marked as unhandled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return false;
    }
	
	public void deleteUserFromGroup() {
		// The name is captured when the button is tapped, so later edits do not affect the running
		// request.
		usernameToDelete = deleteuserfromgroup_et.getText().toString();
		
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute();
	}
	
	// Class with extends AsyncTask class
	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {

		/**
		 * Stays null when the request threw, which onPostExecute reports as missing internet.
		 */
		private String responseString;
		
		@Override
		protected Double doInBackground(String... params) {
			// entfernt den benutzer aus der gruppe
			postData();
			return null;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Double result) {
			// no response when the request failed
			if (responseString == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
				return;
			}
			// getJsonValue reads the first array element; a reply of [{"success":"1"}] gives "1"
			// and the success toast.
			String msj = getJsonValue(responseString, "success");
			
			if(msj.equals("0")) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_user_removed_error), Toast.LENGTH_LONG).show();
			} else 
				if (msj.equals("-1") || msj.equals("")) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_user_removed_error), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_user_removed_ok), Toast.LENGTH_LONG).show();
				}
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Sends the group, the name to remove and the current username as form fields. Exceptions
		 * are swallowed, so responseString stays null and onPostExecute reports missing internet.
		 */
		public void postData() {

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			String url = "http://wm-tipp.example/model/android/deleteUserFromGroup.php";
			HttpPost httppost = new HttpPost(url);

			try {
				// Beinhaltet deine post parameter
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("groupName", wettgruppe));
				nameValuePairs.add(new BasicNameValuePair("deleteUsername", usernameToDelete));
				nameValuePairs.add(new BasicNameValuePair("username", username));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				{
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					responseString = convertStreamToString(is);
					Log.d("responseString", responseString);
					
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}

		/**
		 * Same reader as in the bet screen: UTF-8 lines joined with a trailing "\n" each, "" for a
		 * null stream, and the stream is always closed.
		 */
		public String convertStreamToString(InputStream inputStream) throws IOException {
		     String line = "";
		     String result = "";
		     if (inputStream != null) {
		         StringBuilder sb = new StringBuilder();
		         try {
		             BufferedReader reader = new BufferedReader(new InputStreamReader(
		                     inputStream, "UTF-8"));
		     
		             while ((line = reader.readLine()) != null) 
		                 sb.append(line).append("\n");
		         } finally {
		             inputStream.close();
		         }
		         result = sb.toString();
		     }
		     return result;
		}
		
		/**
		 * getString also converts a number to text, so [{"success":0}] yields "0". A parse failure
		 * or a missing key returns "".
		 */
		public String getJsonValue(String json, String s) {
			String value = "";
			try {
			    JSONObject jo = (JSONObject) new JSONArray(json).get(0);
			    value = jo.getString(s);
			} catch (JSONException e) {
			    e.printStackTrace();
			}
			return value;
		}
	}
	/**
	 * Assigned in onCreate before setupListView uses it.
	 */
	ListView listView;
	Context context;
	
	public void setupListView() {
		String values[] = new String[] { "Android List View", "Adapter implementation", "Simple List View In Android",
				"Create List View Android", "Android Example", "List View Source Code", "List View Array Adapter",
				"Android Example List View" };

		String myAllPlayerString = "";
		// The stored string is expected to start with a separator: ":alpha:beta" loses its first
		// character and splits into alpha and beta, while an empty string gives a single empty
		// entry.
		if(allPlayerString.length() != 0) 
			myAllPlayerString = allPlayerString.substring(1);
		String[] myValues = myAllPlayerString.split(":");
		DeleteUserViewAdapter adapter1 = new DeleteUserViewAdapter(this, myValues);
		listView.setAdapter(adapter1);
	}
}
