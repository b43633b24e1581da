/*
 * Shows the matches of one tournament group or knockout round, with the logged-in user's or
 * another member's tips and points, and for group stages a four-row standings table. onCreate
 * reads the group, user and betting group from SharedPreferences and intent extras, binds and
 * blanks the views, then starts MyAsyncTask if a connection is present. The task runs two HTTP
 * POSTs one after the other on a worker thread and keeps the raw JSON replies in fields. Back on
 * the UI thread, onPostExecute parses the match list into a GroupGamesAdapter and the standings
 * into the fixed table rows.
 */
package com.lorvovo.wm14;

import ConnectionDetector.ConnectionDetector;

import adapter.GroupGamesAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvovo.wm14.Entity.Spiel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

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

public class GruppenViewActivity extends Activity{
	
	private ProgressBar pb;
	/**
	 * Replaced with a new list on every call to getUserInGroupsFromJson, so it only ever holds the
	 * latest parse.
	 */
	private List <Spiel> soccer_games;
	private GroupGamesAdapter adapter;
	private Context context;
	private ListView lv;
	private Bundle extras;
	private Spiel spiel;
	private Calendar cal; 
	private TimeZone tz;
	private String timezone;
	/**
	 * Raw standings JSON written by postDataGroupTabel on the worker thread; it stays null until
	 * that request succeeds, and onPostExecute reads that null as a failed load.
	 */
	private String responseJsonTabel;
	
	//Mannschaftstabelle
	private TextView pbTextView;
	private LinearLayout tbl;
	
	
	/**
	 * The table has exactly four fixed rows, one per place; parseJsonAndShowOnAcitivty fills them
	 * from standings array indexes 0 to 3.
	 */
	private TextView platz1_teamname;
	private TextView platz2_teamname;
	private TextView platz3_teamname;
	private TextView platz4_teamname;
	
	private TextView team1_punkte;
	private TextView team2_punkte;
	private TextView team3_punkte;
	private TextView team4_punkte;
	
	private TextView team1_niederlagen;
	private TextView team2_niederlagen;
	private TextView team3_niederlagen;
	private TextView team4_niederlagen;
	
	private TextView team1_siege;
	private TextView team2_siege;
	private TextView team3_siege;
	private TextView team4_siege;
	
	private TextView team1_unentschieden;
	private TextView team2_unentschieden;
	private TextView team3_unentschieden;
	private TextView team4_unentschieden;
	
	
	// JSON Node names
	private String TAG_ID = "id";
	/**
	 * Keys read from each match object in getUserInGroupsFromJson; all are required except the two
	 * tip keys, which fall back to "-".
	 */
	private String TAG_DATUM="datum";
	private String TAG_ORT="ort";
	private String TAG_GRUPPE="gruppe";
	private String TAG_TEAM1="mannschaft1";
	private String TAG_TEAM1T="toreM1";
	private String TAG_TEAM2="mannschaft2";
	private String TAG_TEAM2T="toreM2";
	private String TAG_TIPM1="tipm1";
	private String TAG_TIPM2="tipm2";
	

	
	ConnectionDetector cd;
	/**
	 * Set once in onCreate and decides whether the background task is started at all.
	 */
	Boolean isInternetPresent = false;
	private String spielgruppe;
	private TextView group_titel;

	/**
	 * Empty unless the activity was opened with extras; it is sent to the server as otherUsername
	 * and also handed to the adapter.
	 */
	String otherUsernameBets; 
	boolean showOtherUsernameBets;
	
