/*
 * Shows the app list from one server request in two tabs, a my-apps list and an all-apps list, and
 * routes taps to opening an app's web page, asking for permission, or removing it. onCreateView
 * builds the views and listeners; onActivityCreated then creates the queue, lists and adapters and
 * sends the list request. dataMy holds the same App objects as dataAll, the ones with a non-empty
 * strMyPrivilege, so edits made through one list show in the other. nPosition is set by item taps
 * and by optionClicked, and is read later by the option buttons, the remove callback and
 * onActivityResult.
 */
package com.lanvinex.gztwoa.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.activity.BaseFragment;
import com.melneza.activity.SubActivity;
import com.melneza.model.App;
import com.melneza.model.ResultObj;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.app.adapter.AppAdapter2;
import com.lanvinex.gztwoa.ui.gorup.FriendListFragment;
import com.lanvinex.gztwoa.ui.main.fragment.SubWebFragment;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.lanvinex.gztwoa.widget.LoadingDialog;
import com.lanvinex.gztwoa.widget.OptionDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class AppMainFragment2 extends BaseFragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the permission screen; onActivityResult only handles results that carry
	 * this code together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_AU = 0xFB;// 请求权限码

	/**
	 * List modes handed to AppAdapter2; TYPE_ALL is also sent as nType in every list request.
	 */
	public static final int TYPE_MY = 0x01;
	public static final int TYPE_ALL = 0x02;

	private RadioGroup rgp;
	private ListView lv;

	private LoadingDialog loadingDialog;// 加载对话框

	private RequestQueue mQueue = null;
	private Response.Listener<ResultObj> succGet;
	private Response.ErrorListener errorGet;
	private TreeMap<String, String> paramsGet;
	private HttpRequest4Zun1<ResultObj> requestGet;

	private Response.Listener<ResultObj> succRemove;
	private Response.ErrorListener errorRemove;
	private TreeMap<String, String> paramsRemove;
	private HttpRequest4Zun1<ResultObj> requestRemove;

	private OptionDialog optionDialog;

	private AppAdapter2 adapterAll;
	private AppAdapter2 adapterMy;
	private List<App> dataAll;
	private List<App> dataMy;

	/**
	 * nPage and nPageSize stay 1 and 1000, so one request returns the whole list; nPosition is the
	 * index of the last chosen row in whichever list was showing, -1 until the first tap.
	 */
	private int nPage = 1, nPageSize = 1000, nType = -1, nPosition = -1;// 当前页码，页记录数，应用类型,当前item

	public static AppMainFragment2 getInstance(Bundle bundle) {
		AppMainFragment2 fg = new AppMainFragment2();
		fg.setArguments(bundle);
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.app_main_fragment2, null);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views and listeners from initViews already exist when
		// initData sends the first request.
		initData();
	}

	@Override
	protected void initViews() {
		rgp = (RadioGroup) findViewById(R.id.rgp);
		lv = (ListView) findViewById(R.id.lv);

		loadingDialog = new LoadingDialog(mContext);
		// Not cancelable, so the dialog stays up until a success or error callback dismisses it.
		loadingDialog.setCancelable(false);
		setListener();
	}

	@Override
	protected void setListener() {
		rgp.setOnCheckedChangeListener(this);
		lv.setOnItemClickListener(this);

		// 获取应用列表
		succGet = new Response.Listener<ResultObj>() {

			@Override
			public void onResponse(ResultObj response) {
				// nFlag 1 means success: both lists are rebuilt from response.AppList, and only
				// apps with a non-empty strMyPrivilege go into dataMy, e.g. of three apps with
				// privileges "", "r" and null only the second is added.
				if (response.nFlag == 1) {
					dataAll.clear();
					dataMy.clear();

					dataAll.addAll(response.AppList);
					
					// 初始化我的应用列表
					for (App item : dataAll) {
						if (!TextUtils.isEmpty(item.strMyPrivilege))
							dataMy.add(item);
					}

					// Only the adapter attached to the ListView is notified here; the other one is
					// notified by onCheckedChanged when its tab is selected.
					if (lv.getAdapter() == adapterMy)
						adapterMy.notifyDataSetChanged();
					else if (lv.getAdapter() == adapterAll)
						adapterAll.notifyDataSetChanged();
				} else
					ToastUtil.show(mContext, response.strError);
				loadingDialog.dismiss();
			}
		};

		errorGet = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or parse failure a fixed message is shown and the loading dialog is
				// dismissed so the screen is usable again.
				ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd!");
				loadingDialog.dismiss();
			}
		};

		// 移除我的应用
		succRemove = new Response.Listener<ResultObj>() {

			@Override
			public void onResponse(ResultObj response) {
				if (response.nFlag == 1) {
					// The privilege is cleared before removal because the same App object stays in
					// dataAll, where it now shows as not granted; nPosition must still point at
					// the row chosen through the option dialog.
					dataMy.get(nPosition).strMyPrivilege = "";
					dataMy.remove(nPosition);
					adapterMy.notifyDataSetChanged();
				} else
					ToastUtil.show(mContext, response.strError);
				loadingDialog.dismiss();
			}
		};

		errorRemove = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd!");
				loadingDialog.dismiss();
			}
		};

	}

	@Override
	protected void initData() {
		mQueue = Volley.newRequestQueue(mContext);
		dataAll = new ArrayList<App>();
		dataMy = new ArrayList<App>();

		// Adapters must exist before rgp.check, because checking the radio button calls
		// onCheckedChanged, which attaches adapterMy to the ListView.
		adapterAll = new AppAdapter2(mContext, dataAll, TYPE_ALL, this);
		adapterMy = new AppAdapter2(mContext, dataMy, TYPE_MY, this);

		rgp.check(R.id.rbt_my_app);

		get();
	}

	@Override
	public void onClick(View v) {
		// Handles the option dialog's buttons; each case uses the dataMy entry at the nPosition
		// stored by optionClicked.
		switch (v.getId()) {
		case R.id.bt_open:// 打开应用
			Intent intentOpen = new Intent(mContext, SubActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FRAGMENT_NAME",
					SubWebFragment.class.getName());
			// 加入
			bundle.putString("url", dataMy.get(nPosition).strAppUrl
					+ Config.appendUrl(mContext));
			intentOpen.putExtras(bundle);
			startActivity(intentOpen);
			optionDialog.dismiss();
			break;
		case R.id.bt_jurisdiction:// 权限设置
			Intent intentPro = new Intent(mContext, SubActivity.class);
			Bundle bundlePro = new Bundle();
			bundlePro.putString("EXTRA_FRAGMENT_NAME",
					AppAuthorizationFragment.class.getName());
			bundlePro.putParcelable(AppAuthorizationFragment.EXTRA_APP,
					dataMy.get(nPosition));
			intentPro.putExtras(bundlePro);
			// Started for a result so onActivityResult can store the privilege string the
			// permission screen returns.
			startActivityForResult(intentPro, REQUEST_CODE_AU);
			optionDialog.dismiss();
			break;
		case R.id.bt_remove:// 移除
			// The dialog closes at once; the list itself changes only later, when succRemove runs.
			remove();
			optionDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbt_my_app:
			// The attached adapter is what other methods compare with lv.getAdapter() to learn
			// which tab is active.
			lv.setAdapter(adapterMy);
			adapterMy.notifyDataSetChanged();
			break;
		case R.id.rbt_all_app:
			lv.setAdapter(adapterAll);
			adapterAll.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送获取应用列表请求
	 */
	private void get() {
		// The parameter map is reused between calls and cleared first, so no key from an earlier
		// request is sent again.
		if (paramsGet == null)
			paramsGet = new TreeMap<String, String>();
		paramsGet.clear();

		String url = "https://service.example/MobileApi/App/getapplist";
		paramsGet.put("nPage", String.valueOf(nPage));
		paramsGet.put("nPageSize", String.valueOf(nPageSize));
		// Always asks for every app; dataMy is derived on the client in succGet.
		paramsGet.put("nType", String.valueOf(TYPE_ALL));

		requestGet = RequestFactory.sendRequest(mContext, url, ResultObj.class,
				paramsGet, succGet, errorGet);
		requestGet.setTag(FriendListFragment.class.getName());
		// Once queued, the loading dialog stays up until succGet or errorGet dismisses it.
		mQueue.add(requestGet);

		loadingDialog.show();
	}

	/***
	 * 删除项目
	 */
	private void remove() {

		if (paramsRemove == null)
			paramsRemove = new TreeMap<String, String>();
		paramsRemove.clear();

		String url = "https://service.example/MobileApi/App/removeapp";
		// Sends the nAppID of the dataMy row at nPosition; nPosition must not change before
		// succRemove runs, since that callback removes by the same index.
		paramsRemove.put("nAppID", String.valueOf(dataMy.get(nPosition).nAppID));

		requestRemove = RequestFactory.sendRequest(mContext, url,
				ResultObj.class, paramsRemove, succRemove, errorRemove);
		requestRemove.setTag(FriendListFragment.class.getName());
		mQueue.add(requestRemove);

		loadingDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		nPosition = position;

		// Which list nPosition indexes depends on the checked tab: in the all-apps tab an app
		// without privilege opens the permission screen and one with privilege opens its page; in
		// the my-apps tab the page always opens.
		if (rgp.getCheckedRadioButtonId() == R.id.rbt_all_app) {
			// 如果没有权限，则去申请权限
			if (TextUtils.isEmpty(dataAll.get(nPosition).strMyPrivilege)) {
				Intent intentPro = new Intent(mContext, SubActivity.class);
				Bundle bundlePro = new Bundle();
				bundlePro.putString("EXTRA_FRAGMENT_NAME",
						AppAuthorizationFragment.class.getName());
				bundlePro.putParcelable(AppAuthorizationFragment.EXTRA_APP,
						dataAll.get(nPosition));
				intentPro.putExtras(bundlePro);
				startActivityForResult(intentPro, REQUEST_CODE_AU);

			}
			// 如果有权限则直接进入应用
			else {
				Intent intentOpen = new Intent(mContext, SubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("EXTRA_FRAGMENT_NAME",
						SubWebFragment.class.getName());
				// 加入
				bundle.putString("url", dataAll.get(nPosition).strAppUrl
						+ Config.appendUrl(mContext));
				intentOpen.putExtras(bundle);
				startActivity(intentOpen);
			}
		} else if (rgp.getCheckedRadioButtonId() == R.id.rbt_my_app) {
			// 直接进入应用
			Intent intentOpen = new Intent(mContext, SubActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FRAGMENT_NAME",
					SubWebFragment.class.getName());
			// 加入
			bundle.putString("url", dataMy.get(nPosition).strAppUrl
					+ Config.appendUrl(mContext));
			intentOpen.putExtras(bundle);
			startActivity(intentOpen);
		}
	}

	/**
	 * 打开选项对话框
	 * 
	 * @param position
	 *            当前选择项
	 */
	public void optionClicked(int position) {
		// Stores the row for the button handlers in onClick; the dialog is created once with this
		// fragment as its click listener and then reused.
		nPosition = position;
		if (optionDialog == null) {
			optionDialog = new OptionDialog(mContext, this);
		}
		optionDialog.show();

		Log.i("tag", "position:" + position);
	}

	/**
	 * Keeps the first occurrence of each App as judged by App's equals and hashCode, in original
	 * order, e.g. [A, B, A] becomes [A, B]; the list is refilled in place so adapters holding it
	 * keep the same object.
	 */
	private void removeDuplicate(List<App> list) {
		Set<App> set = new HashSet<App>();
		List<App> newList = new ArrayList<App>();

		for (Iterator<App> iter = list.iterator(); iter.hasNext();) {
			App element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		list.clear();
		list.addAll(newList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_MYAU carries the privilege string from the permission screen; nPosition still
		// refers to the row chosen before that screen opened.
		if (requestCode == REQUEST_CODE_AU && resultCode == Activity.RESULT_OK) {
			String strMyPrivilege = data
					.getStringExtra("RESULT_MYAU");

			// 设置AllAdapter数据
			if (adapterAll == lv.getAdapter()) {
				// In the all-apps tab the app gains the privilege and is appended to dataMy, since
				// it now qualifies as one of my apps.
				dataAll.get(nPosition).strMyPrivilege = strMyPrivilege;
				adapterAll.notifyDataSetChanged();

				// 请求成功之后 将这条记录插入防止重复数据
				dataMy.add(dataAll.get(nPosition));

				// 解决返回数据中有时包含 应用的情况 去应用权限请求到的部分的数据和之前获取的数据中相同的数据
				removeDuplicate(dataMy);
			} else if (adapterMy == lv.getAdapter()) {
				// In the my-apps tab the same App object is updated, which also changes it in
				// dataAll.
				dataMy.get(nPosition).strMyPrivilege = strMyPrivilege;
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		// initData 每次建视图都新建一个请求队列，随视图停下
		mQueue.stop();
		super.onDestroyView();
	}

}
