/*
 * Keeps a ViewPager of four pages and the action bar tabs in step: a tab click moves the pager,
 * and a swipe selects the tab. onCreate first stores the group from a WETTGRUPPE extra in
 * preferences, then titles the bar with that group or with the spiel_gruppe extra. The tab labels
 * and the pager's page count both come from the tabs array, so a new tab also needs a case in
 * getItem.
 */
package com.lorvovo.wm14;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorvovo.wm14.Entity.ChatFragment;
import com.lorvovo.wm14.Entity.GroupSetting;
import com.lorvovo.wm14.Entity.Gruppenauswahl;
import com.lorvovo.wm14.Entity.PlayerRanking;

/**
 * Eine Wettgruppe: Spielgruppen, Rangliste, Chat und Einstellungen als Tabs, die auch per
 * Wischen wechseln. Die Fragmente lesen die Gruppe aus den WETTGRUPPE-Preferences.
 */
public class SwipeTab extends FragmentActivity implements ActionBar.TabListener {

	private ViewPager viewPager;
	private int[] tabs = { R.string.tab_spiele, R.string.tab_rangliste,
			R.string.tab_chat, R.string.tab_einstellungen };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);

		// the chat notification names the group to open
		String wettgruppe = getIntent().getStringExtra("WETTGRUPPE");
		// Only this path writes the preference. The spiel_gruppe path leaves the stored group as
		// it was and uses the extra just for the title.
		if (wettgruppe != null) {
			SharedPreferences.Editor editor = getSharedPreferences("WETTGRUPPE", MODE_PRIVATE).edit();
			editor.putString("wettgruppe", wettgruppe);
			// commit writes synchronously, so the page fragments created below already see the new
			// group.
			editor.commit();
		} else {
			wettgruppe = getIntent().getStringExtra("spiel_gruppe");
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));

		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(wettgruppe);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int tab : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab).setTabListener(this));
		}

		// A swipe changes the page without touching the bar, so this selects the matching tab.
		// That fires onTabSelected, which sets the pager to the page it already shows.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions match page indexes because the tabs are added in the same order the
		// adapter numbers its pages.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public class TabsPagerAdapter extends FragmentPagerAdapter {

		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// FragmentPagerAdapter calls this only when no fragment with the page's tag exists
			// yet, so each page's fragment is made once and then reused.
			switch (index) {
			case 0:
				return new Gruppenauswahl();
			case 1:
				return new PlayerRanking();
			case 2:
				return new ChatFragment();
			default:
				// Index 3 lands here; getCount keeps indexes in the range 0 to 3.
				return new GroupSetting();
			}
		}

		@Override
		public int getCount() {
			return tabs.length;
		}
	}
}
