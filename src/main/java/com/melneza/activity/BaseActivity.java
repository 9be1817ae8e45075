/*
 * Abstract base for the app's activities. onCreate creates a Volley request queue and registers
 * with EventBus. It then calls the subclass hooks in a fixed order (setContentViewId, initViews,
 * initData, setListener) before applying the custom font and registering with the application
 * object. The default setListener wraps onSucess and onFail into succGet and errorGet, which
 * subclasses hand to their requests so responses land in those two methods. The class also offers
 * a lazily created single-thread executor and navigation helpers that pair starting and finishing
 * with slide transitions.
 */
package com.melneza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ResultObj;
import com.melneza.utils.CustomFont;
import com.umeng.analytics.MobclickAgent;
import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 所有Activity的基类
 */
public abstract class BaseActivity extends Activity {
    public Context mContext;
    /**
     * Stays null until a subclass shows a progress dialog, which is why subclasses null-check it
     * before cancelling.
     */
    protected CustomProgressDialog mDialog;
    /**
     * Null until onCreate and stopped in onDestroy, so requests can only be added between those
     * two points.
     */
    public RequestQueue mQueue = null;
    public HttpRequest4Zun1<ResultObj> requestGet;
    /**
     * succGet and errorGet are built by setListener and are null until it runs, so a subclass
     * overriding setListener must call super first.
     */
    public Response.Listener<ResultObj> succGet;
    public Response.ErrorListener errorGet;
    /**
     * Created on the first execute call, not in onCreate.
     */
    public ThreadPoolExecutor mExecutor;
    /**接口请求时的标记，刷新分页时为标记，请求失败时用*/
    public int status = 0;
    public int nPage = 1;//页码
    public int nPageSize = 20;//每页显示的条目数
    public int nType = -1;//接口请求传的参数类型
    public TreeMap<String, String> paramsGet;//map数组用于接口请求传的参数

    @Override
    public WindowManager getWindowManager() {
        return super.getWindowManager();
    }

    protected DialogHelperNewInstance mDialogHelperNewInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before any hook runs, because initViews, initData and setListener may use
        // mContext.
        mContext = this;
        mDialogHelperNewInstance = new DialogHelperNewInstance();
        // EventBus expects an onEvent method on a registered subscriber, which the abstract
        // onEventMainThread declaration forces on every subclass.
        EventBus.getDefault().register(this);
        // Created before the hooks so initData may already add requests.
        mQueue = Volley.newRequestQueue(this);
        // The layout must be set before initViews looks up views, and setListener runs after both
        // because subclass overrides attach click listeners to those views.
        setContentViewId();
        initViews();
        initData();
        setListener();
        // Runs after all hooks so the font reaches every view the layout inflated.
        CustomFont.setCustomFont(this, getWindow().getDecorView());
        GZTWOAApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking; it pairs with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops the queue's dispatcher threads so no further queued requests are processed once
        // the screen is destroyed.
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * EventBus delivers posted Message events to this method on the main thread; subclasses with
     * nothing to handle leave it empty.
     */
    public abstract void onEventMainThread(Message msg);

    /**设置监听*/
    protected void setListener() {
        // Delegating through fields lets subclasses pass succGet and errorGet to any request and
        // receive every result in onSucess and onFail.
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

    /**
     * 初始化布局
     *
     * @Title: setContentViewId
     * @Description: 初始化布局
     */
    protected abstract void setContentViewId();

    /**
     * 控件查找
     *
     * @Title: initViews
     * @Description: 控件查找
     */
    protected abstract void initViews();

    /**
     * 初始化组件所需要的会话数据
     *
     * @Title: initData
     * @Description: 初始化组件所需要的会话数据
     */
    protected abstract void initData();

    /**创建ThreadPoolExecutor*/
    private void createExecutor() {
        // One core and one maximum thread with an unbounded queue, so tasks run one at a time in
        // submission order and the queue does not fill.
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
        boolean b = false;
        if (mExecutor == null) {
            createExecutor();
        }
        // Returns true when the task was accepted; a RejectedExecutionException is reported as
        // false instead of being thrown.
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

    /**
     * <p>
     * Title: startActivity
     * <p>
     * Description:按Intent进行页面跳转
     *
     * @param intent
     *            要跳转到的页面
     * @param finishFlag
     *            是否finish当前页面
     */
    public void startActivity(Intent intent, boolean finishFlag) {
        startActivity(intent);
        // Both enter and exit use the same slide_in_right resource.
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_in_right);
        if (finishFlag) {
            // Myfinish is used so the left-slide transition of the overridden finish() is not
            // applied on top.
            Myfinish();
        }
    }

    public void startActivity(Class<?> cls, boolean finishFlag) {
        // Shortcut that passes no extras.
        startActivity(cls, null, finishFlag);
    }

    /**
     * 自己封装的页面跳转避免直接使用startActivity方法
     *
     * @Title: startActivity
     * @Description: 自己封装的页面跳转避免直接使用startActivity方法
     *
     * @param cls
     *            目标页面Class类型
     * @param bundle
     *            发送到目标页面的参数Bundle类型
     */
    protected void startActivity(Class<?> cls, Bundle bundle,
                                 boolean finishFlag) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // Extras are copied only for a non-null bundle; with null the target starts with none.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // When finishFlag is true, this screen is finished through Myfinish before the target is
        // started.
        if (finishFlag) {
            Myfinish();
        } else {
            overridePendingTransition(R.anim.slide_in_right,
                    android.R.anim.slide_out_right);
        }
        overridePendingTransition(R.anim.slide_in_right,
                android.R.anim.slide_out_right);
        startActivity(intent);
    }

    /**
     * 自己封装的页面跳转 可以获取跳转界面反馈的数据
     *
     * @param cls
     *            目标页面Class类型
     * @param bundle
     *            发送到目标页面的参数Bundle类型
     * @param requestCode
     *            请求码，在onActivityResult中用于区分返回的数据
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle,
                                       int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The requestCode comes back in onActivityResult to tell results apart.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * 结束当前页面，不设置切换动画
     *
     * @Title: Myfinish
     * @Description: 结束当前页面，不设置切换动画
     *
     */
    public void Myfinish() {
        // Calls Activity.finish directly, bypassing the finish override below and any subclass
        // override, so no transition is set here.
        super.finish();
    }

    /**
     * between activitys 从左向右滑入
     *
     * @Description:系统调用的finish
     */
    @Override
    public void finish() {
        super.finish();
        // Every plain finish() call on a subclass gets this slide-in-left/slide-out-right
        // transition.
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

}
