/*
 * Lets the user search for people by keyword and send friend requests from the results. The
 * keyword field's text watcher changes its padding and shows or hides the search and clear
 * controls, depending on whether it holds text. Tapping search, or pressing the keyboard's search
 * action, with 1 to 30 characters calls SearchUsers, which queues a paged search request and shows
 * a progress dialog. onSucess and onFail close that dialog; onSucess builds a header row, up to
 * five friend rows and, when there are more results, a "more" row, and hands them to
 * NewFriendListAdapter. Each friend row's button sends an add-friend request whose reply goes to
 * the addfriend listener built in setListener.
 */
package com.melneza.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelper;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.CategoryViewHolder;
import com.melneza.model.ContactsListItemViewHolder2;
import com.melneza.model.Friend;
import com.melneza.model.LeagueCategory;
import com.melneza.model.Organization;
import com.melneza.model.ResultObj;
import com.melneza.model.SearchNewFriend;
import com.melneza.model.SearcherMoreCategory;
import com.melneza.utils.AnimationHelper;
import com.melneza.utils.DisplayHelper;
import com.melneza.utils.GlideRoundTransform;
import com.melneza.xmpp.Smack;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * setListener registers this activity on vBack, ivSearch, ivDelete and etUserName, so initViews
 * must have assigned those views before setListener runs, or the registration throws a
 * NullPointerException.
 */
