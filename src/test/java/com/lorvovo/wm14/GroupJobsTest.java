/*
 * Creates users, groups, bets and chat messages on the backend with post(), opens the group screen
 * the way the app does, and checks what each tab and the screens it opens show. Expected teams and
 * points follow from the match data served to the tests and from the bets posted here. The tests
 * imply a scoring rule: 3 points for the exact score, 1 for the right winner only, 0 otherwise.
 */
package com.lorvovo.wm14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A bet group's tabs, ranking, matches, bets, champion tip and chat. */
public class GroupJobsTest extends AppTestBase {

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int flag(View root, int id) {
		// Compares the resource the drawable was made from, so a flag check does not depend on
		// bitmap contents.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static SwipeTab openGroup(String user, String group) {
		// The preferences are written first because SwipeTab itself reads only the title from the
		// spiel_gruppe extra.
		logIn(user, group);
		return start(SwipeTab.class, new Intent().putExtra("spiel_gruppe", group));
	}

	/** The view of a tab's fragment; the pager makes it once the tab or its neighbour shows. */
	static View tab(SwipeTab swipe, int index) {
		((ViewPager) swipe.findViewById(R.id.pager)).setCurrentItem(index);
		// Idling lets the pager attach the fragment for the new page before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<index>. A page more
		// than one step from the current one may not exist yet.
		return swipe.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index)
				.getView();
	}

	/** The matches of a round as the user opens them from the first tab. */
	static GruppenViewActivity round(SwipeTab swipe, int row) {
		// Row 0 of the first tab opens the champion tip, and the rounds follow it: row 2 opens
		// Group A.
		row(tab(swipe, 0), R.id.group_wetten, row).performClick();
		GruppenViewActivity games = start(GruppenViewActivity.class, waitForStart(swipe, GruppenViewActivity.class));
		// Match rows load asynchronously, so wait for the first one.
		waitFor(() -> rows(games, R.id.listViewTbl) > 0);
		return games;
	}

	@Test
	public void tappingAGroupOpensItsSwipeableTabs() throws Exception {
		String user = newUser("");
		String group = newGroup(user);
		logIn(user, "");
		HomeActivity home = start(HomeActivity.class);
		// newGroup makes the user the only member, so exactly one group row is expected.
		waitFor(() -> rows(home, R.id.listViewHomeGr) == 1);
		row(home, R.id.listViewHomeGr, 0).performClick();
		SwipeTab swipe = start(SwipeTab.class, waitForStart(home, SwipeTab.class));
		// Tapping the row is expected to store the group in the WETTGRUPPE preferences before
		// SwipeTab opens.
		assertEquals(group, RuntimeEnvironment.getApplication().getSharedPreferences("WETTGRUPPE", 0)
				.getString("wettgruppe", ""));

		ActionBar bar = swipe.getActionBar();
		assertEquals(group, bar.getTitle());
		assertEquals(4, bar.getTabCount());
		// Moving the pager must select tab 2, and selecting tab 3 must move the pager to page 3.
		tab(swipe, 2);
		assertEquals(2, bar.getSelectedNavigationIndex());
		bar.selectTab(bar.getTabAt(3));
		assertEquals(3, ((ViewPager) swipe.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void rankingSortsMembersByPointsUnderTheNote() throws Exception {
		String admin = newUser("");
		String group = newGroup(admin);
		String member = newUser("");
		join(member, group);
		post("android/setGroupNotice.php", "username", admin, "gruppe", group, "notiz", "Pay 5 euro");
		// Match 1 ended 3:1. The admin's 0:1 picks the wrong winner and scores 0, while the
		// member's 3:1 below is exact and scores 3.
		post("android/setGameById.php", "id", "1", "username", admin, "wettgruppe", group, "tippM1", "0", "tippM2", "1");
		post("android/setGameById.php", "id", "1", "username", member, "wettgruppe", group, "tippM1", "3", "tippM2", "1");
		View ranking = tab(openGroup(admin, group), 1);
		waitFor(() -> rows(ranking, R.id.group_listview) == 2);

		assertEquals("Pay 5 euro", text(ranking, R.id.gruppenNotizTxt));
		View first = row(ranking, R.id.group_listview, 0);
		View second = row(ranking, R.id.group_listview, 1);
		// The member ranks first because of having more points, even though the admin created the
		// group.
		assertEquals(member, text(first, R.id.group_username));
		assertEquals("3", text(first, R.id.TextView_playerGroupPoints));
		assertEquals("1", text(first, R.id.textViewPlayerGroupCountOfBets));
		// Only the group's creator carries the ADMIN label, and other members get an empty text.
		assertEquals("", text(first, R.id.playerRankingAdminTv));
		assertEquals(admin, text(second, R.id.group_username));
		assertEquals("0", text(second, R.id.TextView_playerGroupPoints));
		assertEquals("ADMIN", text(second, R.id.playerRankingAdminTv));
	}

	@Test
	public void tappingAMemberShowsThatMembersBetsReadOnly() throws Exception {
		String admin = newUser("");
		String group = newGroup(admin);
		String member = newUser("");
		join(member, group);
		// 2:0 against the 3:1 result has the right winner but the wrong score, which is worth +1.
		post("android/setGameById.php", "id", "1", "username", member, "wettgruppe", group, "tippM1", "2", "tippM2", "0");
		SwipeTab swipe = openGroup(admin, group);
		View ranking = tab(swipe, 1);
		waitFor(() -> rows(ranking, R.id.group_listview) == 2);
		// Row 0 is the member, who outranks the admin at 0 points.
		row(ranking, R.id.group_listview, 0).performClick();

		Intent bets = waitForStart(swipe, GruppenViewActivity.class);
		assertEquals(member, bets.getStringExtra("otherMemberBetsUsername"));
		GruppenViewActivity games = start(GruppenViewActivity.class, bets);
		// Group A has six matches, so a full list has six rows.
		waitFor(() -> rows(games, R.id.listViewTbl) == 6);
		assertEquals("Bets of: " + member, text(games.getWindow().getDecorView(), R.id.about_us_company_tv));
		View match = row(games, R.id.listViewTbl, 0);
		assertEquals("2", text(match, R.id.toreTippM1));
		assertEquals("+1", text(match, R.id.spielePunkte));
		assertEquals(View.GONE, match.findViewById(R.id.progressBarGruppenSpieleTextViewLoading).getVisibility());
		// In another member's bets a match row must start nothing, whereas in the user's own list
		// it opens BetAcitvity.
		match.performClick();
		assertNull(shadowOf(games).getNextStartedActivity());
	}

	@Test
	public void aGroupRoundShowsItsMatchesAndTable() throws Exception {
		String user = newUser("");
		GruppenViewActivity games = round(openGroup(user, newGroup(user)), 2);
		View screen = games.getWindow().getDecorView();
		assertEquals(6, rows(games, R.id.listViewTbl));
		assertEquals("Group A", text(screen, R.id.about_us_company_tv));

		View match = row(games, R.id.listViewTbl, 0);
		assertEquals("Brazil", text(match, R.id.spiele_m1));
		assertEquals("Croatia", text(match, R.id.spiele_m2));
		assertEquals("3", text(match, R.id.textViewPlayerGroupCountOfBets));
		assertEquals("1", text(match, R.id.toreM2));
		assertEquals("Sao Paulo", text(match, R.id.spiel_ort));
		assertEquals("-", text(match, R.id.toreTippM1));
		assertEquals(R.drawable.brazil, flag(match, R.id.imageViewM1));
		assertEquals(R.drawable.croatia, flag(match, R.id.imageViewTippM2));

		// The table puts Brazil first with 7 points, that is 2 wins times 3 plus 1 draw, and
		// Cameroon fourth after 3 losses.
		assertEquals("Brazil", text(screen, R.id.tbl_platz1_team));
		assertEquals("7", text(screen, R.id.team1_punkte));
		assertEquals("2", text(screen, R.id.team1_siege));
		assertEquals("1", text(screen, R.id.team1_unentschieden));
		assertEquals("Cameroon", text(screen, R.id.tbl_platz4_team));
		assertEquals("3", text(screen, R.id.team4_niederlage));
	}

	@Test
	public void aTipIsSavedShownAndScored() throws Exception {
		String user = newUser("");
		String group = newGroup(user);
		GruppenViewActivity games = round(openGroup(user, group), 2);
		row(games, R.id.listViewTbl, 0).performClick();
		Intent bet = waitForStart(games, BetAcitvity.class);
		// The first row of Group A is Brazil against Croatia, with id 1.
		assertEquals("1", bet.getStringExtra("spielId"));

		ActivityController<BetAcitvity> turning = Robolectric.buildActivity(BetAcitvity.class, bet).setup();
		waitFor(() -> text(turning.get().getWindow().getDecorView(), R.id.betView_text_t1).equals("Brazil"));
		// recreate rebuilds the activity as a rotation does, and the following wait checks that
		// the match loads again afterwards.
		BetAcitvity betting = turning.recreate().get(); // the device turns
		View screen = betting.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.betView_text_t1).equals("Brazil"));
		assertEquals("0", text(screen, R.id.textViewTippMann1));
		// Three presses for team 1 and one for team 2 make a 3:1 tip, the exact result, scored +3.
		for (int i = 0; i < 3; i++) {
			click(betting, R.id.imageButtonPlus1);
		}
		click(betting, R.id.imageButtonPlus2);
		click(betting, R.id.btn_wetten_liste);

		GruppenViewActivity after = start(GruppenViewActivity.class, waitForStart(betting, GruppenViewActivity.class));
		waitFor(() -> rows(after, R.id.listViewTbl) == 6);
		View match = row(after, R.id.listViewTbl, 0);
		assertEquals("3", text(match, R.id.toreTippM1));
		assertEquals("1", text(match, R.id.toreTippM2));
		assertEquals("+3", text(match, R.id.spielePunkte));
		// The tip's points must also reach the member's total on the server.
		assertTrue(post("android/getGroupUser.php", "wettgruppe", group).contains("\"userPoints\":3"));
	}

	@Test
	public void theChampionTipIsSavedAndItsFlagShown() throws Exception {
		String user = newUser("");
		String group = newGroup(user);
		SwipeTab swipe = openGroup(user, group);
		row(tab(swipe, 0), R.id.group_wetten, 0).performClick();
		Weltmeistertipp_Activity tip = start(Weltmeistertipp_Activity.class,
				waitForStart(swipe, Weltmeistertipp_Activity.class));
		// 32 teams sorted by displayed name, with Algeria at 0 and Germany at 15.
		assertEquals(32, rows(tip, R.id.weltmeistertipp_lisview));
		assertEquals("Algeria", text(row(tip, R.id.weltmeistertipp_lisview, 0), R.id.weltmeisterListview_Entry));
		View germany = row(tip, R.id.weltmeistertipp_lisview, 15);
		assertEquals("Germany", text(germany, R.id.weltmeisterListview_Entry));
		germany.performClick();
		// The tap selects the team, and the button saves it and closes the screen.
		click(tip, R.id.weltmeisterTipp_btn);
		assertTrue(tip.isFinishing());
		waitFor(() -> {
			try {
				// The list shows Germany, but the server stores the German name.
				return post("android/getWeltMeister.php", "username", user, "gruppe", group).contains("Deutschland");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		// A freshly opened group screen shows the saved tip's flag on row 0 of the first tab.
		assertEquals(R.drawable.germany, flag(row(tab(openGroup(user, group), 0), R.id.group_wetten, 0),
				R.id.row_group_icon_flag));
		// Started without extras, so the saved tip must come back from the logged-in user and
		// group alone.
		Weltmeistertipp_Activity again = start(Weltmeistertipp_Activity.class);
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.weltmeister_selected_team).equals("Germany"));
	}

	@Test
	public void chatLoadsSendsAndPollsForNewMessages() throws Exception {
		String user = newUser("");
		String group = newGroup(user);
		String friend = newUser("");
		join(friend, group);
		post("chat/setMessage.php", "username", friend, "message", "Hello", "groupname", group);
		View chat = tab(openGroup(user, group), 2);
		waitFor(() -> rows(chat, R.id.message_listView1) == 1);
		// The loading bar must be hidden once the first messages are shown.
		assertEquals(View.GONE, chat.findViewById(R.id.progressBar_chat).getVisibility());
		assertEquals("Hello", text(row(chat, R.id.message_listView1, 0), R.id.message_text));

		((TextView) chat.findViewById(R.id.message_input_et)).setText("Hi all");
		click(chat, R.id.btn_send_message);
		// The sent message is in the list straight after the click, before the server has stored
		// it, so no wait is needed here.
		assertEquals(2, rows(chat, R.id.message_listView1));
		waitFor(() -> {
			try {
				return post("chat/initChat.php", "groupname", group).contains("Hi all");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		post("chat/setMessage.php", "username", friend, "message", "See you", "groupname", group);
		// Advancing the main looper clock by 15 seconds lets any delayed poll of the chat run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> text(row(chat, R.id.message_listView1, rows(chat, R.id.message_listView1) - 1),
				R.id.message_text).equals("See you"));
		// The new message is appended after the user's own, so the earlier order is kept.
		assertEquals(3, rows(chat, R.id.message_listView1));
		assertEquals("Hi all", text(row(chat, R.id.message_listView1, 1), R.id.message_text));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// A new message from another user is expected to vibrate for 300 ms.
		waitFor(() -> shadowOf(vibrator).getMilliseconds() == 300);
	}
}
