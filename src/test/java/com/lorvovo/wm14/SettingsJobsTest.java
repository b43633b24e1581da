package com.lorvovo.wm14;

import static com.lorvovo.wm14.GroupJobsTest.openGroup;
import static com.lorvovo.wm14.GroupJobsTest.tab;
import static com.lorvovo.wm14.GroupJobsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's chat settings, and a bet group's settings tab. */
public class SettingsJobsTest extends AppTestBase {

	String admin, group;

	/** The settings tab of a new group of a new admin, once the ranking tab has loaded. */
	SwipeTab settingsOfNewGroup() throws Exception {
		admin = newUser("");
		group = newGroup(admin);
		SwipeTab swipe = openGroup(admin, group);
		waitFor(() -> rows(tab(swipe, 1), R.id.group_listview) == 1);
		tab(swipe, 3);
		return swipe;
	}

	static <T extends Activity> T open(SwipeTab swipe, int button, Class<T> screen) {
		click(tab(swipe, 3), button);
		return start(screen, waitForStart(swipe, screen));
	}

	@Test
	public void chatSettingsAreStoredAndReadBack() {
		GenerellSettings settings = start(GenerellSettings.class);
		Switch notification = (Switch) settings.findViewById(R.id.switch_chat_notification);
		assertTrue(notification.isChecked());
		notification.setChecked(false);
		((Switch) settings.findViewById(R.id.switch_chat_vibration)).setChecked(false);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("CHAT_NOTIFICATIONS", 0)
				.getBoolean("notification", true));
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("CHAT_VIBRATION", 0)
				.getBoolean("CHAT_VIBRATION_OK", true));

		GenerellSettings again = start(GenerellSettings.class);
		assertFalse(((Switch) again.findViewById(R.id.switch_chat_notification)).isChecked());
		assertFalse(((Switch) again.findViewById(R.id.switch_chat_vibration)).isChecked());
	}

	@Test
	public void groupInfoAndAboutUsCloseByTheirButton() throws Exception {
		SwipeTab swipe = settingsOfNewGroup();
		GroupInfo info = open(swipe, R.id.group_info_btn, GroupInfo.class);
		click(info, R.id.info_close_btn);
		assertTrue(info.isFinishing());
		Abooutus_Activity about = open(swipe, R.id.about_us_settings_btn, Abooutus_Activity.class);
		click(about, R.id.aboutus_close_btn);
		assertTrue(about.isFinishing());
	}

	@Test
	public void inviteAndContactOpenAnEmailChooser() throws Exception {
		SwipeTab swipe = settingsOfNewGroup();
		click(tab(swipe, 3), R.id.group_friend_einladen_btn);
		Intent invite = chosen(swipe);
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(group + "\n"));
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("\tpw" + group));

		click(tab(swipe, 3), R.id.password_vergessen_btn);
		assertArrayEquals(new String[] { "support@wettapp.example" },
				chosen(swipe).getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	static Intent chosen(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void theAdminChangesTheGroupNote() throws Exception {
		SwipeTab swipe = settingsOfNewGroup();
		post("android/setGroupNotice.php", "username", admin, "gruppe", group, "notiz", "Old note");
		GroupNotice notice = open(swipe, R.id.group_notice_btn, GroupNotice.class);
		View screen = notice.getWindow().getDecorView();
		assertEquals(group, text(screen, R.id.group_notice_titel));
		waitFor(() -> text(screen, R.id.group_notiz_et).equals("Old note"));
		type(notice, R.id.group_notiz_et, "New note");
		click(notice, R.id.group_notice_change_btn);
		waitForToast(R.string.group_notize_OK);
		assertTrue(post("android/getGroupNotic.php", "gruppe", group).contains("New note"));

		logIn(newUser(""), group);
		GroupNotice other = start(GroupNotice.class);
		click(other, R.id.group_notice_change_btn);
		waitForToast(R.string.group_notize_noadmin);
	}

	@Test
	public void addAMemberByName() throws Exception {
		SwipeTab swipe = settingsOfNewGroup();
		GroupAddUser add = open(swipe, R.id.group_add_user, GroupAddUser.class);
		String friend = newUser("");
		type(add, R.id.group_notiz_et, friend);
		click(add, R.id.addUserToGroupBtn);
		waitForToast(R.string.username_addedtogroup);
		assertTrue(post("android/getGroupUser.php", "wettgruppe", group).contains(friend));

		type(add, R.id.group_notiz_et, unique("nobody"));
		click(add, R.id.addUserToGroupBtn);
		waitForToast(R.string.username_not_exists);
	}

	@Test
	public void theAdminRemovesAMemberPickedFromTheList() throws Exception {
		admin = newUser("");
		group = newGroup(admin);
		String member = newUser("");
		join(member, group);
		SwipeTab swipe = openGroup(admin, group);
		waitFor(() -> rows(tab(swipe, 1), R.id.group_listview) == 2);
		DeleteUserFromGroup_Activity remove = open(swipe, R.id.settings_removeUser, DeleteUserFromGroup_Activity.class);
		assertEquals(2, rows(remove, R.id.deleteuserListview));
		row(remove, R.id.deleteuserListview, 1).performClick();
		assertEquals(member, text(remove.getWindow().getDecorView(), R.id.deleteuserfromgroup_et));
		click(remove, R.id.removeuser_btn);
		waitForToast(R.string.group_user_removed_ok);
		assertFalse(post("android/getGroupUser.php", "wettgruppe", group).contains(member));
		click(remove, R.id.removeuser_btn);
		waitForToast(R.string.group_user_removed_error);

		logIn(member, group);
		DeleteUserFromGroup_Activity other = start(DeleteUserFromGroup_Activity.class);
		type(other, R.id.deleteuserfromgroup_et, admin);
		click(other, R.id.removeuser_btn);
		waitForToast(R.string.group_user_removed_error);
	}

	@Test
	public void onlyTheAdminChangesTheGroupPassword() throws Exception {
		SwipeTab swipe = settingsOfNewGroup();
		GroupPasswordEdit edit = open(swipe, R.id.settings_grouppassword_edit_btn, GroupPasswordEdit.class);
		View screen = edit.getWindow().getDecorView();
		type(edit, R.id.grouppassword_password, "new1");
		type(edit, R.id.grouppassword_password_confirmed, "new2");
		click(edit, R.id.groupassword_edit_btn);
		assertEquals(edit.getString(R.string.password_do_not_match), text(screen, R.id.groupassword_changed_status));

		type(edit, R.id.grouppassword_password_confirmed, "new1");
		click(edit, R.id.groupassword_edit_btn);
		waitFor(() -> text(screen, R.id.groupassword_changed_status)
				.equals(edit.getString(R.string.password_successfull_changed)));
		assertTrue(post("android/signinGroup.php", "group_name", group, "group_password", "new1", "username",
				newUser("")).contains("\"1\""));

		logIn(newUser(""), group);
		GroupPasswordEdit other = start(GroupPasswordEdit.class);
		type(other, R.id.grouppassword_password, "x");
		type(other, R.id.grouppassword_password_confirmed, "x");
		click(other, R.id.groupassword_edit_btn);
		waitFor(() -> text(other.getWindow().getDecorView(), R.id.groupassword_changed_status)
				.equals(other.getString(R.string.password_only_admin_change)));
	}
}
