/*
 * Logs in to an existing account and binds a third-party identity to it through four chained
 * Volley requests, each started from the previous success listener: getsalt, login, getuserinfo
 * and thirdrelation. The salt step stores the user ID, salt and server time offset. The login step
 * stores the tokens and the salted password, and the user-info step sets Smack's name and avatar
 * before sending the bind request. A reply with nFlag other than 1 dismisses the progress dialog
 * and toasts strError, a transport error goes to onFail, and a successful bind opens MainActivity.
 */
package com.melneza.activity;

import android.os.Bundle;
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
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ResultObj;
import com.melneza.utils.ToastUtil;
import com.melneza.xmpp.Smack;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.Default_SP_Util;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.net.encryption.Md5Encode;
import com.lanvinex.gztwoa.ui.info.ModifyInfoFragment;

import java.util.TreeMap;

public class BindLoginActivity extends BaseActivity implements View.OnClickListener {

    View vBack, vExit;
    TextView title;
    /**
     * Trimmed typed password, read by login once the salt reply arrives.
     */
    private String strPsw;
    private String strUserName;
    private TreeMap<String, String> saltMap;
    /** 验证并获取salt */
    private HttpRequest4Zun1<ResultObj> saltRequest;
    private TreeMap<String, String> loginMap;
    /** 登录并获取nTokenID和strToken */
    private HttpRequest4Zun1<ResultObj> loginRequest;
    /** 绑定 */
    private HttpRequest4Zun1<ResultObj> bindRequest;
    /**
     * Salted password computed in login; it is saved to preferences only after the login reply
     * succeeds.
     */
    private String psw;

    ClearEditText et_account, et_psw;
    Button bt_login;

    /** 验证并获取salt成功 */
    private Response.Listener<ResultObj> saltSucc;
    /** 登录获取nTokenID和strToken成功 */
    private Response.Listener<ResultObj> loginSucc;
    /** 获取用户信息成功 */
    private Response.Listener<ResultObj> getUserInfoSucc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEventMainThread(Message msg) {

    }
    @Override
    protected void initViews() {
        vBack = findViewById(R.id.ibt_back);
        title = (TextView) findViewById(R.id.tv_topbar_title);
        et_account = (ClearEditText) findViewById(R.id.et_account);
        et_psw = (ClearEditText) findViewById(R.id.et_psw);
        bt_login = (Button) findViewById(R.id.bt_login);
    }

