/*
 * Ranks the members of the current group. onCreateView reads the group name from the "WETTGRUPPE"
 * preferences and starts the task only if ConnectionDetector reports a connection; with no
 * connection the list stays empty. The task posts the group name, reads the reply on a background
 * thread, and on the UI thread parses it into Player objects, sorts them by points descending and
 * sets a new GroupRankingLwAdapter. Parsing also shows the group notice from the last element and
 * writes the group password and a colon-joined member list back to the same preferences, which
 * GroupSetting reads.
 */
package com.lorvovo.wm14.Entity;

import ConnectionDetector.ConnectionDetector;

import adapter.GroupRankingLwAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvovo.wm14.R;
import com.qjfdy.nltzf185985.Prm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

public class PlayerRanking extends Fragment {

	ListView lv;
	String wettgruppe;
	GroupRankingLwAdapter lwAdapter;
	HashMap<Integer, String> hm;
	List<Player> playerList;
	String responseString;
	Context context;
	Player player;
	TextView gruppenNotizTxt;
	/**
	 * Per-element JSON keys read in getUserInGroupsFromJson.
	 */
	String TAG_POINTS = "userPoints";
	String TAG_USERBETS = "userBets";
	String TAG_GROUPNOTIC="groupNotic";
	List<Player> wg;
	List<String> userInGroup;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private Prm prm;
	/**
	 * allPlayerString is reset to "" in onCreateView and grows by one ":name" per parsed member.
	 */
	String allPlayerString,groupPassword;
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflator.inflate(R.layout.player_ranking, container,
				false);
		context = container.getContext();
		allPlayerString="";
		lv = (ListView) rootView.findViewById(R.id.group_listview);
		gruppenNotizTxt=(TextView)rootView.findViewById(R.id.gruppenNotizTxt);
		SharedPreferences settings = context.getSharedPreferences("WETTGRUPPE",
				Context.MODE_PRIVATE);
		// This local value, not the field, is what reaches the task, and only through the execute
		// arguments.
		String wettgruppe = settings.getString("wettgruppe", "leer");
		

		cd = new ConnectionDetector(context);
		isInternetPresent = cd.isConnectingToInternet();

		// Sends the group name with the fixed strings "password" and "login" as the request's
		// password and action fields.
		if (isInternetPresent)
			new MyAsyncTask().execute(wettgruppe, "password", "login");

		// Ad banner loaded through a script in the WebView
		WebView wv = (WebView) rootView.findViewById(R.id.webview_player_ranking); 
		// Same ad setup as in Gruppenauswahl: JavaScript on, transparent background, and a page
		// that holds only the banner script.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		String html = "<html><body style='margin:0;padding:0;'>" + 
				"<script type='text/javascript' src='http://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script>" + 
				"</body></html>"; 
		wv.loadData(html, "text/html", "utf-8");
		
		return rootView;

	}

	@Override
	public void onResume() {

		super.onResume();
		
	}

	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {

		@Override
		protected Double doInBackground(String... params) {

			postData(params[0], params[1], params[2]);
			return null;
		}

		protected void onPreExecute() {

		}

		/**
		 * Runs on the UI thread, so parsing may show toasts and set the notice text; sorting here
		 * makes the order come from Player.compareTo, not from the server's order.
		 */
		protected void onPostExecute(Double result) {

			wg = getUserInGroupsFromJson(responseString, "userInGroup");
			Collections.sort(wg);
			lwAdapter = new GroupRankingLwAdapter(context, wg);
			lv.setAdapter(lwAdapter);
			lwAdapter.notifyDataSetChanged();

		}

		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Network errors are caught and responseString keeps its old value; it starts as null, so
		 * a first failed request leads to the no-internet toast while parsing.
		 */
		public void postData(String wettgruppe, String password, String action) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://wettapp.example/model/android/getGroupUser.php");
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("wettgruppe",
						wettgruppe));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("action", action));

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
			// Runs whether or not the request succeeded, releasing this client's connections.
			httpclient.getConnectionManager().shutdown();
		}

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
		 * Expects an array of objects that each hold the tag (the username), userPoints, userBets,
		 * groupAdmin and groupPwd, with groupNotic on the last one. A missing key throws
		 * JSONException and ends the loop; players added before it are kept, but the preferences
		 * are not written.
		 */
		public List<Player> getUserInGroupsFromJson(String json, String tag) {

			// A fresh list on every call, also stored in the playerList field.
			playerList = new ArrayList<Player>();
			// no response when the request failed
			if (json == null) {
				Toast.makeText(context, context.getResources().getString(R.string.no_internet),
						Toast.LENGTH_LONG).show();
				return playerList;
			}
			String  value;

			try {
				// Stays "leer" only when the array is empty; each element overwrites it, so the
				// last element's groupPwd is the one stored.
				String userGroupPassword="leer";

				JSONArray ja = new JSONArray(json);
				int jsonArraySize=ja.length();
				for (int i = 0; i < ja.length(); i++) {

					JSONObject jo = (JSONObject) ja.get(i);

					value = jo.getString(tag);
					
					int playerPoints = jo.getInt(TAG_POINTS);
					int playerBets = jo.getInt(TAG_USERBETS);
					String groupAdmin=jo.getString("groupAdmin");
					userGroupPassword=jo.getString("groupPwd");
				
					
					player = new Player(value, playerPoints, playerBets);
					player.setAdmin(groupAdmin);

					playerList.add(player);
					// For members u1 and u2 this gives ":u1:u2", with a leading colon.
					allPlayerString=allPlayerString+":"+value;
					
					// The notice is read only from the last element, so an empty array leaves the
					// TextView unchanged.
					if(i==jsonArraySize-1){
					
						String groupNotice=jo.getString(TAG_GROUPNOTIC);
						gruppenNotizTxt.setText(groupNotice);
						
						
						
					}

				}
				// Written only after the whole array parsed; commit writes synchronously on the UI
				// thread.
				SharedPreferences settings = context.getSharedPreferences("WETTGRUPPE",
						Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putString("groupPassword",userGroupPassword);
		        editor.putString("allPlayerInGroup",allPlayerString);
		        editor.commit();

			} catch (JSONException e) {

				e.printStackTrace();
			}
			return playerList;
		}
	}
}
