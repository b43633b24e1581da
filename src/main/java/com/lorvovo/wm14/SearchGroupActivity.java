/*
 * Searches groups by name on a backend and joins one of them with a password. onClick sends a
 * SELECT search, and the names it returns are appended to lv_content, the list backing the
 * adapter. Tapping a result stores group_name and opens a password dialog; its OK button sends
 * SIGNIN with the last query, that group, the password and the stored username. Each MyAsyncTask
 * keeps its own reply and action. onPostExecute, on the UI thread, branches on that action to
 * either refresh the list or react to the join result code.
 */
package com.lorvovo.wm14;

import ConnectionDetector.ConnectionDetector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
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

public class SearchGroupActivity extends Activity implements View.OnClickListener {

	Button btn;
	TextView tW;
	String query, username, enteredPassword;
	ListView lv;
	List<String> lv_content;
	/**
	 * Wraps lv_content directly, so changes to that list appear once notifyDataSetChanged is
	 * called.
	 */
	ArrayAdapter<String> adapter;
	String group_name;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private View layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchgroup);

		query = "";
		lv = (ListView) findViewById(R.id.listView_gruppenSuche);
		lv_content = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, lv_content);
		lv.setAdapter(adapter);
		btn = (Button) findViewById(R.id.btnGroupSearch);
		tW = (TextView) findViewById(R.id.editText_groupsSearch);
		group_name = "";
		SharedPreferences settings = getSharedPreferences(RegisterActivity.PREFS_NAME, MODE_PRIVATE);
		// Falls back to "leer" when RegisterActivity stored no username, and that value is then
		// sent with a sign-in.
		username = settings.getString("username", "leer");
		
		cd = new ConnectionDetector(getApplicationContext());
		// Computed only here; onClick asks the detector again.
		isInternetPresent = cd.isConnectingToInternet();

		btn.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				final String itemValue = (String) lv.getItemAtPosition(position);
				// The tapped row's text becomes the group name sent with a sign-in.
				group_name = itemValue;
				signUpToGroup();
			}

		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, HomeActivity is started explicitly, so back leads home.
		finish();
		Intent i = new Intent(getBaseContext(), HomeActivity.class);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		query = tW.getText().toString();
		// Empty search text is rejected before any network check.
		if (query.equals("")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.username_required), Toast.LENGTH_SHORT).show();
		} else {
			if (cd.isConnectingToInternet()) {
				// Old results are dropped before the task runs. The adapter is told only in
				// onPostExecute, after the new names are appended.
				lv_content.clear();
				// Five params in the order postData expects: pattern, action, group name, group
				// password, username. A search sends the last three empty.
				new MyAsyncTask().execute(new String[] { query, "SELECT", "", "", "" });
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
				if (getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			}

		}
	}

	//Handle TouchEvents for Disabling the SoftKeyboard
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Getting the input method manager, so that we can hide the keyboard
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
		if (getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		// Called only for touches that no view consumed; returning false reports the touch as
		// unhandled.
		return false;
	}

	public void signUpToGroup() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.group_password_enter));
		alert.setMessage(getResources().getString(R.string.password) + ":");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				enteredPassword = value.toString();
				// An empty password sends nothing and simply closes the dialog.
				if (!enteredPassword.equals("")) {
					new MyAsyncTask().execute(new String[] { query, "SIGNIN", group_name, enteredPassword, username });

				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Lets the event reach the views first, then sets the window's soft input mode so the
		// keyboard stays hidden after every touch.
		boolean ret = super.dispatchTouchEvent(event);
		hidesoftkeyboard();
		return ret;
	}

	private void hidesoftkeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {
		/**
		 * These are per-task fields, so a search and a sign-in running at the same time keep their
		 * own reply and action.
		 */
		private String responseString;
		private String currentAction;

		@Override
		protected Double doInBackground(String... params) {

			// post the data
			postData(params[0], params[1], params[2], params[3], params[4]);
			// Recorded after postData returns and read only in onPostExecute, which runs after
			// doInBackground finishes.
			currentAction = params[1];

			return null; // dont need to return anything, so this is allright
		}

		@Override
		protected void onPreExecute() {
			// do stuff before posting data
		}

		@Override
		protected void onPostExecute(Double result) {
			// do stuff after posting data
			if (responseString == null) { // no response when the request failed
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				return;
			}
			if (currentAction.equals("SELECT")) {
				// Appends the names to lv_content as a side effect; the returned list is ignored.
				getFoundGroupsFromJson(responseString, "found_groups");
				adapter.notifyDataSetChanged();

			}
			if (currentAction.equals("SIGNIN")) {
				List<String> success = getFoundGroupsFromJson(responseString, "success");
				// Only the first object's "success" value counts; for example [{"success":"0"}]
				// gives "0" and its toast. An empty result, such as one from a parse failure,
				// becomes "" and shows nothing.
				String rc = success.isEmpty() ? "" : success.get(0);
				if (rc.equals("-1")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.gruppen_bereits_in_gruppe), Toast.LENGTH_SHORT)
							.show();
				} else if (rc.equals("0")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.gruppenpasswort_falsch), Toast.LENGTH_SHORT)
							.show();
				} else if (rc.equals("1")) { // login success
					Intent nextScreen = new Intent(getApplicationContext(), HomeActivity.class);
					// This activity is not finished, so back from HomeActivity returns here.
					startActivity(nextScreen);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// do stuff during posting data
		}

		public void postData(String id, String action, String gruppe_name, String gruppe_password, String username) {
			HttpClient httpclient = new DefaultHttpClient();
			String joinPath = "";

			if (action.equals("SELECT")) {
				joinPath = "http://app-backend.example/model/android/findGroup.php";
			} else if (action.equals("SIGNIN")) {
				joinPath = "http://app-backend.example/model/android/signinGroup.php";
			} else {
				// Any other action posts to the same endpoint as SELECT.
				joinPath = "http://app-backend.example/model/android/findGroup.php";
			}

			HttpPost httppost = new HttpPost(joinPath);

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The query is sent as "pattern" for both actions.
				nameValuePairs.add(new BasicNameValuePair("pattern", id));
				nameValuePairs.add(new BasicNameValuePair("group_name", gruppe_name));
				nameValuePairs.add(new BasicNameValuePair("group_password", gruppe_password));
				nameValuePairs.add(new BasicNameValuePair("username", username));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				responseString = convertStreamToString(is);
				Log.d("responseStringSearchGroup", responseString);

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}

		/**
		 * Same reader as the registration task: lines are joined with "\n", a null stream yields
		 * "", and the stream is always closed.
		 */
		public String convertStreamToString(InputStream inputStream) throws IOException {
			String string = "";
			if (inputStream != null) {
				StringBuilder sb = new StringBuilder();
				String line;

				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					while ((line = reader.readLine()) != null) {
						sb.append(line).append("\n");
					}
				} finally {
					inputStream.close();
				}
				string = sb.toString();
			}
			return string;
		}

		public List<String> getFoundGroupsFromJson(String json, String tag) {
			String returnValue = "";
			List<String> found_groups = new ArrayList<String>();
			try {
				JSONArray ja = new JSONArray(json);
				// Reads the tag from every object; for example
				// [{"found_groups":"A"},{"found_groups":"B"}] returns [A, B]. A missing tag throws
				// and stops the loop, keeping the entries added so far.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = (JSONObject) ja.get(i);
					returnValue = jo.getString(tag);
					found_groups.add(returnValue);
					// Only a search result feeds the displayed list; a sign-in read leaves it
					// untouched.
					if (tag.equals("found_groups")) {
						lv_content.add(returnValue);
					}
					Log.d("RESPONSEAARAY", returnValue);
				}
			} catch (JSONException jsonE) {
				jsonE.printStackTrace();
			}

			return found_groups;
		}
	}
}
