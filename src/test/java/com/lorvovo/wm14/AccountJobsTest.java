/*
 * Drives the register and login screens through the shared helpers, then checks which activity
 * starts next and what lands in the credentials preferences. Each test makes unique user names, so
 * accounts left on the server from earlier runs don't collide.
 */
package com.lorvovo.wm14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Register, skip to home, log in, forgot password. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Read again on each call, so the asserts see what the activity committed.
	 */
	SharedPreferences credentials() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("credentials", 0);
	}

	@Test
	public void registerOpensHomeAndSavesCredentials() throws Exception {
		String name = unique("reg");
		RegisterActivity reg = (RegisterActivity) LaunchApp.startLauncher();
		type(reg, R.id.etRegUsername, name);
		type(reg, R.id.etRegPassword, "pass1");
		type(reg, R.id.etRegEmail, "me@example.org");
		click(reg, R.id.btnReg);

		waitForStart(reg, HomeActivity.class);
		assertEquals(name, credentials().getString("username", ""));
		assertEquals("pass1", credentials().getString("password", ""));
	}

	@Test
	public void savedCredentialsSkipToHome() {
		// A saved username alone, with an empty group, is expected to make RegisterActivity
		// forward to home and finish.
		logIn("someone", "");
		RegisterActivity reg = start(RegisterActivity.class);
		waitForStart(reg, HomeActivity.class);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void loginWithTheRightPasswordOpensHome() throws Exception {
		// newUser registers the hash of "secret", so typing "secret" below is the right password.
		String name = newUser("");
		RegisterActivity reg = start(RegisterActivity.class);
		click(reg, R.id.btnRegLogin);
		// Robolectric does not launch started activities, so the intent RegisterActivity fired is
		// replayed to build LoginActivity.
		LoginActivity login = start(LoginActivity.class, waitForStart(reg, LoginActivity.class));
		type(login, R.id.etRegUsername, name);
		type(login, R.id.etRegPassword, "secret");
		click(login, R.id.btnReg);

		waitForStart(login, HomeActivity.class);
		assertEquals(name, credentials().getString("username", ""));
	}

	@Test
	public void forgotPasswordNeedsAnEmailAddress() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// The first new user has an email and the second has none, and each case must produce its
		// own toast.
		type(login, R.id.etRegUsername, newUser("me@example.org"));
		click(login, R.id.password_vergessen_btn);
		waitForToast(R.string.password_vergessen_check_your_email);

		type(login, R.id.etRegUsername, newUser(""));
		click(login, R.id.password_vergessen_btn);
		waitForToast(R.string.password_vergessen_sorry_no_email);
	}
}
