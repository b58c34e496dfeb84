/*
 * Custom view that paints a fixed grey shape on every draw. A closed four-point path is scaled
 * from a 150x150 space into fixed pixel bounds and drawn, then a short line and a rounded
 * rectangle are drawn with a shared Paint whose text size and colour are reset each time.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import com.calbedor.dealers.R;
import com.calbedor.dealers.util.SystemHelper;

public class EvaluationBackgroundView extends View {
	private Paint paint = new Paint();

	public EvaluationBackgroundView(Context context) {
		super(context);
	}

	public EvaluationBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EvaluationBackgroundView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(SystemHelper.dip2px(getContext(), 6));
		paint.setColor(this.getResources().getColor(R.color.grey_line));

		int height = this.getHeight();
		int width = this.getWidth();

		Path path = new Path();
		path.moveTo(5, 110);
		path.lineTo(195, 110);
		path.lineTo(180, 150);
		path.lineTo(170, 150);
		path.close();

		// PathShape maps the 150x150 path space onto the bounds set below (100 wide, 80 tall), so
		// (195,110) lands near x 230, y 228.7.
		ShapeDrawable sdDrawable = new ShapeDrawable(new PathShape(path, 150,
		150));
		sdDrawable.getPaint().setColor(this.getResources().getColor(R.color.grey_line));
		sdDrawable.setBounds(100, 170, 200, 250);
		sdDrawable.draw(canvas);

		canvas.drawLine(0, 0, 1, 1, paint);

		RectF rect = new RectF();
		// The RectF is empty at the origin, and the view's width and height are passed as the
		// corner radii.
		canvas.drawRoundRect(rect, width, height, paint);
	}
}
