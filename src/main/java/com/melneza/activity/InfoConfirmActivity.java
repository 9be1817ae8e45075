/*
 * Lets a user supply a real name, ID number, phone and SMS code, then submits them to finish
 * account setup. The name and ID fields start from intent extras, and a third extra, the code, is
 * sent with the confirmation without being shown. Requesting a code posts the phone with a
 * timestamp and a hash of both; on success it locks the button behind a 60-second countdown.
 * Confirming posts all the fields and, on success, saves the returned login id and token before
 * opening MainActivity. Each request carries a tag so that the loading dialog's cancel, a repeated
 * request and onDestroy can drop it from mQueue.
 */
package com.melneza.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.customview.ClearEditText;
import com.melneza.customview.LoadingDialog;
import com.melneza.customview.TopBar;
import com.melneza.model.ResultObj;
import com.melneza.utils.ToastUtil;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.encryption.Md5Encode;

import java.util.TreeMap;

/**
 * 功	能： “补充信息”验证界面
 */
public class InfoConfirmActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra keys read in initData: the prefilled real name, the code forwarded as strCode,
     * and the ID-card number.
     */
    public static final String EXTRA_REALNAME = "EXTRA_REALNAME";
    public static final String EXTRA_CODE = "EXTRA_CODE";
    public static final String EXTRA_ID = "EXTRA_ID";

    /**
     * Values from the launching intent; strCode has no field on screen and is only forwarded in
     * the confirmation request.
     */
    private String strRealName;
    private String strCode;
    private String strID;

    private ImageButton ibtBack;

    private EditText etName;
    private EditText etID;
    private ClearEditText etPhone;
    private ClearEditText etVer;
    private Button btGetVer;
    private Button btConfirm;

    private TreeMap<String,String> verParams;
    private TreeMap<String,String> confirmParams;
    /**
     * Set from the code response's nID when nFlag is 1.
     */
    private int nID;

    private Response.Listener<ResultObj> verSuccListener;
    private Response.Listener<ResultObj> confirmSuccListener;
    private Response.ErrorListener errorListener;
    private DialogInterface.OnCancelListener verCancelListener;
    private DialogInterface.OnCancelListener confirmCancelListener;

    private LoadingDialog loadingDialog;
    private HttpRequest4Zun1<ResultObj> verRequest;
    private HttpRequest4Zun1<ResultObj> confirmRequest;

    private String[] array;

    /**
     * Created on the first successful code request and reused, so each later success restarts the
     * same 60-second countdown.
     */
    private VerTimer verTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        ibtBack= (ImageButton) findViewById(R.id.ibt_back);
        ibtBack.setVisibility(View.GONE);
        TopBar.setTitle(this, "\ufffd\ufffd\u03e2\u0237\ufffd\ufffd");

        btGetVer= (Button) findViewById(R.id.bt_vercode);
        btConfirm= (Button) findViewById(R.id.bt_confirm);

        etName= (EditText) findViewById(R.id.et_realname);
        etID= (EditText) findViewById(R.id.et_id);
        etPhone= (ClearEditText) findViewById(R.id.et_phone);
        etVer= (ClearEditText) findViewById(R.id.et_vercode);

        // One dialog serves both requests; each send installs its own cancel listener before
        // showing it.
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Uses the buttons and loadingDialog, so it must run after initViews has found and created
     * them. It builds the listener objects that getVerCode and confirm pass to each request.
     */
    @Override
    protected void setListener() {
        btGetVer.setOnClickListener(this);
        btConfirm.setOnClickListener(this);

        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mQueue.cancelAll("confirmRequest");
            }
        });

        // These drop in-flight requests by tag when the user cancels the loading dialog; the tags
        // match those set in getVerCode and confirm.
        verCancelListener= new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mQueue.cancelAll("verRequest");
            }
        };

        confirmCancelListener= new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mQueue.cancelAll("confirmRequest");
            }
        };

        verSuccListener= new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                // nFlag 1 means the server accepted the request; any other value carries a message
                // in strError, which is shown instead.
                if(response.nFlag==1) {
                    nID= response.nID;
                    // Stays disabled until VerTimer.onFinish re-enables it, so no second code can
                    // be requested during the 60 s window (60*1000 ms, ticking every 1000 ms).
                    btGetVer.setEnabled(false);

                    if(verTimer==null) {
                        verTimer= new VerTimer(60*1000,1000);
                    }
                    verTimer.start();
                }
                else {
                    ToastUtil.show(InfoConfirmActivity.this,response.strError);
                }

                // Dismissed in both branches, so the dialog does not stay up after a reply.
                loadingDialog.dismiss();
            }
        };

        confirmSuccListener= new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                if(response.nFlag==1) {
                    // Persists the new session in user preferences before MainActivity opens.
                    UserInfo_SF_Util.setInt(InfoConfirmActivity.this,R.string.GZTWOA_nLoginId,response.nLoginId);
                    UserInfo_SF_Util.setString(InfoConfirmActivity.this,R.string.GZTWOA_strToken, response.strToken);
                    startActivity(MainActivity.class,true);
                    loadingDialog.dismiss();
                    ToastUtil.show(InfoConfirmActivity.this, "\ufffd\u1f7b\ufffd\u0279\ufffd");
                }
                else {
                    loadingDialog.dismiss();
                    ToastUtil.show(InfoConfirmActivity.this, response.strError);
                }
            }
        };

        // Shared by both requests: any Volley error shows the generic network message and closes
        // the dialog, leaving the form as it was.
        errorListener= new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(InfoConfirmActivity.this, R.string.error_network);
                loadingDialog.dismiss();
            }
        };
    }

    @Override
    protected void initData() {
        // A missing extra yields null; setText then shows an empty field, and confirm's empty
        // check asks the user to fill it.
        strRealName=getIntent().getStringExtra(EXTRA_REALNAME);
        strCode=getIntent().getStringExtra(EXTRA_CODE);
        strID=getIntent().getStringExtra(EXTRA_ID);

        etName.setText(strRealName);
        etID.setText(strID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_vercode:
                getVerCode();
                break;
            case R.id.bt_confirm:
                confirm();
                break;
        }
    }

    /**
     *获取验证码
     */
    private void getVerCode() {
        // Only the phone is required here; confirm checks the name and ID later.
        String strPhone=etPhone.getText().toString().trim();
        if(TextUtils.isEmpty(strPhone)) {
            ToastUtil.show(this,getString(R.string.error_please_input)+getString(R.string.phone));
            return;
        }

        // The map is reused across taps and cleared first, so no value from a previous request is
        // carried over.
        if(verParams==null) {
            verParams= new TreeMap<String,String>();
        }
        verParams.clear();
        verParams.put("strMobile", strPhone);
        // Time in whole seconds. The same string is appended to the phone for the hash in
        // strSafeCode and also sent as nTime. For example, phone 13800000000 at time 1000 hashes
        // the input 138000000001000.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        verParams.put("strSafeCode", Md5Encode.generatePassword(strPhone + time));
        verParams.put("strType", "register");
        verParams.put("nTime", time);

        // Cancels any earlier code request still queued, so only the latest reply updates the
        // button and timer.
        mQueue.cancelAll("verRequest");
        verRequest=new HttpRequest4Zun1<ResultObj>(Request.Method.POST, Config.getRequestUrl(this, "getmobilecode"), null,
                        verParams, ResultObj.class, verSuccListener, errorListener);
        verRequest.setTag("verRequest");
        mQueue.add(verRequest);

        loadingDialog.setMsg(getString(R.string.get_vercode)+getString(R.string.ing));
        // Replaces the previous cancel listener, so cancelling now drops only the code request.
        loadingDialog.setOnCancelListener(verCancelListener);
        loadingDialog.show();

    }

    /**
     * 验证信息
     */
    private void confirm() {
        // Fields are checked in the order name, ID, phone, code; the first empty one shows a
        // prompt and stops the submission. These locals shadow the fields of the same names, so
        // the user's edits are sent rather than the intent extras.
        String strRealName=etName.getText().toString().trim();
        if (TextUtils.isEmpty(strRealName)) {
            ToastUtil.show(this,getString(R.string.error_please_input)+getString(R.string.realname));
            return;
        }

        String strID=etID.getText().toString().trim();
        if (TextUtils.isEmpty(strID)) {
            ToastUtil.show(this,getString(R.string.error_please_input)+getString(R.string.idnum));
            return;
        }

        String strPhone=etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            ToastUtil.show(this,getString(R.string.error_please_input)+getString(R.string.phone));
            return;
        }

        String strVer=etVer.getText().toString().trim();
        if (TextUtils.isEmpty(strVer)) {
            ToastUtil.show(this,getString(R.string.error_please_input)+getString(R.string.vercode));
            return;
        }

        if(confirmParams==null) {
            confirmParams= new TreeMap<String,String>();
        }
        confirmParams.clear();
        // strCode comes from the launching intent and is sent unchanged alongside the user's
        // entries.
        confirmParams.put("strCode",strCode);
        confirmParams.put("strMobileCode",strVer);
        confirmParams.put("strMobile", strPhone);
        confirmParams.put("strRealName", strRealName);
        confirmParams.put("strIDCard", strID);

        confirmRequest=new HttpRequest4Zun1<ResultObj>(Request.Method.POST,Config.getRequestUrl(this, "sync_do"),null,
                    confirmParams, ResultObj.class, confirmSuccListener, errorListener);

        // The tag lets the cancel listener and onDestroy remove this request from mQueue.
        confirmRequest.setTag("confirmRequest");
        mQueue.add(confirmRequest);

        loadingDialog.setMsg("\ufffd\ufffd\u03e2\ufffd\u1f7b\ufffd\ufffd...");
        loadingDialog.setOnCancelListener(confirmCancelListener);
        loadingDialog.show();
    }

    @Override
    public void onSucess(ResultObj response) {}

    @Override
    public void onFail(VolleyError error) {}

    @Override
    protected void setContentViewId() {
        setContentView(R.layout.info_confirm_activity);
    }

    @Override
    protected void onDestroy() {
        // Cancels both tags so that neither success nor error listener runs after the activity is
        // destroyed.
        if(mQueue!=null) {
            mQueue.cancelAll("confirmRequest");
            mQueue.cancelAll("verRequest");
        }
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Message msg) {}

    private class VerTimer extends CountDownTimer {
        public VerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; 59500 ms remaining displays 59 because the int cast
            // truncates.
            btGetVer.setText((int)(millisUntilFinished/1000)+getString(R.string.second));
        }

        @Override
        public void onFinish() {
            // Restores the original label and lets the user request a new code.
            btGetVer.setText(R.string.get_vercode);
            btGetVer.setEnabled(true);
        }
    }
}
