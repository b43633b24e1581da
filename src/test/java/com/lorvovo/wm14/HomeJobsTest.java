/*
 * Checks the home screen's group list, its menu jobs, searching for and joining a group, and that
 * no request is sent while offline. Several jobs end by starting HomeActivity again. The tests
 * then build the next instance from the captured Intent and check its list, because Robolectric
 * does not follow the restart itself.
 */
package com.lorvovo.wm14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The groups on the home screen, and no connection. */
public class HomeJobsTest extends AppTestBase {

	static String text(View row) {
		// In home rows this field shows the group name.
		return ((TextView) row.findViewById(R.id.spiele_punkte)).getText().toString();
	}

	HomeActivity home(String user) {
		logIn(user, "");
		HomeActivity home = start(HomeActivity.class);
		// >= 0 waits for any adapter, an empty one included, meaning the first load has finished.
		waitFor(() -> rows(home, R.id.listViewHomeGr) >= 0);
		return home;
	}

	@Test
	public void homeListsTheUsersGroups() throws Exception {
		String user = newUser("");
		String group = newGroup(user);
		// A group that belongs only to another user must not appear.
		newGroup(newUser(""));
		HomeActivity home = home(user);
		assertEquals(1, rows(home, R.id.listViewHomeGr));
		assertEquals(group, text(row(home, R.id.listViewHomeGr, 0)));
	}

	@Test
	public void createAGroupWithNameAndPassword() throws Exception {
		String user = newUser("");
		HomeActivity home = home(user);
		String group = unique("New");
		shadowOf(home).clickMenuItem(R.id.gruppen_anlegen);
		// Two dialogs come in turn: first the name, then the password.
		answerDialog(group);
		answerDialog("pw");
		waitForToast(R.string.gruppe_erstellt);

		HomeActivity again = start(HomeActivity.class, waitForStart(home, HomeActivity.class));
		waitFor(() -> rows(again, R.id.listViewHomeGr) == 1);
		assertEquals(group, text(row(again, R.id.listViewHomeGr, 0)));
	}

	@Test
	public void findAndJoinAGroup() throws Exception {
		String group = newGroup(newUser(""));
		logIn(newUser(""), "");
		SearchGroupActivity search = start(SearchGroupActivity.class);
		// Searching in lower case must still find the group, so the search ignores case.
		type(search, R.id.editText_groupsSearch, group.toLowerCase());
		click(search, R.id.btnGroupSearch);
		waitFor(() -> rows(search, R.id.listView_gruppenSuche) == 1);

		list(search, R.id.listView_gruppenSuche).performItemClick(null, 0, 0);
		answerDialog("pw" + group);
		waitForStart(search, HomeActivity.class);
		// A second sign-in with the same password must answer with "-1", which the test takes as
		// proof that the user already joined.
		assertTrue(post("android/signinGroup.php", "group_name", group, "group_password", "pw" + group,
				"username", RuntimeEnvironment.getApplication().getSharedPreferences("credentials", 0)
						.getString("username", "")).contains("\"-1\""));
	}

	@Test
	public void longPressLeavesTheGroup() throws Exception {
		String user = newUser("");
		newGroup(user);
		HomeActivity home = home(user);
		row(home, R.id.listViewHomeGr, 0).performLongClick();
		answerDialog(null);

		Intent leave = waitForStart(home, HomeActivity.class);
		PausedExecutorService tasks = new PausedExecutorService();
		// The paused executor holds every AsyncTask, so the test chooses when the list request and
		// the delete request run.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		HomeActivity leaving = start(HomeActivity.class, leave);
		// the list's select and the delete both answer before the first result is shown
		tasks.runAll();
		Intent restart = waitForStart(leaving, HomeActivity.class);
		// Even with both answers in, home must restart only once.
		assertNull("restarted once", shadowOf(leaving).getNextStartedActivity());
		HomeActivity after = start(HomeActivity.class, restart);
		runTasks(tasks);
		// After the delete the user is in no group, so the list is loaded and empty.
		assertEquals(0, rows(after, R.id.listViewHomeGr));
	}

	@Test
	public void logoutClearsCredentialsAndRefreshReloads() throws Exception {
		HomeActivity home = home(newUser(""));
		shadowOf(home).clickMenuItem(R.id.home_refresh_activity);
		// Refresh finishes this instance and starts a new HomeActivity.
		assertTrue(home.isFinishing());
		waitForStart(home, HomeActivity.class);

		shadowOf(home).clickMenuItem(R.id.home_logout);
		answerDialog(null);
		waitForStart(home, RegisterActivity.class);
		// Logout removes the username key instead of writing an empty value.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("credentials", 0).contains("username"));
	}

	@Test
	public void withoutNetworkHomeSendsNoRequest() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectionDetector reports offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		String user = newUser("");
		newGroup(user);
		logIn(user, "");
		HomeActivity home = start(HomeActivity.class);
		waitForToast(R.string.no_internet);
		assertEquals(home.getString(R.string.no_internet),
				((TextView) home.findViewById(R.id.progressBarGruppenSpieleTextViewLoading)).getText().toString());
		// The pause gives any request that was started anyway time to deliver. -1 proves the list
		// never got an adapter.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(-1, rows(home, R.id.listViewHomeGr));
	}
}
