/*
 * Static helpers that find the shared top bar's back button and title text by fixed view ids and
 * cast them to their widget types. Each helper searches either inside a given view or through an
 * activity's window.
 */
package com.melneza.customview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melneza.R;

/**
 * 自定义顶部栏布局
 */
public class TopBar {
	
	/** 获取返回键 **/
	public static ImageButton getBack(View view){
		return (ImageButton)view.findViewById(R.id.ibt_back);
	}
	/**
	 * The activity form searches the whole window. It returns null if no view with that id is
	 * there, and the setTitle forms would then fail on that null.
	 */
	public static ImageButton getBack(Activity activity){
		return (ImageButton)activity.findViewById(R.id.ibt_back);
	}
	
	/** 设置Title **/
	public static void setTitle(View view, int nTitle){
		((TextView)view.findViewById(R.id.tv_topbar_title)).setText(nTitle);
	}
	public static void setTitle(View view, String strTitle){
		((TextView)view.findViewById(R.id.tv_topbar_title)).setText(strTitle);
	}
	public static void setTitle(Activity activity, int nTitle){
		((TextView)activity.findViewById(R.id.tv_topbar_title)).setText(nTitle);
	}
	public static void setTitle(Activity activity, String strTitle){
		((TextView)activity.findViewById(R.id.tv_topbar_title)).setText(strTitle);
	}
}