	/**
	 * Sets up the screen in a fixed order: inflate the layout, read extras and the device time
	 * zone, bind and clear the table views, read preferences, pick the title, and only then start
	 * the network task, because the task reads timezone and spielgruppe from fields.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showOtherUsernameBets = false;
        
        setContentView(R.layout.listview_tbl_spiele);
        
        lv = (ListView) findViewById(R.id.listViewTbl);
        extras = getIntent().getExtras();
        otherUsernameBets = "";
        // Any extras at all switch the screen to another member's bets; the username comes from
        // the otherMemberBetsUsername key.
        if(extras != null) {
        	otherUsernameBets = extras.getString("otherMemberBetsUsername");
        	showOtherUsernameBets = true;
        	
        }
        
        context = this;
        cal = Calendar.getInstance();
        tz = cal.getTimeZone();
        // The time zone ID, for example "Europe/Berlin", is later sent with the match request in
        // postData.
        timezone = tz.getID();
        
//      Für WebView
        WebView wv = (WebView) findViewById(R.id.webview_preBet);
        // The inline HTML holds only an external script tag, so JavaScript must be enabled for
        // anything to show; the transparent background lets the layout show through.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        String html = "<html><body style='margin:0;padding:0;'>" +
        	    "<script type='text/javascript' src='http://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script>" +
        	    "</body></html>";
        wv.loadData(html, "text/html", "utf-8");
        
        
        pb = (ProgressBar) findViewById(R.id.progressBar_group);
        pbTextView = (TextView) findViewById(R.id.progressBarGruppenSpieleTextViewLoading);
        
     // Default Team Rows
        platz1_teamname = (TextView) findViewById(R.id.tbl_platz1_team);
        platz2_teamname = (TextView) findViewById(R.id.tbl_platz2_team);
        platz3_teamname = (TextView) findViewById(R.id.tbl_platz3_team);
        platz4_teamname = (TextView) findViewById(R.id.tbl_platz4_team);
        
        // Rows start blank so the table stays empty until standings arrive, and any row the reply
        // does not cover stays empty.
        platz1_teamname.setText("");
        platz2_teamname.setText("");
        platz3_teamname.setText("");
        platz4_teamname.setText("");
        
        team1_punkte = (TextView) findViewById(R.id.team1_punkte);
        team2_punkte = (TextView) findViewById(R.id.team2_punkte);
        team3_punkte = (TextView) findViewById(R.id.team3_punkte);
        team4_punkte = (TextView) findViewById(R.id.team4_punkte);
        team1_punkte.setText("");
        team2_punkte.setText("");
        team3_punkte.setText("");
        team4_punkte.setText("");
        
        team1_niederlagen = (TextView) findViewById(R.id.team1_niederlage);
        team2_niederlagen = (TextView) findViewById(R.id.team2_niederlage);
        team3_niederlagen = (TextView) findViewById(R.id.team3_niederlage);
        team4_niederlagen = (TextView) findViewById(R.id.team4_niederlage);
        team1_niederlagen.setText("");
        team2_niederlagen.setText("");
        team3_niederlagen.setText("");
        team4_niederlagen.setText("");
        
        team1_siege = (TextView) findViewById(R.id.team1_siege);
        team2_siege = (TextView) findViewById(R.id.team2_siege);
        team3_siege = (TextView) findViewById(R.id.team3_siege);
        team4_siege = (TextView) findViewById(R.id.team4_siege);
        team1_siege.setText("");
        team2_siege.setText("");
        team3_siege.setText("");
        team4_siege.setText("");
        
        team1_unentschieden = (TextView) findViewById(R.id.team1_unentschieden);
        team2_unentschieden = (TextView) findViewById(R.id.team2_unentschieden);
        team3_unentschieden = (TextView) findViewById(R.id.team3_unentschieden);
        team4_unentschieden = (TextView) findViewById(R.id.team4_unentschieden);
        team1_unentschieden.setText("");
        team2_unentschieden.setText("");
        team3_unentschieden.setText("");
        team4_unentschieden.setText("");
        
        
        
        group_titel = (TextView) findViewById(R.id.about_us_company_tv);
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd. isConnectingToInternet();
        // Missing preferences fall back to "leer" for the username and betting group and to
        // "GRUPPE A" for the match group.
        SharedPreferences settings_logged_user = context.getSharedPreferences("credentials", MODE_PRIVATE);
        String username = settings_logged_user.getString("username", "leer");
        SharedPreferences settings_wettgruppe = this.context.getSharedPreferences("WETTGRUPPE", MODE_PRIVATE);
        String wettgruppe = settings_wettgruppe.getString("wettgruppe", "leer");
        
        SharedPreferences settings_mannschaftgruppen = this.context.getSharedPreferences("MANNSCHAFTGRUPPEN", MODE_PRIVATE);
        spielgruppe = settings_mannschaftgruppen.getString("mannschaftGruppen", "GRUPPE A");
        // The action bar shows the betting group name, not the match group.
        getActionBar().setTitle(wettgruppe);
        
        
      //Mannschaftstabelle wird nicht bei allen Anzeigen angezeigt
        if (spielgruppe.contains("GRUPPE") == false)
        {
        	// Only values containing "GRUPPE" keep the standings table; "Finale" or "Heutige
        	// Spiele" hide it, while "GRUPPE C" keeps it.
        	tbl = (LinearLayout) findViewById(R.id.mannschaftenTbl);
        	tbl.setVisibility(View.GONE);
        }
        
        Log.d("spielgruppe", spielgruppe);
      
//      Mannschaftsgruppentitel
        if(spielgruppe.equals("Heutige Spiele")){
    		// Each check is an exact string match, so a value matching none of them leaves the
    		// title view with whatever text the layout gave it.
    		group_titel.setText(getResources().getText(R.string.spiele_heute));
    	}	
        if(spielgruppe.equals("GRUPPE A")){
    		group_titel.setText(getResources().getText(R.string.GruppeA));
    	}	
        
    	if(spielgruppe.equals("GRUPPE B")){
    		group_titel.setText(getResources().getText(R.string.GruppeB));
    	}	
    	if(spielgruppe.equals("GRUPPE C")){
    		group_titel.setText(getResources().getText(R.string.GruppeC));
    	}	
    	if(spielgruppe.equals("GRUPPE D")){
    		group_titel.setText(getResources().getText(R.string.GruppeD));
    	}	
    	if(spielgruppe.equals("GRUPPE E")){
    		group_titel.setText(getResources().getText(R.string.GruppeE));
    	}	
    	if(spielgruppe.equals("GRUPPE F")){
    		group_titel.setText(getResources().getText(R.string.GruppeF));
    	}	
    	if(spielgruppe.equals("GRUPPE G")){
    		group_titel.setText(getResources().getText(R.string.GruppeG));
    		
    	}	
    	if(spielgruppe.equals("GRUPPE H")){
    		group_titel.setText(getResources().getText(R.string.GruppeH));
    	}	
    	
    	if(spielgruppe.equals("Achtelfinale")){
    		group_titel.setText(getResources().getText(R.string.Achtelfinale));
    	}	
        
        if(spielgruppe.equals("Achtelfinale")){
    		group_titel.setText(getResources().getText(R.string.Achtelfinale));
    	}
        if(spielgruppe.equals("Viertelfinale")){
    		group_titel.setText(getResources().getText(R.string.Viertelfinale));
    	}	
        if(spielgruppe.equals("Halbfinale")){
    		group_titel.setText(getResources().getText(R.string.Halbfinale));
    	}	
        if(spielgruppe.equals("Spiel um Platz 3")){
    		group_titel.setText(getResources().getText(R.string.SpielumPlatz3));
    	}	
        if(spielgruppe.equals("Finale")){
    		group_titel.setText(getResources().getText(R.string.Finale));
    	}	
       
        // Without a connection only a toast is shown; the list and table stay empty and nothing is
        // retried.
        if ( isInternetPresent ) {
        	MyAsyncTask ma = new MyAsyncTask();
        	// The argument order must match the params indexes used in doInBackground.
        	ma.execute(spielgruppe, username, wettgruppe, otherUsernameBets);
        } else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		}

	}

	// AsyncTask für onCreate()
	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {
		/**
		 * Raw match list JSON from postData; like responseJsonTabel it stays null when the request
		 * throws.
		 */
		private String responseString;
		
