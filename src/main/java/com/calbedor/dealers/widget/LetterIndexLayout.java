/*
 * Draws a right-hand letter index strip, a large letter popup in the centre and, when the list has
 * more than 20 letters, a curved magnifier beside the strip. All three inner views share
 * listLetter, the selected index choose, the seven-entry window listIndex and the flag
 * showIndexView. Touches on the strip compute the index under the finger, update choose, notify
 * the listener and fill the popup and magnifier. Releasing the finger resets choose and clears the
 * popup half a second later. The two ViewPager methods reset all of this state at once.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calbedor.dealers.R;
import com.calbedor.dealers.util.SystemHelper;

import java.util.ArrayList;
import java.util.List;

public class LetterIndexLayout extends RelativeLayout {

	private LetterListView letterListView;
	private LetterView letterView;
	private IndexView indexView;

	private List<String> listIndex = new ArrayList<String>();// 左侧快速索引数据

	private List<String> listLetter = null;

	/**
	 * -255 means nothing is selected. It lies so far below zero that choose ± 3 never matches a
	 * real letter index.
	 */
	private int choose = -255;// 选中的字母索引
	private boolean showIndexView = false;// 是否显示indexView
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public LetterIndexLayout(Context context) {
		super(context);
		init();
	}

	public LetterIndexLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Clears the popup letter, the magnifier window and the selection, then redraws each view.
	 */
	public void onViewPagerChanging(){//滑动ViewPager时候，清除
		letterView.drawLetter("");
		letterView.invalidate();
		listIndex.clear();
		indexView.invalidate();
		choose = -255;
		letterListView.invalidate();
	}
	
	public void onViewPagerChanged(){//滑动ViewPager完毕，清除
		letterView.drawLetter("");
		letterView.invalidate();
		listIndex.clear();
		indexView.invalidate();
		choose = -255;
		letterListView.invalidate();
	}
	/**
	 * The popup is a 60 dp square in the centre and the strip is 22 dp wide on the right. The 80
	 * dp magnifier is also right-aligned, but its 22 dp right margin places it just left of the
	 * strip.
	 */
	private void init() {

		letterView = new LetterView(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				SystemHelper.dip2px(getContext(), 60),
				SystemHelper.dip2px(getContext(), 60));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(letterView, layoutParams);

		letterListView = new LetterListView(getContext());
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				SystemHelper.dip2px(getContext(), 22),
				LayoutParams.MATCH_PARENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(letterListView, layoutParams2);

		indexView = new IndexView(getContext());
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
				SystemHelper.dip2px(getContext(), 80),
				LayoutParams.MATCH_PARENT);
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, indexView.getId());
		layoutParams3.rightMargin = SystemHelper.dip2px(getContext(), 22);
		addView(indexView, layoutParams3);
	}

	/**
	 * 设置首字母触摸事件，回调截面显示首字母
	 * 
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public List<String> getLettterList() {
		return this.listLetter;
	}

	/**
	 * 右侧首字母
	 * 
	 * @param _py
	 *            pinyin Array
	 */
	public void setLetterList(List<String> _py) {
		this.listLetter = _py;
		// A null list gives false. A list of 26 letters turns the magnifier on, but 20 or fewer do
		// not.
		showIndexView = listLetter != null ? listLetter.size() > 20 : false;
		this.postInvalidate();
	}

	class IndexView extends View {
		Paint indexPaint = new Paint();

		public IndexView(Context context) {
			super(context);
			indexPaint.setTextSize(SystemHelper.dip2px(getContext(), 12));
			indexPaint.setColor(Color.GRAY);
			indexPaint.setTypeface(Typeface.DEFAULT_BOLD); // 笔触加粗显示
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawColor(Color.TRANSPARENT);
			if (listLetter != null && listLetter.size() != 0) {
				// Integer division gives the slot height. For example, 520 px and 26 letters give
				// 20 px, so cy = choose*20 + 18 and r = 70.
				int singleHeight = this.getHeight() / listLetter.size();// 右侧首字母栏目高度
				// 中心的圆点位置
				final float cx = this.getWidth();
				final float cy = (float) (choose * singleHeight + 0.9 * singleHeight);
				// 圆半径
				final float r = singleHeight * 7 / 2;

				// Walks the seven rows from choose-3 to choose+3, bounded by listIndex, so nothing
				// is drawn while listIndex is empty. Each row's x lies on a circle centred at the
				// right edge, pushed right by 20 dp. With 20 px slots, the offsets y - cy run from
				// -58 to 62, all inside the 70 px radius.
				for (int i = choose - 3, j = 0; i <= choose + 3
						&& j < listIndex.size(); i++, j++) {
					final float y = (i + 1) * singleHeight;
					float x = cx - (float) Math.sqrt(r * r - (y - cy)
							* (y - cy));
					x += SystemHelper.dip2px(getContext(), 20);// 圆横坐标
					// The paint is shared, so the size is set on every row: 18 dp and 8 dp further
					// left for the selected row, 12 dp for the others.
					if (i == choose) {
						indexPaint.setTextSize(SystemHelper.dip2px(
								getContext(), 18));
						x -= SystemHelper.dip2px(getContext(), 8);
					} else {
						indexPaint.setTextSize(SystemHelper.dip2px(
								getContext(), 12));
					}
					canvas.drawText(listIndex.get(j), x, y, indexPaint);

				}
			}
		}
	}

	class LetterListView extends View {
		private float mTextSizeDp = 12;// 首字母字号dp
		private Paint paint = new Paint();

		public LetterListView(Context context) {
			super(context);
			paint.setTextSize(SystemHelper.dip2px(getContext(), mTextSizeDp));
			paint.setColor(Color.GRAY);
			paint.setTypeface(Typeface.DEFAULT_BOLD); // 笔触加粗显示
			paint.setAntiAlias(true);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (h > oldh) {
				mTextSizeDp = 12;
			} else if (h < oldh) {
				mTextSizeDp = (float) 6.5;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawColor(Color.TRANSPARENT);
			if (null == listLetter || listLetter.size() == 0) {
				return;
			}
			final int height = this.getHeight();// 这是字母栏目的高度
			final int width = this.getWidth();
			// Each letter is centred across the width, with its baseline at the bottom of its
			// slot, (i+1)*singleHeight.
			final int singleHeight = height / listLetter.size();// 右侧首字母栏目高度

			for (int i = 0; i < listLetter.size(); i++) {
				float xPos = width / 2
						- paint.measureText(listLetter.get(i)) / 2;
				float yPos = singleHeight * i + singleHeight;
				// With the magnifier on, the seven slots around choose are left blank because
				// IndexView draws those letters. Without it, only the chosen letter turns blue.
				if (showIndexView) {
					if (i >= choose - 3 && i <= choose + 3) {
						continue;
					}
				}
				if (!showIndexView) {
					if (i == choose) {
						paint.setColor(getResources().getColor(
								R.color.blue_txt));
						paint.setFakeBoldText(true);
					} else {
						paint.setColor(Color.GRAY);
					}
				}
				canvas.drawText(listLetter.get(i), xPos, yPos, paint);

			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// A null list leaves the event unhandled. Otherwise every event is consumed by
			// returning true.
			int action = event.getAction();
			float y = event.getY();
			final int oldChoose = choose;

			if (listLetter == null) {
				return false;
			}

			// Maps the touch to a slot. For example, y=130 on a 520 px strip with 26 letters gives
			// 6.5, which truncates to 6.
			final int c = (int) (y / getHeight() * listLetter.size());

			switch (action) {
			// A press selects the letter and notifies the listener only when one is set. Only a
			// move fills the popup and the magnifier.
			case MotionEvent.ACTION_DOWN:
				if (oldChoose != c && onTouchingLetterChangedListener != null) {
					if (c < listLetter.size()) {
						choose = c;
						onTouchingLetterChangedListener
								.onTouchingLetterChanged(listLetter.get(c));
						invalidate();
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (oldChoose != c) {
					if (c < listLetter.size() && c >= 0) {
						choose = c;
						if (onTouchingLetterChangedListener != null) {
							onTouchingLetterChangedListener
									.onTouchingLetterChanged(listLetter.get(c));
						}
						drawIndexLetter();
						invalidate();
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				choose = -255;
				clearIndexLetter();
				invalidate();
				break;
			}
			return true;
		}

		/**
		 * Fills listIndex with exactly seven entries, so entry j matches row choose-3+j in
		 * IndexView. Out-of-range rows get "". For example, choose=1 gives "", "", then letters 0
		 * to 4.
		 */
		private void drawIndexLetter() {
			if (showIndexView) {
				listIndex.clear();
				for (int i = choose - 3; i <= choose + 3; i++) {
					if (i >= 0 && i < listLetter.size()) {
						listIndex.add(listLetter.get(i));
					} else {
						listIndex.add("");
					}
				}
				indexView.invalidate();
			}
			letterView.drawLetter(listLetter.get(choose));
		}

		private void clearIndexLetter() {
			if (showIndexView) {
				listIndex.clear();
				indexView.invalidate();
			}
			// The popup letter stays visible for 500 ms after release, then it is cleared.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					letterView.drawLetter("");
					letterView.postInvalidate();
				}
			}, 500);
		}
	}

	class LetterView extends View {
		private Paint letterPaint = new Paint();
		private String letter = "";

		public LetterView(Context context) {
			super(context);
			letterPaint.setTextSize(SystemHelper.dip2px(getContext(), 45));
			letterPaint.setColor(getResources().getColor(R.color.pblue_txt));
			letterPaint.setTypeface(Typeface.DEFAULT_BOLD); // 笔触加粗显示

		}

		public void drawLetter(String l) {
			letter = l;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawColor(Color.TRANSPARENT);

			// Centres the text horizontally. The baseline is half the height plus a quarter of the
			// rounded-up text height. For example, ascent -40 and descent 10 add 12.5 px.
			float x = getWidth() / 2 - letterPaint.measureText(letter) / 2;
			Paint.FontMetrics fm = letterPaint.getFontMetrics();
			float y = (float) (getHeight() / 2) + (float) (Math.ceil(fm.descent
					- fm.ascent) / 4);
			canvas.drawText(letter, x, y, letterPaint);
		}

	}
}
