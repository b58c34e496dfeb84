/*
 * ImageView showing one global sync state. Every instance is tracked in a static list of weak
 * references. start and stop set the shared flag and redraw each live button. New buttons adopt
 * the current state as they are constructed.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calbedor.dealers.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 后台回传状态按钮，所有实例同步显示回传中/空闲
 */
public class SyncButton extends ImageView {

	private static boolean syncing = false;
	/**
	 * Weak references keep this static list from holding finished views and their Context alive.
	 */
	private static List<WeakReference<SyncButton>> buttons = new ArrayList<WeakReference<SyncButton>>();

	public SyncButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		buttons.add(new WeakReference<SyncButton>(this));
		// A button inflated mid-sync immediately shows the spinning image instead of waiting for
		// the next start or stop.
		showState();
	}

	private void showState() {
		if (syncing) {
			setImageResource(R.drawable.asyncing);
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.syncanim));
		} else {
			clearAnimation();
			setImageResource(R.drawable.async);
		}
	}

	/**
	 * 开始回传
	 */
	public static void start() {
		syncing = true;
		updateAll();
	}

	/**
	 * 回传结束
	 */
	public static void stop() {
		syncing = false;
		updateAll();
	}

	private static void updateAll() {
		Iterator<WeakReference<SyncButton>> it = buttons.iterator();
		while (it.hasNext()) {
			SyncButton button = it.next().get();
			// References whose buttons were garbage-collected are removed as they are met, so the
			// list is trimmed on each update.
			if (button == null) {
				it.remove();
			} else {
				button.showState();
			}
		}
	}
}
