/*
 * Ring-shaped progress view: a grey full circle with an orange arc over it, starting at the top
 * and running clockwise. It fills in proportion to progress/max. The setters are synchronized and
 * use postInvalidate, so they may be called from any thread.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calbedor.dealers.R;

/**
 * 圆环进度条
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int progressColor;
	private float roundWidth;
	private int max = 1;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		roundColor = getResources().getColor(R.color.grey_line);
		progressColor = getResources().getColor(R.color.orange_txt);
		// The stroke is 4dp converted to pixels, e.g. 8px at density 2.
		roundWidth = 4 * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the stroke is subtracted so the ring stays inside the view: a 100px view with an
		// 8px stroke gets radius 46.
		float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// 底环
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度
		if (max > 0) {
			// Progress is clamped to 0..max; progress 3 of max 4 sweeps 360*3/4 = 270 degrees from
			// -90, the top.
			int current = Math.min(Math.max(progress, 0), max);
			paint.setColor(progressColor);
			canvas.drawArc(oval, -90, 360f * current / max, false, paint);
		}
	}
}
