package com.garvovan.weather;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Robolectric's ViewAnimator shadow keeps the shown child in a field of its own, while
 * ViewSwitcher.getNextView reads the framework's index, which then never moves: every
 * TextSwitcher.setText after the first would fill the hidden child. This takes the next view from
 * the shown child, as the device does.
 */
@Implements(ViewSwitcher.class)
public class ViewSwitcherShadow extends ShadowViewAnimator {
	@RealObject private ViewSwitcher realSwitcher;

	@Implementation
	protected View getNextView() {
		return realSwitcher.getChildAt(realSwitcher.getDisplayedChild() == 0 ? 1 : 0);
	}
}