public class SearchFriendActivity extends BaseActivity implements
		OnClickListener, TextWatcher {
	private static final int REQUEST_TO_BE_FRIEND_CODE = 1001;

	private View vBack;
	private TextView tvTitle;
	// 用户名输入框
	private AutoCompleteTextView etUserName;
	private ImageView ivSearch;// 搜索按钮
	private TextView ivDelete;// 清空文本框
	private Animation mAnimation;
	private LayoutInflater mInflater;

	/**
	 * Reused for every add-friend click and cleared before each request, so only the current
	 * nFriendID is ever sent.
	 */
	private TreeMap<String, String> addfriendMap;
	private HttpRequest4Zun1<ResultObj> addfriendRequest;
	/**
	 * Built in setListener, so it exists before any list row can be clicked; it only chooses which
	 * dialog text to show from the reply flag.
	 */
	private Listener<ResultObj> addfriend;

	private ListView lvCommonList;

	private String mHash = "";

	private DialogHelperNewInstance mDialogHelperNewInstance = null;
	private CustomProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Played on every view passed to onClick, before the view is checked.
		mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
		mInflater = LayoutInflater.from(this);
		// One shared rounded-corner transform used by every avatar load in the adapter.
		transform = new GlideRoundTransform(this, 5);
	}

	@Override
	protected void setContentViewId() {
		this.setContentView(R.layout.activity_searchfriend);
	}

	@Override
	public void onClick(View v) {
		try {
			v.startAnimation(mAnimation);

			if (v == vBack) {
				finish();
			} else if (v == ivSearch) {

				String word = etUserName.getText().toString();
				// Only keywords of 1 to 30 characters start a search; an empty field or a
				// 31-character one is ignored without any message.
				if (word != null && word.length() >= 1 && word.length() <= 30) {
					SearchUsers();
				}

			} else if (v == ivDelete) {
				// Clearing the text fires afterTextChanged, which hides the search and clear
				// controls again.
				etUserName.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit, including the programmatic clear from ivDelete, so the field's
		// layout always matches whether it holds text.
		String wordStr = etUserName.getText().toString();
		if (wordStr.length() == 0) {
			// 文本框为空
			SearchTextInitialStatus();
		} else {
			// 文本框有值时
			SearchTextHasTextStatus();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * 搜索框为空时
	 */
	private void SearchTextInitialStatus() {
		// With no text the field keeps only a 5dp side padding because both controls are hidden.
		int H_padding = DisplayHelper.dip2px(SearchFriendActivity.this, 5);
		etUserName.setPadding(H_padding, 0, H_padding, 0);
		ivSearch.setVisibility(View.GONE);
		ivDelete.setVisibility(View.GONE);
	}

	/**
	 * 搜索框有值时
	 */
	private void SearchTextHasTextStatus() {
		// With text the side padding grows to 40dp on both sides while the search and clear
		// controls are visible.
		int H_padding = DisplayHelper.dip2px(SearchFriendActivity.this, 40);
		etUserName.setPadding(H_padding, 0, H_padding, 0);
		ivSearch.setVisibility(View.VISIBLE);
		ivDelete.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initViews() {
		vBack = findViewById(R.id.titleact1_llyt_back);
		tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);
		etUserName = (AutoCompleteTextView) findViewById(R.id.searchfriendact_et_username);
		ivSearch = (ImageView) findViewById(R.id.searchfriendact_iv_search);
		ivDelete = (TextView) findViewById(R.id.searchfriendact_iv_delete);
		lvCommonList = (ListView) findViewById(R.id.commonlist);
		tvTitle.setText("搜索");

	}

	@Override
	protected void setListener() {

		super.setListener();

		vBack.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		etUserName.addTextChangedListener(this);
		etUserName
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning false for any other action, or for a keyword outside 1 to 30
						// characters, leaves the event unconsumed so the default editor handling
						// still applies.
						boolean isComplete = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String word = etUserName.getText().toString();
							if (word != null && word.length() >= 1
									&& word.length() <= 30) {
								SearchUsers();
								isComplete = true;
							}
						}
						return isComplete;
					}
				});
		addfriend = new Response.Listener<ResultObj>() {
			@Override
			public void onResponse(ResultObj response) {
				// A flag of 1 means the request went out; any other value is reported as the two
				// users already being friends.
				if (response.nFlag == 1) {
					DialogHelper.getInstance(SearchFriendActivity.this)
							.showDialog("", "好友请求已发出");
				} else {
					DialogHelper.getInstance(SearchFriendActivity.this)
							.showDialog("", "你们已是好友");
				}
			}
		};
	}

	private void SearchUsers() {
		if (paramsGet == null)
			paramsGet = new TreeMap<String, String>();
		// The map may hold keys from an earlier search, so it is cleared before the page, page
		// size and keyword are set.
		paramsGet.clear();
		paramsGet.put("nPage", String.valueOf(nPage));
		paramsGet.put("nPageSize", String.valueOf(nPageSize));
		paramsGet.put("strKeyWord", etUserName.getText().toString());
		requestGet = RequestFactory.sendRequest(this,
				"https://app-backend.example/MobileApi/Friend/search", ResultObj.class,
				paramsGet, succGet, errorGet);
		// The tag is the contacts fragment's class name, not this activity's.
		requestGet.setTag(ContactsListFragment.class.getName());
		mQueue.add(requestGet);
		// A new helper and dialog are made for each search; onSucess and onFail close only the
		// most recent one held in these fields.
		mDialogHelperNewInstance = new DialogHelperNewInstance();
		mDialog = mDialogHelperNewInstance.showProgressDialog(
				SearchFriendActivity.this, "正在搜索...", null);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onEventMainThread(Message msg) {
	}

	@Override
	public void onSucess(ResultObj response) {
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
		System.out.println(response);
		List<Organization> list = new ArrayList<Organization>();
		try {
			// The old adapter is dropped first, so a failure while the rows are built leaves an
			// empty list rather than the previous results.
			lvCommonList.setAdapter(null);
		} catch (Exception e) {
		}

		List<Organization> friendlist = new ArrayList<Organization>();
		LeagueCategory category;

		// When FriendList is null the list stays empty and no header is shown; an empty but
		// non-null list gives a header only.
		if (response.FriendList != null) {
			category = new LeagueCategory();
			category.setCategory("搜索新的朋友");
			list.add(category);

			for (Friend friend : response.FriendList) {
				SearchNewFriend contactinfo = new SearchNewFriend();
				contactinfo.jID = friend.nUserID + "@" + Smack.domain;
				contactinfo.userId = friend.nUserID + "@" + Smack.domain;
				int max = 8;
				int min = 1;
				Random random = new Random();
				// 无头像时随机取一张默认头像
				int rannum = random.nextInt(max) % (max - min + 1) + min;

				// Only an empty avatar string gets a random default image; a null avatar stays
				// null and the adapter then skips the image load.
				contactinfo.img = "".equals(friend.strAvatar) ? "http://images.example/radom"
						+ rannum + ".jpg"
						: friend.strAvatar;
				// A missing nickname is shown as the literal text "null".
				contactinfo.name = friend.strNickName == null ? "null"
						: friend.strNickName;
				contactinfo.type = friend.nRelationship + "";

				// Five friends are added, then the sixth triggers one "more" row and stops the
				// loop; seven results give five friend rows and a "more" row, while exactly five
				// give no "more" row.
				if (friendlist.size() < 5) {
					friendlist.add(contactinfo);
				} else {
					SearcherMoreCategory moreCategory = new SearcherMoreCategory();
					moreCategory.setCategory("查看更多新的好友");
					friendlist.add(moreCategory);
					break;
				}
			}
		}

		list.addAll(friendlist);

		NewFriendListAdapter adapter=new NewFriendListAdapter(list);
		lvCommonList.setAdapter(adapter);
	}

	GlideRoundTransform transform;

	@Override
	public void onFail(VolleyError error) {
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
		System.out.println(error);
	}

	private class NewFriendListAdapter extends BaseAdapter {
		/**
		 * Holds header, friend and "more" items together; getView picks each row's layout with
		 * instanceof on the item.
		 */
		private List<Organization> mList;

		public NewFriendListAdapter(List<Organization> mList) {
			this.mList = mList;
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
			// Every row reports id 0.
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {

			try {
				// Rows come in three kinds: friend, header and "more". A recycled view is reused
				// only when its tag holds the matching holder type (a "more" holder has a click view,
				// a header's has none). Otherwise the row's layout is inflated again.
				if (mList.get(position) instanceof SearchNewFriend) {
					ContactsListItemViewHolder2 holder;
					if (convertView == null) {
						convertView = mInflater
								.inflate(
										R.layout.activity_contacts_list_item_newfriend,
										null);
						holder = new ContactsListItemViewHolder2();
						holder.initViewHolder(convertView);
						convertView.setTag(holder);
					} else {
						if (convertView.getTag() instanceof ContactsListItemViewHolder2) {
							holder = (ContactsListItemViewHolder2) convertView.getTag();
						} else {
							convertView = mInflater
									.inflate(
											R.layout.activity_contacts_list_item_newfriend,
											null);
							holder = new ContactsListItemViewHolder2();
							holder.initViewHolder(convertView);
							convertView.setTag(holder);
						}
					}
					final SearchNewFriend newFriend = (SearchNewFriend) mList
							.get(position);

					// 头像
					String imgUrl = newFriend.img;
					// A null or empty URL skips the Glide call, so no image is requested for that
					// row.
					if (imgUrl != null && !imgUrl.isEmpty()) {
						Glide.with(SearchFriendActivity.this).load(imgUrl)
								.centerCrop()
								.transform(transform)
								.placeholder(R.drawable.default_contact)
								.error(R.drawable.default_contact)
								.into(holder.civHead);
					}

					holder.tvName.setText(newFriend.name);
					holder.tvMsg.setVisibility(View.INVISIBLE);

					// Codes 1, 2 and 3 mean already applied, awaiting this user's agreement, and
					// can be added; for 2 and 3 the same button is shown with a different label.
					String type = newFriend.type.trim();
					if (type.equals("1")) {// 已申请
						holder.tvAdded.setVisibility(View.VISIBLE);
						holder.btnAdd.setVisibility(View.GONE);
					}
					// 待同意
					else if (type.equals("2")) {
						holder.tvAdded.setVisibility(View.GONE);
						holder.btnAdd.setVisibility(View.VISIBLE);
						holder.btnAdd.setText("同意");
					}
					// 添加
					else if (type.equals("3")) {
						holder.tvAdded.setVisibility(View.GONE);
						holder.btnAdd.setVisibility(View.VISIBLE);
						holder.btnAdd.setText("添加");
					}

					// The listener is set again on each bind and captures this position's
					// newFriend, so a recycled row never sends a request for the friend it showed
					// before.
					holder.btnAdd
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The request is sent when the button reads "add" or "agree";
									// adding someone who asked first accepts the request.
									if (((Button) v).getText().equals("添加") || ((Button) v).getText().equals("同意")) {

										if (addfriendMap == null) {
											addfriendMap = new TreeMap<String, String>();
										}
										addfriendMap.clear();
										// The friend id is the part of userId before "@"; for
										// example "42@" plus the domain gives "42".
										addfriendMap.put("nFriendID", String.valueOf(newFriend.userId.split("@")[0]));
										addfriendRequest = RequestFactory
												.sendRequest(
														SearchFriendActivity.this,
														"https://app-backend.example/MobileApi/Friend/addfriend",
														ResultObj.class,
														addfriendMap,
														addfriend, errorGet);
										// getClass() here is called on the anonymous listener, so
										// the tag is that listener class's name.
										addfriendRequest.setTag(getClass().getName());
										mQueue.add(addfriendRequest);

									}
								}
							});
				} else if (mList.get(position) instanceof LeagueCategory) {

					CategoryViewHolder holder;
					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.activity_contacts_list_category, null);
						holder = new CategoryViewHolder();
						holder.tv = (TextView) convertView
								.findViewById(R.id.contactslistitem4_tv);
						convertView.setTag(holder);
					} else {
						// Headers and "more" rows share CategoryViewHolder, so a recycled view
						// counts as a header only when its click view is null.
						if (convertView.getTag() instanceof CategoryViewHolder && ((CategoryViewHolder) convertView.getTag()).click == null) {
							holder = (CategoryViewHolder) convertView.getTag();
						} else {
							convertView = mInflater.inflate(
									R.layout.activity_contacts_list_category,
									null);
							holder = new CategoryViewHolder();
							holder.tv = (TextView) convertView
									.findViewById(R.id.contactslistitem4_tv);
							convertView.setTag(holder);
						}
					}
					LeagueCategory category = (LeagueCategory) mList
							.get(position);
					holder.tv.setText(category.category);
					holder.tv.setTextColor(getResources().getColor(
							R.color.searchtitle_color));
				} else if (mList.get(position) instanceof SearcherMoreCategory) {
					CategoryViewHolder holder;
					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.activity_contacts_list_item_more, null);
						holder = new CategoryViewHolder();
						holder.tv = (TextView) convertView
								.findViewById(R.id.contactslistitem4_tv);
						holder.click = convertView.findViewById(R.id.more);
						convertView.setTag(holder);
					} else {
						if (convertView.getTag() instanceof CategoryViewHolder && ((CategoryViewHolder) convertView.getTag()).click != null) {
							holder = (CategoryViewHolder) convertView.getTag();
						} else {
							convertView = mInflater
									.inflate(
											R.layout.activity_contacts_list_item_more,
											null);
							holder = new CategoryViewHolder();
							holder.tv = (TextView) convertView
									.findViewById(R.id.contactslistitem4_tv);
							holder.click = convertView.findViewById(R.id.more);
							convertView.setTag(holder);

						}

					}
					SearcherMoreCategory category = (SearcherMoreCategory) mList
							.get(position);
					holder.tv.setText(category.category);
					// Opens SearchMoreActivity with the current field text under "KEY" and a fixed
					// title; the text is read at click time, not at search time.
					holder.click.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("KEY", etUserName.getText()
									.toString());
							bundle.putString("Title", "新的朋友");

							startActivity(SearchMoreActivity.class, bundle,
									false);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
}
