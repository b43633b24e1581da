package com.lorvovo.wm14;

import static com.lorvovo.wm14.GroupJobsTest.openGroup;
import static com.lorvovo.wm14.GroupJobsTest.round;
import static com.lorvovo.wm14.GroupJobsTest.tab;
import static com.lorvovo.wm14.GroupJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.lorvovo.wm14.Entity.Player;
import com.lorvovo.wm14.Entity.Spiel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTestBase {

	static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void register(RegisterActivity reg, String name, String password, int toast) {
		type(reg, R.id.etRegUsername, name);
		type(reg, R.id.etRegPassword, password);
		click(reg, R.id.btnReg);
		waitForToast(toast);
	}

	@Test
	public void registrationRefusesSpecialCharactersShortAndTakenNames() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class);
		register(reg, "anna!", "pass1", R.string.keine_sonderzeichen_username);
		register(reg, "anna", "pa$s1", R.string.keine_sonderzeichen_password);
		register(reg, "ann", "pass1", R.string.username_toshort);
		register(reg, "anna", "pas", R.string.password_toshort);
		register(reg, newUser(""), "pass1", R.string.username_exits);
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	/** A request that fails is told as such: no earlier answer stands for it, and nothing crashes. */
	@Test
	@Config(shadows = NetworkDownShadow.class)
	public void accountScreensTellAFailedRequest() throws Exception {
		NetworkDownShadow.failing = null;
		RegisterActivity reg = start(RegisterActivity.class);
		register(reg, newUser(""), "pass1", R.string.username_exits);
		NetworkDownShadow.failing = "/model/";
		type(reg, R.id.etRegUsername, unique("user"));
		click(reg, R.id.btnReg);
		waitFor(() -> "No Response From Server".equals(latestToast()));

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etRegUsername, "someone");
		click(login, R.id.password_vergessen_btn);
		waitFor(() -> "no response".equals(latestToast()));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btnReg);
		waitForToast(R.string.username_required);
		type(login, R.id.etRegUsername, newUser(""));
		click(login, R.id.btnReg);
		waitForToast(R.string.password_required);
		type(login, R.id.etRegPassword, "Secret");
		click(login, R.id.btnReg);
		waitForToast(R.string.login_error);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void groupNamesLoseSpecialCharactersAndStopAt20SignsAndMustBeNew() throws Exception {
		String user = newUser("");
		String taken = newGroup(user);
		logIn(user, "");
		HomeActivity home = start(HomeActivity.class);
		shadowOf(home).clickMenuItem(R.id.gruppen_anlegen);
		EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		name.setText("Office#");
		assertEquals("Office", name.getText().toString());
		assertEquals(home.getString(R.string.keine_sonderzeichen_gruppe), latestToast());
		name.setText("abcdefghijklmnopqrstu");
		assertEquals("abcdefghijklmnopqrst", name.getText().toString());

		name.setText(taken);
		answerDialog(null);
		answerDialog("pw");
		waitForToast(R.string.gruppenname_vorhanden);
	}

	@Test
	public void joiningTellsAWrongPasswordFromAMembership() throws Exception {
		String group = newGroup(newUser(""));
		String user = newUser("");
		logIn(user, "");
		SearchGroupActivity search = start(SearchGroupActivity.class);
		type(search, R.id.editText_groupsSearch, group);
		click(search, R.id.btnGroupSearch);
		waitFor(() -> rows(search, R.id.listView_gruppenSuche) == 1);
		list(search, R.id.listView_gruppenSuche).performItemClick(null, 0, 0);
		answerDialog("wrong");
		waitForToast(R.string.gruppenpasswort_falsch);
		join(user, group);
		list(search, R.id.listView_gruppenSuche).performItemClick(null, 0, 0);
		answerDialog("pw" + group);
		waitForToast(R.string.gruppen_bereits_in_gruppe);
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void tipsNeverGoBelowZeroAndShakingDrawsOne() throws Exception {
		String user = newUser("");
		logIn(user, newGroup(user));
		BetAcitvity bet = start(BetAcitvity.class, new Intent().putExtra("spielId", "2"));
		View screen = bet.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.textViewTippMann2).equals("0"));
		click(bet, R.id.imageBtnMinus2);
		assertEquals("0", text(screen, R.id.textViewTippMann2));
		click(bet, R.id.imageButtonPlus2);
		click(bet, R.id.imageBtnMinus1);
		assertEquals("1", text(screen, R.id.textViewTippMann2));
		assertEquals("0", text(screen, R.id.textViewTippMann1));

		Thread.sleep(150);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		bet.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 20, 20, 20 }).build());
		Vibrator vibrator = (Vibrator) bet.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertTrue(text(screen, R.id.textViewTippMann1).matches("[0-6]"));
		assertTrue(text(screen, R.id.textViewTippMann2).matches("[0-6]"));
	}

	@Test
	public void todayAndKnockoutRoundsShowNoGroupTable() throws Exception {
		String user = newUser("");
		SwipeTab swipe = openGroup(user, newGroup(user));
		GruppenViewActivity finale = round(swipe, 14);
		assertEquals(View.GONE, finale.findViewById(R.id.mannschaftenTbl).getVisibility());
		assertEquals("Germany", text(row(finale, R.id.listViewTbl, 0), R.id.spiele_m1));

		row(tab(swipe, 0), R.id.group_wetten, 1).performClick();
		GruppenViewActivity today = start(GruppenViewActivity.class, waitForStart(swipe, GruppenViewActivity.class));
		waitFor(() -> rows(today, R.id.listViewTbl) == 0);
		assertEquals(View.GONE, today.findViewById(R.id.mannschaftenTbl).getVisibility());
		assertEquals(today.getString(R.string.spiele_heute),
				text(today.getWindow().getDecorView(), R.id.about_us_company_tv));
	}

	@Test
	public void aMessageInAHiddenChatToastsAndVibratesOnlyWhenAllowed() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("CHAT_VIBRATION", 0).edit()
				.putBoolean("CHAT_VIBRATION_OK", false).commit();
		String user = newUser("");
		String group = newGroup(user);
		String friend = newUser("");
		join(friend, group);
		SwipeTab swipe = openGroup(user, group);
		View chat = tab(swipe, 2);
		tab(swipe, 1);
		waitFor(() -> chat.findViewById(R.id.progressBar_chat).getVisibility() == View.GONE);
		post("chat/setMessage.php", "username", friend, "message", "Hey", "groupname", group);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> ("Message from: " + friend).equals(latestToast()));
		Vibrator vibrator = (Vibrator) swipe.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}

	/** A failed send is told, a failed fetch is fetched again, quick sends keep their texts. */
	@Test
	@Config(shadows = NetworkDownShadow.class)
	public void chatLosesNoMessageWhenARequestFailsOrTwoAreSentQuickly() throws Exception {
		NetworkDownShadow.failing = null;
		String user = newUser("");
		String group = newGroup(user);
		String friend = newUser("");
		join(friend, group);
		post("chat/setMessage.php", "username", friend, "message", "Hello", "groupname", group);
		post("chat/setMessage.php", "username", "", "message", "From nobody", "groupname", group);
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		View chat = tab(openGroup(user, group), 2);
		runTasks(tasks);
		assertEquals(1, rows(chat, R.id.message_listView1));

		post("chat/setMessage.php", "username", friend, "message", "Missed", "groupname", group);
		NetworkDownShadow.failing = "getMessage.php";
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		runTasks(tasks);
		assertEquals(1, rows(chat, R.id.message_listView1));

		NetworkDownShadow.failing = "setMessage.php";
		EditText input = (EditText) chat.findViewById(R.id.message_input_et);
		input.setText("Lost");
		click(chat, R.id.btn_send_message);
		runTasks(tasks);
		assertEquals(chat.getContext().getString(R.string.no_internet), latestToast());

		NetworkDownShadow.failing = null;
		input.setText("One");
		click(chat, R.id.btn_send_message);
		input.setText("Two");
		click(chat, R.id.btn_send_message);
		runTasks(tasks);
		String sent = post("chat/initChat.php", "groupname", group);
		assertTrue(sent, sent.contains("\"One\"") && sent.contains("\"Two\""));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		runTasks(tasks);
		assertEquals(5, rows(chat, R.id.message_listView1));
		assertEquals("Missed", text(row(chat, R.id.message_listView1, 4), R.id.message_text));
	}

	@Test
	public void offlineScreensToastInsteadOfSending() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		String noInternet = RuntimeEnvironment.getApplication().getString(R.string.no_internet);

		RegisterActivity reg = start(RegisterActivity.class);
		click(reg, R.id.btnRegLogin);
		assertEquals(noInternet, latestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());

		ShadowToast.reset();
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.etRegUsername, "someone");
		type(login, R.id.etRegPassword, "secret");
		click(login, R.id.btnReg);
		assertEquals(noInternet, latestToast());

		ShadowToast.reset();
		start(GroupNotice.class);
		assertEquals(noInternet, latestToast());
	}

	/** A request that fails, as when the connection drops, is told with a toast or status. */
	@Test
	@Config(shadows = NetworkDownShadow.class)
	public void groupScreensTellAFailedRequestInsteadOfCrashing() throws Exception {
		String user = newUser("");
		String group = newGroup(user);
		NetworkDownShadow.failing = "/model/";
		logIn(user, "");
		start(HomeActivity.class);
		waitForToast(R.string.no_internet);

		ShadowToast.reset();
		SearchGroupActivity search = start(SearchGroupActivity.class);
		type(search, R.id.editText_groupsSearch, group);
		click(search, R.id.btnGroupSearch);
		waitForToast(R.string.no_internet);

		logIn(user, group);
		ShadowToast.reset();
		GroupAddUser add = start(GroupAddUser.class);
		type(add, R.id.group_notiz_et, user);
		click(add, R.id.addUserToGroupBtn);
		waitForToast(R.string.no_internet);

		GroupPasswordEdit password = start(GroupPasswordEdit.class);
		type(password, R.id.grouppassword_password, "new");
		type(password, R.id.grouppassword_password_confirmed, "new");
		click(password, R.id.groupassword_edit_btn);
		waitFor(() -> text(password.getWindow().getDecorView(), R.id.groupassword_changed_status)
				.equals(password.getString(R.string.no_internet)));

		ShadowToast.reset();
		GroupNotice notice = start(GroupNotice.class);
		waitForToast(R.string.no_internet);
		ShadowToast.reset();
		click(notice, R.id.group_notice_change_btn);
		waitForToast(R.string.no_internet);

		ShadowToast.reset();
		DeleteUserFromGroup_Activity remove = start(DeleteUserFromGroup_Activity.class);
		type(remove, R.id.deleteuserfromgroup_et, user);
		click(remove, R.id.removeuser_btn);
		waitForToast(R.string.no_internet);
	}

	/** A failed request, or a match the server doesn't know, leaves the betting screens whole. */
	@Test
	@Config(shadows = NetworkDownShadow.class)
	public void betScreensTellAFailedRequestInsteadOfCrashing() throws Exception {
		NetworkDownShadow.failing = null;
		String user = newUser("");
		logIn(user, newGroup(user));
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		BetAcitvity unknown = start(BetAcitvity.class, new Intent().putExtra("spielId", "999"));
		runTasks(tasks);
		assertEquals("", text(unknown.getWindow().getDecorView(), R.id.betView_text_t1));

		NetworkDownShadow.failing = "/model/";
		start(BetAcitvity.class, new Intent().putExtra("spielId", "1"));
		runTasks(tasks);
		assertEquals(unknown.getString(R.string.no_internet), latestToast());
		ShadowToast.reset();
		GruppenViewActivity games = start(GruppenViewActivity.class);
		runTasks(tasks);
		assertEquals(unknown.getString(R.string.no_internet), latestToast());
		assertEquals(View.GONE, games.findViewById(R.id.progressBar_group).getVisibility());
		ShadowToast.reset();
		start(Weltmeistertipp_Activity.class);
		runTasks(tasks);
		assertEquals(unknown.getString(R.string.no_internet), latestToast());
	}

	@Test
	public void playersRankByPointsDescending() {
		List<Player> players = new ArrayList<Player>(Arrays.asList(new Player("low", 1, 9), new Player("top", 7, 2),
				new Player("mid", 4, 4)));
		Collections.sort(players);
		assertEquals("top", players.get(0).getUsername());
		assertEquals("mid", players.get(1).getUsername());
		assertEquals("low", players.get(2).getUsername());
	}

	@Test
	public void flagsAndTeamNamesFollowTheGermanKeyAndTheLocale() {
		Spiel spiel = new Spiel();
		assertEquals(R.drawable.germany, spiel.getFlagge("Deutschland"));
		assertEquals(R.drawable.southkorea, spiel.getFlagge(" Korea "));
		assertEquals(R.drawable.default_flag, spiel.getFlagge("brasilien"));

		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMAN);
			assertEquals("Elfenbeinküste", spiel.getDisplayName("Elfenbeinkueste"));
			Locale.setDefault(Locale.FRENCH);
			assertEquals("Allemagne", spiel.getDisplayName("Deutschland"));
			Locale.setDefault(new Locale("pt"));
			assertEquals("Alemanha", spiel.getDisplayName("Deutschland"));
			Locale.setDefault(new Locale("es"));
			assertEquals("Alemania", spiel.getDisplayName("Deutschland"));
			assertEquals("España", spiel.getDisplayName("Spanien"));
			Locale.setDefault(Locale.ITALIAN);
			assertEquals("Germany", spiel.getDisplayName("Deutschland"));
			assertNull(spiel.getDisplayName("Korea"));
		} finally {
			Locale.setDefault(before);
		}
	}
}
