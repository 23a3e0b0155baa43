package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrefen.Chat.Chat;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The XMPP session that the app's start runs. */
@RunWith(RobolectricTestRunner.class)
public class XmppSessionTest {

	private XMPPConnection peer;

	@After
	public void tearDown() {
		TestApp.stopXmpp();
		if (peer != null) {
			peer.disconnect();
		}
	}

	@Test
	public void theStartLogsAnEmailUserInAndResendsItsQueue() throws Exception {
		String peerId = TestApp.registeredPhoneUser("+91", TestApp.freshNational("98", 10));
		peer = TestApp.xmpp(peerId, peerId);
		PacketCollector inbox = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

		String email = "ann" + System.nanoTime() + "@example.org";
		JSONObject reg = new JSONObject(TestApp.post("registration.php", "username", "Ann", "email", email, "password", "secret"))
				.getJSONArray("registration").getJSONObject(0);
		TestApp.signedIn(email, reg.getString("openfirepass"));
		// the app's services have not run yet: the user writes to the peer while there is no session
		ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class, ChatTest.chatWith("Bob", peerId)).setup();
		ChatTest.typeAndSend(chat.get(), "while offline");
		assertEquals(1, Application.dbhelper.fetch_Pendingmsgs(0).getCount());
		chat.pause().stop(); // and leaves the chat

		assertTrue(TestApp.online(30000));
		assertEquals(email.replace("@", "$") + "@" + Config.IP, HieeService.xmppConnection.getUser().split("/")[0]);
		Message resent = (Message) inbox.nextResult(10000);
		assertEquals("while offline", resent.getBody());
	}

	@Test
	public void aSessionThatTheServerEndsComesBack() throws Exception {
		String me = TestApp.registeredPhoneUser("+91", TestApp.freshNational("96", 10));
		TestApp.signedIn(me, me);
		assertTrue(TestApp.online(30000));
		XMPPConnection first = HieeService.xmppConnection;

		// the same account signs in elsewhere under the app's resource, and the server ends the app's session
		peer = new XMPPConnection(new ConnectionConfiguration(Config.IP, 5222, Config.IP));
		peer.connect();
		peer.login(me, me, "talrefen" + Application.prefrence.get_Resource_ID());

		// the app logs in again at once; Smack's own reconnection would wait 5 s at least
		assertTrue(TestApp.waitFor(() -> HieeService.xmppConnection != first && HieeService.UserOnline(), 4000));
		TestApp.waitFor(() -> false, 3000);
		assertTrue(HieeService.UserOnline());
	}
}
