/*
 * Screen showing and editing the note of the current bet group. onCreate loads the group name and
 * username and shows the group name as title. When online, it starts MyAsyncTask with "SELECT" to
 * fetch the note into the text field. The change button copies the field into gruppenNotiz and
 * starts the task with "UPDATE", which posts user, group and note. The action string passed to
 * execute decides which request runs in the background and how onPostExecute reads the reply.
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

public class GroupNotice extends Activity implements View.OnClickListener{

	/**
	 * Set on the UI thread just before the UPDATE task starts and read by postData on the
	 * background thread.
	 */
	private String gruppenNotiz;
	private String username;
	
	private TextView titel;
	private String wettgruppe;
	private Button btn_change;
	private EditText group_notice_et;
	private Button btn_close;
	/**
	 * Application context, used by onPostExecute to look up the update result strings.
	 */
	private Context context;
	ConnectionDetector cd;
	Boolean isInternetPresent = false; // Verwaltung von Verbindungsdetektor

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gruppen_notiz);
		context = getApplicationContext();


		wettgruppe = getSharedPreferences("WETTGRUPPE", MODE_PRIVATE).getString("wettgruppe", "leer");
		
		SharedPreferences pre_settings = getSharedPreferences("credentials", MODE_PRIVATE);
		username = pre_settings.getString("username", "leer");

		// UI Controls
		btn_change = (Button) findViewById(R.id.group_notice_change_btn);
		group_notice_et = (EditText) findViewById(R.id.group_notiz_et);
		btn_close = (Button) findViewById(R.id.groupnote_close_btn);
		titel = (TextView) findViewById(R.id.group_notice_titel);
		
		// Set Title

		titel.setText(wettgruppe);


		// listeners for Controls

		btn_change.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		
		//Test if there are connection to the internet
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		
		// The initial fetch is skipped offline, leaving the note field as the layout defines it.
		if(isInternetPresent)
		{
			new MyAsyncTask().execute("SELECT");
		}
		else
		{
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_LONG).show();
		}	
    }

	@Override
	public void onClick(View v) {
		// Uses the connectivity result from onCreate; the close button is always allowed, other
		// buttons only show the no-internet toast while offline.
		if(isInternetPresent || v.getId() == R.id.groupnote_close_btn)
		{
			switch(v.getId())
			{
				case R.id.group_notice_change_btn:
					
					gruppenNotiz =group_notice_et.getText().toString();
					new MyAsyncTask().execute("UPDATE");
					
					break;
				case R.id.groupnote_close_btn:
					finish();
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
	
	//Thread asynchron funktionieren 
	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {

		/**
		 * Remembered from params[0] so onPostExecute knows which reply shape to expect; any value
		 * other than "UPDATE" runs the fetch.
		 */
		private String action; // can be SELECT or UPDATE
		private String responseString;
		protected Double doInBackground(String... params) {
			// params[0] must be given, so execute() needs exactly one action argument.
			if(params[0].equals("UPDATE")){
				postData();
				action = params[0];
			}else{
				fetchData();
				action = params[0];
			}
			return null;
		}

		protected void onPostExecute(Double result) {

			// no response when the request failed
			if (responseString == null) {
				// responseString is null when the request threw, because it is only assigned after
				// the whole reply was read.
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.no_internet),
						Toast.LENGTH_LONG).show();
				return;
			}
			if(action.equals("UPDATE")){
				String msj = getJsonValue(responseString,"message");
				
				// Anything other than message "OK", including the "" from an unparsable reply, is
				// reported with the not-admin toast.
				if(msj.equals("OK")){
					Toast.makeText(getApplicationContext(),
							context.getResources().getString(R.string.group_notize_OK),
							Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(),
							context.getResources().getString(R.string.group_notize_noadmin),
							Toast.LENGTH_LONG).show();
				}

			}else{
				// For a fetch the reply's notiz replaces the field text; a malformed reply clears
				// it to "".
				String notiz = getJsonValue(responseString,"notiz");
				group_notice_et.setText(notiz);   
			}
			
		}

		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Integer... values) {
			

		}

		/**
		 * Sends only the group name; exceptions are swallowed so a failed fetch leaves
		 * responseString null.
		 */
		public void fetchData() {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://groupbets.example/model/android/getGroupNotic.php");        
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("gruppe", wettgruppe));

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
		 * Sends username, group and the note text captured in onClick; the server's reply decides
		 * whether the change was accepted.
		 */
		public void postData() {	

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://groupbets.example/model/android/setGroupNotice.php");        


			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("gruppe", wettgruppe));
				nameValuePairs.add(new BasicNameValuePair("notiz", gruppenNotiz));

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
		 * Joins the UTF-8 lines with \n, turning \r\n into \n and ending every line with \n;
		 * returns "" for a null stream and always closes the stream.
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
		 * Parses a JSON array and reads tag from its first object, e.g. [{"message":"OK"}] with
		 * tag message gives "OK"; on any JSONException, such as an empty array or missing tag,
		 * returns "".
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
		// Returns false so the touch is not consumed; the keyboard is hidden only when a view
		// holds focus.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		return false;       
	}
}
