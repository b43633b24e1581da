/*
 * Runs a group chat screen. onCreate starts a polling loop that repeats every INTERVAL
 * milliseconds and also runs an initial load. Each poll asks the server for the highest message id
 * and compares it with the id kept in the "LAST_CHAT_ID" preferences. When the server's id is
 * larger, the stored id is updated and FetchNewMessage requests messages from the previous id,
 * appending them to the list. Sent messages appear locally at once and are then posted with the
 * username from "credentials" and the group from "WETTGRUPPE". Each task keeps its own
 * responseString, and the message list is changed only in onPostExecute on the UI thread;
 * onDestroy stops the polling.
 */
package com.lorvovo.wm14;

import ConnectionDetector.ConnectionDetector;

import adapter.ChatListViewAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.Message;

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

public class Message_Activity extends Activity implements View.OnClickListener {

	Context context;
	Message chat_message;
	EditText text;
	static Random rand = new Random();
	static String sender;
	ArrayList<Message> messages;
	ChatListViewAdapter adapter;
	ListView lv;
	Button btn_send;
	private ProgressBar pb;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private String chat_txt_send;
	/**
	 * Set by parseJsonValue to the stored id from before an update, then posted and incremented by
	 * getMessage.
	 */
	private int last_message_id;

	/**
	 * mHandler must exist before mHandlerTask.run, because run posts through it. Calling run
	 * directly starts the first poll at once and schedules the next one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_activity);

		mHandler = new Handler();
		mHandlerTask.run();

		text = (EditText) findViewById(R.id.message_input_et);
		messages = new ArrayList<Message>();

		lv = (ListView) findViewById(R.id.message_listView1);
		btn_send = (Button) findViewById(R.id.btn_send_message);
		pb = (ProgressBar) findViewById(R.id.progressBar_chat);

		adapter = new ChatListViewAdapter(this, messages);
		lv.setAdapter(adapter);

		btn_send.setOnClickListener(this);
		cd = new ConnectionDetector(getApplicationContext());
		// Checked once at creation; onClick uses this value and does not check again.
		isInternetPresent = cd.isConnectingToInternet();

		// Starts the first load of messages; the progress bar stays visible until this task
		// finishes.
		new InitChat().execute();

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		lastUpdate = System.currentTimeMillis();
	}

	/**
	 * Any click on a view registered with this listener sends the message; only the send button is
	 * registered here.
	 */
	@Override
	public void onClick(View arg0) {
		if (isInternetPresent) {
			sendMessage();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Blank or whitespace-only input is ignored. The message is shown before the server answers
	 * and is kept in chat_txt_send so that the new task can copy it.
	 */
	public void sendMessage() {
		String newMessage = text.getText().toString().trim();
		if (newMessage.length() > 0) {
			text.setText("");
			addNewMessage(new Message(newMessage, true));
			chat_txt_send = newMessage;
			new SendMessageToServer().execute();
		}
	}

	/**
	 * Adds nothing to the list itself; it only refreshes the view and reports a send that got no
	 * reply.
	 */
	private class SendMessageToServer extends AsyncTask<Void, String, String> {

		/**
		 * Stays null when the POST throws, which onPostExecute treats as a failed send.
		 */
		private String responseString;
		// the text of this message, taken when it is sent
		private final String chat_txt_send = Message_Activity.this.chat_txt_send;

		@Override
		protected String doInBackground(Void... params) {
			sendMessageToServer();
			return null;
		}

		@Override
		protected void onPostExecute(String text) {
			adapter.notifyDataSetChanged();
			lv.setSelection(messages.size() - 1);
			if (responseString == null) { // the message was not sent
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
			}
		}

		public void sendMessageToServer() {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.quiz-app.example/model/chat/setMessage.php");

			try {
				// "leer" is posted as the group name when none has been saved.
				SharedPreferences settings = getSharedPreferences("WETTGRUPPE", MODE_PRIVATE);
				String wettgruppe = settings.getString("wettgruppe", "leer");

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", getSharedPrefUsername()));
				nameValuePairs.add(new BasicNameValuePair("message", chat_txt_send));
				nameValuePairs.add(new BasicNameValuePair("groupname", wettgruppe));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();

				InputStream is = httpEntity.getContent();

				responseString = convertStreamToString(is);
			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}

		}

	}

	// Function to convert Stream to String
	public String convertStreamToString(InputStream inputStream) throws IOException {
		// Same conversion as used by all tasks here: UTF-8 lines, each ending with '\n', and the
		// stream is always closed; a null stream gives "".
		String result = "";
		if (inputStream != null) {
			StringBuilder sb = new StringBuilder();
			String line;

			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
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

	// ############## NEW MESSAGE #################
	private class FetchNewMessage extends AsyncTask<Void, String, String> {

		/**
		 * Filled by getMessage on the background thread and parsed only in onPostExecute.
		 */
		private String responseString;

		@Override
		protected String doInBackground(Void... params) {
			getMessage();
			return null;
		}

		@Override
		protected void onPostExecute(String text) {
			// the list is changed on the UI thread only
			if (responseString != null) {
				parseJsonToMessage(responseString);
			}
			adapter.notifyDataSetChanged();
			lv.setSelection(messages.size() - 1);
			// Vibrates after every fetch, even when the reply was null and nothing was added,
			// unless chat vibration is turned off.
			vibrate(300);
		}

		public void getMessage() {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.quiz-app.example/model/chat/getMessage.php");

			try {

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				// Posts the current id and then increments the shared field. Example: stored id 7
				// and server max 10 give last_message_id 7; this request sends 7 and leaves the
				// field at 8.
				nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(last_message_id)));
				nameValuePairs.add(new BasicNameValuePair("username", getSharedPrefUsername()));
				last_message_id++;

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();

				InputStream is = httpEntity.getContent();
				responseString = convertStreamToString(is);

				Log.d("getmessage", responseString);
			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
		}
	}

	private static final int INTERVAL = 15000; // 15 seconds
	Handler mHandler;

	// Polls the server for the latest message id every INTERVAL milliseconds
	Runnable mHandlerTask = new Runnable() {
		// The next run is scheduled before the task starts, so polling continues every 15 seconds
		// whatever the previous request did.
		@Override
		public void run() {
			mHandler.postDelayed(mHandlerTask, INTERVAL);
			new TimerNewMessage().execute();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops future polls only; tasks that are already running still finish.
		mHandler.removeCallbacks(mHandlerTask);
	}

	// ################## PARSE JSON TO MODEL MESSAGES ####################
	public void parseJsonToMessage(String response) {

		// Each array element becomes one Message, and its "id" is read but not used. A sender
		// whose name matches the stored username, ignoring case, is marked as one's own. On a JSON
		// error, the elements read before it remain added.
		JSONObject jo = null;

		try {
			JSONArray ja = new JSONArray(response);
			for (int n = 0; n < ja.length(); n++) {
				jo = (JSONObject) ja.get(n);
				int id = jo.getInt("id");
				String message = jo.getString("message");
				String from_username = jo.getString("from_username");

				if (getSharedPrefUsername().toLowerCase().equals(from_username.toLowerCase())) {
					chat_message = new Message(message, true);
					chat_message.setFrom_username(from_username);
				} else {
					chat_message = new Message(message, false);
					chat_message.setFrom_username(from_username);
				}
				addNewMessage(chat_message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ################## PARSE LAST MESSAGE ID ####################
	public void parseJsonValue(String response) {
		// Called from TimerNewMessage's background thread. updateChat is cleared first, so a parse
		// failure triggers no fetch. The loop keeps "max_id" from the last element, and an empty
		// array leaves 0, which never starts an update.
		JSONObject jo = null;
		int id = 0;
		updateChat = false;
		try {
			JSONArray ja = new JSONArray(response);
			for (int n = 0; n < ja.length(); n++) {
				jo = (JSONObject) ja.get(n);
				id =jo.getInt("max_id");
			}
			
			if(getLastChatMessageID() < id){
				last_message_id = getLastChatMessageID();
				saveLastIdFromRecievedMessage(id);
				updateChat= true;
			}
				

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes the adapter's backing list; callers must run on the UI thread and call
	 * notifyDataSetChanged afterwards.
	 */
	void addNewMessage(Message m) {
		messages.add(m);
	}

	/**
	 * Loads the initial history. In onPostExecute the progress bar is hidden even when the request
	 * failed.
	 */
	private class InitChat extends AsyncTask<Void, String, String> {

		private String responseString;

		@Override
		protected String doInBackground(Void... params) {
			initChat("", "");
			return null;
		}

		@Override
		protected void onPostExecute(String text) {
			// the list is changed on the UI thread only
			if (responseString != null) {
				parseJsonToMessage(responseString);
			}
			adapter.notifyDataSetChanged();
			lv.setSelection(messages.size() - 1);
			pb.setVisibility(View.GONE);
			Log.d("oinitChat", "DONE");

		}

		/**
		 * Called with empty strings, so the posted username and password are both "".
		 */
		public void initChat(String username, String password) {

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.quiz-app.example/model/chat/initChat.php");
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("password", password));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();

				InputStream is = httpEntity.getContent();
				responseString = convertStreamToString(is);
				Log.d("responseStringRegisterActivity", responseString);

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
		}
	}

	/**
	 * Timer Asktask for New Messages
	 */
	private class TimerNewMessage extends AsyncTask<Void, String, String> {

		/**
		 * Read only by parseJsonValue during the request; it is not used in onPostExecute.
		 */
		private String responseString;

		@Override
		protected String doInBackground(Void... params) {
			getLastMessageIDFromServer();
			return null;
		}

		@Override
		protected void onPostExecute(String text) {
			// updateChat was set by parseJsonValue in doInBackground, which has finished before
			// this runs, so the value belongs to this poll.
			if(updateChat)
			new FetchNewMessage().execute();
			Log.d("MY SAVED LAST TAG - LOCAL", String.valueOf(getLastChatMessageID()));
		}

		public void getLastMessageIDFromServer() {
			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.quiz-app.example/model/chat/getLastMessageID.php");

			try {

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				// The "username" field carries the fixed literal "gruppenname", not the stored
				// username.
				nameValuePairs.add(new BasicNameValuePair("username", "gruppenname"));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();

				InputStream is = httpEntity.getContent();
				responseString = convertStreamToString(is);
				parseJsonValue(responseString);

				Log.d("LASTID_DATABASE", responseString);
			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
		}
	}

	/**
	 * Set only by parseJsonValue and read by TimerNewMessage.onPostExecute to decide whether to
	 * fetch.
	 */
	private boolean updateChat=false;
	/**
	 * SAVE LAST MESSAGEID -> OBJECT LAST CHAT MESSAGE
	 * 
	 * @param id
	 *            from server json response
	 */
	public void saveLastIdFromRecievedMessage(int id) {
		// Stored as a string; commit writes it synchronously before returning.
		SharedPreferences settings = getSharedPreferences("LAST_CHAT_ID", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_chat_id", String.valueOf(id));
		editor.commit();
	}
	
	/**
	 * Defaults to "0". Integer.parseInt would throw on non-numeric text, but the shown code only
	 * saves values from String.valueOf(int).
	 */
	public int getLastChatMessageID(){
		SharedPreferences settings = getSharedPreferences("LAST_CHAT_ID", MODE_PRIVATE);
		String id= settings.getString("last_chat_id", "0");
		
		return Integer.parseInt(id);
	}
	
	public String getSharedPrefUsername(){
		SharedPreferences settings = getSharedPreferences("credentials", MODE_PRIVATE);
		String username = settings.getString("username", "");
		return username;
	}
	/**
	 * Returns the same value that sendMessageToServer reads inline, with "leer" as the default.
	 */
	public String getSharedPrefWettGruppe(){
		SharedPreferences settings = getSharedPreferences("WETTGRUPPE", MODE_PRIVATE);
		String wettgruppe = settings.getString("wettgruppe", "leer");
		return wettgruppe;
	}
	
	/**
	 * Returns without vibrating when the preference is off.
	 */
	public void vibrate(int duration){
		if (!getSharedPreferencesAllowedChatNotification())
			return;
		Vibrator vibs = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibs.vibrate(duration);
	}
	
	/**
	 * Chat vibration is allowed by default when the key was never saved.
	 */
	public boolean getSharedPreferencesAllowedChatNotification(){
		SharedPreferences settings = getSharedPreferences("CHAT_VIBRATION", MODE_PRIVATE);
		boolean allowed = settings.getBoolean("CHAT_VIBRATION_OK",true);
		return allowed;
	}
	
	private SensorManager sensorManager;
    
    private long lastUpdate = 0;   
}
