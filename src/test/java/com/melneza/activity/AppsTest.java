/*
 * Robolectric tests of the apps tab, the all-apps list and the 授权 tab of MainActivity. Each test
 * logs a user in, waits with TestEnv.waitFor for asynchronous replies to fill grids and lists, and
 * clicks through the UI. It then reads the intent that TestEnv.nextStarted reports and builds the
 * next screen by hand. Results from child screens are handed back with
 * shadowOf(activity).receiveResult, so the start-for-result round trip runs inside one process.
 * The helpers tiles, rows and shownList turn adapters and view trees into name lists, so the
 * assertions compare plain strings.
 */
package com.melneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.gztwoa.ui.app.AppAuthorizationFragment;
import com.melneza.R;
import com.melneza.TestEnv;
import com.melneza.customview.GridViewWithHeaderAndFooter;
import com.melneza.model.Add;
import com.melneza.model.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 9: my apps, all apps, app authorization. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
	/**
	 * Controller of the main screen that openTab built; JUnit makes a fresh instance per test, so
	 * it is null in any test that never calls openTab.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		TestEnv.start();
	}

	@After
	public void tearDown() {
		// The privilege-fields test builds only a SubActivity, so there is no main screen to tear
		// down.
		if (main != null) {
			// Walks the main screen through the rest of its lifecycle in order, so it does not
			// outlive the test.
			main.pause().stop().destroy();
		}
	}

	private MainActivity openTab(String user, int tab) {
		// Every user here logs in with the same password; setup() runs the activity through
		// create, start, resume and visible before the tab view is clicked.
		main = Robolectric.buildActivity(MainActivity.class, TestEnv.login(user, "123456")).setup();
		main.get().findViewById(tab).performClick();
		return main.get();
	}

	/** The tiles after the banner row: names of my apps, then the "更多" tile. */
	private static List<String> tiles(GridViewWithHeaderAndFooter gv) {
		List<String> names = new ArrayList<String>();
		// Starts at getNumColumns because the first getNumColumns positions are the banner row;
		// with 4 columns, positions 0 to 3 are skipped and tiles begin at 4. A null adapter gives
		// an empty list.
		for (int i = gv.getNumColumns(); gv.getAdapter() != null && i < gv.getAdapter().getCount(); i++) {
			Object o = gv.getAdapter().getItem(i);
			// Any item that is not an App is cast to Add, so another item type would throw
			// ClassCastException.
			names.add(o instanceof App ? ((App) o).strName : ((Add) o).strName);
		}
		return names;
	}

	private GridViewWithHeaderAndFooter grid(MainActivity a) {
		// The grid counts as loaded once its tiles include "更多", which the tab adds after the
		// user's apps.
		assertTrue(TestEnv.waitFor(() -> a.findViewById(R.id.grid_app) != null
				&& tiles((GridViewWithHeaderAndFooter) a.findViewById(R.id.grid_app)).contains("更多"), 15000));
		return (GridViewWithHeaderAndFooter) a.findViewById(R.id.grid_app);
	}

	@Test
	public void appsTabShowsMyAppsMoreTileAndBanner() {
		// Set before the activity is built, so the layout is inflated for a 300dp-high screen.
		RuntimeEnvironment.setQualifiers("h300dp"); // a short screen, so the grid can scroll
		MainActivity a = openTab("zhangsan", R.id.main_tab_app);
		GridViewWithHeaderAndFooter gv = grid(a);
		assertEquals(Arrays.asList("志愿服务", "更多"), tiles(gv));
		// The last adapter position holds the Add tile. Its strImgUrl carries a drawable resource
		// id as a decimal string, which is why it is parsed and compared with R.drawable.add_more.
		Add more = (Add) gv.getAdapter().getItem(gv.getAdapter().getCount() - 1);
		assertEquals(R.drawable.add_more, Integer.parseInt(more.strImgUrl));
		// The banner is read from the instance getInstance returns, and the height checks below
		// compare it with the grid's header row.
		NewAppFragment fg = NewAppFragment.getInstance(null);
		// The banner's first child is the ViewPager whose adapter counts the banner pages.
		ViewPager pager = (ViewPager) ((ViewGroup) fg.banner).getChildAt(0);
		assertTrue(TestEnv.waitFor(() -> pager.getAdapter().getCount() == 2, 15000));
		// the banner row is as high as the banner; scrolling the grid moves the header up with it
		assertEquals(fg.banner.getHeight(), gv.getChildAt(0).getHeight());
		View overlay = a.findViewById(R.id.overlay), background = a.findViewById(R.id.list_background);
		// Before any scroll, the list background sits exactly one banner height down.
		assertEquals(fg.banner.getHeight(), background.getTranslationY(), 0);
		gv.scrollListBy(60);
		// The result of waitFor is ignored here; the assertion on the next line does the checking.
		TestEnv.waitFor(() -> overlay.getTranslationY() < 0, 2000);
		assertTrue(overlay.getTranslationY() < 0);
		// The background follows the overlay: with a 200 px banner and the overlay moved to -60,
		// the background must sit at 140.
		assertEquals(fg.banner.getHeight() + overlay.getTranslationY(), background.getTranslationY(), 0);
	}

	@Test
	public void appTileOpensAppPage() {
		MainActivity a = openTab("zhangsan", R.id.main_tab_app);
		GridViewWithHeaderAndFooter gv = grid(a);
		// The first app tile sits right after the banner row, at position getNumColumns; that
		// position is also passed as the item id.
		int first = gv.getNumColumns();
		gv.performItemClick(null, first, first);
		Intent next = TestEnv.nextStarted(5000);
		assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
		SubActivity sub = Robolectric.buildActivity(SubActivity.class, next).setup().get();
		String url = shadowOf((WebView) sub.findViewById(R.id.wv)).getLastLoadedUrl();
		// The URL is also the assertion message, so a failure shows what was loaded. The prefix
		// fixes app id 1 and requires a login token parameter.
		assertTrue(url, url.startsWith("http://app-backend.example/Mobile/App/open?nAppID=1&logintoken="));
	}

	/** The intent as the other screen gets it: Android hands extras over parcelled, so lists are copies. */
	private static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Resets the read position to the start; without it, createFromParcel would read from the
		// end of what was written.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		// Returns the Parcel to its pool once the copy is made.
		p.recycle();
		// Lets the copy's extras unmarshal the App objects they hold.
		copy.setExtrasClassLoader(App.class.getClassLoader());
		return copy;
	}

	/** Names of the rows an app list shows. */
	private static List<String> rows(ListView lv) {
		List<String> names = new ArrayList<String>();
		// A null list or adapter gives an empty list, and adapter items that are not App are
		// skipped.
		for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof App) {
				names.add(((App) o).strName);
			}
		}
		return names;
	}

	/** The shown app list of the 授权 tab (each tab and list has its own view "lv"). */
	private static ListView shownList(View v) {
		// isShown is true only when the view and all of its ancestors are visible, so the lists of
		// hidden tabs and pages are passed over.
		if (v.getId() == R.id.lv && v.isShown()) {
			return (ListView) v;
		}
		// Depth-first search: returns the first shown "lv" found, or null when there is none; rows
		// accepts that null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView lv = shownList(((ViewGroup) v).getChildAt(i));
			if (lv != null) {
				return lv;
			}
		}
		return null;
	}

	@Test
	public void moreTileAddsAndRemovesApps() {
		MainActivity a = openTab("lisi", R.id.main_tab_app);
		GridViewWithHeaderAndFooter gv = grid(a);
		assertEquals(Arrays.asList("活动报名", "更多"), tiles(gv));
		// Clicks the last position, which is the "更多" tile.
		gv.performItemClick(null, gv.getAdapter().getCount() - 1, 0);
		Intent toAll = TestEnv.nextStarted(5000);
		// The intent goes through parcelled, so AllAppListActivity works on copies of the lists,
		// as it would on a device.
		AllAppListActivity all = Robolectric.buildActivity(AllAppListActivity.class, parcelled(toAll)).setup().get();
		ListView lv = (ListView) all.findViewById(R.id.lv);
		assertEquals(Arrays.asList("志愿服务", "青年学习", "活动报名"), rows(lv));
		// At the top of the list, child index equals adapter position. Each click waits for
		// mDialog to close, so one request ends before the next one starts.
		for (int row : new int[] { 2, 1 }) { // remove 活动报名, add 青年学习
			lv.getChildAt(row).findViewById(R.id.iv_btn).performClick();
			assertTrue(TestEnv.waitFor(() -> !all.mDialog.isShowing(), 15000));
		}
		all.onBackPressed();
		// The result intent is also parcelled; passing toAll lets the shadow match the result to
		// the request that started the screen.
		shadowOf(a).receiveResult(toAll, Activity.RESULT_OK, parcelled(shadowOf(all).getResultIntent()));
		// No wait here: the grid must already be updated when the result comes back.
		assertEquals(Arrays.asList("青年学习", "更多"), tiles(gv));
		// the server took 活动报名 off my apps: the app list of the 授权 tab asks for it again
		a.findViewById(R.id.main_tab_appauth).performClick();
		assertTrue(TestEnv.waitFor(() -> rows(shownList(a.getWindow().getDecorView())).equals(Arrays.asList("青年学习")), 15000));
	}

	@Test
	public void myAppOptionsSetPermissionsAndRemove() {
		MainActivity a = openTab("zhaoliu", R.id.main_tab_appauth);
		// zhaoliu starts on the 授权 tab, whose shown list must hold only 志愿服务.
		assertTrue(TestEnv.waitFor(() -> rows(shownList(a.getWindow().getDecorView())).equals(Arrays.asList("志愿服务")), 15000));
		ListView lv = shownList(a.getWindow().getDecorView());
		// The row's iv_btn opens the options dialog, which ShadowDialog then reports as the latest
		// dialog.
		lv.getChildAt(0).findViewById(R.id.iv_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_jurisdiction).performClick();
		Intent toAuth = TestEnv.nextStarted(5000);
		// The permissions screen is a SubActivity: the intent names the fragment to show and
		// carries the App it is for.
		assertEquals(AppAuthorizationFragment.class.getName(), toAuth.getStringExtra(SubActivity.EXTRA_FRAGMENT_NAME));
		assertEquals("志愿服务", ((App) toAuth.getParcelableExtra(AppAuthorizationFragment.EXTRA_APP)).strName);
		lv.getChildAt(0).findViewById(R.id.iv_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_remove).performClick();
		// Waits on the same lv reference, so the removal must update this list in place.
		assertTrue(TestEnv.waitFor(() -> rows(lv).isEmpty(), 15000));
		// the server took it off my apps: the apps tab asks for them again
		a.findViewById(R.id.main_tab_app).performClick();
		assertTrue(TestEnv.waitFor(() -> a.findViewById(R.id.grid_app) != null
				&& tiles((GridViewWithHeaderAndFooter) a.findViewById(R.id.grid_app)).equals(Arrays.asList("更多")), 15000));
	}

	@Test
	public void authorizeAppWithOptionalPrivileges() {
		MainActivity a = openTab("wangwu", R.id.main_tab_appauth);
		assertTrue(TestEnv.waitFor(() -> a.findViewById(R.id.rbt_all_app) != null, 5000));
		a.findViewById(R.id.rbt_all_app).performClick();
		// The all-apps page is filled once its shown list has three rows.
		assertTrue(TestEnv.waitFor(() -> rows(shownList(a.getWindow().getDecorView())).size() == 3, 15000));
		ListView lv = shownList(a.getWindow().getDecorView());
		// Passes the row view, position 1 and id 1.
		lv.performItemClick(lv.getChildAt(1), 1, 1); // 青年学习: nickname required; email, msg optional
		Intent toAuth = TestEnv.nextStarted(5000);
		assertEquals(AppAuthorizationFragment.class.getName(), toAuth.getStringExtra(SubActivity.EXTRA_FRAGMENT_NAME));
		SubActivity sub = Robolectric.buildActivity(SubActivity.class, toAuth).setup().get();
		ViewGroup must = (ViewGroup) sub.findViewById(R.id.layout_must_permissions);
		ViewGroup optional = (ViewGroup) sub.findViewById(R.id.layout_optional_permissions);
		// Each permission row has its label in tv_key and its switch in cb_value.
		CheckBox nickname = (CheckBox) must.getChildAt(0).findViewById(R.id.cb_value);
		assertEquals("昵称", ((TextView) must.getChildAt(0).findViewById(R.id.tv_key)).getText().toString());
		assertTrue(nickname.isChecked());
		assertFalse(nickname.isEnabled()); // a required privilege cannot be switched off
		assertEquals(2, optional.getChildCount());
		((CheckBox) optional.getChildAt(0).findViewById(R.id.cb_value)).setChecked(true); // 邮箱
		sub.findViewById(R.id.bt_option).performClick();
		// bt_option sends the grant; the screen finishing means the reply came back.
		assertTrue(TestEnv.waitFor(sub::isFinishing, 15000));
		Intent result = shadowOf(sub).getResultIntent();
		// The result holds the granted privilege keys joined with a comma.
		assertEquals("email,nickname", result.getStringExtra(AppAuthorizationFragment.RESULT_MYAU));
		shadowOf(a).receiveResult(toAuth, Activity.RESULT_OK, result);
		// Feeding the result to the main screen must write the grant into the listed App object
		// itself.
		assertEquals("email,nickname", ((App) lv.getAdapter().getItem(1)).strMyPrivilege);
		// the server keeps the grant: the apps tab now shows the app
		a.findViewById(R.id.main_tab_app).performClick();
		assertTrue(TestEnv.waitFor(() -> a.findViewById(R.id.grid_app) != null
				&& tiles((GridViewWithHeaderAndFooter) a.findViewById(R.id.grid_app)).equals(Arrays.asList("青年学习", "更多")), 15000));
	}

	@Test
	public void privilegeFieldsTheServerLeavesOutShowNoRows() {
		// A hand-built App with only a required privilege, so no reply from the server is needed
		// to open the screen.
		App app = new App();
		app.nAppID = 2;
		app.strPrivilege = "nickname"; // no optional or granted privileges came
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(SubActivity.EXTRA_FRAGMENT_NAME, AppAuthorizationFragment.class.getName())
				.putExtra(AppAuthorizationFragment.EXTRA_APP, app);
		SubActivity sub = Robolectric.buildActivity(SubActivity.class, i).setup().get();
		assertEquals(View.GONE, sub.findViewById(R.id.layout_optional_permissions).getVisibility());
	}
}
