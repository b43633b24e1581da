/*
 * A settings screen: eight buttons share one click handler, and each click either opens another
 * activity or builds an email intent shown through the system app chooser. onCreateView reads the
 * current group name and group password from the "WETTGRUPPE" preferences once, and sendEmail
 * later adds both to the invitation text. The inner task posts the group name to a server and
 * reads the reply into a string on a background thread. Back on the UI thread, it takes
 * "groupPassword" from the first JSON object, shows it in a toast and calls sendEmail.
 */
package com.lorvovo.wm14.Entity;

import adapter.GroupTeamListAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvovo.wm14.Abooutus_Activity;
import com.lorvovo.wm14.DeleteUserFromGroup_Activity;
import com.lorvovo.wm14.GroupAddUser;
import com.lorvovo.wm14.GroupInfo;
import com.lorvovo.wm14.GroupNotice;
import com.lorvovo.wm14.GroupPasswordEdit;
import com.lorvovo.wm14.R;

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

public class GroupSetting extends Fragment implements View.OnClickListener {

	private ListView lv;
	private List<String> gruppen;
	private GroupTeamListAdapter listViewAdapter;
	private View view;
	/**
	 * Taken from the container in onCreateView and used as the context for every Intent and toast
	 * in this class.
	 */
	private Context context;
	private Button btn_email, btn,btn_group_notice,btn_group_adduser,btn_about_us,btn_contact_us,btn_deleteUserFromGroup,btn_group_password_edit;
	/**
	 * Loaded once per view creation; sendEmail and the task's request read these copies, so a
	 * preference change made later is not seen until the view is created again.
	 */
	private String wettgruppe,groupPassword;
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflator.inflate(R.layout.group_settings, container,
				false);
		view=rootView;
		btn=(Button)rootView.findViewById(R.id.group_info_btn);
		btn_email=(Button)rootView.findViewById(R.id.group_friend_einladen_btn);
		btn_group_notice=(Button)rootView.findViewById(R.id.group_notice_btn);
		btn_group_adduser=(Button)rootView.findViewById(R.id.group_add_user);
		btn_about_us=(Button)rootView.findViewById(R.id.about_us_settings_btn);
		btn_contact_us=(Button)rootView.findViewById(R.id.password_vergessen_btn);
		btn_deleteUserFromGroup=(Button)rootView.findViewById(R.id.settings_removeUser);
		btn_group_password_edit=(Button)rootView.findViewById(R.id.settings_grouppassword_edit_btn);
		
		// Every button reports to this fragment, and onClick tells them apart by view id.
		btn_group_password_edit.setOnClickListener(this);
		btn_group_notice.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		btn_group_notice.setOnClickListener(this);
		btn_group_adduser.setOnClickListener(this);
		btn.setOnClickListener(this);
		btn_about_us.setOnClickListener(this);
		btn_contact_us.setOnClickListener(this);
		btn_deleteUserFromGroup.setOnClickListener(this);
		
		context=container.getContext();
		SharedPreferences settings = context.getSharedPreferences("WETTGRUPPE", Context.MODE_PRIVATE);

