/*
 * Shows the logged-in user's bet groups and lets the user create a group, delete one, log out or
 * refresh. Every server call goes through MyAsyncTask, which posts username, group name and
 * password to one of three endpoints chosen by the action string, then branches on that same
 * action in onPostExecute. The shared_settings file maps each group name to its max chat id:
 * onPreExecute wipes it (and last_shared_settings) before every request, and a SELECT response
 * fills it again. Both preference fields must be opened in onCreate before any task starts,
 * because onPreExecute uses them.
 */
package com.lorvovo.wm14;

import ConnectionDetector.ConnectionDetector;

import adapter.HomeListViewAdapter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

public class HomeActivity extends Activity {

	public static final String PREFS_NAME = "wettgruppe";

	/**
	 * Passed with wg to every new HomeListViewAdapter built after a SELECT.
	 */
	public static int prgmImages[] = { R.drawable.brazil, R.drawable.brazil,
			R.drawable.mexico, R.drawable.cameroon, R.drawable.croatia };

	/**
	 * The first creation dialog fills this and the second dialog reads it. Both values start as ""
	 * in onCreate, and an INSERT is sent only when neither is "".
	 */
	private String newGroupName;
	private String newGroupPassword;
	private String usern;
	private String deleteGroup;

	/**
	 * Set only when a SELECT returns a non-empty body; otherwise it keeps whatever it held before.
	 */
	List<String> wg; // Adapterinput String

	/**
	 * Replaced by a fresh list on every parse, so groups from earlier responses never pile up.
	 */
	List<String> wettGruppen;

	/**
	 * Key is the group name and value is its max chat id as a string. onPreExecute clears it, and
	 * getWettGruppenFromJson or a new INSERT writes it again.
	 */
	SharedPreferences shared_settings;
	SharedPreferences last_shared_settings;

	// progressbar
	ProgressBar spinner;
	TextView tvSpinner;

	private ArrayAdapter<String> adapter;

	ListView lv;

	Context context;

	ArrayList<String> listItems = new ArrayList<String>();

	Button btnCreateGroup;
	TextView gruppenNotizTxt;

	public HomeListViewAdapter listViewAdapter;

	public ListView lw;

	/**
	 * Checked once in onCreate. Both the initial SELECT and the DELETE from the intent extra
	 * depend on it.
	 */
	Boolean isInternetPresent = false;
	ConnectionDetector cd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Must be opened before the first MyAsyncTask.execute below, since onPreExecute clears
		// this file.
		last_shared_settings = getSharedPreferences("LAST_CHAT_ID", MODE_PRIVATE);

		newGroupName = "";
		newGroupPassword = "";
		deleteGroup = "";

		context = this;

		lv = (ListView) findViewById(R.id.listViewHomeGr);

