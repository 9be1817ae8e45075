/*
 * Single-line text editor screen. initViews runs from onCreateView; it binds the views and builds
 * the Volley callbacks. initData runs later from onActivityCreated; it creates the request queue
 * and fills the title, initial value and type from the fragment arguments. Pressing confirm posts
 * the trimmed text. A response with nFlag 1 finishes the host activity with RESULT_OK and the text
 * under RESULT_VALUE; any other flag shows the server's strError. Requests carry the
 * ModifyInfoFragment tag so onDestroy can cancel them.
 */
package com.lanvinex.gztwoa.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.activity.BaseFragment;
import com.melneza.model.ResultObj;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.melneza.customview.ClearEditText;
import com.lanvinex.gztwoa.widget.LoadingDialog;

import java.util.TreeMap;

/**
 * 个人资料-真实姓名/昵称等一行文本框 修改
 */
public class EditTextFragment extends BaseFragment implements View.OnClickListener {

	/** 1行文本框 标题 */
	public static final String EXTRA_EDIT_TITLE = "EDIT_TITLE";
	/** 1行文本框 值 */
	public static final String EXTRA_EDIT_VALUE = "EDIT_VALUE";
	/** 接收的类型标示 */
	public static final String EXTRA_EDIT_TYPE = "EDIT_TYPE";

	/** 子类 真实姓名 */
	public static final int TYPE_REALNAME = 0;
	/** 子类 昵称 */
	public static final int TYPE_NICKNAME = 1;
	/** 返回的值 标示 */
	public static final String RESULT_VALUE = "RESULT_VALUE";

	/** 获取的类型标示 */
	private int nType = TYPE_REALNAME;

	private TextView tvTitle;
	private ImageButton ibtBack;
	private Button btConfirm;
	private ClearEditText et;

	/**
	 * Returns a new fragment carrying args; the instance it is called on is left untouched.
	 */
	public EditTextFragment getInstance(Bundle args) {
		EditTextFragment fg = new EditTextFragment();
		fg.setArguments(args);
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.edittext_fragment, null);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
		ibtBack = (ImageButton) findViewById(R.id.ibt_back);
		btConfirm = (Button) findViewById(R.id.bt_confirm);
		et = (ClearEditText) findViewById(R.id.et_value);
		// Not cancelable, so the user cannot dismiss it while a post is pending; both response
		// listeners dismiss it.
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setCancelable(false);
		setListener();
	}

	@Override
	protected void setListener() {
		ibtBack.setOnClickListener(this);
		btConfirm.setOnClickListener(this);
		succPost = new Response.Listener<ResultObj>() {

			@Override
			public void onResponse(ResultObj response) {
				loadingDialog.dismiss();
				if (response.nFlag == 1) {
					ToastUtil.show(mContext, "\ufffd\u07b8\u0133\u0279\ufffd!");
					Intent result=new Intent();
					// The text is read again here, untrimmed, so spaces that post trimmed off
					// before sending are still handed back to the caller.
					result.putExtra(RESULT_VALUE,""+et.getText().toString());
					getActivity().setResult(Activity.RESULT_OK, result);
					getActivity().finish();
				} else {
					ToastUtil.show(mContext, response.strError);
				}
			}
		};
		errorPost = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd!");
				loadingDialog.dismiss();
			}
		};
	}

	@Override
	protected void initData() {
		// The queue is created here and not in initViews, so post and onDestroy rely on
		// onActivityCreated having run.
		mQueue = Volley.newRequestQueue(mContext);
		// 接收数据
		et.setText("" + args.getString(EXTRA_EDIT_VALUE));
		// Prefixing "" turns a missing extra into the text null instead of throwing; the value
		// line above works the same way.
		tvTitle.setText("" + args.getString(EXTRA_EDIT_TITLE));
		nType = args.getInt(EXTRA_EDIT_TYPE, -1);
		// A missing EXTRA_EDIT_TYPE falls back to -1, which closes the host activity; any other
		// int is kept, even one with no constant.
		if (nType == -1) {
			ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			getActivity().finish();
		}
	}

	private LoadingDialog loadingDialog;
	private RequestQueue mQueue = null;
	private HttpRequest4Zun1<ResultObj> requestPost;
	private Response.Listener<ResultObj> succPost;
	private Response.ErrorListener errorPost;
	private TreeMap<String, String> paramsPost;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_back:
			getActivity().finish();
			break;
		case R.id.bt_confirm:
			post();
			break;
		default:
			break;
		}
	}

	private void post() {
		String strValue = et.getText().toString().trim();
		// The check runs after trim, so whitespace-only input such as "  " becomes "" and only the
		// prompt toast appears.
		if (TextUtils.isEmpty(strValue)) {
			ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\u0434" + args.getString(EXTRA_EDIT_TITLE));
		} else {
			if (paramsPost == null)
				paramsPost = new TreeMap<String, String>();
			// The map is reused across posts, so clearing it keeps a value from an earlier tap out
			// of this request.
			paramsPost.clear();

			String url = null;
			// Every type value, listed or not, falls through to the same branch, so the request
			// built does not vary with nType.
			switch (nType) {
			case TYPE_REALNAME:
			case TYPE_NICKNAME:
			default:
				url = "url";
				paramsPost.put("", strValue);
				requestPost = RequestFactory.sendRequest(mContext, url, ResultObj.class, paramsPost, succPost, errorPost);
				requestPost.setTag(ModifyInfoFragment.class.getName());
				mQueue.add(requestPost);
				loadingDialog.show();
				break;
			}

		}
	}

	@Override
	public void onDestroy() {
		// Cancels the requests tagged the same way as in post, then stops the queue's dispatcher
		// threads.
		mQueue.cancelAll(ModifyInfoFragment.class.getName());
		mQueue.stop();
		super.onDestroy();
	}
}
