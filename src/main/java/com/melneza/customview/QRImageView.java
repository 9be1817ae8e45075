/*
 * Draws a background bitmap over the whole view and overlays a second bitmap as dots in a chosen
 * color, centered at half the view size. Both bitmaps must be set before the first draw, because
 * that draw scales them in place.
 */
package com.melneza.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 描述: 对目标图片进行花值
 */
public class QRImageView extends View {

    private Bitmap backBmp,preBmp;
    private Paint paint = new Paint();
    private int color;
    private boolean isFirst = true;
    public QRImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(1);
    }
    public void setBackgroudBitmap(Bitmap bitmap){
        this.backBmp = bitmap;
    }
    public void setPreBitmap(Bitmap bitmap,int color){
        this.preBmp = bitmap;
        this.color = color;
        paint.setColor(color); 
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Scaling happens once, so a later size change keeps the sizes from the first draw.
        if(isFirst){
            backBmp = Bitmap.createScaledBitmap(backBmp, getWidth(), getHeight(), true);
            preBmp = Bitmap.createScaledBitmap(preBmp, getWidth()/2, getHeight()/2, true);
            isFirst = false;
        }
        canvas.drawBitmap(backBmp, 0, 0, null);
        // Quarter offsets center the half-size overlay: in a 400 by 400 view, overlay pixel (10,
        // 20) is drawn at (110, 120).
        int beginX = getWidth()/4;
        int beginY = getHeight()/4;
        for(int i=0;i < preBmp.getWidth();i+=2){
            for(int j=0;j < preBmp.getHeight();j+=2){
                System.out.println(i+":"+j);
                System.out.println(beginX+":"+beginY);
                // Every second pixel in each direction is sampled; only non-white pixels become
                // dots.
                if(preBmp.getPixel(i, j) != Color.WHITE){
                    paint.setAlpha(255);
                    // setColor replaces the alpha set just before it, so dots take the alpha of
                    // the chosen color.
                    paint.setColor(color); 
                    canvas.drawPoint(i+beginX, j+beginY, paint);
                }
            }
        }
    }

}
