/*
 * Shows the current user's organization contact groups in a list, which is filled after two
 * network rounds. get() first asks for the user's membership record. onSucess reads the shared
 * status field to tell which round a response answers, and from that record it queues exactly one
 * second request: the cadre list, the member list or the league list. The second response fills
 * the list the adapter wraps. Taps on rows open ContactDetailActivity or ContactsGroupListActivity
 * with a status code that tells that screen what to load, and the whole chain starts again each
 * time the view is shown.
 */
package com.melneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.adapter.ContactsGroupListFragmentAdapter;
import com.melneza.model.League;
import com.melneza.model.LeagueCategory;
import com.melneza.model.Organization;
import com.melneza.model.ResultObj;
import com.melneza.utils.AnimationHelper;
import com.melneza.utils.EMLog;
import com.lanvinex.gztwoa.net.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * paramsGet, requestGet, succGet, errorGet, mQueue, mContext, nPage, nPageSize and status are used
 * here but not declared in this class. Every request in it passes succGet and errorGet, so all
 * responses arrive in onSucess and onFail.
 */
public class ContactsGroupListFragment extends BaseActivity2  implements AdapterView.OnItemClickListener{
	long mBackPressTime;
	private ListView lvCommonList;
	private TextView tvToast;
	private Animation mAnimation;
	private final String mTag = "ContactsActNew";
	private TextView myEmpty;
	/**
	 * Holds a mix of Organization subtypes, such as the League header, a LeagueCategory label and
	 * the rows from the server. The same instance is handed to the adapter in initData, so the
	 * code changes it in place and never replaces it.
	 */
	List<Organization> list;
	private TextView tvTitle;
	ContactsGroupListFragmentAdapter adapter;
	public static final int GetLeaguemerberInfo = 0;// 判断是否是联盟科员
	public static final int GetLeaguecadreList = 1;// 判断是否是联盟科员成功后调用获取所有上级负责人
	public static final int GetLeaguememberList = 2;// 联盟科级调用获取所有上级负责人成功后调用搜索所有负责人
	/**
	 * Built in the first round but only added to the list when the GetLeaguememberList response
	 * arrives, so it must outlive that first callback.
	 */
	League league;
	public static final int GetleagueList = 3;// 不是联盟科级调用获取所有上级负责