		// PlayerRanking writes "groupPassword" into this same preferences file after it parses the
		// member list, so this value comes from the last ranking load; with no entry the fallback
		// strings are used as they stand.
		wettgruppe = settings.getString("wettgruppe", "leer");
		groupPassword=settings.getString("groupPassword","an error");
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed in the switch fall through and nothing happens.
		switch(v.getId()){
		case R.id.password_vergessen_btn: contactUs();
		break;
		case R.id.group_info_btn: redirectToGroupInfoActivity();
		break;
		case R.id.group_add_user: redirectToGroupAddUserActivity();
		break;
		case R.id.group_friend_einladen_btn: sendEmail();
		break;
		
		case R.id.settings_removeUser: redirectToDeleteUserFromGroupctivity();
		break;
		case R.id.settings_grouppassword_edit_btn: redirectToGroupPasswordEdit();
		break;
		
		case R.id.group_notice_btn: redirectToGroupNoticeActivity();
		break;
		case R.id.about_us_settings_btn: redirectToAboutUsActivity();
		break;
	
		}
	}
	
	/**
	 * Each redirect starts its activity with an explicit Intent and passes no extras.
	 */
	public void redirectToGroupPasswordEdit(){
		Intent nextScreen = new Intent(context,GroupPasswordEdit.class);
		startActivity(nextScreen);
	}
	public void redirectToGroupInfoActivity(){
		Intent nextScreen = new Intent(context,GroupInfo.class);
		startActivity(nextScreen);
	}
	public void redirectToDeleteUserFromGroupctivity(){
		Intent nextScreen = new Intent(context,DeleteUserFromGroup_Activity.class);
		startActivity(nextScreen);
	}
	public void redirectToAboutUsActivity(){
		Intent nextScreen = new Intent(context,Abooutus_Activity.class);
		startActivity(nextScreen);
	}
	public void redirectToGroupNoticeActivity(){
		Intent nextScreen = new Intent(context,GroupNotice.class);
		startActivity(nextScreen);
	}
	public void redirectToGroupAddUserActivity(){
		Intent nextScreen = new Intent(context,GroupAddUser.class);
		startActivity(nextScreen);
	}
	/**
	 * Builds the invitation from string resources plus the stored group name and password, with a
	 * tab after each label; for example, with labels "Name" and "Pwd", group "Team1" and password
	 * "x9", the body ends with "\n\nName\tTeam1\nPwd\tx9".
	 */
	private void sendEmail() {
		
		String subject = getResources().getString(R.string.email_subject);
		String message=getResources().getString(R.string.email_body);
		String gruppenName=getResources().getString(R.string.neueGruppeErstellenName);
		String gruppenpasswort=getResources().getString(R.string.password);
		message=message+"\n\n"+gruppenName+"\t"+wettgruppe+"\n";
		message=message+gruppenpasswort+"\t"+groupPassword;
		
		// ACTION_SEND with text/plain and no recipient, so the user picks recipients in the chosen
		// app; createChooser shows the app picker every time instead of a remembered default.
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, message);

		email.setType("text/plain");
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}
	/**
	 * Fills in a fixed recipient array and subject but no body text, then goes through the same
	 * chooser as sendEmail.
	 */
	private void contactUs() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL,new String[]{"support@wettapp.example"});
		email.putExtra(Intent.EXTRA_SUBJECT, "Tipstar Worldcup 2014 - Contact from App");
		
		
		email.setType("text/plain");
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}

	/**
	 * doInBackground indexes three arguments, so fewer than three throw
	 * ArrayIndexOutOfBoundsException; postData sends only the fragment's wettgruppe field, not its
	 * arguments.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {
		/**
		 * Written in postData on the background thread and read in onPostExecute; it stays null if
		 * the request throws.
		 */
		private String responseString;

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0], params[1], params[2]);
			return null;
		}

		protected void onPreExecute() {
		}

		/**
		 * Runs on the UI thread, which is why it can show a toast and start the chooser activity.
		 */
		protected void onPostExecute(Double result) {
			String msj = getJsonValue(responseString, "groupPassword");
			Toast.makeText(context, "msj: " + msj, Toast.LENGTH_LONG).show();
			sendEmail();
			
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Sends a single form-encoded field, groupName; protocol and IO errors are caught and
		 * responseString keeps its old value.
		 */
		public void postData(String username, String password, String action) {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://wettapp.example/model/android/getGroupPassword.php");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("groupName", wettgruppe));
				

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
		 * Reads UTF-8 lines and appends "\n" after each, so "a\r\nb" becomes "a\nb\n"; the stream
		 * is closed in finally even if reading fails, and a null stream yields "".
		 */
		public String convertStreamToString(InputStream inputStream)
				throws IOException {
			if (inputStream != null) {
				StringBuilder sb = new StringBuilder();
				String line;

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"));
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
		 * Expects a top-level JSON array and returns the tag's value from its first element as a
		 * string; a parse error, an empty array or a missing key is caught as JSONException and
		 * gives "".
		 */
		public String getJsonValue(String json, String tag) {
			String value = "";
			try {

				JSONArray ja = new JSONArray(json);
				JSONObject jo = (JSONObject) ja.get(0);
				value = jo.getString(tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return value;
		}

	}

}
