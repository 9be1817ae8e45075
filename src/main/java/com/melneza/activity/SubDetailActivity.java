/*
 * Shows one subscription account's details and lets the user subscribe, unsubscribe, open its
 * article list or share it as a chat card. onCreate reads the account id and title from the intent
 * and shows a progress dialog; setListener then sends the getsubscribeinfo request. A reply with
 * nFlag 1 and SubscribeData stores it in mSubscribeData and fills the header views, and its
 * nUserID decides whether the main button subscribes or enters. A subscribe or unsubscribe that
 * the server accepts re-sends the info request, so the page redraws from fresh data. Sharing picks
 * a contact, then onActivityResult saves a SUB message to the conversation and sends it over the
 * Smack connection.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelper;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.dialog.SubDetailDialog;
import com.melneza.model.ResultObj;
import com.melneza.model.SubscribeData;
import com.melneza.utils.AnimationHelper;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.MessageEncoder;
import com.melneza.xmpp.chat.SubMessageBody;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.melneza.xmpp.chat.XMPPMessage;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;

/**
 * 订阅号详情页面
 */
public class SubDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Account id from the intent, sent as nSubscribeID in every request here and handed on to
     * SubMoreActivity.
     */
    private String nSubscribeID = "";
    /**
     * Title from the strName extra, shown in the title bar, put into the shared card and passed as
     * Title to SubMoreActivity.
     */
    private String titleName = "";

    private View vBack;
    private TextView tvTitle;
    private View btn_Right; // 标题栏右按钮
    private ImageView civHead;
    private TextView tvName;
    private TextView tvSummary;
    private Button btnAtantion;
    private View vHistory;

    private Animation mAnimation;
    private SubscribeData mSubscribeData; // 当前订阅号对象
    /**
     * One map reused for subscribe and unsubscribe and cleared before each use, so the nType "0"
     * of a subscribe is never sent with a later unsubscribe.
     */
    private TreeMap<String, String> subscribeMap; // 关注 参数
    private HttpRequest4Zun1<ResultObj> subscribeRequest;
    /**
     * Listeners are rebuilt on each click and only read the activity's fields, so replacing them
     * drops nothing.
     */
    private Response.Listener<ResultObj> addsubscribe;
    private Response.Listener<ResultObj> delsubscribe;
    /**
     * Holds the latest progress dialog; onSucess, onFail and a rejected subscribe change close it,
     * and after an accepted change it stays open until the follow-up info reply.
     */
    private CustomProgressDialog mDialog;
    private DialogHelperNewInstance mDialogHelperNewInstance = null;
    private ImageView vip;

    /**
     * Created on the first menu tap and kept, so later taps show the same dialog.
     */
    SubDetailDialog mSubDetailDialog; // 标题栏右边点击出现的dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate because the base class drives
        // setContentViewId, initViews and setListener from there, and those read nSubscribeID and
        // titleName; getExtras() returning null throws here.
        Bundle bundle = getIntent().getExtras();
        nSubscribeID = bundle.getString("nSubscribeID");
        titleName = bundle.getString("strName");
        mAnimation = AnimationHelper.getNormalAlphaAnimation(this);

        mDialogHelperNewInstance = new DialogHelperNewInstance();
        // Shown before the base setup so that it already covers the info request that setListener
        // sends.
        mDialog = mDialogHelperNewInstance.showProgressDialog(this, "", null);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentViewId() {
        setContentView(R.layout.activity_subscribe_detail_info);
    }

    @Override
    protected void initViews() {
        vBack = findViewById(R.id.titleact1_llyt_back);
        btn_Right = findViewById(R.id.titleact1_llyt_right);
        tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);
        vHistory = findViewById(R.id.item_hitstory);

        ImageView im = (ImageView) findViewById(R.id.titleact1_llyt_right_img);
        tvTitle.setText(titleName);

        btnAtantion = (Button) findViewById(R.id.subscribe_btn);
        im.setImageResource(R.drawable.icon_menu);
        im.setVisibility(View.VISIBLE);
        btn_Right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        vBack.setOnClickListener(this);
        btnAtantion.setOnClickListener(this);
        btn_Right.setOnClickListener(this);
        vHistory.setOnClickListener(this);

        // paramsGet is shared with the other requests, so it is cleared to send only nSubscribeID.
        if (paramsGet == null)
            paramsGet = new TreeMap<String, String>();
        paramsGet.clear();
        paramsGet.put("nSubscribeID", nSubscribeID);
        requestGet = RequestFactory
                .sendRequest(
                        this,
                        "https://app-server.example/MobileApi/Subscribe/getsubscribeinfo",
                        ResultObj.class,
                        paramsGet,
                        succGet, errorGet);
        requestGet.setTag(ContactDetailActivity.class.getName());
        mQueue.add(requestGet);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onBackPressed() {
        // 调用返回键的同时，销毁当前Activity
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; the share button's contact picker is the only activity this
        // class starts for a result.
        if (resultCode == RESULT_OK) {
            // A share result that arrives before the info reply (or after it failed) is dropped, as
            // the card is built from mSubscribeData.
            if (data != null && mSubscribeData != null) {
                // The picked userId serves both as the conversation peer and as the chat target
                // below.
                String toChatUsername = data.getStringExtra("userId"); // 目标用户
                XMPPConversation2 conversation = XMPPConversation2.getConversation(mContext, data.getStringExtra("userName"),
                        data.getStringExtra("headUrl"), toChatUsername, XMPPConversation2.CHATTYPE_SINGLE);
                // 共享消息对象
                // 1.创建消息
                XMPPMessage message = XMPPMessage.createSendMessage(XMPPMessage.Type.SUB);
                // The card takes the title from the intent, the avatar, news title and account id
                // from the info reply, and the current time in milliseconds.
                SubMessageBody subBody = new SubMessageBody(titleName, mSubscribeData.strAvatar, mSubscribeData.strNewsTitle,
                        mSubscribeData.nSubscribeID, System.currentTimeMillis());
                subBody.nickname = UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strNickName);
                message.addBody(subBody);
                // The sender is the Smack user name and the stored nickname joined by a slash,
                // e.g. "u1" and "nick" give "u1/nick".
                message.setFrom(Smack.userName + "/" + UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strNickName));
                message.setReceipt(toChatUsername);
                message.setMsgId(UUID.randomUUID().toString());
                message.setNickname(UserInfo_SF_Util.getString(mContext, R.string.GZTWOA_USER_strNickName));
                // Marked INPROGRESS before it is saved, so the stored copy and the first event
                // show it as sending.
                message.status = XMPPMessage.Status.INPROGRESS;

                // 2.保存数据
                conversation.saveMessage(message);
                conversation.save();
                EventBus.getDefault().post(message); // 无论成功失败都抛出事件，在接自己的发送消息
                // 3.发送消息
                Chat chat = ChatManager.getInstanceFor(Smack.connection).createChat(toChatUsername);
                try {
                    if (message != null) {
                        Log.e("------resend----", "发送" + message.getBody().toString());
                        // The message goes out as the JSON string built by MessageEncoder.
                        chat.sendMessage(MessageEncoder.getJSONMsg(message, false));

                        // 4.更新信息
                        message.status = XMPPMessage.Status.SUCCESS;
                        conversation.changeMessage(message);

                        EventBus.getDefault().post(message); // 无论成功失败都抛出事件，在接自己的发送消息
                        Log.e("------resend----", "成功");
                    } else {
                        Log.e("------resend----", "null");
                    }
                } catch (SmackException.NotConnectedException e) {
                    // Only NotConnectedException is caught; the message is stored as FAIL and the
                    // event is still posted so the chat view can show it.
                    message.status = XMPPMessage.Status.FAIL;
                    chat = ChatManager.getInstanceFor(Smack.connection).createChat(toChatUsername);
                    conversation.changeMessage(message);
                    Log.e("------resend----", "失败" + e.toString());
                    EventBus.getDefault().post(message); // 无论成功失败都抛出事件，在接自己的发送消息
                } finally {
                    // The options dialog is closed whether the send succeeded or failed.
                    if (mSubDetailDialog != null)
                    {
                        mSubDetailDialog.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, dialog buttons included, plays the alpha animation first.
        v.startAnimation(mAnimation);
        if (v == vBack) {
            finish();
        } else if (v == btnAtantion && mSubscribeData != null) {
            // nUserID of zero means the user has not subscribed, so this button subscribes;
            // otherwise it opens the article list. Until the info reply arrives (or when it
            // failed) mSubscribeData is null and a click does nothing.
            if (mSubscribeData.nUserID == 0) { // 关注-添加订阅号
                // On nFlag 1 the info is fetched again to redraw the button and member count;
                // otherwise the server's strError is shown and the progress dialog closed.
                addsubscribe = new Response.Listener<ResultObj>() {

                    @Override
                    public void onResponse(ResultObj response) {
                        if (response.nFlag == 1) {
                            if (paramsGet == null)
                                paramsGet = new TreeMap<String, String>();
                            paramsGet.clear();
                            paramsGet.put("nSubscribeID", nSubscribeID);
                            requestGet = RequestFactory
                                    .sendRequest(
                                            mContext,
                                            "https://app-server.example/MobileApi/Subscribe/getsubscribeinfo",
                                            ResultObj.class,
                                            paramsGet,
                                            succGet, errorGet);
                            requestGet.setTag(ContactDetailActivity.class.getName());
                            mQueue.add(requestGet);
                        } else {
                            DialogHelper.getInstance(mContext).showDialog("", response.strError);
                            if (mDialogHelperNewInstance != null && mDialog != null) {
                                mDialogHelperNewInstance.cancelProgressDialog(mDialog);
                            }
                        }
                    }
                };
                if (subscribeMap == null) {
                    subscribeMap = new TreeMap<>();
                }
                subscribeMap.clear();
                subscribeMap.put("nSubscribeID", nSubscribeID);
                // nType "0" goes only with a subscribe; the unsubscribe map carries just the id.
                subscribeMap.put("nType", "0");
                subscribeRequest = RequestFactory.sendRequest(this,
                        "https://app-server.example/MobileApi/Subscribe/addsubscribe",
                        ResultObj.class, subscribeMap, addsubscribe, super.errorGet);
                subscribeRequest.setTag(ContactDetailActivity.class.getName());
                mQueue.add(subscribeRequest);
                // The dialog is shown after the request is queued and replaces the earlier mDialog
                // reference.
                mDialog = mDialogHelperNewInstance.showProgressDialog(this, "", null);
            } else { // 进入 订阅号
                Bundle bundle = new Bundle();
                // The "" + prefix turns a null id or title into the text "null" rather than a null
                // extra.
                bundle.putString("nSubscribeID", "" + nSubscribeID);
                bundle.putString("Title", "" + titleName);
                Intent intent = new Intent(mContext, SubMoreActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v == btn_Right) {
            // The window is placed at the bottom with the DialogAnimUP style once, when the dialog
            // is created.
            if (mSubDetailDialog == null) { // 订阅号详情右上角点击
                mSubDetailDialog = new SubDetailDialog(mContext, this);
                Window window = mSubDetailDialog.getWindow(); // 设置显示动画
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.DialogAnimUP);
            }
            mSubDetailDialog.show();
        } else if (v == vHistory) {
            Bundle bundle = new Bundle();
            bundle.putString("nSubscribeID", "" + nSubscribeID);
            bundle.putString("Title", "" + titleName);
            Intent intent = new Intent(mContext, SubMoreActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // This chain checks the id of buttons inside SubDetailDialog, separate from the checks
        // above, because those buttons are not fields of this class. Unsubscribing does nothing
        // while mSubscribeData is null (info not yet or not at all received).
        if (v.getId() == R.id.btn_subscribe_cancel && mSubscribeData != null) { // 取消关注
            // With nUserID zero there is nothing to cancel, so only a notice is shown and no
            // request is sent.
            if (mSubscribeData.nUserID == 0) {
                DialogHelper.getInstance(mContext).showDialog("", "您还未关注该订阅号");
            } else {
                // Same handling as the subscribe listener: nFlag 1 refetches the info, any other
                // flag shows strError and closes the progress dialog.
                delsubscribe = new Response.Listener<ResultObj>() {

                    @Override
                    public void onResponse(ResultObj response) {
                        if (response.nFlag == 1) {
                            if (paramsGet == null)
                                paramsGet = new TreeMap<String, String>();
                            paramsGet.clear();
                            paramsGet.put("nSubscribeID", nSubscribeID);
                            requestGet = RequestFactory
                                    .sendRequest(
                                            mContext,
                                            "https://app-server.example/MobileApi/Subscribe/getsubscribeinfo",
                                            ResultObj.class,
                                            paramsGet,
                                            succGet, errorGet);
                            requestGet.setTag(ContactDetailActivity.class.getName());
                            mQueue.add(requestGet);
                        } else {
                            DialogHelper.getInstance(mContext).showDialog("", response.strError);
                            if (mDialogHelperNewInstance != null && mDialog != null) {
                                mDialogHelperNewInstance.cancelProgressDialog(mDialog);
                            }
                        }
                    }
                };

                if (subscribeMap == null) {
                    subscribeMap = new TreeMap<>();
                }
                subscribeMap.clear();
                subscribeMap.put("nSubscribeID", nSubscribeID);
                subscribeRequest = RequestFactory.sendRequest(this,
                        "https://app-server.example/MobileApi/Subscribe/delsubscribe",
                        ResultObj.class, subscribeMap, delsubscribe, super.errorGet);
                subscribeRequest.setTag(ContactDetailActivity.class.getName());
                mQueue.add(subscribeRequest);
                mDialog = mDialogHelperNewInstance.showProgressDialog(this, "", null);
            }
        } else if (v.getId() == R.id.btn_subscribe_report) { // 举报
        } else if (v.getId() == R.id.btn_subscribe_share) { // 分享
            // Opens the contact picker with request code 0; the picked contact comes back in
            // onActivityResult.
            startActivityForResult(ContactsListChoiceActivity.class, null, 0);
        }
    }

    /**
     * Needs a non-null mSubscribeData and is only called from onSucess after that check; the views
     * are looked up again on each call, so every info reply rebinds them.
     */
    private void bindViews() {
        civHead = (ImageView) findViewById(R.id.subscribe_head);
        tvName = (TextView) findViewById(R.id.subscribe_name);
        tvSummary = (TextView) findViewById(R.id.subscribe_summary);
        vHistory = findViewById(R.id.item_hitstory);
        // The avatar is loaded only for a non-empty URL, with the subscriptions drawable as
        // placeholder and on error.
        if (mSubscribeData.strAvatar != null && !mSubscribeData.strAvatar.isEmpty()) {
            Glide.with(this).load(mSubscribeData.strAvatar).placeholder(R.drawable.subscriptions)
                    .error(R.drawable.subscriptions).into(civHead);
        }
        tvName.setText(mSubscribeData.strName);
        // The summary is the label resource followed directly by the member count, e.g. the label
        // then 12.
        tvSummary.setText(getResources().getString(R.string.tv_subscribe_attentionNum) + mSubscribeData.nMemberNum);
        // The button text follows the same nUserID test that onClick uses to choose between
        // subscribe and enter.
        if (mSubscribeData.nUserID == 0) { // 表示没有关注
            btnAtantion.setText(getResources().getString(R.string.btn_subscribe_attention));
        } else {
            btnAtantion.setText(getResources().getString(R.string.btn_subscribe_enter));
        }
    }

    @Override
    public void onEventMainThread(Message msg) {
    }

    @Override
    public void onSucess(ResultObj response) {
        // The progress dialog is closed before the flag is checked, so it goes away on rejected
        // replies too.
        if (mDialogHelperNewInstance != null && mDialog != null) {
            mDialogHelperNewInstance.cancelProgressDialog(mDialog);
        }
        // Only nFlag 1 with SubscribeData replaces mSubscribeData; any other reply leaves the old
        // data and views as they were.
        if (response.nFlag == 1) {
            if (response.SubscribeData != null) {
                mSubscribeData = response.SubscribeData;
                bindViews();
            }
        }
    }

    @Override
    public void onFail(VolleyError error) {
        // A network failure only closes the dialog; mSubscribeData keeps its last value, or null
        // if none ever arrived.
        if (mDialogHelperNewInstance != null && mDialog != null) {
            mDialogHelperNewInstance.cancelProgressDialog(mDialog);
        }
    }
}
