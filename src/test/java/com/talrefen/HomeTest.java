/*
 * Tests HomeActivity's conversation list against live XMPP. signedIn puts user A into the state a
 * finished phone sign-up leaves and waits until the app's service has logged in. Peers are
 * separate Smack connections that write to A through sendText. conversationsFrom waits until the
 * database holds each conversation, so a HomeActivity built afterwards shows the rows at setup.
 * The peer connection is kept in the field b so tearDown can disconnect it even when a test fails.
 * Rows are read through the adapter with row and text.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrefen.Conversation.HomeActivity;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's conversation list. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The peer's connection, if a test opened one; tearDown disconnects it.
	 */
	XMPPConnection b;

	@After
	public void tearDown() {
		// the app's service handles each incoming message a second time a second later; let it end in this test
		TestApp.waitFor(() -> false, 2000);
		// The pause comes first so the service's delayed handling ends before the XMPP session
		// stops.
		TestApp.stopXmpp();
		// Cleared so that the next signedIn waits for a new login instead of passing at once.
		HieeService.isConnected = false;
		if (b != null) {
			b.disconnect();
		}
	}

	/** User A signed in as the sync leaves it, with the app's XMPP session logged in. */
	static String signedIn(String name) throws Exception {
		String a = TestApp.registeredPhoneUser("+91", TestApp.freshNational("98", 10));
		// The app's account is added as the sync would leave it; later tests look accounts up by
		// this type.
		AccountManager.get(RuntimeEnvironment.getApplication())
				.addAccountExplicitly(new Account("Humming", "com.lorvorio"), null, null);
		Application.prefrence.store_user_email(a);
		// The password equals the id, as phone registration stores it (PhoneRegistrationTest
		// asserts get_pass equals the id).
		Application.prefrence.store_pass(a);
		Application.prefrence.store_user_name(name);
		// The value 2 is what a finished contact sync leaves, as PhoneRegistrationTest asserts.
		Application.prefrence.store_alldata_sync_success(2);
		// The service is created and started by hand; startCommand's arguments are flags 0 and
		// start id 0.
		Robolectric.buildService(HieeService.class).create().startCommand(0, 0);
		// the service's whole login sequence, which ends by setting isConnected
		assertTrue(TestApp.waitFor(() -> HieeService.UserOnline() && HieeService.isConnected, 30000));
		return a;
	}

	/** A text sent the way the app's own client sends one. */
	static void sendText(XMPPConnection from, String to, String text) {
		// The recipient's full address is their id at Config.IP, with the app's custom type and
		// TEXT tag set as the app's client sets them.
		Message m = new Message(to + "@" + Config.IP, Message.Type.chat);
		m.setCustomtype(Customtype.CHAT.message_type());
		m.setMessagetype(MessageType.TEXT.message_tag());
		m.setBody(text);
		from.sendPacket(m);
	}

	/** A user signed up with an e-mail address, logged in to prosody as the app would ('@' as '$'). */
	static XMPPConnection emailUser(String email) throws Exception {
		String answer = TestApp.post("registration.php", "username", "Bob", "email", email, "password", "secret");
		// The XMPP password comes from the server's registration answer, not from the "secret"
		// typed in.
		String pass = new JSONObject(answer).getJSONArray("registration").getJSONObject(0).getString("openfirepass");
		return TestApp.xmpp(email.replace("@", "$"), pass);
	}

	static View row(ListView list, int position) {
		// Passing a null convertView builds a fresh row from the adapter's current data on each
		// call, so a row read after a change shows the new state.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aMessageFromBShowsLiveInTheListWithItsTextTimeAndUnreadCount() throws Exception {
		String a = signedIn("Ann");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		// A phone user's XMPP password is their id.
		b = TestApp.xmpp(bid, bid);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_conversation);

		sendText(b, a, "hello A");

		// The adapter may be null right after setup, so the test polls until one row appears; the
		// wait is up to 8 s.
		assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 8000));
		View row = row(list, 0);
		assertEquals(bid, text(row, R.id.tv_username1));
		assertEquals("hello A", text(row, R.id.txt_user_conv));
		assertFalse(text(row, R.id.txt_date1).isEmpty());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgbtn_badge).getVisibility());
		// The badge shows the count of unread messages, here the single text.
		assertEquals("1", text(row, R.id.imgbtn_badge));
	}

	@Test
	public void aConversationWithAnEmailUserIsListedToo() throws Exception {
		String a = signedIn("Ann");
		String email = "bob" + System.nanoTime() + "@example.org";
		b = emailUser(email);
		// The conversation is stored before HomeActivity is built, so the count is checked without
		// waiting.
		conversationsFrom(a, b);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_conversation);
		assertEquals(1, list.getAdapter().getCount());
		// The row shows the address with '@', not the '$' form used on XMPP.
		assertEquals(email, text(row(list, 0), R.id.tv_username1));
	}

	/** Each sender writes to A once; returns when A's app has stored all their conversations. */
	static void conversationsFrom(String a, XMPPConnection... senders) {
		for (XMPPConnection c : senders) {
			sendText(c, a, "hi from " + c.getUser());
		}
		for (XMPPConnection c : senders) {
			String id = c.getUser().substring(0, c.getUser().indexOf('@')).replace("$", "@");
			assertTrue(TestApp.waitFor(() -> Application.dbhelper.count_conversation(id, 0, "") == 1, 8000));
		}
	}

	@Test
	public void theTitleBarSearchKeepsTheRowsWhoseNameStartsWithTheText() throws Exception {
		String a = signedIn("Ann");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		String cid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("96", 10));
		b = TestApp.xmpp(bid, bid);
		XMPPConnection c = TestApp.xmpp(cid, cid);
		// c is not held in the field b, so it is disconnected here even if the wait fails.
		try {
			conversationsFrom(a, b, c);
		} finally {
			c.disconnect();
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_conversation);
		assertEquals(2, list.getAdapter().getCount());

		home.getSupportActionBar().getCustomView().findViewById(R.id.btn_search1).performClick();
		EditText search = (EditText) home.getSupportActionBar().getCustomView().findViewById(R.id.edt_search_bar);
		// The ids begin with the country digits, so "9196" matches only cid, whose number was made
		// from "96", and not bid, made from "97".
		search.setText("9196");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(cid, text(row(list, 0), R.id.tv_username1));

		search.setText("9195");
		// "9195" matches no row, and the list is hidden rather than shown empty.
		assertEquals(View.GONE, list.getVisibility());

		// The home button leaves search and brings back both rows.
		home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void aLongPressAndYesDeleteTheConversationAndItsMessages() throws Exception {
		String a = signedIn("Ann");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		b = TestApp.xmpp(bid, bid);
		conversationsFrom(a, b);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_conversation);

		// The listener is called directly with row 0, as a long press on the first row would.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition never holds, so this is a fixed 200 ms pause for the deletion to finish.
		TestApp.waitFor(() -> false, 200);

		assertEquals(View.GONE, list.getVisibility());
		assertEquals(0, Application.dbhelper.fetch_conversation().getCount());
		// Deleting the conversation also removes its messages.
		assertEquals(0, Application.dbhelper.Chat_history(bid).getCount());
	}

	@Test
	public void tappingARowsAvatarSendsTheDefaultSticker() throws Exception {
		String a = signedIn("Ann");
		Application.prefrence.set_def_stk("stk_smile");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		b = TestApp.xmpp(bid, bid);
		conversationsFrom(a, b);
		// The collector is created before the click so the sticker sent to b is caught.
		PacketCollector inbox = b.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_conversation);

		row(list, 0).findViewById(R.id.img_user_frame).performClick();

		// nextResult returns null after 5 s, which makes the next line fail with a
		// NullPointerException.
		Message got = (Message) inbox.nextResult(5000);
		assertEquals("stk_smile", got.getSticker());
		assertEquals(MessageType.STICKER.message_tag(), got.getMessagetype());
		assertEquals("Default message sent..", ShadowToast.getTextOfLatestToast());
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_sticker).getVisibility());
		// After the send, the row's receipt image uses the drawable R.drawable.s.
		assertEquals(R.drawable.s, shadowOf(row.findViewById(R.id.img_receipt).getBackground()).getCreatedFromResId());
	}

	@Test
	public void noStickerGoesToABlockedUser() throws Exception {
		String a = signedIn("Ann");
		Application.prefrence.set_def_stk("stk_smile");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		b = TestApp.xmpp(bid, bid);
		conversationsFrom(a, b);
		// The first argument 1 marks bid as blocked, as the expected toast shows.
		Application.dbhelper.updateblockunblock(1, bid);
		PacketCollector inbox = b.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_conversation);

		row(list, 0).findViewById(R.id.img_user_frame).performClick();

		assertEquals("This user is blocked..", ShadowToast.getTextOfLatestToast());
		// Nothing may reach b within 1 s.
		assertNull(inbox.nextResult(1000));
		// The history still holds only the one "hi" text from conversationsFrom.
		assertEquals(1, Application.dbhelper.Chat_history(bid).getCount());
	}

	@Test
	public void theRowsPresenceDotFollowsThePeerGoingOnlineAndOffline() throws Exception {
		String a = signedIn("Ann");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		b = TestApp.xmpp(bid, bid);
		conversationsFrom(a, b);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_conversation);
		// The dot stays hidden until the started services run.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_online).getVisibility());

		TestApp.runStartedServices();

		assertTrue(TestApp.waitFor(() -> row(list, 0).findViewById(R.id.img_online).getVisibility() == View.VISIBLE, 8000));
		b.disconnect();
		// Disconnecting b must hide the dot again.
		assertTrue(TestApp.waitFor(() -> row(list, 0).findViewById(R.id.img_online).getVisibility() == View.GONE, 8000));
	}
}
