/*
 * Robolectric tests drive the app's people-finding screens: recommendation and search lists, paged
 * search results, friend requests and agreements, the friends tab's scan, nearby and my-friends
 * entries, the add-friend screen's invites, and the QR scanner. Each test logs in through TestEnv,
 * builds activities, clicks their views and polls with TestEnv.waitFor, because lists and dialogs
 * fill in later. Every intent a click starts is taken from TestEnv.nextStarted, so each click's
 * intent must be consumed before the next one is checked. Helpers scroll lists to reach rows, read
 * the newest dialog's text, send synthetic drags for pull-to-refresh and feed a QR image to the
 * scanner as a camera preview frame.
 */
package com.melneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvinex.gztwoa.ui.gorup.CaptureActivity;
import com.lanvinex.gztwoa.ui.gorup.FriendInfoFragment;
import com.lanvinex.gztwoa.ui.gorup.FriendListFragment;
import com.lanvinex.gztwoa.ui.main.fragment.SubWebFragment;
import com.lanvinex.gztwoa.util.ImageUtil;
import com.melneza.R;
import com.melneza.TestEnv;
import com.melneza.model.ContactInfo;
import com.melneza.model.Friend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Issue 7: recommend, search and add people, the friends tab, friend lists, QR cards and location. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from whatever state TestEnv.start sets up
		// and then logs in on its own.
		TestEnv.start();
	}

	@Test
	public void recommendChangesBatchAndSendsRequest() {
		TestEnv.login("zhangsan", "123456");
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.commonlist);
		// The adapter is set only once the recommendation load has returned, so this waits up to
		// 15 seconds for it.
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null, 15000));
		List<String> first = names(lv);
		// Putting the names in a set catches duplicates: twenty rows with a repeated name would
		// give a set smaller than 20.
		assertEquals(20, new HashSet<>(first).size()); // twenty different people
		// The pattern matches a whole userId of 1002, 1003 or 10 followed by "@", the same three
		// ids the my-friends test expects in zhangsan's friend list.
		for (int i = 0; i < lv.getCount(); i++) // nor any friend
			assertFalse(((ContactInfo) lv.getItemAtPosition(i)).userId.matches("(1002|1003|10)@.*"));
		a.findViewById(R.id.titleact1_tv_rightbtn).performClick(); // 换一批
		// Passes as soon as the full list of names differs from the first batch in any row.
		assertTrue(TestEnv.waitFor(() -> !names(lv).equals(first), 15000));
		clickAdd(lv, "youth");
		assertTrue(TestEnv.waitFor(() -> "好友请求已发出".equals(dialogText()), 15000));
	}

	@Test
	public void searchShowsFiveAndPagesThroughMore() {
		TestEnv.login("zhangsan", "123456");
		SearchFriendActivity a = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.commonlist);
		// The dialog that is newest now; if the empty search opened a progress dialog, the newest
		// dialog would change.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.searchfriendact_iv_search).performClick(); // empty keyword: no search, no "正在搜索..."
		assertSame(before, ShadowDialog.getLatestDialog());
		((TextView) a.findViewById(R.id.searchfriendact_et_username)).setText("x");
		a.findViewById(R.id.searchfriendact_iv_delete).performClick(); // clears the box and hides the icons
		assertEquals(View.GONE, a.findViewById(R.id.searchfriendact_iv_search).getVisibility());
		((TextView) a.findViewById(R.id.searchfriendact_et_username)).setText("youth");
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchfriendact_iv_delete).getVisibility());
		a.findViewById(R.id.searchfriendact_iv_search).performClick();
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null, 15000));
		assertEquals(5, names(lv).size());
		clickAdd(lv, "youth");
		assertTrue(TestEnv.waitFor(() -> "好友请求已发出".equals(dialogText()), 15000));
		// getView is given the header row as its recycled view, which checks that the adapter
		// builds a correct "more" row instead of reusing the header's layout.
		View header = lv.getAdapter().getView(0, null, lv); // a header row recycled for the "more" row
		lv.getAdapter().getView(lv.getCount() - 1, header, lv).findViewById(R.id.more).performClick();
		assertEquals("youth", TestEnv.nextStarted(1000).getStringExtra("KEY"));
		// The same "more" click, made this time on the row the ListView really lays out.
		row(lv, lv.getCount() - 1).findViewById(R.id.more).performClick(); // 查看更多
		Intent next = TestEnv.nextStarted(1000);
		assertEquals("youth", next.getStringExtra("KEY"));

		SearchMoreActivity m = Robolectric.buildActivity(SearchMoreActivity.class, next).setup().get();
		ListView ml = m.findViewById(R.id.commonlist);
		// The first page holds exactly 20 people.
		assertTrue(TestEnv.waitFor(() -> ml.getCount() == 20, 15000));
		// Selecting the last row puts the list at its end, which lets an upward drag count as a
		// pull-up for the next page.
		ml.setSelection(19);
		drag(m.findViewById(R.id.pulltorefreshview), -300); // pulled up at the end: page 2
		assertTrue(TestEnv.waitFor(() -> ml.getCount() == 21, 15000));
		// Page 2 adds one person; 21 distinct names show it repeated no one from page 1.
		assertEquals(21, new HashSet<>(names(ml)).size());
		drag(m.findViewById(R.id.pulltorefreshview), -300); // the last page was loaded: no more loading
		// With no footer left, no loading row is offered after the last page.
		assertEquals(0, ml.getFooterViewsCount());
		clickAdd(ml, "youth");
		assertTrue(TestEnv.waitFor(() -> "好友请求已发出".equals(dialogText()), 15000));
	}

	@Test
	public void recommendAgreesToARequest() {
		TestEnv.login("youth06", "123456");
		// youth06 sends the request that youth07 then finds in its recommendation list.
		clickAdd(search("youth07").findViewById(R.id.commonlist), "youth07");
		assertTrue(TestEnv.waitFor(() -> "好友请求已发出".equals(dialogText()), 15000));
		TestEnv.login("youth07", "123456");
		ListView lv = Robolectric.buildActivity(RecommendActivity.class).setup().get().findViewById(R.id.commonlist);
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null, 15000));
		Dialog before = ShadowDialog.getLatestDialog();
		clickAdd(lv, "youth06", "同意");
		// The reply's text is not checked; any dialog newer than the one before the click counts.
		assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != before, 15000));
		ListView found = search("youth06").findViewById(R.id.commonlist); // now friends: no button
		// Row 1 because position 0 is a header row; a hidden add button shows the two are now
		// friends.
		assertEquals(View.GONE, row(found, 1).findViewById(R.id.contactslistitemact2_btn_addfriend).getVisibility());
	}

	@Test
	public void addingSomeoneAlreadyAFriendIsRefused() {
		TestEnv.login("youth20", "123456");
		SearchFriendActivity a = search("youth21");
		ListView lv = a.findViewById(R.id.commonlist);
		clickAdd(lv, "youth21");
		assertTrue(TestEnv.waitFor(() -> "好友请求已发出".equals(dialogText()), 15000));
		TestEnv.login("youth21", "123456"); // youth21 accepts by adding youth20 back from the info page
		// Opens the info page for that uid directly, as the app would; its option button acts on
		// the relationship it loads.
		View option = infoPage(3020).findViewById(R.id.bt_option);
		option.performClick();
		assertTrue(TestEnv.waitFor(() -> !option.isEnabled(), 15000));
		TestEnv.login("youth20", "123456");
		// lv was filled under youth20's first login and never reloaded, so its button still reads
		// "添加" even though the two are now friends.
		clickAdd(lv, "youth21"); // the list still offers "添加"
		assertTrue(TestEnv.waitFor(() -> "你们已是好友".equals(dialogText()), 15000));
	}

	@Test
	public void friendsTabScansCardIntoInfoPageAndSendsRequest() {
		MainActivity main = friendsTab();
		main.findViewById(R.id.layout_scan).performClick();
		Intent scan = TestEnv.nextStarted(1000);
		// The card text is "cmd:" followed by JSON, and the scanner returns only the userid field
		// as QRCODE.
		Intent card = scanned(scan, "cmd:{\"realname\":\"\",\"avatar\":\"\",\"userid\":\"3000\"}");
		assertEquals("3000", card.getStringExtra("QRCODE"));
		// Hands the card to the main screen as if the scanner activity had returned it.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, card);
		SubActivity info = show(TestEnv.nextStarted(1000));
		TextView name = info.findViewById(R.id.tv_name);
		assertTrue(TestEnv.waitFor(() -> "xiaomei".equals(name.getText().toString()), 15000));
		// Index 0 of getCompoundDrawables is the drawable on the left of the text.
		assertNotNull(name.getCompoundDrawables()[0]); // the gender sign
		assertTrue(((TextView) info.findViewById(R.id.tv_area)).getText().toString().endsWith("示范市越秀区"));
		assertTrue(((TextView) info.findViewById(R.id.tv_edu)).getText().toString().endsWith("大专"));
		View option = info.findViewById(R.id.bt_option);
		assertTrue(option.isEnabled());
		option.performClick(); // a stranger: friend request
		assertTrue(TestEnv.waitFor(() -> !option.isEnabled(), 15000));
	}

	@Test
	public void friendsTabFindsPeopleNearbyNearestFirst() {
		MainActivity main = friendsTab();
		// The position is set before the click so the nearby list can read a last-known GPS fix.
		setDevicePosition(22.9001, 113.5001); // next to zhaoliu
		main.findViewById(R.id.layout_nearby_people).performClick();
		// A longer wait than elsewhere, since this intent is started only after the position has
		// been read.
		Intent nearby = TestEnv.nextStarted(5000);
		assertEquals(FriendListFragment.TYPE_NEARBY, nearby.getIntExtra(FriendListFragment.EXTRA_TYPE, -1));
		ListView lv = show(nearby).findViewById(R.id.lv);
		assertTrue(TestEnv.waitFor(() -> lv.getCount() > 0, 15000));
		assertEquals(1004, ((Friend) lv.getItemAtPosition(0)).nUserID); // zhaoliu, the nearest
		for (int i = 0; i < lv.getCount(); i++) {
			Friend f = (Friend) lv.getItemAtPosition(i);
			// Each row click must start exactly one intent, which the next line takes; friends and
			// others lead to different screens.
			lv.performItemClick(row(lv, i), i, 0);
			Intent next = TestEnv.nextStarted(1000);
			if (f.nRelationship == 1) { // a friend: web chat
				assertEquals(SubWebFragment.class.getName(), next.getStringExtra(SubActivity.EXTRA_FRAGMENT_NAME));
				assertTrue(next.getStringExtra("url").contains("fuserid=" + f.nUserID));
			} else { // anyone else: the person's info
				assertEquals(FriendInfoFragment.class.getName(), next.getStringExtra(SubActivity.EXTRA_FRAGMENT_NAME));
				assertEquals(f.nUserID, next.getIntExtra(FriendInfoFragment.EXTRA_INFO, 0));
			}
		}
	}

	@Test
	public void friendsTabListsMyFriendsAndPagesSearchResults() {
		MainActivity main = friendsTab();
		main.findViewById(R.id.layout_my_friends).performClick();
		ListView friends = show(TestEnv.nextStarted(1000)).findViewById(R.id.lv);
		// At least three, because the three known friends are checked below and more rows may be
		// present.
		assertTrue(TestEnv.waitFor(() -> friends.getCount() >= 3, 15000));
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < friends.getCount(); i++)
			ids.add(((Friend) friends.getItemAtPosition(i)).nUserID);
		assertTrue(ids.containsAll(Arrays.asList(1002, 1003, 10)));

		main.findViewById(R.id.layout_search_friend).performClick();
		SubActivity s = show(TestEnv.nextStarted(1000));
		ListView lv = s.findViewById(R.id.lv);
		ViewGroup p2rv = s.findViewById(R.id.p2rv);
		((TextView) s.findViewById(R.id.et_search)).setText("youth");
		s.findViewById(R.id.bt_search).performClick();
		assertTrue(TestEnv.waitFor(() -> lv.getCount() == 20, 15000));
		lv.setSelection(19);
		drag(p2rv, -300); // pull up: page 2 of 2
		// Checked right after the drag, while page 2 is still loading and before its row arrives.
		assertTrue(loadingShown(p2rv));
		assertTrue(TestEnv.waitFor(() -> lv.getCount() == 21, 15000));
		lv.setSelection(20);
		drag(p2rv, -300); // the last page was loaded: no more loading
		assertFalse(loadingShown(p2rv));
		lv.setSelection(0);
		// Pulling down at the top reloads page 1, which replaces the 21 rows with 20.
		drag(p2rv, 300); // pull down: page 1 again
		assertTrue(TestEnv.waitFor(() -> lv.getCount() == 20, 15000));
	}

	@Test
	public void addFriendScreenScansCardAndInvitesBySmsAndWeChat() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.item_share).performClick();
		// The add-friend screen is built from the intent the share item started.
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class, TestEnv.nextStarted(1000)).setup().get();
		a.findViewById(R.id.popupwindowview_llyt1).performClick();
		Intent scan = TestEnv.nextStarted(1000);
		// A card URL carrying userid=1002 opens the contact detail screen for that user.
		Intent card = scanned(scan, "http://service.example/MobileApi/userid=1002"); // the card page's code
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, card);
		Intent detail = TestEnv.nextStarted(1000);
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("userId"));

		a.findViewById(R.id.popupwindowview_llyt2).performClick();
		Intent sms = TestEnv.nextStarted(1000);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("http://v1.app-host.example/download/"));
		a.findViewById(R.id.popupwindowview_llyt3).performClick();
		Intent wx = TestEnv.nextStarted(1000);
		// The invite goes to one named package rather than to a chooser.
		assertEquals("com.tencent.mm", wx.getPackage());
		assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).contains("http://v1.app-host.example/download/"));
	}

	@Test
	public void scanOfCodeThatIsNoCardHandsOnItsText() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
		// A code that is not a card comes back unchanged as QRCODE.
		assertEquals("http://news.example/view?id=7", scanned(i, "http://news.example/view?id=7").getStringExtra("QRCODE"));
	}

	/** The main screen of zhangsan on the friends tab. */
	private static MainActivity friendsTab() {
		// TestEnv.login returns the intent the main screen is built with.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestEnv.login("zhangsan", "123456")).setup().get();
		main.findViewById(R.id.main_tab_friend).performClick();
		// The condition is never true, so this only lets 50 ms pass for the tab switch to settle.
		TestEnv.waitFor(() -> false, 50);
		return main;
	}

	private static SearchFriendActivity search(String keyword) {
		SearchFriendActivity a = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		((TextView) a.findViewById(R.id.searchfriendact_et_username)).setText(keyword);
		a.findViewById(R.id.searchfriendact_iv_search).performClick();
		ListView lv = a.findViewById(R.id.commonlist);
		// Waits for the search to return; callers then read rows from the list.
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null, 15000));
		return a;
	}

	private static boolean loadingShown(ViewGroup p2rv) {
		// Only direct children are checked; isShown is true only when the bar and all of its
		// ancestors are visible.
		for (int i = 0; i < p2rv.getChildCount(); i++)
			if (p2rv.getChildAt(i) instanceof ProgressBar && p2rv.getChildAt(i).isShown())
				return true;
		return false;
	}

	private static void setDevicePosition(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Stamped with the current time so the fix is not taken as stale.
		l.setTime(System.currentTimeMillis());
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// The provider is enabled as well, so the app can read the last-known fix through it.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Opens the scanner as started by intent, shows it a QR code of text; returns its answer (RESULT_OK). */
	private static Intent scanned(Intent intent, String text) {
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		// The shadowed camera supplies the preview size the frame must match.
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width*height luma bytes and then half as many chroma bytes, e.g. 640x480
		// gives 307200 + 153600 = 460800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2]; // Y plane, then chroma
		// 128 is neutral chroma, so the frame reads as gray with no color.
		Arrays.fill(nv21, (byte) 128);
		// The code is drawn as a square whose side is the preview height, so it fits the frame
		// vertically.
		Bitmap qr = ImageUtil.createQRCode(text, size.height); // as the app draws its cards
		int[] px = new int[size.height * size.height];
		qr.getPixels(px, 0, size.height, 0, 0, size.height, size.height);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				nv21[y * size.width + x] = (byte) (x < size.height ? px[y * size.height + x] & 0xff : 255);
		c.onPreviewFrame(nv21, camera); // a preview frame from the camera
		// A successful decode finishes the scanner with RESULT_OK, and its result intent is the
		// answer.
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		return shadowOf(c).getResultIntent();
	}

	/** A person's info page as the app opens it, once loaded. */
	private static SubActivity infoPage(int uid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class);
		i.putExtra(SubActivity.EXTRA_FRAGMENT_NAME, FriendInfoFragment.class.getName());
		i.putExtra(FriendInfoFragment.EXTRA_INFO, uid);
		return show(i);
	}

	/** Builds the SubActivity an intent opens and lets its fragment start. */
	private static SubActivity show(Intent i) {
		SubActivity s = Robolectric.buildActivity(SubActivity.class, i).setup().get();
		// Again a fixed wait, 100 ms, so the fragment can start and begin loading.
		TestEnv.waitFor(() -> false, 100);
		return s;
	}

	/** A finger drag over v by dy pixels (negative: up). */
	private static void drag(View v, int dy) {
		// The fixed wait lets the view be laid out, so getWidth and getHeight are no longer zero.
		TestEnv.waitFor(() -> false, 50); // laid out
		long t = SystemClock.uptimeMillis();
		// The start point is shifted so the drag is centered: for dy=-300 and height 1000, y goes
		// from 650 to 350.
		int x = v.getWidth() / 2, y = v.getHeight() / 2 - dy / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Row i of the list as shown on screen (scrolled to it). */
	private static View row(ListView lv, int i) {
		// Scrolling to the row makes the ListView create its view; rows off screen have no child
		// view.
		lv.setSelection(i);
		// Child indexes count from the first visible position, so row i is child i minus that
		// position, and only exists once layout is done.
		assertTrue(TestEnv.waitFor(() -> !lv.isLayoutRequested() && lv.getChildAt(i - lv.getFirstVisiblePosition()) != null, 5000));
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	/** Names of the list's person rows. */
	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			TextView tv = row(lv, i).findViewById(R.id.contactslistitemact2_tv_uername);
			// Rows with no name view, such as the header and "more" rows, are skipped.
			if (tv != null)
				names.add(tv.getText().toString());
		}
		return names;
	}

	/** Clicks "添加" on the first row whose name starts with prefix and offers it. */
	private static void clickAdd(ListView lv, String prefix) {
		clickAdd(lv, prefix, "添加");
	}

	/** Clicks the button labelled label on the first row whose name starts with prefix and offers it. */
	private static void clickAdd(ListView lv, String prefix, String label) {
		for (int i = 0; i < lv.getCount(); i++) {
			View row = row(lv, i);
			TextView tv = row.findViewById(R.id.contactslistitemact2_tv_uername);
			Button add = row.findViewById(R.id.contactslistitemact2_btn_addfriend);
			// A row matches only when its add button is visible and its label is exactly the one
			// asked for, so rows already handled or showing another label are passed over.
			if (tv != null && tv.getText().toString().startsWith(prefix) && add.getVisibility() == View.VISIBLE
					&& label.equals(add.getText().toString())) {
				add.performClick();
				return;
			}
		}
		// Reached when no row matches, so the test fails here rather than at a later wait.
		throw new AssertionError("no row to add for " + prefix);
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives null when no dialog has been shown or the newest dialog has no content view, so
		// callers comparing strings simply keep waiting.
		TextView tv = d == null ? null : d.findViewById(R.id.customdialogact_tv_content);
		return tv == null ? null : tv.getText().toString();
	}
}
