/*
 * Shows a new-contacts screen whose title bar has a back action, which closes the screen, and an
 * add action, which opens AddContactActivity at the add button's screen position. User ids
 * gathered by this screen go into mOperateUserIdList, both from a successful invite callback and
 * from a RESULT_OK reply to REQUEST_TO_BE_FRIEND_CODE. NewFriendListAdapter binds NewFriend rows,
 * showing an accept button when the type is "2" and an added label otherwise. Setup steps and
 * click handlers catch and print every exception, so a failure in them leaves the screen open
 * instead of ending it.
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

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.dialog.DialogHelper;
import com.melneza.interfaces.ExecuteResultListener;
import com.melneza.model.ContactsListItemViewHolder2;
import com.melneza.model.NewFriend;
import com.melneza.model.ResultObj;
import com.melneza.utils.AnimationHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewFriendListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * onActivityResult reads a "userId" extra and records it only for this request code.
	 */
	private static final int REQUEST_TO_BE_FRIEND_CODE = 1001;

	private Animation mAnimation;
	private LayoutInflater mInflater;
	private View vBack;
	private TextView tvTitle;
	private TextView tvAddFriend;
	private ListView lvNewFriend;
	private List<NewFriend> mNewFriendListFromLocal;
	private List<NewFriend> mNewFriendListFromServer;
	private String mHash = "";

	/**
	 * The list collects user ids from invites and from friend requests; ids are added without a
	 * check, so the same id can appear twice.
	 */
	private List<String> mOperateUserIdList = new ArrayList<String>();

	/**
	 * getView overwrites this with each row's jhID, so it holds the id of whichever row was bound
	 * most recently.
	 */
	private String juhuiAccount;

	/**
	 * On success the result's toString() is recorded as a user id; on failure a null result adds
	 * an empty string to the toast text.
	 */
	private ExecuteResultListener inviteFriendExecuteResultListener = new ExecuteResultListener() {
		@Override
		public void success(Object obj) {
			DialogHelper.getInstance(NewFriendListActivity.this)
					.showToastLong("信息已成功发送");
			mOperateUserIdList.add(obj.toString());
		}

		@Override
		public void failure(Object obj) {
			String s = obj == null ? "" : obj.toString();
			DialogHelper.getInstance(NewFriendListActivity.this)
					.showToastLong("信息已发送失败，" + s);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception is printed and swallowed, so onCreate returns normally even if the
		// animation or inflater was not created.
		try {
			super.onCreate(savedInstanceState);
			mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
			mInflater = LayoutInflater.from(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_newfriendlist);
	}

	@Override
	protected void initViews() {
		try {
			vBack = findViewById(R.id.titleact2_llyt_back);
			tvTitle = (TextView) findViewById(R.id.titleact2_tv_title);
			tvAddFriend = (TextView) findViewById(R.id.titleact2_tv_action);
			lvNewFriend = (ListView) findViewById(R.id.commonlist);

			tvTitle.setText("新联系人");
			tvAddFriend.setText("添加");

			vBack.setOnClickListener(this);
			tvAddFriend.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		try {
			v.startAnimation(mAnimation);
			if (v == vBack) {
				finish();
			} else if (v == tvAddFriend) {
				tvAddFriend.startAnimation(mAnimation);
				// getLocationOnScreen fills the array with the view's x and y in screen pixels.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];

				// The button's screen position is passed on, so AddContactActivity can place its
				// window at that point.
				Bundle bundle = new Bundle();
				bundle.putInt(AddContactActivity.PositionX, x);
				bundle.putInt(AddContactActivity.PositionY, y);
				startActivity(AddContactActivity.class, bundle, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Results other than RESULT_OK are ignored, and a missing extras bundle ends in the
			// catch block without adding an id.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case REQUEST_TO_BE_FRIEND_CODE: {
					String userId = data.getExtras().getString("userId");
					mOperateUserIdList.add(userId);
					break;
				}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the row's NewFriend, but a click only plays the fade animation.
	 */
	private class onClickListener implements View.OnClickListener {
		private NewFriend mNewFriend;

		public onClickListener(NewFriend newFriend) {
			this.mNewFriend = newFriend;
		}

		@Override
		public void onClick(View v) {
			try {
				v.startAnimation(mAnimation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private class NewFriendListAdapter extends BaseAdapter {
		private List<NewFriend> mList;

		public NewFriendListAdapter(List<NewFriend> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, and every row reports 0 as its item id.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ContactsListItemViewHolder2 holder = null;
				// A row view is inflated only when none is given for reuse; its holder is kept in
				// the view's tag, so recycled rows skip the lookups.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.activity_contacts_list_item2, null);
					holder = new ContactsListItemViewHolder2();
					holder.initViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ContactsListItemViewHolder2) convertView.getTag();
				}
				NewFriend newFriend = mList.get(position);
				
				juhuiAccount = newFriend.jhID;

				String imgUrl = newFriend.img;
				// Picasso loads the image only when a non-empty URL is given, showing
				// default_contact while it loads and if it fails.
				if (imgUrl != null && !imgUrl.isEmpty()) {
					Picasso.with(NewFriendListActivity.this).load(imgUrl)
							.placeholder(R.drawable.default_contact).error(R.drawable.default_contact).into(holder.civHead);
				}
				holder.tvName.setText(newFriend.name);
				
				holder.tvMsg.setText(newFriend.content);

				holder.civHead.setTag(newFriend);

				// The type is trimmed before comparing, so " 2 " still shows the accept button;
				// "1" and any other value show the added label.
				String type = newFriend.type.trim();
				if (type.equals("2")) {
					holder.tvAdded.setVisibility(View.GONE);
					holder.btnAdd.setVisibility(View.VISIBLE);
					holder.btnAdd.setText("接受");
				} else if (type.equals("1")) {
					holder.tvAdded.setVisibility(View.VISIBLE);
					holder.btnAdd.setVisibility(View.GONE);
				} else {
					holder.tvAdded.setVisibility(View.VISIBLE);
					holder.btnAdd.setVisibility(View.GONE);
				}

				// A new listener is made on every bind, so the button never keeps the listener of
				// a row it showed before.
				holder.btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Button myBtn = (Button)v;
							v.startAnimation(mAnimation);
							myBtn.getText().equals("接受");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// The same NewFriend is attached to the avatar, the name and the message views.
				holder.civHead.setOnClickListener(new onClickListener(
						newFriend));
				holder.tvName.setOnClickListener(new onClickListener(
						newFriend));
				holder.tvMsg.setOnClickListener(new onClickListener(
						newFriend));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Returns a new, empty list on each call.
	 */
	private List<NewFriend> getNewFriendListFromLocal() {
		List<NewFriend> list = new ArrayList<NewFriend>();
		return list;
	}

	@Override
	public void onEventMainThread(Message msg) {

	}

	@Override
	public void onSucess(ResultObj response) {

	}

	@Override
	public void onFail(VolleyError error) {

	}

}
