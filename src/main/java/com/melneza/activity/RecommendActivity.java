/*
 * Shows a list of recommended users fetched from the server and lets the user send or accept
 * friend requests from each row. setListener wires the click handlers and the add-friend reply
 * handler, then asks for the first batch; the title bar's right button asks for another. onSucess
 * turns each Friend into a ContactInfo row with jID and userId built as "<id>@" plus Smack.domain,
 * a fallback avatar URL and the relationship as a string type. The inner adapter draws those rows
 * and reads userId back when a row's button sends an add request.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelper;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ContactInfo;
import com.melneza.model.ContactsListItemViewHolder2;
import com.melneza.model.Friend;
import com.melneza.model.ResultObj;
import com.melneza.utils.AnimationHelper;
import com.melneza.utils.GlideRoundTransform;
import com.melneza.xmpp.Smack;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

public class RecommendActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Alpha animation played on every clicked view in onClick before the click is dispatched.
	 */
	private Animation mAnimation;
	private LayoutInflater mInflater;
	
	private View vBack;
	private TextView tvTitle;
	private TextView vRightBtn;
	private ListView lvCommonList;
	private String mHash = "";
	private View searchView;
	private View searchText;
	
	private CustomProgressDialog mDialog;
	private DialogHelperNewInstance mDialogHelperNewInstance = null;
	private final static int REQUEST_TO_BE_FRIEND_CODE = 1001;
	/**
	 * Parameter map reused for every add-friend request; it is cleared before each use so only
	 * nFriendID is sent.
	 */
	private TreeMap<String,String> addfriendMap;
	private Response.Listener<ResultObj> addfriend;
	private HttpRequest4Zun1<ResultObj> addfriendRequest;
	/**
	 * Rounded-corner Glide transform built in onCreate with argument 5 and shared by every row's
	 * avatar load.
	 */
	GlideRoundTransform transform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
		mInflater = LayoutInflater.from(this);
		transform = new GlideRoundTransform(this, 5);
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_recommend);
	}

	@Override
	public void onClick(View v) {
		try {
			// The animation starts before the branch, so back, refresh and search clicks all
			// animate; any exception while handling the click is printed and swallowed.
			v.startAnimation(mAnimation);
			if (v == vBack) {
				finish();
			} else if (v == vRightBtn) {
				RecommandFriends();
			}else if (v == searchView || v == searchText) {
				Intent intent = new Intent(this, SearchFriendActivity.class);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		vBack = findViewById(R.id.titleact1_llyt_back);
		tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);
		vRightBtn = (TextView) findViewById(R.id.titleact1_tv_rightbtn);
		searchView = findViewById(R.id.search);
		// This view is registered as a click target in setListener, so tapping it opens
		// SearchFriendActivity like the search bar does.
		searchText = findViewById(R.id.searchfriendact_et_username);
		
		vRightBtn.setText("换一批");
		lvCommonList = (ListView) findViewById(R.id.commonlist);
		tvTitle.setText("推荐的人");
	}

	@Override
	protected void setListener() {
		super.setListener();
		vBack.setOnClickListener(this);
		vRightBtn.setOnClickListener(this);
		searchView.setOnClickListener(this);
		searchText.setOnClickListener(this);
		// nFlag 1 shows the request-sent dialog; every other flag value shows the already-friends
		// dialog.
		addfriend = new Response.Listener<ResultObj>() {
			@Override
			public void onResponse(ResultObj response) {
				if (response.nFlag == 1) {
					DialogHelper.getInstance(RecommendActivity.this).showDialog(
							"", "好友请求已发出");
				} else {
					DialogHelper.getInstance(RecommendActivity.this).showDialog(
							"", "你们已是好友");
				}
			}
		};
		// The first batch is requested only here, after vRightBtn and the add-friend listener are
		// in place.
		RecommandFriends();
	}

	private void RecommandFriends() {
		// paramsGet is created lazily and emptied, so the recommendation call sends no parameters
		// and no keys remain from earlier requests.
		if (paramsGet == null) {
			paramsGet = new TreeMap<String, String>();
		}
		paramsGet.clear();

		requestGet = RequestFactory
				.sendRequest(
						mContext,
						"https://api.example/MobileApi/Friend/recommendfriend",
						ResultObj.class, paramsGet, succGet, errorGet);
		// Tagging with the activity's class name groups these requests so they can be cancelled
		// together by that tag.
		requestGet.setTag(RecommendActivity.class.getName());
		mQueue.add(requestGet);
		// Each refresh replaces the stored helper and dialog; onSucess and onFail close the one
		// stored here.
		mDialogHelperNewInstance = new DialogHelperNewInstance();
		mDialog = mDialogHelperNewInstance.showProgressDialog(this,
				"正在推荐好友...", null);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onEventMainThread(Message msg) {
	}

	@Override
	public void onSucess(ResultObj response) {
		// The dialog is closed only when RecommandFriends has opened one.
		if (null != mDialogHelperNewInstance && null != mDialog) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
		System.out.println(response);
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		// Each Friend becomes one row; the adapter later reads name, img, type and userId from it.
		for (Friend friend : response.FriendList) {
			ContactInfo contactinfo = new ContactInfo();
			contactinfo.jID = friend.nUserID + "@" + Smack.domain;
			contactinfo.userId = friend.nUserID + "@" + Smack.domain;
			
			int max = 8;
	        int min = 1;
	        Random random = new Random();
	         
	        // random default avatar index in 1..8
	        int rannum = random.nextInt(max)%(max-min+1) + min;
	        
			// Only an empty strAvatar gets the numbered default image; any other value, including
			// null, is kept, and a null URL makes getView skip the Glide load.
			contactinfo.img = "".equals(friend.strAvatar)?"http://cdn.example/radom"+rannum+".jpg":friend.strAvatar;
			contactinfo.name = friend.strNickName == null?"null":friend.strNickName;
			// The relationship number is kept as a string so getView can compare it with "1", "2"
			// and "3" after trimming.
			contactinfo.type = "" + friend.nRelationship;
			list.add(contactinfo);
		}
		// A new adapter replaces the previous one each time, so a refresh shows only the latest
		// batch.
		NewFriendListAdapter adapter = new NewFriendListAdapter(list);
		lvCommonList.setAdapter(adapter);
	}

	@Override
	public void onFail(VolleyError error) {
		if (null != mDialogHelperNewInstance && null != mDialog) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
		System.out.println(error);
	}

	/**
	 * Adapter over the ContactInfo list built in onSucess; it keeps a reference to that list.
	 */
	private class NewFriendListAdapter extends BaseAdapter {

		private List<ContactInfo> mList;

		public NewFriendListAdapter(List<ContactInfo> friendlist) {
			mList = friendlist;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ContactsListItemViewHolder2 holder;
				// Rows are recycled: a new view gets a ContactsListItemViewHolder2 stored as its
				// tag, and a reused view hands that holder back, so views are looked up once per
				// inflated row.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.activity_contacts_list_item2, null);
					holder = new ContactsListItemViewHolder2();
					holder.initViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ContactsListItemViewHolder2) convertView.getTag();
				}
				final ContactInfo newFriend = mList.get(position);
				String imgUrl = newFriend.img;
				// Null or empty URLs skip Glide; for a real URL both the placeholder and the error
				// image are default_contact.
				if (imgUrl != null && !imgUrl.isEmpty()) {
					Glide.with(RecommendActivity.this).load(imgUrl)
							.centerCrop().transform(transform)
							.placeholder(R.drawable.default_contact)
							.error(R.drawable.default_contact).into(holder.civHead);
				}
				holder.tvName.setText(newFriend.name);
				holder.tvMsg.setVisibility(View.INVISIBLE);
				// type 1 已添加
				// type 2 需同意
				// type 3 未添加
				String type = newFriend.type.trim();
				// Type values other than 1, 2 or 3 change neither tvAdded nor btnAdd, so a
				// recycled row keeps what it showed before.
				if (type.equals("1")) {
					holder.tvAdded.setVisibility(View.VISIBLE);
					holder.btnAdd.setVisibility(View.GONE);
				} else if (type.equals("2")) {
					holder.tvAdded.setVisibility(View.GONE);
					holder.btnAdd.setVisibility(View.VISIBLE);
					holder.btnAdd.setText("同意");
				} else if (type.equals("3")) {
					holder.tvAdded.setVisibility(View.GONE);
					holder.btnAdd.setVisibility(View.VISIBLE);
					holder.btnAdd.setText("添加");
				}
				// A new listener is set on each bind, so the click always uses this row's captured
				// newFriend, not the one the recycled view showed earlier.
				holder.btnAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Button btn = (Button) v;
						// The button's text decides whether a request is sent: both labels call
						// the same addfriend endpoint, and any other text does nothing.
						if (btn.getText().equals("添加") || btn.getText().equals("同意")) {
							if (addfriendMap == null) {
								addfriendMap = new TreeMap<String, String>();
							}
							addfriendMap.clear();
							addfriendMap.put("nFriendID",
									String.valueOf(newFriend.userId.split("@")[0]));
							addfriendRequest = RequestFactory.sendRequest(RecommendActivity.this,
									"https://api.example/MobileApi/Friend/addfriend",
									ResultObj.class, addfriendMap, addfriend, errorGet);
							addfriendRequest.setTag(this.getClass().getName());
							mQueue.add(addfriendRequest);
						}
					}
				});
			} catch (Exception e) {
				// A failure while binding is printed and the possibly half-filled row view is
				// still returned.
				e.printStackTrace();
			}
			return convertView;
		}

	}

}
