/*
 * Base activity that sets an exit animation and reports pause and resume to MobclickAgent, and
 * offers a lazily created single-thread executor for background work through execute.
 */
package com.lanvinex.gztwoa.ui.base;

import android.support.v4.app.FragmentActivity;

import com.melneza.R;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseFragmentActivity extends FragmentActivity {
	public ThreadPoolExecutor mExecutor;

	/**
	 * 
	 * 初始化控件
	 */
	protected abstract void initViews();

	/**
	 * 设置事件
	 */
	protected abstract void setListener();

	/**
	 * 
	 * 初始化数据
	 */
	protected abstract void initData();

	@Override
	protected void onPause() {
		// Sets the slide-in and fade-out animation pair before the superclass pause runs.
		super.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * One core and one maximum thread with an unbounded queue, so tasks run one at a time in the
	 * order submitted.
	 */
	private void createExecutor() {
		mExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	/**
	 * Creates the executor on first use and returns false only when it rejects the task, for
	 * example after mExecutor has been shut down.
	 */
	public boolean execute(Runnable runnable) {
		if (mExecutor == null) {
			createExecutor();
		}
		boolean succeed = false;
		try {
			mExecutor.execute(runnable);
			succeed = true;
		} catch (RejectedExecutionException ignore) {
		}
		return succeed;
	}

}
