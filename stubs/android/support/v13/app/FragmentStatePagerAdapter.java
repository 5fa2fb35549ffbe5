// Stand-in for the support library's android.support.v13.app.FragmentStatePagerAdapter: each page is a
// platform Fragment, added through the FragmentManager into the page's container and removed when the
// pager lets the page go (a page built again starts afresh; no saved state is kept).
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	private FragmentTransaction curTransaction;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	// The fragment for the page at position.
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (fragments.size() > position && fragments.get(position) != null) {
			return fragments.get(position);
		}
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		Fragment fragment = getItem(position);
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		fragments.set(position, fragment);
		curTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		if (fragments.size() > position) {
			fragments.set(position, null);
		}
		curTransaction.remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			curTransaction.commitNowAllowingStateLoss();
			curTransaction = null;
		}
	}
}
