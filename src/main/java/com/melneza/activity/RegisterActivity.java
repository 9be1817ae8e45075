/*
 * Registers a new account in two server steps, first a mobile verification code and then the
 * registration itself; on success it stores the returned credentials and fetches the user's
 * profile before opening MainActivity. getVerCode and register check input, cancel any pending
 * request with the same tag, queue a new one on this activity's own Volley queue and show a
 * progress dialog. The success listeners built in setListener and the shared errorListener close
 * that dialog. After a code is issued, VerTimer keeps the code button disabled for 60 seconds. The
 * profile request reports to onSucess or onFail.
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
import com.melneza.customview.TopBar;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ResultObj;
import com.melneza.utils.ToastUtil;
import com.melneza.xmpp.Smack;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.net.encryption.Md5Encode;

import java.util.TreeMap;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    // 获取验证码网络请求
    private HttpRequest4Zun1<ResultObj> verRequest;
    /**
     * Parameters for the code request; reused and cleared on each call.
     */
    private TreeMap<String, String> verParams;
    private Response.Listener<ResultObj> verSuccListener;
    private DialogInterface.OnCancelListener verCancelListener;
    /**
     * Created on the first successful code reply and reused afterwards; each start() counts 60
     * seconds again.
     */
    private VerTimer verTimer;

    // 注册网络请求
    private HttpRequest4Zun1<ResultObj> registerRequest;
    private TreeMap<String, String> registerParams;
    private Response.Listener<ResultObj> registerSuccListener;
    private DialogInterface.OnCancelListener registerCancelListener;
    /**
     * Shared by the code and register requests: shows a network-error toast and closes the open
     * dialog.
     */
    private Response.ErrorListener errorListener;

    /**
     * This activity's own queue, created in initData; because this private field has the same
     * name, every mQueue in this class uses it instead of the inherited one. It is null until
     * initData runs, so a click or cancel listener reached earlier would fail.
     */
    private RequestQueue mQueue = null;

    // 返回按钮
    private ImageButton ibtBack;
    // 获取验证码按钮
    private Button btVerCode;
    // 注册按钮
    private Button btRegister;
    // 用户名输入框
    private ClearEditText etUserName;
    // 手机输入框
    private ClearEditText etPhone;
    // 密码输入框
    private ClearEditText etPsw;
    // 确认密码输入框
    private ClearEditText etConfirmPsw;
    // 验证码输入框
    private ClearEditText etVercode;
    // 身份证输入框
    private ClearEditText etIDCard;
    // 真实姓名输入框
    private ClearEditText etRealName;


    /**
     * Set from nID in a successful code reply.
     */
    private int nID;
    // 政治面貌列表
    private String[] array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        //顶部栏
        TopBar.setTitle(this, R.string.title_register);
        ibtBack = TopBar.getBack(this);
        btVerCode = (Button) findViewById(R.id.bt_vercode);
        btRegister = (Button) findViewById(R.id.bt_register);
        //输入框
        etUserName = (ClearEditText) findViewById(R.id.et_username);
        etPhone = (ClearEditText) findViewById(R.id.et_phone);
        etPsw = (ClearEditText) findViewById(R.id.et_psw);
        etConfirmPsw = (ClearEditText) findViewById(R.id.et_confirm_psw);
        etVercode = (ClearEditText) findViewById(R.id.et_vercode);
        etIDCard = (ClearEditText) findViewById(R.id.et_id);
        etRealName = (ClearEditText) findViewById(R.id.et_name);
    }

    @Override
    protected void setListener() {
        super.setListener();
        ibtBack.setOnClickListener(RegisterActivity.this);
        btRegister.setOnClickListener(RegisterActivity.this);
        btVerCode.setOnClickListener(RegisterActivity.this);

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
        // 获取验证码 请求成功的监听器
        verSuccListener = new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                // On nFlag 1 the button is disabled at once, so no second code can be requested
                // until VerTimer.onFinish re-enables it; on other flags strError is shown and the
                // button stays enabled.
                if (response.nFlag == 1) {
                    nID = response.nID;
                    btVerCode.setEnabled(false);
                    if (verTimer == null) {
                        verTimer = new VerTimer(60000, 1000);
                    }
                    verTimer.start();
                } else {
                    ToastUtil.show(RegisterActivity.this, response.strError);
                }
                // The dialog is closed whether or not the code was issued.
                if (null != mDialogHelperNewInstance && null != mDialog) {
                    mDialogHelperNewInstance.cancelProgressDialog(mDialog);
                }
            }
        };
        // 注册 请求成功的监听器
        registerSuccListener = new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                if (response.nFlag == 1) {
                    // After the cache is cleaned, the user ID, salt, clock offset, token ID and
                    // both tokens are saved before the password hash that depends on the salt.
                    RequestFactory.cleanCache(RegisterActivity.this);
                    // 保存nUserId
                    UserInfo_SF_Util.setInt(RegisterActivity.this, R.string.GZTWOA_nUserId, response.Data.nUserID);// 用户ID
                    UserInfo_SF_Util.setString(RegisterActivity.this, R.string.GZTWOA_strSalt, response.Data.strSalt);// 盐
                    long serviceTime = response.Data.nTime;//服务器时间
                    long localTime = System.currentTimeMillis() / 1000; //手机时间
                    // Offset in seconds between server and device clocks; e.g. server nTime 1700
                    // and device time 1690 give 10, saved under GZTWOA_lTime.
                    long timeDif = serviceTime - localTime;
                    UserInfo_SF_Util.setLong(RegisterActivity.this, R.string.GZTWOA_lTime, timeDif); //服务器时间与手机时间之差
                    // 保存token
                    UserInfo_SF_Util.setInt(mContext, R.string.GZTWOA_nTokenId, response.Data.nTokenID);
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_strCoreToken, String.valueOf(response.Data.strCoreToken));
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_strToken, String.valueOf(response.Data.strToken));
                    // The saved password is MD5 of the salt followed by the trimmed field text,
                    // e.g. salt "ab" and password "pw" hash "abpw"; the field is read again, not
                    // registerParams.
                    String psw = Md5Encode.generatePassword(response.Data.strSalt + etPsw.getText().toString().trim());
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_strPsw, psw);
                    // 获取用户信息
                    String url = "https://api.example/MobileApi/User/getuserinfo";
                    // Profile request with no parameters, tagged with BindRegisterActivity's name;
                    // the progress dialog stays open until onSucess or onFail closes it.
                    requestGet = RequestFactory.sendRequest(mContext, url, ResultObj.class, null, succGet, errorGet);
                    requestGet.setTag(BindRegisterActivity.class.getName());
                    mQueue.add(requestGet);

                    ToastUtil.show(RegisterActivity.this, R.string.register_succ);
                } else {
                    // On failure the dialog is closed here; on success it is left open for the
                    // profile request that follows.
                    if (null != mDialogHelperNewInstance && null != mDialog) {
                        mDialogHelperNewInstance.cancelProgressDialog(mDialog);
                    }
                    ToastUtil.show(RegisterActivity.this, response.strError);
                }
            }
        };

        // 请求失败的监听器
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(RegisterActivity.this, R.string.error_network);
                if (null != mDialogHelperNewInstance && null != mDialog) {
                    mDialogHelperNewInstance.cancelProgressDialog(mDialog);
                }
            }
        };
    }

    @Override
    protected void initData() {
        array = getResources().getStringArray(R.array.political);
        // array is loaded from R.array.political and the request queue is created here.
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back, code and register buttons are handled; any other id is ignored.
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
     * 获取验证码网络请求
     */
    private void getVerCode() {
        String strPhone = etPhone.getText().toString().trim();

        if (TextUtils.isEmpty(strPhone)) {
            ToastUtil.show(this, getString(R.string.error_please_input) + getString(R.string.phone));
        } else {
            if (verParams == null) {
                verParams = new TreeMap<String, String>();
            }
            verParams.clear();
            verParams.put("strMobile", strPhone);
            // The time in whole seconds is sent as nTime and also appended to the phone for
            // strSafeCode, so both must use the same string; e.g. phone "123" and time "456" send
            // MD5 of "123456".
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            verParams.put("strSafeCode", Md5Encode.generatePassword(strPhone + time));
            verParams.put("strType", "register");
            verParams.put("nTime", time);
            // Cancelling by tag first drops any pending code request, so only the newest one can
            // reach verSuccListener.
            mQueue.cancelAll("verRequest");
            verRequest = RequestFactory.sendRequest(mContext, Config.getRequestUrl(this, "getmobilecode"), ResultObj.class, verParams, verSuccListener, errorListener);
            verRequest.setTag("verRequest");
            mQueue.add(verRequest);
            mDialogHelperNewInstance = new DialogHelperNewInstance();
            mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
        }
    }

    /**
     * 注册网络请求
     */
    private void register() {
        String strUserName = etUserName.getText().toString().trim();
        String strPhone = etPhone.getText().toString().trim();
        String strPsw = etPsw.getText().toString().trim();
        String strConfirmPsw = etConfirmPsw.getText().toString().trim();
        String strVercode = etVercode.getText().toString().trim();
        String strIDCard = etIDCard.getText().toString().trim();
        String strRealName = etRealName.getText().toString().trim();

        // Checks run in this order and only the first failure is shown; the two passwords must
        // match exactly after trimming.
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
        } else if (TextUtils.isEmpty(strIDCard)) {
            ToastUtil.show(this, getString(R.string.error_please_input) + getString(R.string.au_idcard));
        } else if (TextUtils.isEmpty(strRealName)) {
            ToastUtil.show(this, getString(R.string.error_please_input) + getString(R.string.realname));
        } else {
            if (registerParams == null) {
                registerParams = new TreeMap<String, String>();
            }
            registerParams.clear();
            registerParams.put("strNickName", strUserName);
            registerParams.put("strMobile", strPhone);
            // The password goes out as the trimmed text; the salted hash is made only after the
            // server returns the salt.
            registerParams.put("strPassWord", strPsw);
            registerParams.put("strMobileCode", strVercode);
            registerParams.put("strRealName", strRealName);
            registerParams.put("strIDCard", strIDCard);

            // Any pending registration is cancelled by tag before the new one is queued.
            mQueue.cancelAll("registerRequest");
            registerRequest = RequestFactory.sendRequest(mContext, "https://api.example/MobileApi/User/register", ResultObj.class, registerParams, registerSuccListener, errorListener);
            registerRequest.setTag("registerRequest");
            mQueue.add(registerRequest);
            mDialogHelperNewInstance = new DialogHelperNewInstance();
            mDialog = mDialogHelperNewInstance.showProgressDialog(mContext,
                    "", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back key and ibt_back open LoginActivity through the base helper instead of the
        // default back behaviour.
        startActivity(LoginActivity.class, true);
    }

    /**
     * Countdown that writes the remaining seconds on btVerCode and restores it when time runs out.
     */
    private class VerTimer extends CountDownTimer {

        public VerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // int plus String concatenates, e.g. 59400 ms left gives 59 followed by the seconds
            // label.
            btVerCode.setText(String.valueOf((int) (millisUntilFinished / 1000)
                    + getString(R.string.second)));
        }

        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button so a new code can be
            // requested.
            btVerCode.setText(R.string.get_vercode);
            btVerCode.setEnabled(true);

        }
    }

    @Override
    protected void setContentViewId() {
        setContentView(R.layout.simple_register_activity);
    }

    @Override
    public void onEventMainThread(Message msg) {
    }

    @Override
    public void onSucess(ResultObj response) {
        // On nFlag 1 the avatar and real name are kept in Smack's static fields, MainActivity is
        // started and the dialog opened by register is closed.
        if (response.nFlag == 1) {
            Smack.userHeadUrl = response.Data.strAvatar;
            Smack.userName = response.Data.strRealName;
            startActivity(MainActivity.class, true);
            if (null != mDialogHelperNewInstance && null != mDialog) {
                mDialogHelperNewInstance.cancelProgressDialog(mDialog);
            }
            ToastUtil.show(this, R.string.register_succ);
        } else {
            ToastUtil.show(mContext, response.strError);

        }
    }

    @Override
    public void onFail(VolleyError error) {
        // A failed profile request closes the dialog and shows the error's own text.
        if (null != mDialogHelperNewInstance && null != mDialog) {
            mDialogHelperNewInstance.cancelProgressDialog(mDialog);
        }
        ToastUtil.show(mContext, error.toString());
    }
}
