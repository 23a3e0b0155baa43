/*
 * Checks the notifications the app posts when messages reach its XMPP session. Before each test,
 * two phone users are registered, the app signs in as one of them, and a plain XMPP connection
 * acts as the other. Each test has that peer send messages built like the app's own, then polls
 * the shadow notification manager for notification id 1. Every test reads that same id, so a later
 * message must update the one notification rather than add another.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talrefen.Utils.Utils;
import com.talrefen.group.GroupChat;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A message that reaches the app's XMPP session shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	private String me;
	private String peerId;
	/**
	 * A second XMPP session, separate from the app, used to send messages to the app's user.
	 */
	private XMPPConnection peer;

	@Before
	public void signedIn() throws Exception {
		// no screen an earlier test left resumed is in front
		Utils.setTo_userJid("");
		Utils.setSet_notification_screen(false);
		// Each call registers a new number, so accounts never clash between tests.
		me = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		peerId = TestApp.registeredPhoneUser("+91", TestApp.freshNational("96", 10));
		peer = TestApp.xmpp(peerId, peerId);
		TestApp.signedIn(me, me);
		// The app must be online within 30 s, or the messages sent later would have no session to
		// arrive on.
		assertTrue(TestApp.online(30000));
	}

	@After
	public void tearDown() {
		TestApp.stopXmpp();
		// Drops the peer's connection as well, since it is opened in every test.
		peer.disconnect();
	}

	/** A text message to the app's user, as the app's own client writes one. */
	private Message message(String text, Customtype type) {
		// Addressed to the app user's bare name at Config.IP. The message tag and custom type mark
		// it as text, and as chat or group chat.
		Message m = new Message(me + "@" + Config.IP, Message.Type.chat);
		m.setBody(text);
		m.setMessagetype(MessageType.TEXT.message_tag());
		m.setCustomtype(type.message_type());
		return m;
	}

	/**
	 * Polls for up to ms milliseconds for notification id 1 and fails if it is still absent. With
	 * 0 it checks once, which lets it run inside another waitFor.
	 */
	private static Notification shown(long ms) {
		ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		TestApp.waitFor(() -> nm.getNotification(1) != null, ms);
		assertNotNull("no notification", nm.getNotification(1));
		return nm.getNotification(1);
	}

	private static String text(Notification n) {
		// Reads the notification's main line; a notification without EXTRA_TEXT would throw here.
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void aChatMessageShowsItsSenderAndText() {
		peer.sendPacket(message("hello there", Customtype.CHAT));
		Notification n = shown(10000);
		assertEquals(peerId, n.extras.getString(Notification.EXTRA_TITLE));
		// A single sender's message shows that sender's id as the title and the message itself as
		// the text.
		assertEquals("hello there", text(n));
	}

	@Test
	public void messagesFromTwoSendersAreCountedInOne() throws Exception {
		String otherId = TestApp.registeredPhoneUser("+91", TestApp.freshNational("91", 10));
		XMPPConnection other = TestApp.xmpp(otherId, otherId);
		peer.sendPacket(message("hi", Customtype.CHAT));
		// The first sender's message shows its own text first.
		assertEquals("hi", text(shown(10000)));
		other.sendPacket(message("hello", Customtype.CHAT));
		// A second sender turns the same notification into a count, "2 New messages", titled with
		// the app name.
		assertTrue(TestApp.waitFor(() -> "2 New messages".equals(text(shown(0))), 10000));
		assertEquals("talrefen", shown(0).extras.getString(Notification.EXTRA_TITLE));
		other.disconnect();
	}

	@Test
	public void aGroupMessageShowsTheGroupAndTheSender() throws Exception {
		String other = TestApp.registeredPhoneUser("+91", TestApp.freshNational("91", 10));
		// The peer creates the group with the app user and one other member. The wait holds until
		// the group is stored locally.
		String gid = TestApp.invited(peer, "Hikers", me, other);
		assertTrue(TestApp.waitFor(() -> Application.dbhelper.count_group(gid) == 1, 10000));
		// the user opens the new group, which reads its "created group" event, and goes back
		Intent group = new Intent(RuntimeEnvironment.getApplication(), GroupChat.class)
				.putExtra("g_gname", "Hikers").putExtra("g_jid", gid);
		GroupChat chat = Robolectric.buildActivity(GroupChat.class, group).setup().get();
		// Opening the group must clear its unread count, so the later notification comes only from
		// the new message.
		assertTrue(TestApp.waitFor(() -> Application.dbhelper.Count_user_unread("", 1, gid) == 0, 5000));
		chat.onBackPressed();
		Message m = message("on the trail", Customtype.GROUPCHAT);
		// Setting the group id routes the message to that group rather than to a one-to-one chat.
		m.setGroupid(gid);
		peer.sendPacket(m);
		Notification n = shown(10000);
		assertEquals("Hikers", n.extras.getString(Notification.EXTRA_TITLE));
		// The title is the group name, and the text ends with the message after a sender prefix
		// and a colon.
		assertTrue(text(n).endsWith(":on the trail"));
	}
}
