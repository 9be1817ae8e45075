/*
 * Hosts two AppListFragment instances, one for the user's apps and one for all apps, and a radio
 * group switches between them. Each list is created the first time its button is selected; after
 * that it is hidden or shown rather than added again. initData checks the my-apps button, and that
 * change goes through the listener to add the first list. Activity results that arrive here are
 * passed to whichever list is shown, which is how AppListFragment receives results of activities
 * its parent started.
 */
package com.lanvinex.gztwoa.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.activity.BaseFragment;

/**
 * 
 * @ClassName: AppMainFragment.java
 * @Description: 应用主页
 */
public class AppMainFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	private TextView tvTitle;
	public ImageButton ibtBack;
	private RadioGroup rgp;
	private AppListFragment fgMyApp;
	private AppListFragment fgAllApp;
	private AppListFragment fgCurrent;

	public static AppMainFragment getInstance(Bundle args)
	{
		AppMainFragment fg = new AppMainFragment();
		fg.setArguments(args);
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.app_main_fragment, null);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	protected void initViews()
	{
		tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
		ibtBack = (ImageButton) findViewById(R.id.ibt_back);
		rgp = (RadioGroup) findViewById(R.id.rgp);
		setListener();
	}

	@Override
	protected void setListener()
	{
		rgp.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initData()
	{
		tvTitle.setText(R.string.application);
		// Checking the button fires onCheckedChanged, which creates and adds the my-apps list.
		rgp.check(R.id.rbt_my_app);
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
			case R.id.rbt_my_app:
				if (fgMyApp == null)
				{
					Bundle appArgs = new Bundle();
					appArgs.putInt(AppListFragment.EXTRA_TYPE, AppListFragment.TYPE_MY);
					fgMyApp = AppListFragment.getInstance(appArgs);
				}
				switchFragment(fgMyApp);
				break;
			case R.id.rbt_all_app:
				if (fgAllApp == null)
				{
					Bundle appArgs = new Bundle();
					appArgs.putInt(AppListFragment.EXTRA_TYPE, AppListFragment.TYPE_ALL);
					fgAllApp = AppListFragment.getInstance(appArgs);
				}
				switchFragment(fgAllApp);
				break;
		}
	}

	private void switchFragment(AppListFragment fragment)
	{
		if (fgCurrent != fragment)// 防止同一个Fragment被多次添加到FragmentManager
		{
			// The previous list is hidden first so only one list is visible in frame_app.
			if (fgCurrent != null && fgCurrent != fragment)
				getChildFragmentManager().beginTransaction().hide(fgCurrent).commit();

			fgCurrent = fragment;
			// The first selection of a list adds it to the container; later selections only show
			// it again if it is hidden.
			if (!fgCurrent.isAdded())
				getChildFragmentManager().beginTransaction().add(R.id.frame_app, fgCurrent).commit();
			else if (fgCurrent.isHidden())
				getChildFragmentManager().beginTransaction().show(fgCurrent).commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (fgCurrent != null)
		{
			// Only the list currently shown receives the result; the hidden list is not called.
			fgCurrent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
