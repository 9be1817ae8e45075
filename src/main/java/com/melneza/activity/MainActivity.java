/*
 * Hosts the main screen, where a bottom menu of seven tabs switches the content area between
 * fragments created lazily. onCreate sets up per-user storage, loads conversations and starts the
 * XMPP login before any tab shows. It then runs initViews, setListener and initData itself.
 * switchTab creates a tab's fragment on first use and adds it once, then only hides and shows it,
 * so each fragment keeps its state. Any activity can call the static updatePush to upload a push
 * token, and it also logs the user out when asked to.
 */
package com.melneza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melneza.R;
import com.melneza.model.ResultObj;
import com.melneza.utils.ToastUtil;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.tencent.android.tpush.XGPushManager;
import com.lanvinex.gztwoa.application.GZTWOAApplication;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.HttpRequest4Zun1;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.app.AppMainFragment2;
import com.lanvinex.gztwoa.ui.gorup.GroupMainFragment;
import com.lanvinex.gztwoa.ui.info.InfoMainFragment;
import com.lanvinex.gztwoa.ui.main.fragment.WebFragment;

import java.util.TreeMap;

/**
 * 主界面：底部菜单切换 消息、通讯录、应用、交友、我、应用授权、团组织（网页） 七个页面。
 * 页面只add一次，之后用hide/show切换，页面的onHiddenChanged据此刷新。
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final int[] TAB_IDS = { R.id.main_tab_msg, R.id.main_tab_contacts,
			R.id.main_tab_app, R.id.main_tab_friend, R.id.main_tab_me, R.id.main_tab_appauth, R.id.main_tab_league };
	/**
	 * Uses the same index as TAB_IDS; an entry stays null until its tab is first opened.
	 */
	private final Fragment[] fragments = new Fragment[TAB_IDS.length];
	private Fragment fgCurrent;
	private View vMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 页面由本类自己add，不从保存的状态里恢复，免得重复
		super.onCreate(null);
		// 每条进入主界面的路（登录、自动登录、离线启动、注册、绑定……）都经过这里：
		// 按当前用户设置数据库、加载会话，并在后台登录XMPP
		GZTWOAApplication.initConfigDBName();
		XMPPConversation2.loadConversations(getApplicationContext());
		Smack.smackLogin(getApplicationContext(), null);
		// 退出登录时 exit() 一并关闭本页（从其他界面的网页退出时）
		GZTWOAApplication.getInstance().addActivity(this);
		setContentView(R.layout.main_activity);
		initViews();
		setListener();
		initData();
	}

	@Override
	protected void initViews() {
		vMenu = findViewById(R.id.main_menu);
	}

	@Override
	protected void setListener() {
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void initData() {
		switchTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Ids are matched by position, so the order of TAB_IDS must match the cases in
			// switchTab.
			if (TAB_IDS[i] == v.getId()) {
				switchTab(i);
			}
		}
	}

	private void switchTab(int index) {
		// Index 6, the last one, falls to default and becomes a web page for the Config
		// TYPE_LEAGUE address.
		if (fragments[index] == null) {
			switch (index) {
			case 0:
				fragments[0] = ConversationListFragment.getInstance(null);
				break;
			case 1:
				fragments[1] = ContactsAllListFragment.getInstance(null);
				break;
			case 2:
				fragments[2] = NewAppFragment.getInstance(null);
				break;
			case 3:
				fragments[3] = GroupMainFragment.getInstance(null);
				break;
			case 4:
				fragments[4] = InfoMainFragment.getInstance(null);
				break;
			case 5:
				fragments[5] = AppMainFragment2.getInstance(null);
				break;
			default:
				Bundle args = new Bundle();
				args.putString(WebFragment.EXTRA_URL, Config.getUrl(this, Config.TYPE_LEAGUE));
				fragments[6] = WebFragment.newInstance(args);
				break;
			}
		}
		Fragment fg = fragments[index];
		// The selected state is updated even when the tab is already current.
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		// Tapping the current tab stops here, after the selection update.
		if (fg == fgCurrent) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (fgCurrent != null) {
			ft.hide(fgCurrent);
		}
		// A fragment is added only the first time and is shown on later switches, so
		// onHiddenChanged, not a new view, tells it that it is visible again.
		if (fg.isAdded()) {
			ft.show(fg);
		} else {
			ft.add(R.id.main_content, fg);
		}
		ft.commit();
		fgCurrent = fg;
	}

	/** 隐藏底部菜单（网页地址带 ishidenav=1 时） */
	public void hideMenu() {
		vMenu.setVisibility(View.GONE);
	}

	/** 显示底部菜单 */
	public void showMenu() {
		vMenu.setVisibility(View.VISIBLE);
	}

	/** 上传推送token；type 2 且 token 为 "_" 时即退出登录，同设置页的“退出”（网页的 logout() 在任一界面调用） */
	public static void updatePush(final Activity act, final int type, final String token) {
		TreeMap<String, String> paramsGet = new TreeMap<String, String>();
		paramsGet.put("strDeviceToken", token);
		String url = "https://app-backend.example/MobileApi/Setting/updatepush";
		HttpRequest4Zun1<ResultObj> requestGet = RequestFactory.sendRequest(act, url,
				ResultObj.class, paramsGet, new Response.Listener<ResultObj>() {
					@Override
					public void onResponse(ResultObj response) {
						// Logout runs only for a successful response with type 2 and token "_". It
						// clears the saved user info, closes the registered activities and opens
						// login. Then it ends the XMPP session and registers push with "*".
						if (response.nFlag == 1 && type == 2 && "_".equals(token)) {
							UserInfo_SF_Util.clean(act);
							GZTWOAApplication.getInstance().exit();
							act.startActivity(new Intent(act, LoginActivity.class));
							act.finish();
							Smack.smacklogout();
							XGPushManager.registerPush(act, "*");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(act, error.toString());
					}
				});
		requestGet.setTag("pushRequest");
		// Builds a new request queue for each call instead of using an activity's queue.
		Volley.newRequestQueue(act).add(requestGet);
	}
}
