/*
 * A vertical letter index drawn along the right edge of the view. Touching or dragging on it shows
 * the letter in an optional preview TextView and scrolls a ListView to that letter's section.
 * setSections supplies the letters, and setListView supplies a list whose adapter must be a
 * SectionIndexer returning ContactsAdapter.Item objects. onSizeChanged lays out the bar rectangle
 * that both drawing and hit testing use. Letters are spaced by the bar height divided by offset,
 * and touches map back to indices with the same division.
 */
package com.melneza.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melneza.adapter.ContactsAdapter;

public class SideBar extends View {
	// 排序显示
	private ListView mListView;
	private char[] mSections;// 索引字符数组
	private int mCurrentSection;// 当前选中的索引
	private float mAlphaRate = 1.0f;// 透明度比例
	
	private SectionIndexer mIndexer = null;

	// 屏幕的密度
	private float mDensity, mScaledDensity;
	private float mIndexbarWidth;// 索引栏宽度
	private float mIndexbarMargin; // 索引栏边界
	private RectF mIndexbarRect;// 索引栏的位置
	private TextView tv;
	Typeface typeface;

	public SideBar(Context context) {
		super(context);
		init();
		typeface = Typeface.createFromAsset(context.getAssets(), "altxihjwf.ttf"); 
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		typeface = Typeface.createFromAsset(context.getAssets(), "altxihjwf.ttf"); 
	}

	/**
	 * Unlike the other constructors, this one loads no font, so typeface stays null and letters
	 * use the paint's default typeface.
	 */
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 获取密度，分辨率
		mDensity = getResources().getDisplayMetrics().density;
		mScaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// The bar is 20 dp wide in pixels; with a zero margin it spans the full height.
		mIndexbarWidth = 20 * mDensity;
		mIndexbarMargin = 0 * mDensity;
	}

	@SuppressWarnings("unchecked")
	public void setSections( char[] sections) {
		mSections = sections;
	}

	/**
	 * 设置列表
	 * 
	 * @param list
	 */
	public void setListView(ListView list) {
		mListView = list;
		// The adapter must implement SectionIndexer or this cast throws.
		mIndexer = (SectionIndexer)list.getAdapter();
	}

	private final int m_nItemHeight = 29;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches need the sections, the list and a laid-out bar. Outside the bar the down
			// event returns false, so the gesture's later events never arrive here.
			if (contains(event.getX(), event.getY())) {
				mCurrentSection = getSectionByPoint(event.getY());
				if (mCurrentSection >= mSections.length) {
					return true;
				}
				if(tv!=null){
					tv.setText(mSections[mCurrentSection]+"");
					tv.setVisibility(View.VISIBLE);
				}
				
				 String sectionText = mSections[mCurrentSection]+"";
				// Every section whose text equals the touched letter moves the list, so the last
				// match wins.
				for (ContactsAdapter.Item item : (ContactsAdapter.Item[]) mIndexer.getSections()) {
			            if (item.text.equals(sectionText)) {  
			                mListView.setSelection(item.listPosition);  
			            }  
			        } 
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (contains(event.getX(), event.getY())) {
				mCurrentSection = getSectionByPoint(event.getY());
				if (mCurrentSection >= mSections.length) {
					return true;
				}
				if(tv!=null){
					tv.setText(mSections[mCurrentSection]+"");
					tv.setVisibility(View.VISIBLE);
				}
				
				String sectionText = mSections[mCurrentSection]+"";
				for (ContactsAdapter.Item item : (ContactsAdapter.Item[]) mIndexer.getSections()) {
			            if (item.text.equals(sectionText)) {  
			                mListView.setSelection(item.listPosition);  
			            }  
			        } 
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release clears the selection and hides the preview but still returns false.
			mCurrentSection = -1;
			if(tv!=null){
				tv.setVisibility(View.GONE);
			}
			break;
		}

		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAlpha((int) (64 * mAlphaRate));
		backgroundPaint.setAntiAlias(true);

		if (mSections != null && mSections.length > 0) {
			// 绘制索引文字
			Paint indexPaint = new Paint();
			indexPaint.setColor(Color.RED);
			indexPaint.setAlpha((int) (255 * mAlphaRate));
			indexPaint.setAntiAlias(true);
			indexPaint.setTextSize(10 * mScaledDensity);
			indexPaint.setTypeface(typeface);

			// With zero margin, a 600 px tall bar gives 600 / 30 = 20 px per letter. Letter i's
			// baseline is top + 20 i + centering padding + 30.
			float sectionHeight = (mIndexbarRect.height() - 2 * mIndexbarMargin)
					/ offset;
			// 根据当前文字大小计算文字居中显示的偏移量
			float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint
					.ascent())) / 2;
			for (int i = 0; i < mSections.length; i++) {
				float paddingLeft = (mIndexbarWidth - indexPaint
						.measureText(mSections[i]+"")) / 2;
				canvas.drawText("" + mSections[i], mIndexbarRect.left
						+ paddingLeft, mIndexbarRect.top + mIndexbarMargin
						+ sectionHeight * i + paddingTop - indexPaint.ascent()+offset,
						indexPaint);
			}
		} else {
			// 外部接口中没有设置好
			invalidate();
		}
	}
	private final int offset=30;

	@Override
	public void onSizeChanged(int w, int h, int oldW, int oldH) {
		// Pins the bar to the right edge at full height minus margins; onDraw, contains and
		// getSectionByPoint all read this rect.
		mIndexbarRect = new RectF(w - mIndexbarMargin - mIndexbarWidth,
				mIndexbarMargin, w - mIndexbarMargin, h - mIndexbarMargin);
	}

	private boolean contains(float x, float y) {
		// Determine if the point is in index bar region, which includes the
		// right margin of the bar
		return (x >= mIndexbarRect.left)
				&& (y >= mIndexbarRect.top && y <= mIndexbarRect.top
						+ mIndexbarRect.height());
	}

	private int getSectionByPoint(float y) {
		if (mSections == null || mSections.length == 0) {
			return 0;
		}
		// Touches above the first letter (letters start offset px down) select the first section.
		if (y < mIndexbarRect.top + mIndexbarMargin + offset) {
			return 0;
		}

		// Touches at or below the bar's bottom return 26 whatever the section count; onTouchEvent
		// ignores indices not below mSections.length.
		if (y >= mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin) {
			return 26;
		}

		// Uses the same spacing as onDraw: in a 600 px bar, y = 95 gives (95 - 30) / 20 = 3, the
		// fourth letter.
		return (int) ((y - mIndexbarRect.top - mIndexbarMargin -offset)
				/ ((mIndexbarRect.height() - 2 * mIndexbarMargin) / offset));
	}
	
	/**
	 * While this is null, touches only move the list.
	 */
	public void setPreView(TextView tv){
		this.tv=tv;
	}

}
