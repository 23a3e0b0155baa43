/*
 * Drives the app's one-to-one chat under Robolectric against a live XMPP server. The setup signs
 * user A in through the app's foreground service and waits until HieeService reports a connection.
 * It also opens a plain Smack connection as user B, whose listener collects every chat-type
 * message into peerGot. Tests act on the Chat screen through its views and list adapter and make B
 * send packets with fromB or readBy. They check what B received with peerGets, the rows the screen
 * binds, a row's tick drawable and the app's database. Screens opened through show are recorded so
 * offline can close them before both connections end.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvorio.widget.StaticData;
import com.talrefen.Chat.Chat;
import com.talrefen.Chat.ChatForward_all;
import com.talrefen.Chat.Display_Map;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Pojo.ChatHashmap;
import com.talrefen.Pojo.ChatPojo;
import com.talrefen.Pojo.Conversation_Pojo;
import com.talrefen.Utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** One-to-one chat between the app's user A and a second user B on their own Smack client. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Account ids of the two registered phone users; joined with "@" and Config.IP they become the
	 * XMPP addresses that fromB and readBy write to.
	 */
	String a, b;
	/**
	 * B's own Smack connection, logged in with b as both user name and password; it stays null if
	 * setup fails before it is opened, which offline checks.
	 */
	XMPPConnection peer;
	/**
	 * Filled on Smack's listener thread and drained by peerGets on the test thread; a
	 * copy-on-write list lets the test iterate a snapshot while the other thread adds.
	 */
	final List<Message> peerGot = new CopyOnWriteArrayList<Message>();
	/**
	 * Every controller built by show, so offline can pause, stop and destroy each screen in turn.
	 */
	final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();

	/**
	 * Order matters: the static flags, Utils state and the chat map outlive a test and are reset
	 * first, and the account and stored user data must exist before the service starts so that it
	 * logs in as A.
	 */
	@Before
	public void signedInAndOnline() throws Exception {
		// Cleared so the wait below passes only once this test's login sets it again.
		HieeService.isConnected = false;
		Utils.setTo_userJid("");
		Utils.setSet_notification_screen(false);
		ChatHashmap.getInstance().getChat_hashmap().clear();
		// Each test registers two fresh users, so no conversation, contact or pending row carries
		// over from an earlier test.
		a = TestApp.registeredPhoneUser("+91", TestApp.freshNational("98", 10));
		b = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		AccountManager.get(RuntimeEnvironment.getApplication())
				.addAccountExplicitly(new Account("Humming", "com.lorvorio"), null, null);
		// The same value is stored as e-mail and password, just as B logs in with b for both.
		Application.prefrence.store_user_email(a);
		Application.prefrence.store_pass(a);
		Application.prefrence.store_alldata_sync_success(2);
		Application.prefrence.store_user_name("Ann");
		// as Application.onCreate does for a signed-in user: the service that hands on to HieeService
		RuntimeEnvironment.getApplication().startService(
				new Intent(RuntimeEnvironment.getApplication(), Humming_forground_service.class));
		// Two runs are needed: the first runs the foreground service, which starts HieeService,
		// and the second runs HieeService itself.
		TestApp.runStartedServices();
		TestApp.runStartedServices();
		// the session is ready once the service has set up receipts and listeners after the login
		assertTrue("A logs in", TestApp.waitFor(() -> HieeService.isConnected, 30000));
		// Providers are configured before B's connection is opened, so B parses packets with the
		// same provider setup as the app.
		Configure.configure(ProviderManager.getInstance());
		peer = TestApp.xmpp(b, b);
		// Only chat-type messages are kept, so the cast is safe; the receipts A sends back also
		// arrive as chat type, as the RECEIPT checks show.
		peer.addPacketListener(p -> peerGot.add((Message) p), new MessageTypeFilter(Message.Type.chat));
	}

	@After
	public void offline() {
		// Screens go down before the connections, so no screen is still live when the sessions it
		// uses close.
		for (ActivityController<?> screen : shown) {
			screen.pause().stop().destroy();
		}
		if (peer != null) {
			peer.disconnect();
		}
		// Ends A's session through the app's test helper.
		TestApp.stopXmpp();
	}

	/** Shows a screen the app started; it is closed after the test. */
	<T extends Activity> T show(Class<T> screen, Intent started) {
		// setup() takes the screen through create, start and resume to visible, as the app would
		// show it.
		ActivityController<T> c = Robolectric.buildActivity(screen, started).setup();
		shown.add(c);
		return c.get();
	}

	<T extends Activity> T next(Class<T> screen) {
		// The intent comes from TestApp.started, waiting up to 3000 ms, so the screen opens with
		// exactly the extras the app put in it.
		return show(screen, TestApp.started(screen, 3000));
	}

	HomeActivity home() {
		// The splash screen is not tracked in shown; its run starts HomeActivity, which next then
		// opens.
		Robolectric.buildActivity(Splashscreen.class).setup();
		return next(HomeActivity.class);
	}

	/** The intent with which the contacts screen opens the chat with a user. */
	static Intent chatWith(String name, String email) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Chat.class);
		i.putExtra("name", name);
		i.putExtra("email", email);
		// The string extra "0" is how the contacts screen passes the unread count.
		i.putExtra("unread", "0");
		return i;
	}

	/** Opens the chat with B as the contacts screen does. */
	Chat chatWithB() {
		return show(Chat.class, chatWith("Bob", b));
	}

	static List<ChatPojo> rows(Chat chat) {
		List<ChatPojo> rows = new ArrayList<ChatPojo>();
		ListView list = chat.chat_listview;
		// Items are read through the adapter, so the result reflects the bound data without
		// layout; with no adapter yet the list is empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add((ChatPojo) list.getAdapter().getItem(i));
		}
		return rows;
	}

	/** B's client sends A a one-to-one message with the app's custom fields; returns its packet id. */
	String fromB(String type, String content) {
		// Addressed to A's bare address on the server at Config.IP, with the app's custom type and
		// message type set as the app itself sends them.
		Message m = new Message(a + "@" + Config.IP, Message.Type.chat);
		m.setCustomtype(Customtype.CHAT.message_type());
		m.setMessagetype(type);
		// A sticker carries its name in the sticker field; every other type carries its content in
		// the body.
		if (type.equals(MessageType.STICKER.message_tag())) {
			m.setSticker(content);
		} else {
			m.setBody(content);
		}
		// Requests a delivery receipt; the returned packet id is what A's read receipt must carry
		// back in its body.
		DeliveryReceiptManager.addDeliveryReceiptRequest(m);
		peer.sendPacket(m);
		return m.getPacketID();
	}

	Message peerGets(String type) {
		// One-element array because the lambda may only capture an effectively final variable.
		Message[] got = new Message[1];
		// Polls up to 8 s for the first collected message of the type; removing it lets a second
		// call find the next one of the same type.
		TestApp.waitFor(() -> {
			for (Message m : peerGot) {
				if (type.equals(m.getMessagetype())) {
					got[0] = m;
					// Removing inside the loop is allowed because a copy-on-write iterator walks a
					// snapshot, and the lambda returns at once.
					peerGot.remove(m);
					return true;
				}
			}
			return false;
		}, 8000);
		if (got[0] == null) {
			// Fails the test by name of the type when nothing of it arrived within 8 s.
			throw new AssertionError("B got no " + type + " message");
		}
		return got[0];
	}

	static PopupWindow popup() {
		// The latest popup window Robolectric recorded for the app, such as the sticker grid or a
		// row's action menu.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static ChatPojo last(Chat chat) {
		List<ChatPojo> rows = rows(chat);
		// null for an empty list, which the waits use as a guard before reading the message.
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	static int tick(Chat chat, int position) {
		ListView list = chat.chat_listview;
		// A fresh row view is built from the adapter, so it shows the tick for the row's current
		// status.
		View row = list.getAdapter().getView(position, null, list);
		// Returns the resource id the del_sign background was created from, for comparison with
		// R.drawable.s, d, r or p.
		return shadowOf(row.findViewById(R.id.del_sign).getBackground()).getCreatedFromResId();
	}

	/** The user types the text in the chat's box and taps send. */
	static void typeAndSend(Chat chat, String text) {
		((EditText) chat.findViewById(R.id.edt_chatbox)).setText(text);
		// With text in the box this sends it; with an empty box the same button sends the
		// location, as later tests use.
		chat.findViewById(R.id.btn_send).performClick();
	}

	Chat typeAndSend(String text) {
		Chat chat = chatWithB();
		typeAndSend(chat, text);
		return chat;
	}

	@Test
	public void aConversationRowOpensTheChatWithItsLast15AndAPullLoadsOlder() throws Exception {
		// All 20 messages are sent before any chat screen opens, so each lands as unread in the
		// database.
		for (int i = 1; i <= 20; i++) {
			fromB(MessageType.TEXT.message_tag(), "old " + i);
		}
		// the app's service stores one message a second, each with its own time
		assertTrue(TestApp.waitFor(() -> Application.dbhelper.Count_user_unread(b, 0, "") == 20, 60000));
		HomeActivity home = home();
		ListView conversations = (ListView) home.findViewById(R.id.list_conversation);
		// All 20 messages share one conversation row, for B.
		assertTrue(TestApp.waitFor(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 1, 5000));
		conversations.performItemClick(null, 0, 0);
		Chat chat = next(Chat.class);
		// Only the newest 15 load: 20 − 15 = 5 are held back, so the first row is "old 6" and the
		// last is "old 20".
		assertTrue(TestApp.waitFor(() -> rows(chat).size() == 15, 3000));
		assertEquals("old 6", rows(chat).get(0).getMessage());
		assertEquals("old 20", last(chat).getMessage());
		// Calling the refresh handler directly loads the 5 older ones, so the first row becomes
		// "old 1".
		chat.onRefresh();
		assertTrue(TestApp.waitFor(() -> rows(chat).size() == 20, 3000));
		assertEquals("old 1", rows(chat).get(0).getMessage());
	}

	@Test
	public void aTextGoesToBAndTurnsSent() throws Exception {
		Chat chat = typeAndSend("hello Bob");
		assertEquals("hello Bob", peerGets(MessageType.TEXT.message_tag()).getBody());
		assertEquals(Message_deliver.SENT.message_status(), last(chat).getMsgdel());
		// The row's tick is the one for SENT, and the box is cleared after sending.
		assertEquals(R.drawable.s, tick(chat, rows(chat).size() - 1));
		assertEquals("", ((EditText) chat.findViewById(R.id.edt_chatbox)).getText().toString());
	}

	@Test
	public void offlineATextAndALocationWaitPendingAndGoOutAtTheNextLogin() throws Exception {
		// the app's session ends; B's client stays online
		HieeService.xmppConnection.disconnect();
		// Set by hand because disconnecting alone may not clear the app's own flag, and the app
		// checks that flag to decide that it is offline.
		HieeService.isConnected = false;
		// The location is set before the chat opens so the second tap of send has a position to
		// send.
		Device.location(12.5, 77.25);
		Chat chat = typeAndSend("while away");
		// the box is empty again: the same button now sends the location
		chat.findViewById(R.id.btn_send).performClick();
		// The second row is the location row; its message fills in once the map image is ready.
		assertTrue(TestApp.waitFor(() -> rows(chat).size() == 2 && last(chat).getMessage().length() > 0, 5000));
		// The text row stays PENDING with the pending tick while offline.
		assertEquals(Message_deliver.PENDING.message_status(), rows(chat).get(0).getMsgdel());
		assertEquals(R.drawable.p, tick(chat, 0));
		RuntimeEnvironment.getApplication().startService(
				new Intent(RuntimeEnvironment.getApplication(), HieeService.class));
		// A single run suffices here because HieeService is started directly, not through the
		// foreground service.
		TestApp.runStartedServices();
		assertTrue(TestApp.waitFor(() -> HieeService.isConnected, 30000));
		assertEquals("while away", peerGets(MessageType.TEXT.message_tag()).getBody());
		// The location goes out as "latitude,longitude" text in the body, here 12.5 and 77.25 as
		// "12.5,77.25"; peerGets matches by type, so the order of the two sends is not checked.
		assertEquals("12.5,77.25", peerGets(MessageType.LOCATION.message_tag()).getBody());
		assertTrue(TestApp.waitFor(() -> {
			// Waits until the pending query finds no rows, meaning both messages left the queue.
			Cursor c = Application.dbhelper.fetch_Pendingmsgs(0);
			return c.getCount() == 0;
		}, 3000));
	}

	@Test
	public void whitespaceIsNotSent() throws Exception {
		Chat chat = typeAndSend("   ");
		// A box holding only spaces adds no row.
		assertTrue(rows(chat).isEmpty());
	}

	@Test
	public void aStickerFromThePopupGoesToB() throws Exception {
		Chat chat = chatWithB();
		// The plus button opens a popup holding the sticker grid.
		chat.findViewById(R.id.btn_plus).performClick();
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.grid_sticker);
		// The cell at grid position 1 is expected to be the sticker named stk_love, both on the
		// wire and in the row.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.img_sticker).performClick();
		Message got = peerGets(MessageType.STICKER.message_tag());
		assertEquals("stk_love", got.getSticker());
		assertEquals("stk_love", last(chat).getMessage());
		assertEquals(Message_deliver.SENT.message_status(), last(chat).getMsgdel());
	}

	@Test
	public void anEmptyBoxSendsTheLocationWithItsMapAndATapOpensIt() throws Exception {
		Device.location(12.5, 77.25);
		Chat chat = chatWithB();
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("12.5,77.25", peerGets(MessageType.LOCATION.message_tag()).getBody());
		// The location row's message fills in only once its map image is ready.
		assertTrue("the map image arrives", TestApp.waitFor(() -> last(chat).getMessage().length() > 0, 5000));
		// Tapping the location row starts Display_Map with latitude and longitude as string
		// extras.
		chat.chat_listview.performItemClick(null, 0, 0);
		Intent map = TestApp.started(Display_Map.class, 1000);
		assertEquals("12.5", map.getStringExtra("lat"));
		assertEquals("77.25", map.getStringExtra("longi"));
		// Opening the map screen with that intent checks that it starts with those extras.
		show(Display_Map.class, map);
	}

	@Test
	public void withTheLocationOffTheSettingsAreOfferedAndNothingIsSent() throws Exception {
		// Device.location is not called, so the GPS provider is off; pressing send with an empty
		// box shows a dialog and adds no row.
		Chat chat = chatWithB();
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(rows(chat).isEmpty());
	}

	@Test
	public void aMessageFromBShowsInTheOpenChatAndBGetsItsReadReceipt() throws Exception {
		// The chat is open before B writes, so the message appears in the screen and is marked
		// read at once.
		Chat chat = chatWithB();
		String pid = fromB(MessageType.TEXT.message_tag(), "hi Ann");
		assertTrue(TestApp.waitFor(() -> last(chat) != null && "hi Ann".equals(last(chat).getMessage()), 8000));
		Message receipt = peerGets(MessageType.RECEIPT.message_tag());
		// The read receipt carries B's packet id in its body and enable "true".
		assertEquals(pid, receipt.getBody());
		assertEquals("true", receipt.getEnable());
	}

	@Test
	public void afterThePhoneWasLockedAndUnlockedAMessageFromBShowsOnce() throws Exception {
		fromB(MessageType.TEXT.message_tag(), "before");
		assertTrue(TestApp.waitFor(() -> Application.dbhelper.Count_user_unread(b, 0, "") == 1, 8000));
		// Built directly, not through show, so the test keeps the controller for pause and resume;
		// it is still added to shown for teardown.
		ActivityController<Chat> screen = Robolectric.buildActivity(Chat.class, chatWith("Bob", b)).setup();
		shown.add(screen);
		Chat chat = screen.get();
		assertTrue(TestApp.waitFor(() -> rows(chat).size() == 1, 8000));
		// Pausing and resuming stands for the phone being locked and unlocked.
		screen.pause().resume();
		fromB(MessageType.TEXT.message_tag(), "once");
		assertTrue(TestApp.waitFor(() -> "once".equals(last(chat).getMessage()), 8000));
		// Two rows are expected, "before" and "once"; a second copy of "once" would make a third,
		// which the 2 s wait must not see.
		assertFalse(TestApp.waitFor(() -> rows(chat).size() > 2, 2000));
	}

	@Test
	public void aMessageFromBWithTheChatClosedIsListedNotifiedAndReadOnOpening() throws Exception {
		// Gives every data source media info of 100 ms, so any MediaPlayer the app prepares for
		// the arrival can be set up under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		HomeActivity home = home();
		ListView conversations = (ListView) home.findViewById(R.id.list_conversation);
		String pid = fromB(MessageType.STICKER.message_tag(), "stk_star");
		// With no chat open, the message adds one conversation row and raises one notification.
		assertTrue(TestApp.waitFor(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 1, 8000));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(TestApp.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 3000));
		// opening the chat reads what arrived, and B gets the read receipt
		conversations.performItemClick(null, 0, 0);
		Chat chat = next(Chat.class);
		// Opening the chat marks the sticker read, so B's next receipt carries its packet id.
		assertTrue(TestApp.waitFor(() -> last(chat) != null && "stk_star".equals(last(chat).getMessage()), 3000));
		assertEquals(pid, peerGets(MessageType.RECEIPT.message_tag()).getBody());
	}

	/** B's client reports A's message read, as the app's Sendread_receipt does; enable is B's read-receipt setting. */
	void readBy(Message got, String enable) {
		Message read = new Message(a + "@" + Config.IP, Message.Type.chat);
		read.setCustomtype(Customtype.CHAT.message_type());
		read.setMessagetype(MessageType.RECEIPT.message_tag());
		// The body names A's message by packet id, which is how the app finds the row to update.
		read.setBody(got.getPacketID());
		read.setEnable(enable);
		peer.sendPacket(read);
	}

	@Test
	public void whenBKeepsReadReceiptsOffTheMessageStaysDrawnDelivered() throws Exception {
		Chat chat = typeAndSend("private");
		// With enable "false" the status becomes READ_F, yet the row keeps the delivered tick d.
		readBy(peerGets(MessageType.TEXT.message_tag()), "false");
		assertTrue(TestApp.waitFor(() -> Message_deliver.READ_F.message_status().equals(last(chat).getMsgdel()), 5000));
		assertEquals(R.drawable.d, tick(chat, 0));
	}

	@Test
	public void ticksGoFromSentToDeliveredToRead() throws Exception {
		Chat chat = typeAndSend("did you get it");
		Message got = peerGets(MessageType.TEXT.message_tag());
		// A standard delivery receipt travels as a normal-type message, so B's chat-type listener
		// does not collect it; it goes back to the full address A sent from.
		Message delivered = new Message(got.getFrom(), Message.Type.normal);
		delivered.addExtension(new DeliveryReceipt(got.getPacketID()));
		peer.sendPacket(delivered);
		// The delivery receipt moves the row to DELIEVER with tick d; readBy with "true" then
		// moves it to READ with tick r.
		assertTrue(TestApp.waitFor(() -> Message_deliver.DELIEVER.message_status().equals(last(chat).getMsgdel()), 5000));
		assertEquals(R.drawable.d, tick(chat, 0));
		readBy(got, "true");
		assertTrue(TestApp.waitFor(() -> Message_deliver.READ.message_status().equals(last(chat).getMsgdel()), 5000));
		assertEquals(R.drawable.r, tick(chat, 0));
	}

	/** Long-presses a row of the chat and picks one of the actions its popup offers. */
	static void action(Chat chat, int position, int item) {
		ListView list = chat.chat_listview;
		// Calls the long-click listener directly with a freshly built row view, then clicks the
		// chosen item in the popup it opened.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
		popup().getContentView().findViewById(item).performClick();
	}

	@Test
	public void aLongPressCopiesDeletesAndForwards() throws Exception {
		Chat chat = typeAndSend("first");
		((EditText) chat.findViewById(R.id.edt_chatbox)).setText("second");
		chat.findViewById(R.id.btn_send).performClick();
		// Both texts are drained so the later peerGets finds only the forwarded copy.
		peerGets(MessageType.TEXT.message_tag());
		peerGets(MessageType.TEXT.message_tag());

		// Row 1 is "second", so the clipboard must hold that text.
		action(chat, 1, R.id.txt_copy);
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("second", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Deleting "second" leaves one row on screen and one history row in the database.
		action(chat, 1, R.id.txt_del);
		assertEquals(1, rows(chat).size());
		assertEquals(1, Application.dbhelper.Chat_history(b).getCount());
		// the conversation list now shows the message before it, with that message's tick
		Conversation_Pojo row = new Fetch_contact(chat).fetch_conversation().get(0);
		assertEquals("first", row.getMessage());
		assertEquals(Message_deliver.SENT.message_status(), row.getMessage_delivery_status());

		action(chat, 0, R.id.txt_fwd);
		// The forward screen is opened from the intent the long-press action started.
		next(ChatForward_all.class);
		// the phone turns while the forward screen shows
		ChatForward_all forward = (ChatForward_all) shown.get(shown.size() - 1).recreate().get();
		((ListView) forward.findViewById(R.id.list_conversation)).performItemClick(null, 0, 0);
		// Picking the first conversation forwards "first" to B and opens Chat with screen_type set
		// to StaticData.screen_fwd; the history now holds 2 rows.
		assertEquals("first", peerGets(MessageType.TEXT.message_tag()).getBody());
		assertEquals(StaticData.screen_fwd, TestApp.started(Chat.class, 1000).getStringExtra("screen_type"));
		assertEquals(2, Application.dbhelper.Chat_history(b).getCount());
	}

	@Test
	public void offlineAForwardToAContactWaitsPending() throws Exception {
		// Bob is put in the phone book and added by e-mail so he shows on the forward screen's
		// contacts page.
		Device.phoneBook("Bob", "+" + b);
		AddFriendsTest.addByEmail(b);
		Chat chat = typeAndSend("first");
		peerGets(MessageType.TEXT.message_tag());
		// the app's session ends
		HieeService.xmppConnection.disconnect();
		HieeService.isConnected = false;

		action(chat, 0, R.id.txt_fwd);
		ChatForward_all forward = next(ChatForward_all.class);
		((ViewPager) forward.findViewById(R.id.pager)).setCurrentItem(1);
		((ListView) forward.findViewById(R.id.list_contacts)).performItemClick(null, 0, 0);

		// While offline the forward shows the xmpp_err toast, still opens Chat for the forward,
		// and leaves one pending message.
		assertEquals(forward.getString(R.string.xmpp_err), ShadowToast.getTextOfLatestToast());
		assertEquals(StaticData.screen_fwd, TestApp.started(Chat.class, 1000).getStringExtra("screen_type"));
		assertEquals(1, Application.dbhelper.fetch_Pendingmsgs(0).getCount());
	}
}
