/*
 * Minimal fragment base that caches the arguments bundle and the hosting activity in onCreate and
 * offers a null-safe view lookup over contentView. Nothing here calls initViews, initData or
 * setListener or assigns contentView, so subclasses must do both themselves.
 */
package com.melneza.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.utils.CustomFont;

/**
 * @Description: 所有Fragment父类
 */
public abstract class BaseFragment extends Fragment {
    protected View contentView;
    protected Bundle args;
    protected Context mContext;
    protected CustomProgressDialog mDialog;
    protected DialogHelperNewInstance mDialogHelperNewInstance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was created without arguments.
        args = getArguments();
        mContext = getActivity();

        mDialogHelperNewInstance = new DialogHelperNewInstance();


    }

    /**控件查找，获取数据之前*/
    protected abstract void initViews();
    /**初始化数据*/
    protected abstract void initData();
    /**加监听*/
    protected abstract void setListener();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The font is applied only when contentView was already set before this call.
        if (contentView != null) {
            CustomFont.setCustomFont(mContext, contentView);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    /**子类fragment中findViewById时调用的方法*/
    protected View findViewById(int nID) {
        return (null == contentView) ? null : contentView
                .findViewById(nID);
    }
}
