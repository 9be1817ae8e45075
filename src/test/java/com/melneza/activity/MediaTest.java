/*
 * Tests of customer service and of voice and image messages that peer 1002 sends to the app's user
 * 1001 as JSON over a plain Smack connection. Media files are written under the folder named by
 * the gztwoa.oss.dir system property, in its "gztw" subfolder, where the app fetches them. A voice
 * row is downloaded on the first tap and played on the next, which acks it; the ack must survive a
 * restart through ChatTest.start. A missing file sets the message to FAIL until it appears, and an
 * image row opens a full-screen view.
 */
package com.melneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melneza.R;
import com.melneza.TestEnv;
import com.melneza.adapter.VoicePlayClickListener;
import com.melneza.customview.PhotoView;
import com.melneza.utils.PathUtil;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.melneza.xmpp.chat.XMPPMessage;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Issue 12: customer service, voice and image messages. The app is 1001; 1002 (plain Smack) sends the media. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * The login intent, kept so ChatTest.start can restart the main screen under the same session.
	 */
	private Intent session;
	private MainActivity main;

	@Before
	public void setUp() {
		TestEnv.start();
		session = TestEnv.login("zhangsan", "123456");
		main = ChatTest.start(session);
	}

	/** A file in the OSS bucket folder (the stand-in's bucket "gztw"). */
	static File bucketObject(String name) {
		// Example: name "v1.amr" gives <gztwoa.oss.dir>/gztw/v1.amr; mkdirs creates the folder if
		// it is missing.
		File f = new File(System.getProperty("gztwoa.oss.dir"), "gztw/" + name);
		f.getParentFile().mkdirs();
		return f;
	}

	/** 1002 sends a message of the given type and body; the app's chat with him is opened. */
	private ChatActivity receive(String type, JsonObject body) throws Exception {
		XMPPTCPConnection b = ChatTest.peer(1002);
		try {
			// The nickname is set in both the body and the message, and the conversation list is
			// then matched on it.
			body.addProperty("nickname", "lisi");
			JsonObject m = new JsonObject();
			m.addProperty("type", type);
			m.add("body", body);
			m.addProperty("nickname", "lisi");
			m.addProperty("from", b.getUser());
			m.addProperty("to", "1001@" + TestEnv.XMPP_HOST);
			m.addProperty("msgId", UUID.randomUUID().toString());
			m.addProperty("msgTime", System.currentTimeMillis());
			ChatTest.send(b, m.toString());
			// Waits until the conversation list has a row for the sender before the peer
			// disconnects and the chat is opened.
			assertTrue(TestEnv.waitFor(() -> ChatTest.rows(ChatTest.convList(main), R.id.name).contains("lisi"), 10000));
		} finally {
			b.disconnect();
		}
		ChatActivity chat = ChatTest.open(main, "lisi");
		ListView lv = (ListView) chat.findViewById(R.id.chat_list);
		// The chat must show exactly one row, which row() then reads as child 0.
		assertTrue(TestEnv.waitFor(() -> lv.getChildCount() == 1, 5000));
		return chat;
	}

	private ChatActivity receiveVoice(String name) throws Exception {
		JsonObject voice = new JsonObject();
		voice.addProperty("fileName", name);
		voice.addProperty("length", 3);
		return receive("VOICE", voice);
	}

	private static View row(ChatActivity chat) {
		return ((ListView) chat.findViewById(R.id.chat_list)).getChildAt(0);
	}

	private static XMPPMessage lastFrom1002() {
		// The last message of the conversation keyed by 1002's bare JID.
		return XMPPConversation2.getAllConversations().get("1002@" + TestEnv.XMPP_HOST).getLastMessage();
	}

	@Test
	public void customerServiceOpensMeiqia() {
		Intent next = ChatTest.tap(main, "在线客服");
		assertEquals(MQConversationActivity.class.getName(), next.getComponent().getClassName());
		// The customer-service screen gets the user's bare JID as its customized id.
		assertEquals("1001@" + TestEnv.XMPP_HOST, next.getStringExtra("customizedId"));
	}

	@Test
	public void voiceIsDownloadedPlayedAckedAndStopped() throws Exception {
		// nanoTime keeps each name new, so no local copy exists from an earlier run.
		String name = "v" + System.nanoTime() + ".amr";
		// Written as 6000 bytes, the length later used to tell that the download is complete.
		Files.write(bucketObject(name).toPath(), new byte[6000]);
		ChatActivity chat = receiveVoice(name);
		View dot = row(chat).findViewById(R.id.chat_item_unread);
		ImageView icon = (ImageView) row(chat).findViewById(R.id.chat_item_image);
		assertEquals(View.VISIBLE, dot.getVisibility());

		// not on the device: fetched from the bucket first
		row(chat).performClick();
		assertEquals("开始下载语音，稍后点击", ShadowToast.getTextOfLatestToast());
		File local = new File(PathUtil.getInstance().getVoicePath(), name);
		XMPPMessage msg = lastFrom1002();
		// Both the file length and the message status must reach their final values, since the
		// download runs in the background.
		assertTrue(TestEnv.waitFor(() -> local.length() == 6000 && msg.status == XMPPMessage.Status.SUCCESS, 10000));

		// Tells Robolectric's MediaPlayer shadow about this path (3000 ms long, no prepare delay),
		// so playing it can succeed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		row(chat).performClick();
		assertTrue(VoicePlayClickListener.isPlaying);
		assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
		assertNotEquals(View.VISIBLE, dot.getVisibility());
		// Playing the voice clears the unread dot and marks the message acked.
		assertTrue(msg.isAcked);

		row(chat).performClick(); // a tap on the playing row stops it
		assertFalse(VoicePlayClickListener.isPlaying);
		assertFalse(icon.getDrawable() instanceof AnimationDrawable);

		// the ack was stored: read back after a restart
		ChatTest.start(session);
		// The ack is read back from storage after the restart.
		assertTrue(lastFrom1002().isAcked);
	}

	@Test
	public void voiceNotInBucketFails() throws Exception {
		String name = "missing" + System.nanoTime() + ".amr";
		ChatActivity chat = receiveVoice(name);
		row(chat).performClick();
		XMPPMessage msg = lastFrom1002();
		// With no file in the folder, the download ends with status FAIL.
		assertTrue(TestEnv.waitFor(() -> msg.status == XMPPMessage.Status.FAIL, 10000));
		row(chat).performClick();
		// A tap on a failed row shows the failure toast and does not play.
		assertEquals("语音下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(VoicePlayClickListener.isPlaying);
		// once it is in the bucket, the next tap fetches it
		Files.write(bucketObject(name).toPath(), new byte[6000]);
		row(chat).performClick();
		assertEquals("开始下载语音，稍后点击", ShadowToast.getTextOfLatestToast());
		assertTrue(TestEnv.waitFor(() -> new File(PathUtil.getInstance().getVoicePath(), name).length() == 6000, 10000));
		// still unplayed after a restart
		ChatTest.start(session);
		// Downloading alone does not ack; only playback does, as the previous test shows.
		assertFalse(lastFrom1002().isAcked);
	}

	@Test
	public void imageRowOpensBigImage() throws Exception {
		File pic = bucketObject("p" + System.nanoTime() + ".png");
		// A 40 by 30 picture; only its proportions are checked at the end.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", pic);
		JsonObject image = new JsonObject();
		image.addProperty("remoteUrl", Uri.fromFile(pic).toString());
		image.addProperty("fileName", pic.getName());
		ChatActivity chat = receive("IMAGE", image);
		row(chat).performClick();
		Intent next = TestEnv.nextStarted(2000);
		assertEquals(ShowBigImage.class.getName(), next.getComponent().getClassName());
		PhotoView big = (PhotoView) Robolectric.buildActivity(ShowBigImage.class, next).setup().get().findViewById(R.id.image);
		assertTrue(TestEnv.waitFor(() -> big.getDrawable() != null, 10000));
		// the 40x30 picture, fitted to the screen
		assertEquals(40 * big.getDrawable().getIntrinsicHeight(), 30 * big.getDrawable().getIntrinsicWidth());
	}
}
