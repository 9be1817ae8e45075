/*
 * Shows the permissions an app asks for and lets the user grant the optional ones. initData reads
 * the App parcelable from the arguments. It lists required permissions as disabled checkboxes and
 * optional ones as checkboxes pre-checked from the user's current grants, and each optional
 * checkbox carries its permission key as its tag. The button either finishes at once or calls
 * post, which sends every optional key as "on" or "off" together with the app id. On success,
 * succPost returns the granted keys plus the required ones under RESULT_MYAU and finishes the
 * activity. initViews must run before initData, because initData writes into the views that
 * initViews looks up.
 */
package com.lanvinex.gztwoa.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.activity.BaseFragment;
import com.melneza.model.App;
import com.melneza.model.ResultObj;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.lanvinex.gztwoa.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * @ClassName: AppAuthorizationFragment.java
 * @Description: 应用授权
 */
public class AppAuthorizationFragment extends BaseFragment implements View.OnClickListener
{
	public static String EXTRA_APP = "EXTRA_APP";
	/** 返回用户权限的键 */
	public static final String RESULT_MYAU = "RESULT_MYAU";
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	public static final int TYPE_MY = 1;
	public static final int TYPE_ALL = 2;

	private TextView tvTitle;
	/** 自定义的加载提示框 */
	private LoadingDialog loadingDialog;
	/** 内容控件的容器 */
	private LinearLayout layoutMustPermissions;
	/** 内容控件的容器 */
	private LinearLayout layoutOptionalPermissions;
	/** 布局填充器 */
	private LayoutInflater inflater;
	/** 权限的映射 */
	private Map<String, String> mapPermissions;
	/** 数据模型 */
	private App app;
	/** 必要权限 */
	private String strPrivilege;
	/** 可选权限 */
	private String strOptionalPrivilege;
	/** 用户的权限 */
	private String strMyPrivilege;
	/** POST请求 */
	private HttpRequest4Zun1<ResultObj> requestPost;
	/** 请求参数 */
	private TreeMap<String, String> paramsPost;
	private Response.Listener<ResultObj> succPost;
	private Response.ErrorListener errorPost;
	/** Volley请求队列 */
	private RequestQueue mQueue = null;
	private TextView tvMustPermissions;
	private TextView tvOptionalPermissions;
	private ImageButton ibtBack;
	private Button btOption;
	/**
	 * 临时保存的权限,用于返回上一页后,判断权限的改变
	 */
	private String strTempMyPrivilege = "";

	/**
	 * Attaches args as the fragment arguments; initData reads the App from them under EXTRA_APP,
	 * so the bundle must hold one or the screen closes straight away.
	 */
	public static AppAuthorizationFragment getInstance(Bundle args)
	{
		AppAuthorizationFragment fg = new AppAuthorizationFragment();
		fg.setArguments(args);
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.app_authorization_fragment,
				null);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// initData runs before the super call and depends on args and on the views found in
		// onCreateView.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initViews()
	{
		tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
		loadingDialog = new LoadingDialog(mContext);
		tvMustPermissions = (TextView) findViewById(R.id.tv_must_permissions);
		tvOptionalPermissions = (TextView) findViewById(R.id.tv_optional_permissions);
		layoutMustPermissions = (LinearLayout) findViewById(R.id.layout_must_permissions);
		layoutOptionalPermissions = (LinearLayout) findViewById(R.id.layout_optional_permissions);
		btOption = (Button) findViewById(R.id.bt_option);
		ibtBack = (ImageButton) findViewById(R.id.ibt_back);
		setListener();
	}

