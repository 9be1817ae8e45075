/*
 * Static helpers that find the top bar's back button and title text by id in a View or Activity,
 * then return the button or set the title. If the layout lacks those ids, findViewById gives null,
 * so getBack returns null and setTitle throws.
 */
package com.lanvinex.gztwoa.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melneza.R;

public class TopBar {
	
	public static ImageButton getBack(View v){
		return (ImageButton)v.findViewById(R.id.ibt_back);
	}
	public static ImageButton getBack(Activity activity){
		return (ImageButton)activity.findViewById(R.id.ibt_back);
	}

	public static void setTitle(View v, int nTitle) {
		((TextView)v.findViewById(R.id.tv_topbar_title)).setText(nTitle);
	}

    public static void setTitle(View v, String strTitle) {
        ((TextView)v.findViewById(R.id.tv_topbar_title)).setText(strTitle);
    }

	public static void setTitle(Activity activity, int nTitle) {
		((TextView)activity.findViewById(R.id.tv_topbar_title)).setText(nTitle);
	}

    public static void setTitle(Activity activity, String strTitle) {
        ((TextView)activity.findViewById(R.id.tv_topbar_title)).setText(strTitle);
    }

}
