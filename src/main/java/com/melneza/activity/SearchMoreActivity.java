/*
 * Shows a paged list of users found for a keyword passed in the launching Intent, and lets the
 * user send or accept friend requests from each row. SearchUsers sends the current page number,
 * page size and keyword; onSucess turns each returned Friend into a SearchNewFriend, appends it to
 * the shared list and refreshes the adapter, which reads that same list. Pulling to load more
 * calls SearchUsers again until the last page has been fetched. The addfriend listener is built in
 * setListener before the first search is sent, so it exists before any row with an add button can
 * appear.
 */
package com.melneza.activity;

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
import com.melneza.customview.RefreshLayout;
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
import com.melneza.utils.GlideRoundTransform;
import com.melneza.xmpp.Smack;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * Results live in list, the very List instance the adapter holds, so appending to it and calling
 * notifyDataSetChanged is how each new page reaches the screen.
 */
public class SearchMoreActivity extends BaseActivity implements View.OnClickListener
{
	private View vBack;
	private TextView tvTitle;
	private Animation mAnimation;
	/**
	 * Replaced on every SearchUsers call; the response handlers cancel whichever dialog is held
	 * when they run.
	 */
	private CustomProgressDialog mDialog;
	private String mHash = "";
	private DialogHelperNewInstance mDialogHelperNewInstance = null;
	private LayoutInflater mInflater;
	private ListView lvCommonList;
	RefreshLayout pulltorefreshview;
	NewFriendListAdapter adapter;
	List<Organization> list = new ArrayList<Organization>();
	GlideRoundTransform transform;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
		mInflater = LayoutInflater.from(this);
		// One rounding transform shared by every avatar load in the adapter.
		transform = new GlideRoundTransform(this, 5);
	}

	@Override
	protected void setContentViewId()
	{
		setContentView(R.layout.activity_list_more);
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			// The animation plays for any clicked view, but only the back view closes the screen.
			v.startAnimation(mAnimation);
			if (v == vBack)
				this.finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews()
	{
		vBack = findViewById(R.id.titleact1_llyt_back);
		tvTitle = (TextView) findViewById(R.id.titleact1_tv_title);
		lvCommonList = (ListView) findViewById(R.id.commonlist);
		pulltorefreshview = (RefreshLayout) findViewById(R.id.pulltorefreshview);
		// The title text comes from the "Title" extra of the launching Intent.
		tvTitle.setText(getIntent().getStringExtra("Title"));
	}

	/**
	 * Reused for every add request and cleared first, so it only ever carries the one friend id
	 * being requested.
	 */
	private TreeMap<String, String> addfriendMap;

	private HttpRequest4Zun1<ResultObj> addfriendRequest;

	private Response.Listener<ResultObj> addfriend;

	@Override
	protected void setListener()
	{
		super.setListener();
		vBack.setOnClickListener(this);
		addfriend = new Response.Listener<ResultObj>()
		{
			@Override
			public void onResponse(ResultObj response)
			{
				// An nFlag of 1 shows the request-sent message; any other value shows the
				// already-friends message.
				if (response.nFlag == 1)
				{
					DialogHelper.getInstance(SearchMoreActivity.this).showDialog("", "好友请求已发出");
				}
				else
				{
					DialogHelper.getInstance(SearchMoreActivity.this).showDialog("", "你们已是好友");
				}
			}
		};
		pulltorefreshview.setOnLoadListener(new RefreshLayout.OnLoadListener()
		{

			@Override
			public void onLoad()
			{
				SearchUsers();
			}
		});
		// The first page is fetched as soon as listeners are set, without waiting for a pull.
		SearchUsers();
	}

	private void SearchUsers()
	{

		// The parameters are rebuilt on each call from nPage and nPageSize, and the keyword is
		// read again from the "KEY" extra each time.
		if (paramsGet == null)
		{
			paramsGet = new TreeMap<String, String>();
		}
		paramsGet.clear();
		paramsGet.put("nPage", String.valueOf(nPage));
		paramsGet.put("nPageSize", String.valueOf(nPageSize));
		paramsGet.put("strKeyWord", getIntent().getStringExtra("KEY"));

		requestGet = RequestFactory.sendRequest(this, "https://app-backend.example/MobileApi/Friend/search", ResultObj.class, paramsGet, succGet, errorGet);

		// Volley requests can be cancelled by tag, so any cancel using the ContactsListFragment
		// name also cancels this search.
		requestGet.setTag(ContactsListFragment.class.getName());
		mQueue.add(requestGet);
		// A new progress dialog opens for every search, including the ones triggered by loading
		// more.
		mDialogHelperNewInstance = new DialogHelperNewInstance();
		mDialog = mDialogHelperNewInstance.showProgressDialog(this, "正在搜索...", null);
	}

	@Override
	protected void initData()
	{
		// The adapter wraps list itself, so later addAll calls on list show up after
		// notifyDataSetChanged.
		adapter = new NewFriendListAdapter(list);
		lvCommonList.setAdapter(adapter);
	}

	@Override
	public void onEventMainThread(Message msg)
	{
	}

	@Override
	public void onSucess(ResultObj response)
	{

		if (mDialogHelperNewInstance != null && mDialog != null)
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		// When nFlag is not 1, nothing is appended and nPage stays the same, so the next load asks
		// for the same page again.
		if (response.nFlag == 1)
		{

			nPage++;
			// Once the page just fetched was the last one, load-more is switched off; the
			// unconditional call at the end of the method hides the loading footer after every
			// response.
			if (nPage > response.nMaxPage)
			{
				pulltorefreshview.setOnLoadListener(null);
			}
			System.out.println(response);
			List<Organization> friendlist = new ArrayList<Organization>();
			// A null FriendList still counts as a fetched page, since nPage has already been
			// advanced.
			if (response.FriendList != null)
			{
				for (Friend friend : response.FriendList)
				{
					SearchNewFriend contactinfo = new SearchNewFriend();
					// Both ids take the form "<nUserID>@<domain>"; the add button later splits
					// userId at "@" to get the numeric id back.
					contactinfo.jID = friend.nUserID + "@" + Smack.domain;
					contactinfo.userId = friend.nUserID + "@" + Smack.domain;
					int max = 8;
					int min = 1;
					Random random = new Random();

					// nextInt(8) gives 0 to 7, % 8 leaves that unchanged, and + 1 shifts it to 1
					// to 8; for example 5 becomes 6. Only an empty avatar string is replaced,
					// while a null avatar stays null and the adapter falls back to
					// default_contact.
					int rannum = random.nextInt(max) % (max - min + 1) + min;

					// users without an avatar get one of the random default images
					contactinfo.img = "".equals(friend.strAvatar) ? "http://avatars.example/radom" + rannum + ".jpg" : friend.strAvatar;
					// A missing nickname is shown as the literal text "null".
					contactinfo.name = friend.strNickName == null ? "null" : friend.strNickName;
					// The relationship is kept as text because the adapter compares it with "1",
					// "2" and "3".
					contactinfo.type = "" + friend.nRelationship;

					friendlist.add(contactinfo);
				}
			}
			list.addAll(friendlist);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		// The loading footer is hidden whether or not the response flag was 1.
		pulltorefreshview.setLoading(false);
	}

	@Override
	public void onFail(VolleyError error)
	{
		// A failure leaves nPage unchanged, so the next pull requests the same page.
		if (mDialogHelperNewInstance != null && mDialog != null)
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		System.out.println(error);
		pulltorefreshview.setLoading(false);
	}

	private static final int REQUEST_TO_BE_FRIEND_CODE = 1001;

	private class NewFriendListAdapter extends BaseAdapter
	{
		private List<Organization> mList;

		public NewFriendListAdapter(List<Organization> friendlist)
		{
			this.mList = friendlist;
		}

		@Override
		public int getCount()
		{
			// A null list is treated as empty, so the ListView shows no rows instead of failing.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			try
			{
				// The row layout is chosen by the item's runtime class. Each branch reuses
				// convertView only when its tag holds the matching holder class, and otherwise
				// inflates a fresh view.
				if (mList.get(position) instanceof SearchNewFriend)
				{
					ContactsListItemViewHolder2 holder;
					if (convertView == null)
					{
						convertView = mInflater.inflate(R.layout.activity_contacts_list_item_newfriend, null);
						holder = new ContactsListItemViewHolder2();
						holder.initViewHolder(convertView);
						convertView.setTag(holder);
					}
					else
					{
						if (convertView.getTag() instanceof ContactsListItemViewHolder2)
						{
							holder = (ContactsListItemViewHolder2) convertView.getTag();
						}
						else
						{
							convertView = mInflater.inflate(R.layout.activity_contacts_list_item_newfriend, null);
							holder = new ContactsListItemViewHolder2();
							holder.initViewHolder(convertView);
							convertView.setTag(holder);
						}
					}

					final SearchNewFriend newFriend = (SearchNewFriend) mList.get(position);
					String imgUrl = newFriend.img;

					// For a null or empty URL, Glide.clear cancels any load still pending on the
					// recycled ImageView, so an earlier row's image cannot land here after the
					// default is set.
					if (imgUrl != null && !imgUrl.isEmpty())
					{
						Glide.with(SearchMoreActivity.this).load(imgUrl).centerCrop().transform(transform).placeholder(R.drawable.default_contact)
								.error(R.drawable.default_contact).into(holder.civHead);
					}
					else
					{
						Glide.clear(holder.civHead);
						holder.civHead.setImageResource(R.drawable.default_contact);
					}
					holder.tvName.setText(newFriend.name);
					holder.tvMsg.setVisibility(View.INVISIBLE);

					String type = newFriend.type.trim();

					// "1" shows the added label with no button, "2" shows the button as "同意", and
					// "3" shows it as "添加".
					if (type.equals("1"))
					{
						holder.tvAdded.setVisibility(View.VISIBLE);
						holder.btnAdd.setVisibility(View.GONE);
					}
					else if (type.equals("2"))
					{
						holder.tvAdded.setVisibility(View.GONE);
						holder.btnAdd.setVisibility(View.VISIBLE);
						holder.btnAdd.setText("同意");
					}
					else if (type.equals("3"))
					{
						holder.tvAdded.setVisibility(View.GONE);
						holder.btnAdd.setVisibility(View.VISIBLE);
						holder.btnAdd.setText("添加");
					}
					// The listener is set again on every bind, so it captures this row's newFriend
					// and not the one a recycled view showed before.
					holder.btnAdd.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The listener is set for every shown button; a button reading "添加"
							// or "同意" sends a request, which accepts one the other side sent first.
							if (((Button) v).getText().equals("添加") || ((Button) v).getText().equals("同意"))
							{
								if (addfriendMap == null)
									addfriendMap = new TreeMap<String, String>();
								addfriendMap.clear();
								// For example, a userId of "42@domain" sends nFriendID "42".
								addfriendMap.put("nFriendID", String.valueOf(newFriend.userId.split("@")[0]));
								addfriendRequest = RequestFactory.sendRequest(SearchMoreActivity.this, "https://app-backend.example/MobileApi/Friend/addfriend", ResultObj.class, addfriendMap,
										addfriend, errorGet);
								// getClass() here runs on the anonymous click listener, so the tag
								// is that inner class's name.
								addfriendRequest.setTag(getClass().getName());
								mQueue.add(addfriendRequest);
							}
						}
					});
				}
				else if (mList.get(position) instanceof LeagueCategory)
				{
					CategoryViewHolder holder;
					if (convertView == null)
					{
						convertView = mInflater.inflate(R.layout.activity_contacts_list_category, null);
						holder = new CategoryViewHolder();
						holder.tv = (TextView) convertView.findViewById(R.id.contactslistitem4_tv);
						convertView.setTag(holder);
					}
					else
					{
						if (convertView.getTag() instanceof CategoryViewHolder)
						{
							holder = (CategoryViewHolder) convertView.getTag();
						}
						else
						{
							convertView = mInflater.inflate(R.layout.activity_contacts_list_category, null);
							holder = new CategoryViewHolder();
							holder.tv = (TextView) convertView.findViewById(R.id.contactslistitem4_tv);
							convertView.setTag(holder);
						}
					}

					LeagueCategory category = (LeagueCategory) mList.get(position);
					holder.tv.setText(category.category);
					// League headers are drawn in searchtitle_color, while the "more" rows below
					// keep their layout's default text color.
					holder.tv.setTextColor(getResources().getColor(R.color.searchtitle_color));
				}
				else if (mList.get(position) instanceof SearcherMoreCategory)
				{
					CategoryViewHolder holder;
					if (convertView == null)
					{
						convertView = mInflater.inflate(R.layout.activity_contacts_list_item_more, null);
						holder = new CategoryViewHolder();
						holder.tv = (TextView) convertView.findViewById(R.id.contactslistitem4_tv);
						// The more-row layout also exposes a "more" view, held in click so the
						// bind step can attach a handler to it.
						holder.click = convertView.findViewById(R.id.more);
						convertView.setTag(holder);
					}
					else
					{
						if (convertView.getTag() instanceof CategoryViewHolder)
						{
							holder = (CategoryViewHolder) convertView.getTag();
						}
						else
						{
							convertView = mInflater.inflate(R.layout.activity_contacts_list_item_more, null);
							holder = new CategoryViewHolder();
							holder.tv = (TextView) convertView.findViewById(R.id.contactslistitem4_tv);
							holder.click = convertView.findViewById(R.id.more);
							convertView.setTag(holder);
						}
					}

					SearcherMoreCategory category = (SearcherMoreCategory) mList.get(position);
					holder.tv.setText(category.category);
					holder.click.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
						}
					});
				}
			}
			catch (Exception e)
			{
				// An exception while binding is printed and the view is still returned, so the row
				// keeps whatever content it already held.
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
