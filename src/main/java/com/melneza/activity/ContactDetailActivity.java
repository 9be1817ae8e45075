/*
 * Shows one contact's profile and lets the user chat with, add or delete that contact. onCreate
 * reads the "userId" extra, keeps the part before "@", and opens a progress dialog; setListener
 * then posts a friendinfo request keyed by that id. When onSucess gets nFlag 1, it copies the
 * payload into a FriUserInfo, marks friState "1" for an existing friend (nFriendID > 0) or "2"
 * otherwise, and bindViews swaps in the matching layout. onClick then sends addfriend or delfriend
 * requests, or opens ChatActivity with the id joined again to Smack.domain.
 */
package com.melneza.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelper;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.dialog.IDialogAction;
import com.melneza.model.FriUserInfo;
import com.melneza.model.ResultObj;
import com.melneza.utils.AnimationHelper;
import com.melneza.utils.Utils;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.squareup.picasso.Picasso;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.TreeMap;

public class ContactDetailActivity extends BaseActivity implements OnClickListener {
	//名片和按钮
	private TextView tvTitle;
	private Animation mAnimation;
	private View vBack;
	private Button btnAddFriend, btnChat, btnDelet;
	
	private ImageView civHead;
	private ImageView ivSex;
	private TextView tvUserName;
	private TextView tvRealName;
	private TextView tvSummary;
	private TextView tvArea;
	private TextView tvPhone;

	/**
	 * Stays null until a successful friendinfo response; bindViews reads it and needs it set.
	 */
	private FriUserInfo mFriUserInfo;
	private String mUserId = "";
	private String mHash = "";
	/**
	 * userName and headUrl are filled in onSucess and passed to ChatActivity in the chat bundle.
	 */
	private String userName;
	private String headUrl;
	private String juhuiAccount;

	private CustomProgressDialog mDialog;
	private DialogHelperNewInstance mDialogHelperNewInstance = null;

