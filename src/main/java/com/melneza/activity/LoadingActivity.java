/*
 * Startup screen that, one second after its listeners are set, picks where to go. First launch
 * opens the guide, no saved user id opens login, and otherwise a user-info request decides between
 * MainActivity and login. A successful reply prepares the database name, conversations and two
 * fragments, and stores the avatar and name in Smack before opening MainActivity. A failed request
 * falls back to the saved photo and name.
 */
package com.melneza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.animation.AlphaAnimation;

import com.android.volley.VolleyError;
import com.melneza.R;
import com.melneza.model.ResultObj;
import com.melneza.utils.ToastUtil;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.info.ModifyInfoFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动界面
 */
public class LoadingActivity extends BaseActivity {

	private Context mContext;
	private long time = 3000;
	private long startTime = 0;
	private long endTime = 0;
	AlphaAnimation aa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		mContext = this;
	}

	@Override
	protected void setListener() {
		super.setListener();
		// java.util.Timer runs the task once on its own background thread after 1000 ms, not on
		// the main thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// isFirstIn defaults to true, so an install that never wrote the first_pref flag
				// goes to the guide.
				boolean isFirstIn = getSharedPreferences("first_pref",
						Context.MODE_PRIVATE).getBoolean("isFirstIn", true);
				if (isFirstIn) {
					startActivity(GuideActivity.class,true);
				} else {
					Intent intent = new Intent();

					// A stored user id other than 0 counts as a logged-in user, whose profile is
					// fetched before the next screen is chosen.
					if(UserInfo_SF_Util.getInt(mContext,R.string.GZTWOA_nUserId) != 0) {
						String url = "https://api.example/MobileApi/User/getuserinfo";
						requestGet = RequestFactory.sendRequest(LoadingActivity.this, url, ResultObj.class,
								null, succGet, errorGet);
						requestGet.setTag(ModifyInfoFragment.class.getName());
						mQueue.add(requestGet);
					} else {
						startActivity(LoginActivity.class, true);
					}
				}
			}
		}, 1000);

	}


	@Override
	public void onSucess(ResultObj response) {
		// nFlag 1 accepts the session; any other value returns to login and shows the server's
		// strError.
		if(response.nFlag == 1) {
			// 初始化数据库名
			GZTWOAApplication.initConfigDBName();

			//加载会话
			XMPPConversation2.loadConversations(this);

			// 数据初始化
			ConversationListFragment.getInstance(null);
			MyActionFragment.getInstance(null);

			// Caches the avatar and real name from the reply in Smack's static fields.
			Smack.userHeadUrl = response.Data.strAvatar;
			Smack.userName = response.Data.strRealName;
			startActivity(MainActivity.class, true);
		} else {
			startActivity(LoginActivity.class, true);
			ToastUtil.show(LoadingActivity.this, response.strError);
		}
	}

	@Override
	public void onFail(VolleyError error) {
		// Any request error still opens MainActivity, using the photo and name saved in
		// preferences instead of fresh data.
		Smack.userHeadUrl = UserInfo_SF_Util.getString(LoadingActivity.this,R.string.GZTWOA_USER_strPhoto);
		Smack.userName = UserInfo_SF_Util.getString(LoadingActivity.this,R.string.GZTWOA_USER_strRealName);
		startActivity(MainActivity.class, true);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setContentViewId() {
		setContentView(R.layout.loading_activity);
	}

	@Override
	public void onEventMainThread(Message msg) {
	}

	private class BranchThread extends Thread {

		@Override
		public void run() {
		}
	}

}
