/*
 * Shows the fixed list of betting categories from string resources in a ListView through
 * GroupTeamListAdapter, and loads a script-based ad banner into a WebView. The inner task, when
 * executed with three strings, posts them as username, password and action to a server and keeps
 * the raw reply in responseString. Its stream-reading and JSON helpers work the same way as those
 * in GroupSetting.
 */
package com.lorvovo.wm14.Entity;

import adapter.GroupTeamListAdapter;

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

public class Gruppenauswahl extends Fragment {

	private ListView lv;
	private List<String> gruppen;
	private GroupTeamListAdapter listViewAdapter;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflator.inflate(R.layout.spielgruppenauswahl_frag, container,
				false);
		view=rootView;
		lv = (ListView) rootView.findViewById(R.id.group_wetten);
		// Entries are added in display order: two overview items at positions 0–1, the eight group
		// strings at positions 2–9, then five knockout rounds at positions 10–14.
		gruppen = new ArrayList<String>();
		gruppen.add(getResources().getString(R.string.weltmeister_tipp));
		gruppen.add(getResources().getString(R.string.spiele_heute));
	
		gruppen.add(getResources().getString(R.string.GruppeA));
		gruppen.add(getResources().getString(R.string.GruppeB));
		gruppen.add(getResources().getString(R.string.GruppeC));
		gruppen.add(getResources().getString(R.string.GruppeD));
		gruppen.add(getResources().getString(R.string.GruppeE));
		gruppen.add(getResources().getString(R.string.GruppeF));
		gruppen.add(getResources().getString(R.string.GruppeG));
		gruppen.add(getResources().getString(R.string.GruppeH));
		
		gruppen.add(getResources().getString(R.string.Achtelfinale));
		gruppen.add(getResources().getString(R.string.Viertelfinale));
		gruppen.add(getResources().getString(R.string.Halbfinale));
		gruppen.add(getResources().getString(R.string.SpielumPlatz3));
		gruppen.add(getResources().getString(R.string.Finale));
	
		// The adapter gets the container's context and this list.
		listViewAdapter = new GroupTeamListAdapter(container.getContext(),
				gruppen);
		lv.setAdapter(listViewAdapter);
		
		// Ad banner loaded through a script in the WebView
		WebView wv = (WebView) rootView.findViewById(R.id.webview_spielgruppen); 
		// JavaScript must be on because the banner arrives only as an external script tag; the
		// transparent background lets the layout behind show through until it loads.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		String html = "<html><body style='margin:0;padding:0;'>" + 
				"<script type='text/javascript' src='http://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script>" + 
				"</body></html>"; 
		// The page holds nothing but the script tag, so the WebView stays blank if the script
		// can't be fetched.
		wv.loadData(html, "text/html", "utf-8");
		
		
		return rootView;
	}


	/**
	 * Needs three string arguments (username, password, action); fewer than three throw
	 * ArrayIndexOutOfBoundsException in doInBackground.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {
		private String responseString;

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0], params[1], params[2]);
			return null;
		}

		protected void onPreExecute() {
		}

		/**
		 * The reply stored in responseString is not read here.
		 */
		protected void onPostExecute(Double result) {

		
			
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * All three arguments are sent as form fields; protocol and IO errors are caught and
		 * responseString stays null.
		 */
		public void postData(String username, String password, String action) {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://gruppen-server.example/wm14/android/json.php");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", username));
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

		}

		/**
		 * Line-by-line UTF-8 read that appends "\n" after every line; it closes the stream in
		 * finally and returns "" for a null stream.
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
		 * Returns the tag's value from the first object of a top-level array, or "" when the JSON
		 * can't be parsed, the array is empty or the key is absent.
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