	private static final int REQUEST_TO_BE_FRIEND_CODE = 10010;
	private Response.Listener<ResultObj> addfriend;
	private Response.Listener<ResultObj> delfriend;
	/**
	 * Shared by the add and delete requests; it is cleared before each use, so only nFriendID is
	 * sent.
	 */
	private TreeMap<String, String> addfriendMap;
	private HttpRequest4Zun1<ResultObj> addfriendRequest;
	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_contact_detail);
	}
	@Override
	protected void setListener() {
		super.setListener();
		if(paramsGet==null)
			paramsGet = new TreeMap<String, String>();
		// Clearing drops any parameters left from an earlier request, so the body holds only
		// nFriendID.
		paramsGet.clear();
		paramsGet.put("nFriendID", mUserId);
		requestGet = RequestFactory.sendRequest(this, "https://backend.example/MobileApi/Friend/friendinfo", ResultObj.class, paramsGet, succGet, errorGet);
		// The class-name tag marks this request so it can be found by tag in the queue.
		requestGet.setTag(ContactDetailActivity.class.getName());
		mQueue.add(requestGet);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Drops everything from the first "@" on, e.g. "1234@host" gives "1234"; an id without "@"
		// is kept whole.
		mUserId = getIntent().getExtras().getString("userId").split("@")[0];
		mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
		mDialogHelperNewInstance = new DialogHelperNewInstance();
		mDialog = mDialogHelperNewInstance.showProgressDialog(this, "", null);
		// The id, animation and dialog are prepared before super.onCreate, so they are already in
		// place if the base class starts the request from there.
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化view
	 */
	@Override
	protected void initViews() {
		vBack = findViewById(R.id.titleact1_llyt_back);
		tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);
		tvTitle.setText("联系人详情");
		vBack.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	
	@Override
	public void onClick(View v) {
		// Every click, including back, plays the shared alpha animation on the clicked view.
		v.startAnimation(mAnimation);
		// These are separate ifs, not else-ifs; buttons missing from the current layout stay null
		// and never match v.
		if (v == vBack) {
			finish();
		}
		
		if (v == btnAddFriend) {
			addfriend=new Response.Listener<ResultObj>() {

				@Override
				public void onResponse(ResultObj response) {
					// With nFlag 1, a message starting "已经添加" (already added) opens the chat
					// directly, and one starting "已经发送" (already sent) is only shown; any other
					// nFlag shows strError.
					if(response.nFlag==1){
						if(response.strMessage!=null){
							if(response.strMessage.startsWith("已经添加")){
								Bundle bundle = new Bundle();
								bundle.putString("username", userName);
								bundle.putString("userId", mUserId + "@" + Smack.domain);
								bundle.putString("headUrl", headUrl);
								bundle.putInt("chatType", XMPPConversation2.CHATTYPE_SINGLE);
								// The conversation type is set to single chat before ChatActivity starts,
								// the same as in the chat button path.
								XMPPConversation2.changeType(mUserId + "@" + Smack.domain, XMPPConversation2.CHATTYPE_SINGLE);
								startActivity(ChatActivity.class, bundle, true);
							}else if(response.strMessage.startsWith("已经发送")){
								DialogHelper.getInstance(ContactDetailActivity.this).showDialog("", response.strMessage);
							}
						}
					}else{
						DialogHelper.getInstance(ContactDetailActivity.this).showDialog("", "无法添加好友"+response.strError);
					}
				}
				
			};
			if(addfriendMap==null)
				addfriendMap = new TreeMap<String, String>();
			addfriendMap.clear();
			addfriendMap.put("nFriendID", mUserId);
			addfriendRequest = RequestFactory.sendRequest(this, "https://backend.example/MobileApi/Friend/addfriend", ResultObj.class, addfriendMap, addfriend, errorGet);
			addfriendRequest.setTag(getClass().getName());
			mQueue.add(addfriendRequest);
		}
		/**
		 * 发送消息
		 */
		if (v == btnChat) {
			// The conversation is switched to single-chat type before ChatActivity opens, and the
			// id gets its domain back, e.g. "1234" becomes "1234@" plus Smack.domain.
			XMPPConversation2.changeType(mUserId + "@" + Smack.domain, XMPPConversation2.CHATTYPE_SINGLE);
			Bundle bundle = new Bundle();
			bundle.putString("username", userName);
			bundle.putString("userId", mUserId + "@" + Smack.domain);
			bundle.putString("headUrl", headUrl);
			bundle.putInt("chatType", XMPPConversation2.CHATTYPE_SINGLE);
			startActivity(ChatActivity.class, bundle, true);
		}
		/**
		 * 删除好友
		 */
		if(v ==btnDelet){
			delfriend=new Response.Listener<ResultObj>() {
				@Override
				public void onResponse(ResultObj response) {
					if(response.nFlag==1){
						// The local conversation is removed under the full id and the page closes,
						// so the deleted friend's profile is not left on screen.
						XMPPConversation2.deleteConversation(mUserId + "@" + Smack.domain);
						ContactDetailActivity.this.finish();
					}else{
						DialogHelper.getInstance(ContactDetailActivity.this).showDialog("", "无法删除好友"+response.strError);
					}
				}
				
			};
			if(addfriendMap==null)
				addfriendMap = new TreeMap<String, String>();
			addfriendMap.clear();
			addfriendMap.put("nFriendID", mUserId);
			addfriendRequest = RequestFactory.sendRequest(this, "https://backend.example/MobileApi/Friend/delfriend", ResultObj.class, addfriendMap, delfriend, errorGet);
			addfriendRequest.setTag(getClass().getName());
			mQueue.add(addfriendRequest);
			
		}
		
	}
	
	private void bindViews() {
		//好友
		if(mFriUserInfo.friState.equals("1")){
			setContentView(R.layout.activity_contact_detail_im);
			vBack = findViewById(R.id.titleact1_llyt_back);
			tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);
			civHead = (ImageView) findViewById(R.id.contactdetailact_im_civ_head);
			ivSex = (ImageView) findViewById(R.id.contactdetailact_im_iv_sex);
			tvUserName = (TextView) findViewById(R.id.contactdetailact_im_tv_username);
			tvRealName = (TextView) findViewById(R.id.contactdetailact_im_tv_realname);
			tvSummary = (TextView) findViewById(R.id.contactdetailact_im_tv_summary);
			tvArea = (TextView) findViewById(R.id.contactdetailact_im_tv_area);
			tvPhone = (TextView) findViewById(R.id.contactdetailact_im_tv_phone);
			btnChat = (Button) findViewById(R.id.contactdetailact_im_btn_chat);
			btnDelet=(Button) findViewById(R.id.contactdetailact_im_btn_delet);

			tvTitle.setText("联系人详情");
			vBack.setOnClickListener(this);
			btnChat.setOnClickListener(this);
			btnDelet.setOnClickListener(this);

			headUrl = mFriUserInfo.coverImg;
			// An image is loaded only for a non-empty URL, with default_contact shown while
			// loading and on error.
			if (null != headUrl && !headUrl.isEmpty()) {
				Picasso.with(this).load(headUrl).placeholder(R.drawable.default_contact).error(R.drawable.default_contact).into(civHead);
			}
			// A true result from Utils.getBoolean on the gender string shows the male icon, and
			// anything else shows the female icon.
			boolean gender = Utils.getBoolean(mFriUserInfo.gender);
			if (gender) {
				ivSex.setBackgroundResource(R.drawable.male);
			} else {
				ivSex.setBackgroundResource(R.drawable.female);
			}
			
			// Joining with "" makes a null field show as the text "null" instead of throwing.
			tvRealName.setText("" + mFriUserInfo.realName);
			tvUserName.setText("" + mFriUserInfo.nickName);
			tvSummary.setText("" + mFriUserInfo.strRoleCN);
			tvPhone.setText("" + mFriUserInfo.mobile);
			tvArea.setText("" + mFriUserInfo.address);
			userName = mFriUserInfo.nickName;
		}
		//陌生人
		else if(mFriUserInfo.friState.equals("2")){
			setContentView(R.layout.activity_contact_detail_addcontact);
			vBack = findViewById(R.id.titleact1_llyt_back);
			tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);
			civHead = (ImageView) findViewById(R.id.contactdetailact_im_civ_head);
			ivSex = (ImageView) findViewById(R.id.contactdetailact_im_iv_sex);
			tvUserName = (TextView) findViewById(R.id.contactdetailact_im_tv_username);
			tvRealName = (TextView) findViewById(R.id.contactdetailact_im_tv_realname);
			tvSummary = (TextView) findViewById(R.id.contactdetailact_im_tv_summary);
			tvArea = (TextView) findViewById(R.id.contactdetailact_im_tv_area);
			tvPhone = (TextView) findViewById(R.id.contactdetailact_im_tv_phone);
			btnAddFriend = (Button) findViewById(R.id.contactdetailact_addcontact_btn_add);
			
			tvTitle.setText("联系人详情");
			vBack.setOnClickListener(this);
			btnAddFriend.setOnClickListener(this);
			
			String headUrl = mFriUserInfo.coverImg;
			if (null != headUrl && !headUrl.isEmpty()) {
				Picasso.with(this).load(headUrl).placeholder(R.drawable.default_contact).error(R.drawable.default_contact).into(civHead);
			}
			boolean gender = Utils.getBoolean(mFriUserInfo.gender);
			if (gender) {
				ivSex.setBackgroundResource(R.drawable.male);
			} else {
				ivSex.setBackgroundResource(R.drawable.female);
			}
			
			tvRealName.setText("" + mFriUserInfo.realName);
			tvUserName.setText("" + mFriUserInfo.nickName);
			tvSummary.setText("" + mFriUserInfo.strRoleCN);
			tvPhone.setText("" + mFriUserInfo.mobile);
			tvArea.setText("" + mFriUserInfo.address);
			
		}

		// tvPhone is still null if neither branch ran, so the dial listener is then skipped.
		if(tvPhone!=null)
			tvPhone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String phonestring = tvPhone.getText().toString().trim();
						// Parsing to long rejects non-numeric text by throwing, which the catch
						// absorbs; the text itself is dialled, so leading zeros stay.
						long phoneNumber = Long.valueOf(phonestring);
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + phonestring));
						// The dialler is started only if some app can handle ACTION_DIAL.
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		if (mFriUserInfo != null) {
		}
	}
	
	@Override
	public void onSucess(ResultObj response) {
		// The progress dialog closes whatever the flag, and a non-1 flag leaves the initial layout
		// as it is.
		if (mDialogHelperNewInstance != null && mDialog != null)
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		if(response.nFlag==1){
			mFriUserInfo = new FriUserInfo();
			mFriUserInfo.realName = response.Data.strRealName;
			mFriUserInfo.nickName = response.Data.strNickName;
			// The numeric gender is turned into a string for Utils.getBoolean in bindViews.
			mFriUserInfo.gender = ""+response.Data.nGender;
			mFriUserInfo.address =response.Data.strAreacn;
			mFriUserInfo.coverImg = response.Data.strAvatar;
			mFriUserInfo.strRoleCN = response.Data.strRoleCN;
			mFriUserInfo.mobile = response.Data.strMobile;
			//发送聊天 参数数据
			userName = ""+response.Data.strNickName;
			// The server's own user id replaces the one taken from the intent, so later add,
			// delete and chat calls use it.
			mUserId = ""+response.Data.nUserID;
			headUrl= response.Data.strAvatar;
			mFriUserInfo.userId = ""+response.Data.nUserID;
			// For example, nFriendID 57 gives friState "1" (friend layout with chat and delete),
			// and 0 gives "2" (stranger layout with add).
			if(response.Data.nFriendID>0)
				mFriUserInfo.friState = "1";
			else
				mFriUserInfo.friState = "2";
			bindViews();
		}
	}
	
	@Override
	public void onFail(VolleyError error) {
		// The progress dialog is closed before the failure dialog is shown.
		if (mDialogHelperNewInstance != null && mDialog != null)
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		DialogHelper.getInstance(this).showDialog("", "获取好友信息失败,是否重新获取", "取消", new IDialogAction() {
			@Override
			public void action() {
			}
		}, "确定", new IDialogAction() {
			@Override
			public void action() {

			}
		});
	}
	@Override
	public void onEventMainThread(Message msg) {
	}
}
