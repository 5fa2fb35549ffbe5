// Stand-in for the support library's android.support.v4.view.PagerAdapter: the pages a ViewPager
// shows, each page an object built into the page's container.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	private final DataSetObservable observable = new DataSetObservable();

	public abstract int getCount();

	public void startUpdate(ViewGroup container) {
	}

	// Builds the page for position into container and returns the object that stands for it.
	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	// Ends a batch of instantiateItem/destroyItem calls.
	public void finishUpdate(ViewGroup container) {
	}

	// POSITION_UNCHANGED if the object's page stays, POSITION_NONE if it is gone.
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}
}
