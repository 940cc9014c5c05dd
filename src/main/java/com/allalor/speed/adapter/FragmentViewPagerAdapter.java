/*
 * Drives a ViewPager from a list of fragments and uses each fragment's own view as the page
 * object. The constructor installs this as both the adapter and the page-change listener.
 * instantiateItem adds any fragment that is not yet added to the FragmentManager and returns its
 * view, while destroyItem only removes that view, so each fragment stays added and is reused.
 * currentPageIndex remembers the page on screen so that onPageSelected can pause it before
 * resuming the next one.
 */
package com.allalor.speed.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的适配器：每页的Fragment不带容器加入FragmentManager，再把它的View放进ViewPager。
 * 翻页时暂停离开的页面、恢复新页面，并通知OnExtraPageChangeListener。
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener {
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	/**
	 * Starts at 0, the page a ViewPager shows first.
	 */
	private int currentPageIndex = 0;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager,
			ViewPager viewPager, List<Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the fragment's view itself as the key.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view leaves the container; the fragment stays in the FragmentManager.
		container.removeView(fragments.get(position).getView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commit();
			// Runs the add at once so that onCreateView has built the view before getView below;
			// without this, getView would still return null.
			fragmentManager.executePendingTransactions();
		}
		View view = fragment.getView();
		// A view that already has a parent is not added again, because a View can have only one
		// parent.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The old page is paused first; currentPageIndex still points at it until it is updated
		// below.
		fragments.get(currentPageIndex).onPause();
		if (fragments.get(position).isAdded()) {
			fragments.get(position).onResume();
		}
		currentPageIndex = position;
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setOnExtraPageChangeListener(
			OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	/**
	 * 页面切换的额外监听
	 */
	public interface OnExtraPageChangeListener {
		public void onExtraPageSelected(int position);
	}
}
