/*
 * Lets the user pinch to zoom an image. Until the first pinch, the image keeps the scale type set
 * in the layout. On that pinch, the current image matrix is copied as the base and the view
 * switches to MATRIX mode. From then on, each scale step is clamped so the total stays between 1
 * and MAX_SCALE. Setting a new drawable drops the matrix and restores the saved scale type.
 */
package com.melneza.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片：从布局给定的显示方式开始，缩放时改用矩阵，倍数限制在 1 到 4 倍之间。换图后恢复原样。
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private final ScaleGestureDetector detector;
	private ScaleType baseScaleType;
	private Matrix baseMatrix, matrix;
	private float scale = 1f;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseScaleType = getScaleType();
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				if (matrix == null) {
					// 第一次缩放：接着当前显示方式算出的矩阵继续
					baseMatrix = new Matrix(getImageMatrix());
					matrix = new Matrix(baseMatrix);
					setScaleType(ScaleType.MATRIX);
				}
				// Clamps the step so that scale times factor stays within 1 to MAX_SCALE. For
				// example, at scale 3 a raw factor of 2 becomes 4/3, which gives exactly 4; at
				// scale 1 a raw factor of 0.8 becomes 1.
				float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, d.getScaleFactor()));
				scale *= factor;
				matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				// 缩回原大小时回到初始位置
				if (scale <= 1.001f) {
					scale = 1f;
					matrix.set(baseMatrix);
				}
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (matrix != null) {
			matrix = null;
			scale = 1f;
			setScaleType(baseScaleType);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}
}
