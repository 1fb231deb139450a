/*
 * Inflates each guide layout once into a view array and hands those same views to a ViewPager. The
 * adapter adds and removes them from the container by position. A click listener on the last page
 * starts MainActivity and finishes the guide, so Back from MainActivity does not land on it.
 */
package com.alvoria.jiaobiao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

/**
 * First-run guide, opened by SplashActivity on the first launch. A tap on the last page opens
 * MainActivity.
 */
public class GuideActivity extends BaseActivity {
	/**
	 * Array order is page order, and the last entry is the page whose tap leaves the guide.
	 */
	private final int[] _layouts = { R.layout.layout_guide1, R.layout.layout_guide2 };
	/**
	 * Sized from _layouts, so index i holds the inflated view of _layouts[i]; it is filled before
	 * the adapter can ask for any page.
	 */
	private final View[] _pages = new View[_layouts.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		for (int i = 0; i < _layouts.length; i++) {
			_pages[i] = View.inflate(this, _layouts[i], null);
		}
		// Only the last page listens for clicks; with two layouts that is index 1.
		_pages[_pages.length - 1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return _pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view but keeps it in _pages, so instantiateItem can add it again
				// later; a view cannot be added while it still has a parent.
				container.removeView(_pages[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(_pages[position]);
				return _pages[position];
			}
		});
	}
}
