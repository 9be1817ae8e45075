/*
 * Fragment base with the same request plumbing as the activity base. The first onCreateView builds
 * the view through setContentViewId, registers with EventBus and runs initViews and initData. Only
 * after that does it create the Volley queue and wrap onSucess and onFail into succGet and
 * errorGet. Later onCreateView calls return the cached contentView and only reapply the custom
 * font. The paging fields and the lazily created single-thread executor match the activity base,
 * and EventBus is unregistered in onDestroy.
 */
package com.melneza.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ResultObj;
import com.melneza.utils.CustomFont;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 所有Fragment父类
 */
public abstract class BaseActivity2 extends Fragment {
    /**
     * setContentViewId must assign this; once it is non-null, onCreateView skips all setup and
     * returns this same view.
     */
    protected View contentView;
    public RequestQueue mQueue = null;
    public HttpRequest4Zun1<ResultObj> requestGet;
    public Response.Listener<ResultObj> succGet;
    public Response.ErrorListener errorGet;
    public ThreadPoolExecutor mExecutor;
    /**接口请求时的标记，刷新分页时为标记，请求失败时用*/
    public int status = 0;
    public int nPage = 1;//页码
    public int nPageSize = 20;//每页显示的条目数
    public int nType = -1;//接口请求传的参数类型
    public TreeMap<String, String> paramsGet;//map数组用于接口请求传的参数
    protected Context mContext;
    protected Bundle args;
    public CustomProgressDialog mDialog;
    public DialogHelperNewInstance mDialogHelperNewInstance = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs once per fragment instance, so recreating the view (for example when the
        // fragment comes back from the back stack) neither registers with EventBus twice nor
        // rebuilds the listeners.
        if (contentView == null) {
            mContext = getActivity();
            // mQueue, succGet and errorGet are only set after initData, so they are still null
            // inside initViews and initData.
            setContentViewId(inflater);
            EventBus.getDefault().register(this);
            initViews();
            initData();
            mQueue = Volley.newRequestQueue(mContext);
            setListener();
        }
        // Applied on every call, including when the cached view is reused.
        CustomFont.setCustomFont(mContext, contentView);
        return contentView;
    }

    public abstract void onEventMainThread(Message msg);

    /**
     * 获取fragment的全局view
     * */
    public View getRootView() {
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the single registration made on the first onCreateView; since that
        // registration spans the whole instance rather than one view, it is undone here and not in
        // onDestroyView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**设置内容布局*/
    protected abstract void setContentViewId(LayoutInflater inflater);

    /*
     * 初始化View时调用
     */
    protected abstract void initViews();

    /**
     * 初始化数据(ContentView set之后)
     */
    protected abstract void initData();
    /**子类fragment中findViewById时调用的方法*/
    protected View findViewById(int nID) {
        // Returns null until setContentViewId has assigned contentView.
        return (null == contentView) ? null : contentView
                .findViewById(nID);
    }

    /**设置监听*/
    protected void setListener() {
        // Same delegation as the activity base; an overriding subclass must call super or succGet
        // and errorGet stay null.
        succGet = new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                onSucess(response);
            }
        };
        errorGet = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFail(error);
            }
        };
    }

    /**创建ThreadPoolExecutor*/
    private void createExecutor() {
        // Single worker with an unbounded queue, so tasks run serially in submission order.
        mExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * 使用线程池
     *
     * @Title: execute
     * @Description: 使用线程池
     *
     * @param target
     *            Runnable
     */
    public boolean execute(Runnable target) {
        // True when the task is accepted; rejection is reported as false.
        boolean b = false;
        if (mExecutor == null) {
            createExecutor();
        }
        try {
            mExecutor.execute(target);
            b = true;
        } catch (RejectedExecutionException e) {
            b = false;
        }
        return b;
    }

    /**
     * 重写请求成功的方法
     *
     * @Title: onSucess
     * @Description: 重写请求成功的方法
     *
     * @param response
     *            ResultObj
     */
    public abstract void onSucess(ResultObj response);

    /**
     * 重写请求失败的方法
     *
     * @Title: onFail
     * @Description: 重写请求失败的方法
     *
     * @param error
     *            VolleyError
     */
    public abstract void onFail(VolleyError error);
}
