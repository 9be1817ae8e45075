/*
 * Robolectric tests of the subscription screens: listing and searching accounts, subscribing and
 * unsubscribing on an account page, sharing an account card to a friend over XMPP, paging through
 * an account's articles, and the picker's news flag. Each test logs in through TestEnv and builds
 * its activities directly. Each test then polls with TestEnv.waitFor until the asynchronous
 * network answers reach the views. Static helpers open an account page, tap its bottom menu, read
 * its button and count, and simulate pull gestures. Static state is shared across tests: Smack's
 * connection, XMPPConversation2's conversations and the stored preferences.
 */
package com.melneza.activity;

import static com.melneza.activity.ContactsTest.click;
import static com.melneza.activity.ContactsTest.find;
import static com.melneza.activity.ContactsTest.open;
import static com.melneza.activity.ContactsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;
import com.melneza.R;
import com.melneza.TestEnv;
import com.melneza.dialog.SubDetailDialog;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.MessageEncoder;
import com.melneza.xmpp.chat.SubMessageBody;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.melneza.xmpp.chat.XMPPMessage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 8: subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

	@Before
	public void setUp() {
		TestEnv.start();
	}

	/**
	 * Opens the page for one account and returns it only after its title view shows the given
	 * name, failing the test if that takes more than 10 s.
	 */
	static SubDetailActivity account(String id, String name) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SubDetailActivity.class).putExtra("nSubscribeID", id)
				.putExtra("strName", name);
		SubDetailActivity d = Robolectric.buildActivity(SubDetailActivity.class, in).setup().get();
		assertTrue(TestEnv.waitFor(() -> name.equals(((TextView) d.findViewById(R.id.subscribe_name)).getText().toString()), 10000));
		return d;
	}

	/** The page's menu (bottom dialog); taps one of its buttons. */
	static void menu(SubDetailActivity d, int button) {
		// The title bar's right button opens the bottom menu.
		d.findViewById(R.id.titleact1_llyt_right).performClick();
		Dialog m = null;
		// Of every dialog shown so far, the last SubDetailDialog wins; if none was shown, m stays
		// null and the assertion below throws instead of failing cleanly.
		for (Dialog x : ShadowDialog.getShownDialogs())
			m = x instanceof SubDetailDialog ? x : m; // the page keeps one menu
		assertTrue(m.isShowing());
		m.findViewById(button).performClick();
	}

	/**
	 * True only when the main button reads the given string resource and the summary is the
	 * attention-count label followed by count, e.g. the label plus "1" right after subscribing.
	 */
	static boolean shows(SubDetailActivity d, int button, String count) {
		return d.getString(button).equals(((TextView) d.findViewById(R.id.subscribe_btn)).getText().toString())
				&& ((TextView) d.findViewById(R.id.subscribe_summary)).getText().toString().equals(d.getString(R.string.tv_subscribe_attentionNum) + count);
	}

	@Test
	public void mySubscriptionsOnOpenThenSearchOpensAnAccount() {
		TestEnv.login("zhangsan", "123456");
		SearchSubActivity a = Robolectric.buildActivity(SearchSubActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.commonlist);
		// Opening the search page first lists the user's own subscriptions; two are expected, each
		// row showing the account name and its latest news title.
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter().getCount() == 2, 10000));
		assertTrue(text(lv.getAdapter().getView(0, null, lv)).contains("青年之声 春季招聘会信息"));
		assertTrue(text(lv.getAdapter().getView(1, null, lv)).contains("示范市团委 团市委全会召开"));

		((EditText) a.findViewById(R.id.searchfriendact_et_username)).setText("志愿");
		a.findViewById(R.id.searchfriendact_iv_search).performClick();
		assertEquals(0, lv.getCount()); // the list is told at once that the old results are gone
		// find gives the index of the first row matching the test, so 0 means the single result is
		// the first row.
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter().getCount() == 1 && find(lv, v -> text(v).contains("志愿者之家")) == 0, 10000));
		// Tapping a row's detailclick view starts the account page, carrying the id and name as
		// extras.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.detailclick).performClick();
		Intent page = TestEnv.nextStarted(1000);
		assertEquals(SubDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("3", page.getStringExtra("nSubscribeID"));
		assertEquals("志愿者之家", page.getStringExtra("strName"));
	}

	@Test
	public void accountPageSubscribesEntersAndUnsubscribes() {
		TestEnv.login("zhangsan", "123456");
		SubDetailActivity d = account("3", "志愿者之家");
		// The page starts unsubscribed: the button offers to subscribe and the count is 0.
		assertTrue(shows(d, R.string.btn_subscribe_attention, "0"));
		// not subscribed: unsubscribing is refused at once, with no request
		menu(d, R.id.btn_subscribe_cancel);
		// The refusal is a dialog, so its text is read from the latest dialog's decor view.
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还未关注该订阅号"));

		// The same button subscribes first, then turns into "enter" with the count at 1; a second
		// tap opens the article list instead.
		d.findViewById(R.id.subscribe_btn).performClick();
		assertTrue(TestEnv.waitFor(() -> shows(d, R.string.btn_subscribe_enter, "1"), 10000));
		d.findViewById(R.id.subscribe_btn).performClick();
		Intent more = TestEnv.nextStarted(1000);
		assertEquals(SubMoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("3", more.getStringExtra("nSubscribeID"));

		// Unsubscribing through the menu takes the page back to the start state, with the count at
		// 0.
		menu(d, R.id.btn_subscribe_cancel);
		assertTrue(TestEnv.waitFor(() -> shows(d, R.string.btn_subscribe_attention, "0"), 10000));
	}

	@Test
	public void shareSendsTheAccountCardToAFriend() throws Exception {
		Intent main = TestEnv.login("zhangsan", "123456");
		// Smack's static connection is logged out and cleared before MainActivity starts, so the
		// wait below can only succeed on the connection that activity opens.
		Smack.smacklogout();
		Smack.connection = null;
		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertTrue("xmpp login", TestEnv.waitFor(() -> Smack.connection.isAuthenticated(), 15000));
		// the friend, on a plain XMPP connection
		XMPPTCPConnection lisi = ChatTest.peer(1002);
		List<String> got = new CopyOnWriteArrayList<>();
		// Taken before anything is sent, so isCard can skip cards left over from earlier runs.
		long t0 = System.currentTimeMillis();
		// The listener runs on Smack's threads while waitFor reads on the test thread, so the list
		// is a CopyOnWriteArrayList; only messages with a body are kept.
		lisi.addAsyncStanzaListener(s -> got.add(((Message) s).getBody()), s -> s instanceof Message && ((Message) s).getBody() != null);
		try {
			SubDetailActivity d = account("1", "青年之声");
			menu(d, R.id.btn_subscribe_share);
			// Robolectric does not start the picker, so the test builds it itself from the intent
			// the page asked to start.
			ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
			ContactsListChoiceActivity c = open(ContactsListChoiceActivity.class, pick.intent);
			ListView lv = c.findViewById(R.id.allfriendsact_list);
			assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null, 10000));
			// Tapping lisi's row sets the picker's result, which the next line hands back to the
			// page as its activity result; the card is sent from that result.
			click(lv, "lisi");
			shadowOf(d).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());

			// other tests on this XMPP server may talk to 1001 and 1002 too: look for this card
			assertTrue(TestEnv.waitFor(() -> got.stream().map(MessageEncoder::getMsgFromJson).anyMatch(x -> isCard(x, t0)), 10000));
			// On the sender's side, the conversation with 1002 must hold the same card, marked
			// SUCCESS.
			assertTrue(XMPPConversation2.getAllConversations().get("1002@" + TestEnv.XMPP_HOST).messages.stream()
					.anyMatch(x -> isCard(x, t0) && x.status == XMPPMessage.Status.SUCCESS));
		} finally {
			// In finally, so the peer's connection is closed even when an assertion fails.
			lisi.disconnect();
		}
	}

	/** The share card of 青年之声 made since t0. */
	static boolean isCard(XMPPMessage m, long t0) {
		// A null from getMsgFromJson is rejected first, and the cast to SubMessageBody happens
		// only after the type is checked as SUB; the && order keeps both safe.
		return m != null && m.getType() == XMPPMessage.Type.SUB && m.msgTime >= t0 && "青年之声".equals(((SubMessageBody) m.getBody()).getName())
				&& "春季招聘会信息".equals(((SubMessageBody) m.getBody()).getNewsTitle());
	}

	/** With no account info, taps on subscribe or unsubscribe and a picked share contact do nothing (and throw nothing). */
	@Test
	public void pageOfAMissingAccountIgnoresItsButtonsAndAShareResult() {
		TestEnv.login("zhangsan", "123456");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SubDetailActivity.class).putExtra("nSubscribeID", "999")
				.putExtra("strName", "无此号");
		SubDetailActivity d = Robolectric.buildActivity(SubDetailActivity.class, in).setup().get();
		// The name never arrives here, so the test waits only for the page's request to get an
		// answer.
		assertTrue(TestEnv.waitFor(() -> d.requestGet.hasHadResponseDelivered(), 10000));
		d.findViewById(R.id.subscribe_btn).performClick();
		menu(d, R.id.btn_subscribe_cancel);
		menu(d, R.id.btn_subscribe_share);
		ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		// A made-up successful pick of user 1002; the test passes as long as nothing above or here
		// throws.
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("userId", "1002").putExtra("userName", "lisi"));
	}

	/** A pull on the list: up (load more) or down (refresh). */
	static void pull(View v, boolean up) {
		// Up drags from 80% of the height to y = 10, down the reverse; for a 500-pixel view, up
		// runs from 400 to 10.
		float from = up ? v.getHeight() * 0.8f : 10, to = up ? 10 : v.getHeight() * 0.8f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		// Five MOVE events 20 ms apart at evenly spaced points; at i = 5 the pointer reaches to.
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 5, 0));
		// The gesture ends 20 ms after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, to, 0));
	}

	@Test
	public void articlesLoadPageByPageUntilTheLastAndOpenInTheWebPage() {
		TestEnv.login("zhangsan", "123456");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SubMoreActivity.class).putExtra("nSubscribeID", "1")
				.putExtra("Title", "青年之声");
		ActivityController<SubMoreActivity> ctl = Robolectric.buildActivity(SubMoreActivity.class, in);
		// Set on the not-yet-created activity, so the very first request already asks for one
		// article per page.
		ctl.get().nPageSize = 1;
		SubMoreActivity m = ctl.setup().get();
		ListView lv = m.findViewById(R.id.commonlist);
		View refresh = m.findViewById(R.id.pulltorefreshview);
		assertTrue(TestEnv.waitFor(() -> lv.getCount() == 1, 10000));
		assertTrue(text(lv.getAdapter().getView(0, null, lv)).contains("春季招聘会信息"));
		// Pulling up starts loading the next page and shows a footer at once; the footer goes when
		// page 2 has arrived.
		pull(refresh, true);
		assertEquals(1, lv.getFooterViewsCount());
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter().getCount() == 2 && lv.getFooterViewsCount() == 0, 10000));
		// the list then asks for page 3 by itself: past the last page, loading stops
		TestEnv.waitFor(() -> false, 1000);
		assertEquals(2, lv.getAdapter().getCount());
		// Past the last page, a further pull no longer adds the loading footer.
		pull(refresh, true);
		assertEquals(0, lv.getFooterViewsCount());

		// The second article's "read all" button opens the web page for that article's id.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.subnews_readall).performClick();
		Intent web = TestEnv.nextStarted(1000);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://app-server.example/Mobile/Subscribe/view?id=1", web.getStringExtra("url"));

		// pull to refresh (from the top) starts again at the first page
		lv.setSelection(0);
		TestEnv.waitFor(() -> !lv.canScrollVertically(-1), 1000);
		pull(refresh, false);
		// A refresh replaces the list with page 1 only, back to one article.
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter().getCount() == 1, 10000));
	}

	@Test
	public void pickerSetsTheNewsFlagWhenTheVersionIsNewer() {
		TestEnv.login("zhangsan", "123456");
		// With the stored version at 3, the answer leaves the news flag false.
		UserInfo_SF_Util.setInt(RuntimeEnvironment.getApplication(), R.string.GZTWOA_USER_nVer, 3);
		ContactsListChoiceActivity c = Robolectric.buildActivity(ContactsListChoiceActivity.class).setup().get();
		assertTrue(TestEnv.waitFor(() -> c.subscribeRequest.hasHadResponseDelivered(), 10000));
		assertFalse(UserInfo_SF_Util.getBoolean(c, R.string.GZTWOA_USER_bNew));
		// Lowered to 2, a fresh picker sets the flag, so the server's version counts as newer than
		// 2 but not newer than 3.
		UserInfo_SF_Util.setInt(c, R.string.GZTWOA_USER_nVer, 2);
		ContactsListChoiceActivity d = Robolectric.buildActivity(ContactsListChoiceActivity.class).setup().get();
		assertTrue(TestEnv.waitFor(() -> UserInfo_SF_Util.getBoolean(d, R.string.GZTWOA_USER_bNew), 10000));
	}
}