	@Override
	protected void setListener()
	{
		ibtBack.setOnClickListener(this);
		btOption.setOnClickListener(this);
		succPost = new Response.Listener<ResultObj>()
		{

			@Override
			public void onResponse(ResultObj response)
			{
				// An nFlag of 1 means success; any other value shows strError and keeps the screen
				// open so the user can submit again.
				if (response.nFlag == 1)
				{
					// app still holds the grants from before this submission, so an empty value
					// means this was the first authorization.
					if (TextUtils.isEmpty(app.strMyPrivilege))
					{
						ToastUtil.show(mContext, "应用授权成功!");
					}
					else
					{
						ToastUtil.show(mContext, "修改成功!");
					}
					// post rebuilt strTempMyPrivilege from the checked optional keys, each
					// followed by a comma, and the required keys are appended here. Example:
					// checked rows email then mobile give "mobile,email,", appending "," and
					// "nickname" gives "mobile,email,,nickname", and the replace turns it into
					// "mobile,email,nickname".
					strTempMyPrivilege = strTempMyPrivilege + ","
							+ strPrivilege;
					strTempMyPrivilege = strTempMyPrivilege.replace(",,", ",");
					Intent result = new Intent();
					result.putExtra(RESULT_MYAU, strTempMyPrivilege);
					// AppListFragment receives this through AppMainFragment and stores the string
					// as the new grants of the App it opened this screen for.
					getActivity().setResult(Activity.RESULT_OK, result);
					loadingDialog.dismiss();
					getActivity().finish();
				}
				else
				{
					ToastUtil.show(mContext, response.strError);
					loadingDialog.dismiss();
				}
			}
		};
		errorPost = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network failure only closes the dialog; no result is set and the screen stays
				// open.
				ToastUtil.show(mContext, R.string.error_network);
				loadingDialog.dismiss();
			}
		};
	}

	@Override
	protected void initData()
	{
		mQueue = Volley.newRequestQueue(mContext);
		app = args.getParcelable(EXTRA_APP);
		// Nothing can be listed without the App, so the screen closes, and the return keeps the
		// rest of the method from using a null app.
		if (app == null)
		{
			ToastUtil.show(mContext, "获取应用权限失败!");
			getActivity().finish();
			return;
		}
		// Empty current grants select the first-time authorization wording; otherwise the screen
		// is worded as permission management.
		if (TextUtils.isEmpty(app.strMyPrivilege))
		{
			btOption.setText("授权应用");
			tvTitle.setText("应用授权");
		}
		else
		{
			btOption.setText("确定");
			tvTitle.setText("应用权限管理");

		}
		loadingDialog.show();
		// Maps the permission keys used by the server to the labels shown on each row.
		mapPermissions = new HashMap<String, String>();
		mapPermissions.put("nickname", "昵称");
		mapPermissions.put("gender", "性别");
		mapPermissions.put("realname", "真实姓名");
		mapPermissions.put("idcard", "身份证号码");
		mapPermissions.put("email", "邮箱");
		mapPermissions.put("mobile", "手机号码");
		mapPermissions.put("msg", "是否允许发信息");
		inflater = LayoutInflater.from(mContext);
		// A field the server left out counts as empty, so these three strings are never null.
		strPrivilege = app.strPrivilege == null ? "" : app.strPrivilege;
		strOptionalPrivilege = app.strOptionalPrivilege == null ? "" : app.strOptionalPrivilege;
		strMyPrivilege = app.strMyPrivilege == null ? "" : app.strMyPrivilege;
		// 必要权限
		if (!TextUtils.isEmpty(strPrivilege))
		{
			String[] arrPrivilege;
			// A required string that contains "all" anywhere expands to all seven known keys.
			if (strPrivilege.contains("all"))
			{
				arrPrivilege = new String[]
				{ "realname", "idcard", "nickname", "gender", "email",
						"mobile", "msg" };
			}
			else
			{
				// Otherwise the string is a comma-separated key list, e.g. "email,mobile" gives
				// two rows.
				arrPrivilege = strPrivilege.split(",");
			}
			String strKey;
			View item;
			TextView tvKey;
			CheckBox cbValue;
			for (int i = 0, length = arrPrivilege.length; i < length; i++)
			{
				strKey = arrPrivilege[i];
				item = inflater.inflate(R.layout.item_permissions, null);
				tvKey = (TextView) item.findViewById(R.id.tv_key);
				tvKey.setText("" + mapPermissions.get(strKey));
				cbValue = (CheckBox) item.findViewById(R.id.cb_value);
				// Required rows cannot be toggled, and post reads only the optional container, so
				// required keys are never sent as parameters.
				cbValue.setEnabled(false);
				layoutMustPermissions.addView(item);
			}
		}
		else
		{
			tvMustPermissions.setVisibility(View.GONE);
			layoutMustPermissions.setVisibility(View.GONE);
		}
		// 可选权限
		if (!TextUtils.isEmpty(strOptionalPrivilege))
		{
			String[] arrOptionalPrivilege;
			if (strOptionalPrivilege.contains("all"))
			{
				arrOptionalPrivilege = new String[]
				{ "realname", "idcard", "nickname", "gender", "email",
						"mobile", "msg" };
			}
			else
			{
				arrOptionalPrivilege = strOptionalPrivilege.split(",");
			}
			String strKey;
			View item;
			TextView tvKey;
			CheckBox cbValue;
			for (int i = 0, length = arrOptionalPrivilege.length; i < length; i++)
			{
				strKey = arrOptionalPrivilege[i];
				item = inflater.inflate(R.layout.item_permissions, null);
				tvKey = (TextView) item.findViewById(R.id.tv_key);
				tvKey.setText("" + mapPermissions.get(strKey));
				cbValue = (CheckBox) item.findViewById(R.id.cb_value);
				// The tag keeps the raw key so post can send it without mapping the label back.
				cbValue.setTag(strKey);
				// A row starts checked when the key occurs anywhere in the user's current grants
				// string.
				cbValue.setChecked(strMyPrivilege.contains(strKey));
				layoutOptionalPermissions.addView(item);
			}
		}
		else
		{
			// With no optional permissions both the heading and its container are hidden, leaving
			// the container empty for post.
			tvOptionalPermissions.setVisibility(View.GONE);
			layoutOptionalPermissions.setVisibility(View.GONE);
		}
		// The dialog shown above only covers this synchronous building of rows.
		loadingDialog.dismiss();
	}

	/**
	 * Sends the full set of optional choices rather than only the changes: every row adds its tag
	 * with "on" or "off", then nAppID is added. The TreeMap keeps the parameters sorted by key.
	 * The reply goes to succPost or errorPost, and both of them close the dialog shown at the end.
	 */
	private void post()
	{
		// The map and the checked keys are reused across submissions and cleared, so no keys from
		// an earlier attempt remain.
		if (paramsPost == null)
			paramsPost = new TreeMap<String, String>();
		paramsPost.clear();
		strTempMyPrivilege = "";
		String url = "https://app-backend.example/MobileApi/App/privilege";
		CheckBox cb;
		for (int i = 0; i < layoutOptionalPermissions.getChildCount(); i++)
		{
			cb = (CheckBox) layoutOptionalPermissions.getChildAt(i)
					.findViewById(R.id.cb_value);
			if (cb.isChecked())
			{
				// Prepending puts the keys in reverse row order with a trailing comma, which
				// succPost then joins to the required keys.
				strTempMyPrivilege = (String) cb.getTag() + ","
						+ strTempMyPrivilege;
				paramsPost.put((String) cb.getTag(), "on");
			}
			else
				paramsPost.put((String) cb.getTag(), "off");
		}
		paramsPost.put("nAppID", String.valueOf(app.nAppID));
		requestPost = RequestFactory.sendRequest(mContext, url,
				ResultObj.class, paramsPost, succPost, errorPost);
		requestPost.setTag(getClass().getName());
		mQueue.add(requestPost);
		// The dialog is shown after queuing the request; both listeners dismiss it.
		loadingDialog.show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bt_option:
				// With no optional permissions and existing grants there is nothing to change, so
				// the screen closes without a request or a result. In every other case post runs,
				// including a first authorization with no optional rows, where only nAppID is
				// sent.
				if (TextUtils.isEmpty(strOptionalPrivilege)
						&& !TextUtils.isEmpty(strMyPrivilege))
				{
					ToastUtil.show(mContext, "修改成功!");
					getActivity().finish();
				}
				else
					post();
				break;
			// Finishing without setResult means the caller does not get RESULT_OK and leaves its
			// list unchanged.
			case R.id.ibt_back:
				getActivity().finish();
				break;
		}
	}
}
