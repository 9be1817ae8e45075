/*
 * Searches subscription accounts by keyword and lists the results. The search field's text watcher
 * shows or hides the search and clear icons. Either the search icon or the keyboard search action
 * sends the keyword to the search endpoint, but only when it is 1 to 30 characters, and shows a
 * progress dialog while it waits. setListener also queues a request to the mysubscribe endpoint,
 * and both requests use the inherited succGet and errorGet listeners. onSucess appends the
 * response's SubscribeList to the shared list field, and NewFriendListAdapter draws each item in
 * that list according to its runtime type.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.CategoryViewHolder;
import com.melneza.model.LeagueCategory;
import com.melneza.model.Organization;
import com.melneza.model.ResultObj;
import com.melneza.model.SearcherMoreCategory;
import com.melneza.model.SubViewHolder;
import com.melneza.model.SubscribeList;
import com.melneza.utils.AnimationHelper;
import com.melneza.utils.DisplayHelper;
import com.melneza.utils.GlideRoundTransform;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SearchSubActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {

	/**
	 * Alpha animation built in onCreate and played on whichever view is clicked, before that
	 * click's action runs.
	 */
	private Animation mAnimation;
	private View vBack;
	private TextView tvTitle;
	private AutoCompleteTextView etUserName;
	private ImageView ivSearch;
	private TextView ivDelete;
	private LayoutInflater mInflater;
	/**
	 * Corner-rounding transform built with the argument 5; a single instance is shared by every
	 * avatar load in the adapter.
	 */
	GlideRoundTransform transform;
	private ListView lvCommonList;
	NewFriendListAdapter adapter;
	/**
	 * The adapter holds this same list by reference, so the rows only change when this list is
	 * cleared or appended to and notifyDataSetChanged is then called.
	 */
	List<Organization> list = new ArrayList<Organization>();
	/**
	 * Parameter map reused across searches: it is created on the first search and cleared on each
	 * later one, so strKeyWord is the only parameter sent.
	 */
	private TreeMap<String, String> subscribeMap;
	private HttpRequest4Zun1<ResultObj> subscribeRequest;
	private String mHash = "";
	private DialogHelperNewInstance mDialogHelperNewInstance = null;
	private static final int REQUEST_TO_BE_FRIEND_CODE = 1001;
	private CustomProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
		mInflater = LayoutInflater.from(this);
		transform = new GlideRoundTransform(this, 5);
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_searchfriend);
	}

	@Override
	public void onClick(View v) {
		try {
			// The animation starts before the branch, so even the back view animates while the
			// activity finishes.
			v.startAnimation(mAnimation);
			if (v == vBack) {
				this.finish();
			} else if (v == ivSearch) {
				String word = etUserName.getText().toString();
				// An empty field sends nothing, and a keyword of 31 or more characters is ignored
				// without any message.
				if (word != null && word.length() >= 1 && word.length() <= 30) {
					SearchUsers();
				}
			} else if (v == ivDelete) {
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
		String wordStr = etUserName.getText().toString();
		// Empty text hides both icons and uses 5dp side padding; any text shows both icons and
		// sets 40dp side padding.
		if (wordStr.length() == 0) {
			SearchTextInitialStatus();
		} else {
			SearchTextHasTextStatus();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	private void SearchTextInitialStatus() {
		int padding = DisplayHelper.dip2px(this, 5);
		etUserName.setPadding(padding, 0, padding, 0);
		ivSearch.setVisibility(View.GONE);
		ivDelete.setVisibility(View.GONE);
	}

	private void SearchTextHasTextStatus() {
		int padding = DisplayHelper.dip2px(this, 40);
		etUserName.setPadding(padding, 0, padding, 0);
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
						boolean ret = false;
						// Returns true only when a search was actually sent; other actions and
						// out-of-range input return false, which leaves the event to the default
						// editor handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String word = etUserName.getText().toString();
							if (word != null && word.length() >= 1
									&& word.length() <= 30) {
								SearchUsers();
								ret = true;
							}
						}
						return ret;
					}
				});

		// paramsGet is inherited and may already hold entries, so it is cleared and the
		// mysubscribe request goes out with no parameters.
		if (paramsGet == null) {
			paramsGet = new TreeMap<String, String>();
		}
		paramsGet.clear();
		requestGet = RequestFactory.sendRequest(this,
				"https://app-backend.example/MobileApi/Subscribe/mysubscribe",
				ResultObj.class, paramsGet, succGet, errorGet);
		// Tagged with the contacts fragment's class name, so a Volley cancelAll with that tag
		// drops this request together with the search requests.
		requestGet.setTag(ContactsListFragment.class.getName());
		mQueue.add(requestGet);

		// The adapter is created only after the request is queued; onSucess checks that it is not
		// null before notifying it.
		adapter = new NewFriendListAdapter(list);
		lvCommonList.setAdapter(adapter);
	}

	/**
	 * 搜索然后列表中显示
	 */
	private void SearchUsers() {
		// The list is emptied and redrawn before the request is sent, so each search starts from
		// an empty list, which onSucess then fills by appending.
		list.clear();
		adapter.notifyDataSetChanged();
		if (subscribeMap == null) {
			subscribeMap = new TreeMap<String, String>();
		}
		subscribeMap.clear();
		subscribeMap.put("strKeyWord", etUserName.getText().toString());
		subscribeRequest = RequestFactory.sendRequest(this,
				"https://app-backend.example/MobileApi/Subscribe/search",
				ResultObj.class, subscribeMap, succGet, errorGet);

		subscribeRequest.setTag(ContactsListFragment.class.getName());
		mQueue.add(subscribeRequest);

		// A new helper is created for each search; onSucess and onFail close the dialog only when
		// both this helper and mDialog are set.
		mDialogHelperNewInstance = new DialogHelperNewInstance();
		mDialog = mDialogHelperNewInstance
				.showProgressDialog(this, "正在搜索...", null);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onEventMainThread(Message msg) {
	}

	@Override
	public void onSucess(ResultObj response) {
		if (mDialogHelperNewInstance != null && mDialog != null)
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		System.out.println(response);
		List<SubscribeList> subscribeLists = new ArrayList<SubscribeList>();
		List<Organization> subscribeList = new ArrayList<Organization>();
		// A response without SubscribeList leaves the list unchanged. Results are appended, so the
		// mysubscribe results stay on screen until the first search clears them.
		if (response.SubscribeList != null) {
			subscribeList.addAll(response.SubscribeList);
			list.addAll(subscribeList);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onFail(VolleyError error) {
		if (mDialogHelperNewInstance != null && mDialog != null)
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		System.out.println(error);
	}

	/**
	 * Draws each Organization item with one of three row layouts, chosen by its runtime type:
	 * LeagueCategory as a header, SearcherMoreCategory as a header with a more link, and
	 * SubscribeList as a subscription row with avatar, name, news title and time.
	 */
	private class NewFriendListAdapter extends BaseAdapter {
		private List<Organization> mList;

		public NewFriendListAdapter(List<Organization> friendlist) {
			this.mList = friendlist;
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CategoryViewHolder holder;
			SubViewHolder subHolder;
			try {
				// A recycled view is reused only if its tag holds the holder type that this item
				// needs; otherwise a new row is inflated, because headers and subscription rows
				// use different holders.
				if (mList.get(position) instanceof LeagueCategory) {
					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.activity_contacts_list_category, null);
						holder = new CategoryViewHolder();
						holder.tv = (TextView) convertView
								.findViewById(R.id.contactslistitem4_tv);
						convertView.setTag(holder);
					} else if (convertView.getTag() instanceof CategoryViewHolder) {
						holder = (CategoryViewHolder) convertView.getTag();
					} else {
						convertView = mInflater.inflate(
								R.layout.activity_contacts_list_category, null);
						holder = new CategoryViewHolder();
						holder.tv = (TextView) convertView
								.findViewById(R.id.contactslistitem4_tv);
						convertView.setTag(holder);
					}
					final LeagueCategory category = (LeagueCategory) mList
							.get(position);
					holder.tv.setText(category.category);
					holder.tv
							.setTextColor(getResources().getColor(
									R.color.searchtitle_color));
				} else if (mList.get(position) instanceof SearcherMoreCategory) {
					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.activity_contacts_list_item_more,
								null);
						holder = new CategoryViewHolder();
						holder.tv = (TextView) convertView
								.findViewById(R.id.contactslistitem4_tv);
						holder.click = convertView
								.findViewById(R.id.more);
						convertView.setTag(holder);
					} else if (convertView.getTag() instanceof CategoryViewHolder) {
						holder = (CategoryViewHolder) convertView.getTag();
					} else {
						convertView = mInflater.inflate(
								R.layout.activity_contacts_list_item_more,
								null);
						holder = new CategoryViewHolder();
						holder.tv = (TextView) convertView
								.findViewById(R.id.contactslistitem4_tv);
						holder.click = convertView
								.findViewById(R.id.more);
						convertView.setTag(holder);
					}
					final SearcherMoreCategory category = (SearcherMoreCategory) mList
							.get(position);
					holder.tv.setText(category.category);
					// Listeners are set again on every bind, so a recycled row opens the item it
					// shows now and not the one it showed before.
					holder.click.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// KEY is read from the search field at the moment of the tap, so any
							// text edited after the search is what gets passed on.
							bundle.putString("KEY", etUserName.getText()
									.toString());
							bundle.putString("Title", category.category);
							startActivity(SearchMoreActivity.class, bundle,
									false);
						}
					});
				} else if (mList.get(position) instanceof SubscribeList) {
					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.activity_list_item_sub, null);
						subHolder = new SubViewHolder();
						subHolder.civHead = (ImageView) convertView
								.findViewById(R.id.subscribe_iv_touxiang);
						subHolder.tvName = (TextView) convertView
								.findViewById(R.id.subscribe_tv_uername);
						subHolder.tvMsg = (TextView) convertView
								.findViewById(R.id.subscribe_tv_msg);
						subHolder.tvTime = (TextView) convertView
								.findViewById(R.id.subscribe_tv_time);
						subHolder.click = convertView
								.findViewById(R.id.detailclick);
						convertView.setTag(subHolder);
					} else if (convertView.getTag() instanceof SubViewHolder) {
						subHolder = (SubViewHolder) convertView.getTag();
					} else {
						convertView = mInflater.inflate(
								R.layout.activity_list_item_sub, null);
						subHolder = new SubViewHolder();
						subHolder.civHead = (ImageView) convertView
								.findViewById(R.id.subscribe_iv_touxiang);
						subHolder.tvName = (TextView) convertView
								.findViewById(R.id.subscribe_tv_uername);
						subHolder.tvMsg = (TextView) convertView
								.findViewById(R.id.subscribe_tv_msg);
						subHolder.tvTime = (TextView) convertView
								.findViewById(R.id.subscribe_tv_time);
						subHolder.click = convertView
								.findViewById(R.id.detailclick);
						convertView.setTag(subHolder);
					}
					final SubscribeList subscribeList = (SubscribeList) mList
							.get(position);
					final String imgUrl = subscribeList.strAvatar;
					// Glide is called only for a non-empty avatar URL; the subscriptions drawable
					// serves as both the placeholder and the error image.
					if (imgUrl != null && !imgUrl.isEmpty()) {
						Glide.with(SearchSubActivity.this).load(imgUrl)
								.centerCrop().transform(transform)
								.placeholder(R.drawable.subscriptions)
								.error(R.drawable.subscriptions)
								.into(subHolder.civHead);
					}
					subHolder.click.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// Values are stored as strings; a null strName becomes the text "null"
							// through the + "" concatenation.
							bundle.putString("nSubscribeID",
									subscribeList.nSubscribeID + "");
							bundle.putString("strName", subscribeList.strName
									+ "");
							Intent intent = new Intent(mContext,
									SubDetailActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					subHolder.tvName.setText(subscribeList.strName);
					subHolder.tvMsg.setText(subscribeList.strNewsTitle);
					subHolder.tvTime.setText(subscribeList.strNewsSendTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

}
