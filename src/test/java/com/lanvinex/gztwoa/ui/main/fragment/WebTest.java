package com.lanvinex.gztwoa.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.lanvinex.gztwoa.net.Config;
import com.lanvinex.gztwoa.net.JsonUtil;
import com.lanvinex.gztwoa.net.RequestFactory;
import com.lanvinex.gztwoa.ui.common.ImageChoiceActivity;
import com.lanvinex.gztwoa.ui.gorup.CaptureActivity;
import com.lanvinex.gztwoa.ui.gorup.LocationActivity;
import com.melneza.R;
import com.melneza.TestEnv;
import com.melneza.activity.LoginActivity;
import com.melneza.activity.MainActivity;
import com.melneza.activity.SubActivity;
import com.melneza.activity.WebActivity;
import com.melneza.model.UploadFile;
import com.melneza.xmpp.Smack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** Issue 11: the app's web view, app pages, the work page. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
	private static final String PAGE = "http://app-backend.example/Mobile/App/open?nAppID=2";
	private Activity host;
	private WebView wv;

	@Before
	public void setUp() {
		TestEnv.start();
	}

	/** A web page as SubActivity opens it for app pages and web chat. */
	private ShadowWebView open(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class);
		i.putExtra(SubActivity.EXTRA_FRAGMENT_NAME, SubWebFragment.class.getName());
		i.putExtra(WebFragment.EXTRA_URL, url);
		host = Robolectric.buildActivity(SubActivity.class, i).setup().get();
		wv = (WebView) host.findViewById(R.id.wv);
		return shadowOf(wv);
	}

	private WebFragment bridge() {
		return (WebFragment) shadowOf(wv).getJavascriptInterface("friend");
	}

	/** The page starts loading url, as the WebView reports it. */
	private void started(String url) {
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
	}

	/** The screen the page started, answered with result. */
	private void answer(String screen, Intent result) {
		Intent started = TestEnv.nextStarted(5000);
		assertEquals(screen, started.getComponent() == null ? started.getAction() : started.getComponent().getClassName());
		shadowOf(host).receiveResult(started, Activity.RESULT_OK, result);
	}

	/** The location screen run with the device at lat/lng; the page gets its answer. */
	private void located(double lat, double lng) {
		at(lat, lng);
		Intent started = TestEnv.nextStarted(5000);
		assertEquals(LocationActivity.class.getName(), started.getComponent().getClassName());
		LocationActivity loc = Robolectric.buildActivity(LocationActivity.class, started).setup().get();
		assertTrue(TestEnv.waitFor(loc::isFinishing, 5000));
		shadowOf(host).receiveResult(started, Activity.RESULT_OK, shadowOf(loc).getResultIntent());
	}

	/** The device's last known position. */
	private static void at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void pageLoadsWalksBackAndReloadsAfterError() {
		ShadowWebView page = open(PAGE);
		assertEquals(PAGE, page.getLastLoadedUrl());
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		// a link opens in the same view; back walks the history
		String link = "http://app-backend.example/Mobile/App/open?nAppID=1";
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(wv, link));
		assertEquals(link, page.getLastLoadedUrl());
		page.pushEntryToHistory(PAGE); // both pages loaded
		page.pushEntryToHistory(link);
		// the back key as the WebView hands it to its key listener (Robolectric's WebView has no view delegate)
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(wv, "mListenerInfo"), "mOnKeyListener");
		assertTrue(keys.onKey(wv, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, page.getGoBackInvocations());
		// a failed load shows the refresh button, which reloads
		page.getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "offline", PAGE);
		View refresh = host.findViewById(R.id.ibt_refresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals(View.GONE, wv.getVisibility());
		refresh.performClick();
		assertEquals(1, page.getReloadInvocations());
		assertEquals(View.GONE, refresh.getVisibility());
	}

	@Test
	public void workPageOpensFromMeTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestEnv.login("zhangsan", "123456")).setup().get();
		main.findViewById(R.id.main_tab_me).performClick();
		assertTrue(TestEnv.waitFor(() -> main.findViewById(R.id.item_qstw) != null, 5000));
		main.findViewById(R.id.item_qstw).performClick();
		Intent next = TestEnv.nextStarted(5000);
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
		assertEquals(web.getResources().getColor(R.color.tabindicator_color),
				((ColorDrawable) web.findViewById(R.id.web_tv_back).getBackground()).getColor());
		String url = shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://app-backend.example/Mobile/my/work&logintoken="));
	}

	@Test
	public void bridgeScansLocatesAndUploadsAvatar() {
		TestEnv.login("wangwu", "123456");
		ShadowWebView page = open(PAGE);
		bridge().startScan();
		answer(CaptureActivity.class.getName(), new Intent().putExtra(CaptureActivity.RESULT_QRCODE, "it's 1002"));
		assertEquals("javascript:javacalljs_friend_scan_qrcode('it\\'s 1002')", page.getLastLoadedUrl());
		bridge().getLocation();
		located(23.125, 113.25);
		assertEquals("javascript:javacalljs_friend_location('23.125','113.25')", page.getLastLoadedUrl());
		bridge().updateavatar();
		answer(ImageChoiceActivity.class.getName(), new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
		Bundle cropped = new Bundle();
		cropped.putParcelable("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		answer("com.android.camera.action.CROP", new Intent().putExtras(cropped));
		assertTrue(TestEnv.waitFor(() -> page.getReloadInvocations() == 1, 15000));
	}

	/** The main screen on its 团组织 tab, the league portal page. */
	private MainActivity leagueTab(String user) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestEnv.login(user, "123456")).setup().get();
		host = main;
		main.findViewById(R.id.main_tab_league).performClick();
		assertTrue(TestEnv.waitFor(() -> main.findViewById(R.id.wv) != null, 5000));
		wv = (WebView) main.findViewById(R.id.wv);
		return main;
	}

	@Test
	public void bridgeLogoutReturnsToLogin() {
		leagueTab("wangwu");
		bridge().logout();
		Intent next = TestEnv.nextStarted(15000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(host.isFinishing());
		assertFalse(Smack.connection.isConnected());
		assertEquals(0, UserInfo_SF_Util.getInt(host, R.string.GZTWOA_nUserId));
	}

	@Test
	public void leagueTabShowsPortalAndHidesMenuAsPagesAsk() throws Exception {
		MainActivity main = leagueTab("zhangsan");
		String portal = shadowOf(wv).getLastLoadedUrl();
		// the portal address carries the user's token: the server answers with the user's league
		try (InputStream page = new URL(portal).openStream()) {
			assertTrue(portal, new String(page.readAllBytes(), "UTF-8").contains("共青团示范市委员会"));
		}
		// a page without a valid login answers with the ShowError address
		HttpURLConnection c = (HttpURLConnection) new URL("http://app-backend.example/Mobile/my/work&logintoken=x&loginid=0").openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		started("http://app-backend.example" + c.getHeaderField("Location"));
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		started("http://app-backend.example/Mobile/Chat/chat?ishidenav=1&fuserid=1002");
		assertEquals(View.GONE, main.findViewById(R.id.main_menu).getVisibility());
		started(portal);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_menu).getVisibility());
	}

	@Test
	public void taxiPageGetsThePosition() {
		ShadowWebView page = open(PAGE);
		started("http://app-backend.example/Mobile/Api/getmap?type=xiaojukeji");
		located(23.125, 113.25);
		assertEquals("http://pay.xiaojukeji.com/api/v2/webapp?maptype=soso&fromlat=23.125&fromlng=113.25"
				+ "&fromaddr=23.125,113.25&channel=1274", page.getLastLoadedUrl());
	}

	@Test
	public void bridgeServesOwnPagesOnlyAndKeepsScanTextAsIs() {
		ShadowWebView page = open(PAGE);
		bridge().startScan();
		answer(CaptureActivity.class.getName(), new Intent().putExtra(CaptureActivity.RESULT_QRCODE, "http://a.example/?q=it%27s"));
		// the WebView percent-decodes javascript: addresses; the page must get the text as scanned
		assertEquals("javascript:javacalljs_friend_scan_qrcode('http://a.example/?q=it\\x2527s')", page.getLastLoadedUrl());
		started("http://outside.example/");
		bridge().startScan();
		bridge().getLocation();
		assertNull(TestEnv.nextStarted(500));
	}

	@Test
	public void uploadSendsEveryFile() {
		TestEnv.login("wangwu", "123456");
		Context app = RuntimeEnvironment.getApplication();
		String json = RequestFactory.upLoadFile(app, Config.getUploadUrl(app, "updateavatar"), null,
				Arrays.asList(new UploadFile("a.txt", "FileNote", new byte[] { 1 }), new UploadFile("a.jpg", "FileAvatar", new byte[] { 2 })));
		assertEquals(json, 1, JsonUtil.getSimple(json).nFlag); // the avatar is the second file
	}

	@Test
	public void locationGoesOnWhenTheScreenComesBack() {
		ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class).setup();
		c.pause().stop(); // before any fix
		at(23.125, 113.25);
		c.restart().resume();
		assertTrue(TestEnv.waitFor(c.get()::isFinishing, 5000));
	}

	@Test
	public void nearbySearchLeftBeforeAFixOpensNothingLater() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, TestEnv.login("wangwu", "123456")).setup();
		c.get().findViewById(R.id.main_tab_friend).performClick();
		assertTrue(TestEnv.waitFor(() -> c.get().findViewById(R.id.layout_nearby_people) != null, 5000));
		c.get().findViewById(R.id.layout_nearby_people).performClick();
		c.pause().stop();
		open(PAGE);
		bridge().getLocation();
		located(23.125, 113.25);
		assertNull(TestEnv.nextStarted(500)); // no list of nearby people
	}
}
