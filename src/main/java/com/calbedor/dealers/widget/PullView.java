/*
 * Implements a pull-to-refresh container. A refresh bar is inflated in the constructor and sits at
 * child index 0, and the content, which must be an AdapterView, is expected at index 1.
 * dispatchTouchEvent feeds each event to a GestureDetector whose onScroll calls move, which adds
 * the halved drag to the shared offset mPading (negative means pulled down, never above 0) and
 * steps the state machine. On finger up or cancel, release starts the Flinger, which posts itself
 * each frame to call move in animation mode and then updateView, sliding the content back to 0 or
 * to the bar height. Releasing past the bar height makes the animation enter the updating state
 * and call UpdateHandle.onUpdate; the caller finishes with endUpdate.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.calbedor.dealers.R;

/**
 * Acts as its own gesture listener; only onScroll does work, and the other callbacks return false
 * or do nothing.
 */
public class PullView extends FrameLayout implements GestureDetector.OnGestureListener {

    private final static int SNAP_VELOCITY = 1000;
    /********
     * PullUpdateBar状态
     */
    private final static int STATE_CLOSE = 1;// 关闭
    /**
     * States run from CLOSE to OPEN while the pull is shorter than the bar, to OPEN_MAX once it
     * reaches the bar height, to a RELEASE variant after the finger lifts, and then to UPDATE
     * while refreshing; UPDATE_SCROLL is set by a manual drag during a refresh, by update and by
     * updateWithoutOffset.
     */
    private final static int STATE_OPEN = 2;// 往下轻拉
    private final static int STATE_OPEN_RELEASE = 3;// 释放
    private final static int STATE_OPEN_MAX = 4;// 释放刷新
    private final static int STATE_OPEN_MAX_RELEASE = 5;// 最大释放
    private final static int STATE_UPDATE = 6;// 正在刷新
    private final static int STATE_UPDATE_SCROLL = 7;// 刷新界面滑动
    /***
     * 该字段标记了屏幕的位置
     */
    private int mPading;
    /***
     * content的移动动画
     */
    private Flinger mFlinger;
    private final static int INVALID_SCREEN = -1;
    // 触屏后的状态(静止,滚动)
    private final static int TOUCH_STATE_REST = 0;
    private final static int TOUCH_STATE_SCROLLING = 1;
    /***
     * UpdateBar状态
     */
    private int mState;
    /***
     * 是否正在自动滚动
     */
    private boolean mIsAutoScroller;
    /***
     * 判断是否滑动
     */
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Holds the x coordinate of the last down event, or of the last move that crossed the touch
     * slop.
     */
    float mLastMotionY;
    /***
     * 刷新条高度,单位是像素
     */
    private static int MAX_LENGHT;
    /**********
     * 刷新条
     */
    private FrameLayout mUpdateContent;
    /*****
     * 刷新条箭头
     */
    private ImageView mArrow;
    /********
     * 刷新条进度条
     */
    private ProgressBar mProgressBar;
    private TextView mTitle;
    private TextView mContent;
    /****
     * RefreshList进行判断滑动
     */
    private int mTouchSlop;
    private VelocityTracker mVelocityTracker;// 速度追踪器
    /***
     * 控件的Context
     */
    private Context mContext;
    /***********
     * 箭头动画
     */
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    /**
     * Built at field initialisation with this view as listener, so it already exists when init
     * enables long press.
     */
    private GestureDetector mDetector = new GestureDetector(this);

    private UpdateHandle mUpdateHandle;


    public PullView(Context context) {
        super(context);
        mFlinger = new Flinger();
        mState = STATE_CLOSE;
        mContext = context;
        init();
        addUpdateBar();
    }

    public PullView(Context context, AttributeSet attrs) {
        // 自定义控件
        super(context, attrs);
        mFlinger = new Flinger();
        // 第一次运行的时候不需要打开RefreshList
        mState = STATE_CLOSE;
        mContext = context;
        init();
        addUpdateBar();

    }

    /****
     * RefreshList初始化动作
     */
    private void init() {
        // MAX_LENGHT is static, so each new instance overwrites the bar height for every instance;
        // it is both the bar's height in onLayout and the pull needed to trigger a refresh.
        MAX_LENGHT = getResources().getDimensionPixelSize(R.dimen.pullview_heigh);
        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);
        mDetector.setIsLongpressEnabled(true);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Minimum travel in pixels before dispatchTouchEvent counts a move as scrolling.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Optional for gesture refreshes, because move skips notification when no handle is set, but
     * required by update, whose posted runnable calls onUpdate on it directly.
     */
    public void setUpdateHandle(UpdateHandle handle) {
        this.mUpdateHandle = handle;
    }

