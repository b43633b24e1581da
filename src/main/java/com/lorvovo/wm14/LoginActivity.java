/*
 * Shows a login screen that fills the username and password fields from the "credentials"
 * preferences, checks the input on a click, and runs MyAsyncTask to send the request. The task
 * SHA-1 hashes the password and posts the username, the lowercased hash and an action name as a
 * form to one of two server scripts. The raw reply is stored in the activity's responseString
 * field, which onPostExecute reads back on the UI thread. For a login, a "success" value of "1" in
 * the first JSON array element opens HomeActivity and saves the username; for a forgotten-password
 * request, the same value chooses which toast is shown.
 */
package com.lorvovo.wm14;

import ConnectionDetector.ConnectionDetector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvovo.wm14.Entity.SHA1Generator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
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

import services.MessageNotifyService;

public class LoginActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Message_Activity reads the stored username from a preferences file named by the literal
	 * "credentials", so that literal and this constant must stay equal.
	 */
	public static final String PREFS_NAME = "credentials";
	private TextView usernameTw;
	private TextView passwordTw;
	private ProgressDialog pd;
	/**
	 * Written by postData on the background thread and read by onPostExecute on the UI thread;
	 * null means no reply arrived.
	 */
	private String responseString=null;
	private Button btn_password_vergessen;
	
	/**
	 * Refreshed only on a login click; the forgotten-password path never checks connectivity.
	 */
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	MessageDigest digest;
	byte[] result=null;
	private static final String url="f";
	/**
	 * Set on each click; onPostExecute saves this field, not the value the task was started with.
	 */
	private String username;
	String messageDigest;
	String stringToHash="rund";
	private Context context;
	private Button btnLogin;
	private View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		usernameTw = (TextView) findViewById(R.id.etRegUsername);
		passwordTw = (TextView) findViewById(R.id.etRegPassword);
		btn_password_vergessen=(Button)findViewById(R.id.password_vergessen_btn);
		btnLogin = (Button) findViewById(R.id.btnReg);
		layout = findViewById(R.id.loginLayout);
		
		btnLogin.setOnClickListener(this);
		layout.setOnTouchListener(this);
		btn_password_vergessen.setOnClickListener(this);
		
		cd = new ConnectionDetector(getApplicationContext());
		
		// Both keys default to an empty string when nothing has been saved yet, leaving the fields
		// blank.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String username = settings.getString("username", "");
		String password = settings.getString("password", "");
		
		usernameTw.setText(username);
		passwordTw.setText(password);
	}
	
	/**
	 * Asks for every running service, using Integer.MAX_VALUE as the limit, and compares class
	 * names with MessageNotifyService; returns false when no entry matches.
	 */
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (MessageNotifyService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View view) {
		// Both fields are read before branching, because both request types pass them to the task.
		username = usernameTw.getText().toString();
		String password = passwordTw.getText().toString();
		
		// The forgotten-password request needs a username longer than three characters: "abcd" is
		// sent, while "abc" only shows a toast. The password may be empty here.
		if(view.getId()==R.id.password_vergessen_btn){			
			if(username.length()>3){
				new MyAsyncTask().execute(username,password,"PASSWORDVERGESSEN");					
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.username_toshort),Toast.LENGTH_LONG).show();
			}			
		}else{
		isInternetPresent = cd.isConnectingToInternet();
		
		// The checks run in this order and only the first failing one shows a toast, so an empty
		// username hides a missing connection.
		if (username.equals("")) {
			makeToast(getResources().getString(R.string.username_required));
		} else if (password.equals("")) {
			makeToast(getResources().getString(R.string.password_required));
		} else if (!isInternetPresent) {
			makeToast(getResources().getString(R.string.no_internet));
		} else {			
			new MyAsyncTask().execute(username,password,"login");				
		}
		String lang = context.getResources().getConfiguration().locale.getDisplayName();
		
	  }
	}
	
	public void makeToast(String msg){
		Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
	}	
	
	public void hideSoftKeyboard() {
	    InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
	    if (getCurrentFocus() != null)
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Returning false leaves the touch unconsumed, so other handlers still receive it after the
	 * keyboard is hidden.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		//hide keyboard (soft input)
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		return false;
	}
	/**
	 * finish removes the login screen, so Back from HomeActivity does not return here.
	 */
	public void redirectToActivity(){
		Intent nextScreen = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(nextScreen);
		finish();
	}
	
	/**
	 * The default handling closes this screen, and RegisterActivity is then started in its place.
	 */
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
		startActivity(i);
		finish();
	}
	/**
	 * Expects three String params: username, plain password, and the action "login" or
	 * "PASSWORDVERGESSEN". The Double result is always null, because all results go through
	 * responseString.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, Double>{
		String myaction="";

		/**
		 * postData blocks this background thread until a reply arrives or fails. myaction is set
		 * afterwards so that onPostExecute can tell which request finished.
		 */
		@Override
		protected Double doInBackground(String... params) {
			SHA1Generator sha1g = new SHA1Generator();
			String pwd = sha1g.sha1Hash(params[1]);
			pwd=pwd.toLowerCase();			
			String url;
			// The forgotten-password script also gets the username in its query string, escaped
			// with Uri.encode; both scripts receive the same form body.
			if(params[2].equals("PASSWORDVERGESSEN")){
				url="http://quiz-app.example/model/passwordrequest/index_android.php?username="+Uri.encode(params[0]);				
			}else{
				url="http://quiz-app.example/model/android/json.php";
			}
			postData(params[0],pwd,params[2],url);
			myaction=params[2];
			return null;
		}
		
		@Override
        protected void onPreExecute() {
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pd = new ProgressDialog(context);
			pd.setTitle(context.getResources().getString(R.string.progessbar_login_titel));
			pd.setMessage(context.getResources().getString(R.string.progessbar_login_message));
			
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		 }
		@Override
		protected void onPostExecute(Double result) {			
			if(pd!=null) pd.dismiss();
			String jsonValue="";
			// Only a login reply is parsed here; for a forgotten-password reply, jsonValue stays
			// "" and the two branches below are skipped. A null reply shows "no response" for
			// either action.
			if(myaction=="login" && responseString!=null){							
				jsonValue = getJsonValue(responseString,"success");				
			}else if(responseString==null){
				Toast.makeText(getApplicationContext(),"no response",Toast.LENGTH_LONG).show();
			}		
			
			// redirectToActivity only starts the next screen and requests finish, so the username
			// save below still runs.
			if(jsonValue.equals("1")){
				redirectToActivity();
							
				//SAVE USERNAME TO SHAREDPREFERENCES
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("username", username);
				editor.commit();
			}else if(jsonValue.equals("0")){
				String loggin_error= context.getResources().getString(R.string.login_error);
				Toast.makeText(getApplicationContext(), loggin_error, Toast.LENGTH_LONG).show();							
			}	
			// Handled separately: "0" and "1" choose the toast, and any other value, including ""
			// from a parse failure, shows nothing.
			if(myaction.equals("PASSWORDVERGESSEN") && responseString!=null){
				jsonValue = getJsonValue(responseString,"success");
				
				Log.d("JSONVALUE - PASSWORDVERGESSEn", jsonValue);
				if(jsonValue.equals("0")){
					Toast.makeText(context,getResources().getString(R.string.password_vergessen_sorry_no_email),Toast.LENGTH_LONG).show();
				}else if(jsonValue.equals("1")){
					Toast.makeText(context,R.string.password_vergessen_check_your_email,Toast.LENGTH_LONG).show();
				}
			}							
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}			
		/**
		 * Resetting responseString first means a swallowed protocol or I/O exception leaves null,
		 * which onPostExecute reports as "no response".
		 */
		public void postData(String username, String password, String action,String url) {
            // Create a new HttpClient and Post Header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            responseString = null; // no earlier answer stands for this request
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("username", username));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                nameValuePairs.add(new BasicNameValuePair("action", action));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();
                InputStream is = httpEntity.getContent();	 
                responseString = convertStreamToString(is);                
            }catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
        }
		
	//Function to convert Stream to String	 
		public String convertStreamToString(InputStream inputStream) throws IOException {
		      // Reads the stream as UTF-8 line by line and ends every line with '\n', so "a\r\nb"
		      // becomes "a\nb\n". The stream is closed even when reading fails, and a null stream
		      // yields "".
		      String result = "";
		      if (inputStream != null) {
		         StringBuilder sb = new StringBuilder();
		         String line;

		         try {
		            BufferedReader reader = new BufferedReader(new InputStreamReader(
		               inputStream, "UTF-8"));
		            while ((line = reader.readLine()) != null) {
		               sb.append(line).append('\n');
		            }
		         } finally {
		            inputStream.close();
		         }
		         result = sb.toString();
		      }
		      return result;
		}
		
		/**
		 * Expects a top-level array whose first element is an object, e.g. [{"success":"1"}] gives
		 * "1". Malformed JSON, an empty array or a missing tag throws JSONException and yields "".
		 */
		public String getJsonValue(String json,String tag){
			JSONObject jo=null;
			String value = "";
			try {
				JSONArray ja = new JSONArray(json);
				jo = (JSONObject) ja.get(0);
				value=jo.getString(tag);
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return value;
		}
	}
}
