/*
 * Lets the user enter or change a score tip for one match. onCreate reads the match id, the
 * username and the betting group, then a background task posts a SELECT request and fills team
 * names, flags and the current tips from the JSON reply. Plus and minus buttons step each tip, and
 * shaking the device past a threshold sets both tips to random scores with a vibration. The bet
 * button posts both tips as an UPDATE through the same task class and returns to the group view at
 * once. The task shares the selectOrUpdate and spiel fields with the activity, writing them on the
 * background thread and reading them in onPostExecute.
 */
package com.lorvovo.wm14;

import ConnectionDetector.ConnectionDetector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvovo.wm14.Entity.Spiel;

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

public class BetAcitvity extends Activity implements View.OnClickListener, SensorEventListener {
	
	Button btnWetten;
	TextView txtV1;
	TextView txtV2;
	ImageButton imageBtnMinus1;
	ImageButton imageBtnPlus1;
	ImageButton imageBtnMinus2;
	ImageButton imageBtnPlus2;
    ImageView icon_m1;
    ImageView icon_m2;
    ImageView icon_m11;
    ImageView icon_m22;
	private String username;
	private String wettgruppe;
	/**
	 * Action of the most recent task; written in doInBackground and read in onPostExecute to
	 * decide whether the reply should fill the views.
	 */
	private String selectOrUpdate;
	private SensorManager sensorManager;
	/**
	 * Time of the last accepted shake in milliseconds; it starts at creation time, so a shake
	 * within 100 ms of opening is ignored.
	 */
	private long lastUpdate;
	
	private Bundle extras;
	private String spiel_id;
    /**
     * Match parsed from the latest SELECT reply; a reply that fails to parse leaves whatever this
     * already held, which is null at first.
     */
    private Spiel spiel;
    
