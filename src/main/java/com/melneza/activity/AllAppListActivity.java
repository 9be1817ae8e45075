/*
 * Lists the apps passed in through the LIST extra and toggles an app's privilege on the server
 * when an App event arrives. onEventMainThread(App) picks the remove or grant endpoint from
 * strMyPrivilege, flips that field on the event's App at once, keeps it in app and shows a
 * progress dialog while the request is queued. onSucess copies the new value to every entry in
 * data with the same nAppID and refreshes the list; both result callbacks close the dialog.
 * Leaving by back or onBackPressed returns data as the result.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.adapter.AppListAdapter;
import com.melneza.model.App;
import com.melneza.model.ResultObj;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.util.ToastUtil;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 所有应用列表
 */
public class AllAppListActivity extends BaseActivity {
	public static final String LIST = "LIST";
	ListView lv;
	AppListAdapter adapter;
	ArrayList<App> data;
	App app;
	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_allapplist);
	}

	@Override
	protected void initViews() {
		lv=(ListView) findViewById(R.id.lv);
        tvTitle = (TextView) findViewById(R.id.title);
	}
	private TextView tvTitle;

	@Override
	public void onSucess(ResultObj response) {
		// nFlag 1 counts as success; any other value shows the server's strError.
		if (response.nFlag==1) {
			for (App a : data) {
				if (a.nAppID == app.nAppID) {
					a.strMyPrivilege = app.strMyPrivilege;
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			ToastUtil.show(mContext, response.strError);
		}
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}

	}

	@Override
	public void onFail(VolleyError error) {
		ToastUtil.show(mContext, error.toString());
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}

	}

	@Override
	public void onEventMainThread(Message msg) {
		
	}

	@Override
	protected void initData() {
		// getExtras must be non-null; without a LIST list the view gets no adapter.
		data=getIntent().getExtras().getParcelableArrayList(LIST);
		if (data!=null) {
			adapter=new AppListAdapter(this, data, this);
			lv.setAdapter(adapter);
		}
        tvTitle.setText("添加新应用");
	}
	public void onEventMainThread(App app) {
		if (paramsGet == null)
			paramsGet = new TreeMap<String, String>();
		paramsGet.clear();
		paramsGet.put("nAppID", app.nAppID + "");
		String url;
		// A non-empty strMyPrivilege means the app is already added, so it is removed and cleared;
		// otherwise it is granted with nickname set to on.
		if (!TextUtils.isEmpty(app.strMyPrivilege)) {
			url = "https://mobile.example/MobileApi/App/removeapp";
			app.strMyPrivilege = "";
		} else {
			url = "https://mobile.example/MobileApi/App/privilege";
			paramsGet.put("nickname", "on");
			app.strMyPrivilege = "nickname";
		}

		requestGet = RequestFactory.sendRequest(mContext, url, ResultObj.class,
				paramsGet, succGet, errorGet);
		requestGet.setTag(getClass().getName());
		// Stored before the request is queued so onSucess can match it by nAppID.
		this.app = app;
		mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "",
				null);
		mQueue.add(requestGet);
	}
	
	public void back(View view){
		Intent i=new Intent();
		i.putParcelableArrayListExtra(LIST, data);
		setResult(RESULT_OK, i);
		finish();	
	}
	@Override
	public void onBackPressed() {
		Intent i=new Intent();
		i.putParcelableArrayListExtra(LIST, data);
		setResult(RESULT_OK, i);		
		super.onBackPressed();
	}

}
