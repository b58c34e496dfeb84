/*
 * Wraps a scrolling list in a pull-down-to-refresh gesture: a header bar sits above the content,
 * and both slide down as the user drags past the top of the list. dispatchTouchEvent feeds a
 * GestureDetector whose onScroll calls move, which changes the shared pull offset mPading and
 * steps the mState machine. updateView and onLayout then place the header and content from that
 * offset. On release, a Flinger posts frames that call move again, animating the offset either
 * back to zero or to the header height, where the refresh callback fires. Callers end a refresh
 * with endUpdate, or start one from code with update.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.util.TimeUtil;

/**
 * Expects its content, an AdapterView, at index 1; index 0 is the header added by the constructor.
 */
public class NoneRefreshPullView extends FrameLayout implements
		GestureDetector.OnGestureListener {

	private static final int INVALID_SCREEN = -1;

	/**
	 * 状态量：关闭，中间状态，打开，顶部状态，推送中
	 */
	private static final int STATE_CLOSE = 1;
	private static final int STATE_OPEN = 2;
	/**
	 * The release states mean the finger has lifted and the Flinger is animating; a new drag moves
	 * them back to OPEN or OPEN_MAX.
	 */
	private static final int STATE_OPEN_RELEASE = 3;
	private static final int STATE_OPEN_MAX = 4;
	private static final int STATE_OPEN_MAX_RELEASE = 5;
	private static final int STATE_UPDATE = 6;
	private static final int STATE_UPDATE_SCROLL = 7;
	private static final int STATE_OK = 8;

	/**
	 * 速度量常量
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private Context mContext;
	private GestureDetector mDetector;
	private Flinger mFlinger;

	/**
	 * pad即为padding，flag为状态变拉，以及是否是自动滚动pad最大比例
	 */
	private int mPading;
	/**
	 * Works with mPading just above: that offset is 0 when closed and negative by the number of
	 * pixels pulled, and move clamps it so it never goes above 0.
	 */
	private int mState = STATE_CLOSE;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Header height in pixels, and also the pull distance that arms a refresh; it is static, so
	 * every instance's init rewrites it for all of them.
	 */
	private static int MAX_LENGHT;
	/**
	 * True while the Flinger animates; touch events then skip the gesture logic and go straight to
	 * the children.
	 */
	private boolean mIsAutoScroller;

	private LinearLayout lltip;// 刷新框
	private TextView tvnonerefreshimg;// 刷新的图片显示
	private TextView tvnonerefreshtip;// 文字提示
	private TextView tvnonerefreshtime;// 最后更新时间的提示
	private Animation mRotateAnimation;// 普通的动画
	private RotateAnimation mFlipAnimation;// 上拉的动画
	private RotateAnimation mReverseFlipAnimation;// 下拉的动画

	float mLastMotionY;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;

	/**
	 * 更新的类，需要手动进行调用，不能清楚的保证什么时候加载结束
	 * 
	 */
	private UpdateHandle mUpdateHandle;

	public interface UpdateHandle {
		public void onUpdate();
	}

	public NoneRefreshPullView(Context context) {
		super(context);
		mContext = context;
		init();
		addUpdateBar();

	}

	public NoneRefreshPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		addUpdateBar();
	}

	private void init() {
		MAX_LENGHT = getResources().getDimensionPixelSize(
				R.dimen.pullview_heigh);
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		mDetector = new GestureDetector(this);
		mDetector.setIsLongpressEnabled(true);
		mFlinger = new Flinger();
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		// 默认的回调：延时后结束刷新
		mUpdateHandle = new UpdateHandle() {

			@Override
			public void onUpdate() {
				// The default handle ends the refresh half a second after it starts, so a view
				// with no custom handle still closes.
				NoneRefreshPullView.this.postDelayed(new Runnable() {
					public void run() {
						endUpdate();
					};
				}, 500);
			}
		};
	}

	/**
	 * 设置下拉刷新回调的方法
	 * 
	 * @param handle
	 */
	public void setUpdateHandle(UpdateHandle handle) {
		mUpdateHandle = handle;
	}

	/**
	 * 初始化下拉刷新显示
	 */
	private void addUpdateBar() {
		// 上拉的动画
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(70);
		mFlipAnimation.setFillAfter(true);
		// 下拉的动画
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(70);
		mReverseFlipAnimation.setFillAfter(true);

		// 普通的动画
		mRotateAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.syncanim);

		// Added in the constructor, the bar takes index 0, and content declared in the layout
		// lands after it at index 1.
		View updateBar = LayoutInflater.from(getContext()).inflate(
				R.layout.widget_nonerefresh_pullviewbar, null);
		updateBar.setVisibility(View.GONE);
		addView(updateBar);
		lltip = (LinearLayout) updateBar.findViewById(R.id.lltip);
		tvnonerefreshimg = (TextView) lltip.findViewById(R.id.tvnonrefreshimg);
		tvnonerefreshtip = (TextView) lltip
				.findViewById(R.id.tvnonrefreshtip);
		tvnonerefreshtime = (TextView) updateBar
				.findViewById(R.id.tvnonrefreshtime);
		// Stamps the build time here; entering a refresh replaces it with a fixed text.
		tvnonerefreshtime.setText(TimeUtil.toFormatDay(System
				.currentTimeMillis()));
	}

	/**
	 * Runs every event through the pull logic first, then decides what the children see: while
	 * refreshing they get it normally, and while the content is pulled down they get a cancel
	 * instead.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		final int action = ev.getAction();

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		float y = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE: {
			final int yDiff = (int) Math.abs(y - mLastMotionY);

			boolean yMoved = yDiff > mTouchSlop;
			if (yMoved) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}

			if (mTouchState == TOUCH_STATE_SCROLLING && yMoved) {
				mLastMotionY = y;
				return super.dispatchTouchEvent(ev);
			}

			break;
		}

		case MotionEvent.ACTION_CANCEL:

		case MotionEvent.ACTION_UP:

			if (mTouchState == TOUCH_STATE_SCROLLING) {

				mTouchState = TOUCH_STATE_REST;
			}
		}

		if (mIsAutoScroller) {
			result = super.dispatchTouchEvent(ev);
		} else if (mDetector != null) {
			result = mDetector.onTouchEvent(ev);
			int act = ev.getAction();
			if (act == MotionEvent.ACTION_UP) {
				result = release();
			} else if (act == MotionEvent.ACTION_CANCEL) {
				result = release();
			}
			// While refreshing, the header is re-placed and the event still reaches the list, so
			// the list can still be scrolled.
			if (mState == STATE_UPDATE || mState == STATE_UPDATE_SCROLL
					|| mState == STATE_OK) {
				result = false;
				try {
					updateView();
				} catch (Exception e) {
					return result;
				}
				result = super.dispatchTouchEvent(ev);

			} else if (result || mState == STATE_OPEN
					|| mState == STATE_OPEN_MAX
					|| mState == STATE_OPEN_MAX_RELEASE
					|| mState == STATE_OPEN_RELEASE) {
				// The content is pulled down, so the children receive a cancel that makes the list
				// drop its press or scroll, and the event is consumed.
				if (getChildAt(1).getTop() != 0) {
					result = true;
					try {
						// This rewrites the caller's event object in place.
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(ev);
						updateView();
					} catch (Exception e) {
						result = false;
					}
				} else {
					result = false;
					try {
						updateView();
						result = super.dispatchTouchEvent(ev);
					} catch (Exception e) {
					}
				}
			} else {
				result = false;
				try {
					updateView();
					result = super.dispatchTouchEvent(ev);
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/** 释放 */
	private boolean release() {
		// Acts only when the content is pulled. In the OPEN states the view scrolls closed; in the
		// OPEN_MAX states it snaps to the header height and refreshes. Example with MAX_LENGHT
		// 200: released in OPEN at -120, it scrolls to 0; released in OPEN_MAX at -260, it scrolls
		// to -200. Returns true for any negative offset, so the up event is consumed.
		if (mPading < 0) {
			switch (mState) {
			case STATE_OPEN:
			case STATE_OPEN_RELEASE:
				if (Math.abs(mPading) < MAX_LENGHT) {
					mState = STATE_OPEN_RELEASE;
				}
				scrollToClose();
				break;
			case STATE_OPEN_MAX:
			case STATE_OPEN_MAX_RELEASE:
				mState = STATE_OPEN_MAX_RELEASE;
				scrollToUpdate();

				break;
			}
			return true;
		} else {
			return false;
		}
	}

	/** 滚动 */
	private void scrollToUpdate() {
		// Moves the offset to exactly -MAX_LENGHT so the header shows in full: from -260 with
		// MAX_LENGHT 200, the distance is 60.
		mFlinger.startUsingDistance((-mPading - MAX_LENGHT), 300);
	}

	/** 滚动 */
	private void scrollToClose() {
		// A distance of -mPading brings the offset back to 0; from -120 that is 120.
		mFlinger.startUsingDistance(-mPading, 300);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Drags at least as horizontal as they are vertical are ignored, and vertical ones count
		// half, so the pull lags the finger: a 40-pixel move pulls 20.
		float tempDistanceX = distanceX > 0 ? distanceX : -distanceX;
		float tempDistanceY = distanceY > 0 ? distanceY : -distanceY;
		if (tempDistanceX >= tempDistanceY) {
			distanceY = 0;
		}
		distanceY *= 0.5;
		AdapterView<?> child = (AdapterView<?>) getChildAt(1);
		boolean result = false;
		// An empty or missing list never pulls.
		if (child != null && child.getCount() != 0) {
			boolean isStart = false;
			// The list counts as at its start only when the first item is shown and its top is
			// flush with the list's top.
			isStart = child.getFirstVisiblePosition() == 0;
			if (isStart) {
				View firstView = child.getChildAt(0);
				if (firstView != null) {
					isStart = firstView.getTop() == 0;
				}
			}
			boolean supOnScroll = true;
			// GestureDetector reports distance as previous minus current, so a downward drag is
			// negative. It starts a pull only at the list start; once pulled (mPading below 0),
			// every drag goes to move, in either direction.
			if ((distanceY < 0) && isStart) {
				supOnScroll = false;
			}
			supOnScroll = mPading < 0 ? false : supOnScroll;
			if (!supOnScroll) {
				result = move(distanceY, true);
			} else {
				result = false;
			}

		}
		return result;
	}

	/**
	 * Applies a change to the pull offset and advances the state. isScroll is true for finger
	 * drags, which move between OPEN and OPEN_MAX and flip the arrow at the threshold. It is false
	 * for Flinger frames, which settle release states, start a refresh or close at 0. Always
	 * returns true.
	 */
	private boolean move(float distanceY, boolean isScroll) {
		// 当为刷新模式并滑动时，distanceY小于0则不响应，否则改变状态
		if (mState == STATE_UPDATE) {
			// While refreshing, further downward drags are ignored; an upward drag switches to
			// UPDATE_SCROLL so the header can be pushed away.
			if (distanceY < 0) {
				return true;
			} else if (isScroll) {
				mState = STATE_UPDATE_SCROLL;
			}
		}
		// 当pad不在最大值时，正常移动
		if (!(mState == STATE_UPDATE_SCROLL && (distanceY < 0) && (-mPading >= MAX_LENGHT))) {
			mPading += distanceY;
			// Clamp: the content never moves above its resting place.
			if (mPading > 0) {
				mPading = 0;
			}

			if (isScroll) {
				switch (mState) {
				case STATE_CLOSE:
					if (mPading < 0) {
						mState = STATE_OPEN;
					}
					break;
				case STATE_OPEN:
					if (Math.abs(mPading) >= MAX_LENGHT) {
						mState = STATE_OPEN_MAX;
						tvnonerefreshimg.clearAnimation();
						tvnonerefreshimg.startAnimation(mFlipAnimation);
					} else if (mPading == 0) {
						mState = STATE_CLOSE;
					}
					break;

				case STATE_OPEN_MAX:
					if (Math.abs(mPading) < MAX_LENGHT) {
						mState = STATE_OPEN;
						tvnonerefreshimg.clearAnimation();
						tvnonerefreshimg.startAnimation(mReverseFlipAnimation);
					}
					break;
				case STATE_OPEN_RELEASE:
				case STATE_OPEN_MAX_RELEASE:
					if (isScroll) {
						if (Math.abs(mPading) >= MAX_LENGHT) {
							mState = STATE_OPEN_MAX;
							tvnonerefreshimg.clearAnimation();
							tvnonerefreshimg.startAnimation(mFlipAnimation);
						} else if (Math.abs(mPading) < MAX_LENGHT) {
							mState = STATE_OPEN;
							tvnonerefreshimg.clearAnimation();
							tvnonerefreshimg
									.startAnimation(mReverseFlipAnimation);
						} else if (mPading == 0) {
							mState = STATE_CLOSE;
						}
					} else {
						if (mPading == 0) {
							mState = STATE_CLOSE;
						}
					}
					invalidate();
					break;
				case STATE_UPDATE:
					if (mPading == 0) {
						mState = STATE_CLOSE;
					}
					invalidate();
					break;
				}
			} else {
				// The first Flinger frame after releasing past the threshold enters UPDATE and
				// calls the handle once; later frames stay in UPDATE.
				if (mState == STATE_OPEN_MAX_RELEASE) {
					mState = STATE_UPDATE;
					if (mUpdateHandle != null) {
						mUpdateHandle.onUpdate();
					}
				} else if (mState == STATE_UPDATE && mPading == 0) {
					// 如果在刷新
					mState = STATE_CLOSE;
				} else if (mState == STATE_OPEN_RELEASE && mPading == 0) {
					// 当为空是恢复
					mState = STATE_CLOSE;
				} else if (mState == STATE_UPDATE_SCROLL && mPading == 0) {
					mState = STATE_CLOSE;
				}
				invalidate();
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Animates the offset with a Scroller, calling move with isScroll false once per posted frame
	 * until the scroll finishes.
	 */
	private class Flinger implements Runnable {
		private Scroller mScroller;
		private int mLastFlingX;
		private boolean mIsStart;

		public Flinger() {
			mScroller = new Scroller(getContext());
		}

		private void startCommon() {
			// Drops any pending frame, so a new animation replaces a running one.
			removeCallbacks(this);
		}

		public void startUsingDistance(int distance, int dur) {
			// A zero distance becomes -1, so the offset still moves by one pixel and the frames
			// still run move.
			if (distance == 0) {
				distance--;
			}
			startCommon();
			mLastFlingX = 0;
			// The scroller goes from 0 to -distance, and run turns each step into a delta; the
			// deltas sum to distance, so mPading ends at its old value plus distance.
			mScroller.startScroll(0, 0, -distance, 0, dur);
			mIsAutoScroller = true;
			NoneRefreshPullView.this.post(this);
		}

		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			final int x = mScroller.getCurrX();
			// Example: as x goes from 0 to -60 over the frames, the deltas add up to +60.
			int delta = mLastFlingX - x;
			NoneRefreshPullView.this.move(delta, false);
			updateView();
			// 如果还未移动完，继续
			if (more) {
				mLastFlingX = x;
				NoneRefreshPullView.this.post(this);
			} else {
				// 移动结束，改变状态量
				mIsAutoScroller = false;
				// Last frame: touch handling returns to the gesture path.
				NoneRefreshPullView.this.removeCallbacks(this);
			}
		}
	}

	/**
	 * 布局更新
	 */

	private void updateView() {
		// Moves the header and content to match mPading without a layout pass, then sets the
		// header text for the state. The content top ends at -mPading and the header top at
		// -MAX_LENGHT - mPading, the same places onLayout uses.
		View updateBar = getChildAt(0);
		View child = getChildAt(1);
		if (updateBar == null)
			return;
		switch (mState) {
		case STATE_CLOSE:
			if (updateBar.getVisibility() != View.INVISIBLE) {
				updateBar.setVisibility(View.INVISIBLE);
			}
			// Closing puts the content back at top 0; the header is hidden but stays in the
			// layout.
			child.offsetTopAndBottom(-child.getTop());
			break;
		case STATE_OPEN:
		case STATE_OPEN_RELEASE:
			int oldTop = child.getTop();
			// offsetTopAndBottom is relative, so subtracting the current top makes the result
			// absolute: with top 30 and mPading -50, the shift is 20, leaving the top at 50.
			child.offsetTopAndBottom(-mPading - oldTop);
			if (updateBar.getVisibility() != View.VISIBLE) {
				updateBar.setVisibility(View.VISIBLE);
			}
			int oldTop1 = updateBar.getTop();
			updateBar.offsetTopAndBottom(-MAX_LENGHT - mPading - oldTop1);
			tvnonerefreshimg.clearAnimation();
			tvnonerefreshtip.setText("下拉刷新");
			break;
		case STATE_OPEN_MAX:
		case STATE_OPEN_MAX_RELEASE:
			oldTop = child.getTop();
			child.offsetTopAndBottom(-mPading - oldTop);
			if (updateBar.getVisibility() != View.VISIBLE) {
				updateBar.setVisibility(View.VISIBLE);
			}
			oldTop1 = updateBar.getTop();
			updateBar.offsetTopAndBottom(-MAX_LENGHT - mPading - oldTop1);
			tvnonerefreshtip.setText("松开后刷新");

			break;
		case STATE_UPDATE:
		case STATE_UPDATE_SCROLL:
			oldTop = child.getTop();
			child.offsetTopAndBottom(-mPading - oldTop);
			oldTop1 = updateBar.getTop();
			tvnonerefreshimg.clearAnimation();
			tvnonerefreshimg.setAnimation(mRotateAnimation);
			tvnonerefreshtip.setText("正在加载中");
			tvnonerefreshtime.setText("刚刚");
			updateBar.offsetTopAndBottom(-MAX_LENGHT - mPading - oldTop1);
			if (updateBar.getVisibility() != View.VISIBLE) {
				updateBar.setVisibility(View.VISIBLE);
			}
			break;
		case STATE_OK:
			oldTop = child.getTop();
			child.offsetTopAndBottom(-mPading - oldTop);
			oldTop1 = updateBar.getTop();
			tvnonerefreshimg.clearAnimation();
			tvnonerefreshtip.postDelayed(new Runnable() {

				@Override
				public void run() {
					tvnonerefreshtip.setText("加载完成");
				}
			}, 500);
			// Once the completion text is scheduled, only the closed state is left.
			mState = STATE_CLOSE;// 完成后改变一下状态
			break;
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			View child = getChildAt(0);
			// The header sits just above the content. With MAX_LENGHT 200 and mPading -50, the
			// header spans -150 to 50 and the content starts at 50.
			child.layout(0, -MAX_LENGHT - mPading, getMeasuredWidth(), -mPading);
			child = getChildAt(1);
			child.layout(0, -mPading, getMeasuredWidth(), getMeasuredHeight()
					- mPading);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 用于结束下拉刷新
	 */
	public void endUpdate() {
		// Public end of a refresh: animates closed if still open, letting move reach CLOSE at
		// offset 0; otherwise just closes.
		if (mPading != 0) {
			scrollToClose();
		} else {
			mState = STATE_CLOSE;
		}
	}

	/**
	 * 用于刷新
	 */
	public void update() {
		// Starts a refresh from code with the header fully shown; after 100 ms the views are
		// placed and the handle is called, bypassing the release path.
		mPading = -MAX_LENGHT;
		mState = STATE_UPDATE_SCROLL;
		NoneRefreshPullView.this.postDelayed(new Runnable() {

			@Override
			public void run() {
				updateView();
				mUpdateHandle.onUpdate();
			}
		}, 100);
	}

	public void updateWithoutOffset() {
		// Marks a refresh without moving the offset or the views; only a redraw is requested.
		mState = STATE_UPDATE_SCROLL;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		return super.onTouchEvent(ev);
	}

}
