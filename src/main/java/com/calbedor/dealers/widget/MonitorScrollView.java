/*
 * ScrollView that reports every scroll position change to one optional listener, passing itself
 * with the new and old offsets.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class MonitorScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener = null;

	public MonitorScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first so scroll state is updated before the listener sees it;
		// without a listener nothing more happens.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public interface ScrollViewListener {
		public void onScrollChanged(MonitorScrollView view, int x, int y, int oldx, int oldy);
	}
}
