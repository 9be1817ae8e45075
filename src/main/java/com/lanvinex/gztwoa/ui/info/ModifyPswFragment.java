/*
 * Lets the user change the account password. On confirm, three fields are read and checked in
 * order, and only when all checks pass are the old and new passwords sent through RequestFactory
 * to a Volley queue. A non-cancelable loading dialog covers the request. A response with nFlag 1
 * closes the host activity, while any other response or a network error keeps the screen open with
 * a message. Requests are tagged with the class name so onDestroy can drop them.
 */
package com.lanvinex.gztwoa.ui.info;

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

public class ModifyPswFragment extends BaseFragment implements View.OnClickListener {
    private ClearEditText etOldPsw;
    private ClearEditText etNewPsw;
    private ClearEditText etCoNewPsw;
    private Button btConfirm;
    private TextView tvTitle;
    private ImageButton ibtBack;

    public static ModifyPswFragment getInstance(Bundle args) {
        ModifyPswFragment fg = new ModifyPswFragment();
        fg.setArguments(args);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.modify_psw_fragment, null);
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
        etOldPsw = (ClearEditText) findViewById(R.id.et_old_psw);
        etNewPsw = (ClearEditText) findViewById(R.id.et_new_psw);
        etCoNewPsw = (ClearEditText) findViewById(R.id.et_confirm_new_psw);
        btConfirm = (Button) findViewById(R.id.bt_confirm);
        tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
        ibtBack = (ImageButton) findViewById(R.id.ibt_back);
        loadingDialog = new LoadingDialog(mContext);
        // Not cancelable, so the user cannot close it while the request runs; only the listeners
        // dismiss it.
        loadingDialog.setCancelable(false);
        setListener();
    }

    @Override
    protected void setListener() {
        btConfirm.setOnClickListener(this);
        ibtBack.setOnClickListener(this);
        // Dismissing first ensures the dialog is gone before the activity finishes or an error is
        // shown.
        succPost = new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                loadingDialog.dismiss();
                if (response.nFlag == 1) {
                    ToastUtil.show(mContext, "\ufffd\u07b8\u0133\u0279\ufffd!");
                    getActivity().finish();
                } else {
                    ToastUtil.show(mContext, response.strError);
                }
            }
        };
        errorPost = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows a fixed message and leaves the entered text in place for
                // a retry.
                ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd!");
                loadingDialog.dismiss();
            }
        };
    }

    @Override
    protected void initData() {
        tvTitle.setText("\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd");
        // The queue is created here, after initViews, and must exist before post can add to it.
        mQueue = Volley.newRequestQueue(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                getActivity().finish();
                break;
            case R.id.bt_confirm:
                post();
                break;
        }
    }

    private LoadingDialog loadingDialog;
    private TreeMap<String, String> paramsPost;
    private HttpRequest4Zun1<ResultObj> requestPost;
    private Response.Listener<ResultObj> succPost;
    private Response.ErrorListener errorPost;
    private RequestQueue mQueue = null;
    private void post() {
        // Values are trimmed, so a password made only of spaces counts as empty.
        String strOld = etOldPsw.getText().toString().trim();
        String strNew = etNewPsw.getText().toString().trim();
        String strCoNew = etCoNewPsw.getText().toString().trim();
        // Checks stop at the first failure: old, new and confirmation must be non-empty, then the
        // new password must equal the confirmation exactly, case included; each failure shows its
        // own fixed message.
        if (TextUtils.isEmpty(strOld)) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\u0434\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        } else if (TextUtils.isEmpty(strNew)) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\u0434\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        } else if (TextUtils.isEmpty(strCoNew)) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\u0434\u0237\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        } else if (!strNew.equals(strCoNew)) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ubcbb\u04bb\ufffd\ufffd");
        } else {
            if (paramsPost == null) {
                paramsPost = new TreeMap<>();
            }
            paramsPost.clear();
            // The confirmation is checked only locally; the request carries just strOldPwd and
            // strNewPwd.
            paramsPost.put("strOldPwd", strOld);
            paramsPost.put("strNewPwd", strNew);
            String url = "https://api.example/MobileApi/User/editpassword";
            requestPost = RequestFactory
                    .sendRequest(mContext, url, ResultObj.class, paramsPost, succPost, errorPost);
            // getClass().getName() yields this class's name, matching the tag cancelled in
            // onDestroy.
            requestPost.setTag(getClass().getName());
            mQueue.add(requestPost);
            loadingDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        if (mQueue != null) {
            // Cancels pending requests so succPost cannot finish an activity after this fragment
            // is destroyed.
            mQueue.cancelAll(getClass().getName());
        }
        super.onDestroy();
    }
}
