/*
 * A ListView that loads data page by page through a RefeshListener. A pull on the PullView
 * wrapper, or a call to refresh, resets to page 1 and calls onRefresh. Tapping the footer, or
 * scrolling to the end, calls onLoadMore with the current page. The caller must then report back
 * with refreshComplete or loadMoreComplete, passing the total page count. These clear the busy
 * flag, move pageId on if more pages remain, and set the footer either to its tappable "load more"
 * state or to a disabled, blank state.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.util.Logger;

public class MyRefreshListView extends ListView implements
		PullView.UpdateHandle {

	public interface RefeshListener {
		void onRefresh(int page);

		void onLoadMore(int page);
	}

	public BaseAdapter adapter;
	private RelativeLayout footLayout;
	private ProgressBar footProgress;
	private TextView footText;
	private RefeshListener refeshListener;
	public int TAG;
	private Context mContext;

	public PullView mPullView;
	/**
	 * Next page to request: starts at 1, is reset to 1 on refresh, and goes up only after a
	 * completion call where pageId < allPage.
	 */
	private int pageId = 1;
	private String noDataWords = "";

	public MyRefreshListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MyRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public MyRefreshListView(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
		mContext = context;
		init();
	}

	/**
	 * True while a request is pending. It blocks footer taps and auto-load, and only the two
	 * completion methods clear it.
	 */
	private boolean isGetMoreing = false;
	/**
	 * Counts back-to-back onScroll callbacks with the last position visible. Auto-load needs it to
	 * equal exactly 1, so only the first callback after reaching the end fires.
	 */
	private int reachLastPositionCount = 0;

	private void init() {
		footLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.aflistview_footer, null);
		footProgress = (ProgressBar) footLayout.findViewById(R.id.floading);
		footText = (TextView) footLayout.findViewById(R.id.loadstate);

		footProgress.setVisibility(View.INVISIBLE);
		footText.setVisibility(View.VISIBLE);
		addFooterView(footLayout);
		OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isGetMoreing) {
					return;
				}
				isGetMoreing = true;
				footText.setText("正在加载数据...");
				footText.setVisibility(View.VISIBLE);
				footProgress.setVisibility(View.VISIBLE);
				// setRefeshListListener must have been called before the footer can be tapped,
				// since the listener is used here without a null check.
				refeshListener.onLoadMore(pageId);
			}
		};

		footLayout.setOnClickListener(onClick);
		footText.setOnClickListener(onClick);
		this.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				doOnScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				doOnScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		setFooterDividersEnabled(false);
	}

	/**
	 * 设置刷新监听器
	 * 
	 * @param TAG
	 *            标记
	 * @param pv
	 *            下拉更新包装器
	 * @param refeshListener
	 *            加载监听器
	 * */
	public void setRefeshListListener(int TAG, PullView pv,
			RefeshListener refeshListener) {
		this.refeshListener = refeshListener;
		this.TAG = TAG;
		if (pv != null) {
			this.mPullView = pv;
			mPullView.setUpdateHandle(this);
		}
	}

	public void setFooterText(String s) {
		footText.setText(s);
	}

	private boolean loadMoreFlag = true;

	/**
	 * Called with false after the last page: the footer is disabled and its text is blanked. This
	 * also stops auto-load through loadMoreFlag.
	 */
	private synchronized void setIsEnd(boolean loadMore) {
		footProgress.setVisibility(View.INVISIBLE);
		loadMoreFlag = loadMore;
		if (loadMore) {
			footLayout.setEnabled(true);
			footText.setEnabled(true);
			footText.setText("查看更多");
		} else {
			footLayout.setEnabled(false);
			footText.setEnabled(false);
			footText.setVisibility(View.VISIBLE);
			footText.setText("");
		}
	}

	public void setNoFooter() {
		// Removes the footer only when exactly one footer view is attached.
		if (footLayout != null && this.getFooterViewsCount() == 1) {
			this.removeFooterView(footLayout);
		}
	}

	@Override
	public void setAdapter(ListAdapter _adapter) {
		super.setAdapter(_adapter);
		// Any adapter that is not a BaseAdapter throws ClassCastException here, after
		// super.setAdapter has already taken it.
		adapter = (BaseAdapter) _adapter;
	}

	@Override
	public void onUpdate() {
		Logger.i(this, "onUpdate");
		pageId = 1;
		if (refeshListener != null) {
			isGetMoreing = true;
			refeshListener.onRefresh(pageId);
		}
	}

	/**
	 * 下拉刷新更新完成
	 * */
	public void refreshComplete(int allPage) {
		// Example: with pageId 1 and allPage 3, pageId becomes 2 and the footer reads "查看更多". With
		// allPage 1, pageId stays 1 and the footer is disabled.
		boolean canGetNextPage = false;
		if (pageId < allPage) {
			canGetNextPage = true;
		}
		isGetMoreing = false;
		if (mPullView != null) {
			mPullView.endUpdate();
		}
		if (canGetNextPage) {
			pageId = pageId + 1;
		}
		setIsEnd(canGetNextPage);
	}

	/**
	 * 加载更多完成
	 * 
	 * @param allPage
	 *            总页数
	 * */
	public void loadMoreComplete(int allPage) {
		boolean canGetNextPage = false;
		if (pageId < allPage) {
			canGetNextPage = true;
		}
		isGetMoreing = false;
		footText.setVisibility(View.VISIBLE);
		footText.setText("查看更多");
		footProgress.setVisibility(View.GONE);
		if (canGetNextPage) {
			pageId = pageId + 1;
		}
		setIsEnd(canGetNextPage);
	}

	/**
	 * 刷新listview，会触发onRefresh
	 * */
	public void refresh() {
		Logger.i(this, "refresh");
		if (mPullView != null) {
			mPullView.update();
		} 
		// onUpdate sets pageId to 1 too, but it only calls the listener when one is set.
		pageId = 1;
		onUpdate();
	}

	/**
	 * 可以上下滑动
	 * */
	private boolean canScroll(int _offSet) {
		// A positive _offSet asks whether content lies below the view: rows past the last child,
		// or a last child ending below the bottom padding. Any other value asks the same about the
		// content above. With no children it returns false.
		boolean scroll = false;
		final int childCount = getChildCount();
		if (childCount != 0) {
			final int firstPostion = this.getFirstVisiblePosition();
			final int listPaddingTop = this.getPaddingTop();
			final int listPaddingBottom = this.getPaddingBottom();
			final int adapterCount = getAdapter().getCount();
			if (_offSet > 0) {
				final int lastBottom = getChildAt(childCount - 1).getBottom();
				final int lastPostion = firstPostion + childCount;
				if (lastPostion < adapterCount
						|| lastBottom > getHeight() - listPaddingBottom) {
					scroll = true;
				}
			} else {
				final int firstTop = getChildAt(0).getTop();
				if (firstPostion > 0 || firstTop < listPaddingTop) {
					scroll = true;
				}
			}
		}
		return scroll;
	}

	private boolean checkCanAutoGetMore() {
		if (footLayout != null && isGetMoreing == false && loadMoreFlag
				&& getAdapter() != null
				&& (canScroll(1) || canScroll(-1))
				&& this.getLastVisiblePosition() == getAdapter().getCount() - 1
				&& reachLastPositionCount == 1) {
			return true;
		}
		return false;
	}

	/** 自定义listview重写此方法时可调用 **/
	public void doOnScrollStateChanged(AbsListView view, int scrollState) {

	}

	/** 自定义listview重写此方法时可调用 **/
	public void doOnScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (getAdapter() != null) {
			if (this.getLastVisiblePosition() == getAdapter().getCount() - 1) {
				reachLastPositionCount++;
			} else {
				reachLastPositionCount = 0;
			}
			if (checkCanAutoGetMore()) {
				isGetMoreing = true;
				footText.setText("正在加载数据...");
				footText.setVisibility(View.VISIBLE);
				footProgress.setVisibility(View.VISIBLE);
				refeshListener.onLoadMore(pageId);
			}
		}
	}
}
