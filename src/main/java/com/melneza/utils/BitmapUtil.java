/*
 * Composes one picture by drawing several bitmaps into rectangles the caller supplies, on a newly
 * created canvas.
 */
package com.melneza.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

/**
 * 群聊组合头像
 */
public class BitmapUtil {

	/**
	 * 矩形位置与大小
	 */
	public static class MyBitmapEntity {
		public float x;
		public float y;
		public float width;
		public float height;
	}

	public static Bitmap getScaleBitmap(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * 把第i张图画进第i个矩形；画布大小取所有矩形的外包范围。还没有图的格子留空。
	 */
	public static Bitmap getCombineBitmaps(List<MyBitmapEntity> entities, Bitmap[] bitmaps) {
		// Starting from 0 means the canvas always includes the origin. With an empty list, both
		// values stay 0 and the Math.max(1, …) below yields a 1×1 bitmap. Example: rectangles
		// (0,0,50,50) and (52,0,50,50) give a 102×50 canvas.
		float right = 0, bottom = 0;
		for (MyBitmapEntity entity : entities) {
			right = Math.max(right, entity.x + entity.width);
			bottom = Math.max(bottom, entity.y + entity.height);
		}
		Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(right)), Math.max(1, Math.round(bottom)),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		for (int i = 0; i < entities.size() && i < bitmaps.length; i++) {
			if (bitmaps[i] == null)
				continue;
			MyBitmapEntity entity = entities.get(i);
			// Each source bitmap is stretched to fill its whole rectangle, whatever its own aspect
			// ratio.
			canvas.drawBitmap(bitmaps[i], null,
					new RectF(entity.x, entity.y, entity.x + entity.width, entity.y + entity.height), null);
		}
		return result;
	}
}
