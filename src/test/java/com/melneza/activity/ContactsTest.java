/*
 * Robolectric tests of the contacts tab, person cards, the organisation directory, the friend
 * picker and the import of phone contacts. The helpers read rows through adapter views rather than
 * through visible children. text joins all the texts of a row, and find returns the first position
 * whose view passes a test. click and tap wait until a row is listed, click it, and return the
 * started intent. view waits for a view id, and open checks an intent's target before building
 * that activity. Directory tests chain level() calls to walk from an organisation down to a
 * person. DeviceContacts stands behind the contacts and SIM authorities, serving fixed rows.
 */
package com.melneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melneza.R;
import com.melneza.TestEnv;
import com.melneza.adapter.ContactsAdapter;
import com.melneza.model.ContactInfo;
import com.melneza.model.ResultObj;
import com.melneza.xmpp.chat.XMPPConversation2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.Predicate;

/** Issue 6: the contacts tab, a person's card, the organisation directory, the friend picker, phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void setUp() {
		TestEnv.start();
	}

	/** All texts of a row, joined. */
	static String text(View v) {
		// A TextView gives its text; a group gives its children's texts, each followed by a space;
		// any other view gives an empty string.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
		return b.toString();
	}

	/**
	 * Returns the first position whose freshly built view passes p, or -1; a null adapter also
	 * gives -1.
	 */
	static int find(ListView lv, Predicate<View> p) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (p.test(a.getView(i, null, lv)))
				return i;
		return -1;
	}

	/** Taps the first row whose texts contain label, once it is listed (a level's rows come in several replies). */
	static void click(ListView lv, String label) {
		// A one-element array lets the lambda store the found index, since a lambda can capture
		// only effectively final locals.
		int[] i = { -1 };
		assertTrue(label + " not listed", TestEnv.waitFor(() -> (i[0] = find(lv, v -> text(v).contains(label))) >= 0, 10000));
		// The row's view is built again for the click, and its position doubles as the item id.
		lv.performItemClick(lv.getAdapter().getView(i[0], null, lv), i[0], i[0]);
	}

	/** Taps the first row whose texts contain label; returns the started screen. */
	static Intent tap(ListView lv, String label) {
		click(lv, label);
		return TestEnv.nextStarted(3000);
	}

	/** The view once it is there (fragments are added on the main looper). */
	static <T extends View> T view(Activity a, int id) {
		// A fragment's views appear only after the main looper runs, so the lookup is retried for
		// up to 5 s.
		assertTrue(TestEnv.waitFor(() -> a.findViewById(id) != null, 5000));
		return a.findViewById(id);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// A null intent fails here, before getComponent would throw.
		assertNotNull(i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void contactsTabShowsFriendsAtoZWithPinnedRowsAndTwoPages() {
		Intent in = TestEnv.login("zhangsan", "123456");
		// The controller is kept so this main screen can be destroyed before a second one is
		// built.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, in).setup();
		MainActivity main = first.get();
		main.findViewById(R.id.main_tab_contacts).performClick();
		// The first title is waited for; the second belongs to the same title bar, so it is there
		// too.
		TextView friends = view(main, R.id.fourtabtitle_tv_one), orgs = main.findViewById(R.id.fourtabtitle_tv_four);
		assertEquals("联系人", friends.getText().toString());
		assertEquals("组织", orgs.getText().toString());
		ListView lv = main.findViewById(R.id.allfriendsact_list);
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null, 10000));

		StringBuilder rows = new StringBuilder();
		// Builds a summary string: section headers (info null) appear as [text], and contacts
		// appear as name followed by a comma.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ContactsAdapter.Item it = (ContactsAdapter.Item) lv.getAdapter().getItem(i);
			rows.append(it.info == null ? "[" + it.text + "]" : it.info.name + ",");
			// A contact with a nonzero eventType is a pinned row, and its img holds a drawable id
			// as a decimal string, shown by its resource name.
			if (it.info != null && it.info.eventType != 0)
				rows.append(main.getResources().getResourceEntryName(Integer.parseInt(it.info.img))).append(',');
		}
		assertEquals("[ ]群聊,contact_groupchat_icon,订阅号,contact_subscribe_icon,推荐的人,contact_recommend_icon,"
				+ "[L]lisi,[Q]青年之声客服,[W]wangwu,", rows.toString());

		// the side bar: touching "W" shows the letter and moves the list to its section
		View bar = main.findViewById(R.id.allfriendsact_letterlistview);
		TextView toast = main.findViewById(R.id.allfriendsact_tv_toast);
		// Letter index: ' ' is 0, '#' is 1 and 'A' is 2, so 'W' is 2 + 22 = 24.
		int w = 24; // ' ', '#', 'A'..'Z'
		// Aims at the middle of slot 24, taking the bar as 30 equal slots below a 30 px offset:
		// with a 600 px bar, y = 30 + 24.5 × 20 = 520.
		float y = 30 + (w + 0.5f) * bar.getHeight() / 30f;
		// Touches near the right edge of the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bar.getWidth() - 2, y, 0));
		assertEquals("W", toast.getText().toString());
		assertEquals(View.VISIBLE, toast.getVisibility());
		// Positions: [ ] 0, the three pinned rows 1 to 3, [L] 4, lisi 5, [Q] 6, 青年之声客服 7, [W] 8.
		assertEquals(8, lv.getSelectedItemPosition()); // the [W] row
		// a touch at the very top, above the first letter, picks the first section
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bar.getWidth() - 2, 1, 0));
		assertEquals(" ", toast.getText().toString());

		Intent card = tap(lv, "lisi");
		assertEquals(ContactDetailActivity.class.getName(), card.getComponent().getClassName());
		// The contacts tab passes the full JID as userId.
		assertEquals("1002@127.0.0.1", card.getStringExtra("userId"));
		assertEquals(GroupChatListActivity.class.getName(), tap(lv, "群聊").getComponent().getClassName());
		assertEquals(SearchSubActivity.class.getName(), tap(lv, "订阅号").getComponent().getClassName());
		assertEquals(RecommendActivity.class.getName(), tap(lv, "推荐的人").getComponent().getClassName());

		// the second label turns the pager to the organisation directory
		orgs.performClick();
		// The underline moves to the second label, and its text takes the pressed colour.
		assertEquals(View.VISIBLE, main.findViewById(R.id.fourtabtitle_view_four).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.fourtabtitle_view_one).getVisibility());
		assertEquals(main.getResources().getColor(R.color.allcontactact_tabtxt_pressed), orgs.getCurrentTextColor());
		// Searched inside the pager, because the contacts page may have its own views with this
		// id.
		ListView dir = main.findViewById(R.id.pager).findViewById(R.id.lv_list);
		assertTrue(TestEnv.waitFor(() -> dir.getAdapter() != null && dir.getAdapter().getCount() > 0, 10000));
		assertTrue(find(dir, v -> text(v).contains("共青团示范市委员会")) >= 0);

		// a new main screen in the same process (logged out and in again) has its own contacts tab
		first.pause().stop().destroy();
		MainActivity again = Robolectric.buildActivity(MainActivity.class, in).setup().get();
		again.findViewById(R.id.main_tab_contacts).performClick();
		ListView lv2 = view(again, R.id.allfriendsact_list);
		assertTrue(TestEnv.waitFor(() -> lv2.getAdapter() != null, 10000));
	}

	@Test
	public void cardOfStrangerOffersAddThenFriendCardChatsDialsAndDeletes() {
		TestEnv.login("zhangsan", "123456");
		// zhaoliu asked zhangsan to be friends: the stranger card offers add, not chat
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("userId", "1004@127.0.0.1");
		ContactDetailActivity a = Robolectric.buildActivity(ContactDetailActivity.class, in).setup().get();
		assertTrue(TestEnv.waitFor(() -> a.findViewById(R.id.contactdetailact_addcontact_btn_add) != null, 10000));
		// A stranger's card has the add button but no chat button.
		assertNull(a.findViewById(R.id.contactdetailact_im_btn_chat));
		assertEquals("zhaoliu", ((TextView) a.findViewById(R.id.contactdetailact_im_tv_username)).getText().toString());
		a.findViewById(R.id.contactdetailact_addcontact_btn_add).performClick();
		Intent chat = TestEnv.nextStarted(10000);
		// Adding here opens a chat with that person straight away.
		assertEquals("1004@127.0.0.1", open(ChatActivity.class, chat).getIntent().getStringExtra("userId"));

		// now a friend: chat, the phone number dials, delete removes the friendship and the conversation
		ContactDetailActivity f = Robolectric.buildActivity(ContactDetailActivity.class, in).setup().get();
		assertTrue(TestEnv.waitFor(() -> f.findViewById(R.id.contactdetailact_im_btn_delet) != null, 10000));
		assertNull(f.findViewById(R.id.contactdetailact_addcontact_btn_add));
		f.findViewById(R.id.contactdetailact_im_btn_chat).performClick();
		assertEquals(ChatActivity.class.getName(), TestEnv.nextStarted(1000).getComponent().getClassName());
		ResolveInfo dialler = new ResolveInfo();
		dialler.activityInfo = new ActivityInfo();
		dialler.activityInfo.packageName = dialler.activityInfo.name = "dialler";
		// Registers an activity for this dial intent, so the shadow package manager can resolve it
		// when the card starts it.
		shadowOf(f.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:13800000004")), dialler);
		f.findViewById(R.id.contactdetailact_im_tv_phone).performClick();
		Intent dial = TestEnv.nextStarted(1000);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13800000004"), dial.getData());
		// The conversation exists before the delete, and must leave the store after it.
		assertNotNull(XMPPConversation2.getAllConversations().get("1004@127.0.0.1"));
		f.findViewById(R.id.contactdetailact_im_btn_delet).performClick();
		assertTrue(TestEnv.waitFor(() -> XMPPConversation2.getAllConversations().get("1004@127.0.0.1") == null, 10000));
		// zhaoliu, a stranger again, asks again (as seeded): add sends a request and says so
		TestEnv.login("zhaoliu", "123456");
		// This card takes a bare user id, without the host part.
		in.putExtra("userId", "1001");
		ContactDetailActivity g = Robolectric.buildActivity(ContactDetailActivity.class, in).setup().get();
		assertTrue(TestEnv.waitFor(() -> g.findViewById(R.id.contactdetailact_addcontact_btn_add) != null, 10000));
		g.findViewById(R.id.contactdetailact_addcontact_btn_add).performClick();
		// The request is confirmed in a dialog, whose texts are read from its decor view.
		assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已经发送好友请求"), 10000));
	}

	@Test
	public void friendWhoseNameGivesNoLetterIsListedUnderHash() {
		ContactInfo c = new ContactInfo();
		// An empty nickname gives a first spelling that must be filed under "#".
		c.firstWord = ContactsListFragment.cn2FirstSpell(""); // an empty nickname
		assertTrue(new ContactsListFragment().ConvertToContactMap(Arrays.asList(c)).get("#").contains(c));
	}

	/** Hosts the directory page f as the contacts pager does; returns its list once filled. */
	static ListView directory(ContactsGroupListFragment f) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A bare FragmentActivity hosts the page in its content frame, as the pager does.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		ListView lv = view(host, R.id.lv_list);
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 10000));
		return lv;
	}

	/** Opens the level a row leads to; returns its list once it shows want. */
	static ListView level(ListView from, String row, String want) {
		// Opening a row must start a ContactsGroupListActivity titled with that row's text.
		ContactsGroupListActivity a = open(ContactsGroupListActivity.class, tap(from, row));
		assertEquals(row, ((TextView) a.findViewById(R.id.title)).getText().toString());
		ListView lv = a.findViewById(R.id.lv_list);
		// "暂无数据" means the level is expected to be empty, so the empty view's visibility is
		// checked instead of a row.
		assertTrue(want, TestEnv.waitFor(() -> want.equals("暂无数据") ? a.findViewById(R.id.empty).getVisibility() == View.VISIBLE
				: find(lv, v -> text(v).contains(want)) >= 0, 10000));
		return lv;
	}

	@Test
	public void directoryDrillsDownToAPersonAndShowsEmptyLevels() {
		TestEnv.login("zhangsan", "123456");
		ListView first = directory(ContactsGroupListFragment.getInstance(null));
		// the top league: its cadres and agencies; an agency's groups; a group's members; a person's card
		ListView top = level(first, "共青团示范市委员会", "团市委机关");
		assertTrue(TestEnv.waitFor(() -> find(top, v -> text(v).contains("张三")) >= 0, 10000));
		level(top, "团市委委员", "张三");
		// Two levels deep: from the agency to 组织部, then to 办公室, where 李四 is listed.
		ListView office = level(level(top, "团市委机关", "组织部"), "办公室", "李四");
		Intent card = tap(office, "李四");
		assertEquals(ContactDetailActivity.class.getName(), card.getComponent().getClassName());
		// Here the directory passes a bare user id.
		assertEquals("1002", card.getStringExtra("userId"));
		// a district: its sub-organisations too; an agency with no groups shows the empty text
		ListView district = level(first, "共青团示范市天河区委员会", "天河区五山街道团工委");
		assertTrue(TestEnv.waitFor(() -> find(district, v -> text(v).contains("李四")) >= 0, 10000));
		level(district, "团区委直属单位", "暂无数据");
		// a branch without cadres shows the placeholder
		level(first, "示范大学团支部", "该组织的工作人员暂时还未录入呢");

		// a branch member who is no cadre sees the members of the branch
		TestEnv.login("wangwu", "123456");
		// The same fragment class shows a different first page for a branch member.
		ListView members = directory(ContactsGroupListFragment.getInstance(null));
		assertTrue(find(members, v -> text(v).contains("上级负责人")) >= 0);
		assertTrue(find(members, v -> text(v).contains("赵六")) >= 0);
	}

	@Test
	public void branchHeadSeesTheCadreList() {
		TestEnv.login("zhangsan", "123456");
		ContactsGroupListFragment f = ContactsGroupListFragment.getInstance(null);
		ListView lv = directory(f);
		// status picks how the next reply is read, so it is set before onSucess is called directly
		// with a reply parsed by Gson.
		f.status = ContactsGroupListFragment.GetLeaguecadreList; // a branch head's request: the cadres below answer
		f.onSucess(new Gson().fromJson("{\"LeagueCadreList\":[{\"nUserID\":1002,\"strRealName\":\"李四\"}]}", ResultObj.class));
		// The reply must be shown at once, without waiting.
		assertTrue(find(lv, v -> text(v).contains("李四")) >= 0);
	}

	@Test
	public void pickerAnswersThePickedFriend() {
		TestEnv.login("zhangsan", "123456");
		// The picker is built without an intent.
		ContactsListChoiceActivity a = Robolectric.buildActivity(ContactsListChoiceActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.allfriendsact_list);
		assertTrue(TestEnv.waitFor(() -> lv.getAdapter() != null, 10000));
		// The picker lists only friends: none of the pinned rows.
		assertEquals(-1, find(lv, v -> text(v).contains("群聊")));
		click(lv, "lisi");
		// Picking a friend finishes the picker with RESULT_OK and the friend's id, name and avatar
		// URL as extras.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent picked = shadowOf(a).getResultIntent();
		assertEquals("1002@127.0.0.1", picked.getStringExtra("userId"));
		assertEquals("lisi", picked.getStringExtra("userName"));
		assertTrue(picked.getStringExtra("headUrl").startsWith("http://avatars.contacts-cdn.example/radom"));
	}

	/** The device's contacts (authority com.android.contacts) and SIM (icc). */
	public static class DeviceContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The SIM authority "icc" gives one row whose photo, id and sort key are null; the
			// contacts authority gives two rows, one with an empty number.
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "data1", "photo_id", "contact_id", "sort_key" });
			if ("icc".equals(uri.getAuthority()))
				c.addRow(new Object[] { "刘二", "13900000002", null, null, null });
			else {
				c.addRow(new Object[] { "陈一", "138 0013 8000", 0, 7, "chen" });
				c.addRow(new Object[] { "无号码", "", 0, 8, "wu" });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneContactsAreReadIntoTheLocalCacheAndSearchIsOffered() {
		// The same provider class is registered for both authorities; query tells them apart by
		// authority.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(DeviceContacts.class, "icc");
		Context app = RuntimeEnvironment.getApplication();
		// The SIM is set to ready, so the SIM contacts are read too.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);

		NewFriendListActivity n = Robolectric.buildActivity(NewFriendListActivity.class).setup().get();
		// The title action opens the add-contact popup as an activity.
		n.findViewById(R.id.titleact2_tv_action).performClick();
		Intent popup = TestEnv.nextStarted(1000);
		AddContactActivity p = open(AddContactActivity.class, popup);
		p.findViewById(R.id.popupwindowview_llyt1_tv).performClick();
		// The first popup item opens search and finishes the popup.
		assertEquals(SearchFriendActivity.class.getName(), TestEnv.nextStarted(1000).getComponent().getClassName());
		assertTrue(p.isFinishing());

		// A fresh popup is built from the same intent to try its second item.
		Robolectric.buildActivity(AddContactActivity.class, popup).setup().get().findViewById(R.id.popupwindowview_llyt2).performClick();
		AddressListActivity a = open(AddressListActivity.class, TestEnv.nextStarted(1000));
		SharedPreferences cache = app.getSharedPreferences("AddressListAct_LocalPhoneInfo_Caches", Context.MODE_PRIVATE);
		// Three rows are served but only two are cached, keyed by the number as stored with its
		// spaces, so the row with an empty number is left out.
		assertTrue(TestEnv.waitFor(() -> cache.getAll().size() == 2, 5000));
		assertTrue(cache.getString("138 0013 8000", "").contains("陈一"));
		assertTrue(cache.getString("13900000002", "").contains("刘二"));
		// no server matches exist: the list shows nothing
		assertEquals(0, ((ListView) a.findViewById(R.id.commonlist)).getAdapter().getCount());
	}
}
