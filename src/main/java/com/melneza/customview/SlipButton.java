/*
 * An on/off switch drawn from a nine-patch on or off background plus a knob bitmap scaled to a
 * square of the view height. The view is its own touch listener. Touches only set flags: OnSlip
 * for a tap animation, or isDrag with dragX for a drag. onDraw reads these each frame, moves the
 * knob, and flips NowChoose and calls the listener when the knob reaches an end. onDraw always
 * ends with invalidate, so the view redraws continuously and the tap animation advances one step
 * per frame.
 */
package com.melneza.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melneza.R;

public class SlipButton extends View implements View.OnTouchListener {
     private boolean NowChoose = true;              //记录当前按钮是否打开,true为打开,false为关闭  
     private boolean OnSlip = false;                //记录用户是否在滑动的变量  
     private float DownX, NowX;                     //按下时的x,当前的x,  
     private Rect Btn_Off;                          //按钮背景的绘制区域  
     private SlipButtonChangeListener listener;  
     private boolean hasListener = false;  
     private Bitmap bg_on, bg_off, slip_btn;
     private float dragX;
     private boolean isDrag = false;
     
     /**
      * Knob offset for the tap animation. Idle frames reset it to 0 when off or to width minus
      * height when on, which is where the next animation starts.
      */
     private float x;

