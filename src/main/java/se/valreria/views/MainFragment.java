/*
 * Builds the main screen: a four-page pager with matching tabs, whose pages come from
 * MainPagerAdapter through this fragment's child fragment manager.
 */
package se.valreria.views;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import se.valreria.R;
import se.valreria.ads.AdViewPager;
import se.valreria.v2.font.FontUtils;
import se.valreria.views.adapters.MainPagerAdapter;

public class MainFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(
				R.layout.fragment_main_holder, container, false);

		AdViewPager mViewPager = ButterKnife.findById(rootView, R.id.main_container);
		TabLayout tabLayout = ButterKnife.findById(rootView, R.id.main_tablayout);

		MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(rootView, getChildFragmentManager());
		mViewPager.setAdapter(mainPagerAdapter);
		// Starts on page 1, the channel timetable page in MainPagerAdapter, instead of page 0.
		mViewPager.setCurrentItem(1);
		// With four pages, a limit of three keeps every page attached whichever page is shown.
		mViewPager.setOffscreenPageLimit(3);

		// Tabs are built from the adapter's page titles, so the font can only be applied after
		// this call has created them.
		tabLayout.setupWithViewPager(mViewPager);
		FontUtils.applyFontToTabs(tabLayout, getActivity(), 0);

		return rootView;
	}
}