		/**
		 * Both requests run back to back on the worker thread and leave their results in fields
		 * rather than in the return value, which is always null. The table request uses the
		 * activity's spielgruppe field, not params[0].
		 */
		@Override
		protected Double doInBackground(String... params) { // params {spielgruppe, username, wettgruppe, otherUsernameBets}
			
			postData(params[0], params[1], params[2], params[3]);
			// für Mannschaftstabelle
			postDataGroupTabel(spielgruppe);
			
			return null;
		}
		
	 	@Override
        protected void onPreExecute() {
            // Things to be done before execution of long running operation. For example showing ProgessDialog
            pb.setVisibility(View.VISIBLE);
            // Progress views are shown on the UI thread before the requests start and hidden again
            // in onPostExecute on both outcomes.
            pbTextView.setVisibility(View.VISIBLE);
        }

	 	/**
	 	 * Runs on the UI thread after both requests. If either reply is missing, nothing is drawn,
	 	 * not even a successful half, and the no-internet toast is shown; otherwise the list is
	 	 * filled first and the standings after.
	 	 */
	 	@Override
	 	protected void onPostExecute(Double result) {
	 		// no response when a request failed
	 		if (responseString == null || responseJsonTabel == null) {
	 			pb.setVisibility(View.GONE);
	 			pbTextView.setVisibility(View.GONE);
	 			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
	 			return;
	 		}
	 		adapter = new GroupGamesAdapter(context, getUserInGroupsFromJson(responseString), otherUsernameBets);
	 		lv.setAdapter(adapter);
	 		adapter.notifyDataSetChanged();
			pb.setVisibility(View.GONE);
			pbTextView.setVisibility(View.GONE);
			// für Mannschaftstabelle
			parseJsonAndShowOnAcitivty();

	 	}
	 	
