/*
 * Shows a popup-style menu of three entries whose window is pinned at a pixel offset the caller
 * supplies, measured from the top-left corner. onCreate reads the X and Y offsets from the
 * launching intent's extras into fields. onAttachedToWindow, which Android runs after onCreate,
 * applies them to the window's layout. A tap on any of the three entries plays the shared fade
 * animation on that entry's views, and the first two entries then open another screen and close
 * this one.
 */
package com.melneza.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.model.ResultObj;
import com.melneza.utils.AnimationHelper;

public class AddContactActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mllyt1;
    private ImageView mllyt1_iv;
    private TextView mllyt1_tv;
    private LinearLayout mllyt2;
    private ImageView mllyt2_iv;
    private TextView mllyt2_tv;
    private LinearLayout mllyt3;
    private ImageView mllyt3_iv;
    private TextView mllyt3_tv;
    /**
     * Built once in onCreate and reused for every entry, so the same Animation instance is started
     * on all three views of a row.
     */
    protected Animation mAnimation;
    // 位置
    public final static String PositionX = "PositionX";
    public final static String PositionY = "PositionY";
    /**
     * Offsets in pixels read from the extras; they stay 0 when a key is missing, which leaves the
     * window flush against the top-left corner.
     */
    private int mPositionX = 0;
    private int mPositionY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure is printed and swallowed, including a launch with no extras, where getExtras
        // returns null; both offsets then stay 0.
        try {
            super.onCreate(savedInstanceState);
            mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
            Bundle bundle = getIntent().getExtras();
            mPositionX = bundle.getInt(PositionX, 0);
            mPositionY = bundle.getInt(PositionY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
            View v = getWindow().getDecorView();
            // The decor view's layout params are the window's own params, so editing them and
            // calling updateViewLayout moves the whole window. With LEFT|TOP gravity, extras of
            // 100 and 200 put the window 100 px right of and 200 px below the top-left corner.
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            // 1: 位置
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            // 2: 在你起始位置的基础上，在有偏移
            lp.x = mPositionX;
            lp.y = mPositionY;
            getWindowManager().updateViewLayout(v, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Each entry registers its container, icon and label with this listener, so a tap on
            // any of the three lands in the same branch.
            if (v == mllyt1 || v == mllyt1_iv || v == mllyt1_tv) {
                mllyt1.startAnimation(mAnimation);
                mllyt1_iv.startAnimation(mAnimation);
                mllyt1_tv.startAnimation(mAnimation);
                startActivity(SearchFriendActivity.class,false);
                // Finishing right after the launch closes the popup, so pressing back from the
                // next screen does not return to it.
                finish();
            } else if (v == mllyt2 || v == mllyt2_iv || v == mllyt2_tv) {
                mllyt2.startAnimation(mAnimation);
                mllyt2_iv.startAnimation(mAnimation);
                mllyt2_tv.startAnimation(mAnimation);
                startActivity(AddressListActivity.class,false);
                finish();
            } else if (v == mllyt3 || v == mllyt3_iv || v == mllyt3_tv) {
                mllyt3.startAnimation(mAnimation);
                mllyt3_iv.startAnimation(mAnimation);
                mllyt3_tv.startAnimation(mAnimation);

                Bundle b = new Bundle();
                b.putString("type", "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 页面layout
     */
    @Override
    protected void setContentViewId() {
        // The ids looked up in initViews must exist in this layout.
        setContentView(R.layout.activity_mypopupwindow);
    }

    @Override
    protected void initViews() {
        // Each cast must match the view type declared in the layout. A mismatch throws
        // ClassCastException here, because this method has no try block.
        mllyt1 = (LinearLayout) findViewById(R.id.popupwindowview_llyt1);
        mllyt1_iv = (ImageView) findViewById(R.id.popupwindowview_llyt1_iv);
        mllyt1_tv = (TextView) findViewById(R.id.popupwindowview_llyt1_tv);
        mllyt2 = (LinearLayout) findViewById(R.id.popupwindowview_llyt2);
        mllyt2_iv = (ImageView) findViewById(R.id.popupwindowview_llyt2_iv);
        mllyt2_tv = (TextView) findViewById(R.id.popupwindowview_llyt2_tv);
        mllyt3 = (LinearLayout) findViewById(R.id.popupwindowview_llyt3);
        mllyt3_iv = (ImageView) findViewById(R.id.popupwindowview_llyt3_iv);
        mllyt3_tv = (TextView) findViewById(R.id.popupwindowview_llyt3_tv);

        mllyt1.setOnClickListener(this);
        mllyt1_iv.setOnClickListener(this);
        mllyt1_tv.setOnClickListener(this);
        mllyt2.setOnClickListener(this);
        mllyt2_iv.setOnClickListener(this);
        mllyt2_tv.setOnClickListener(this);
        mllyt3.setOnClickListener(this);
        mllyt3_iv.setOnClickListener(this);
        mllyt3_tv.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onEventMainThread(Message event) {

    }

    @Override
    public void onSucess(ResultObj response) {

    }

    @Override
    public void onFail(VolleyError error) {

    }
}
