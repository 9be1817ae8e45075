/*
 * Shows a paged list of apps, either the user's or all apps, depending on EXTRA_TYPE, which
 * defaults to TYPE_ALL. Pull-down refresh and pull-up load both call get. succGet appends each
 * page to data and advances nPage until it passes nMaxPage. Tapping an item in the all-apps list
 * opens AppAuthorizationFragment in a SubActivity. The parent fragment starts that activity and
 * forwards its result here, so the returned grants are written into the App at nPosition.
 */
package com.lanvinex.gztwoa.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.activity.BaseFragment;
import com.melneza.activity.SubActivity;
import com.melneza.model.App;
import com.melneza.model.ResultObj;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.app.adapter.AppAdapter;
import com.lanvinex.gztwoa.ui.gorup.FriendListFragment;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.lanvinex.gztwoa.widget.OptionDialog;
import com.lanvinex.gztwoa.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 
 * @ClassName: AppListFragment.java
 * @Description: 应用列表
 */
public class AppListFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	public static final int TYPE_MY = 1;
	public static final int TYPE_ALL = 2;
	/**
	 * onActivityResult only reacts to results carrying this request code.
	 */
	private static final int REQUEST_CODE_AU = 251;

	private PullToRefreshView p2rv;
	/** GET请求 */
	private HttpRequest4Zun1<ResultObj> requestGet;
	/** 请求参数 */
	private TreeMap<String, String> paramsGet;
	/** 成功的回调 */
	private Response.Listener<ResultObj> succGet;
	/** 失败的回调 */
	private Response.ErrorListener errorGet;
	/** Volley请求队列 */
	private RequestQueue mQueue = null;
	private ListView lv;
	private List<App> data;
	private AppAdapter adapter;
	/**
	 * The next page to request, starting at 1; get(false) resets it, and each successful response
	 * advances it.
	 */
	private int nPage = 1;
	private int nPageSize = 20;
	/**
	 * Set from the arguments in initData, sent to the server as nType, and it decides whether a
	 * tap opens the authorization screen.
	 */
	private int nType = -1;
	/** 列表中被按下的项 */
	private int nPosition = -1;
	private OptionDialog optionDialog;

	public static AppListFragment getInstance(Bundle args)
	{
		AppListFragment fg = new AppListFragment();
		fg.setArguments(args);
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.app_list_fragment, null);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initViews()
	{
		p2rv = (PullToRefreshView) findViewById(R.id.p2rv);
		lv = (ListView) findViewById(R.id.lv);
		setListener();
	}

	@Override
	protected void setListener()
	{
		lv.setOnItemClickListener(this);
		p2rv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{

			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				get(false);
			}
		});
		p2rv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
		{

			@Override
			public void onFooterRefresh(PullToRefreshView view)
			{
				get(true);
			}
		});
		succGet = new Response.Listener<ResultObj>()
		{

			@Override
			public void onResponse(ResultObj response)
			{
				// A response for page 1 replaces the list; later pages are appended.
				if (response.nFlag == 1)
				{
					if (nPage == 1)
						data.clear();
					data.addAll(response.AppList);
					adapter.notifyDataSetChanged();
					// After this step nPage names the next page. For example, with nMaxPage 3,
					// loading page 3 makes nPage 4, which is greater than 3, so pulling up is
					// disabled until a header refresh turns it back on.
					nPage++;
					if (nPage > response.nMaxPage)
						p2rv.setEnablePullLoadMoreDataStatus(false);
				}
				else
					ToastUtil.show(mContext, response.strError);
				// Runs on both success and server error so the pull indicator always stops.
				p2rv.setRefreshComplete();
			}
		};
		errorGet = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd!");
				p2rv.setRefreshComplete();
			}
		};
	}

	@Override
	protected void initData()
	{
		mQueue = Volley.newRequestQueue(mContext);
		// A missing type falls back to the all-apps list.
		nType = args.getInt(EXTRA_TYPE, TYPE_ALL);
		data = new ArrayList<App>();
		adapter = new AppAdapter(getActivity(), data);
		lv.setAdapter(adapter);
		// Puts the view into header-refresh state; no other call in this class requests the first
		// page.
		p2rv.headerRefreshing();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The position is kept so onActivityResult knows which App to update; taps in a TYPE_MY
		// list only record it.
		nPosition = position;
		switch (nType)
		{
			case TYPE_ALL:
				Intent intentPro = new Intent(mContext, SubActivity.class);
				Bundle bundlePro = new Bundle();
				bundlePro.putString("EXTRA_FRAGMENT_NAME",
						AppAuthorizationFragment.class.getName());
				bundlePro.putParcelable(AppAuthorizationFragment.EXTRA_APP,
						data.get(position));
				intentPro.putExtras(bundlePro);
				// 由父Fragment发起,结果经AppMainFragment转发回本页
				getParentFragment().startActivityForResult(intentPro,
						REQUEST_CODE_AU);
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		// Handles the option dialog's buttons; permission management opens the App at the
		// nPosition that optionClicked stored.
		switch (v.getId())
		{
			case R.id.bt_open:// 进入应用
				optionDialog.dismiss();
				break;
			case R.id.bt_jurisdiction:// 权限管理
				Intent intentPro = new Intent(mContext, SubActivity.class);
				Bundle bundlePro = new Bundle();
				bundlePro.putString("EXTRA_FRAGMENT_NAME",
						AppAuthorizationFragment.class.getName());
				bundlePro.putParcelable(AppAuthorizationFragment.EXTRA_APP,
						data.get(nPosition));
				intentPro.putExtras(bundlePro);
				// 由父Fragment发起,结果经AppMainFragment转发回本页
				getParentFragment().startActivityForResult(intentPro,
						REQUEST_CODE_AU);
				optionDialog.dismiss();
				break;
			case R.id.bt_remove:// 移除应用
				optionDialog.dismiss();
				break;
		}
	}

	private void get(boolean isLoadMore)
	{
		// A refresh starts again from page 1 and re-enables loading more.
		if (!isLoadMore)
		{
			nPage = 1;
			p2rv.setEnablePullLoadMoreDataStatus(true);
		}
		if (paramsGet == null)
			paramsGet = new TreeMap<String, String>();
		paramsGet.clear();
		String url = "https://app-backend.example/MobileApi/App/getapplist";
		paramsGet.put("nPage", String.valueOf(nPage));
		paramsGet.put("nPageSize", String.valueOf(nPageSize));
		paramsGet.put("nType", String.valueOf(nType));
		requestGet = RequestFactory.sendRequest(mContext, url,
				ResultObj.class, paramsGet, succGet, errorGet);
		requestGet.setTag(FriendListFragment.class.getName());
		mQueue.add(requestGet);
	}

	/**
	 * Records which row the dialog acts on; the dialog is created once, with this fragment as its
	 * click listener, and then reused.
	 */
	public void optionClicked(int position)
	{
		this.nPosition = position;
		if (optionDialog == null)
			optionDialog = new OptionDialog(mContext, this);
		optionDialog.show();
		Log.i("tag", "position:" + position);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK for REQUEST_CODE_AU is applied; leaving the authorization screen by
		// back sends no RESULT_OK, so the list is unchanged.
		if (requestCode == REQUEST_CODE_AU && resultCode == Activity.RESULT_OK)
		{
			String strMyPrivilege = data
					.getStringExtra(AppAuthorizationFragment.RESULT_MYAU);
			Log.i("tag", "strMyPrivilege:" + strMyPrivilege);
			// Replaces the grants of the tapped App with the returned string and redraws the list.
			this.data.get(nPosition).strMyPrivilege = strMyPrivilege;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
