/*
 * Shows a group chat. On creation, if the device is online, it loads the group's history from the
 * server and then starts a loop that asks the server every 15 seconds for the group's newest
 * message id. When that id is above the one stored in shared preferences, a second request fetches
 * the newer messages. These are appended to the list behind the adapter and may set off a
 * vibration, a toast or a notification. Sending shows the text locally at once and posts it in the
 * background, with all network work running in AsyncTasks whose onPostExecute steps change the
 * shared list and refresh the adapter.
 */
package com.lorvovo.wm14.Entity;

import ConnectionDetector.ConnectionDetector;

import adapter.ChatListViewAdapter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvovo.wm14.R;
import com.lorvovo.wm14.SwipeTab;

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

public class ChatFragment extends Fragment implements View.OnClickListener {

	/**
	 * Delay in milliseconds between two polls of the last message id, that is 15 seconds.
	 */
	private static final int INTERVAL = 15000;
	LinearLayout chat_header;
	EditText chat_user_info;
	TextView chat_gruppen_header;
	Message chat_message;
	ListView lv;
	EditText text;
	Button btn_send;
	/**
	 * Backing list for the adapter; after adding to it, callers refresh the adapter in their
	 * post-execute step or on resume so the list view shows the change.
	 */
	ArrayList<Message> messages;
	ChatListViewAdapter adapter;
	private View view;
	private Context context;
	/**
	 * The stored last id as it was before the latest poll raised it; it is sent as the id when
	 * fetching, and written back to preferences if that fetch fails.
	 */
	private int last_message_id;
	ProgressBar pb;
	Handler mHandler;
	// text of the message being sent
	private String chat_txt_send;
	/**
	 * Set by parseJsonValue on the poll's background thread and read in that poll's onPostExecute
	 * to decide whether a fetch is needed.
	 */
	private boolean updateChat = false;
	ConnectionDetector cd;
	/**
	 * Checked once in onCreateView; the initial load and every click rely on this value rather
	 * than a fresh check.
	 */
	Boolean isInternetPresent = false;
	boolean timerTaskRunning = false;
	static String sender;
	/**
	 * Mirrors setUserVisibleHint; while false, an incoming message for the current group also
	 * raises a toast.
	 */
	boolean isShown=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View chat_fragment = inflater.inflate(R.layout.messages_activity,
				container, false);
		view = chat_fragment;
		text = (EditText) view.findViewById(R.id.message_input_et);
		context = getActivity();

		messages = new ArrayList<Message>();
		lv = (ListView) view.findViewById(R.id.message_listView1);
		btn_send = (Button) view.findViewById(R.id.btn_send_message);
		pb = (ProgressBar) view.findViewById(R.id.progressBar_chat);
		chat_header = (LinearLayout) view.findViewById(R.id.chat_header_ly);
		chat_header.setVisibility(View.GONE);

