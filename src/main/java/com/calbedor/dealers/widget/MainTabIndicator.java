/*
 * A three-tab bottom bar (pending, customer, me) inflated from a layout, where each tab has an
 * icon and a title kept in two parallel lists indexed 0 to 2. Taps tell the listener first and
 * then highlight the tapped tab. A pager's scroll callbacks cross-fade the icon alpha and title
 * colour of two neighbouring tabs through onTabChanged. onTabScrollEnd then stores the settled tab
 * in mCurrentTab, which decides the fade direction of the next scroll. Two badges show new-item
 * state for the pending and me tabs.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;

import java.util.ArrayList;
import java.util.List;

public class MainTabIndicator extends FrameLayout {
    public interface OnTabSelectedListener {
        public void onTabSelected(int pos);
    }

    /**
     * Only onTabScrollEnd updates this; tapping a tab does not, so fade direction follows the last
     * finished scroll.
     */
    private int mCurrentTab = 0;
    private View mPendingTab, mCustomerTab, mFollowAdd, mMeTab;
    private TextView mPendingNewCount, mMeNewCount;
    /**
     * Both lists are filled in init in the order pending, customer, me, so index 0, 1 and 2 match
     * the positions passed to the listener.
     */
    private List<ImageView> mImgTabs = new ArrayList<ImageView>();
    private List<TextView> mTvTitles = new ArrayList<TextView>();
    private OnTabSelectedListener mOnSelected = null;

    public MainTabIndicator(Context context) {
        super(context);
        init();
    }

    public MainTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnTabSelected(OnTabSelectedListener onSelected) {
        mOnSelected = onSelected;
    }

    /**
     * A count of 150 shows "99+" drawn at 0.8 size, and 5 shows "5". Zero or a negative count
     * hides the badge with INVISIBLE, which keeps its layout space.
     */
    public void setPendingNew(int pendingNewCount) {
        if (pendingNewCount > 0) {
            if (pendingNewCount > 99) {
                SpannableString sp = new SpannableString("99+");
                // The range 0 to 3 spans all three characters of "99+".
                sp.setSpan(new RelativeSizeSpan(0.8f), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPendingNewCount.setText(sp);
            } else {
                mPendingNewCount.setText("" + pendingNewCount);
            }
            mPendingNewCount.setVisibility(View.VISIBLE);
        } else {
            mPendingNewCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the badge's visibility changes; the count itself is never displayed.
     */
    public void setMeNew(int me) {
        if (me > 0) {
            mMeNewCount.setVisibility(View.VISIBLE);
        } else {
            mMeNewCount.setVisibility(View.INVISIBLE);
        }
    }

    private void init() {
        // Inflated without a parent, then attached by addView once the lookups and listeners are
        // set.
        LinearLayout child = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_main_tabindicator, null);

        // Pending
        mPendingTab = child.findViewById(R.id.pendingtab);
        mPendingNewCount = (TextView) mPendingTab.findViewById(R.id.pendingnewcount);
        mImgTabs.add((ImageView) mPendingTab.findViewById(R.id.imgpending));
        mTvTitles.add((TextView) mPendingTab.findViewById(R.id.tvpending));

        // Customer
        mCustomerTab = child.findViewById(R.id.customertab);
        mImgTabs.add((ImageView) mCustomerTab.findViewById(R.id.imgcustomer));
        mTvTitles.add((TextView) mCustomerTab.findViewById(R.id.tvcustomer));

        mMeTab = child.findViewById(R.id.metab);
        // Me
        mMeNewCount = (TextView) mMeTab.findViewById(R.id.menewcount);
        mImgTabs.add((ImageView) mMeTab.findViewById(R.id.imgme));
        mTvTitles.add((TextView) mMeTab.findViewById(R.id.tvme));

        mPendingTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing at all, not even the local highlight.
                if (mOnSelected != null) {
                    mOnSelected.onTabSelected(0);
                    onTabSelected(0);
                }
            }
        });
        mCustomerTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSelected != null) {
                    mOnSelected.onTabSelected(1);
                    onTabSelected(1);
                }
            }
        });
        mMeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSelected != null) {
                    mOnSelected.onTabSelected(2);
                    onTabSelected(2);
                }
            }
        });

        addView(child);

        // Highlights tab 0 at start, since mCurrentTab begins at 0.
        onTabSelected(mCurrentTab);
    }

    /**
     * Zero pixel offset means the page has settled. Position 2 is the last tab and has no right
     * neighbour to fade into, so both cases return early.
     */
    public void onTabChanged(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffsetPixels == 0 || position == 2) {
            return;
        }
        int alphaFrom = 0, alphaTo = 0;
        ImageView imgFrom, imgTo;
        TextView tvFrom, tvTo;
        // Swiping right from tab 0 with offset 0.4 gives alphaTo 102 and alphaFrom 153, so tab 1
        // fades in. When position is below mCurrentTab, the swipe goes back, so the pair is
        // swapped and the alphas reverse.
        if (mCurrentTab == position) {
            imgFrom = mImgTabs.get(position);
            imgTo = mImgTabs.get(position + 1);
            tvFrom = mTvTitles.get(position);
            tvTo = mTvTitles.get(position + 1);
            alphaTo = (int) (255 * positionOffset);
            alphaFrom = 255 - alphaTo;
        } else {
            imgFrom = mImgTabs.get(position + 1);
            imgTo = mImgTabs.get(position);
            tvFrom = mTvTitles.get(position + 1);
            tvTo = mTvTitles.get(position);
            alphaFrom = (int) (255 * positionOffset);
            alphaTo = 255 - alphaFrom;
        }

        imgFrom.setAlpha(alphaFrom);
        imgTo.setAlpha(alphaTo);

        // The title uses one fixed RGB colour, and its alpha follows the icon's alpha.
        tvFrom.setTextColor(Color.argb(alphaFrom, 70, 83, 105));
        tvTo.setTextColor(Color.argb(alphaTo, 70, 83, 105));
    }

    /**
     * Clears every tab, then lights up pos. Pos 3 leaves every tab unselected. Any other value
     * outside 0 to 2 makes the list lookup throw.
     */
    public void onTabSelected(int pos) {
        for (int i = 0; i < mImgTabs.size(); i++) {
            mImgTabs.get(i).setAlpha(0);
            mTvTitles.get(i).setTextColor(getResources().getColor(R.color.grey_txt)); // 未选中文字颜色
        }
        if (pos == 3) {
            for (int i = 0; i < mImgTabs.size(); i++) {
                mImgTabs.get(i).setAlpha(0);
                mTvTitles.get(i).setTextColor(getResources().getColor(R.color.grey_txt)); // 未选中文字颜色
            }
        } else {
            mImgTabs.get(pos).setAlpha(255);
            mTvTitles.get(pos).setTextColor(getResources().getColor(R.color.pblue_txt));// 选中文字颜色
        }
    }

    // scroll 结束时，选中该tab
    public void onTabScrollEnd(int pos) {
        // Only the given tab is set to full. The other tabs keep whatever alpha and colour the
        // last fade left on them.
        if (pos == 3) {
            return;
        }
        mCurrentTab = pos;
        mImgTabs.get(pos).setAlpha(255);
        mTvTitles.get(pos).setTextColor(getResources().getColor(R.color.pblue_txt));
    }
}
