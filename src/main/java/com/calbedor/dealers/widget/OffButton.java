/*
 * Toggle switch view drawing one of two drawables by its on state. User clicks flip the state and
 * notify the listener, while switchTo sets it silently. Its natural size comes from the on
 * drawable.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.calbedor.dealers.R;

/**
 * 开关按钮
 */
public class OffButton extends View {

	private boolean isOn = false;
	private Drawable onDrawable, offDrawable;
	private OnChangeListener changeListener;

	public OffButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		onDrawable = context.getResources().getDrawable(R.drawable.switch_on);
		offDrawable = context.getResources().getDrawable(R.drawable.switch_off);
		setClickable(true);
	}

	public void setOnChangeListener(OnChangeListener l) {
		changeListener = l;
	}

	/**
	 * 切换状态，不回调监听
	 */
	public void switchTo(boolean on) {
		isOn = on;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// The state flips and redraws before the listener runs, so the listener receives the new
		// value.
		isOn = !isOn;
		invalidate();
		if (changeListener != null) {
			changeListener.onChange(this, isOn);
		}
		// The superclass call still delivers any ordinary click listener and returns its result.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both states are measured from onDrawable's intrinsic size, and onDraw stretches
		// whichever drawable is shown to the measured bounds.
		setMeasuredDimension(
				resolveSize(onDrawable.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(onDrawable.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = isOn ? onDrawable : offDrawable;
		d.setBounds(0, 0, getWidth(), getHeight());
		d.draw(canvas);
	}

	public interface OnChangeListener {
		public void onChange(View v, boolean isOn);
	}
}
