/*
 * Hosts the contacts screen: a two-page ViewPager with the friend list on page 0 and the group
 * list on page 1, plus a search entry. initViews builds the adapter on the child fragment manager
 * and keeps the two tab labels and their underline views in step with the selected page.
 * setListener wires the search views and tabs to onClick, which either opens SearchFriendActivity
 * or switches page. The adapter creates each page fragment lazily, caches it, and restyles the
 * page titles whenever the primary page changes.
 */
package com.melneza.activity;

import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.dialog.CustomProgressDialog;
import com.melneza.dialog.DialogHelperNewInstance;
import com.melneza.model.ContactInfo;
import com.melneza.model.ResultObj;
import com.melneza.model.State;

import java.util.List;
import java.util.Locale;

public class ContactsAllListFragment extends BaseActivity2 implements OnClickListener {
	private final String mTag = "ContactsActNew";
	private CustomProgressDialog mDialog;
	
	/** 搜索好友 */
	private View searchView;
	private View searchText;
	
	private TextView tvAllFriends;
	private TextView tvGroup;
	
	private View viewAllFriends;
	private View viewGroup;
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Page count; it must not exceed the two slots in the adapter's fragment array or the cases in
	 * getItem.
	 */
	static final int SIZE = 2;
	private DialogHelperNewInstance mDialogHelperNewInstance = null;
	
	
    public static final String FLAG_SINGL="SINGL";
    public static final String FLAG_GROUP="GROUP";

	/**
	 * A new instance for each main screen: a shared one kept the views and pages of a main screen
	 * that is gone (logging out and in again), and adding it again failed.
	 */
    public static ContactsAllListFragment getInstance(Bundle args) {
        ContactsAllListFragment fg = new ContactsAllListFragment();
        fg.setArguments(args);
        return fg;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		Log.e("-Contacts-","onResume");
	}
	
	public void onEventMainThread(State status) {
	}
	
	public void onEventMainThread(List<ContactInfo> list) {
	}
	@Override
	protected void setContentViewId(LayoutInflater inflater) {
		// The layout is inflated with no parent, so it is not attached to any container here.
		contentView = inflater.inflate(R.layout.activity_contactsalllist_new, null);
	}
	
	@Override
	protected void initViews() {
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		searchView = findViewById(R.id.search);
		searchText = findViewById(R.id.searchfriendact_et_username);
		
		tvAllFriends = (TextView)findViewById(R.id.fourtabtitle_tv_one);
		tvGroup = (TextView)findViewById(R.id.fourtabtitle_tv_four);
		
		viewAllFriends = findViewById(R.id.fourtabtitle_view_one);
		viewGroup = findViewById(R.id.fourtabtitle_view_four);
		
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Page 0 highlights the all-friends tab and its underline; any other position highlights
		// the group tab.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int postion) {
				if(postion == 0){
					tvAllFriends.setTextColor(getResources().getColor(R.color.allcontactact_tabtxt_pressed));
					tvGroup.setTextColor(getResources().getColor(R.color.allcontactact_tabtxt_normal));
					
					viewAllFriends.setVisibility(View.VISIBLE);
					viewGroup.setVisibility(View.INVISIBLE);
				} else {
					tvAllFriends.setTextColor(getResources().getColor(R.color.allcontactact_tabtxt_normal));
					tvGroup.setTextColor(getResources().getColor(R.color.allcontactact_tabtxt_pressed));
					
					viewAllFriends.setVisibility(View.INVISIBLE);
					viewGroup.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}
	@Override
	protected void setListener() {
		super.setListener();
		searchView.setOnClickListener(this);
		searchText.setOnClickListener(this);
		
		tvAllFriends.setOnClickListener(this);
		tvGroup.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Both the search box and its text field open the search screen.
		if(v == searchView || v == searchText){
			Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
			startActivity(intent);
		} else if(v == tvAllFriends){
			// setCurrentItem fires onPageSelected, which restyles the tabs, so no tab styling is
			// needed here.
			mViewPager.setCurrentItem(0);
		} else if(v == tvGroup){
			mViewPager.setCurrentItem(1);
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
	
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Position of the primary page, read by getPageTitle to pick the highlighted style.
		 */
		int currentpostion = 0;
		/**
		 * Cache of the two page fragments, filled on first request by getItem.
		 */
		Fragment fragment[] = {null,null};
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public void setPrimaryItem(ViewGroup container,	int position, Object object) {
			// The check waits until the page's fragment exists; e.g. moving from page 0 to 1 sets
			// currentpostion to 1, and notifyDataSetChanged makes the adapter's titles be read
			// again.
			if(currentpostion!=position && fragment[position]!=null){
				currentpostion=position;
				notifyDataSetChanged();
			}
			super.setPrimaryItem(container, position, object);
		}
		@Override
		public Fragment getItem(int position) {
			// Each fragment is built once and the cached one is returned after that; a position
			// outside 0 or 1 overruns the array.
			if (fragment[position] == null) {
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
			return SIZE;
		}
	
		@Override
		public CharSequence getPageTitle(int position) {
			// Upper-casing follows the default locale; Latin letters change and Chinese text stays
			// as it is.
			Locale l = Locale.getDefault();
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
			// The selected title gets the contacttitle_color plus emboss; the others are grey,
			// embossed, and given an outer blur.
			if (currentpostion == position) {
				ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.contacttitle_color));
				ssb.setSpan(fcs, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				float[] direction = new float[] { 0, 1, 1 };
				float light = 0.4f;
				float specular = 6;
				float blur = 3.5f;
				// Light comes from direction {0,1,1}, with ambient 0.4, specular 6 and blur radius
				// 3.5.
				EmbossMaskFilter emboss = new EmbossMaskFilter(direction, light, specular, blur);
				ssb.setSpan(emboss, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			else {
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.GRAY);
				ssb.setSpan(fcs, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				float[] direction = new float[] { 0, 1, 1 };
				float light = 0.4f;
				float specular = 6;
				float blur = 3.5f;
				EmbossMaskFilter emboss = new EmbossMaskFilter(direction, light, specular, blur);
				ssb.setSpan(emboss, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				// The outer blur with radius 8 draws a glow only outside the glyphs, leaving their
				// insides unblurred.
				ssb.setSpan(new BlurMaskFilter(8, BlurMaskFilter.Blur.OUTER), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);	
			}
			return ssb;
		}
	}
	
	@Override
	public void onSucess(ResultObj response) {
	}
	@Override
	public void onFail(VolleyError error) {
	}
}
