/*
 * Registers a new account from a username/password/email form and sends users who already have a
 * stored username straight to HomeActivity. onCreate wires both buttons and a touch listener, then
 * checks the "credentials" preferences. onClick checks connectivity and routes the register button
 * to registerNewUser, which validates the input and starts MyAsyncTask. The task hashes the
 * password off the UI thread, posts the form and leaves the reply in the activity's responseString
 * field. onPostExecute reads that reply back on the UI thread and either saves the credentials and
 * goes home or shows a message.
 */
package com.lorvovo.wm14;

import ConnectionDetector.ConnectionDetector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvovo.wm14.Entity.SHA1Generator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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

/**
 * The activity is its own click listener for both buttons and its own touch listener for the root
 * layout, so all input callbacks land here.
 */
public class RegisterActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private EditText username, password, email;
	private Button btnReg, btnRegLog;
	public static final String PREFS_NAME = "credentials";
	private String responseString = null;
	private ProgressDialog pd = null;
	private String usernameString, passwordString, emailString;
	private Context context;
	private View layout;
	private ConnectionDetector cd;
	/**
	 * Refreshed on every click rather than once at startup, so a connection lost after launch is
	 * still noticed.
	 */
	private Boolean isInternetPresent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cd = new ConnectionDetector(getApplicationContext());
		setContentView(R.layout.activity_reg);
		// bind vars to RegisterActivity
		username = (EditText) findViewById(R.id.etRegUsername);
		password = (EditText) findViewById(R.id.etRegPassword);
		email = (EditText) findViewById(R.id.etRegEmail);
		btnReg = (Button) findViewById(R.id.btnReg);
		btnRegLog = (Button) findViewById(R.id.btnRegLogin);
		// touch listener on layout to hide keyboard
		layout = (View) findViewById(R.id.relativeLayout);
		layout.setOnTouchListener(this);

		btnReg.setOnClickListener(this);
		btnRegLog.setOnClickListener(this);

		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable inputText) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		context = this;

		// checks if username is empty, if not, show next View
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		// Any non-empty stored username means this screen is skipped; saveLoginDetailsLocal writes
		// that value after a successful registration. This local variable shadows the username
		// field for the rest of onCreate.
		String username = settings.getString("username", "");
		if (!username.equals("")) {
			// onCreate keeps running after this call, so hideSoftKeyboard below still executes.
			changeToHomeActivity();
		}
		hideSoftKeyboard();
	}

	public void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
		// Hiding needs the window token of a focused view; with nothing focused the call is
		// skipped.
		if (getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {

		// The check runs before the switch, so the login button also refuses to navigate while
		// offline.
		isInternetPresent = cd.isConnectingToInternet();

		if (!isInternetPresent) {
			Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		} else {
			switch (v.getId()) {
			case R.id.btnReg:
				registerNewUser();
				break;
			case R.id.btnRegLogin:
				changeToLoginActivity();
				break;
			default:
				break;
			}
		}

	}

	public void registerNewUser() {
		// first of all, grab the data from the editText's
		usernameString = username.getText().toString();
		passwordString = password.getText().toString();
		emailString = email.getText().toString();

		Pattern pattern;
		// Allows only ASCII letters, digits, space, underscore and hyphen, and the trailing * also
		// accepts zero characters. For example "bob_1" passes while "bob!" fails.
		String pw_pattern = "[a-zA-Z0-9 _-]*";
		pattern = Pattern.compile(pw_pattern);
		String msj;
		// The checks run in order and only the first failure is reported. An empty username
		// matches the pattern and is then rejected by the length check, since 0 < 4.
		if (!pattern.matcher(usernameString).matches()) {
			// nope not in our pattern
			Toast.makeText(context, getResources().getString(R.string.keine_sonderzeichen_username), Toast.LENGTH_SHORT).show();
		} else if (!pattern.matcher(passwordString).matches()) {
			Toast.makeText(context, getResources().getString(R.string.keine_sonderzeichen_password), Toast.LENGTH_SHORT).show();
		} else if (usernameString.length() < 4) {
			msj = getResources().getString(R.string.username_toshort);
			Toast.makeText(context, msj, Toast.LENGTH_SHORT).show();
		} else if (passwordString.length() < 4) {
			msj = getResources().getString(R.string.password_toshort);
			Toast.makeText(context, msj, Toast.LENGTH_SHORT).show();
		} else {
			if (usernameString.equals("")) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.username_required), Toast.LENGTH_LONG).show();
			} else if (passwordString.equals("")) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_required), Toast.LENGTH_LONG).show();
			} else {
				// now lets pass the data into the registration-postBlah-method
				new MyAsyncTask().execute(new String[] { usernameString, passwordString, emailString, "reg" });
			}
		}
	}

	/**
	 * Reads the fields again instead of the strings captured at submit. Once committed, the stored
	 * username makes onCreate skip this screen on the next launch; commit writes synchronously.
	 */
	public void saveLoginDetailsLocal() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("username", username.getText().toString());
		editor.putString("password", password.getText().toString());
		editor.commit();
	}

	public void changeToLoginActivity() {
		Intent nextScreen = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(nextScreen);
		finish();
	}

	public void changeToHomeActivity() {
		Intent nextScreen = new Intent(getApplicationContext(), HomeActivity.class);
		// finish only marks the activity for closing, so starting the next screen afterwards still
		// works.
		finish(); // close current activity
		startActivity(nextScreen);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Getting the input method manager, so that we can hide the keyboard
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
		if (getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		// Returning false leaves the touch unconsumed, so the layout's normal handling continues.
		return false;
	}

	/**
	 * The Double result is always null; the reply travels through the outer responseString field
	 * instead.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {

		@Override
		protected Double doInBackground(String... params) {
			// run in background
			// generate an SHA1 of the password
			SHA1Generator sha1g = new SHA1Generator();
			// params arrive in the order registerNewUser builds them: username, password, email,
			// action. The hash is lowercased before it is sent.
			String pwd = sha1g.sha1Hash(params[1]);
			pwd = pwd.toLowerCase();

			// post the data
			postData(params[0], pwd, params[2], params[3]);

			return null; // dont need to return anything, so this is allright
		}

		@Override
		protected void onPreExecute() {
			// do stuff before posting data

			pd = new ProgressDialog(context);
			pd.setTitle(context.getResources().getString(R.string.progessbar_login_titel));
			pd.setMessage(context.getResources().getString(R.string.progessbar_login_message));
			// Not cancelable, so the user cannot dismiss the dialog while the post is in flight;
			// onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected void onPostExecute(Double result) {
			// do stuff after posting data
			if (pd != null) {
				pd.dismiss();
			}

			// checks if want to check json string returned by responseString
			if (responseString != null) {

				// The reply is expected to be a JSON array whose first object holds "Message"; for
				// example [{"Message":"1"}] yields "1".
				String res = getJsonValue(responseString, "Message");
				// Any value other than "1" or "0" shows nothing after the dialog closes, including
				// the empty string returned on a parse failure.
				if (res.equals("1")) { //username created
					Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.username_created), Toast.LENGTH_LONG)
							.show();
					saveLoginDetailsLocal();
					changeToHomeActivity();
				} else if (res.equals("0")) { //Username exits
					Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.username_exits), Toast.LENGTH_LONG)
							.show();
				}
			} else { //no response from server
				Toast.makeText(getApplicationContext(), "No Response From Server", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// do stuff during posting data
		}

		public void postData(String username, String password, String email, String action) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://app-backend.example/model/android/json.php");
			responseString = null; // no earlier answer stands for this request

			// Both exceptions are swallowed, so a failed request leaves responseString null and
			// onPostExecute reports no response.
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("action", action));
				nameValuePairs.add(new BasicNameValuePair("v", "1.4")); //VERSION

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				responseString = convertStreamToString(is);
				Log.d("responseStringRegisterActivity", responseString);

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// Runs after either success or a caught exception and releases the client's
			// connections for this single request.
			httpclient.getConnectionManager().shutdown();
		}

		/**
		 * Each line is re-terminated with "\n", so "a\r\nb" becomes "a\nb\n", and a null stream
		 * gives "". The stream is closed even when reading throws.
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
						Log.d("line", line);
					}
				} finally {
					inputStream.close();
				}
				string = sb.toString();
			}
			return string;
		}
		
	 //JSON PARSER: reads the tag from the first object of the response array
		public String getJsonValue(String json, String tag) {
			String returnValue = "";

			try {
				// An empty array makes get(0) throw a JSONException, which is caught below, so the
				// method returns "".
				JSONObject jo = (JSONObject) new JSONArray(json).get(0);
				returnValue = jo.getString(tag);
			} catch (JSONException jsonE) {
				jsonE.printStackTrace();
			}

			return returnValue;
		}
	}
}
