/*
 * Robolectric tests of the main screen's messages tab, XMPP login, chat screens and the local
 * conversation store. The app is user 1001, and each peer is a separate Smack TCP connection.
 * start clears Smack's static connection so every MainActivity logs in afresh, and it waits until
 * authentication. Text travels both ways as MessageEncoder JSON inside chat stanzas. The results
 * are read through list adapters (rows, shown) and through XMPPConversation2's static conversation
 * map. Some tests exercise single units without UI: the archive parser, the roster info collection
 * and the hour difference. Peer connections are closed in finally blocks.
 */
package com.melneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melneza.R;
import com.melneza.TestEnv;
import com.melneza.utils.Utils;
import com.melneza.xmpp.IQHandler;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.MessageEncoder;
import com.melneza.xmpp.chat.TextMessageBody;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.melneza.xmpp.chat.XMPPMessage;
import com.melneza.xmpp.packet.Chats;
import com.melneza.xmpp.provider.ProviderMessageArchive;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** Issue 4: main screen, XMPP login, the local message store and one-to-one chat. The app is A; B is a plain Smack client. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * XMPP service name and host of the test server.
	 */
	static final String HOST = TestEnv.XMPP_HOST;
	/**
	 * Bare JID of peer 1002, used as the key of its conversation in getAllConversations.
	 */
	static final String B = "1002@" + HOST;

	@Before
	public void setUp() {
		TestEnv.start();
	}

	/** A new process: no XMPP connection yet (Robolectric keeps statics between tests); builds the main screen. */
	static MainActivity start(Intent intent) {
		// Logs out before the static is cleared, because the logout acts on the old connection;
		// clearing the static makes the new MainActivity open its own connection.
		Smack.smacklogout();
		Smack.connection = null;
		MainActivity m = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Waits up to 15 s; Smack.connection is read inside the lambda because the activity
		// assigns a new one.
		assertTrue("xmpp login", TestEnv.waitFor(() -> Smack.connection.isAuthenticated(), 15000));
		return m;
	}

	static MainActivity login(String user) {
		return start(TestEnv.login(user, "123456"));
	}

	/** The other party, logged in as uid; its account is made the way Smack.smackLogin makes one. */
	static XMPPTCPConnection peer(int uid) throws Exception {
		// Resource "chat2" on the standard client port 5222, so this client does not replace the
		// app's session.
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(HOST)
				.setHost(HOST).setPort(5222).setResource("chat2").build());
		c.connect();
		try {
			// An account that already exists makes createAccount throw XMPPErrorException, so
			// reruns reuse the account.
			AccountManager.getInstance(c).createAccount(uid + "", "XMPP_PASSWORD");
		} catch (XMPPException.XMPPErrorException exists) {
			// conflict: made before
		}
		c.login(uid + "", "XMPP_PASSWORD");
		return c;
	}

	/** The peer sends a text the way the app does: MessageEncoder's JSON in the body. */
	static void say(XMPPTCPConnection from, String nick, String text) throws Exception {
		XMPPMessage m = XMPPMessage.createSendMessage(XMPPMessage.Type.TXT);
		TextMessageBody body = new TextMessageBody(text, System.currentTimeMillis());
		body.nickname = nick;
		m.addBody(body);
		m.setFrom(from.getUser());
		// Addressed to the app's user 1001; the random message id keeps each sent message
		// distinct.
		m.setReceipt("1001@" + HOST);
		m.setMsgId(UUID.randomUUID().toString());
		// false is passed to getJSONMsg, and the JSON string becomes the stanza body.
		send(from, MessageEncoder.getJSONMsg(m, false));
	}

	/** Sends a message body to the app's user (1001). */
	static void send(XMPPTCPConnection from, String body) throws Exception {
		Message msg = new Message("1001@" + HOST, Message.Type.chat);
		msg.setBody(body);
		from.sendStanza(msg);
	}

	static List<String> rows(ListView lv, int textId) {
		List<String> out = new ArrayList<>();
		// getView with a null convertView builds a fresh view for every position, so off-screen
		// rows are read too, not only visible children.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		return out;
	}

	static ListView convList(MainActivity m) {
		return (ListView) m.findViewById(R.id.lv_list);
	}

	/** Touches the list: from (x0,y) to (x1,y). x0 == x1 is a tap. */
	static void touch(ListView lv, int position, float x0, float x1) {
		// Maps the adapter position to a child index; the row must be on screen, or getChildAt
		// returns null and the next line throws.
		View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// Aims at the vertical middle of the row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// A swipe is sent as four evenly spaced moves 20 ms apart: from 290 to 10 they land at
		// 220, 150, 80 and 10. A tap sends none.
		for (int i = 1; i <= 4 && x0 != x1; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
		// The condition never holds, so waitFor spends its full 300 ms, giving the touch time to
		// take effect.
		TestEnv.waitFor(() -> false, 300);
	}

	/** Taps the conversation row named name; returns the screen it started. */
	static Intent tap(MainActivity m, String name) {
		ListView lv = convList(m);
		// indexOf gives -1 for a missing name, and touch then fails on a null row.
		touch(lv, rows(lv, R.id.name).indexOf(name), 100, 100);
		Intent next = TestEnv.nextStarted(2000);
		assertNotNull(next);
		return next;
	}

	static ChatActivity open(MainActivity m, String name) {
		Intent chat = tap(m, name);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
	}

	static ChatActivity chatFromContact(String uid) {
		ContactDetailActivity d = Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("userId", uid)).setup().get();
		// The chat button appears only once the card has loaded the contact.
		assertTrue(TestEnv.waitFor(() -> d.findViewById(R.id.contactdetailact_im_btn_chat) != null, 10000));
		d.findViewById(R.id.contactdetailact_im_btn_chat).performClick();
		Intent chat = TestEnv.nextStarted(2000);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
	}

	static void type(ChatActivity c, String text) {
		((TextView) c.findViewById(R.id.chat_input)).setText(text);
		// The text is set before the send button is clicked, which sends the input field's
		// content.
		c.findViewById(R.id.chat_send).performClick();
	}

	static List<String> shown(ChatActivity c) {
		return rows((ListView) c.findViewById(R.id.chat_list), R.id.chat_item_text);
	}

	@Test
	public void mainScreenShowsMenuAndMessagesTab() {
		MainActivity m = login("zhangsan");
		assertEquals(View.VISIBLE, m.findViewById(R.id.main_menu).getVisibility());
		assertTrue(m.findViewById(R.id.main_tab_msg).isSelected());
		// The 在线客服 row is listed once the conversations have loaded.
		assertTrue(TestEnv.waitFor(() -> rows(convList(m), R.id.name).contains("在线客服"), 5000));
	}

	@Test
	public void chatWithFriendAndWithSomeoneNew() throws Exception {
		MainActivity m = login("zhangsan");
		XMPPTCPConnection b = peer(1002), c = peer(1003);
		try {
			// (an offline message from an earlier run may come first: wait for this one)
			PacketCollector atB = b.createPacketCollector(st -> st instanceof Message
					&& String.valueOf(((Message) st).getBody()).contains("你好 lisi"));
			// A opens the chat from B's contact page and sends: B gets the message's JSON
			ChatActivity chat = chatFromContact("1002");
			type(chat, "你好 lisi");
			// nextResult returns null after 10 s without a match, and the next assertion reports
			// that.
			Message got = (Message) atB.nextResult(10000);
			assertNotNull(got);
			// B receives JSON and decodes it back to the TextMessageBody the app sent.
			assertEquals("你好 lisi", ((TextMessageBody) MessageEncoder.getMsgFromJson(got.getBody()).getBody()).getMessage());
			// B answers: shown in A's chat and list, both messages kept in A's conversation
			say(b, "lisi", "你好 zhangsan");
			assertTrue(TestEnv.waitFor(() -> shown(chat).contains("你好 zhangsan"), 10000));
			// Exactly two messages: the one A sent and B's answer.
			assertEquals(2, shown(chat).size());
			assertTrue(TestEnv.waitFor(() -> rows(convList(m), R.id.id_text).contains("你好 zhangsan"), 5000));
			// C has no conversation yet: Friend/friendinfo names the new one
			say(c, "wangwu", "在吗");
			assertTrue(TestEnv.waitFor(() -> rows(convList(m), R.id.name).contains("wangwu"), 10000));
			// A new conversation goes to the top of the list.
			assertEquals(0, rows(convList(m), R.id.name).indexOf("wangwu")); // newest first
			assertEquals("在吗", shown(open(m, "wangwu")).get(0));
		} finally {
			b.disconnect();
			c.disconnect();
		}
	}

	@Test
	public void messagesAndConversationsSurviveRestart() throws Exception {
		// The same login intent is used for both starts, so the second start acts as a fresh
		// process for the same user.
		Intent intent = TestEnv.login("zhangsan", "123456");
		start(intent);
		XMPPTCPConnection b = peer(1002);
		try {
			ChatActivity chat = chatFromContact("1002");
			type(chat, "第一条");
			say(b, "lisi", "第二条");
			assertTrue(TestEnv.waitFor(() -> shown(chat).size() == 2, 10000));
		} finally {
			b.disconnect();
		}
		// Renames the conversation in the store, so the list after the restart must show the new
		// name.
		XMPPConversation2.getAllConversations().get(B).changeName("李四");

		MainActivity again = start(intent);
		assertTrue(rows(convList(again), R.id.name).contains("李四"));
		XMPPConversation2 conv = XMPPConversation2.getAllConversations().get(B);
		// Message 0 is the one A sent, and it must come back with its final status.
		assertEquals(XMPPMessage.Status.SUCCESS, conv.getMessage(0).status); // set on the stored row after sending
		assertEquals(XMPPMessage.Direct.RECEIVE, conv.getMessage(1).direct);
		assertEquals(Arrays.asList("第一条", "第二条"), shown(open(again, "李四")));
	}

	/** Each saved message is stored with its last status, also by a conversation restored at start. */
	@Test
	public void savedMessagesAreAllStoredWithTheirStatus() {
		TestEnv.login("wangwu", "123456");
		Context app = RuntimeEnvironment.getApplication();
		String id = "1004@" + HOST;
		// Makes a conversation for id directly, without any XMPP traffic.
		XMPPConversation2 conv = XMPPConversation2.getConversation(app, "zhaoliu", "", id, 0);
		// a and b have the same text but different times and ids, so both must be kept; g checks
		// that a group message with no room is stored too.
		XMPPMessage a = text("同一句", 1), b = text("同一句", 2), g = text("群里", 3);
		g.setChatType(XMPPMessage.ChatType.GroupChat); // no room: a null group name is stored
		for (XMPPMessage m : Arrays.asList(a, b, g))
			conv.saveMessage(m);
		b.status = XMPPMessage.Status.FAIL;
		// Changing b before save() means the FAIL status must be the one written.
		conv.changeMessage(b); // before the buffer is written
		conv.save();
		XMPPConversation2.loadConversations(app);
		// Loading twice must not duplicate anything: the count stays 3.
		XMPPConversation2.loadConversations(app);
		XMPPConversation2 back = XMPPConversation2.getAllConversations().get(id);
		assertEquals(3, back.getMsgCount());
		assertEquals(XMPPMessage.Status.FAIL, back.getMessage(1).status);
		// Saved without a save() call; the count of 4 after the 12 s wait shows the message was
		// written anyway.
		back.saveMessage(text("稍后", 4)); // written by its own timer
		TestEnv.waitFor(() -> false, 12000);
		XMPPConversation2.loadConversations(app);
		assertEquals(4, XMPPConversation2.getAllConversations().get(id).getMsgCount());
	}

	static XMPPMessage text(String text, long time) {
		XMPPMessage m = XMPPMessage.createReceiveMessage(XMPPMessage.Type.TXT);
		// The body time is 0; msgTime alone orders the messages.
		m.addBody(new TextMessageBody(text, 0));
		m.msgTime = time;
		// A random id per message, so equal texts stay distinct messages.
		m.setMsgId(UUID.randomUUID().toString());
		return m;
	}

	@Test
	public void rosterBatchesAreAllKept() throws Exception {
		start(TestEnv.login("wangwu", "123456"));
		IQHandler iq = new IQHandler(Smack.connection);
		// A random prefix makes the roster names new on every run, so earlier runs cannot satisfy
		// the check.
		String x = "x" + UUID.randomUUID().toString().substring(0, 6), y = x + "b";
		Roster.getInstanceFor(Smack.connection).createEntry(x + "@" + HOST, x, null);
		Roster.getInstanceFor(Smack.connection).createEntry(y + "@" + HOST, y, null);
		// Waits for the second entry; the first must then still be present.
		assertTrue(TestEnv.waitFor(() -> iq.infoCollection.containsKey(y + "@" + HOST), 5000));
		assertTrue(iq.infoCollection.containsKey(x + "@" + HOST));
	}

	@Test
	public void archivedBodiesOfOneSecondAreAllKept() throws Exception {
		// The archive starts at a fixed time; each message's secs is an offset from it, and two
		// bodies share secs 1.
		XmlPullParser p = PacketParserUtils.getParserFor("<chat xmlns='urn:xmpp:archive' start='2016-01-01T10:00:00.000+0000'>"
				+ "<from secs='0'><body>甲</body></from><to secs='1'><body>乙</body></to><to secs='1'><body>丙</body></to></chat>");
		Chats chats = new ProviderMessageArchive().parse(p, p.getDepth());
		assertEquals(Arrays.asList("甲"), chats.getMessage().get(chats.start));
		// Messages are grouped by start plus secs × 1000 ms, so secs 1 is start + 1000, and both
		// bodies of that second are kept in order.
		assertEquals(Arrays.asList("乙", "丙"), chats.getMessage().get(new Date(chats.start.getTime() + 1000)));
	}

	@Test
	public void hourDifferenceOfASecondIsNoWholeHour() {
		// A gap of 1000 ms must give 0.0 hours, not a rounded-up hour.
		assertEquals(0.0, Utils.getHourDeference(new Date(1000), new Date(0)), 0);
	}

	@Test
	public void swipeRemovesConversation() {
		Intent intent = TestEnv.login("zhangsan", "123456");
		MainActivity m = start(intent);
		// Sending to 1002 creates its conversation, which goes above 在线客服.
		type(chatFromContact("1002"), "在吗");
		ListView lv = convList(m);
		assertTrue(TestEnv.waitFor(() -> rows(lv, R.id.name).equals(Arrays.asList("lisi", "在线客服")), 5000));
		// a recycled row given a conversation with no avatar shows the default one, not its old image
		XMPPConversation2.getAllConversations().get(B).headURL = null;
		// Builds the row for position 1, puts a marker bitmap in its icon, then rebinds the same
		// view to position 0 as a recycled convertView.
		View row = lv.getAdapter().getView(1, null, lv);
		Bitmap old = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		((ImageView) row.findViewById(R.id.icon)).setImageBitmap(old);
		lv.getAdapter().getView(0, row, lv);
		assertNotSame(old, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap());
		// Swipes row 0 from 10 px inside its right edge to x = 10.
		touch(lv, 0, lv.getWidth() - 10, 10);
		// The front layer slides left, uncovering the remove button.
		assertTrue(lv.getChildAt(0).findViewById(R.id.id_front).getTranslationX() < 0);
		lv.getChildAt(0).findViewById(R.id.id_remove).performClick();
		assertEquals(Arrays.asList("在线客服"), rows(lv, R.id.name));
		// gone from the store too: a restart does not bring it back
		assertEquals(Arrays.asList("在线客服"), rows(convList(start(intent)), R.id.name));
	}
}
