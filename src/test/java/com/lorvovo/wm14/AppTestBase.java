/*
 * Base for Robolectric tests that drive the app's real screens against an HTTP backend on port 80.
 * It seeds server state with post() in the same form the app uses, and fakes a logged-in user by
 * writing the preferences the app reads. It then pumps the main looper until the expected toast,
 * started activity or list content appears. Started activities are not launched automatically, so
 * tests build the next screen from the Intent that waitForStart returns.
 */
package com.lorvovo.wm14;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvovo.wm14.Entity.SHA1Generator;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

/**
 * Shared setup of the job tests: the backend stand-in (started once per test JVM), unique names,
 * a logged in user, and waiting for the app's AsyncTasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static {
		try {
			// Runs once per test JVM from the class initializer, serving port 80 from matches.txt.
			// A BindException means something already holds the port, and the tests use that
			// server.
			Backend.start(80, "stubs/server/matches.txt");
		} catch (BindException alreadyRunning) {
			// the README's stand-in serves the tests
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Counts the calls, so two names made within the same clock reading still differ.
	 */
	private static int names;

	static String unique(String prefix) {
		// The clock keeps names unique across runs against a server that keeps old users. For
		// example, nanoTime 12345678901234 with counter 0 gives reg6789012340. A negative nanoTime
		// puts a minus sign into the name.
		return prefix + System.nanoTime() % 1000000000L + names++;
	}

	/** Runs the main looper, with short sleeps for the app's background threads, until done. */
	static void waitFor(BooleanSupplier done) {
		boolean ok = false;
		// The condition is checked before each pass, so one that is already true returns at once.
		// 400 passes of 25 ms give a limit of about ten seconds plus the idling time.
		for (int i = 0; i < 400 && !(ok = done.getAsBoolean()); i++) {
			// idle runs queued main-thread work such as onPostExecute, and the sleep gives real
			// background threads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", ok);
	}

	/** Runs the AsyncTasks held by tasks, and what their results start, until none is left. */
	static void runTasks(PausedExecutorService tasks) {
		// idle delivers results that may queue new tasks, and runAll runs the queued ones. The
		// loop stops after a round in which runAll ran nothing.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
	}

	static void waitForToast(int text) {
		String expected = RuntimeEnvironment.getApplication().getString(text);
		// Only the latest toast counts, so a matching toast followed by any other toast still
		// times out.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent waitForStart(Activity activity, Class<?> next) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each start is seen once. The
		// one-element array carries it out of the lambda.
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// Fails with the intent's text if the first activity started is not the expected class.
		assertTrue(started[0].toString(), started[0].getComponent().getClassName().equals(next.getName()));
		return started[0];
	}

	/** A page of the backend, as the app calls it, to set up what a job starts from. */
	static String post(String page, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// fields alternate name and value, and only values are URL-encoded: ("a", "b c")
			// becomes a=b+c. An odd count throws ArrayIndexOutOfBoundsException.
			form.append(i > 0 ? "&" : "").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://wettapp.example/model/" + page).openConnection();
		// setDoOutput makes the request a POST with the form as its body. getInputStream then
		// throws on an HTTP error status, which fails the test.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String newUser(String email) throws Exception {
		String name = unique("user");
		// Sends the password as the lowercase SHA-1 of "secret", which the login test types. An
		// empty email makes a user without an address.
		post("android/json.php", "action", "reg", "username", name, "email", email, "password",
				new SHA1Generator().sha1Hash("secret").toLowerCase());
		return name;
	}

	/** A new group, created by admin, with the password "pw" and its name. */
	static String newGroup(String admin) throws Exception {
		String group = unique("Group");
		// The password is "pw" plus the group name, so a test can rebuild it from the name alone.
		post("android/makeNewBetGroup.php", "username", admin, "groupName", group, "groupPassword", "pw" + group);
		return group;
	}

	static void join(String user, String group) throws Exception {
		post("android/addUserToGroup.php", "username", user, "gruppe", group);
	}

	static void logIn(String user, String group) {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes before the next activity is built, so its onCreate already finds the user
		// and the group.
		app.getSharedPreferences("credentials", 0).edit().putString("username", user).commit();
		app.getSharedPreferences("WETTGRUPPE", 0).edit().putString("wettgruppe", group).commit();
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup drives create, start, resume and visible, so the views and the first requests
		// exist on return.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> activity) {
		return Robolectric.buildActivity(activity).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling after the click runs the UI work the click posted before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	/** Types into the latest dialog's EditText and presses its positive button. */
	static void answerDialog(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// null skips typing for dialogs that only ask for confirmation. Otherwise the dialog's
		// view must be an EditText.
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A list of an activity or of a fragment's view. */
	static ListView list(Object root, int id) {
		// Fragments pass their root View, and activities are searched as a whole window.
		return (ListView) (root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id));
	}

	/** A row of a list as its adapter makes it, with the listeners the adapter sets. */
	static View row(Object root, int list, int position) {
		ListView lv = list(root, list);
		// Passing null as convertView makes the adapter build a new row with its listeners, so
		// clicking it acts like clicking the shown row.
		return lv.getAdapter().getView(position, null, lv);
	}

	static int rows(Object root, int list) {
		ListView lv = list(root, list);
		// -1 means no adapter is set yet, which differs from 0 for a loaded but empty list.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}
}