    @Override
    protected void setListener() {
        super.setListener();
        vBack.setOnClickListener(this);
        bt_login.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title.setText(getResources().getText(R.string.tv_bindlogin));
        getUserInfoSucc = new Response.Listener<ResultObj>() {

            @Override
            public void onResponse(ResultObj response) {
                // Success is nFlag == 1 here and in every other listener of this class.
                if (response.nFlag == 1) {
                    Smack.userHeadUrl = response.Data.strAvatar;
                    Smack.userName = response.Data.strRealName;
                    //绑定GZT账号
                    if (paramsGet == null) {
                        paramsGet = new TreeMap<String, String>();
                    }
                    // Cleared so no keys from an earlier attempt are sent.
                    paramsGet.clear();
                    String url ="https://app-backend.example/MobileApi/User/thirdrelation";
                    // nUserID is read back from preferences, where login stored it during the salt
                    // step.
                    paramsGet.put("nUserID", UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_nUserId) + "");
                    paramsGet.put("strThirdUserID", getIntent().getStringExtra("strThirdUserID"));
                    paramsGet.put("strThirdType", getIntent().getStringExtra("strThirdType"));
                    // Cancelling requests tagged pushRequest first leaves at most one bind request
                    // queued when the chain runs again.
                    mQueue.cancelAll("pushRequest");
                    // 启动绑定的请求
                    bindRequest = RequestFactory.sendRequest(mContext, url,
                            ResultObj.class, paramsGet, succGet, errorGet);
                    bindRequest.setTag("pushRequest");
                    mQueue.add(bindRequest);

                } else {
                    // mDialog is null until getSalt shows it, hence the null checks before
                    // cancelling.
                    if (null != mDialogHelperNewInstance && null != mDialog) {
                        mDialogHelperNewInstance.cancelProgressDialog(mDialog);
                    }
                    ToastUtil.show(mContext, response.strError);
                }
            }
        };
        saltSucc = new Response.Listener<ResultObj>() {

            @Override
            public void onResponse(ResultObj response) {
                if (response.nFlag == 1) {
                    // Continues the chain; login needs the salt, user ID and server time from this
                    // reply.
                    login(response);
                } else {
                    if (null != mDialogHelperNewInstance && null != mDialog) {
                        mDialogHelperNewInstance.cancelProgressDialog(mDialog);
                    }
                    ToastUtil.show(mContext, response.strError);
                }
            }
        };
        loginSucc = new Response.Listener<ResultObj>() {

            @Override
            public void onResponse(ResultObj response) {
                // 将账号保存至配置文件
                Default_SP_Util.putLoginName(mContext, et_account.getText()
                        .toString().trim());
                if (response.nFlag == 1) {
                    UserInfo_SF_Util.setInt(mContext, R.string.GZTWOA_nTokenId,
                            response.Data.nTokenID);
                    UserInfo_SF_Util.setString(mContext,
                            R.string.GZTWOA_strCoreToken,
                            String.valueOf(response.Data.strCoreToken));
                    UserInfo_SF_Util.setString(mContext,
                            R.string.GZTWOA_strToken,
                            String.valueOf(response.Data.strToken));
                    // psw is the salted value computed in login, not the typed password.
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_strPsw,
                            psw);
                    /*获取用户信息*/
                    String url = "https://app-backend.example/MobileApi/User/getuserinfo";
                    // Sent with no parameters and tagged with ModifyInfoFragment's class name.
                    requestGet = RequestFactory.sendRequest(mContext, url,
                            ResultObj.class, null, getUserInfoSucc, errorGet);
                    requestGet.setTag(ModifyInfoFragment.class.getName());
                    mQueue.add(requestGet);
                } else {
                    if (null != mDialogHelperNewInstance && null != mDialog) {
                        mDialogHelperNewInstance.cancelProgressDialog(mDialog);
                    }
                    ToastUtil.show(mContext, response.strError);
                }
            }
        };

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_back:
				// Closes this screen with the inherited transition and opens the login screen.
				this.finish();
				startActivity(LoginActivity.class, true);
                break;
            case R.id.bt_login:
                getSalt();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setContentViewId() {
        setContentView(R.layout.activity_bindlogin);
    }

    /**
     * 获取登录提交的参数nTokenID和strToken
     *
     *	 @param response
     */
    private void login(ResultObj response) {
        // Stored before building the login request because the later bind step reads nUserID from
        // preferences.
        UserInfo_SF_Util.setInt(this, R.string.GZTWOA_nUserId,
                response.Data.nUserID);
        UserInfo_SF_Util.setString(this, R.string.GZTWOA_strSalt,
                response.Data.strSalt);
        // 网络时间与本地时间相差，之后会根据差值跟本地时间进行统一
        long serviceTime = response.Data.nTime;
        long localTime = System.currentTimeMillis() / 1000;
        // The code treats nTime as seconds, like the local value; for example nTime 5000 against a
        // local 4990 stores an offset of 10.
        long timeDif = serviceTime - localTime;
        UserInfo_SF_Util.setLong(this, R.string.GZTWOA_lTime, timeDif);
        // 生成加密密码
        psw = Md5Encode
                .generatePassword(response.Data.strSalt + strPsw);
        String md5Psw = Md5Encode.generatePassword(psw
                + RequestFactory.getTime(this));

        if (loginMap == null) {
            loginMap = new TreeMap<String, String>();
        }
        loginMap.clear();
        loginMap.put("nUserID", String.valueOf(response.Data.nUserID));
        loginMap.put("strPassWord", md5Psw);
        String url = "https://app-backend.example/MobileApi/User/login";
        // Built with withoutEncryption, like the salt request, while the bind request uses
        // sendRequest.
        loginRequest = RequestFactory.withoutEncryption(this, url,
                ResultObj.class, loginMap, loginSucc, errorGet);
        loginRequest.setTag("loginRequest");
        mQueue.add(loginRequest);
    }

    /** 获取用户名和密码调获取salt的接口 */
    private void getSalt() {
        strUserName = et_account.getText().toString().trim();
        strPsw = et_psw.getText().toString().trim();
        // The username is checked before the password, so with both empty only the username hint
        // is shown; nothing is sent until both are non-empty after trimming.
        if (TextUtils.isEmpty(strUserName)) {
            ToastUtil.show(this, R.string.hint_username);

        } else if (TextUtils.isEmpty(strPsw)) {
            ToastUtil.show(this, R.string.hint_password);
        } else {
            RequestFactory.cleanCache(this);
            if (saltMap == null) {
                saltMap = new TreeMap<String, String>();
            }
            saltMap.clear();
            saltMap.put("strUserName", strUserName);
            String url = "https://app-backend.example/MobileApi/User/getsalt";
            saltRequest = RequestFactory.withoutEncryption(this, url,
                    ResultObj.class, saltMap, saltSucc, errorGet);
            mQueue.add(saltRequest);
			/*弹出进度条，提示用户*/
            mDialogHelperNewInstance = new DialogHelperNewInstance();
            mDialog = mDialogHelperNewInstance.showProgressDialog(mContext, "", null);
        }
    }
    @Override
    public void onSucess(ResultObj response) {
        // In this class only the bind request uses succGet; the dialog is cancelled whichever way
        // the flag goes.
        if (response.nFlag == 1) {
            // true finishes this screen, so back from MainActivity does not return to it.
            startActivity(MainActivity.class, true);
        } else {
            DialogHelper.getInstance(this)
                    .showDialog("登录失败", " " + response.strError);
        }
        if (null != mDialogHelperNewInstance && null != mDialog) {
            mDialogHelperNewInstance.cancelProgressDialog(mDialog);
        }

    }

    @Override
    public void onFail(VolleyError error) {
        // errorGet is shared by all four requests, so a transport failure at any step ends here
        // and shows the Volley error text.
        if (null != mDialogHelperNewInstance && null != mDialog) {
            mDialogHelperNewInstance.cancelProgressDialog(mDialog);
        }
        DialogHelper.getInstance(this)
                .showDialog("登录失败","onFail= " + error.toString());

    }
}