    /*********
     * 添加刷新条
     */
    private void addUpdateBar() {
        // Load all of the animations we need in code rather than through XML
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(70);
        // Fill-after keeps the arrow at its rotated angle after the 70 ms flip, so it stays
        // pointing up until the reverse animation runs.
        mFlipAnimation.setFillAfter(true);
        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(70);
        mReverseFlipAnimation.setFillAfter(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View updateBar = inflater.inflate(R.layout.widget_pullviewbar, null);
        // Hidden until a pull begins; updateView shows it for every open or updating state and
        // hides it on close.
        updateBar.setVisibility(View.INVISIBLE);
        // Added before any XML children, so the bar is child 0 and the content becomes child 1,
        // the indexes that onLayout, onScroll and updateView rely on.
        addView(updateBar);
        mArrow = (ImageView) updateBar.findViewById(R.id.ic_pull_arrow);
        mProgressBar = (ProgressBar) updateBar.findViewById(R.id.ic_load);
        mTitle = (TextView) updateBar.findViewById(R.id.tv_title);
        mContent = (TextView) updateBar.findViewById(R.id.iv_content);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int act = ev.getAction();
        boolean handled = false;

        // The tracker is obtained lazily and shared with onTouchEvent, and both add every event
        // they see.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final float x = ev.getX();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal travel beyond the touch slop since the last recorded x marks the
                // touch as scrolling; that event then goes straight to the children and skips the
                // gesture handling below.
                final int yDiff = (int) Math.abs(x - mLastMotionY);
                boolean xMoved = yDiff > mTouchSlop;
                if (xMoved) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                if (mTouchState == TOUCH_STATE_SCROLLING && xMoved) {
                    mLastMotionY = x;
                    return super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                // An up after scrolling resets the state and breaks; otherwise it falls through to
                // the cancel case, which resets it as well.
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    mTouchState = TOUCH_STATE_REST;
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        // While the Flinger is animating, touches go only to the children and cannot move the bar.
        if (mIsAutoScroller) {
            handled = super.dispatchTouchEvent(ev);
        } else if (mDetector != null) {
            boolean detector = mDetector.onTouchEvent(ev);
            int action = ev.getAction();
            // Finger up or cancel replaces the detector result with release, which returns true
            // whenever the bar is still pulled open (mPading < 0) and starts the snap animation.
            if (action == MotionEvent.ACTION_UP) {
                detector = release();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                detector = release();
            }
            // During a refresh the children keep receiving events, so the list stays usable while
            // the bar is shown.
            if (mState == STATE_UPDATE || mState == STATE_UPDATE_SCROLL) {
                try {
                    updateView();
                } catch (Exception e) {
                    return false;
                }
                return super.dispatchTouchEvent(ev);
            }
            // While the bar is dragged and the content is displaced from the top, the children get
            // this event rewritten as a cancel, so the list neither scrolls nor registers a click
            // under the pull; the detector has already seen the original action.
            if ((detector || mState == STATE_OPEN ||
                    mState == STATE_OPEN_MAX ||
                    mState == STATE_OPEN_MAX_RELEASE ||
                    mState == STATE_OPEN_RELEASE) && getChildAt(1).getTop() != 0) {
                // 拖动刷新条时取消子控件的触摸事件
                try {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    updateView();
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
            try {
                // In any other case the views are repositioned for the current offset and the
                // event is dispatched unchanged.
                updateView();
                handled = super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }
        return handled;
    }

    /***
     * STATE_OPEN:滑动完成并且松手,到达OPEN状态. STATE_OPEN_RELEASE:刷新条未到达最高,一路下拉并且松手.
     * STATE_OPEN_MAX:刷新条到达最高,回弹并停靠到MAX_LENGHT.并更新Adapter.
     * STATE_OPEN_MAX_RELEASE:刷新条到达最高,并且松手.回弹并停靠到MAX_LENGHT.并更新Adapter.
     */
    private boolean release() {
        // Acts only while the bar is pulled open. Cases fall through on purpose: an OPEN pull
        // shorter than the bar becomes OPEN_RELEASE and snaps closed, while OPEN_MAX becomes
        // OPEN_MAX_RELEASE and snaps to the bar height, where the Flinger's first move call starts
        // the refresh.
        boolean released = true;
        if (mPading < 0)
            switch (mState) {
                default:
                    break;
                case STATE_OPEN:
                    if (Math.abs(mPading) < MAX_LENGHT) {
                        mState = STATE_OPEN_RELEASE;
                    }
                case STATE_OPEN_RELEASE:
                    scrollToClose();
                    break;
                case STATE_OPEN_MAX:
                    mState = STATE_OPEN_MAX_RELEASE;
                case STATE_OPEN_MAX_RELEASE:
                    scrollToUpdate();
                    break;
            }
        else
            released = false;
        return released;
    }

    /*******
     * 动画的滚动到最大距离(刷新条完全显示)
     */
    private void scrollToUpdate() {
        // Distance is how far the pull exceeds the bar height: with MAX_LENGHT 100 and mPading
        // -150 it is 50, and the animation raises mPading to -100 so the bar stays fully shown.
        int distance = -mPading - MAX_LENGHT;
        int duration = 300;
        mFlinger.startUsingDistance(distance, duration);
    }

    /*********
     * 动画的滚动到最小距离(零)
     */
    private void scrollToClose() {
        // Distance equals the current pull, so with mPading -60 the animation adds 60 over 300 ms
        // and ends at 0.
        int distance = 0 - mPading;
        int duration = 300;
        mFlinger.startUsingDistance(distance, duration);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector reports distanceY as previous minus current position, so a downward drag
        // is negative. It is zeroed when the gesture is mostly horizontal and then halved, so a 40
        // px finger drag moves the bar 20 px.
        float tempDistanceX = distanceX > 0 ? distanceX : -distanceX;
        float tempDistanceY = distanceY > 0 ? distanceY : -distanceY;
        // 横向滑动为主时不处理纵向位移
        if (tempDistanceX >= tempDistanceY) {
            distanceY = 0;
        }
        distanceY *= 0.5;
        boolean isMove = false;
        // 当前的ListView是否处于顶部
        boolean isListScroller = false;

        // Child 1 must be an AdapterView, or the cast throws; an empty list never starts a pull.
        AdapterView listView = (AdapterView) getChildAt(1);

        if (listView != null) {
            if (listView.getCount() == 0) {

            } else {
                // The list counts as at its top only when position 0 is first visible and that
                // child's top is exactly 0.
                isListScroller = listView.getFirstVisiblePosition() == 0; // 判断是否到第一条
                if (isListScroller) {
                    View v = listView.getChildAt(0);
                    if (v != null) {
                        isListScroller = v.getTop() == 0;
                    }
                }
                // 判断当前滚动方向
                if (distanceY < 0 && isListScroller || mPading < 0) {
                    // Since && binds tighter than ||, a downward pull is accepted only at the list
                    // top, but once the bar is open any drag direction reaches move, so pushing up
                    // can close it.
                    isMove = move(distanceY, true);
                }
            }
        }
        return isMove;
    }

    /*******
     * 计算当前应有位移
     *
     * @param isListScroller true:手动拖动触发, false:自动滚动动画触发
     * @return 总是返回true
     */
    private boolean move(float distance, boolean isListScroller) {
        // 当状态是正在刷新
        if (mState == STATE_UPDATE) {
            // While refreshing, further downward pulls are ignored; an upward manual drag switches
            // to UPDATE_SCROLL so the bar can be pushed back.
            if (distance < 0) {
                return true;
            }
            if (isListScroller)
                mState = STATE_UPDATE_SCROLL;
        }
        //当前状态是动态滑动并且已经滚到到最大
        if ((mState == STATE_UPDATE_SCROLL) && distance < 0 && -mPading >= MAX_LENGHT) {
            // In UPDATE_SCROLL a downward pull stops once it reaches the bar height.
            return true;
        }
        // mPading accumulates signed distances and is clamped to 0, so it is never positive: from
        // -30, a distance of +50 gives 0 rather than 20.
        mPading = (int) (mPading + distance);
        if (mPading > 0) {
            mPading = 0;
        }
        // 如果当前操作是手动触发
        if (isListScroller) {
            // Manual drags move between the open states and flip the arrow whenever the pull
            // crosses MAX_LENGHT in either direction.
            switch (mState) {
                default:
                    break;
                case STATE_CLOSE:
                    if (mPading < 0) {
                        // 状态进入OPEN
                        mState = STATE_OPEN;
                    }
                    break;
                case STATE_OPEN:
                    int offsety = Math.abs(mPading);
                    if (offsety >= MAX_LENGHT) {

                        // 状态改为箭头朝上
                        mState = STATE_OPEN_MAX;
                        mArrow.clearAnimation();
                        mArrow.startAnimation(mFlipAnimation);
                    } else {
                        if (mPading == 0) {
                            mState = STATE_CLOSE;
                        }
                    }
                    break;
                case STATE_OPEN_RELEASE:
                case STATE_OPEN_MAX_RELEASE:
                    if (isListScroller) {
                        //如果当前的滑动位移>刷新条最大值
                        if (Math.abs(mPading) >= MAX_LENGHT) {
                            mState = STATE_OPEN_MAX;
                            mArrow.clearAnimation();
                            mArrow.startAnimation(mFlipAnimation);
                        } else if (Math.abs(mPading) < MAX_LENGHT) {
                            mState = STATE_OPEN;
                            mArrow.clearAnimation();
                            mArrow.startAnimation(mReverseFlipAnimation);
                        } else {
                            if (mPading == 0)
                                mState = STATE_CLOSE;
                        }
                    } else {
                        if (mPading == 0)
                            mState = STATE_CLOSE;
                    }
                    invalidate();
                    break;
                case STATE_OPEN_MAX:
                    if (Math.abs(mPading) < MAX_LENGHT) {
                        mState = STATE_OPEN;
                        mArrow.clearAnimation();
                        mArrow.startAnimation(mReverseFlipAnimation);
                    }
                    break;
                case STATE_UPDATE:
                    if (mPading == 0)
                        mState = STATE_CLOSE;
                    invalidate();
                    break;
            }
        } else {
            // Animation steps: the first step after a full-height release enters UPDATE and
            // notifies the handle, and later steps no longer match OPEN_MAX_RELEASE; refreshing or
            // short-release states close when the offset reaches 0.
            if (mState == STATE_OPEN_MAX_RELEASE) {
                // 松手后进入正在刷新并通知刷新
                mState = STATE_UPDATE;
                if (mUpdateHandle != null) {
                    mUpdateHandle.onUpdate();
                }
            } else if (mState == STATE_UPDATE && mPading == 0) {
                mState = STATE_CLOSE;
            } else if (mState == STATE_OPEN_RELEASE && mPading == 0) {
                mState = STATE_CLOSE;
            } else if (mState == STATE_UPDATE_SCROLL && mPading == 0) {
                mState = STATE_CLOSE;
            }
            invalidate();
        }
        return true;
    }

    /**
     * Drives the snap animation by running a Scroller along x and feeding each frame's change to
     * move. The sign is reversed at start and again in run, so the total added to mPading equals
     * the requested distance.
     */
    private class Flinger implements Runnable {
        private Scroller mScroller;
        private boolean mIsStart;
        private int mLastFlingX;

        public Flinger() {
            mScroller = new Scroller(getContext());
            mIsStart = false;
        }

        private void startCommon() {
            removeCallbacks(this);
        }

        public void startUsingDistance(int distance, int duration) {
            // A zero distance becomes -1, so the Scroller is always given a nonzero length.
            if (distance == 0) {
                distance--;
            }
            startCommon();
            mLastFlingX = 0;
            mScroller.startScroll(0, 0, -distance, 0, duration);
            // Set before posting, so dispatchTouchEvent passes touches through until run sees the
            // scroll finish.
            mIsAutoScroller = true;
            post(this);
        }

        @Override
        public void run() {
            Scroller scroller = mScroller;
            boolean hasMore = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            // Change since the previous frame; for a distance of 50, x runs from 0 to -50 and the
            // deltas sum to +50.
            int delta = mLastFlingX - x;
            move(delta, false);
            updateView();

            // Reposts itself each frame until computeScrollOffset reports the end, then clears the
            // auto-scroll flag.
            if (hasMore) {
                mLastFlingX = x;
                post(this);
            } else {
                mIsAutoScroller = false;
                removeCallbacks(this);
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    private void updateView() {

        // Each child is shifted by the difference from its current top, which yields absolute
        // positions: content top at -mPading and bar top at -MAX_LENGHT - mPading. With MAX_LENGHT
        // 100 and mPading -40, the content starts at 40 and the bar spans -60 to 40.
        View updateBar = getChildAt(0);
        if (updateBar != null) {
            View content = getChildAt(1);
            switch (mState) {
                case STATE_CLOSE:
                    if (updateBar.getVisibility() != View.INVISIBLE) {
                        // When closed, the bar is hidden and the content returns to top 0.
                        updateBar.setVisibility(View.INVISIBLE);
                    }
                    int top = content.getTop();
                    int offset = -top;
                    content.offsetTopAndBottom(offset);
                    break;
                case STATE_OPEN:
                case STATE_OPEN_RELEASE:
                    top = content.getTop();
                    offset = -mPading - top;
                    content.offsetTopAndBottom(offset);
                    if (updateBar.getVisibility() != View.VISIBLE) {
                        updateBar.setVisibility(View.VISIBLE);
                    }
                    // While pulling, the arrow is shown and the spinner hidden; the title text
                    // tells a short pull from one ready to release.
                    mProgressBar.setVisibility(View.GONE);
                    mArrow.setVisibility(View.VISIBLE);
                    top = updateBar.getTop();
                    offset = -MAX_LENGHT - mPading - top;
                    updateBar.offsetTopAndBottom(offset);
                    mTitle.setText("下拉刷新");
                    break;
                case STATE_OPEN_MAX:
                case STATE_OPEN_MAX_RELEASE:
                    top = content.getTop();
                    offset = -mPading - top;
                    content.offsetTopAndBottom(offset);
                    if (updateBar.getVisibility() != View.VISIBLE) {
                        updateBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setVisibility(View.GONE);
                    mArrow.setVisibility(View.VISIBLE);
                    top = updateBar.getTop();
                    offset = -MAX_LENGHT - mPading - top;
                    updateBar.offsetTopAndBottom(offset);
                    mTitle.setText("释放刷新");
                    break;
                case STATE_UPDATE_SCROLL:
                case STATE_UPDATE:
                    top = content.getTop();
                    offset = -mPading - top;
                    content.offsetTopAndBottom(offset);

                    top = updateBar.getTop();
                    // While refreshing, the spinner replaces the arrow, and the arrow's flip
                    // animation is cleared.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mArrow.clearAnimation();
                    mArrow.setVisibility(View.GONE);
                    mTitle.setText("正在加载\n");
                    offset = -MAX_LENGHT - mPading - top;
                    updateBar.offsetTopAndBottom(offset);
                    if (updateBar.getVisibility() != View.VISIBLE) {
                        updateBar.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // Uses the same geometry as updateView, so a relayout keeps the current pull; the bar
            // is exactly MAX_LENGHT tall and ends where the content begins.
            getChildAt(0).layout(0, -MAX_LENGHT - mPading, getMeasuredWidth(), -mPading);
            getChildAt(1).layout(0, -mPading, getMeasuredWidth(), getMeasuredHeight() - mPading);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /***
     * 完成刷新,隐藏刷新条.
     */
    public void endUpdate() {
        // An open bar animates closed, and move switches to CLOSE when the offset reaches 0; with
        // no offset the state is reset directly.
        if (mPading != 0) {
            scrollToClose();
        } else {
            mState = STATE_CLOSE;
        }
    }

    /***
     * 更新RefreshList的Adapter.先将状态更改为正在刷新,然后请求数据.
     */
    public void update() {
        //偏移是刷新条最大值
        mPading = -MAX_LENGHT;
        //当前状态为动态改变
        mState = STATE_UPDATE_SCROLL;
        // Offset and state change at once, while repositioning and the onUpdate call run in a
        // runnable posted 10 ms later.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateView();
                mUpdateHandle.onUpdate();
            }
        }, 10);
    }

    /****
     * 正在刷新
     */
    public void updateWithoutOffset() {
        // Marks a refresh without changing mPading, so views move only on the next updateView
        // call, and with mPading 0 the bar stays above the visible area.
        mState = STATE_UPDATE_SCROLL;
        invalidate();
    }

    /**
     * Called when a refresh starts, either from a released full-height pull or from update.
     */
    public interface UpdateHandle {
        public void onUpdate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // Feeds the same tracker as dispatchTouchEvent, then defers to FrameLayout.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        return super.onTouchEvent(event);
    }
}
