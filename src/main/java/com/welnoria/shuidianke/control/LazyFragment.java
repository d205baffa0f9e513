/*
 * Base for ViewPager pages that calls LazyLoad whenever the pager marks the page as visible.
 */
package com.welnoria.shuidianke.control;

import android.support.v4.app.Fragment;

/**
 * A page that loads its data the first time it becomes visible in its ViewPager.
 */
public abstract class LazyFragment extends Fragment {
	/** Whether the ViewPager shows this page. */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// This runs on every switch to visible, not just the first, so an implementation must
		// itself skip a second load. The hint can also arrive before the view exists.
		if (isVisible) {
			LazyLoad();
		}
	}

	public abstract void LazyLoad();
}
