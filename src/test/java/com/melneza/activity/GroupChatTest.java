/*
 * Robolectric tests of group chat in which the app signs in as one user and extra Smack
 * connections from ChatTest.peer join the same multi-user room as the other members, collecting
 * what they receive in blocking queues. Screens are driven by clicking views, taking the intent
 * each click starts from TestEnv.nextStarted and building the next activity from it. Results are
 * checked on screen, by rendering adapter rows through getView, and in XMPPConversation2's map of
 * conversations keyed by JID, also after reloading it. Tests that touch the main field must call
 * appAs first.
 */
package com.melneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.TestEnv;
import com.melneza.adapter.ContactsAdapter;
import com.melneza.adapter.ContactsChoiceAdapter;
import com.melneza.adapter.GroupChatListAdapter;
import com.melneza.model.LeagueCategory;
import com.melneza.xmpp.MessageHandler;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.MessageEncoder;
import com.melneza.xmpp.chat.TextMessageBody;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.melneza.xmpp.chat.XMPPMessage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.DelayInformationManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Issue 5: group chat. The app is one member of the room, plain Smack connections are the others. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	/**
	 * Bare user JIDs are built as "uid@" + HOST and room JIDs as "id@muc." + HOST, for example
	 * "501@muc." + HOST.
	 */
	private static final String HOST = TestEnv.XMPP_HOST;
	/**
	 * Set only by appAs, so it holds the main screen of whichever user logged in most recently.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		TestEnv.start();
	}

	/**
	 * Contacts row with eventType 1 opens the group list, which must keep exactly one row per
	 * entry after the screen is paused and resumed.
	 */
	@Test
	public void contactsGroupRowListsEachGroupOnce() {
		appAs("zhangsan", 1001);
		main.findViewById(R.id.main_tab_contacts).performClick();
		// A one-element array lets the lambda store the view it looks up, since a lambda cannot
		// assign a plain local variable.
		AdapterView<?>[] l = new AdapterView<?>[1];
		assertTrue(TestEnv.waitFor(() -> (l[0] = (AdapterView<?>) main.findViewById(R.id.allfriendsact_list)) != null
				&& l[0].getAdapter() != null && l[0].getAdapter().getCount() > 0, 15000));
		AdapterView<?> contacts = l[0];
		// Picks the first row whose holder is a ViewHolder2 with eventType 1; click throws an
		// AssertionError if no row matches.
		click(contacts, i -> tagOf(contacts, i) instanceof ContactsAdapter.ViewHolder2
				&& ((ContactsAdapter.ViewHolder2) tagOf(contacts, i)).eventType == 1);
		Intent next = TestEnv.nextStarted(2000);
		assertEquals(GroupChatListActivity.class.getName(), next.getComponent().getClassName());

		// Built from the captured intent, so the group list sees the same extras the contacts
		// screen put in it.
		org.robolectric.android.controller.ActivityController<GroupChatListActivity> c =
				Robolectric.buildActivity(GroupChatListActivity.class, next).setup();
		AdapterView<?> list = (AdapterView<?>) c.get().findViewById(R.id.lv_list);
		// Four rows: category headers at positions 0 and 2, group 501 at 1 and group 502 at 3, as
		// the asserts below check.
		assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 15000));
		c.pause().resume(); // a refresh must not list the groups twice
		// The condition never holds, so the call only spends its time before the count is read;
		// its result is ignored.
		TestEnv.waitFor(() -> false, 1500);
		ListAdapter a = (ListAdapter) list.getAdapter();
		assertEquals(4, a.getCount());
		// Header rows are read as LeagueCategory items, while group rows are read through their
		// ViewHolder1 tags with holder().
		assertEquals("个人群聊", ((LeagueCategory) a.getItem(0)).category);
		assertEquals(501, holder(list, 1).nClusterID);
		assertEquals("组织群聊", ((LeagueCategory) a.getItem(2)).category);
		assertEquals(502, holder(list, 3).nClusterID);
		assertEquals("市团委工作群", holder(list, 3).strClusterName);
	}

	@Test
	public void textReachesTheRoomAndIsStoredOnce() throws Exception {
		appAs("zhangsan", 1001);
		// A random six-character suffix keeps texts left on the server by earlier runs from
		// matching this run's searches.
		String room = "501@muc." + HOST, tag = " " + UUID.randomUUID().toString().substring(0, 6);
		// me2 is a second session of user 1001, used to check that a copy from another of the
		// user's own devices is not stored.
		XMPPTCPConnection b = ChatTest.peer(1002), c = ChatTest.peer(1003), me2 = ChatTest.peer(1001);
		try {
			BlockingQueue<Message> atB = new LinkedBlockingQueue<>(), atC = new LinkedBlockingQueue<>();
			// me2 joins under the nick "1001b" because the app itself takes the nick "1001", as
			// the occupant check below expects; no queue is attached to it.
			MultiUserChat mb = join(b, room, "1002", atB), mine = join(me2, room, "1001b", null);
			join(c, room, "1003", atC);
			ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, openGroup(501)).setup().get();
			// The app joins with its uid as nick, so its occupant JID is room + "/1001".
			assertTrue("app joined", TestEnv.waitFor(() -> mb.getOccupants().contains(room + "/1001"), 15000));
			// Looked up only after the app has joined, under the room JID as key.
			XMPPConversation2 conv = XMPPConversation2.getAllConversations().get(room);

			// A (the app) sends: B and C get it, with the sender in <delay from=...>
			((EditText) chat.findViewById(R.id.chat_input)).setText("大家好" + tag);
			chat.findViewById(R.id.chat_send).performClick();
			for (BlockingQueue<Message> q : Arrays.asList(atB, atC)) {
				// The sender is read from the delay element's from attribute and must be 1001's
				// bare JID; next() fails if nothing arrives within 15 s.
				assertEquals("1001@" + HOST, DelayInformationManager.getDelayInformation(next(q, "大家好" + tag)).getFrom());
			}
			// the room's echo, and a copy from another of my sessions, are not stored again
			mine.sendMessage(text("1001", "另一台设备" + tag));
			// Waiting until B has the other-device message shows the room delivered it before the
			// app's store is checked.
			next(atB, "另一台设备" + tag);
			TestEnv.waitFor(() -> false, 1500);
			// Exactly one copy, marked SEND: the room's echo of the app's own text did not add a
			// second, RECEIVE copy.
			assertEquals(1, found(conv, "大家好" + tag).size());
			assertEquals(XMPPMessage.Direct.SEND, found(conv, "大家好" + tag).get(0).direct);
			assertEquals(0, found(conv, "另一台设备" + tag).size());

			// B sends: the app stores it in the group conversation, shown in the conversation list
			mb.sendMessage(text("1002", "收到" + tag));
			// Polls up to 15 s, because the message travels through the server before the app
			// stores it.
			assertTrue(TestEnv.waitFor(() -> found(conv, "收到" + tag).size() == 1, 15000));
			XMPPMessage got = found(conv, "收到" + tag).get(0);
			assertEquals(XMPPMessage.Direct.RECEIVE, got.direct);
			// userId is the sender's bare JID, not the occupant JID room/1002.
			assertEquals("1002@" + HOST, got.userId);
			assertEquals(XMPPConversation2.CHATTYPE_GROUP, conv.type);
			AdapterView<?> convList = (AdapterView<?>) main.findViewById(R.id.lv_list);
			// rowText joins every row with newlines, so this matches the preview in any row; the
			// expected form is the sender's nickname, a colon, then the text.
			assertTrue(TestEnv.waitFor(() -> rowText(convList, R.id.id_text).contains("lisi:收到" + tag), 5000));
			// Reloads the conversations as a restart would, so the lookup that follows checks what
			// was kept, not the in-memory copy.
			XMPPConversation2.loadConversations(RuntimeEnvironment.getApplication());
			XMPPConversation2 stored = XMPPConversation2.getAllConversations().get(room);
			assertEquals(1, found(stored, "收到" + tag).size());
			assertEquals(1, found(stored, "大家好" + tag).size());
		} finally {
			// The peers are closed even when an assert fails, so their sessions do not stay in the
			// room for later tests.
			b.disconnect();
			c.disconnect();
			me2.disconnect();
		}
	}

	@Test
	public void liveRoomMessageWithoutDelayIsStored() {
		appAs("zhangsan", 1001);
		String tag = " " + UUID.randomUUID().toString().substring(0, 6);
		// Built by hand and handed straight to ReceiveText, so it carries no delay element; the
		// sender must then come from the occupant part of from or from the JSON body.
		Message live = new Message("1001@" + HOST, Message.Type.groupchat);
		live.setFrom("501@muc." + HOST + "/1002");
		live.setBody(text("1002", "无延迟" + tag));
		new MessageHandler(Smack.connection, RuntimeEnvironment.getApplication()).ReceiveText(live);
		XMPPMessage got = found(XMPPConversation2.getAllConversations().get("501@muc." + HOST), "无延迟" + tag).get(0);
		assertEquals("1002@" + HOST, got.userId);
	}

	/**
	 * Detail of group 502 as seen by its owner 1001: the title is the group name plus a fixed
	 * suffix, and the grid lists members plus the owner-only "成员管理" tile.
	 */
	@Test
	public void chatMenuShowsMembers() {
		appAs("zhangsan", 1001);
		Activity detail = detailOf(502);
		assertEquals("市团委工作群详情", ((TextView) detail.findViewById(R.id.titleact1_tv_title)).getText().toString());
		assertTrue(TestEnv.waitFor(() -> gridNames(detail).containsAll(Arrays.asList("zhangsan", "lisi", "zhaoliu", "成员管理")), 15000));
	}

	@Test
	public void nonOwnerSeesNoMemberManagement() {
		appAs("lisi", 1002);
		Activity detail = detailOf(502);
		// Waiting for the user's own name first means the grid has loaded, so the absence check
		// below cannot pass on an empty grid.
		assertTrue(TestEnv.waitFor(() -> gridNames(detail).contains("lisi"), 15000));
		assertFalse(gridNames(detail).contains("成员管理"));
	}

	@Test
	public void ownerAddsAMember() {
		appAs("zhangsan", 1001);
		Activity detail = detailOf(502);
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.grid_app);
		assertTrue(TestEnv.waitFor(() -> gridNames(detail).contains("成员管理"), 15000));
		// Clicks the grid cell whose rendered name is the management tile, which starts the friend
		// picker.
		click(grid, i -> "成员管理".equals(rowText(grid, i, R.id.app_name)));
		Intent pick = TestEnv.nextStarted(2000);
		assertEquals(GroupChatChoice.class.getName(), pick.getComponent().getClassName());

		GroupChatChoice choice = Robolectric.buildActivity(GroupChatChoice.class, pick).setup().get();
		AdapterView<?> friends = (AdapterView<?>) choice.findViewById(R.id.allfriendsact_list);
		assertTrue(TestEnv.waitFor(() -> friends.getAdapter() != null, 15000));
		// item() returns the adapter's own Item object; member 1002 must already be checked when
		// the picker opens.
		ContactsChoiceAdapter.Item lisi = item(friends, "1002@" + HOST);
		assertTrue("members come pre-checked", lisi.isCheck);
		// Compared with == because item() returns the very object held in getItems, so only the
		// row for 10@HOST matches.
		click(friends, i -> friends.getAdapter().getItem(i) == item(friends, "10@" + HOST));
		choice.findViewById(R.id.groupchoice_bt_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
		// Separately built activities are not linked, so the picker's result is handed to the
		// detail screen with receiveResult.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(choice).getResultIntent());

		// zhaoliu is no friend of the owner, so not in the pick list: he stays a member
		assertTrue(TestEnv.waitFor(() -> gridNames(detail).containsAll(Arrays.asList("青年之声客服", "zhaoliu", "lisi")), 15000));
		// The users map of the room's conversation is keyed by the bare uid, "10" here, not by the
		// full JID.
		assertTrue(XMPPConversation2.getAllConversations().get("502@muc." + HOST).users.containsKey("10"));
		// the new member has the group in his own list
		TestEnv.login("kefu", "123456");
		// Logged in as the new member, whose group list has three rows with group 502 at position
		// 2.
		GroupChatListActivity his = Robolectric.buildActivity(GroupChatListActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) his.findViewById(R.id.lv_list);
		assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 15000));
		assertEquals(502, holder(list, 2).nClusterID);
	}

	@Test
	public void renameGroupAndSetMyNickname() {
		appAs("zhangsan", 1001);
		Activity detail = detailOf(501);
		assertTrue(TestEnv.waitFor(() -> gridNames(detail).contains("成员管理"), 15000));
		// A name of one space must be refused: the server's reason appears in a dialog and the
		// shown name stays unchanged.
		edit(detail, R.id.chang_name, " "); // refused by the server: the reason shows, the name stays
		assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ContactsTest.text(
				ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("群名称不能为空"), 15000));
		assertEquals("项目讨论组", ((TextView) detail.findViewById(R.id.groupchat_name)).getText().toString());
		edit(detail, R.id.chang_name, "项目讨论组二");
		// The detail title follows the new name, once the server has accepted it.
		assertTrue(TestEnv.waitFor(() -> "项目讨论组二详情".equals(
				((TextView) detail.findViewById(R.id.titleact1_tv_title)).getText().toString()), 15000));
		edit(detail, R.id.chang_nick, "老张");
		assertTrue(TestEnv.waitFor(() -> gridNames(detail).contains("老张"), 15000));

		// both names were stored by the back-end: after a restart (members cached as first loaded) a new screen shows them
		XMPPConversation2.loadConversations(RuntimeEnvironment.getApplication());
		Activity again = detailOf(501);
		assertTrue(TestEnv.waitFor(() -> gridNames(again).contains("老张"), 15000));
		GroupChatListActivity groups = Robolectric.buildActivity(GroupChatListActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) groups.findViewById(R.id.lv_list);
		// Four rows as in the first test, with group 501 at position 1 now carrying the new name.
		assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 15000));
		assertEquals("项目讨论组二", holder(list, 1).strClusterName);
	}

	@Test
	public void messagesTabStartsAGroupChatWithPickedFriends() throws Exception {
		appAs("youth01", 3001); // the other tests count zhangsan's groups
		// Two passes. With nobody picked nothing may start: otherwise the second pass's
		// nextStarted would return that intent and its class check would fail.
		for (String[] picked : new String[][] { {}, { "3002@" + HOST, "3003@" + HOST } }) { // nobody picked: nothing is sent
			main.findViewById(R.id.titleact1_tv_rightbtn).performClick();
			// The title bar's right button opens a dialog whose group-chat item starts the friend
			// picker.
			ShadowDialog.getLatestDialog().findViewById(R.id.item_groupchat).performClick();
			Intent pick = TestEnv.nextStarted(2000);
			assertEquals(GroupChatChoice.class.getName(), pick.getComponent().getClassName());
			GroupChatChoice choice = Robolectric.buildActivity(GroupChatChoice.class, pick).setup().get();
			AdapterView<?> friends = (AdapterView<?>) choice.findViewById(R.id.allfriendsact_list);
			assertTrue(TestEnv.waitFor(() -> friends.getAdapter() != null, 15000));
			for (String jid : picked) {
				click(friends, i -> friends.getAdapter().getItem(i) == item(friends, jid));
			}
			choice.findViewById(R.id.groupchoice_bt_confirm).performClick();
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
		}

		// Waits up to 15 s for the chat the app opens once the new room exists.
		Intent chatIntent = TestEnv.nextStarted(15000);
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		assertEquals(1, chatIntent.getIntExtra("chatType", 0));
		// The title lists the creator and each picked friend, joined with "、".
		assertEquals("youth01、youth02、youth03", chatIntent.getStringExtra("username"));
		String room = chatIntent.getStringExtra("userId"), tag = " " + UUID.randomUUID().toString().substring(0, 6);
		XMPPTCPConnection b = ChatTest.peer(3002);
		try {
			BlockingQueue<Message> atB = new LinkedBlockingQueue<>();
			MultiUserChat mb = join(b, room, "3002", atB);
			ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
			assertTrue("app joined", TestEnv.waitFor(() -> mb.getOccupants().contains(room + "/3001"), 15000));
			((EditText) chat.findViewById(R.id.chat_input)).setText("新群" + tag);
			chat.findViewById(R.id.chat_send).performClick();
			next(atB, "新群" + tag);
		} finally {
			b.disconnect();
		}
		// the group list has it, and its row opens the same room
		openGroup(Integer.parseInt(room.split("@")[0]));
	}

	// ------------------------------------------------------------------ helpers

	/** Logs the app in as user, its XMPP session a fresh one as after the app's logout. */
	private void appAs(String user, int uid) {
		// Logging out and clearing the connection makes the new MainActivity open a new XMPP
		// session instead of reusing the last test's.
		Smack.smacklogout();
		Smack.connection = null;
		Intent intent = TestEnv.login(user, "123456");
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue("xmpp login", TestEnv.waitFor(() -> Smack.connection.isAuthenticated(), 20000));
		// The full JID is uid@HOST followed by a slash and a resource, so only the prefix is
		// compared.
		assertTrue(Smack.connection.getUser().startsWith(uid + "@" + HOST + "/"));
	}

	/** The ChatActivity intent of a group, opened from the group list as the app does. */
	private static Intent openGroup(int id) {
		GroupChatListActivity groups = Robolectric.buildActivity(GroupChatListActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) groups.findViewById(R.id.lv_list);
		assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));
		// Header rows are skipped before holder() is called, since its ViewHolder1 cast would
		// throw on a LeagueCategory row; && stops at the first false test.
		click(list, i -> !(list.getAdapter().getItem(i) instanceof LeagueCategory) && holder(list, i).nClusterID == id);
		Intent chat = TestEnv.nextStarted(2000);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra("chatType", 0));
		// Example: id 502 gives the userId "502@muc." + HOST.
		assertEquals(id + "@muc." + HOST, chat.getStringExtra("userId"));
		return chat;
	}

	/** Opens the group's chat, then its detail screen from the chat's menu. */
	private static Activity detailOf(int id) {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, openGroup(id)).setup().get();
		chat.findViewById(R.id.chat_menu).performClick();
		Intent next = TestEnv.nextStarted(2000);
		assertEquals(GroupChatDetailActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(GroupChatDetailActivity.class, next).setup().get();
	}

	/** Taps the tile, types value into EditorActivity and saves it. */
	private static void edit(Activity detail, int tile, String value) {
		detail.findViewById(tile).performClick();
		Intent req = TestEnv.nextStarted(2000);
		assertEquals(EditorActivity.class.getName(), req.getComponent().getClassName());
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, req).setup().get();
		((EditText) editor.findViewById(R.id.et_value_idnum)).setText(value);
		editor.findViewById(R.id.titleact1_llyt_right).performClick();
		// Passes the editor's own result code, so a cancelled editor reaches the detail screen as
		// cancelled.
		shadowOf(detail).receiveResult(req, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/**
	 * Renders each grid cell and collects the text of its app_name view, in adapter order.
	 */
	private static List<String> gridNames(Activity detail) {
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.grid_app);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(rowText(grid, i, R.id.app_name));
		}
		return names;
	}

	private static String rowText(AdapterView<?> list, int textId) {
		StringBuilder b = new StringBuilder();
		// The adapter check sits in the loop condition, so this returns "" while no adapter is set
		// and polling with waitFor does not throw.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			b.append(rowText(list, i, textId)).append('\n');
		}
		return b.toString();
	}

	private static String rowText(AdapterView<?> list, int i, int textId) {
		// getView with a null convertView inflates a new row each time, so the text does not
		// depend on which rows are on screen.
		View row = ((ListAdapter) list.getAdapter()).getView(i, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	private static Object tagOf(AdapterView<?> list, int i) {
		// The tag of a newly inflated row is the holder object the adapter sets on it.
		return ((ListAdapter) list.getAdapter()).getView(i, null, list).getTag();
	}

	private static GroupChatListAdapter.ViewHolder1 holder(AdapterView<?> list, int i) {
		return (GroupChatListAdapter.ViewHolder1) tagOf(list, i);
	}

	private static ContactsChoiceAdapter.Item item(AdapterView<?> list, String jid) {
		// Rows with no info are skipped; a JID with no row ends the test with an AssertionError.
		for (ContactsChoiceAdapter.Item it : ((ContactsChoiceAdapter) list.getAdapter()).getItems()) {
			if (it.info != null && jid.equals(it.info.userId)) {
				return it;
			}
		}
		throw new AssertionError("no row " + jid);
	}

	private static void click(AdapterView<?> list, java.util.function.IntPredicate which) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (which.test(i)) {
				// Clicks only the first matching row, passing a new view, its position, and the
				// position again as the id.
				list.performItemClick(((ListAdapter) list.getAdapter()).getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no such row");
	}

	private static MultiUserChat join(XMPPTCPConnection c, String room, String nick, BlockingQueue<Message> into)
			throws Exception {
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(c).getMultiUserChat(room);
		// The listener is added before join, so no message that arrives during the join is missed;
		// the queue is unbounded.
		if (into != null) {
			muc.addMessageListener(into::add);
		}
		muc.join(nick);
		return muc;
	}

	private static List<XMPPMessage> found(XMPPConversation2 conv, String text) {
		List<XMPPMessage> found = new ArrayList<>();
		// Keeps only text bodies whose text equals the argument exactly; other body types are
		// skipped.
		for (XMPPMessage m : conv.messages) {
			if (m.getBody() instanceof TextMessageBody && text.equals(((TextMessageBody) m.getBody()).getMessage())) {
				found.add(m);
			}
		}
		return found;
	}

	/** A text in the app's message format, as the member's own app would send it. */
	private static String text(String uid, String text) {
		// JSON in the app's format. The nickname is "lisi" for uid 1002 and "zhangsan" for any
		// other uid, and the receipt is always room 501.
		XMPPMessage m = XMPPMessage.createSendMessage(XMPPMessage.Type.TXT);
		TextMessageBody body = new TextMessageBody(text, System.currentTimeMillis());
		body.nickname = uid.equals("1002") ? "lisi" : "zhangsan";
		m.addBody(body);
		m.setFrom(uid + "@" + HOST);
		m.setReceipt("501@muc." + HOST);
		m.setNickname(body.nickname);
		m.setMsgId(UUID.randomUUID().toString());
		return MessageEncoder.getJSONMsg(m, false);
	}

	/** The next message in q carrying text. */
	private static Message next(BlockingQueue<Message> q, String text) throws InterruptedException {
		// Polls in 100 ms steps for up to 15 s. Messages without the text are taken from the queue
		// and dropped, and a body that merely contains the text counts as a match.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			Message m = q.poll(100, TimeUnit.MILLISECONDS);
			TestEnv.waitFor(() -> false, 0);
			if (m != null && m.getBody() != null && m.getBody().contains(text)) {
				return m;
			}
		}
		throw new AssertionError("not received: " + text);
	}
}
