/*
 * Shows an editable form of the user's profile, fills it from the values UserInfo_SF_Util keeps in
 * shared preferences, and sends the changes to the server with Volley. onCreateView builds the
 * views and the response listeners; onActivityCreated then loads the stored values and creates the
 * request queue. Nation and education are picked in OneLevelChoiceActivity, and native place and
 * area in AreaChoiceActivity; onActivityResult puts each chosen name in a TextView and its ID in a
 * matching int field. post() checks the form and sends it. When the reply has nFlag 1, the same
 * preference keys are overwritten and the activity closes.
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
import com.melneza.model.Area;
import com.melneza.model.OneLevel;
import com.melneza.model.ResultObj;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.common.AreaChoiceActivity;
import com.lanvinex.gztwoa.ui.common.OneLevelChoiceActivity;
import com.lanvinex.gztwoa.util.ToastUtil;
import com.melneza.customview.ClearEditText;
import com.lanvinex.gztwoa.widget.LoadingDialog;

import java.util.TreeMap;

/**
 * The view fields, the chosen IDs and the listeners are shared state: the listeners and post()
 * read whatever the views and ID fields hold when they run.
 */
public class ModifyInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each picker gets its own request code so onActivityResult can send the result to the right
     * field. The values only need to be distinct from each other.
     */
    private static final int REQUEST_CODE_NATION = 111;
    private static final int REQUEST_CODE_NATIVE = 112;
    private static final int REQUEST_CODE_EDU = 115;
    private static final int REQUEST_CODE_AREA = 114;

    private Button btPost;
    private ImageButton ibtBack;
    private TextView tvNation, tvEdu, tvNative, tvArea, tvRealNameKey, tvIDKey;
    private ClearEditText etRealName, etNickName, etAddress, etCompany, etVocation, etID;
    private View viewNation, viewEdu, viewNative, viewArea;

    /**
     * IDs of the current choices, loaded from preferences in initData and replaced by picker
     * results; post() treats 0 as "not chosen" for nation, education and native place.
     */
    private int nNationID, nEduID, nNativeID, nAreaID;

    /**
     * Created in initData and stopped in onDestroy; stays null until initData runs.
     */
    private RequestQueue mQueue = null;

    private HttpRequest4Zun1<ResultObj> requestPost;
    private HttpRequest4Zun1<ResultObj> requestGet;
    /**
     * Reused across submissions and cleared before each use, so no entry from an earlier attempt
     * is sent again.
     */
    private TreeMap<String, String> paramsPost, paramsGet;
    private Response.Listener<ResultObj> succGet, succPost;
    private Response.ErrorListener errorGet, errorPost;

    /**
     * Shown when a request is queued and dismissed by every success and error listener.
     */
    private LoadingDialog loadingDialog;

    /**
     * Factory that attaches the arguments bundle with setArguments, so Android keeps it when it
     * recreates the fragment.
     */
    public static ModifyInfoFragment getInstance(Bundle args) {
        ModifyInfoFragment fg = new ModifyInfoFragment();
        fg.setArguments(args);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is stored in contentView before initViews runs, because the lookups there
        // need the inflated layout.
        contentView = inflater.inflate(R.layout.modify_info_fragment, null);
        initViews();
        return contentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loading happens here, after onCreateView, because initData writes into views that
        // initViews has already bound.
        initData();
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_topbar_title)).setText("\ufffd\u07b8\u0138\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

        ibtBack = (ImageButton) findViewById(R.id.ibt_back);
        btPost = (Button) findViewById(R.id.bt_post);

        viewNation = findViewById(R.id.item_nation);
        viewEdu = findViewById(R.id.item_education);
        viewNative = findViewById(R.id.item_native);
        viewArea = findViewById(R.id.item_area);

        tvNation = (TextView) findViewById(R.id.tv_value_nation);
        tvEdu = (TextView) findViewById(R.id.tv_value_education);
        tvNative = (TextView) findViewById(R.id.tv_value_native);
        tvArea = (TextView) findViewById(R.id.tv_value_area);

        tvRealNameKey = (TextView) findViewById(R.id.tv_key_realname);
        tvIDKey = (TextView) findViewById(R.id.tv_key_idnum);

        etRealName = (ClearEditText) findViewById(R.id.et_value_realname);
        etNickName = (ClearEditText) findViewById(R.id.et_value_nickname);
        etID = (ClearEditText) findViewById(R.id.et_value_idnum);
        etAddress = (ClearEditText) findViewById(R.id.et_value_address);
        etCompany = (ClearEditText) findViewById(R.id.et_value_company);
        etVocation = (ClearEditText) findViewById(R.id.et_value_vocation);

        loadingDialog = new LoadingDialog(mContext);
        // Not cancelable, so the dialog stays up until a response or error listener dismisses it.
        loadingDialog.setCancelable(false);
        // Runs last, so every view field is bound before listeners are attached to it.
        setListener();
    }

    @Override
    protected void setListener() {
        btPost.setOnClickListener(this);
        viewNation.setOnClickListener(this);
        viewEdu.setOnClickListener(this);
        viewNative.setOnClickListener(this);
        viewArea.setOnClickListener(this);
        ibtBack.setOnClickListener(this);
        succGet = new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                if (response.nFlag == 1) {
                    tvEdu.setText("");
                    tvArea.setText("");
                    tvNation.setText("");
                    tvNative.setText("");
                    nEduID = 0;
                    nAreaID = 0;
                    nNationID = 0;
                    nNativeID = 0;
                    etAddress.setText("");
                    etCompany.setText("");
                    etID.setText("");
                    etVocation.setText("");
                } else {
                    ToastUtil.show(mContext, response.strError);
                }
                loadingDialog.dismiss();
            }
        };
        errorGet = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\u7cbb\ufffd\ufffd\ufffd\ufffd!");
                loadingDialog.dismiss();
            }
        };
        // Handles the reply to post(). With nFlag 1 it mirrors the form into preferences and
        // closes the screen; any other flag shows the server's strError and leaves the form as it
        // is.
        succPost = new Response.Listener<ResultObj>() {
            @Override
            public void onResponse(ResultObj response) {
                if (response.nFlag == 1) {
                    // Real name and ID number are only stored while they were still editable
                    if (etRealName.isEnabled()) {
                        UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strRealName, etRealName.getText().toString().trim());
                    }
                    if (etID.isEnabled()) {
                        UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strIdNum, etID.getText().toString().trim());
                    }
                    // Names are read back from the TextViews, which onActivityResult fills, so
                    // what is saved matches the IDs saved below.
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strNationlity, tvNation.getText().toString().trim());
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strEducation, tvEdu.getText().toString().trim());
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strHometown, tvNative.getText().toString().trim());
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strArea, tvArea.getText().toString().trim());
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strAddress, etAddress.getText().toString().trim());
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strUnit, etCompany.getText().toString().trim());
                    UserInfo_SF_Util.setString(mContext, R.string.GZTWOA_USER_strProfession, etVocation.getText().toString().trim());
                    // IDs are saved next to their names so the next initData restores both the
                    // label and the selection.
                    UserInfo_SF_Util.setInt(mContext, R.string.GZTWOA_USER_nAreaId, nAreaID);
                    UserInfo_SF_Util.setInt(mContext, R.string.GZTWOA_USER_nEducationId, nEduID);
                    UserInfo_SF_Util.setInt(mContext, R.string.GZTWOA_USER_nNationlityId, nNationID);
                    UserInfo_SF_Util.setInt(mContext, R.string.GZTWOA_USER_nHometown, nNativeID);
                    ToastUtil.show(mContext, "\ufffd\u07b8\u0133\u0279\ufffd!");
                    // Finishing happens before the dismiss below; the dismiss still runs in the
                    // same call.
                    getActivity().finish();
                } else {
                    ToastUtil.show(mContext, response.strError);
                }
                // Dismissed on both branches, since the dialog cannot be cancelled by the user.
                loadingDialog.dismiss();
            }
        };
        // A network or parse failure only shows a message; nothing is saved and the form keeps its
        // input, so the user can submit again.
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
        // The queue is built from mContext here, so it exists before any click can reach post().
        mQueue = Volley.newRequestQueue(mContext);
        // Appending "" makes each stored value a String before it is set as the text.
        etRealName.setText(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strRealName) + "");
        etNickName.setText(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strNickName) + "");
        etID.setText(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strIdNum) + "");
        tvNation.setText(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strNationlity) + "");
        tvEdu.setText(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strEducation) + "");
        tvNative.setText(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strHometown) + "");
        tvArea.setText(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strArea) + "");
        etAddress.setText(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strAddress) + "");
        etCompany.setText(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strUnit) + "");
        etVocation.setText(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strProfession) + "");

        // Restored IDs let a form that was saved before pass post()'s checks without reopening the
        // pickers.
        nAreaID = UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_USER_nAreaId);
        nEduID = UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_USER_nEducationId);
        nNationID = UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_USER_nNationlityId);
        nNativeID = UserInfo_SF_Util.getInt(mContext, R.string.GZTWOA_USER_nHometown);
        // Once set, real name and ID number are locked and shown greyed out
        if ("".equals(etRealName.getText().toString())) {
            etRealName.setEnabled(true);
        } else {
            etRealName.setEnabled(false);
            etRealName.setFocusable(false);
            tvRealNameKey.setTextColor(mContext.getResources().getColor(R.color.text_color_grey));
            etRealName.setTextColor(mContext.getResources().getColor(R.color.text_color_grey));
        }

        // Both lock checks test for an exactly empty string, so text made only of spaces counts as
        // set and locks the field, while post() trims before checking.
        if ("".equals(etID.getText().toString())) {
            etID.setEnabled(true);
        } else {
            etID.setEnabled(false);
            etID.setFocusable(false);
            tvIDKey.setTextColor(mContext.getResources().getColor(R.color.text_color_grey));
            etID.setTextColor(mContext.getResources().getColor(R.color.text_color_grey));
        }

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without saving; the four item rows open pickers seeded with the
        // current ID; the post button validates and sends.
        switch (v.getId()) {
            case R.id.ibt_back:
                getActivity().finish();
                break;
            case R.id.item_nation:
                // The string picks which category table the one-level chooser lists.
                starOneLevelChoiceActivity("dztyz_category_national", nNationID, getString(R.string.nation), REQUEST_CODE_NATION);
                break;

            case R.id.item_education:
                starOneLevelChoiceActivity("dztyz_category_degree", nEduID, getString(R.string.education), REQUEST_CODE_EDU);
                break;

            case R.id.item_native:
                // Native place asks AreaChoiceActivity for level 2 while the residence area below
                // asks for level 3, so the two pickers stop at different depths.
                starAreaChoiceActivity(AreaChoiceActivity.EXTRA_AREA_LEVEL_2, nNativeID, getString(R.string.native_place), REQUEST_CODE_NATIVE);
                break;
            case R.id.item_area:
                starAreaChoiceActivity(AreaChoiceActivity.EXTRA_AREA_LEVEL_3, nAreaID, getString(R.string.area), REQUEST_CODE_AREA);
                break;
            case R.id.bt_post:
                post();
                break;
        }
    }

    /**
     * Passes the category table name, the selected ID (0 if none) and the title; the choice comes
     * back through onActivityResult under nRequestCode.
     */
    private void starOneLevelChoiceActivity(String tableName, int nSelectedID, String title, int nRequestCode) {
        Intent intent = new Intent(mContext, OneLevelChoiceActivity.class);
        intent.putExtra("TABLE_NAME", tableName);
        intent.putExtra("OneLevel_selected", nSelectedID);
        intent.putExtra("TITLE", title);
        startActivityForResult(intent, nRequestCode);
    }

    /**
     * Same pattern as the one-level picker, plus the area level; the result arrives under the
     * "area_result" extra.
     */
    private void starAreaChoiceActivity(int nLevel, int nSelectedID, String title, int nRequestCode) {
        Intent intent = new Intent(mContext, AreaChoiceActivity.class);
        intent.putExtra("area_selected", nSelectedID);
        intent.putExtra("TITLE", title);
        intent.putExtra("area_level", nLevel);
        startActivityForResult(intent, nRequestCode);
    }

    private void get() {
        if (paramsGet == null) {
            paramsGet = new TreeMap<String, String>();
        }
        paramsGet.clear();
        requestGet = RequestFactory.sendRequest(mContext, "url", ResultObj.class, paramsGet, succGet, errorGet);
        requestGet.setTag(ModifyInfoFragment.class.getName());
        mQueue.add(requestGet);
        loadingDialog.show();
    }

    private void post() {
        String strAddress = etAddress.getText().toString().trim();
        String strCompany = etCompany.getText().toString().trim();
        String strVocation = etVocation.getText().toString().trim();
        String strNickName = etNickName.getText().toString().trim();

        String strRealName = etRealName.getText().toString().trim();
        String strID = etID.getText().toString().trim();

        // Checks run in order and stop at the first failure, showing one message and sending
        // nothing. For example, with the real name filled and the nickname blank, only the
        // nickname message appears.
        if (TextUtils.isEmpty(strRealName)) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\u0434\ufffd\ufffd\u02b5\ufffd\ufffd\ufffd\ufffd");
        } else if (TextUtils.isEmpty(strNickName)) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\u0434\ufffd\u01f3\ufffd");
        } else if (TextUtils.isEmpty(strID)) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\u0434\ufffd\ufffd\ufffd\u05a4");
        } else if (nNationID == 0) {
            ToastUtil.show(mContext, "\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        } else if (nEduID == 0) {
            ToastUtil.show(mContext, "\ufffd\ufffd\u0461\ufffd\ufffd\u0467\ufffd\ufffd");
        } else if (nNativeID == 0) {
            ToastUtil.show(mContext, "\ufffd\ufffd\u0461\ufffd\ud9b2\udfb9\ufffd");
        } else if (TextUtils.isEmpty(strAddress)) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\u0434\ufffd\ufffd\u05b7");
        } else if (TextUtils.isEmpty(strCompany)) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\u0434\ufffd\ufffd\u03bb");
        } else if (TextUtils.isEmpty(strVocation)) {
            ToastUtil.show(mContext, "\ufffd\ufffd\ufffd\ufffd\u0434\u05b0\u04b5");
        } else {
            // A TreeMap holds the parameters with keys in sorted string order; the real name and
            // ID are sent even when locked, using the loaded values.
            if (paramsPost == null) {
                paramsPost = new TreeMap<String, String>();
            }
            paramsPost.clear();
            paramsPost.put("strRealName", strRealName);
            paramsPost.put("strNickName", strNickName);
            paramsPost.put("strIDCard", strID);
            paramsPost.put("strPosition", strVocation);
            paramsPost.put("strAddress", strAddress);
            paramsPost.put("strWorkUnit", strCompany);
            // IDs go out as decimal strings; for example, nEduID 5 becomes "5".
            paramsPost.put("nAreaID", String.valueOf(nAreaID));
            paramsPost.put("nDegreeID", String.valueOf(nEduID));
            paramsPost.put("nNationalityID", String.valueOf(nNationID));
            paramsPost.put("nHomeTownID", String.valueOf(nNativeID));
            String url = "https://backend.example/MobileApi/User/edituserinfo";
            requestPost = RequestFactory.sendRequest(mContext, url, ResultObj.class, paramsPost, succPost, errorPost);
            // The class-name tag lets onDestroy cancel this request if the fragment goes away
            // before the reply.
            requestPost.setTag(ModifyInfoFragment.class.getName());
            mQueue.add(requestPost);
            // The dialog is shown after queuing; succPost or errorPost dismisses it.
            loadingDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch runs only for RESULT_OK, so backing out of a picker keeps the previous name
        // and ID. A null result is also ignored.
        if (requestCode == REQUEST_CODE_NATION && resultCode == Activity.RESULT_OK) {
            OneLevel result = (OneLevel) data.getSerializableExtra("OneLevel_result");
            if (result != null) {
                tvNation.setText(result.getName());
                nNationID = result.getId();
            }
        }
        if (requestCode == REQUEST_CODE_EDU && resultCode == Activity.RESULT_OK) {
            OneLevel result = (OneLevel) data.getSerializableExtra("OneLevel_result");
            if (result != null) {
                tvEdu.setText(result.getName());
                nEduID = result.getId();
            }
        }

        if (requestCode == REQUEST_CODE_NATIVE && resultCode == Activity.RESULT_OK) {
            // Both area pickers return an Area under the same key; only the request code tells
            // native place from residence area.
            Area result = (Area) data.getSerializableExtra("area_result");
            if (result != null) {
                tvNative.setText(result.getName());
                nNativeID = result.getId();
            }
        }

        if (requestCode == REQUEST_CODE_AREA && resultCode == Activity.RESULT_OK) {
            Area result = (Area) data.getSerializableExtra("area_result");
            if (result != null) {
                tvArea.setText(result.getName());
                nAreaID = result.getId();
            }
        }
        // The superclass is called after this fragment has handled its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Pending requests tagged with this class are cancelled, so their listeners do not run
        // against a destroyed view; the null check covers a fragment destroyed before initData.
        if (mQueue != null) {
            mQueue.cancelAll(ModifyInfoFragment.class.getName());
            // Stopping the queue ends its dispatch threads, since each fragment instance creates
            // its own queue.
            mQueue.stop();
        }
        super.onDestroy();
    }
}
