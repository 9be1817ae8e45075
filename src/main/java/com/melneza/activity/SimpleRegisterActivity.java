/*
 * Runs a registration screen that first asks the server to send a verification code to a phone
 * number, then submits the nickname, phone, password and code. The Volley queue is created in
 * initData and the response and cancel listeners in setListener, and both request methods
 * dereference them, so those steps must run before any click arrives. Each request carries a
 * string tag: a repeat click and a cancelled loading dialog both cancel the request by that tag. A
 * successful code response starts a 60-second lockout of the code button. A successful
 * registration stores the login id and token, then opens MainActivity.
 */
package com.melneza.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.customview.ClearEditText;
import com.melneza.customview.LoadingDialog;
import com.melneza.customview.TopBar;
import com.melneza.model.ResultObj;
import com.melneza.utils.ToastUtil;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.net.encryption.Md5Encode;

import java.util.TreeMap;

/**
 * 简单的注册界面类
 *
 */
public class SimpleRegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ibtBack;
    private Button btVerCode, btRegister;
    private ClearEditText etUserName, etPhone, etPsw, etConfirmPsw, etVercode;

    private String[] array;

    private LoadingDialog loadingDialog;
    /**
     * Created in initData; both request methods and both dialog cancel listeners use it without a
     * null check.
     */
    private RequestQueue mQueue = null;// 获取请求队列类对象类

    /**
     * Each listener cancels only the requests with its own tag, so cancelling the loading dialog
     * drops just the call it was shown for.
     */
    private DialogInterface.OnCancelListener verCancelListener, registerCancelListener;
    private Response.Listener<ResultObj> verSuccListener, registerSuccListener;
    private Response.ErrorListener errorListener;
    private HttpRequest4Zun1<ResultObj> verRequest, registerRequest;

    private TreeMap<String, String> verParams, registerParams;

    /**
     * Created lazily on the first successful code response and reused after that; a later start()
     * begins a fresh countdown.
     */
    private VerTimer verTimer;
    /**
     * Overwritten by every successful verification-code response.
     */
    private int nID; // 获取验证码时返回的ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setContentViewId() {
        setContentView(R.layout.simple_register_activity);
    }

    @Override
    protected void initViews() {
        TopBar.setTitle(this, R.string.title_register); // 设置标题栏
        ibtBack = TopBar.getBack(this);

        btVerCode = (Button) findViewById(R.id.bt_vercode);
        btRegister = (Button) findViewById(R.id.bt_register);

        etUserName = (ClearEditText) findViewById(R.id.et_username);
        etPhone = (ClearEditText) findViewById(R.id.et_phone);
        etPsw = (ClearEditText) findViewById(R.id.et_psw);
        etConfirmPsw = (ClearEditText) findViewById(R.id.et_confirm_psw);
        etVercode = (ClearEditText) findViewById(R.id.et_vercode);

        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void setListener() {
        ibtBack.setOnClickListener(this);
        btRegister.setOnClickListener(this);
        btVerCode.setOnClickListener(this);

        // The tags here must match the setTag calls in getVerCode and register, or cancelling the
        // dialog will not reach the pending request.
        verCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mQueue.cancelAll("verRequest");
            }
        };

        registerCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mQueue.cancelAll("registerRequest");
            }
        };

        verSuccListener = new Response.Listener<ResultObj>() {

            @Override
            public void onResponse(ResultObj response) {
                // Only nFlag equal to 1 counts as success; any other value shows the server's
                // strError text.
                if (response.nFlag == 1) {
                    nID = response.nID;
                    btVerCode.setEnabled(false);
                    if (verTimer == null) {
                        // 60000 ms with a 1000 ms tick makes the button count down about 60
                        // seconds before onFinish enables it again.
                        verTimer = new VerTimer(60 * 1000, 1000);
                    }
                    verTimer.start();
                } else {
                    ToastUtil.show(SimpleRegisterActivity.this, response.strError); // 给出Toast提示
                }

                // The dialog is dismissed on both branches, after the result is handled.
                loadingDialog.dismiss();
            }

        };

        registerSuccListener = new Response.Listener<ResultObj>() {

            @Override
            public void onResponse(ResultObj response) {
                // The login id and token are written to shared preferences before MainActivity is
                // started, so they are stored by the time the next screen opens.
                if (response.nFlag == 1) {
                    // 保存返回的参数
                    UserInfo_SF_Util.setInt(SimpleRegisterActivity.this, R.string.GZTWOA_nLoginId, response.nLoginId);
                    UserInfo_SF_Util.setString(SimpleRegisterActivity.this, R.string.GZTWOA_strToken, response.strToken);

                    // 关闭当前界面并开启MainActivity
                    startActivity(MainActivity.class, true);
                    loadingDialog.dismiss();
                    ToastUtil.show(SimpleRegisterActivity.this, R.string.register_succ);
                } else {
                    loadingDialog.dismiss();
                    ToastUtil.show(SimpleRegisterActivity.this, response.strError);
                }
            }
        };

        // Both requests share this listener, so any Volley failure shows the same generic network
        // message and closes whichever dialog is open.
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(SimpleRegisterActivity.this, R.string.error_network);
                loadingDialog.dismiss();
            }
        };
    }

    @Override
    protected void initData() {
        array = this.getResources().getStringArray(R.array.political);
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibt_back:
            onBackPressed();
            break;

        case R.id.bt_vercode:
            getVerCode();
            break;

        case R.id.bt_register:
            register();
            break;
        }

    }

    /**
     * 获取验证码
     */
    private void getVerCode() {
        // The phone number is the only field needed to request a code; leading and trailing spaces
        // are trimmed.
        String strPhone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            ToastUtil.show(this, getString(R.string.error_please_input) + getString(R.string.phone));
        } else {
            if (verParams == null)
                verParams = new TreeMap<String, String>();
            // The map is reused across taps and cleared so that no keys from an earlier request
            // remain; TreeMap keeps the keys in sorted order.
            verParams.clear();
            verParams.put("strMobile", strPhone);

            // Seconds since the epoch. The same string goes into nTime and, joined after the phone
            // number, into the safe code: phone "123" with time "456" passes "123456" to
            // generatePassword.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            verParams.put("strSafeCode", Md5Encode.generatePassword(strPhone + time));
            verParams.put("strType", "register");
            verParams.put("nTime", time);

            // Cancelling by tag before adding keeps only the newest code request in the queue for
            // this tag when the user taps more than once.
            mQueue.cancelAll("verRequest");
            verRequest = RequestFactory.sendRequest(mContext, Config.getRequestUrl(this, "getmobilecode"),
                    ResultObj.class, verParams, verSuccListener, errorListener);
            verRequest.setTag("verRequest");
            mQueue.add(verRequest);

            loadingDialog.setMsg(getString(R.string.get_vercode) + getString(R.string.ing));
            // The dialog's cancel listener is replaced on every show, so cancelling it targets the
            // request type that was just sent.
            loadingDialog.setOnCancelListener(verCancelListener);
            loadingDialog.show();
        }
    }

    /**
     * 注册
     */
    private void register() {
        String strUserName = etUserName.getText().toString().trim();
        String strPhone = etPhone.getText().toString().trim();
        String strPsw = etPsw.getText().toString().trim();
        String strConfirmPsw = etConfirmPsw.getText().toString().trim();
        String strVercode = etVercode.getText().toString().trim();

        // Checks run in order and stop at the first failure with a toast; the password match is
        // checked after both passwords are trimmed, and the code is checked last.
        if (TextUtils.isEmpty(strUserName)) {
            ToastUtil.show(this, getString(R.string.error_please_input) + getString(R.string.username));
        } else if (TextUtils.isEmpty(strPhone)) {
            ToastUtil.show(this, getString(R.string.error_please_input) + getString(R.string.phone));
        } else if (TextUtils.isEmpty(strPsw)) {
            ToastUtil.show(this, getString(R.string.error_please_input) + getString(R.string.psw));
        } else if (TextUtils.isEmpty(strConfirmPsw)) {
            ToastUtil.show(this, getString(R.string.error_please_input) + getString(R.string.confirm_psw));
        } else if (!strPsw.equals(strConfirmPsw)) {
            ToastUtil.show(this, getString(R.string.confirm_psw) + getString(R.string.error));
        } else if (TextUtils.isEmpty(strVercode)) {
            ToastUtil.show(this, getString(R.string.error_please_input) + getString(R.string.vercode));
        } else {
            // The map is reused and cleared like verParams; this request sends no timestamp or
            // safe code.
            if (registerParams == null)
                registerParams = new TreeMap<String, String>();
            registerParams.clear();
            registerParams.put("strNickName", strUserName);
            registerParams.put("strMobile", strPhone);
            registerParams.put("strPassWord", strPsw);
            registerParams.put("strMobileCode", strVercode);

            // Only the newest registration request stays queued under this tag, so a double tap
            // does not send two registrations.
            mQueue.cancelAll("registerRequest");
            registerRequest = RequestFactory.sendRequest(mContext,
                    "https://backend.example/MobileApi/User/register", ResultObj.class, registerParams,
                    registerSuccListener, errorListener);
            registerRequest.setTag("registerRequest");
            mQueue.add(registerRequest);

            loadingDialog.setMsg(getString(R.string.register) + getString(R.string.ing));
            loadingDialog.setOnCancelListener(registerCancelListener);
            loadingDialog.show();
        }
    }

    /**
     * The top-bar back button also routes here, so the system back key and the top-bar button both
     * lead to the same screen.
     */
    @Override
    public void onBackPressed() {
        // 关闭当前界面并开启LoginActivity
        startActivity(LoginActivity.class, true);
    }

    /**
     * Left empty; this screen handles its responses through its own Volley listeners instead.
     */
    @Override
    public void onEventMainThread(Message msg) {
    }

    @Override
    public void onSucess(ResultObj response) {
    }

    @Override
    public void onFail(VolleyError error) {
    }

    /**
     * 获取验证码的倒计时
     *
     */
    private class VerTimer extends CountDownTimer {

        /**
         * Both arguments are in milliseconds and are passed straight to CountDownTimer.
         */
        public VerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down: 59400 ms left gives 59 followed by the
            // "second" string.
            btVerCode.setText(String.valueOf((int) (millisUntilFinished / 1000) + getString(R.string.second)));
        }

        @Override
        public void onFinish() {
            // Restores the original label and enables the button again, so a new code can be
            // requested.
            btVerCode.setText(R.string.get_vercode);
            btVerCode.setEnabled(true);
        }

    }
}