		messages.clear();
		adapter = new ChatListViewAdapter(context, messages);
		lv.setAdapter(adapter);
		// Only sending is disabled for the group named Global; the history is still loaded and
		// polled.
		if (getSharedPrefWettGruppe().equals("Global")) {
			btn_send.setEnabled(false);
			text.setHint("In this Group, there is no chat allowed.");
		}
		btn_send.setOnClickListener(this);
		cd = new ConnectionDetector(context);
		isInternetPresent = cd.isConnectingToInternet();
		mHandler = new Handler();
		// Only this path starts polling, because InitChat.onPostExecute runs mHandlerTask; if the
		// device is offline at creation, this view gets neither history nor polling.
		if (isInternetPresent) {
			new InitChat().execute();
		}
		// Any edit shows the header and keeps the list scrolled to its last entry.
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				lv.setSelection(messages.size() - 1);
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				visibleHeader();
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				visibleHeader();
			}
		});
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser) {
	    	isShown=true;
	    } else {
	    	isShown=false;
	    }
	}
 
	void hideKeyboard() {
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void invisibleHeader() {
		chat_header.setVisibility(View.GONE);
		lv.setSelection(messages.size() - 1);
	}

	public void visibleHeader() {
		chat_header.setVisibility(View.VISIBLE);
		lv.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View arg0) {
		// When offline, the typed text stays in the field and nothing is sent.
		if (isInternetPresent) {	
			sendMessage();
			hideKeyboard();
		} else {
			Toast.makeText(context, getResources().getString(R.string.no_internet),
					Toast.LENGTH_LONG).show();
		}
	}

	public void sendMessage() {
		String newMessage = text.getText().toString().trim();
		// Blank or whitespace-only input is ignored. The message appears as the user's own before
		// the server answers, and it stays in the list even if the upload fails.
		if (newMessage.length() > 0) {
			text.setText("");
			addNewMessage(new Message(newMessage, true));
			
			// Passed through this field because SendMessageToServer copies it when it is
			// constructed on the next line, so a later send cannot change this one's text.
			chat_txt_send = newMessage;
			new SendMessageToServer().execute();

		}
	}

	/**
	 * Reads the whole stream as UTF-8 and adds a newline after every line, including the last, so
	 * a body of [] comes back with a trailing newline and callers trim before comparing. A null
	 * stream gives an empty string, and the stream is closed even when reading throws.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Each array element needs id, message, from_username and groupname; a missing key throws
	 * JSONException, which ends the loop but keeps the elements already added. Elements with an
	 * empty sender are skipped. A sender equal to the stored username, ignoring case, marks the
	 * message as the user's own.
	 */
	public void parseJsonToMessage(String payload) {

		try {
			JSONArray ja = new JSONArray(payload);
			JSONObject jo;
			for (int i = 0; i < ja.length(); i++) {
				jo = (JSONObject) ja.get(i);
				int id = jo.getInt("id");
				String message = jo.getString("message");
				String from_username = jo.getString("from_username");
				String groupname = jo.getString("groupname");
				if (!from_username.equals("")) {
					if (getSharedPrefUsername().toLowerCase().equals(
							from_username.toLowerCase())) {
						chat_message = new Message(message, true);

						chat_message.setFrom_username(from_username);
						chat_message.setGroupname(groupname);
						chat_message.setId(id);
						
					}

					else {
						chat_message = new Message(message, false);

						chat_message.setFrom_username(from_username);
						chat_message.setGroupname(groupname);
						chat_message.setId(id);
						
					}
					addNewMessage(chat_message);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the max_id of the last array element counts, since each pass overwrites id. Example: a
	 * stored id of 40 and a server max of 43 give last_message_id 40, a stored id of 43 and
	 * updateChat true. A server max of 40 or less, or bad JSON, leaves updateChat false.
	 */
	public void parseJsonValue(String payload) {

		updateChat = false;
		int id = 0;
		try {
			JSONArray ja = new JSONArray(payload);
			JSONObject jo;
			for (int i = 0; i < ja.length(); i++) {
				jo = (JSONObject) ja.get(i);
				id = jo.getInt("max_id");
			}

			if (getLastChatMessageID() < id) {
				last_message_id = getLastChatMessageID();
				saveLastIdFromRecievedMessage(id);
				updateChat = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void addNewMessage(Message m) {
		messages.add(m);
	}

	/**
	 * Saved as a string, which getLastChatMessageID parses back; commit writes synchronously
	 * before returning.
	 */
	public void saveLastIdFromRecievedMessage(int id) {
		SharedPreferences settings;
		settings = context.getSharedPreferences("LAST_CHAT_ID", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_chat_id", String.valueOf(id));
		editor.commit();
	}

	public int getLastChatMessageID() {
		SharedPreferences settings;

		settings = context.getSharedPreferences("LAST_CHAT_ID", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing is stored, so any positive server max id then counts as new.
		String id = settings.getString("last_chat_id", "0");
		int last_id = Integer.parseInt(id);

		return last_id;
	}

	public String getSharedPrefUsername() {
		String username = context.getSharedPreferences("credentials", Context.MODE_PRIVATE)
				.getString("username", "");
		return username;
	}

	public String getSharedPrefWettGruppe() {
		String wettgruppe = context.getSharedPreferences("WETTGRUPPE", Context.MODE_PRIVATE)
				.getString("wettgruppe", "leer");
		return wettgruppe;
	}

	public void vibrate(int duration) {
		// Vibration is on unless the CHAT_VIBRATION preference turns it off.
		if (getSharedPreferencesAllowedChatVibration()) {
			Vibrator vibs = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibs.vibrate(duration);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Closes any open soft keyboard once the fragment's view is attached to the activity.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling loop by dropping the pending repost; a poll or fetch already started
		// still runs its onPostExecute.
		if (mHandler != null) {
			mHandler.removeCallbacks(mHandlerTask);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Messages appended while the fragment was paused are drawn when it returns.
		adapter.notifyDataSetChanged();
		lv.setSelection(messages.size() - 1);
	}

	private class InitChat extends AsyncTask<Void, String, String> {

		private String responseString;

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Posts an empty username together with the stored group; responseString stays null if
			// the request throws.
			initChat("", "");

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// the list is changed on the UI thread only
			if (responseString != null) {
				parseJsonToMessage(responseString);
			}
			adapter.notifyDataSetChanged();
			lv.setSelection(messages.size() - 1);
			pb.setVisibility(View.GONE);

			// The id of the newest loaded message becomes the stored last id, so the first poll
			// treats only later ids as new. An empty history leaves the stored id unchanged.
			if (messages.size() > 0) {

				int last_id_from_messages = messages.get(messages.size() - 1)
						.getId();
				saveLastIdFromRecievedMessage(last_id_from_messages);
			}

			Log.d("oinitChat", "DONE");
			// Starts the polling loop by running one poll now and scheduling the next, so each
			// completed InitChat starts one loop.
			mHandlerTask.run();
		}

		public void initChat(String username, String password) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.betting-app.example/model/chat/initChat.php");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("groupname",
						getSharedPrefWettGruppe()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				responseString = convertStreamToString(is);
				Log.d("initChatRESPONSE", responseString);

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			httpclient.getConnectionManager().shutdown();

		}
	}

	// Polls the server for the latest message id every INTERVAL milliseconds
	Runnable mHandlerTask = new Runnable() {
		@Override
		public void run() {
			// Reposted before the task starts, so the loop keeps its 15-second rhythm whether or
			// not the poll succeeds.
			mHandler.postDelayed(mHandlerTask, INTERVAL);
			new TimerNewMessage().execute();
		}

	};

	private class FetchNewMessage extends AsyncTask<Void, String, String> {

		private String responseString;

		@Override
		protected String doInBackground(Void... arg0) {
			getMessage();

			return null;

		}

		@Override
		protected void onPostExecute(String query) {

			// Example: a poll moved the stored id from 40 to 43 and set last_message_id to 40; if
			// this fetch fails, the stored id goes back to 40, so the next poll sees 40 below 43
			// again.
			if (responseString == null) {
				// the request failed: the next poll fetches these messages again
				saveLastIdFromRecievedMessage(last_message_id);
			} else if (!responseString.trim().equals("[]")) {
				parseJsonToMessage(responseString);
			}
			// Only the newest message in the list decides the alert, and any message with a
			// non-empty sender counts, including the user's own.
			if (responseString != null && !responseString.trim().equals("[]") && messages.size() > 0) {
				Message msj = messages.get(messages.size() - 1);

				if (msj.getFrom_username() != null
						&& !msj.getFrom_username().equals("")) {
					String gName = getSharedPrefWettGruppe();
					// A message in the current group vibrates and, when the fragment is not
					// visible, shows a toast; a message from another group becomes a system
					// notification instead.
					if (msj.getGroupname().equals(gName)) {
						vibrate(300);
						msj.getDisplayed();
						if (isShown==false) {
							Toast.makeText(
									context,
									"Message from: "
											+ messages.get(messages.size() - 1)
													.getFrom_username(),
									Toast.LENGTH_LONG).show();
						}

					} else {
						// notification
						long when = System.currentTimeMillis();
						String gn = getSharedPrefWettGruppe();
						createNotification(when, gn, msj.getFrom_username());

					}
				}
			}
			adapter.notifyDataSetChanged();
			
			lv.setSelection(messages.size() - 1);

		}

		public void getMessage() {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.betting-app.example/model/chat/getMessage.php");
			try {
				// Sends the id saved before the poll raised it, together with the user and the
				// current group.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("id", String
						.valueOf(last_message_id)));
				nameValuePairs.add(new BasicNameValuePair("username",
						getSharedPrefUsername()));
				nameValuePairs.add(new BasicNameValuePair("groupname",
						getSharedPrefWettGruppe()));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// execute http post request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				responseString = convertStreamToString(is);
				// Incremented only after a response body was read; when the request throws, this
				// line is skipped.
				last_message_id++;

				Log.d("getmessage", responseString);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			httpclient.getConnectionManager().shutdown();
		}

	}

	public void addTolistViewAdapter() {
	}

	
	private class SendMessageToServer extends AsyncTask<Void, String, String> {

		/**
		 * Stays null when the request throws, and onPostExecute then reports no internet.
		 */
		private String responseString;
		// the text of this message, taken when it is sent
		private final String chat_txt_send = ChatFragment.this.chat_txt_send;

		@Override
		protected String doInBackground(Void... arg0) {
			sendMessageToServer();
			return null;

		}

		@Override
		protected void onPostExecute(String query) {
			adapter.notifyDataSetChanged();
			lv.setSelection(messages.size() - 1);
			if (responseString == null) { // the message was not sent
				Toast.makeText(context, getResources().getString(R.string.no_internet),
						Toast.LENGTH_LONG).show();
			}
		}

		public void sendMessageToServer() {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.betting-app.example/model/chat/setMessage.php");
			try {
				SharedPreferences getPrefs = context.getSharedPreferences(
						"WETTGRUPPE", Context.MODE_PRIVATE);
				// Reads the group directly, with the same default as getSharedPrefWettGruppe.
				String wettgruppe = getPrefs.getString("wettgruppe", "leer");

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username",
						getSharedPrefUsername()));

				nameValuePairs.add(new BasicNameValuePair("message",
						chat_txt_send));

				nameValuePairs.add(new BasicNameValuePair("groupname",
						wettgruppe));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				responseString = convertStreamToString(is);

				Log.d("SETMESSAGE", responseString);

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			httpclient.getConnectionManager().shutdown();

		}

	}

	private class TimerNewMessage extends AsyncTask<Void, String, String> {

		private String responseString;

		@Override
		protected String doInBackground(Void... arg0) {
			getLastMessageIDFromServer();

			return null;

		}

		@Override
		protected void onPostExecute(String query) {
			// updateChat was written by parseJsonValue during this task's background step, which
			// finishes before this method runs.
			if (updateChat) {
				new FetchNewMessage().execute();
			}

			Log.d("MY SAVED LAST TAG - LOCAL",
					String.valueOf(getLastChatMessageID()));
		}

		public void getLastMessageIDFromServer() {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.betting-app.example/model/chat/getLastMessageID.php");
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("groupname",
						getSharedPrefWettGruppe()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// execute http post request
				HttpResponse response = httpclient.execute(httppost);

				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				responseString = convertStreamToString(is);
				// Parsed here, off the UI thread, so the stored id, last_message_id and updateChat
				// are already set when onPostExecute runs.
				parseJsonValue(responseString);
				Log.d("LASTID_DATABASE", responseString);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			httpclient.getConnectionManager().shutdown();
		}

	}

	static Random rand = new Random();

	// ---------------------
	// Notifications
	// -----------------||-----------------
	@SuppressWarnings("deprecation")
	private void createNotification(long when, String groupname, String username) {
		// Notifications are shown unless the CHAT_NOTIFICATIONS preference turns them off;
		// otherwise this method does nothing.
		if (getSharedPreferencesAllowedChatNotification()) {
			String notificationContent = "New Message From: " + username;
			String notificationTitle = groupname;

			Bitmap largeIcon = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.unendlichkeitszeichen_cutted_3);

			int smalIcon = R.drawable.unendlichkeitszeichen_cutted_3;

			// ---------------------
			Intent intent = new Intent(context.getApplicationContext(),
					SwipeTab.class);
			// Tapping the notification opens SwipeTab with the group name as an extra.
			intent.putExtra("WETTGRUPPE", groupname);
			// unique data so each notification gets its own pending intent
			intent.setData(Uri.parse("content://" + when));
			// FLAG_CANCEL_CURRENT cancels any matching pending intent and creates a new one,
			// rather than reusing the old one's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context
					.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// Build notification
			NotificationManager notificationManager = (NotificationManager) context
					.getApplicationContext().getSystemService(
							Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
					context.getApplicationContext())
					.setWhen(when)
					.setContentText(notificationContent)
					.setContentTitle(notificationTitle)
					.setSmallIcon(smalIcon)
					.setAutoCancel(true)
					.setTicker(notificationTitle)
					.setLargeIcon(largeIcon)
					.setDefaults(
							Notification.DEFAULT_SOUND
									| Notification.DEFAULT_VIBRATE
									| Notification.DEFAULT_LIGHTS)
					.setContentIntent(pendingIntent);

			Notification notification = nBuilder.build();
			// The id is the timestamp cast to int, so notifications posted at different
			// milliseconds normally get different ids and do not replace each other.
			notificationManager.notify((int) when, notification);

		}
	}

	/**
	 * Defaults to true, so notifications are allowed when nothing is stored.
	 */
	public boolean getSharedPreferencesAllowedChatNotification() {
		SharedPreferences getPrefs = context.getSharedPreferences(
				"CHAT_NOTIFICATIONS", Context.MODE_PRIVATE);
		boolean isChatNotificationAllowed = getPrefs
				.getBoolean("notification", true);
		return isChatNotificationAllowed;
	}

	/**
	 * Defaults to true, so vibration is allowed when nothing is stored.
	 */
	public boolean getSharedPreferencesAllowedChatVibration() {
		SharedPreferences getPrefs = context.getSharedPreferences(
				"CHAT_VIBRATION", Context.MODE_PRIVATE);
		boolean isChatVibrationAllowed = getPrefs.getBoolean(
				"CHAT_VIBRATION_OK", true);
		return isChatVibrationAllowed;
	}
}
