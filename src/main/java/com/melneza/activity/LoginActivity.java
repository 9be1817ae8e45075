/*
 * Logs a user in through two chained requests and then opens the main screen. Tapping login checks
 * both fields, shows a progress dialog and posts the username to get a salt, user id and server
 * time. On that reply, login() hashes the password with the salt and then with a time value, and
 * posts it with the user id. An accepted login stores the tokens and the salted hash and then
 * requests user info. One progress dialog is shared by every step, and each failure path dismisses
 * it before showing an error.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.customview.ClearEditText;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelper;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ResultObj;
import com.melneza.utils.ToastUtil;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.Default_SP_Util;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.net.encryption.Md5Encode;
import com.lanvinex.gztwoa.ui.info.ModifyInfoFragment;

import java.util.TreeMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private ClearEditText etUserName;
	private ClearEditText etPsw;
	private Button btLogin;
	private Button btYouhuo;
	private Button btZhiyuan;
	TextView btRegister;//注册按钮
	TextView btFoget;//找回密码
	private String strUserName;
	private String strPsw;
	/**
	 * Salted hash of the password, set in login() and kept so that loginSucc can store it once the
	 * server accepts the login.
	 */
	private String psw;
	
	/**
	 * Created in initData and stopped in onDestroy. The salt, login and user-info requests all go
	 * through this queue.
	 */
	private RequestQueue mQueue = null;
	
	/**
	 * Created together with mDialog in getSalt. Every dismissal checks both for null, which covers
	 * a callback that arrives before any dialog was shown.
	 */
	private DialogHelperNewInstance mDialogHelperNewInstance = null;
	private CustomProgressDialog mDialog = null;
	/**
	 * Reused across taps and cleared before each fill, so parameters from an earlier attempt do
	 * not linger. A TreeMap keeps the parameters ordered by key.
	 */
	private TreeMap<String, String> saltMap;
	private HttpRequest4Zun1<ResultObj> saltRequest;
	private Response.Listener<ResultObj> saltSucc;
	
	private TreeMap<String, String> loginMap;
	private HttpRequest4Zun1<ResultObj> loginRequest;
	private Response.Listener<ResultObj> loginSucc;
	private Response.ErrorListener errorListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		etUserName = (ClearEditText) findViewById(R.id.et_username);
		etPsw = (ClearEditText) findViewById(R.id.et_psw);
		btLogin = (Button) findViewById(R.id.bt_login);
		btRegister=(TextView)findViewById(R.id.bt_register);
		btFoget=(TextView)findViewById(R.id.bt_forget);
		btYouhuo=(Button)findViewById(R.id.bt_youhuo);
		btZhiyuan=(Button)findViewById(R.id.bt_zhiyuan);
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		btLogin.setOnClickListener(this);
		btYouhuo.setOnClickListener(this);
		btZhiyuan.setOnClickListener(this);
		btRegister.setOnClickListener(this);
		btFoget.setOnClickListener(this);
		
		saltSucc = new Response.Listener<ResultObj>() {

			@Override
			public void onResponse(ResultObj response) {
				// A flag of 1 moves on to the login step and leaves the dialog open. Any other
				// flag ends the attempt and shows the server's error text.
				if(response.nFlag == 1){
					login(response); 
				}else {
					if (mDialogHelperNewInstance != null && mDialog != null) {
						mDialogHelperNewInstance.cancelProgressDialog(mDialog);
					}
					ToastUtil.show(LoginActivity.this, response.strError);
				}
			}
		};
		
		loginSucc = new Response.Listener<ResultObj>() {

			@Override
			public void onResponse(ResultObj response) {
				// The name is saved before the flag is checked, so it is prefilled next time even
				// if this login is rejected.
				Default_SP_Util.putLoginName(LoginActivity.this, etUserName.getText().toString().trim());
				if(response.nFlag == 1){
					UserInfo_SF_Util.setInt(LoginActivity.this,R.string.GZTWOA_nTokenId,response.Data.nTokenID);
					UserInfo_SF_Util.setString(LoginActivity.this,R.string.GZTWOA_strCoreToken, String.valueOf(response.Data.strCoreToken));
					UserInfo_SF_Util.setString(LoginActivity.this,R.string.GZTWOA_strToken, String.valueOf(response.Data.strToken));
					// Stores psw, the salted hash, rather than the typed password or the
					// time-mixed value that was sent.
					UserInfo_SF_Util.setString(LoginActivity.this,R.string.GZTWOA_strPsw, psw);  
					/*当四个都成功了 提前请求一下ui要用的数据*/
					String url = "https://backend.example/MobileApi/User/getuserinfo";
					requestGet = RequestFactory.sendRequest(LoginActivity.this, url, ResultObj.class, null, succGet, errorGet);
    				// This tag differs from "loginRequest", so the cancelAll in onDestroy does not
    				// cancel this request.
    				requestGet.setTag(ModifyInfoFragment.class.getName());
    				mQueue.add(requestGet);
				}else if(response.nFlag == 2){
					// Appending "" turns each value into a String, so a null field arrives in the
					// extras as the text "null".
					String strCode = response.strCode + "";
					String strRealName =response.strRealName+ "";
					String strID = response.strIDCard + "";
					Intent intent = new Intent(LoginActivity.this, InfoConfirmActivity.class);
					intent.putExtra(InfoConfirmActivity.EXTRA_CODE, strCode);
					intent.putExtra(InfoConfirmActivity.EXTRA_REALNAME, strRealName);
					intent.putExtra(InfoConfirmActivity.EXTRA_ID, strID);
					startActivity(intent, true);
				}else {
					if (mDialogHelperNewInstance != null && mDialog != null) {
						mDialogHelperNewInstance.cancelProgressDialog(mDialog);
					}
					ToastUtil.show(LoginActivity.this, response.strError);
				}
			}
		};
		
		errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialogHelperNewInstance != null && mDialog != null) {
					mDialogHelperNewInstance.cancelProgressDialog(mDialog);
				}
				ToastUtil.show(LoginActivity.this, R.string.error_network);
			}
		};
	}
	
	@Override
	protected void initData() {
		mQueue = Volley.newRequestQueue(this);
		etUserName.setText(Default_SP_Util.getLoginName(this));
        // Clears the isThird flag each time this screen initialises its data.
        UserInfo_SF_Util.setBoolean(mContext,R.string.GZTWOA_isThird,false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_login://登陆
				getSalt();
				break;
			case R.id.bt_register://注册
				startActivity(RegisterActivity.class,true);
				break;
			case R.id.bt_forget://密保
				startActivity(ForgetActivity.class,true);
				break;
			case R.id.bt_zhiyuan://志愿者
				DialogHelper.getInstance(mContext).showDialog("", "该功能还在开发中,敬请期待");
				break;
			case R.id.bt_youhuo://友活
				startActivity(YOUHUOLoginActivity.class, true);
				break;
		}		
	}
	
	/**
	 * Validates the input and starts the salt request. Both fields are trimmed first, so
	 * whitespace-only input counts as empty. Only the first empty field is reported.
	 */
	private void getSalt(){
		strUserName = etUserName.getText().toString().trim();
		strPsw = etPsw.getText().toString().trim();
		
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
					String url = "https://backend.example/MobileApi/User/getsalt";
					saltRequest = RequestFactory.withoutEncryption(this, url, ResultObj.class,
							saltMap, saltSucc, errorListener);
					mQueue.add(saltRequest);

					// A new helper is created for each attempt, and the dialog it returns is the
					// one that later callbacks dismiss.
					mDialogHelperNewInstance = new DialogHelperNewInstance();
					mDialog = mDialogHelperNewInstance.showProgressDialog(
							mContext, "", null);
					
		}
	}

	/**
	 * Second step, called only when the salt request returns flag 1. It saves the user id and
	 * salt, records the server clock offset, and posts the login.
	 */
	private void login(ResultObj response){
		UserInfo_SF_Util.setInt(this, R.string.GZTWOA_nUserId, response.Data.nUserID);
		UserInfo_SF_Util.setString(this, R.string.GZTWOA_strSalt, response.Data.strSalt);
		long serviceTime = response.Data.nTime;
		long lTime = (System.currentTimeMillis() / 1000);
		// Offset in seconds between server and device. For example, a server time of 1000 and a
		// device time of 990 give an lTime of 10.
		lTime = serviceTime - lTime ;
		UserInfo_SF_Util.setLong(this,R.string.GZTWOA_lTime,lTime);

		// The salt is placed in front of the typed password before it is passed to
		// Md5Encode.generatePassword.
		psw = Md5Encode.generatePassword(response.Data.strSalt + strPsw);
		// The stored hash is hashed again together with the value from RequestFactory.getTime, and
		// only this second result is sent.
		String strPassWord = Md5Encode.generatePassword(psw + RequestFactory.getTime(this));
		
		if (loginMap == null) {
			loginMap = new TreeMap<String, String>();
		}
		loginMap.clear();
		loginMap.put("nUserID", String.valueOf(response.Data.nUserID));
		loginMap.put("strPassWord", strPassWord);
		String url = "https://backend.example/MobileApi/User/login";
		loginRequest = RequestFactory.withoutEncryption(this, url, ResultObj.class,
				loginMap, loginSucc, errorListener);
		// This tag is what lets onDestroy cancel the login request if the screen closes while it
		// is in flight.
		loginRequest.setTag("loginRequest");
		mQueue.add(loginRequest);
	}
	
	@Override
	protected void onDestroy() {
		// Only the tagged login request is cancelled. Stopping the queue then ends its processing
		// for this activity.
		mQueue.cancelAll("loginRequest");
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.login_activity);
	}

	@Override
	public void onEventMainThread(Message message) {
		// This screen ignores messages delivered to this handler.
		return;
	}

	@Override
	public void onSucess(ResultObj response) {
		if(response.nFlag == 1){
			GZTWOAApplication.initConfigDBName();
			XMPPConversation2.loadConversations(this);
			ConversationListFragment.getInstance(null);
			MyActionFragment.getInstance(null);
			
			Smack.userHeadUrl = response.Data.strAvatar;
			Smack.userName = response.Data.strRealName;
			if (mDialogHelperNewInstance != null && mDialog != null) {
				mDialogHelperNewInstance.cancelProgressDialog(mDialog);
			}			
			startActivity(MainActivity.class, true);

		}else{
			if (mDialogHelperNewInstance != null && mDialog != null) {
				mDialogHelperNewInstance.cancelProgressDialog(mDialog);
			}
			ToastUtil.show(this, response.strError);
		}
	}
	
	@Override
	public void onFail(VolleyError error) {
		// A network failure dismisses the dialog and shows a generic network error instead of any
		// server text.
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
		ToastUtil.show(this, R.string.error_network);
	}

}
