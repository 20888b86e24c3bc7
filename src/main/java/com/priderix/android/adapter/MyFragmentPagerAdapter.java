/*
 * Serves ViewPager pages straight from a list of fragments supplied by the caller, with position n
 * showing the nth fragment. The list is held by reference, so its size must stay in step with what
 * the pager was last told. FragmentPagerAdapter calls getItem only for positions it has not yet
 * created.
 */
package com.priderix.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以 Fragment 列表为页面的 ViewPager adapter（首页快捷入口分页）
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
