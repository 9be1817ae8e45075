/*
 * Lets the user change the account's phone number or email address in two network steps: a code
 * request sent from the code button, then a change request sent from the confirm button with the
 * typed code. The mode read from the fragment arguments chooses the hint, the title, the endpoint
 * and the parameter names for both steps. Each request goes through RequestFactory into a Volley
 * queue tagged with the class name, and its listeners, built once in setListener, hide the shared
 * loading dialog. A successful change is written to the user's stored info before the host
 * activity closes.
 */
package com.lanvinex.gztwoa.ui.info;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.net.encryption.Md5Encode;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.melneza.customview.ClearEditText;
import com.lanvinex.gztwoa.widget.LoadingDialog;

import java.util.TreeMap;

public class ModifyPhoneOrEmailFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Mode values read from the arguments under EXTRA_MODIFY_TYPE; when the key is absent,
     * initData sees -1 and closes the host activity.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;
    public static final String EXTRA_MODIFY_TYPE = "MODIFY_TYPE";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    private TextView tvTitle;
    private Button btConfirm;
    private Button btCode;
    private ClearEditText etCode;
    private ClearEditText etValue;
    /**
     * -1 means no mode has been read yet; initData sets it once, and get, post and the change
     * callback branch on it.
     */
    private int nType = -1;
    /**
     * 获取验证码id
     */
    private int nID;
    private ImageButton ibtBack;

    /**
     * Attaches the caller's bundle, which is expected to carry EXTRA_MODIFY_TYPE, as the fragment
     * arguments.
     */
    public static ModifyPhoneOrEmailFragment getInstance(Bundle args) {
        ModifyPhoneOrEmailFragment fg = new ModifyPhoneOrEmailFragment();
        fg.setArguments(args);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.modify_phone_emal_fragment, null);
        // Views and listeners are bound here so that initData, run later from onActivityCreated,
        // can set the hint and title on views that already exist.
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The mode is applied before the superclass call; initData needs the views from initViews
        // and may finish the activity.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
        btConfirm = (Button) findViewById(R.id.bt_confirm);
        btCode = (Button) findViewById(R.id.bt_code);
        ibtBack = (ImageButton) findViewById(R.id.ibt_back);
        etCode = (ClearEditText) findViewById(R.id.et_code);
        etValue = (ClearEditText) findViewById(R.id.et_value);

        // One dialog is shared by both requests, and every listener below dismisses it.
        loadingDialog = new LoadingDialog(mContext);
        setListener();
    }

    @Override
    protected void setListener() {
        btConfirm.setOnClickListener(this);
        btCode.setOnClickListener(this);
        ibtBack.setOnClickListener(this);
        // On a code response with nFlag 1, keeps the returned id, locks the code button and runs a
        // 60-second countdown before it can be pressed again; otherwise shows the server's error
        // text.
        succGet = new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                if(response.nFlag==1) {
                    nID = response.nID;
                    btCode.setEnabled(false);
                    // The timer is created lazily and reused, so a later successful code request
                    // restarts the same 60 000 ms countdown with 1 000 ms ticks.
                    if(verTimer==null) {
                        verTimer = new VerTimer(60 * 1000, 1000);
                    }
                    verTimer.start();
                } else {
                    ToastUtil.show(mContext, response.strError);
                }
                // Dismissed on both branches so the dialog does not stay up after a reply.
                loadingDialog.dismiss();
            }
        };
        // A failed code request shows a fixed message and leaves the button enabled, since the
        // countdown starts only on success.
        errorGet = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(mContext,"\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd!");
                loadingDialog.dismiss();
            }
        };
        // On a change accepted with nFlag 1, writes the field's text into the stored mobile or
        // email entry that matches the mode, then closes the host activity; a refused change keeps
        // the screen open with the server's error.
        succPost = new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                loadingDialog.dismiss();
                if (response.nFlag == 1) {
                    ToastUtil.show(mContext, "\ufffd\u07b8\u0133\u0279\ufffd!");
                    switch (nType) {
                        case TYPE_PHONE:
                            UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strMobile, etValue.getText().toString());
                            break;
                        case TYPE_EMAIL:
                            UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strEmail, etValue.getText().toString());
                            break;
                    }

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
        mQueue = Volley.newRequestQueue(mContext);
        // Defaults to -1 when the key is missing, which triggers the early finish below.
        nType = args.getInt(EXTRA_MODIFY_TYPE, -1);
        if(nType==-1) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            getActivity().finish();
        } else {
            switch (nType) {
                case TYPE_PHONE:
                    etValue.setHint(R.string.phone);
                    break;
                case TYPE_EMAIL:
                    etValue.setHint(R.string.email);
                    break;
            }
            // The title is a fixed prefix joined to the hint just set, so it names the phone or
            // email field.
            tvTitle.setText("\ufffd\u07b8\ufffd"+ etValue.getHint().toString());
        }
    }

    /**
     * Kept as a field so onDestroy can cancel a running countdown.
     */
    private VerTimer verTimer;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                getActivity().finish();
                break;
            case R.id.bt_confirm:
                post();
                break;
            case R.id.bt_code:
                get();
                break;
        }
    }

    /**
     * Counts down on the main thread, writing the remaining seconds into the code button, then
     * restores it.
     */
    private class VerTimer extends CountDownTimer {

        public VerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are truncated: 59 400 ms left gives 59, followed by the localized
            // seconds suffix.
            btCode.setText(String.valueOf((int)(millisUntilFinished/1000) + getString(R.string.second)));
        }

        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button for another request.
            btCode.setText(R.string.get_vercode);
            btCode.setEnabled(true);
        }
    }

    private TreeMap<String, String> paramsGet;
    private RequestQueue mQueue = null;
    private HttpRequest4Zun1<ResultObj> requestGet;
    private Response.Listener<ResultObj> succGet;
    private Response.ErrorListener errorGet;
    /**
     * 获取验证码
     */
    private void get() {
        // The trimmed input must be non-empty; otherwise a prompt built from the hint is shown and
        // no request is sent.
        String strValue = etValue.getText().toString().trim();
        if (TextUtils.isEmpty(strValue)) {
            ToastUtil.show(mContext, getString(R.string.error_please_input) + etValue.getHint().toString());
        } else {
            // The map is created once and cleared on each call so no parameter from an earlier
            // request is carried over.
            if (paramsGet == null) {
                paramsGet = new TreeMap<>();
            }
            paramsGet.clear();
            String url = "";
            switch (nType) {
                case TYPE_PHONE:
                    url = "https://api.example/MobileApi/User/getmobilecode";
                    paramsGet.put("strMobile", strValue);
                    // The safe code is Md5Encode.generatePassword over the value joined with
                    // RequestFactory.getTime; only the phone request also sends strType
                    // "register".
                    paramsGet.put("strSafeCode", Md5Encode.generatePassword(strValue + RequestFactory.getTime(mContext)));
                    paramsGet.put("strType", "register");
                    break;
                case TYPE_EMAIL:
                    url = "https://api.example/MobileApi/User/getemailcode";
                    paramsGet.put("strEmail", strValue);
                    paramsGet.put("strSafeCode", Md5Encode.generatePassword(strValue + RequestFactory.getTime(mContext)));
                    break;
            }
            requestGet = RequestFactory
                    .sendRequest(mContext, url, ResultObj.class, paramsGet, succGet, errorGet);
            // The tag lets onDestroy cancel this request together with any pending change request.
            requestGet.setTag(ModifyPhoneOrEmailFragment.class.getName());
            mQueue.add(requestGet);
            // The message is the code label joined with the in-progress suffix.
            loadingDialog.setMsg(getString(R.string.get_vercode) + getString(R.string.ing));
            loadingDialog.show();
        }
    }

    private TreeMap<String, String> paramsPost;
    private HttpRequest4Zun1<ResultObj> requestPost;
    private Response.Listener<ResultObj> succPost;
    private Response.ErrorListener errorPost;
    private LoadingDialog loadingDialog;
    /**
     * 提交修改
     */
    private void post() {
        // Both the new value and the code must be non-empty; the first empty one is named in the
        // prompt and nothing is sent.
        String strValue = etValue.getText().toString().trim();
        String strCode = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(strValue)) {
            ToastUtil.show(mContext, getString(R.string.error_please_input) + etValue.getHint().toString());
        } else if (TextUtils.isEmpty(strCode)) {
            ToastUtil.show(mContext, getString(R.string.error_please_input) + etCode.getHint().toString());
        } else {
            if (paramsPost == null) {
                paramsPost = new TreeMap<>();
            }
            paramsPost.clear();
            String url = "";
            switch (nType) {
                case TYPE_PHONE:
                    url = "https://api.example/MobileApi/User/editmobile";
                    paramsPost.put("strMobile", strValue);
                    paramsPost.put("strCode", strCode);
                    break;
                case TYPE_EMAIL:
                    url = "https://api.example/MobileApi/User/editemail";
                    paramsPost.put("strEmail", strValue);
                    paramsPost.put("strCode", strCode);
                    break;
            }
            // Unlike the code request, the change request sends only the value and the code, with
            // no safe code.
            requestPost = RequestFactory
                    .sendRequest(mContext, url, ResultObj.class, paramsPost, succPost, errorPost);
            requestPost.setTag(ModifyPhoneOrEmailFragment.class.getName());
            mQueue.add(requestPost);
            loadingDialog.show();
        }
    }


    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the view is gone.
        if(verTimer!=null) {
            verTimer.cancel();
        }
        verTimer = null;
        if (mQueue != null) {
            // Drops every queued request tagged with this class name so no listener fires for a
            // destroyed fragment.
            mQueue.cancelAll(ModifyPhoneOrEmailFragment.class.getName());
        }
        super.onDestroy();
    }
}
