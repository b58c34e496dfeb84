/*
 * A ListView that pages data through a RefeshListener and a clickable footer. Pull-to-refresh from
 * a PullView, or a call to refresh, resets to page 1 and asks the listener to reload. A footer tap
 * asks the listener for the page held in pageId. The caller then reports the total page count
 * through refreshComplete or loadMoreComplete, which moves pageId forward while pages remain and
 * either re-arms or disables the footer.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.util.Logger;

public class RefreshListView extends ListView implements PullView.UpdateHandle {

    public BaseAdapter adapter;
    public int TAG;
    public PullView mPullView;
    private RefeshListener refeshListener;
    private RelativeLayout footLayout;
    private ProgressBar footProgress;
    private TextView footText;
    /**
     * Page to pass to the listener, starting at 1 and reset to 1 on refresh. After a completion it
     * holds the next page to request. Example: refreshComplete(3) at page 1 gives 1<3, so pageId
     * becomes 2; two later loadMoreComplete(3) calls move it to 3 and then leave it at 3 with the
     * footer disabled.
     */
    private int pageId = 1;
    private String noDataWords = "";
    private Context mContext;


    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public RefreshListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        footLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.aflistview_footer,
                null);
        footProgress = (ProgressBar) footLayout.findViewById(R.id.floading);
        footText = (TextView) footLayout.findViewById(R.id.loadstate);
        footProgress.setVisibility(View.INVISIBLE);
        footText.setVisibility(View.VISIBLE);
        addFooterView(footLayout);
        // Both the footer layout and its text share this handler, so a tap on either starts the
        // same load. A listener must already be registered through setRefeshListListener.
        OnClickListener onClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                footText.setText("正在加载数据...");
                footText.setVisibility(View.VISIBLE);
                footProgress.setVisibility(View.VISIBLE);
                refeshListener.onLoadMore(pageId);
            }
        };
        footLayout.setOnClickListener(onClick);
        footText.setOnClickListener(onClick);
        setFooterDividersEnabled(false);

    }

    public void setRefeshListListener(int tag, PullView pv, RefeshListener refeshListener) {
        this.refeshListener = refeshListener;
        TAG = tag;
        if (pv != null) {
            mPullView = pv;
            // Registers this view so a pull gesture on the PullView calls back into onUpdate.
            mPullView.setUpdateHandle(this);
        }
    }

    public void setFooterText(String text) {
        footText.setText(text);
    }

    /**
     * With no next page, the footer is disabled and its text emptied, so further taps start no
     * load.
     */
    private synchronized void setIsEnd(boolean hasNextPage) {
        footProgress.setVisibility(View.INVISIBLE);
        if (hasNextPage) {
            footLayout.setEnabled(true);
            footText.setEnabled(true);
            footText.setText("点击查看更多");
        } else {
            footLayout.setEnabled(false);
            footText.setEnabled(false);
            footText.setVisibility(View.VISIBLE);
            footText.setText("");
        }
    }

    public void setNoFooter() {
        // Removes the footer only while it is the sole footer, which keeps a second call from
        // acting.
        if (footLayout != null && getFooterViewsCount() == 1)
            removeFooterView(footLayout);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter passed here must be a BaseAdapter, or the cast throws ClassCastException.
        this.adapter = (BaseAdapter) adapter;
    }

    /***********
     * PullView下拉刷新时回调,从第一页重新加载数据
     */
    @Override
    public void onUpdate() {
        Logger.i(this, "onUpdate");
        pageId = 1;
        if (refeshListener != null)
            refeshListener.onRefresh(pageId);
    }

    public void refreshComplete(int total) {
        // total is the page count; more pages remain only while the current page is below it.
        boolean hasNextPage = pageId < total;
        if (mPullView != null)
            mPullView.endUpdate();
        if (hasNextPage) {
            pageId++;
        }
        setIsEnd(hasNextPage);
    }

    public void loadMoreComplete(int total) {
        boolean hasNextPage = pageId < total;
        footText.setVisibility(View.VISIBLE);
        footText.setText("点击查看更多");
        footProgress.setVisibility(View.GONE);
        if (hasNextPage) {
            pageId++;
        }
        setIsEnd(hasNextPage);
    }


    /****
     * 刷新和加载更多时的回调
     */
    public interface RefeshListener {
        //当前页码
        public void onLoadMore(int pageId);

        //当前页码
        public void onRefresh(int pageId);
    }

    public void refresh() {
        Logger.i(this, "refresh");
        // Puts the PullView into its refreshing state, then onUpdate resets to page 1 and calls
        // onRefresh.
        if (mPullView != null)
            mPullView.update();
        pageId = 1;
        onUpdate();
    }
}
