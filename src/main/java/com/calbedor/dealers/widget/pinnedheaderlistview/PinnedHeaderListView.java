/*
 * ListView that draws the header of the topmost visible section fixed at its top, for a
 * SectionedBaseAdapter. The constructor makes the list its own scroll listener and keeps any
 * caller's listener for forwarding. Each onScroll picks the section of the first visible adapter
 * row and gets its header view, measuring it by hand because that view is not a child. It computes
 * how far the next section's header pushes it up and hides the real header row it covers.
 * dispatchDraw paints the pinned header over the children. The nested click listeners turn raw
 * positions into a section and an index within that section.
 */
package com.calbedor.dealers.widget.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 组头悬停的分组列表
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The caller's listener, set through the overridden setOnScrollListener. The real listener
	 * slot always holds this list.
	 */
	private OnScrollListener mOnScrollListener;
	private SectionedBaseAdapter mAdapter;
	/**
	 * Header view drawn pinned. It is passed back to the adapter as convertView so one view can be
	 * reused across sections.
	 */
	private View mCurrentHeader;
	/**
	 * Vertical shift of the pinned header, 0 or negative. It is applied in dispatchDraw.
	 */
	private float mHeaderOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mCurrentHeader = null;
		// Throws ClassCastException for any non-null adapter that does not extend
		// SectionedBaseAdapter. The cached header is cleared because it belonged to the old
		// adapter.
		mAdapter = (SectionedBaseAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		// Turns the list position into an adapter position by removing the header views added to
		// the list.
		int first = firstVisibleItem - getHeaderViewsCount();
		// With no adapter, no rows, or a list header or footer view at the top, nothing is pinned.
		// Every child is made visible again in case an earlier scroll hid a header row.
		if (mAdapter == null || mAdapter.getCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
			mCurrentHeader = null;
			mHeaderOffset = 0.0f;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(VISIBLE);
			}
			return;
		}

		int section = mAdapter.getSectionForPosition(first);
		mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
		ensurePinnedHeaderLayout(mCurrentHeader);

		// Reset on each scroll, so the offset stays 0 unless a header row is within reach below.
		mHeaderOffset = 0.0f;
		for (int i = 0; i < visibleItemCount; i++) {
			int position = first + i;
			// Child i is adapter position first + i. The bound check skips footer views.
			if (position < mAdapter.getCount() && mAdapter.isSectionHeader(position)) {
				View header = getChildAt(i);
				float headerTop = header.getTop();
				float pinnedHeaderHeight = mCurrentHeader.getMeasuredHeight();
				// Made visible first because recycled header rows may have been hidden on an
				// earlier pass.
				header.setVisibility(VISIBLE);
				// The pinned header is 50 px tall and the next header row sits 30 px from the top,
				// so 50 ≥ 30 > 0 and the pinned one is moved up to offset 30 − 50 = −20. A header
				// row at or above the top is hidden, because the pinned copy draws in its place.
				if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
					// 下一组头把悬停组头往上推
					mHeaderOffset = headerTop - header.getHeight();
				} else if (headerTop <= 0) {
					// 被悬停组头盖住的组头行
					header.setVisibility(INVISIBLE);
				}
			}
		}
		// The offset changes only what dispatchDraw paints, so a redraw is requested.
		invalidate();
	}

	/**
	 * The pinned header is never added to the list, so it must be measured and laid out here
	 * before its measured height or draw can be used.
	 */
	private void ensurePinnedHeaderLayout(View header) {
		if (header.isLayoutRequested()) {
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
			int heightSpec;
			ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
			// A fixed positive height in the layout params is used exactly. Otherwise the header
			// takes its natural height.
			if (layoutParams != null && layoutParams.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			header.measure(widthSpec, heightSpec);
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the pinned header covers the rows beneath it.
		super.dispatchDraw(canvas);
		if (mCurrentHeader == null) {
			return;
		}
		int saveCount = canvas.save();
		canvas.translate(0, mHeaderOffset);
		// The clip keeps a header with a negative offset from painting past its own height.
		canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
		mCurrentHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * 组内项点击，回调组序号和组内序号；组头和页脚不回调
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			PinnedHeaderListView listView = (PinnedHeaderListView) adapterView;
			SectionedBaseAdapter adapter = listView.mAdapter;
			// Subtracting the list's header views gives the adapter position. Section headers,
			// list headers and footers are ignored.
			int position = rawPosition - listView.getHeaderViewsCount();
			if (position < 0 || position >= adapter.getCount() || adapter.isSectionHeader(position)) {
				return;
			}
			onItemClick(adapterView, view, adapter.getSectionForPosition(position),
					adapter.getPositionInSectionForPosition(position), id);
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);
	}

	/**
	 * 组内项长按，回调组序号和组内序号；组头和页脚不回调
	 */
	public static abstract class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			PinnedHeaderListView listView = (PinnedHeaderListView) adapterView;
			SectionedBaseAdapter adapter = listView.mAdapter;
			int position = rawPosition - listView.getHeaderViewsCount();
			// Returns false for these rows, so the long press is not consumed.
			if (position < 0 || position >= adapter.getCount() || adapter.isSectionHeader(position)) {
				return false;
			}
			onItemLongClick(adapterView, view, adapter.getSectionForPosition(position),
					adapter.getPositionInSectionForPosition(position), id);
			return true;
		}

		public abstract void onItemLongClick(AdapterView<?> adapterView, View view, int section, int position, long id);
	}
}
