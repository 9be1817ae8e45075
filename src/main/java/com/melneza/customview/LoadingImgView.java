package com.melneza.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Black panel with white points that climb one pixel per draw and are replaced on reaching the
 * top.
 */
public class LoadingImgView extends View {
	private float precent;
	private Paint paint = new Paint();
	private ArrayList<Point> points = new ArrayList<Point>();
	private int maxSize = 3;
	private int maxNum = 10;

	public LoadingImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list is filled before layout, so getWidth and getHeight are still 0 here; these points
		// start at y 0 and are replaced on the first draw.
		for (int i = 0; i < maxNum; i++) {
			points.add(generatePoint());
		}
	}

	/**
	 * onDraw requests no further frame; points move only when the view is redrawn for another
	 * reason.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect(0, 0, getWidth(), getHeight());
		paint.setColor(Color.BLACK);
		canvas.drawRect(rect, paint);
		paint.setColor(Color.WHITE);
		rect = new Rect(0, 0, getWidth(), (int) (getHeight() * precent));
		paint.setStrokeWidth(2);
		// iterate over a copy because finished points are replaced in the list
		for (Point point : new ArrayList<Point>(points)) {
			if (point.y > 0) {
				canvas.drawPoint(point.x, point.y, paint);
				// A point at y <= 0 is swapped for a new one, so the list keeps maxNum entries.
				point.y--;
			} else {
				points.remove(point);
				points.add(generatePoint());
			}
		}
	}

	private void setPrecent(float precent) {
		this.precent = precent;
	}

	private Point generatePoint() {
		Point point = new Point();
		point.x = (int) (Math.random() * getWidth());
		point.y = (int) (Math.random() * (getHeight() / 2)) + getHeight();
		return point;
	}

}
