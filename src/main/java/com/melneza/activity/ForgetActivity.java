/*
 * Resets a forgotten password in two steps. Step one, getVerCode, sends the phone number with a
 * timestamp and an MD5 signature; on success the code button is disabled for a 60-second countdown
 * run by VerTimer. Step two, the confirm button, checks that all four fields are filled and that
 * both passwords match, then sends the reset request. On success it clears the stored user info,
 * opens the login screen, logs out of XMPP and registers push again. Each step has its own request
 * tag, so a new click cancels that step's pending request, and both steps close the shared
 * progress dialog when their reply arrives.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.customview.ClearEditText;
import com.melneza.dialog.DialogHelper;
import com.melneza.model.ResultObj;
import com.melneza.utils.ToastUtil;
import com.melneza.xmpp.Smack;
import com.tencent.android.tpush.XGPushManager;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.net.encryption.Md5Encode;

import java.util.TreeMap;

/**
 * 忘记密码界面
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    // 返回按钮
    View vBack;
    // title
    TextView title;
    // 手机号
    ClearEditText et_phone;
    // 验证码
    ClearEditText et_vercode;
    // 确认登录密码
    ClearEditText et_confirm_psw;
    // 登录密码
    ClearEditText et_psw;
    // 忘记密码
    Button bt_confirm;
    // 获取验证码
    Button bt_vercode;
    /**
     * Created on the first successful code request and reused afterwards; onDestroy cancels it.
     */
    private VerTimer verTimer;
    /**
     * The code request has its own params, request and listeners so that it does not share
     * paramsGet and requestGet with the reset request.
     */
    private TreeMap<String, String> verParams;
    private HttpRequest4Zun1<ResultObj> verRequest;
    private Response.Listener<ResultObj> verSuccListener;
    private Response.ErrorListener errorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // 返回
        vBack = findViewById(R.id.ibt_back);
        // 标题
        title = (TextView) findViewById(R.id.tv_topbar_title);
        // 手机号
        et_phone = (ClearEditText) findViewById(R.id.et_phone);
        // 验证码
        et_vercode = (ClearEditText) findViewById(R.id.et_vercode);
        // 确认登录密码
        et_confirm_psw = (ClearEditText) findViewById(R.id.et_confirm_psw);
        // 登录密码
        et_psw = (ClearEditText) findViewById(R.id.et_psw);
        // 忘记密码
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        // 获取验证码
        bt_vercode = (Button) findViewById(R.id.bt_vercode);
    }

    @Override
    protected void setListener() {
        super.setListener();
        vBack.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        bt_vercode.setOnClickListener(this);
        // Both listeners are built here, so getVerCode relies on setListener having run first.
        verSuccListener = new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                if (response.nFlag == 1) {// 成功
                    // The button stays disabled until VerTimer.onFinish, which blocks repeat code
                    // requests during the countdown.
                    bt_vercode.setEnabled(false);
                    if (verTimer == null)
                        verTimer = new VerTimer(60000, 1000);
                    // Calling start on the reused timer begins a new full countdown.
                    verTimer.start();
                } else {
                    ToastUtil.show(mContext, response.strError);
                }
                if (mDialogHelperNewInstance != null
                        && mDialog != null) {
                    mDialogHelperNewInstance.cancelProgressDialog(mDialog);
                }
            }
        };
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(mContext, R.string.error_network);
                if (mDialogHelperNewInstance != null
                        && mDialog != null) {
                    mDialogHelperNewInstance.cancelProgressDialog(mDialog);
                }
            }
        };
    }

    @Override
    protected void initData() {
        title.setText(getResources().getText(R.string.tv_forget));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
                finish();
                startActivity(LoginActivity.class, true);
                break;
            case R.id.bt_confirm: // 重设密码
                // The non-short-circuit | checks all four trimmed fields; if any one is empty, the
                // "不能为空" dialog is shown instead.
                if (!(et_phone.getText().toString().trim().equals("") | et_vercode.getText().toString().trim().equals("") | et_psw.getText().toString().trim().equals("") | et_confirm_psw.getText().toString().trim().equals(""))) {
                    // The trimmed passwords are compared, so " abc" and "abc" count as a match.
                    if (et_confirm_psw.getText().toString().trim().equals(et_psw.getText().toString().trim())) {
                        if (paramsGet == null) {
                            paramsGet = new TreeMap<String, String>();
                        }
                        paramsGet.clear();
                        paramsGet.put("strMobile", et_phone.getText().toString().trim());
                        paramsGet.put("strMobileCode", et_vercode.getText().toString().trim());
                        // The confirm field is sent; by the check above it equals et_psw.
                        paramsGet.put("strPassWord",et_confirm_psw.getText().toString().trim());
                        // Any pending reset request tagged "pushRequest" is cancelled, so only the
                        // newest one runs.
                        mQueue.cancelAll("pushRequest");
                        requestGet = RequestFactory.sendRequest(this, "https://api.example/MobileApi/User/getpassword", ResultObj.class, paramsGet, succGet, errorGet);
                        requestGet.setTag("pushRequest");
                        mQueue.add(requestGet);
                        // The dialog is stored in mDialog so that onSucess or onFail can close it.
                        mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, getString(R.string.get_vercode) + getString(R.string.ing), null);

                    } else {
                        DialogHelper.getInstance(this).showDialog("提示", "密码不一致");
                    }
                } else {
                    DialogHelper.getInstance(this).showDialog("提示", "不能为空");
                }

                break;
            case R.id.bt_vercode: // 获取验证码
                getVerCode();
                break;

            default:
                break;
        }
    }

    private void getVerCode() {

        String strPhone = et_phone.getText().toString().trim();

        // An empty phone number only shows a toast; no request is sent and no dialog opens.
        if (TextUtils.isEmpty(strPhone))
            ToastUtil.show(ForgetActivity.this, getString(R.string.error_please_input) + getString(R.string.phone));
        else {
            if (verParams == null)
                verParams = new TreeMap<String, String>();

            verParams.clear();
            verParams.put("strMobile", strPhone);

            // Seconds since the epoch, so 1234567890123 ms becomes "1234567890".
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            // The signature is the MD5 of phone plus time, and the same time string is also sent
            // as nTime.
            verParams.put("strSafeCode", Md5Encode.generatePassword(strPhone + time));
            verParams.put("strType","getpassword");
            verParams.put("nTime", time);

            // A pending code request is cancelled before the new one is queued.
            mQueue.cancelAll("verRequest");
            verRequest = RequestFactory.sendRequest(mContext, Config.getRequestUrl(ForgetActivity.this, "getmobilecode"), ResultObj.class, verParams, verSuccListener, errorListener);
            verRequest.setTag("verRequest");
            mQueue.add(verRequest);
            mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, getString(R.string.get_vercode) + getString(R.string.ing), null);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer update the button after the screen is
        // destroyed.
        if (verTimer != null)
            verTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void setContentViewId() {
        setContentView(R.layout.forget_activity);
    }

    @Override
    public void onEventMainThread(Message msg) {

    }

    @Override
    public void onSucess(ResultObj response) {
        if (response.nFlag == 1) {

            // Saved login data is cleared before the login screen opens, so the user has to sign
            // in with the new password.
            UserInfo_SF_Util.clean(ForgetActivity.this);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            Smack.smacklogout();

            // Push registration is done again with the account "*".
            XGPushManager.registerPush(ForgetActivity.this, "*");
        } else {
            DialogHelper.getInstance(this).showDialog("提示", "失败");
        }

        if (mDialogHelperNewInstance != null
                && mDialog != null) {
            mDialogHelperNewInstance.cancelProgressDialog(mDialog);
        }
    }

    @Override
    public void onFail(VolleyError error) {
        if (mDialogHelperNewInstance != null
                && mDialog != null) {
            mDialogHelperNewInstance.cancelProgressDialog(mDialog);
        }
        // A network failure shows the same generic "失败" dialog as a rejected reset.
        DialogHelper.getInstance(this).showDialog("提示", "失败");

    }


    /**
     * 获取验证码计时器
     */
    private class VerTimer extends CountDownTimer {
        public VerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining plus the unit text, so 45300 ms shows 45.
            bt_vercode.setText(String.valueOf((int) (millisUntilFinished / 1000) + getString(R.string.second)));
        }

        @Override
        public void onFinish() {
            bt_vercode.setText(R.string.get_vercode);
            // The label goes back to its original text and the button can request a code again.
            bt_vercode.setEnabled(true);
        }
    }

}
