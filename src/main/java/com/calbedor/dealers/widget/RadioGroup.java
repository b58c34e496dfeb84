/*
 * LinearLayout that acts as a single-choice group for RadioButtons nested at any depth. The
 * buttons are collected once after inflation, and each gets a shared listener. When one becomes
 * checked, the listener unchecks the rest and reports the checked id.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 可多行排列的单选组，RadioButton可嵌套在任意层级
 */
public class RadioGroup extends LinearLayout {

	private List<RadioButton> buttons = new ArrayList<RadioButton>();
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	private CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// 只在选中时处理，取消选中不回调
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			// While the flag is set, the uncheck callbacks triggered below return at once instead
			// of re-entering this logic.
			mProtectFromCheckedChange = true;
			for (RadioButton rb : buttons) {
				if (rb != buttonView && rb.isChecked()) {
					rb.setChecked(false);
				}
			}
			mProtectFromCheckedChange = false;
			// Reports the checked button's view id only after all the other buttons have been
			// cleared.
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(RadioGroup.this, buttonView.getId());
			}
		}
	};

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs once after XML inflation, so RadioButtons added later are not tracked.
		addButtons(this);
	}

	// 遍历所有子View，找出RadioButton
	private void addButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A RadioButton is registered and not searched further; other ViewGroups are searched
			// recursively.
			if (child instanceof RadioButton) {
				buttons.add((RadioButton) child);
				((RadioButton) child).setOnCheckedChangeListener(mChildListener);
			} else if (child instanceof ViewGroup) {
				addButtons((ViewGroup) child);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId);
	}
}
