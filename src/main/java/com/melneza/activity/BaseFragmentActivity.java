package com.melneza.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melneza.utils.CustomFont;

/**
 * Class Description：所有FragmentActivity需继承的类，重写setListener、initData、initViews方法
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Applies the custom font to the window before the activity is created.
     *
     * @param savedInstanceState
     *            the saved data, you can get it by bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CustomFont
        .setCustomFont(this, getWindow().getDecorView());
        super.onCreate(savedInstanceState);
    }
    /*
     * 加监听
     */
    protected abstract void setListener();
    /*
     * 查找控件
     */
    protected abstract void initViews();
    /**
     * 初始化
     */

    protected abstract void initData();

}
