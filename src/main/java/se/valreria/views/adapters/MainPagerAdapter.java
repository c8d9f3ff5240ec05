/*
 * Supplies the four main tab pages: a top list, a channel timetable, a tonight timetable and a
 * menu. Each page is created on its first request and the same instance is returned afterwards.
 * Titles are read from string resources through the given view's context.
 */
package se.valreria.views.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.View;

import se.valreria.R;
import se.valreria.view.programlist.ChannelTimetableFragment;
import se.valreria.view.programlist.NightTimetableFragment;
import se.valreria.view.programlist.ProgramListFragment;
import se.valreria.view.menu.MenuFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Held only to reach a Context for the title strings.
	 */
	private View view;

	private ProgramListFragment topListFragment = null;
	private ChannelTimetableFragment homeFragment = null;
	private NightTimetableFragment tonightFragment = null;
	private MenuFragment categoryFragment = null;

	public MainPagerAdapter(View view, FragmentManager fm) {
		super(fm);
		this.view = view;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if (position == 0) {
			if (topListFragment == null)
				topListFragment = ProgramListFragment.newInstance(position, ProgramListFragment.SectionType.TOPLIST, false);
			fragment = topListFragment;
		} else if (position == 1) {
			if (homeFragment == null)
				homeFragment = ChannelTimetableFragment.newInstance(position);
			fragment = homeFragment;
		} else if (position == 2) {
			if (tonightFragment == null)
				tonightFragment = NightTimetableFragment.newInstance(position);
			fragment = tonightFragment;
		} else {
			if (categoryFragment == null)
				categoryFragment = MenuFragment.newInstance(position);
			fragment = categoryFragment;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Must stay in step with the branches in getItem(int) and the titles in getPageTitle(int).
		return 4;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions outside 0 to 3 get an empty title.
		String title = "";
		switch (position) {
			case 0: title = view.getContext().getString(R.string.tab_title_toplist); break;
			case 1: title = view.getContext().getString(R.string.tab_title_main); break;
			case 2: title = view.getContext().getString(R.string.tab_title_tonight); break;
			case 3: title = view.getContext().getString(R.string.tab_title_category); break;
		}
		return title;
	}

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter tags each fragment with this id, so a page keeps its fragment
		// across pager rebuilds as long as its position stays the same.
		return position;
	}

}
