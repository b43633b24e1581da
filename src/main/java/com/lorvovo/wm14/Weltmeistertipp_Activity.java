/*
 * Shows every team from Spiel's dictionary in a list sorted by dictionary value, displays the
 * user's current champion tip fetched from a server, and posts a new tip when the button is
 * pressed. onCreate builds the list, reads username and group from SharedPreferences and starts an
 * "init" request. onClick maps the displayed name back to its dictionary key, stores it locally
 * and starts a "post" request. MyAsyncTask does the HTTP POST off the UI thread, keeps the raw
 * reply in responseString, and onPostExecute reads the first JSON object of it to set the label
 * and flag.
 */
package com.lorvovo.wm14;

import adapter.WeltmeisterListAdapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvovo.wm14.Entity.Spiel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import model.WeltmeisterObjekt;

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

public class Weltmeistertipp_Activity extends Activity implements View.OnClickListener{

	ListView listView;
	Button btn;
	TextView textView;
	ImageView imgView;
	/**
	 * Holds one entry per team in ascending order of dictionary value, and onClick searches it to
	 * turn the displayed name back into a dictionary key.
	 */
	List<WeltmeisterObjekt> myValues;
	/**
	 * Both fall back to "leer" when the preference is missing, and that fallback is sent to the
	 * server unchanged.
	 */
	String username, wettgruppe;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weltmeister_tipp);
        listView = (ListView) findViewById(R.id.weltmeistertipp_lisview);
        btn	= (Button) findViewById(R.id.weltmeisterTipp_btn);
        textView = (TextView) findViewById(R.id.weltmeister_selected_team);
        imgView = (ImageView) findViewById(R.id.weltmeister_FlaggeSubImageView);
		btn.setOnClickListener(this);
	       
		Spiel spiel = new Spiel();
		HashMap<String, String> hmDic = spiel.getCompleteDictionary();
		String[] teamNames = new String[hmDic.size()];
		Iterator<String> iterator = hmDic.keySet().iterator();  
		myValues = new ArrayList<WeltmeisterObjekt>();
		// The map is inverted so the TreeMap sorts by dictionary value; if two keys share a value,
		// put keeps only the last one the iterator reaches.
		TreeMap<String, String> tm = new TreeMap<String, String>();
		while(iterator.hasNext()){
			String key = iterator.next().toString();
			String value = hmDic.get(key).toString();
			tm.put(value, key);
		}
		
		Iterator<String> iteratorsorter = tm.keySet().iterator(); 
	    WeltmeisterObjekt wmObject = new WeltmeisterObjekt();
			while(iteratorsorter.hasNext()){
				String value = iteratorsorter.next().toString();
				String key = tm.get(value).toString();
				// A new object is made on each pass so every list entry is distinct; the one
				// created before the loop is never added.
				wmObject = new WeltmeisterObjekt();
				wmObject.setDeutscheTeamNamen(key);
				wmObject.setTeamName(value);
				myValues.add(wmObject);
			}
		
		
		SharedPreferences prefs = getSharedPreferences("credentials", MODE_PRIVATE);
		username = prefs.getString("username", "leer");
		
		prefs = getSharedPreferences("WETTGRUPPE", MODE_PRIVATE);
		wettgruppe = prefs.getString("wettgruppe", "leer");
			
        WeltmeisterListAdapter adapter		= new WeltmeisterListAdapter(this, myValues);
        listView.setAdapter(adapter);
        // The second parameter is empty, so an init request sends an empty wm_2014 field.
        new MyAsyncTask().execute(new String[] { "init", "" });
    }
    
	@Override
	public void onClick(View v) {
			// Stays empty when no entry's team name equals the label text, and the empty string is
			// then both saved and posted.
			String postTeamname = "";
			for(int i=0; i<myValues.size(); i++){
				if(myValues.get(i).getTeamName().equals(textView.getText().toString()))
				{
					postTeamname = myValues.get(i).getDeutscheTeamNamen();
					break;
				}
			}
			// The first argument becomes the preference key, so the tip is stored under the group
			// name.
			saveWeltmeisterTipp(wettgruppe, postTeamname);
		    new MyAsyncTask().execute(new String[] { "post", postTeamname });
    		finish();
    	}
	
	/**
	 * Stores the second argument under the first as key in the WELTMEISTERTIPP file; commit writes
	 * synchronously before returning.
	 */
	public void saveWeltmeisterTipp(String weltmeisterTeam, String gruppe){
		SharedPreferences settings = getSharedPreferences("WELTMEISTERTIPP", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(weltmeisterTeam, gruppe);
		editor.commit();
	}
	/**
	 * doInBackground sets action and weltmeister_tipp, and onPostExecute reads them with
	 * responseString; an AsyncTask instance runs only once, so each request uses a new one.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, Double>{
		private String action;
		private String weltmeister_tipp;
		private final String initUrl = "http://wm-server.example/model/android/getWeltMeister.php";
		private final String postUrl = "http://wm-server.example/model/android/setWeltmeister.php";
		private String responseString;
		   
		@Override
		protected Double doInBackground(String... params) {
			action = params[0];
			weltmeister_tipp = params[1];
			// Any action other than "init" is sent to the post address.
			if(params[0].equals("init"))
		       postData("init", initUrl);
			else
			  postData("post", postUrl);
		   return null;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {}
	
		/* Fuer die init-Methode */
		@Override
		protected void onPostExecute(Double result){
			// no response when the request failed
			if (responseString == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
				return;
			}
			Spiel spiel = new Spiel();
			if(action.equals("init")){
				String json_response_message = getJsonValue(responseString, "wm_2014");
				// Flag id and display name are computed before the check, but the label and image
				// change only when the value is not "-1"; a JSON failure yields "", which passes
				// the check.
				int id = spiel.getFlagge(json_response_message);
				String name = spiel.getDisplayName(json_response_message);
			    if(!json_response_message.equals("-1"))
			    {
			    	textView.setText(name);
			    	imgView.setImageResource(id);
			    }
	        }
			/* Fuer die post-Methode */
			else{
				String json_response_message = getJsonValue(responseString, "success");
			}
	    }

	@Override
	protected void onProgressUpdate(Integer... progress) {}
	
	/**
	 * Sends action, username, gruppe and wm_2014 as a form body. On a protocol or I/O error the
	 * catch blocks leave responseString null, which onPostExecute reports with a toast. The
	 * connection manager is shut down on both paths because the call follows the try block.
	 */
	public void postData(String action, String url) {
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(url);
		    try {
		    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("action", action));
		        nameValuePairs.add(new BasicNameValuePair("username", username));
		        nameValuePairs.add(new BasicNameValuePair("gruppe", wettgruppe));
			    nameValuePairs.add(new BasicNameValuePair("wm_2014", weltmeister_tipp));
		        
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		       HttpResponse response = httpclient.execute(httppost);
		       HttpEntity entity = response.getEntity();
		       InputStream instream = entity.getContent();
		       responseString = convertStreamToString(instream);
		       Log.d("responseString", responseString);
		    } 
		    catch (ClientProtocolException e) {} 
		    catch (IOException e) {}
		    httpclient.getConnectionManager().shutdown();
		}
		
	 /**
	  * Reads the stream as UTF-8 line by line, appending a newline after each line, so "a\nb"
	  * comes back as "a\nb\n". A null stream gives "", and the finally block closes the stream
	  * even if reading fails.
	  */
	 public String convertStreamToString(InputStream is) throws IOException {

		  if(is != null){
		  	StringBuilder sb = new StringBuilder();
			String line;
			try{
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			    while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			    }
			  }finally{
				 is.close();
			  }
			  return sb.toString();
			 } else {       
			     return "";
		   }
		}
		/**
		 * Expects a top-level JSON array and reads tag as a string from its first element, so
		 * [{"wm_2014":"X"}] with tag wm_2014 gives "X". Any JSONException, such as a missing tag
		 * or non-array text, returns "".
		 */
		public String getJsonValue(String json, String tag){
			String value = "";
			try {
		            JSONArray objJson = new JSONArray(json);
		             JSONObject jo;
		             jo = (JSONObject) objJson.get(0);
					value = jo.getString(tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return value;
		}
	
	}
}
