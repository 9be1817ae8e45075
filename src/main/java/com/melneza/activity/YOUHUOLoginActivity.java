/*
 * Logs a user in with a third-party account in two chained steps. Clicking login posts the trimmed
 * email and password to the auth endpoint on a private Volley queue; suc unescapes the reply with
 * decode, parses it with Gson, and when error is "0" sends the returned userid, a fixed type and
 * an MD5-derived key to locallogin on the shared mQueue. onSucess handles a ResultObj reply by
 * storing tokens and ids in shared preferences and requesting user info, or by opening
 * BindActivity when a Third record is present. getUserInfoSucc copies avatar and name into Smack
 * and opens MainActivity.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.melneza.R;
import com.melneza.customview.ClearEditText;
import com.melneza.dialog.DialogHelper;
import com.melneza.model.ResultObj;
import com.melneza.xmpp.Smack;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.net.encryption.Md5Encode;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class YOUHUOLoginActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * These names are parameter keys for the locallogin request; strThirdUserID and strThirdType
	 * also key the extras handed to BindActivity.
	 */
	public static final String strKey = "strKey";
	public static final String strThirdType = "strThirdType";
	public static final String strThirdUserID = "strThirdUserID";
	View vBack;
	TextView title;
	ClearEditText et_account;
	ClearEditText et_psw;
	Button bt_login;
	/**
	 * Owned by this activity: created in initData and stopped in onDestroy; only the auth POST
	 * goes through it, while follow-up requests use the inherited mQueue.
	 */
	RequestQueue loginQueue;
	/**
	 * Built once in initData and reused on every click; getParams reads the fields when Volley
	 * sends it, so the current text is posted.
	 */
	StringRequest stringRequest;
	Response.Listener<String> suc;
	Response.ErrorListener fail;
	private HttpRequest4Zun1<ResultObj> getUserInfoRequest;
	private Response.Listener<ResultObj> getUserInfoSucc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
		// The third-party flag is set before any login happens; onSucess sets it again after a
		// successful locallogin.
		UserInfo_SF_Util.setBoolean(mContext, R.string.GZTWOA_isThird, true);
		title.setText(getResources().getText(R.string.tv_youhuologin));
		loginQueue = Volley.newRequestQueue(mContext);

		suc = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					ResultObj resultObj = gson
							.fromJson(decode(response), ResultObj.class);
					//error字符串为0时代表登陆成功，非0则登陆失败。
					if (resultObj.error.equals("0")) {
						// paramsGet is inherited and may be null or still hold entries from an
						// earlier call, so it is created or emptied before the three locallogin
						// parameters go in.
						if (paramsGet == null)
							paramsGet = new TreeMap<String, String>();
						paramsGet.clear();
						paramsGet.put(strThirdUserID, resultObj.userid);
						paramsGet.put(strThirdType, "ufun");
						// key is the MD5 of userid followed by "ufun"; the preference stores the
						// MD5 of that key, hashed a second time, while the request carries key
						// itself.
						String key = Md5Encode.returnEncodeByMde(resultObj.userid
								+ "ufun");
						UserInfo_SF_Util.setString(mContext,
								R.string.GZTWOA_strThirdKey,
								Md5Encode.returnEncodeByMde(key));
						paramsGet.put(strKey, key);
						// Cancelling every pushRequest-tagged request first means a repeated login
						// does not leave an older locallogin call running next to the new one.
						mQueue.cancelAll("pushRequest");
						requestGet = RequestFactory
								.sendRequest(
										mContext,
										"https://api.example/MobileApi/User/locallogin",
										ResultObj.class, paramsGet, succGet,
										errorGet);
						requestGet.setTag("pushRequest");
						mQueue.add(requestGet);
					} else {
						DialogHelper.getInstance(mContext).showDialog("登陆失败",
								"error= " + decode(response));
					}
				} catch (Exception e) {
					// Reached on a Gson parse failure or when the parsed object or its error field
					// is null, since equals is then called on null; the dialog shows the exception
					// text.
					DialogHelper.getInstance(mContext).showDialog("登陆失败",
							"error= " + e);
				} finally {
					// Runs after either branch or an exception, so the progress dialog is
					// dismissed whatever the outcome; the null checks cover a reply arriving when
					// no dialog was shown.
					if (mDialogHelperNewInstance != null && mDialog != null) {
						mDialogHelperNewInstance.cancelProgressDialog(mDialog);
					}
				}

			}
		};
		fail = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				DialogHelper.getInstance(mContext).showDialog("登陆失败",
						"error= " + decode(error.toString()));
				if (mDialogHelperNewInstance != null && mDialog != null) {
					mDialogHelperNewInstance.cancelProgressDialog(mDialog);
				}
			}
		};

		stringRequest = new StringRequest(
				Request.Method.POST,
				"https://auth.example/member/login",
				suc,
				fail) {
			// Volley calls this while building the POST body, so empty fields are already rejected
			// in onClick before it can run.
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();

				map.put("email", et_account.getText().toString().trim());
				map.put("password", et_psw.getText().toString().trim());

				return map;
			};
		};

		getUserInfoSucc = new Response.Listener<ResultObj>() {

			@Override
			public void onResponse(ResultObj response) {
				// nFlag 1 marks success; only then are avatar and name copied into Smack's static
				// fields, the user id saved and MainActivity started.
				if (response.nFlag == 1) {
					Smack.userHeadUrl = response.Data.strAvatar;
					Smack.userName = response.Data.strRealName;
					if (mDialogHelperNewInstance != null && mDialog != null) {
						mDialogHelperNewInstance.cancelProgressDialog(mDialog);
					}
					UserInfo_SF_Util.setInt(mContext,
							R.string.GZTWOA_nUserId,
							response.Data.nUserID);
					startActivity(MainActivity.class, true);
				} else {
					DialogHelper.getInstance(mContext).showDialog("提示",
							response.strError);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// Both fields are trimmed first, so whitespace-only input counts as empty and nothing
			// is sent.
			if (et_account.getText().toString().trim().equals("")
					| et_psw.getText().toString().trim().equals("")) {
				DialogHelper.getInstance(this).showDialog("提示", "不能为空");
				return;
			}
			// Volley delivers replies on the main thread after onClick returns, so mDialog is
			// assigned before any listener checks it.
			loginQueue.add(stringRequest);
			mDialog = mDialogHelperNewInstance.showProgressDialog(mContext,
					getString(R.string.logining), null);
			break;
		case R.id.ibt_back:
			finish();
			startActivity(LoginActivity.class, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the private queue's dispatchers.
		loginQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_youhuologin);
	}

	@Override
	public void onEventMainThread(Message msg) {

	}

	@Override
	public void onSucess(ResultObj response) {
		// Data and Third are checked independently, so one reply can both store credentials and
		// open BindActivity.
		if (response.nFlag == 1) {
			if (response.Data != null) {
				UserInfo_SF_Util.setInt(mContext, R.string.GZTWOA_nTokenId,
						response.Data.nTokenID);
				UserInfo_SF_Util.setString(mContext,
						R.string.GZTWOA_strCoreToken,
						String.valueOf(response.Data.strCoreToken));
				UserInfo_SF_Util.setString(mContext,
						R.string.GZTWOA_strToken,
						String.valueOf(response.Data.strToken));
				UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_strKey,
						response.Data.strKey);
				UserInfo_SF_Util.setInt(mContext,
						R.string.GZTWOA_nUserId,
						response.Data.nUserID);
				UserInfo_SF_Util.setBoolean(mContext, R.string.GZTWOA_isThird,
						true);
				// Sent with no parameters; its reply goes to getUserInfoSucc, failures to
				// errorGet.
				String url = "https://api.example/MobileApi/User/getuserinfo";
				getUserInfoRequest = RequestFactory.sendRequest(mContext, url,
						ResultObj.class, null, getUserInfoSucc, errorGet);
				mQueue.add(getUserInfoRequest);
			}
			if (response.Third != null) {
				Intent intent = new Intent(mContext, BindActivity.class);
				intent.putExtra(strThirdUserID, response.Third.strThirdUserID);
				intent.putExtra(strThirdType, response.Third.strThirdType);
				startActivity(intent, true);
			}
		} else {
			DialogHelper.getInstance(this).showDialog("登录失败",
					" " + response.strError);
		}
	}

	@Override
	public void onFail(VolleyError error) {
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
		DialogHelper.getInstance(this).showDialog("登陆失败",
				"onFail= " + error.toString());
	}

	/**
	 * Wraps the char-array decoder and returns the input unchanged if it throws, including a null
	 * input, which comes back as null; for example "a\\nb" becomes "a", a newline, "b".
	 */
	public static String decode(String in) {
		String out;
		try {
			out = decode(in.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			return in;
		}
		return out;
	}

	// Unescapes \\uXXXX, \\n, \\r, \\t and \\f sequences; other escapes are kept as written.
	@SuppressWarnings({ "fallthrough", "null" })
	private static String decode(char in[]) throws Exception {

		// The output can never outgrow the input: each escape writes at most as many characters as
		// it consumes, so j never passes i.
		char out[] = new char[in.length];
		int i = 0;
		int j = 0;
		while (i < in.length) {
			char e = in[i++];
			if (e == '\\') {
				// A backslash as the last character has nothing to escape and is copied as is by
				// the else branch below.
				if (in.length > i) {
					e = in[i++];
					if (e != 'u') {
						switch (e) {
						case 110: // 'n'
							e = '\n';
							break;

						case 114: // 'r'
							e = '\r';
							break;

						case 116: // 't'
							e = '\t';
							break;

						case 102: // 'f'
							e = '\f';
							break;

						default:
							out[j++] = '\\';
							out[j++] = e;
							continue;
						}
						out[j++] = e;
					} else if (in.length > i + 4) {
						int data = 0;
						boolean flag = true;
						int k = 0;
						// Reads exactly four characters, shifting in one hex digit each; for
						// "0041" data goes 0, 0, 4, 65, giving 'A'.
						do {
							if (k >= 4)
								break;
							e = in[i++];
							switch (e) {
							case 48: // '0'
							case 49: // '1'
							case 50: // '2'
							case 51: // '3'
							case 52: // '4'
							case 53: // '5'
							case 54: // '6'
							case 55: // '7'
							case 56: // '8'
							case 57: // '9'
								data = (data << 4) + e - 48;
								break;

							case 65: // 'A'
							case 66: // 'B'
							case 67: // 'C'
							case 68: // 'D'
							case 69: // 'E'
							case 70: // 'F'
								data = (data << 4) + 10 + e - 65;
								break;

							case 97: // 'a'
							case 98: // 'b'
							case 99: // 'c'
							case 100: // 'd'
							case 101: // 'e'
							case 102: // 'f'
								data = (data << 4) + 10 + e - 97;
								break;

							// A non-hex character clears flag, but the loop still reads all four
							// characters before the result is checked.
							default:
								flag = false;
								break;
							}
							k++;
						} while (true);
						if (flag) {
							out[j++] = (char) data;
						} else {
							i -= 4;
							out[j++] = '\\';
							out[j++] = 'u';
							out[j++] = in[i++];
						}
					} else {
						out[j++] = '\\';
						out[j++] = 'u';
					}
				} else {
					out[j++] = '\\';
				}
			} else {
				out[j++] = e;
			}
		}
		// Only the first j slots hold output; the rest of the buffer is unused.
		return new String(out, 0, j);
	}

}