	 	@Override
	 	protected void onProgressUpdate(Integer... values) {
	 		super.onProgressUpdate(values);
	 	}
	 	
	 	/**
	 	 * Posts the group name as the form field "gruppe" and stores the whole reply body in
	 	 * responseJsonTabel. A ClientProtocolException or IOException is caught, which leaves the
	 	 * field unchanged.
	 	 */
	 	public void postDataGroupTabel(String gruppenname){
	 		// Create a new HttpClient and Post Header
	 		
	 		HttpClient httpclient = new DefaultHttpClient();
	 		HttpPost httppost = new HttpPost("http://betting-backend.example/model/android/getGroupTbl.php");
	 		
	 		try {
	 			// Add your data
	 			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	 			nameValuePairs.add(new BasicNameValuePair("gruppe", gruppenname));
	 			
	 			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	 			
	 			// Execute HTTP Post Request
	 			HttpResponse response = httpclient.execute(httppost);
	 			HttpEntity entity = response.getEntity();
	 			InputStream is = entity.getContent();
	 			
	 			
	 			responseJsonTabel = convertStreamToString(is);
	 			Log.d("responseJsonTabel", responseJsonTabel);
	 			
	 		} catch (ClientProtocolException e) {
	 		} catch (IOException e) {
	 		}
	 		// The client is created per call and shut down after each request, whether or not it
	 		// succeeded.
	 		httpclient.getConnectionManager().shutdown();
	 	}
	 	