     private Paint paint;  

public SlipButton(Context context, AttributeSet attrs) {  
     super(context, attrs);  
     init();  
}

public SlipButton(Context context) {
	super(context);
	init();
}  
     //初始化工作  
     private void init() {
          bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.slip_on);  
          bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.slip_off);  
          slip_btn = BitmapFactory.decodeResource(getResources(),R.drawable.slip);  
          //设置监听  
          setOnTouchListener(this);  
           
          paint = new Paint();  
     }

	@Override
	protected void onDraw(Canvas canvas) {
		// 画出关闭时的图片
		Btn_Off = new Rect(0, 0, getWidth(), getHeight());
		
		// Rescaled every frame from the previous copy to a height-by-height square.
		slip_btn = Bitmap.createScaledBitmap(slip_btn, this.getHeight(), this.getHeight(), false);
		
		super.onDraw(canvas);
		Matrix paintMatrix = new Matrix();
		// Every knob position carries this 2 px inset unless the matrix is reset below.
		paintMatrix.preTranslate(2, 0);
		if (!isDrag) {
			if (OnSlip) {
				if (!NowChoose) {
					if (x <= (this.getWidth() - this.getHeight()) / 2) {
						paintMatrix.preTranslate(x + 2, 0);
						drawNinepath(canvas, bg_off, Btn_Off);
						canvas.drawBitmap(slip_btn, paintMatrix, paint);
					} else {
						paintMatrix.preTranslate(x + 2, 0);
						drawNinepath(canvas, bg_on, Btn_Off);
						canvas.drawBitmap(slip_btn, paintMatrix, paint);
					}
					// The knob moves 3 px per frame. With width 100 and height 40 the travel is
					// 60: the background turns on once x passes 30, and at x = 60 the animation
					// stops in the on state.
					x = x + 3;
					if (x + this.getHeight() >= this.getWidth()) {
						OnSlip = false;
						NowChoose = true;
						if (hasListener) {
							listener.OnChanged(NowChoose);
						}
					}
				} else {
					if (x <= (this.getWidth() - this.getHeight()) / 2) {
						paintMatrix.preTranslate(x + 2, 0);
						drawNinepath(canvas, bg_off, Btn_Off);
						canvas.drawBitmap(slip_btn, paintMatrix, paint);
					} else {
						paintMatrix.preTranslate(x + 2, 0);
						drawNinepath(canvas, bg_on, Btn_Off);
						canvas.drawBitmap(slip_btn, paintMatrix, paint);
					}
					// Moving left, the animation ends in the off state once x reaches 0.
					x = x - 3;
					if (x <= 0) {
						OnSlip = false;
						NowChoose = false;
						if (hasListener) {
							listener.OnChanged(NowChoose);
						}
					}
				}
			} else {
				if (!NowChoose) {
					drawNinepath(canvas, bg_off, Btn_Off);
					canvas.drawBitmap(slip_btn, paintMatrix, paint);
					OnSlip = false;
					x = 0;
				} else {
					drawNinepath(canvas, bg_on, Btn_Off);
					paintMatrix.reset();
					paintMatrix.preTranslate(this.getWidth() - this.getHeight() - 2, 0);
					x = this.getWidth() - this.getHeight();
					canvas.drawBitmap(slip_btn, paintMatrix, paint);
					OnSlip = false;
				}
			}
		} else {
			if (!NowChoose) {
				// Dragging left of the press while off keeps the knob at its left end.
				if (dragX <= 0) {
					 paintMatrix.reset();
					 paintMatrix.preTranslate(2, 0);
					 drawNinepath(canvas, bg_off, Btn_Off);
					 canvas.drawBitmap(slip_btn, paintMatrix, paint);
				} else {
					if (dragX <= (this.getWidth() - this.getHeight()) / 2) {
						paintMatrix.reset();
						paintMatrix.preTranslate(dragX + 2, 0);
						drawNinepath(canvas, bg_off, Btn_Off);
						canvas.drawBitmap(slip_btn, paintMatrix, paint);
					} else {
						paintMatrix.reset();
						paintMatrix.preTranslate(dragX - 2, 0);
						drawNinepath(canvas, bg_on, Btn_Off);
						canvas.drawBitmap(slip_btn, paintMatrix, paint);
					}
					// Coming within 4 px of the right end during the drag switches the state on at
					// once and notifies the listener before release.
					if (dragX >= this.getWidth() - this.getHeight() - 4) {
						drawNinepath(canvas, bg_on, Btn_Off);
						paintMatrix.reset();
						paintMatrix.preTranslate(this.getWidth() - this.getHeight() - 4, 0);
						canvas.drawBitmap(slip_btn, paintMatrix, paint);
						NowChoose = true;
						if (hasListener) {
							listener.OnChanged(NowChoose);
						}
					}
				}
			} else {
				// Dragging right while on keeps the knob at the right end.
				if (dragX >= 0) {
					drawNinepath(canvas, bg_on, Btn_Off);
					paintMatrix.reset();
					paintMatrix.preTranslate(this.getWidth() - this.getHeight() - 2, 0);
					canvas.drawBitmap(slip_btn, paintMatrix, paint);
				} else {
					if (-dragX <= (this.getWidth() - this.getHeight()) / 2) {
						paintMatrix.reset();
						paintMatrix.preTranslate(this.getWidth() - this.getHeight() + dragX, 0);
						drawNinepath(canvas, bg_on, Btn_Off);
						canvas.drawBitmap(slip_btn, paintMatrix, paint);
					} else {
						paintMatrix.reset();
						paintMatrix.preTranslate(this.getWidth() - this.getHeight() + dragX, 0);
						drawNinepath(canvas, bg_off, Btn_Off);
						canvas.drawBitmap(slip_btn, paintMatrix, paint);
					}
					// Dragging the full travel to the left switches off immediately, before
					// release.
					if (-dragX >= this.getWidth() - this.getHeight()) {
						drawNinepath(canvas, bg_off, Btn_Off);
						paintMatrix.reset();
						paintMatrix.preTranslate(2, 0);
						canvas.drawBitmap(slip_btn, paintMatrix, paint);
						NowChoose = false;
						if (hasListener) {
							listener.OnChanged(NowChoose);
						}
					}
				}
			}
		}
		// Requests the next frame unconditionally, which is what drives the animation.
		invalidate();
	}


		@Override  
		public boolean onTouch(View v, MotionEvent event) {  
		     switch (event.getAction()) {  
		     case MotionEvent.ACTION_MOVE:  
			    // Within 3 px of the press it stays a tap; farther it is a drag, and the tap is dropped.
			    if(Math.abs(event.getX() - DownX)<3){
				    OnSlip = true;
				    isDrag = false;
				    return true;
			    }else{
				     //滑动设置按钮位置  
				     NowX = event.getX();  
				     dragX = NowX-DownX;
				     isDrag = true;
				     OnSlip = false;
			     }
		          break;  
		     case MotionEvent.ACTION_DOWN:  
			   // Every press records DownX, the point that later moves measure dragX from.
			   DownX = event.getX();
			   if(!NowChoose){
				   // When off, a press in the knob's right landing square starts the tap
				   // animation, and elsewhere only DownX is recorded for a drag. When on, a press
				   // left of the knob does the same.
				   if (event.getX() > this.getWidth() - this.getHeight()) {
					   OnSlip = true;
				   } else {
					   DownX = event.getX();
				   }
			   }else{
			   	   if (event.getX() > 0 && event.getX() < this.getWidth() - this.getHeight()) {
			   		   OnSlip = true;
			   	   } else {
			   		   DownX = event.getX();
			   	   }
			   }
		          break;  
		     case MotionEvent.ACTION_UP:
			     if(isDrag){
			          isDrag = false;
				     // The release keeps the state the drag drew: from off, past half the travel to
				     // the right is on; from on, past half to the left is off. The listener is called
				     // either way.
				     if (NowChoose ? -dragX <= (this.getWidth() - this.getHeight()) / 2 : dragX > (this.getWidth() - this.getHeight()) / 2) {
					     NowChoose = true;
					     if (hasListener) {
						     listener.OnChanged(NowChoose);
					     }
				     } else {
					     NowChoose = false;
					     if (hasListener) {
						     listener.OnChanged(NowChoose);
					     }
				     }
			     }
		          // Clearing the drag state after each release lets the next frame draw the idle
		          // position for NowChoose.
		          NowX = 0;
			     DownX = 0;
			     dragX = 0;
		          break;	          		          
		     }  
		     invalidate();
		     // Returning true keeps the whole gesture coming to this listener.
		     return true;  
		}  

    /**
     * Setting a listener turns on the hasListener check that guards every callback.
     */
    public void SetOnChangedListener(SlipButtonChangeListener listener) {  
	     this.listener = listener;  
	     hasListener = true;  
    }  
    public interface SlipButtonChangeListener {  
		public abstract void OnChanged(boolean checkState);  
    }  
	public void drawNinepath(Canvas canvas,Bitmap bmp,Rect rect){
		try{
			// Builds the nine-patch from the bitmap's chunk on each call; any exception is caught
			// and that background is simply not drawn.
			NinePatch np = new NinePatch(bmp,bmp.getNinePatchChunk(),null);
			np.draw(canvas, rect);
		}catch(Exception e){
			
		}
	}  
	
	/**
	 * Only the field changes. The next frame draws the new position without calling the listener.
	 */
	public void setChecked(boolean checkState) {  
		NowChoose = checkState;  
	}
	
	public boolean isChecked() {  
		return NowChoose;
	}

}