		// Displays a progressbar
		spinner = (ProgressBar) findViewById(R.id.progressBar_spinner_home);
		tvSpinner = (TextView) findViewById(R.id.progressBarGruppenSpieleTextViewLoading);
		// Stays visible until the first task's onPostExecute hides it. When offline no task runs,
		// so it stays and its text shows the no-internet message.
		spinner.setVisibility(View.VISIBLE);
		tvSpinner.setVisibility(View.VISIBLE);

		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(R.color.White));

		Drawable d = getResources().getDrawable(
				R.drawable.actionbarbackground_);
		getActionBar().setBackgroundDrawable(d);

		// get the username from sharedPref for postData
		SharedPreferences settings_logged_user = getSharedPreferences(
				"credentials", MODE_PRIVATE);
		// Falls back to "leer" when no login is stored, and that value is sent to the server as
		// the username unchanged.
		usern = settings_logged_user.getString("username", "leer");

		// reset the stored wettgruppe
		SharedPreferences settings = getSharedPreferences("WETTGRUPPE", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("wettgruppe", "");
		editor.commit();

		// Also needed before any task runs, for the same reason as last_shared_settings.
		shared_settings = getSharedPreferences("CHAT_GROUP_MAX_ID", MODE_PRIVATE);

		// INTERNET CONNECTIVITY CHECK START
		cd = new ConnectionDetector(getApplicationContext());
		// Task parameters are always username, action, group name, password in that order. The
		// SELECT sends "login" as the group name and an empty password.
		isInternetPresent = cd.isConnectingToInternet();

		// Check if Internet present
		if (isInternetPresent) {
			// Internet Connection is Present
			// make HTTP requests
			new MyAsyncTask().execute(usern, "SELECT", "login", "");
		} else {
			// Internet connection is not present
			// Ask user to connect to Internet
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_LONG).show();
			tvSpinner.setText(getResources().getString(R.string.no_internet));
		}

		// **** get intent extra ****

		Bundle extras = getIntent().getExtras();
		// execute runs tasks one after another, so the DELETE starts after the SELECT. The extra
		// is removed first because the DELETE result restarts the activity with getIntent();
		// otherwise the new instance would send the same delete again.
		if (extras != null) {
			String value = extras.getString("delete_group");
			getIntent().removeExtra("delete_group");
			if (isInternetPresent) {
				new MyAsyncTask().execute(usern, "DELETE", value, "");
			}
		}

		// leadbolt start
		WebView wv = (WebView) findViewById(R.id.webview_home);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		String data = "<html><body style='margin:0;padding:0;'><script type='text/javascript' src='http://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script></body></html>";

		wv.loadData(data, "text/html", "utf-8");
		// leadbolt end
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.home_context_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retVal = true;
		// Every handled item reports true; unknown ids are passed to the superclass.
		switch (item.getItemId()) {

		case R.id.gruppen_anlegen:

			makeNewGroup();
			retVal = true;
			break;
		case R.id.gruppen_suchen:

			redirectToSearchGroupActivity();
			retVal = true;
			break;

		case R.id.home_logout:

			showDialogBox();
			retVal = true;
			break;
		case R.id.home_refresh_activity:

			// Restart the activity
			finish();
			// Finishing and restarting with the same intent runs onCreate again, which clears the
			// preferences and sends a fresh SELECT.
			startActivity(getIntent());

			retVal = true;
			break;
		case R.id.generell_settings:
			showSettingsActvitiy();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	@Override
	protected void onPause(){
		
		super.onPause();
	}

	public void showSettingsActvitiy() {
		Intent nextScreen = new Intent(getApplicationContext(),
				GenerellSettings.class);
		startActivity(nextScreen);

	}

	/**
	 * On yes, the "credentials" file is cleared, so a later onCreate reads "leer" as the username,
	 * and RegisterActivity is opened. This activity itself is not finished here.
	 */
	public void showDialogBox() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					SharedPreferences settings = context
							.getSharedPreferences("credentials", MODE_PRIVATE);
					settings.edit().clear().commit();

					Intent nextScreen = new Intent(context,
							RegisterActivity.class);
					context.startActivity(nextScreen);

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}
			}
		};

		String areyousure = getResources().getString(R.string.logout_sure);
		String yes = getResources().getString(R.string.YES);
		String no = getResources().getString(R.string.Cancel_BTN);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(areyousure)
				.setPositiveButton(yes, dialogClickListener)
				.setNegativeButton(no, dialogClickListener).show();

	}

	public void redirectToSearchGroupActivity() {
		Intent nextScreen = new Intent(getApplicationContext(),
				SearchGroupActivity.class);
		startActivity(nextScreen);
	}

	public void redirectToTestActivity() {
		Intent nextScreen = new Intent(getApplicationContext(),
				BetAcitvity.class);
		startActivity(nextScreen);
	}

	/**
	 * First of two chained dialogs: OK stores the name, even an empty one, and opens the password
	 * dialog, which alone sends the INSERT.
	 */
	public void makeNewGroup() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		String makenewgroup = getResources().getString(
				R.string.neueGruppeErstellenTitel);
		String gruppenName = getResources().getString(
				R.string.neueGruppeErstellenName);

		alert.setTitle(makenewgroup);
		alert.setMessage(gruppenName);

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Captured before any edit. Example: typing "ab!" gives length 3, the pattern
				// fails, and the text becomes "ab" with the cursor at 2. setText calls this
				// watcher again with "ab", which passes.
				int length = s.length();

				// FILTER
				// Create a String from Editable
				String eingabe = s.toString();

				// Only letters, digits, space, underscore and hyphen are allowed, and matches()
				// checks the whole string.
				Pattern p = Pattern.compile("[a-zA-Z0-9 _-]*");
				if (!(p.matcher(eingabe).matches())) {
					// Cut the last added character
					eingabe = eingabe.substring(0, length - 1);

					Toast.makeText(
							context,
							getResources().getString(
									R.string.keine_sonderzeichen_gruppe),
							Toast.LENGTH_SHORT).show();
					input.setText(eingabe);
					// Set the cursor to the end of the text
					input.setSelection(length - 1);
				}

				// Example: a 21st character gives length 21, so the text is cut back to 20
				// characters and the cursor is set to 20.
				if (length > 20) {

					// Cut the last added character
					eingabe = eingabe.substring(0, length - 1);
					// Filter criteria met
					Toast.makeText(context, "max allowed: 20 signs",
							Toast.LENGTH_SHORT).show();
					input.setText(eingabe);
					// Set the cursor to the end of the text
					input.setSelection(length - 1);
				}

			}

		});

		String OK = getResources().getString(R.string.OK_BTN);

		alert.setPositiveButton(OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				// Save groupname
				newGroupName = value.toString();

				// makeNewGroupPassword
				makeNewGroupPassword();

			}
		});

		String CANCEL = getResources().getString(R.string.Cancel_BTN);

		alert.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	public void makeNewGroupPassword() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		String makenewgroup = getResources().getString(
				R.string.neueGruppeErstellenTitel);
		String password = getResources().getString(R.string.password);

		alert.setTitle(makenewgroup);
		alert.setMessage(password);

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		String OK = getResources().getString(R.string.OK_BTN);

		alert.setPositiveButton(OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();

				// Save Password
				newGroupPassword = value.toString();

				// Now post this data to the database
				if (!newGroupName.equals("") && !newGroupPassword.equals("")) {
					new MyAsyncTask().execute(usern, "INSERT", newGroupName,
							newGroupPassword);

					setSharedPreferencesChatGroup(newGroupName, "0");
				}
			}
		});

		String CANCEL = getResources().getString(R.string.Cancel_BTN);

		alert.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	public void setupListView() {

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {

			}

		});
	}

	public void fillListView() {

	}

	public boolean dispatchTouchEvent(MotionEvent event) {

		boolean ret = super.dispatchTouchEvent(event);
		hidesoftkeyboard();
		return ret;
	}

	private void hidesoftkeyboard() {

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Takes four string parameters and always returns null; the real outcome is carried in
	 * responseString and selectOrUpdate, one pair per task.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {

		// each task keeps its own action and answer: a select and a delete may run one after the other
		private String responseString;
		/**
		 * Set on the worker thread after postData and read in onPostExecute to pick the branch.
		 */
		private String selectOrUpdate;

		@Override
		protected Double doInBackground(String... params) {
			// Blocks on the network on the worker thread and leaves responseString null when the
			// request throws.
			postData(params[0], params[1], params[2], params[3]);

			selectOrUpdate = params[1];

			return null;
		}

		protected void onPreExecute() {
			// Runs on the UI thread before each request, so a SELECT rebuilds the group-to-chat-id
			// map from scratch rather than merging with old entries.
			resetSharedPreferencesChatGroup();
		}

		protected void onPostExecute(Double result) {

			// Fortschrittsbar ausblenden
			spinner.setVisibility(View.GONE);
			tvSpinner.setVisibility(View.GONE);
			// no response when the request failed
			if (responseString == null) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_LONG).show();
				return;
			}
			// if select
			if (selectOrUpdate.equals("SELECT")) {
				// Wenn Json-Response nicht leer dann wertgGruppen String
				// setzen.
				if (!responseString.equals(""))
					wg = getWettGruppenFromJson(responseString,
							"wettGruppenName");

				// The Listview will display the wettgruppen

				listViewAdapter = new HomeListViewAdapter(context, wg,
						prgmImages);

				// A new adapter is built for every SELECT instead of updating the old one.
				lv.setAdapter(listViewAdapter);

				listViewAdapter.notifyDataSetChanged();

				// Only writes the stored map to the log.
				getSharedPreferencesChatGroup();

			} else if (selectOrUpdate.equals("DELETE")) {

				// Restart the activity
				Intent intent = getIntent();
				// Restarting reloads the list through a new SELECT; the intent no longer carries
				// "delete_group".
				finish();
				startActivity(intent);

			} else {
				// else if insert

				if (responseString.trim().equals("done")) {
					// Show the user that the group was created
					String gruppe_erstellt = context.getResources().getString(
							R.string.gruppe_erstellt);
					Toast.makeText(getApplicationContext(), gruppe_erstellt,
							Toast.LENGTH_LONG).show();

					Intent intent = getIntent();
					finish();
					startActivity(intent);
				} else {
					// Show the user that the group name already exists
					String gruppe_vorhanden = context.getResources().getString(
							R.string.gruppenname_vorhanden);
					Toast.makeText(getApplicationContext(), gruppe_vorhanden,
							Toast.LENGTH_LONG).show();
				}

			}

		}

		protected void onProgressUpdate(Integer... progress) {

		}

		// *THIS IS THE NETWORK PART*

		public void postData(String username, String action, String groupName,
				String groupPwd) {
			// Create a new HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			String url = "";
			// Any action other than SELECT or INSERT goes to the delete endpoint, including
			// unexpected strings.
			if (action.equals("SELECT"))
				url = "http://betgroups.example/model/android/getUserGroups.php";
			else if (action.equals("INSERT"))
				url = "http://betgroups.example/model/android/makeNewBetGroup.php";
			else
				url = "http://betgroups.example/model/android/deleteGroup.php";

			// Create POST-request
			HttpPost httppost = new HttpPost(url);
			try {
				// Request Parameter
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// All three fields are always sent, even when empty, so each endpoint receives the
				// same form.
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs
						.add(new BasicNameValuePair("groupPassword", groupPwd));
				nameValuePairs
						.add(new BasicNameValuePair("groupName", groupName));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// Response body input stream
				InputStream is = entity.getContent();
				responseString = convertStreamToString(is);
				Log.d("responseStringHome", responseString);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// Reached in every case, because both exceptions are swallowed above.
			httpclient.getConnectionManager().shutdown();

		}

		/**
		 * Reads UTF-8 line by line and appends "\n" after each line; for example a body of
		 * "a\r\nb" becomes "a\nb\n". A null stream gives "". The stream is closed in finally even
		 * if reading fails.
		 */
		public String convertStreamToString(InputStream inputStream)
				throws IOException {
			if (inputStream != null) {
				StringBuilder sb = new StringBuilder();

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"));
					for (String line; (line = reader.readLine()) != null;) {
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
		 * Each array element needs both the tag field and "max_chat_id". A JSONException stops the
		 * loop, but groups already parsed are still returned and their preferences stay written.
		 */
		public List<String> getWettGruppenFromJson(String json, String tag) {
			wettGruppen = new ArrayList<String>();
			try {

				JSONArray ja = new JSONArray(json);
				for (int i = 0; i < ja.length(); i++) {

					JSONObject jo = (JSONObject) ja.get(i);

					String value = jo.getString(tag);
					// Extract the chat max ID
					String max_chat_id = jo.getString("max_chat_id");

					// Fill the List with values
					wettGruppen.add(value);

					/*
					 * save the chat max id to a SharedPreferences inside this
					 * for-loop
					 */
					Log.d("jsonForSchleife: ", max_chat_id);

					// Commits once per group, inside the loop.
					setSharedPreferencesChatGroup(value, max_chat_id);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return wettGruppen;

		}

	}

	/**
	 * The group name is the key, so a repeated name overwrites the earlier chat id.
	 */
	public void setSharedPreferencesChatGroup(String gruppe, String chat_max_id) {

		// ************ Write the settings *************

		SharedPreferences.Editor editor = shared_settings.edit();

		String groupname = gruppe;
		String max_chat_id = chat_max_id;

		editor.putString(groupname, max_chat_id);

		editor.commit();

	}

	/**
	 * Read-only: it writes every stored group and chat id to the log and changes nothing.
	 */
	public void getSharedPreferencesChatGroup() {

		Log.d("getSh", "getSHAREDPREF");
		// Log all stored chat max ids
		SharedPreferences settings = shared_settings;

		Map<String, ?> keys = settings.getAll();

		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());

		}

	}

	/**
	 * Clears both files and commits each one right away. Called from onPreExecute before every
	 * request.
	 */
	public void resetSharedPreferencesChatGroup() {
		Log.d("RESETSHAREDPREF", "RESET");

		// ************ Clear the settings *************

		SharedPreferences.Editor editorLastChat = last_shared_settings.edit();

		SharedPreferences.Editor editor = shared_settings.edit();

		editorLastChat.clear();
		editorLastChat.commit();

		editor.clear();
		editor.commit();

	}
}
