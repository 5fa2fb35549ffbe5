// Stand-in for the support library's android.support.v4.view.ViewPager: shows an adapter's pages side by
// side, one page wide, the current one in view. Each live page (the current one and up to the offscreen
// limit on each side) has a container view of its own, with a generated id, that the adapter builds the
// page into. setCurrentItem or a horizontal swipe changes the page (without animation) and tells the
// page-change listeners.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static class SimpleOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	// A live page: its position, the adapter's object for it and the container it is built into.
	private static class ItemInfo {
		int position;
		Object object;
		FrameLayout container;
	}

	private final List<ItemInfo> items = new ArrayList<>();
	private final List<OnPageChangeListener> listeners = new ArrayList<>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};
	private PagerAdapter adapter;
	private int curItem;
	private int offscreenPageLimit = 1;
	private int pageMargin;
	// Until the first layout the pager's size is unknown, so pages are built then.
	private boolean firstLayout = true;
	private boolean inLayout;

	private final int touchSlop;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downX, downY, lastX;
	private boolean dragging;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(PagerAdapter adapter) {
		// Replacing an adapter here keeps the old adapter's pages, its observer registration and
		// curItem. The support library's ViewPager first destroys the old pages, detaches from the
		// old adapter and goes back to page 0.
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			if (firstLayout) {
				requestLayout();
			} else {
				populate();
			}
		}
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return curItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItemInternal(item, false);
	}

	public void setOffscreenPageLimit(int limit) {
		offscreenPageLimit = Math.max(1, limit);
		if (!firstLayout) {
			populate();
		}
	}

	public void setPageMargin(int marginPixels) {
		pageMargin = marginPixels;
		requestLayout();
	}

	private void setCurrentItemInternal(int item, boolean always) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		boolean selected = item != curItem;
		if (!selected && !always && !items.isEmpty()) {
			scrollTo(pageOffset(item), 0);
			return;
		}
		curItem = item;
		if (firstLayout) {
			requestLayout();
		} else {
			populate();
			scrollTo(pageOffset(item), 0);
		}
		if (selected) {
			for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
				listener.onPageSelected(item);
			}
		}
	}

	// Builds the pages within the offscreen limit of the current one and lets go of the others.
	private void populate() {
		if (adapter == null) {
			return;
		}
		int start = Math.max(0, curItem - offscreenPageLimit);
		int end = Math.min(adapter.getCount() - 1, curItem + offscreenPageLimit);
		adapter.startUpdate(this);
		List<ItemInfo> removed = new ArrayList<>();
		for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
			ItemInfo ii = it.next();
			if (ii.position < start || ii.position > end) {
				adapter.destroyItem(ii.container, ii.position, ii.object);
				removed.add(ii);
				it.remove();
			}
		}
		for (int position = start; position <= end; position++) {
			if (infoForPosition(position) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = position;
				ii.container = new FrameLayout(getContext());
				ii.container.setId(View.generateViewId());
				if (inLayout) {
					addViewInLayout(ii.container, -1, generateDefaultLayoutParams(), true);
				} else {
					addView(ii.container);
				}
				ii.object = adapter.instantiateItem(ii.container, position);
				items.add(ii);
			}
		}
		adapter.finishUpdate(this);
		for (ItemInfo ii : removed) {
			removeContainer(ii.container);
		}
	}

	// Pages that are gone (POSITION_NONE, the only other answer the app's adapters give) are built again.
	private void dataSetChanged() {
		int count = adapter.getCount();
		int newCurItem = curItem;
		boolean needPopulate = false;
		List<ItemInfo> removed = new ArrayList<>();
		adapter.startUpdate(this);
		for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
			ItemInfo ii = it.next();
			int newPosition = adapter.getItemPosition(ii.object);
			if (newPosition == PagerAdapter.POSITION_UNCHANGED) {
				continue;
			}
			adapter.destroyItem(ii.container, ii.position, ii.object);
			removed.add(ii);
			it.remove();
			if (ii.position == curItem) {
				newCurItem = Math.max(0, Math.min(curItem, count - 1));
			}
			needPopulate = true;
		}
		adapter.finishUpdate(this);
		for (ItemInfo ii : removed) {
			removeContainer(ii.container);
		}
		if (needPopulate || items.size() < Math.min(count, 2 * offscreenPageLimit + 1)) {
			setCurrentItemInternal(newCurItem, true);
			requestLayout();
		}
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : items) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private void removeContainer(View container) {
		if (inLayout) {
			removeViewInLayout(container);
		} else {
			removeView(container);
		}
	}

	private int pageWidth() {
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int pageOffset(int position) {
		return position * (pageWidth() + pageMargin);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		firstLayout = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		inLayout = true;
		populate();
		inLayout = false;
		int childWidth = MeasureSpec.makeMeasureSpec(pageWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(
				getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (ItemInfo ii : items) {
			ii.container.measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (ItemInfo ii : items) {
			int left = getPaddingLeft() + pageOffset(ii.position);
			ii.container.layout(left, getPaddingTop(), left + ii.container.getMeasuredWidth(),
					getPaddingTop() + ii.container.getMeasuredHeight());
		}
		if (!dragging) {
			scrollTo(pageOffset(curItem), 0);
		}
		firstLayout = false;
	}

	// Takes the touch over from the pages once a drag goes mostly sideways past the touch slop.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				trackVelocity(ev, true);
				break;
			case MotionEvent.ACTION_MOVE:
				trackVelocity(ev, false);
				float dx = Math.abs(ev.getX() - downX);
				if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
					startDrag(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				trackVelocity(ev, true);
				return true;
			case MotionEvent.ACTION_MOVE:
				trackVelocity(ev, false);
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
					startDrag(ev);
				}
				if (dragging) {
					// Dragging only scrolls. This stub never calls onPageScrolled, while the
					// support library's ViewPager reports the position and offset on each scroll
					// step.
					int scrollX = (int) (getScrollX() + lastX - ev.getX());
					scrollTo(Math.max(0, Math.min(scrollX, pageOffset(adapter.getCount() - 1))), 0);
					lastX = ev.getX();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					trackVelocity(ev, false);
					velocityTracker.computeCurrentVelocity(1000);
					float velocity = velocityTracker.getXVelocity();
					float dx = ev.getX() - downX;
					int target = curItem;
					// A drag of over half a page, or a fling, goes on to the next page that way.
					if (ev.getActionMasked() == MotionEvent.ACTION_UP
							&& (Math.abs(dx) > pageWidth() / 2f || Math.abs(velocity) > minFlingVelocity)) {
						target = dx < 0 ? curItem + 1 : curItem - 1;
					}
					dragging = false;
					setCurrentItemInternal(target, true);
					// Listeners go straight to SCROLL_STATE_IDLE here. The support library's
					// ViewPager reports SCROLL_STATE_SETTLING while it animates to the target
					// page, and reports idle only after that.
					for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
						listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
					}
				}
				return true;
		}
		return false;
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		lastX = ev.getX();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
			listener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
		}
	}

	private void trackVelocity(MotionEvent ev, boolean restart) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else if (restart) {
			velocityTracker.clear();
		}
		velocityTracker.addMovement(ev);
	}
}
