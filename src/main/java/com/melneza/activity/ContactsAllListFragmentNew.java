/*
 * Hosts a two-page ViewPager of contacts: page 0 holds individual contacts from
 * ContactsListFragment and page 1 holds groups from ContactsGroupListFragment. initViews builds
 * the pager adapter on the child fragment manager and finds the search icon and search text.
 * setListener then routes clicks on both to onClick, which opens SearchFriendActivity. The inner
 * adapter caches each page's fragment and tracks the primary page, and getPageTitle colours the
 * titles from that selection.
 */
package com.melneza.activity;

import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ContactInfo;
import com.melneza.model.ResultObj;
import com.melneza.model.State;

import java.util.List;
import java.util.Locale;

/**
 * 所有探花的集合(组织与人)
 * 
 * 
 */
public class ContactsAllListFragmentNew extends BaseActivity2 implements View.OnClickListener {

	private final String mTag = "ContactsActNew";

	private CustomProgressDialog mDialog = null;

	private DialogHelperNewInstance mDialogHelperNewInstance = null;

	private View searchView,searchText;
	public static final String FLAG_SINGL = "SINGL";
	public static final String FLAG_GROUP = "GROUP";
	/**
	 * Creates a fresh instance and attaches args to it through setArguments.
	 */
	public static ContactsAllListFragmentNew getInstance(Bundle args) {
		ContactsAllListFragmentNew fg = new ContactsAllListFragmentNew();
		fg.setArguments(args);
		return fg;
	}

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	public void onResume() {
		super.onResume();
		Log.e("-Contacts-", "onResume");

	}

	public void onEventMainThread(State status) {
	}

	public void onEventMainThread(List<ContactInfo> list) {
	}

	@Override
	protected void setContentViewId(LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.activity_contactsalllist_new, null);
	}

	@Override
	protected void initViews() {

		// Create the adapter that will return a fragment for each of the two
		// primary sections
		// of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager)findViewById(R.id.pager);

		searchView = findViewById(R.id.search);
		searchText = findViewById(R.id.searchfriendact_et_username);
		// setListener dereferences searchView and searchText, so initViews has to run before it.
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	@Override
	protected void setListener() {
		super.setListener();


		searchView.setOnClickListener(this);
		searchText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The search icon and the search text field both open the same search screen, and clicks
		// on any other view are ignored.
		if (v == searchView||v == searchText) {
			Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
			startActivity(intent);
		}
	}

	private void get() {
	}

	@Override
	protected void initData() {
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

	/**
	 * 一个FragmentPagerAdapter，它返回主要部分的每一个具体内容
	 * 
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Index of the page last seen as primary, starting at page 0; getPageTitle colours this
		 * page's title differently from the others.
		 */
		int currentpostion = 0;
		/**
		 * Caches one fragment per page so getItem builds each page at most once; the array is
		 * sized by SIZE.
		 */
		Fragment[] fragment = new Fragment[SIZE];
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Reacts only when the primary page really changes and its fragment already exists.
			// notifyDataSetChanged then lets observers such as a title strip ask for the titles
			// again, so the new selection colour shows. For example, swiping from page 0 to page 1
			// sets currentpostion to 1 and refreshes the titles.
			if (currentpostion != position && fragment[position] != null) {
				currentpostion = position;
				notifyDataSetChanged();
			}
			super.setPrimaryItem(container, position, object);
		}

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem是在实例化实体时自动调用指定显示哪个Fragment
			if (fragment[position] == null) {
				// Any position other than 0 or 1 would leave its slot null and return null, but
				// getCount limits the pager to SIZE, 2, so only these two occur.
				switch (position) {
				case 0:
					fragment[position] = ContactsListFragment.getInstance(null);
					break;
				case 1:
					fragment[position] = ContactsGroupListFragment.getInstance(null);
					break;
				}
			}
			return fragment[position];
		}

		@Override
		public int getCount() {
			// Fixed page count; it has to match the cases handled in getItem and getPageTitle.
			return SIZE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			// Stays empty for any position that has no case below.
			String title = "";
			switch (position) {
			case 0:
				title = getString(R.string.contact_sign).toUpperCase(l);
				break;
			case 1:
				title = getString(R.string.contact_group).toUpperCase(l);
				break;
			}
			SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			// The selected page's title takes the contacttitle_color resource and every other
			// title is gray. For example, with page 0 selected, page 1's title is gray.
			if(currentpostion == position) {
				ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.contacttitle_color));
				ssb.setSpan(fcs, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.GRAY);
				ssb.setSpan(fcs, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			float [] directions= {0, 1, 1};
			float light = 0.4f;
			float specular = 6;
			float blur = 3.5f;
			MaskFilter mf = new EmbossMaskFilter(directions, light, specular, blur);
			ssb.setSpan(mf, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			if(currentpostion != position) {
				float radius = 8 ;
				 mf = new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER);
				ssb.setSpan(mf, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			return ssb;
		}
	}
	 /**
	  * Number of pages, used both for the fragment cache size and for getCount.
	  */
	 static final int SIZE = 2;
}