    /**
     * JSON keys read from each object of the SELECT reply.
     */
    private String TAG_ID =             "id";
	private String TAG_DATUM = "datum";
	private String TAG_ORT = "ort";
	private String TAG_GRUPPE = "gruppe";
	private String TAG_TEAM1 = "mannschaft1";
	private String TAG_TEAM1T = "toreM1";
	private String TAG_TEAM2 = "mannschaft2";
	private String TAG_TEAM2T = "toreM2";
	private String TAG_TIPM1 = "tipm1";
	private String TAG_TIPM2 = "tipm2";
	TextView txtViewAnzeigeMann1;
	TextView txtViewAnzeigeMann2;
	TextView team1;
	TextView team2;
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.betview);
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		lastUpdate = System.currentTimeMillis();
		
		// bei Rotation wird objekt wieder hergestellt
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
			if (extras == null) {
				spiel_id = null;
			} else {
				spiel_id = extras.getString("spielId");
			}
		} else {
			spiel_id = (String) savedInstanceState.getSerializable("spielId");
		}
		
		// shared preferences nutzen um auf die benutzerdaten zugreifen zu knnen
		SharedPreferences settings = getSharedPreferences("credentials", MODE_PRIVATE);
		// Falls back to "leer" when no name is stored; the value is sent unchanged with every
		// request.
		username = settings.getString("username", "leer");
		
		//welche gruppe wurde auf der group view activity ausgewaehlt - shared preferences oberflaeche(sf)
		SharedPreferences settings_wettgruppe = getSharedPreferences("WETTGRUPPE", MODE_PRIVATE);
		// Group chosen before this screen opened, also defaulting to "leer"; it is sent with both
		// SELECT and UPDATE requests.
		wettgruppe = settings_wettgruppe.getString("wettgruppe", "leer");
		
		//imageButton findviewby id
		imageBtnPlus1 = (ImageButton) findViewById(R.id.imageButtonPlus1);
		imageBtnMinus1 = (ImageButton) findViewById(R.id.imageBtnMinus1);
		imageBtnPlus2 = (ImageButton) findViewById(R.id.imageButtonPlus2);
		imageBtnMinus2 = (ImageButton) findViewById(R.id.imageBtnMinus2);
		
		//textviews findviewby id
		txtV1 = (TextView) findViewById(R.id.textViewTippMann1);
		txtV2 = (TextView) findViewById(R.id.textViewTippMann2);
		txtViewAnzeigeMann1 = (TextView) findViewById(R.id.spiele_m1);
		txtViewAnzeigeMann2 = (TextView) findViewById(R.id.spiele_punkte);
		
		//imageviews findviewby id
		icon_m1 = (ImageView) findViewById(R.id.betView_flagge1);
		icon_m2 = (ImageView) findViewById(R.id.betView_flagge2);
		icon_m11 = (ImageView) findViewById(R.id.imageViewTippM1);
		icon_m22 = (ImageView) findViewById(R.id.imageViewTippM2);
		
		//flaggennamen
		team1 = (TextView) findViewById(R.id.betView_text_t1);
		team2 = (TextView) findViewById(R.id.betView_text_t2);
		
		//buttons findviewby id
		btnWetten = (Button) findViewById(R.id.btn_wetten_liste); 
		
		//onclicklisteners
		imageBtnPlus1.setOnClickListener(this);
		imageBtnMinus1.setOnClickListener(this);
		imageBtnPlus2.setOnClickListener(this);
		imageBtnMinus2.setOnClickListener(this);
		btnWetten.setOnClickListener(this);
		
		// Connection detector class - Erkennt Internetverbindung
	    cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		
		// Without a connection no request is made, and the views keep the values the layout gave
		// them.
		if (isInternetPresent) {
			MyAsyncTask myAsyncTask = new MyAsyncTask();
			// doInBackground reads only the first four arguments, so the two trailing empty
			// strings are ignored, and the tip values are not sent for SELECT.
			myAsyncTask.execute(spiel_id, "SELECT", "", "", "", "");
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		}
	}
	
	// bei Rotation wird die Spiel-Id gesichert
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the match id under the same key that onCreate reads back after rotation.
		outState.putSerializable("spielId", spiel_id);
	}

	public void onClick(View v) {
		// Views are matched by identity against the stored fields; the bet button starts the
		// upload and the other four step one tip each.
		if(v == imageBtnPlus1) {
			increaseTeam1View();
		} else
			if(v == imageBtnMinus1) {
			decreaseTeam1View();
			} else
				if(v == imageBtnMinus2) {
				decreaseTeam2View();
				} else 
					if(v == imageBtnPlus2) {
					increaseTeam2View();
					} else
						if(v == btnWetten) {
						postTipResultToServer();
						}				
	}
	
	// ruft async task auf um updates durchzufuehren
	public void postTipResultToServer() {
		
		// The tips are sent exactly as the text fields show them, with no parsing.
		String tippM1 = txtV1.getText().toString();
		String tippM2 = txtV2.getText().toString();
		
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		// The task keeps running after this activity finishes below; for an UPDATE reply
		// onPostExecute only checks for a missing response and changes no views.
		myAsyncTask.execute(spiel_id, "UPDATE", tippM1, tippM2);
		
		// leitet zurueck zur gruppenansicht
  		Intent nextScreen = new Intent(getApplicationContext(), GruppenViewActivity.class);
		startActivity(nextScreen);
		// Finishing removes this screen, so back navigation from the group view does not return to
		// it.
		finish();
	}
	
	// erhoeht und verringert die view variable
	public void increaseTeam1View() {
		String oldValue = txtV1.getText().toString();
		// A "-" placeholder turns stepping off; any other text must be a plain integer, or
		// parseInt throws.
		if(!oldValue.equals("-")) {
			int oldValueInt = Integer.parseInt(oldValue);
			oldValueInt++;
			// The lower bound only matters when decreasing; incrementing from 0 gives 1, which
			// passes.
			if(oldValueInt > -1) 	
				txtV1.setText(String.valueOf(oldValueInt));
		}
	}
	
	public void decreaseTeam1View() {
		String oldValue = txtV1.getText().toString();
		if(!oldValue.equals("-")) {
			int oldValueInt = Integer.parseInt(oldValue);
			oldValueInt--;
			// Keeps the tip non-negative: from "0" the result -1 fails the check and the text
			// stays "0", while from "3" it becomes "2".
			if(oldValueInt > -1) 	
				txtV1.setText(String.valueOf(oldValueInt));
		}
	}
	public void increaseTeam2View() {
		// Same rules as for the first tip, applied to the second tip field.
		String oldValue = txtV2.getText().toString();
		if(!oldValue.equals("-")) {
			int oldValueInt = Integer.parseInt(oldValue);
			oldValueInt++;
			if(oldValueInt > -1) 	
				txtV2.setText(String.valueOf(oldValueInt));
		}
	}
	
	/**
	 * Same floor of 0 as decreaseTeam1View, applied to the second tip field.
	 */
	public void decreaseTeam2View() {
		String oldValue = txtV2.getText().toString();
		if(!oldValue.equals("-")) {
			int oldValueInt = Integer.parseInt(oldValue);
			oldValueInt--;
			if(oldValueInt > -1) 	
				txtV2.setText(String.valueOf(oldValueInt));
		}
	}
	
	
	/**
	 * Returns an int from low up to high - 1: Math.random() is below 1 and the cast truncates
	 * toward zero, so myRandom(0, 7) yields 0 to 6.
	 */
	public int myRandom(int low, int high) {
		return (int) (Math.random() * (high - low) + low);
	}
	
	public void vibrate(int duration) {
		Vibrator vibs = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The duration is in milliseconds.
		vibs.vibrate(duration);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here and registering again in onResume means accelerometer events arrive
		// only while this screen is in the foreground.
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// get called when accuracy of sensor changes
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			getAccelerometer(event);
		}
	}

	private void getAccelerometer(SensorEvent event) {
		float[] values = event.values;
		// xyz werte werden genutzt.
		float x = values[0];
		float y = values[1];
		float z = values[2];

		// Quadrat der Beschleunigung, normiert auf das Quadrat der Erdbeschleunigung
		float accelationSquareRoot = (x * x + y * y + z * z)
				/ (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
		long actualTime = System.currentTimeMillis();

		// A ratio of 2 means the acceleration magnitude is at least the square root of 2 times
		// gravity, about 13.9 m/s²; a phone lying still gives a ratio near 1, so only a real shake
		// passes.
		if (accelationSquareRoot >= 2)
		{
			// A shake less than 100 ms after the last accepted one is dropped, so one movement
			// rerolls the tips once rather than for every sensor sample.
			if (actualTime - lastUpdate < 100) {
				return;
			}
			lastUpdate = actualTime;
			// Each tip becomes a random score from 0 to 6.
			int rand1 = myRandom(0, 7);
			int rand2 = myRandom(0, 7);
			vibrate(300);	// fuehrt vibration aus
			
			// setzt die zufaellinge erstellten texte
			txtV1.setText(String.valueOf(rand1));
			txtV2.setText(String.valueOf(rand2));
		}
	}
	
	// Class with extends AsyncTask class
	public class MyAsyncTask extends AsyncTask<String, Integer, Double> {

		/**
		 * Raw reply body; it stays null when the request threw, which onPostExecute reports as
		 * missing internet.
		 */
		private String responseString;
		
		@Override
		protected Double doInBackground(String... params) {
			// laedt das Spiel oder speichert den Tipp
			postData(params[0], params[1], params[2], params[3]);
			// Written after postData returns; onPostExecute runs after doInBackground, so it sees
			// this task's action.
			selectOrUpdate = params[1];
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Double result) {
			// no response when the request failed
			if (responseString == null) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
				return;
			}
			// Only a SELECT reply updates the views; an UPDATE reply ends here.
			if(selectOrUpdate == "SELECT") {
			Spiel sp = getUserInGroupsFromJson(responseString);
			Spiel k = new Spiel();
			
			// Requires a parsed match with a non-empty first team name; otherwise the views stay
			// as they were.
			if(sp != null && !sp.getMannschaftName1().equals("")) {
				// A tip that arrives as the text "null" is shown as 0.
				if("null".equals(sp.getPlayerTippMannschaft1()))
					txtV1.setText("0");
				else 
					txtV1.setText(sp.getPlayerTippMannschaft1());
				 
				if("null".equals(sp.getPlayerTippMannschaft2()))
					txtV2.setText("0");
				else 
					txtV2.setText(sp.getPlayerTippMannschaft2());
				
				String teamName1 = sp.getMannschaftName1();
				String teamName2 = sp.getMannschaftName2();
				
				team1.setText(sp.getDisplayName(teamName1));
    			team2.setText(sp.getDisplayName(teamName2));
				
    			txtViewAnzeigeMann1.setText(sp.getDisplayName(teamName1));
    			txtViewAnzeigeMann2.setText(sp.getDisplayName(teamName2));
				
				// getFlagge maps a team name to a drawable resource id; the same id goes to the
				// header flag and to the flag beside that team's tip field.
				int r =  k.getFlagge(sp.getMannschaftName1());
				icon_m1.setImageResource(r);
				icon_m11.setImageResource(r);
				r = sp.getFlagge(sp.getMannschaftName2());
				icon_m2.setImageResource(r);
				icon_m22.setImageResource(r);
				}
			}
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Chooses the endpoint and the form fields by action: SELECT sends id, username and group,
		 * and any other action also sends the two tips as tippM1 and tippM2.
		 */
		public void postData(String id, String action, String t1Tore, String t2Tore) {

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			String url;
			
			if(action == "SELECT")
				url = "http://wm-tipp.example/model/android/getGameById.php";
			else
				url = "http://wm-tipp.example/model/android/setGameById.php";

			HttpPost httppost = new HttpPost(url);

			try {
				// Beinhaltet deine post parameter
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				if(action == "SELECT") {
					nameValuePairs.add(new BasicNameValuePair("id", id));
					nameValuePairs.add(new BasicNameValuePair("username", username));
					nameValuePairs.add(new BasicNameValuePair("wettgruppe", wettgruppe));
				} else {
					nameValuePairs.add(new BasicNameValuePair("id", id));
					nameValuePairs.add(new BasicNameValuePair("username", username));
					nameValuePairs.add(new BasicNameValuePair("wettgruppe", wettgruppe));
					nameValuePairs.add(new BasicNameValuePair("tippM1", t1Tore));
					nameValuePairs.add(new BasicNameValuePair("tippM2", t2Tore));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				{
					// A ClientProtocolException or IOException from here on is swallowed, leaving
					// responseString unchanged.
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					responseString = convertStreamToString(is);
					Log.d("responseStringBETACTIVITY", responseString);
					
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// Runs after both success and swallowed failures, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}

		/**
		 * Reads the whole stream as UTF-8 line by line and appends "\n" after every line, so a
		 * non-empty result always ends with a newline; a null stream yields "". The stream is
		 * closed even when reading fails.
		 */
		public String convertStreamToString(InputStream inputStream) throws IOException {
		     String line = "";
		     String result = "";
		     if (inputStream != null) {
		         StringBuilder sb = new StringBuilder();
		         try {
		             BufferedReader reader = new BufferedReader(new InputStreamReader(
		                     inputStream, "UTF-8"));
		     
		             while ((line = reader.readLine()) != null) 
		                 sb.append(line).append("\n");
		         } finally {
		             inputStream.close();
		         }
		         result = sb.toString();
		     }
		     return result;
		}
		
		/**
		 * Expects a JSON array of match objects, and each element overwrites spiel, so the last
		 * element wins. A missing tip key defaults to "0"; a missing or mistyped required key
		 * throws JSONException, which is printed, and the partly filled object is returned.
		 */
		public Spiel getUserInGroupsFromJson(String json) {
			
			try {
				String value = "";
			    JSONArray ja = new JSONArray(json);
			    for (int i = 0; i < ja.length(); i++) {
			        JSONObject jo = (JSONObject)ja.get(i);
			        
			        	spiel = new Spiel();
			            spiel.setId(jo.getInt(TAG_ID));
		                spiel.setSpielDatum(jo.getString(TAG_DATUM));
		                spiel.setAustragungsOrt(jo.getString(TAG_ORT));
		                spiel.setGruppe(jo.getString(TAG_GRUPPE));
			            spiel.setMannschaftName1(jo.getString(TAG_TEAM1));
			            spiel.setToreM1(jo.getInt(TAG_TEAM1T));
			            spiel.setMannschaftName2(jo.getString(TAG_TEAM2));
			            spiel.setToreM2(jo.getInt(TAG_TEAM2T));
			            spiel.setPlayerTippMannschaft1(jo.optString(TAG_TIPM1, "0"));
			            spiel.setPlayerTippMannschaft2(jo.optString(TAG_TIPM2, "0"));
			            
			            Log.d("jsonForSchleife: ", value);
			        } 
			} catch (JSONException e) {
			    e.printStackTrace();
			}
			return spiel;
		}
	}
}
