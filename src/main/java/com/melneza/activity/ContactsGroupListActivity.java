/*
 * Shows one level of an organisation contacts directory and lets the user drill down by starting
 * new instances of itself. initData reads this level's title and a status code from the launching
 * intent and creates the row list and adapter. get then clears the list and, depending on status,
 * queues one to three tagged Volley requests built from paging values and intent ids. onSucess
 * appends every list the response carries, some under header rows, and rebinds the adapter.
 * onItemClick picks the next screen from the tapped row's view holder type, and the progress
 * dialog opened in setContentViewId is cancelled in onSucess and onFail.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.adapter.GontactsGroupListAdapter;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.EmptyCategory;
import com.melneza.model.LeagueCategory;
import com.melneza.model.Organization;
import com.melneza.model.ResultObj;
import com.melneza.utils.AnimationHelper;
import com.melneza.utils.EMLog;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 根据团委班级显示通信录信息
 * 
 */
public class ContactsGroupListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private CustomProgressDialog mDialog = null;
	private DialogHelperNewInstance mDialogHelperNewInstance = null;
	private View searchView,searchText;

	private ListView lvCommonList;
	/**
	 * Status codes carried in the "status" extra; each code selects the set of requests sent in
	 * get, and onItemClick passes the next one to the deeper level.
	 */
	public static final int GetAll = 0;
	public static final int GetNotLeaguecadreList = 1;
	public static final int Getleaguecommissionerlist = 2;
	public static final int GetAddressgrouplist = 3;
	public static final int GetZHIBU = 4 ;
	public static final int GetAddresslist = 5;
	
	private final String mTag = "ContactsActNew";

	List<Organization> list;
	GontactsGroupListAdapter adapter;
	private TextView myEmpty;
	long mBackPressTime;

	public void onResume() {
		super.onResume();
		Log.e("-Contacts-", "onResume");

	}

	@Override
	public void onClick(View v) {
		if (v == searchView||v == searchText) {
			// Plays the shared alpha animation on the tapped view before the search screen opens.
			v.startAnimation(mAnimation);
			Intent intent = new Intent(this, SearchFriendActivity.class);
			startActivity(intent);
		}
	}

	private Animation mAnimation;

	private TextView tvTitle;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row type is told apart by the class of the view holder stored as the row view's tag,
		// so this depends on the adapter setting those tags. Any exception is printed and the tap
		// is ignored.
		try {
			Object object = view.getTag();
			if(object instanceof  GontactsGroupListAdapter.ViewHolder1) {
				GontactsGroupListAdapter.ViewHolder1 viewHolder1 = ((GontactsGroupListAdapter.ViewHolder1)object);
				
				Bundle bundle = new Bundle();
				// The contact detail screen receives the user id as a string extra under the key
				// userId.
				bundle.putString("userId", "" + viewHolder1.nUserID);
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			} else if(object instanceof  GontactsGroupListAdapter.ViewHolder2) {
				EMLog.e("----------------ONCLIK------------", "START ChatActivity");
				GontactsGroupListAdapter.ViewHolder2 viewHolder2 = ((GontactsGroupListAdapter.ViewHolder2)object);
				// League rows branch on their ids. A league other than 1 that is not a branch
				// opens GetAll; one that is a branch opens GetZHIBU and also passes its nFid;
				// league 1 opens GetNotLeaguecadreList. For example, nLeagueID 7 with
				// nLeagueBranch 1 gives status GetZHIBU.
				if(viewHolder2.nLeagueID != 1 && viewHolder2.nLeagueBranch != 1){
					Bundle bundle = new Bundle();
					bundle.putInt("nLeagueID", viewHolder2.nLeagueID);
					bundle.putString("strLeagueName", viewHolder2.strLeagueName);
					bundle.putInt("status", GetAll);
					startActivity(ContactsGroupListActivity.class, bundle,false);
				}else if(viewHolder2.nLeagueID != 1 && viewHolder2.nLeagueBranch == 1){
					Bundle bundle = new Bundle();
					bundle.putInt("nLeagueID", viewHolder2.nLeagueID);
					bundle.putString("strLeagueName", viewHolder2.strLeagueName);
					bundle.putInt("nFid", viewHolder2.nFid);
					bundle.putInt("status", GetZHIBU);
					startActivity(ContactsGroupListActivity.class, bundle,false);
				}else if(viewHolder2.nLeagueID == 1){
					Bundle bundle = new Bundle();
					bundle.putInt("nLeagueID", viewHolder2.nLeagueID);
					bundle.putString("strLeagueName", viewHolder2.strLeagueName);
					bundle.putInt("status", GetNotLeaguecadreList);
					startActivity(ContactsGroupListActivity.class, bundle,false);
				}
			} else if(object instanceof  GontactsGroupListAdapter.ViewHolder3) {
				GontactsGroupListAdapter.ViewHolder3 vh3 = ((GontactsGroupListAdapter.ViewHolder3)object);

				Bundle bundle = new Bundle();
				// Type 0 opens the commissioner list with nLeagueID fixed at 1, whatever
				// vh3.nLeagueID holds; any other type opens the address group list filtered by
				// league and type.
				if (vh3.nTypeID == 0) {
					bundle.putString("strLeagueName", vh3.strName);
					bundle.putInt("nLeagueID",1);
					bundle.putInt("status", Getleaguecommissionerlist);
					startActivity(ContactsGroupListActivity.class, bundle, false);
				}else{
					bundle.putInt("nLeagueID", vh3.nLeagueID);
					bundle.putInt("nTypeID", vh3.nTypeID);
					bundle.putString("strLeagueName", vh3.strName);
					bundle.putInt("status", GetAddressgrouplist);
					startActivity(ContactsGroupListActivity.class, bundle, false);
				}
			} else if(object instanceof  GontactsGroupListAdapter.ViewHolder4) {
				GontactsGroupListAdapter.ViewHolder4 vh4 = ((GontactsGroupListAdapter.ViewHolder4)object);

				Bundle bundle = new Bundle();
				// Group rows pass league and group ids, which get sends as nLeagueID and nGroupID
				// in the GetAddresslist request.
				bundle.putString("strLeagueName", vh4.strName);
				bundle.putInt("nLeagueID", vh4.nLeagueID);
				bundle.putInt("nGroupID", vh4.nGroupID);
				bundle.putInt("status", GetAddresslist);
				startActivity(ContactsGroupListActivity.class, bundle,false);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		// Created here and played in onClick on the tapped search view.
		mAnimation = AnimationHelper.getNormalAlphaAnimation(this);
		tvTitle = (TextView) findViewById(R.id.title);
		searchView = findViewById(R.id.search);
		searchText = findViewById(R.id.searchfriendact_et_username);
		lvCommonList = (ListView) findViewById(R.id.lv_list);
		myEmpty = (TextView) findViewById(R.id.empty);
	}

	@Override
	protected void setListener() {
		// Besides wiring the listeners, this method starts loading by calling get at its end. get
		// clears list and switches on status, so initData must already have set both.
		super.setListener();
		searchView.setOnClickListener(this);
		searchText.setOnClickListener(this);
		lvCommonList.setOnItemClickListener(this);
		// The list view shows myEmpty while the adapter has no rows, and onSucess also forces it
		// visible when a response leaves the list empty.
		lvCommonList.setEmptyView(myEmpty);
		get();
	}

	/**
	 * A parameter map and request kept apart from paramsGet and requestGet for the leaguecadrelist
	 * call made in the GetAll and GetZHIBU cases.
	 */
	public TreeMap<String, String> paramsGet_leaguecadrelist;
	public HttpRequest4Zun1<ResultObj> requestGet_leaguecadrelist;

	private void get() {
		// Old rows are cleared first, and onSucess appends rows from each response for the new
		// requests to this same list.
		list.clear();
		switch (status) {
		case GetAll:
			if (paramsGet == null){
				paramsGet = new TreeMap<String, String>();
			}
			paramsGet.clear();
			// nPage and nPageSize come from fields set outside this method. A missing nLeagueID
			// extra is sent as -1, and the TreeMap keeps the keys in sorted order.
			paramsGet.put("nPage", String.valueOf(nPage));
			paramsGet.put("nPageSize", String.valueOf(nPageSize));
			paramsGet.put("nLeagueID", String.valueOf(getIntent().getIntExtra("nLeagueID", -1)));

			// The top level sends three requests, for the league list, the cadre list and the
			// address groups, all sharing succGet and errorGet. onSucess adds sections in whatever
			// order the responses arrive.
			requestGet = RequestFactory.sendRequest(this, "https://contacts.example/MobileApi/Address/leaguelist", ResultObj.class,
					paramsGet, succGet, errorGet);
			// Gives every request from this screen the same tag, the class name, which the Volley
			// queue can match in cancelAll.
			requestGet.setTag(ContactsGroupListActivity.class.getName());
			mQueue.add(requestGet);
			
			if (paramsGet_leaguecadrelist == null) {
				paramsGet_leaguecadrelist = new TreeMap<String, String>();
			}
			paramsGet_leaguecadrelist.clear();
			paramsGet_leaguecadrelist.put("nPage", String.valueOf(nPage));
			paramsGet_leaguecadrelist.put("nPageSize", String.valueOf(nPageSize));
			paramsGet_leaguecadrelist.put("nLeagueID", String.valueOf(getIntent().getIntExtra("nLeagueID", -1)));

			requestGet_leaguecadrelist = RequestFactory.sendRequest(this, "https://contacts.example/MobileApi/Address/leaguecadrelist", ResultObj.class,
					paramsGet_leaguecadrelist, succGet, errorGet);
			requestGet_leaguecadrelist.setTag(ContactsGroupListActivity.class.getName());
			mQueue.add(requestGet_leaguecadrelist);


			// requestGet is reassigned here, so after this case the field refers only to the
			// address group request, and paramsGet is passed again.
			requestGet = RequestFactory.sendRequest(this, "https://contacts.example/MobileApi/Address/addressgroup", ResultObj.class,
					paramsGet, succGet, errorGet);
			requestGet.setTag(ContactsGroupListActivity.class.getName());
			mQueue.add(requestGet);
			break;
		case GetNotLeaguecadreList:
			if (paramsGet == null){
				paramsGet = new TreeMap<String, String>();
			}
			paramsGet.clear();
			paramsGet.put("nPage", String.valueOf(nPage));
			paramsGet.put("nPageSize", String.valueOf(nPageSize));
			paramsGet.put("nLeagueID", String.valueOf(getIntent().getIntExtra("nLeagueID", -1)));
			// Sends the cadre list and the address groups, but no league list.
			requestGet = RequestFactory.sendRequest(this, "https://contacts.example/MobileApi/Address/leaguecadrelist", ResultObj.class,
					paramsGet, succGet, errorGet);
			requestGet.setTag(ContactsGroupListActivity.class.getName());
			mQueue.add(requestGet);

			requestGet = RequestFactory.sendRequest(this, "https://contacts.example/MobileApi/Address/addressgroup", ResultObj.class,
					paramsGet, succGet, errorGet);
			requestGet.setTag(ContactsGroupListActivity.class.getName());
			mQueue.add(requestGet);
			break;
		case Getleaguecommissionerlist:
			if (paramsGet == null){
				paramsGet = new TreeMap<String, String>();
			}
			paramsGet.clear();
			paramsGet.put("nPage", String.valueOf(nPage));
			paramsGet.put("nPageSize", String.valueOf(nPageSize));
			paramsGet.put("nLeagueID", String.valueOf(getIntent().getIntExtra("nLeagueID", -1)));
			// Only the commissioner list is requested, with the same paging and league parameters.
			requestGet = RequestFactory.sendRequest(this, "https://contacts.example/MobileApi/Address/leaguecommissionerlist", ResultObj.class,
					paramsGet, succGet, errorGet);
			requestGet.setTag(ContactsGroupListActivity.class.getName());
			mQueue.add(requestGet);
			break;

		case GetAddressgrouplist:
			if (paramsGet == null){
				paramsGet = new TreeMap<String, String>();
			}
			paramsGet.clear();
			// This request is not paged: only the league and type ids are sent, as -1 for any
			// missing extra.
			paramsGet.put("nLeagueID", String.valueOf(getIntent().getIntExtra("nLeagueID", -1)));
			paramsGet.put("nTypeID", String.valueOf(getIntent().getIntExtra("nTypeID", -1)));
			requestGet = RequestFactory.sendRequest(this, "https://contacts.example/MobileApi/Address/addressgrouplist", ResultObj.class,
					paramsGet, succGet, errorGet);
			requestGet.setTag(ContactsGroupListActivity.class.getName());
			mQueue.add(requestGet);
			break;
		case GetZHIBU:
			if (paramsGet_leaguecadrelist == null) {
				paramsGet_leaguecadrelist = new TreeMap<String, String>();
			}
			paramsGet_leaguecadrelist.clear();
			paramsGet_leaguecadrelist.put("nPage", String.valueOf(nPage));
			paramsGet_leaguecadrelist.put("nPageSize", String.valueOf(nPageSize));
			// Sends only the cadre list request for this league id.
			int nLeagueID = getIntent().getIntExtra("nLeagueID", -1);
			paramsGet_leaguecadrelist.put("nLeagueID", String.valueOf(nLeagueID));

			requestGet_leaguecadrelist = RequestFactory.sendRequest(this, "https://contacts.example/MobileApi/Address/leaguecadrelist", ResultObj.class,
					paramsGet_leaguecadrelist, succGet, errorGet);
			requestGet_leaguecadrelist.setTag(ContactsGroupListActivity.class.getName());
			mQueue.add(requestGet_leaguecadrelist);

			break;
			case GetAddresslist:
				if (paramsGet == null){
					paramsGet = new TreeMap<String, String>();
				}
				paramsGet.clear();
				paramsGet.put("nPage", String.valueOf(nPage));
				paramsGet.put("nPageSize", String.valueOf(nPageSize));
				paramsGet.put("nLeagueID", String.valueOf(getIntent().getIntExtra("nLeagueID", -1)));
				// Adds nGroupID to the paged parameters so the server returns the contacts of one
				// group.
				paramsGet.put("nGroupID", String.valueOf(getIntent().getIntExtra("nGroupID", -1)));

				requestGet = RequestFactory.sendRequest(this, "https://contacts.example/MobileApi/Address/addresslist", ResultObj.class,
						paramsGet, succGet, errorGet);
				requestGet.setTag(ContactsGroupListActivity.class.getName());
				mQueue.add(requestGet);
				break;
		}
	}

	@Override
	protected void initData() {
		// The title and the status both come from the launching intent, and status defaults to
		// GetAll when the extra is missing.
		tvTitle.setText(getIntent().getStringExtra("strLeagueName"));
		status  = getIntent().getIntExtra("status", GetAll);
		// get and onSucess both use list and adapter; the adapter is bound to the list view only
		// once a response arrives.
		list = new ArrayList<Organization>();
		adapter = new GontactsGroupListAdapter(this, list);
	}

	@Override
	public void onEventMainThread(Message msg) {

	}

	@Override
	public void onSucess(ResultObj response) {
		System.out.println(response);
		/**
		 * 团委领导
		 */
		if (response.LeagueCadreList != null ) {
			// A null list means the response did not include it, so no section is added. The cadre
			// section is a header with this level's name followed by the people, or by a
			// placeholder row with an icon when the list is empty.
			LeagueCategory cate = new LeagueCategory();
			cate.setCategory(""+getIntent().getStringExtra("strLeagueName"));
			list.add(cate);
			if(response.LeagueCadreList.size() == 0) {
				EmptyCategory empty = new EmptyCategory();
				empty.setCategory("该组织的工作人员暂时还未录入呢，青年之声客服马上就去催他们录入！\n");
				empty.setResId(R.drawable.member);
				list.add(empty);
			} else {
				list.addAll(response.LeagueCadreList);
			}
			// setAdapter runs again for each section present, rebinding the list view to the same
			// adapter, which now holds the appended rows.
			lvCommonList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		/**
		 * 下级组织
		 */
		if (response.LeagueList != null) {
			// Sub-organisations appear under a fixed header row, followed by the leagues.
			LeagueCategory cate = new LeagueCategory();
			cate.setCategory("下级组织");
			list.add(cate);
			list.addAll(response.LeagueList);
			lvCommonList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		/**
		 * 机关单位
		 */
		if (response.AddrdssGroup != null) {
			// Office units appear under their own fixed header row.
			LeagueCategory cate = new LeagueCategory();
			cate.setCategory("机关单位");
			list.add(cate);
			list.addAll(response.AddrdssGroup);
			lvCommonList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		/**
		 * 机关组
		 */
		if (response.AddrdssGroupList != null) {
			// Address group lists, branch members and contacts are appended without any header
			// row.
			list.addAll(response.AddrdssGroupList);
			lvCommonList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		/**
		 * 支部
		 */
		if (response.LeagueMemberList != null) {
			list.addAll(response.LeagueMemberList);
			lvCommonList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		/**
		 * 联系人
		 */
		if (response.AddrdssList != null) {
			list.addAll(response.AddrdssList);
			lvCommonList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		// Shows the empty text when no rows exist after this response, including when the response
		// carried none of the lists.
		if (list.size() == 0) {
			myEmpty.setVisibility(View.VISIBLE);
		}

		// Both null checks cover the case where setContentViewId has not created the helper or
		// dialog; with several requests in flight, each later response calls cancel again.
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
	}

	@Override
	public void onFail(VolleyError error) {
		// A failed request only closes the progress dialog; rows added from other responses stay,
		// and no error is shown.
		if (mDialogHelperNewInstance != null && mDialog != null) {
			mDialogHelperNewInstance.cancelProgressDialog(mDialog);
		}
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.activity_contactgrouplist);
		// The progress dialog opens with an empty message as soon as the layout is set, before get
		// sends any request.
		mDialogHelperNewInstance = new DialogHelperNewInstance();
		mDialog = mDialogHelperNewInstance.showProgressDialog(this, "", null);
	}

	public void back(View view) {
		// Closes this level and returns to whatever started it, such as the parent level in a
		// drill-down.
		finish();
	}
}
