/*
 * Draws a green 270-degree arc that turns a little on every frame and schedules the next frame 30
 * ms later while the view is visible.
 */
package com.lorlavia.android5;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 转圈的加载提示
 */
public class CircularProgress extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float startAngle;

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.rgb(76, 175, 80));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by half of the 6-pixel stroke so the arc isn't clipped at the view's edges.
		bounds.set(3, 3, getWidth() - 3, getHeight() - 3);
		canvas.drawArc(bounds, startAngle, 270, false, paint);
		// Each frame advances 10 degrees and wraps at 360, so one full turn takes 36 frames, about
		// 1.1 seconds at 30 ms per frame.
		startAngle = (startAngle + 10) % 360;
		// No further frame is scheduled once the view is not visible.
		if (getVisibility() == VISIBLE) {
			postInvalidateDelayed(30);
		}
	}
}