	    /**
	     * Sends five form fields and stores the reply body in responseString; a caught exception
	     * leaves that field null.
	     */
	    public void postData(String gruppe, String username, String wettgruppe, String usernameBets) {
	    	
	    	String url = null;
	    	// The endpoint is chosen from the spielgruppe field: "Heutige Spiele" asks for today's
	    	// matches, any other value for the group's matches.
	    	if (spielgruppe.equals("Heutige Spiele")){
	    		url = "http://betting-backend.example/model/android/getGruppenSpieleToday.php";
	    	} else {
	    		url = "http://betting-backend.example/model/android/getGruppenSpiele.php";
	    	}
	        // Create a new HttpClient and Post Header
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(url);

	        try {
	            // Add your data
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            nameValuePairs.add(new BasicNameValuePair("otherUsername", usernameBets));
	            nameValuePairs.add(new BasicNameValuePair("gruppe", gruppe));
	            nameValuePairs.add(new BasicNameValuePair("username", username));
	            nameValuePairs.add(new BasicNameValuePair("wettgruppe", wettgruppe));
	            // timezone was set in onCreate before the task started, so it is always filled
	            // here.
	            nameValuePairs.add(new BasicNameValuePair("timezone", timezone));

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
	        httpclient.getConnectionManager().shutdown();
	    }
	    
	    /**
	     * Reads the stream as UTF-8 line by line and always closes it in finally; a null stream
	     * gives an empty string without reading.
	     */
	    public String convertStreamToString(InputStream inputStream) throws IOException {
	        if (inputStream != null) {
	            StringBuilder sb = new StringBuilder();
	            String line;
	            try {
	                BufferedReader reader =  new BufferedReader(
	                        new InputStreamReader(inputStream, "UTF-8"));
	                while ((line = reader.readLine()) != null) {
	                    // Every line, the last one included, gets a "\n", so "a\r\nb" becomes
	                    // "a\nb\n".
	                    sb.append(line).append("\n");
	                }
	            } finally { inputStream.close(); }
	            return sb.toString();
	        } else { return ""; }
	    }
	    
	   /**
	    * Builds one Spiel per element of the JSON array reply. The list is assigned before parsing
	    * starts, so a JSONException returns the matches parsed so far, or an empty list if the
	    * reply is not an array.
	    */
	   public List<Spiel> getUserInGroupsFromJson(String responseString) {
		   
		   	String jsonForSchleife = "";
			
			soccer_games = new ArrayList<Spiel>();
			
			try {
				JSONArray ja = new JSONArray(responseString);
				for(int i=0; i<ja.length();i++) {
					
					spiel = new Spiel();
					
				JSONObject jo = (JSONObject) ja.get(i);
				// getInt and getString throw when a key is missing or has the wrong type, which
				// ends parsing at this element.
				int kick_id = jo.getInt(TAG_ID);
				String kick_datum = jo.getString(TAG_DATUM);
				String kick_ort = jo.getString(TAG_ORT);
				String kick_gruppe = jo.getString(TAG_GRUPPE);
				String kick_mannschaft1 = jo.getString(TAG_TEAM1);
				int kick_mannschaft1Tore = jo.getInt(TAG_TEAM1T);
				String kick_mannschaft2 = jo.getString(TAG_TEAM2);
				int kick_mannschaft2Tore = jo.getInt(TAG_TEAM2T);
				// "-" when no tip is present
				String kick_tipMannschaft1 = jo.optString(TAG_TIPM1, "-");
				String kick_tipMannschaft2 = jo.optString(TAG_TIPM2, "-");
				
			
				spiel.setId(kick_id);
				spiel.setSpielDatum(kick_datum);
				spiel.setAustragungsOrt(kick_ort);
				spiel.setGruppe(kick_gruppe);
				spiel.setMannschaftName1(kick_mannschaft1);
				spiel.setToreM1(kick_mannschaft1Tore);
				spiel.setMannschaftName2(kick_mannschaft2);
				spiel.setToreM2(kick_mannschaft2Tore);
				spiel.setPlayerTippMannschaft1(kick_tipMannschaft1);
				spiel.setPlayerTippMannschaft2(kick_tipMannschaft2);
				// A missing points key becomes an empty string instead of ending the parse.
				spiel.setPointsForResult(jo.optString("points",""));
				
				soccer_games.add(spiel);
				Log.d("jsonForSchleife: ", jsonForSchleife);
				}
			
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			return soccer_games;
	    }
	   
	   /**
	    * Parses the standings array and writes name, points, wins, draws and losses into the row
	    * matching each element's index. Values are shown as the strings the server sends. A
	    * JSONException stops filling, so rows already written stay and later rows keep their blank
	    * text.
	    */
	   public void parseJsonAndShowOnAcitivty() {
		   
		   // A fresh Spiel is used only to call getDisplayName on each team name.
		   Spiel spiel = new Spiel();
		   
		   try {
			JSONArray ja = new JSONArray(responseJsonTabel);
			
			for(int i=0; i<ja.length();i++) {
				JSONObject jo = (JSONObject) ja.get(i);
				
				String teamName = jo.getString("name");
				String punkte = jo.getString("p");
				String siege = jo.getString("s");
				String unentschieden = jo.getString("u");
				String niederlagen = jo.getString("n");
				
				teamName = spiel.getDisplayName(teamName);
				
				// Elements past index 3 are read but never shown; with fewer than four elements
				// the remaining rows stay blank.
				if(i==0) {
					platz1_teamname.setText(teamName);
					team1_punkte.setText(punkte);
					team1_niederlagen.setText(niederlagen);
					team1_siege.setText(siege);
					team1_unentschieden.setText(unentschieden);
				}
				
				if(i==1) {
					platz2_teamname.setText(teamName);
					team2_punkte.setText(punkte);
					team2_niederlagen.setText(niederlagen);
					team2_siege.setText(siege);
					team2_unentschieden.setText(unentschieden);
				}
				
				if(i==2) {
					platz3_teamname.setText(teamName);
					team3_punkte.setText(punkte);
					team3_niederlagen.setText(niederlagen);
					team3_siege.setText(siege);
					team3_unentschieden.setText(unentschieden);
				}
				
				if(i==3) {
					platz4_teamname.setText(teamName);
					team4_punkte.setText(punkte);
					team4_niederlagen.setText(niederlagen);
					team4_siege.setText(siege);
					team4_unentschieden.setText(unentschieden);
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		   
		   
		   
	   }
	 	
	}
}
