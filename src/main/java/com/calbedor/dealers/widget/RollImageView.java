/*
 * RemoteImageView subclass that confines its drawing to a circle centred in the view.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 圆形头像
 */
public class RollImageView extends RemoteImageView {

	private Path path = new Path();

	public RollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 裁剪成圆形
		path.reset();
		// The radius is half the shorter side: a 120x80 view gets a circle of radius 40 centred at
		// (60, 40).
		path.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Saving and restoring confines the clip to this draw.
		int saveCount = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