	/**
	 * Creates the instance and attaches the caller's bundle as its arguments.
	 */
	public static ContactsGroupListFragment getInstance(Bundle bundle) {
		ContactsGroupListFragment fg = new ContactsGroupListFragment();
		fg.setArguments(bundle);
		return fg;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Becoming visible again restarts the whole two-round load, so the list reflects the
		// current membership record.
		if (!hidden) {

			get();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("-Contacts-", "onResume");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The row type is taken from the ViewHolder class stored as the view's tag, not from
			// position. Rows with any other tag are ignored.
			Object object = view.getTag();
			if (object instanceof ContactsGroupListFragmentAdapter.ViewHolder1) {
				ContactsGroupListFragmentAdapter.ViewHolder1 viewHolder = (ContactsGroupListFragmentAdapter.ViewHolder1) object;
				Bundle bundle = new Bundle();
				bundle.putString("userId", viewHolder.nUserID + "");
				Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (object instanceof ContactsGroupListFragmentAdapter.ViewHolder2) {
				EMLog.e("----------------ONCLIK------------", "START ChatActivity");
				ContactsGroupListFragmentAdapter.ViewHolder2 viewHolder = (ContactsGroupListFragmentAdapter.ViewHolder2) object;
				// Example: nLeagueID 5 with nLeagueBranch 1 takes the first inner branch and also
				// passes nFid. nLeagueID 1 takes the second inner branch, whatever the branch
				// flag. Anything else falls to GetAll.
				if (viewHolder.nLeagueID == 1 || viewHolder.nLeagueBranch == 1) {
					if (viewHolder.nLeagueID != 1 && viewHolder.nLeagueBranch == 1) {// 第一级
						Bundle bundle = new Bundle();
						bundle.putInt("nLeagueID", viewHolder.nLeagueID);
						bundle.putString("strLeagueName",viewHolder.strLeagueName);
						bundle.putInt("nFid", viewHolder.nFid);
						bundle.putInt("status", ContactsGroupListActivity.GetZHIBU);
						Intent intent = new Intent();
						intent.setClass(mContext, ContactsGroupListActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (viewHolder.nLeagueID == 1) { // 最高级
						Bundle bundle = new Bundle();
						bundle.putInt("nLeagueID", viewHolder.nLeagueID);
						bundle.putString("strLeagueName",viewHolder.strLeagueName);
						bundle.putInt("status", ContactsGroupListActivity.GetNotLeaguecadreList);
						Intent intent = new Intent();
						intent.setClass(mContext, ContactsGroupListActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("nLeagueID", viewHolder.nLeagueID);
					bundle.putString("strLeagueName",viewHolder.strLeagueName);
					bundle.putInt("status", ContactsGroupListActivity.GetAll);
					Intent intent = new Intent();
					intent.setClass(mContext, ContactsGroupListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if (object instanceof ContactsGroupListFragmentAdapter.ViewHolder3) {
				ContactsGroupListFragmentAdapter.ViewHolder3 viewHolder3 = (ContactsGroupListFragmentAdapter.ViewHolder3) object;
				Bundle bundle = new Bundle();
				// nTypeID 0 ignores the row's own league id and always sends nLeagueID 1 with the
				// commissioner-list status. Other type ids pass both the league and the type
				// through.
				if (viewHolder3.nTypeID == 0) {
					bundle.putString("strLeagueName", viewHolder3.strName);
					bundle.putInt("nLeagueID", 1);
					bundle.putInt("status",ContactsGroupListActivity.Getleaguecommissionerlist);
					Intent intent = new Intent();
					intent.setClass(mContext, ContactsGroupListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					bundle.putInt("nLeagueID", viewHolder3.nLeagueID);
					bundle.putInt("nTypeID", viewHolder3.nTypeID);
					bundle.putString("strLeagueName", viewHolder3.strName);
					bundle.putInt("status",ContactsGroupListActivity.GetAddressgrouplist);
					Intent intent = new Intent();
					intent.setClass(mContext, ContactsGroupListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			} else if (object instanceof ContactsGroupListFragmentAdapter.ViewHolder4) {
				ContactsGroupListFragmentAdapter.ViewHolder4 viewHolder4 = (ContactsGroupListFragmentAdapter.ViewHolder4) object;
				Bundle bundle = new Bundle();
				bundle.putString("strLeagueName", viewHolder4.strName);
				bundle.putInt("nLeagueID", viewHolder4.nLeagueID);
				bundle.putInt("nGroupID", viewHolder4.nGroupID);
				bundle.putInt("status",ContactsGroupListActivity.GetAddresslist);
				Intent intent = new Intent();
				intent.setClass(mContext, ContactsGroupListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setContentViewId(LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.fragment_contactgrouplist, null);
	}

	@Override
	protected void initViews() {
		mAnimation = AnimationHelper.getNormalAlphaAnimation(getActivity());
		tvToast = (TextView) findViewById(R.id.allfriendsact_tv_toast);
		lvCommonList = (ListView) findViewById(R.id.lv_list);
		myEmpty = (TextView) findViewById(R.id.empty);
	}

	@Override
	protected void setListener() {
		super.setListener();
		lvCommonList.setOnItemClickListener(this);
		// While the list holds no rows, the empty TextView is shown in its place.
		lvCommonList.setEmptyView(myEmpty);
		get();
	}

	/**
	 * Starts round one. The membership call sends no parameters, so the map is only cleared.
	 */
	private void get() {
		if (paramsGet == null)
			paramsGet = new TreeMap<String, String>();
		paramsGet.clear();
		requestGet = RequestFactory.sendRequest(mContext, "https://api.contacts-service.example/MobileApi/User/getleaguemerberinfo", ResultObj.class,
				paramsGet, succGet, errorGet);
		requestGet.setTag(ContactsGroupListFragment.class.getName());
		// status must be set before the request is queued, because onSucess uses it to tell this
		// response from the second-round ones.
		status = GetLeaguemerberInfo;
		mQueue.add(requestGet);

	}

	@Override
	protected void initData() {
		// The adapter is created over the empty list but is only attached to the ListView when a
		// second-round response has data.
		list = new ArrayList<Organization>();
		adapter = new ContactsGroupListFragmentAdapter(getActivity(), list);
	}

	@Override
	public void onEventMainThread(Message msg) {

	}

	@Override
	public void onSucess(ResultObj response) {
		System.out.println(response);
		// Clearing first makes each completed round replace the rows rather than append to them.
		// This also runs for the round-one response, before any new rows exist.
		list.clear();
		switch (status) {// 根据指定的status值,分别处理自己的业务逻辑
		case GetLeaguemerberInfo:
			// Choice of the second request, for example: nStatus 1, nLeagueBranch 1, nCadre 1
			// gives the cadre list. nStatus 1, branch 1 and cadre 0 gives the member list. Any
			// other combination gives the league list.
			if (1 == response.Data.nStatus) {// 联盟科员
				if (1 == response.Data.nLeagueBranch) {// 联盟部负责人

					if (response.Data.nCadre == 1) {// 是联盟部负责人

						// 获取下级部级负责列表
						if (paramsGet == null)
							paramsGet = new TreeMap<String, String>();
						paramsGet.clear();
						paramsGet.put("nPage", String.valueOf(nPage));
						paramsGet.put("nPageSize", String.valueOf(nPageSize));
						requestGet = RequestFactory.sendRequest(mContext, "https://api.contacts-service.example/MobileApi/Address/leaguecadrelist", ResultObj.class,
								paramsGet, succGet, errorGet);
						requestGet.setTag(ContactsGroupListFragment.class.getName());
						status = GetLeaguecadreList;
						mQueue.add(requestGet);

					} else {// 不是联盟部负责人
						if (paramsGet == null)
							paramsGet = new TreeMap<String, String>();
						paramsGet.clear();
						paramsGet.put("nPage", String.valueOf(nPage));
						paramsGet.put("nPageSize", String.valueOf(nPageSize));

						// The header copies the branch, id, parent id and code from the membership
						// record but uses a fixed display name.
						league = new League();
						league.nLeagueBranch = response.Data.nLeagueBranch;
						league.nLeagueID = response.Data.nLeagueID;
						league.nFid = response.Data.nFid;
						league.strLeagueCode = response.Data.strLeagueCode;
						league.strLeagueName = "上级负责人";

						requestGet = RequestFactory.sendRequest(mContext, "https://api.contacts-service.example/MobileApi/Address/leaguememberlist",
								ResultObj.class, paramsGet, succGet, errorGet);
						requestGet.setTag(ContactsGroupListFragment.class.getName());
						status = GetLeaguememberList;
						mQueue.add(requestGet);
					}
				} else {// 不是 联盟科级工作人员
					if (paramsGet == null)
						paramsGet = new TreeMap<String, String>();
					paramsGet.clear();
					paramsGet.put("nPage", String.valueOf(nPage));
					paramsGet.put("nPageSize", String.valueOf(nPageSize));
					requestGet = RequestFactory.sendRequest(mContext, "https://api.contacts-service.example/MobileApi/Address/leaguelist", ResultObj.class,
							paramsGet, succGet, errorGet);
					requestGet.setTag(ContactsGroupListFragment.class.getName());
					status = GetleagueList;
					mQueue.add(requestGet);
				}
			} else {// 不是联盟科员
				if (paramsGet == null)
					paramsGet = new TreeMap<String, String>();
				paramsGet.clear();
				paramsGet.put("nPage", String.valueOf(nPage));
				paramsGet.put("nPageSize", String.valueOf(nPageSize));
				requestGet = RequestFactory.sendRequest(mContext, "https://api.contacts-service.example/MobileApi/Address/leaguelist", ResultObj.class,
						paramsGet, succGet, errorGet);
				requestGet.setTag(ContactsGroupListFragment.class.getName());
				status = GetleagueList;
				mQueue.add(requestGet);
			}

			break;
		// The rows come out as the league header, then a category label, then the members. If
		// LeagueMemberList is null, nothing is shown.
		case GetLeaguememberList: // 获取同级别负责列表
			if (response.LeagueMemberList != null) {
				list.add(league);
				LeagueCategory cate = new LeagueCategory();
				cate.setCategory("团员名单");
				list.add(cate);
				list.addAll(response.LeagueMemberList);
				lvCommonList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		// The adapter is set again on each success; the list it wraps is the same instance.
		case GetLeaguecadreList:// 下级部级负责列表
			if (response.LeagueCadreList != null) {
				list.addAll(response.LeagueCadreList);
				lvCommonList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		case GetleagueList:// 部级列表
			if (response.LeagueList != null) {
				list.addAll(response.LeagueList);
				lvCommonList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(VolleyError error) {

	}

}
