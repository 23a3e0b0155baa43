/*
 * Robolectric tests of creating a group, its invitation, the group chat, and messages from other
 * members, run against the live webservice and prosody. The app's user signs in and starts the
 * XMPP service through signedIn or sessionStarts. Friends are put in the phone book and found by
 * the contacts screen's refresh, and other members run their own Smack clients, kept so tearDown
 * can disconnect them. Friends must be added before a group is created, because the friend picker
 * lists stored contacts. Results are read from the database, the conversation list (homeRows), the
 * chat's adapter (bubbles) and what members' clients collect.
 */
package com.talrefen.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrefen.Application;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.Config;
import com.talrefen.Contacts.Humming_Contacts;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Customtype;
import com.talrefen.Device;
import com.talrefen.HieeService;
import com.talrefen.MessageType;
import com.talrefen.R;
import com.talrefen.TestApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a group, its invitation, the group chat and what the other members send. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/**
	 * Every member client made by member(); tearDown disconnects each of them.
	 */
	private final List<XMPPConnection> members = new CopyOnWriteArrayList<>();
	/**
	 * Name and number pairs gathered over friend() calls; each call writes the whole book again,
	 * so earlier friends stay in it.
	 */
	private final List<String> phoneBook = new ArrayList<>();

	@After
	public void tearDown() {
		Select_frnd_pojo.getInstance().select_frndlist.clear();
		Select_frnd_pojo.getInstance().getSelect_user().clear();
		TestApp.stopXmpp();
		HieeService.isConnected = false;
		for (XMPPConnection c : members) {
			c.disconnect();
		}
	}

	private static String newUser() throws Exception {
		return TestApp.registeredPhoneUser("+91", TestApp.freshNational("98", 10));
	}

	/** The app's user, a registered phone user, signed in with its XMPP session up. */
	private static String signedIn(String name) throws Exception {
		// The id is stored as the password too, since these users log in to XMPP with their id.
		String id = newUser();
		Application.prefrence.store_user_email(id);
		Application.prefrence.store_pass(id);
		Application.prefrence.store_user_name(name);
		sessionStarts();
		return id;
	}

	private static void sessionStarts() {
		// The flag is cleared so the wait depends on this service's login; the service is started
		// by hand, and the wait allows up to 30 s.
		HieeService.isConnected = false;
		Robolectric.buildService(HieeService.class).create().startCommand(0, 0);
		assertTrue(TestApp.waitFor(() -> HieeService.isConnected && HieeService.UserOnline(), 30000));
	}

	/** Another member's own client. */
	private XMPPConnection member(String id) throws Exception {
		XMPPConnection c = TestApp.xmpp(id, id);
		members.add(c);
		return c;
	}

	/**
	 * A friend of the app's user, registered under his name: put in the phone book, then found by the contacts
	 * screen's refresh, which stores him. Returns his id.
	 */
	private String friend(String name) throws Exception {
		// Registered on the webservice under the given display name before being added to the
		// book.
		String id = GroupManageTest.user(name);
		phoneBook.add(name);
		phoneBook.add("+" + id);
		Device.phoneBook(phoneBook.toArray(new String[0]));
		Humming_Contacts contacts = Robolectric.buildActivity(Humming_Contacts.class).setup().get();
		// The refresh item is sent straight to onOptionsItemSelected; the wait expects one row per
		// pair, e.g. 4 book entries after Bob and Cid give 2 rows, within 8 s.
		contacts.onOptionsItemSelected(new RoboMenuItem(R.id.ic_refresh));
		ListView list = (ListView) contacts.findViewById(R.id.list_contacts);
		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == phoneBook.size() / 2, 8000));
		return id;
	}

	private <T extends Activity> ActivityController<T> open(Class<T> screen) {
		// Consumes the next started activity of that class within 5 s and builds it with its
		// intent, so it gets the extras the app gave it.
		return Robolectric.buildActivity(screen, TestApp.started(screen, 5000)).setup();
	}

	/** The conversation list's rows as the user reads them: name, last message. */
	private static List<String> homeRows() {
		// Each call builds a new HomeActivity. The wait's result is ignored, so an empty list
		// simply returns no rows. A row reads like "Trek: see you at 8".
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_conversation);
		TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 3000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_username1)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.txt_user_conv)).getText());
		}
		return rows;
	}

	/** Opens the group's chat from its row in the conversation list. */
	private ActivityController<GroupChat> openChat(String name) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_conversation);
		TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 3000);
		// Each row whose name matches is clicked, and the GroupChat that the click starts is then
		// opened from the queue.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_username1)).getText().toString().equals(name)) {
				list.performItemClick(row, i, i);
			}
		}
		return open(GroupChat.class);
	}

	/** The chat's bubbles: message type and text (or sticker name). */
	private static List<String> bubbles(GroupChat chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			GroupChatPojo p = (GroupChatPojo) list.getAdapter().getItem(i);
			// A bubble reads as type, text and delivery status, e.g. "text hello all" followed by
			// the SENT status.
			rows.add(p.getMsg_type() + " " + p.getMessage() + " " + p.getMsgdel());
		}
		return rows;
	}

	/** A group message as a member's app sends it (Xmppsendmsg.send_to_user_message), to one member. */
	private static void sendToGroup(XMPPConnection from, String gid, String to, String type, String text) {
		// The room JID given at construction is replaced by the member's bare JID, so one member
		// gets the message directly, marked as a group message with the group's id.
		Message m = new Message(gid + "@conference." + Config.IP, Message.Type.chat);
		m.setCustomtype(Customtype.GROUPCHAT.message_type());
		m.setGroupid(gid);
		m.setMessagetype(type);
		// A sticker carries its name in the sticker field instead of the body.
		if (type.equals(MessageType.STICKER.message_tag())) {
			m.setSticker(text);
		} else {
			m.setBody(text);
		}
		m.setTo(to + "@" + Config.IP);
		from.sendPacket(m);
	}

	private static Message next(PacketCollector collector) {
		// Waits up to 10 s for the next collected chat message and fails with a message if none
		// came.
		Message m = (Message) collector.nextResult(10000);
		assertNotNull("no group message arrived", m);
		return m;
	}

	@Test
	public void aGroupWithANameAnIconAndTwoMembersIsCreatedAndTheyAreInvited() throws Exception {
		String me = signedIn("Ann");
		String b = friend("Bob");
		String c = friend("Cid");
		List<String> invitations = new CopyOnWriteArrayList<>();
		for (String m : new String[]{b, c}) {
			// Both members listen for invitations before the group exists, so neither invitation
			// is missed.
			MultiUserChat.addInvitationListener(member(m),
					(conn, room, inviter, reason, password, message, roomname) -> invitations.add(room + " " + reason));
		}
		Uri photo = Device.gallery(Device.photo(File.createTempFile("photo", ".png"), 200, 200));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.ic_newgrp);
		ActivityController<Creategroup_subject> subject = open(Creategroup_subject.class);
		subject.get().findViewById(R.id.img_grp_icon).performClick();
		// Choosing the second item leads to a gallery pick; the result hands back the prepared
		// photo's Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(subject.get()).getNextStartedActivityForResult().intent;
		shadowOf(subject.get()).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(photo));
		// The crop screen's done and the preview's upload set the icon; the subject screen is
		// resumed afterwards so it picks that icon up.
		open(Group_cropimage.class).get().findViewById(R.id.btn_done).performClick();
		open(Group_displayimage.class).get().findViewById(R.id.btn_upload).performClick();
		subject.pause().resume();
		((EditText) subject.get().findViewById(R.id.edt_grp_subject)).setText("Hikers");
		shadowOf(subject.get()).clickMenuItem(R.id.ic_next);

		ActivityController<Addmember_group> add = open(Addmember_group.class);
		shadowOf(add.get()).clickMenuItem(R.id.ic_plus);
		ActivityController<Select_friends> select = open(Select_friends.class);
		ListView friends = (ListView) select.get().findViewById(R.id.select_frnd_list);
		// Only the two friends added above are offered, and both are ticked.
		assertEquals(2, friends.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			friends.getAdapter().getView(i, null, friends).findViewById(R.id.checkBox1).performClick();
		}
		shadowOf(select.get()).clickMenuItem(R.id.ic_done);
		add.pause().resume();
		shadowOf(add.get()).clickMenuItem(R.id.ic_done);
		TestApp.started(HomeActivity.class, 20000);

		String gid = Application.dbhelper.fetch_all_group_jid().get(0);
		Group_Infopojo group = Application.dbhelper.get_groupdet(gid);
		assertEquals("Hikers", group.getGroup_name());
		assertTrue(group.getGroup_picurl(), group.getGroup_picurl().startsWith("http://"));
		assertEquals(1, Application.dbhelper.count_user_in_grp(gid, me));
		assertEquals(1, Application.dbhelper.count_user_in_grp(gid, b));
		assertEquals(1, Application.dbhelper.count_user_in_grp(gid, c));
		assertTrue(homeRows().contains("Hikers: you create group"));
		assertTrue(TestApp.waitFor(() -> invitations.size() == 2, 5000));
		// Both members must get the same invitation: room JID, then name, icon URL, thumbnail URL
		// and the member ids.
		String invitation = gid + "@conference." + Config.IP + " Hikers," + group.getGroup_picurl() + ","
				+ group.getGroup_pic_thumburl() + "," + b + "," + c;
		assertEquals(invitation, invitations.get(0));
		assertEquals(invitation, invitations.get(1));
		// The webservice must already list the group for Bob.
		assertTrue(TestApp.post("user_group_detail.php", "email", b).contains("\"group_jid\":\"" + gid + "\""));
	}

	@Test
	public void aGroupNeedsTwoMembers() throws Exception {
		// No XMPP session is started: the two-member rule is checked before anything is created.
		Application.prefrence.store_user_email(newUser());
		friend("Bob");
		Creategroup_subject subject = Robolectric.buildActivity(Creategroup_subject.class).setup().get();
		((EditText) subject.findViewById(R.id.edt_grp_subject)).setText("Hikers");
		shadowOf(subject).clickMenuItem(R.id.ic_next);
		ActivityController<Addmember_group> add = open(Addmember_group.class);
		shadowOf(add.get()).clickMenuItem(R.id.ic_plus);
		ActivityController<Select_friends> select = open(Select_friends.class);
		ListView friends = (ListView) select.get().findViewById(R.id.select_frnd_list);
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.checkBox1).performClick();
		shadowOf(select.get()).clickMenuItem(R.id.ic_done);
		add.pause().resume();
		shadowOf(add.get()).clickMenuItem(R.id.ic_done);
		// With a single friend picked, creation is refused with a toast and no group is stored.
		assertEquals("you have to select atleast 2 members in group..", ShadowToast.getTextOfLatestToast());
		assertTrue(Application.dbhelper.fetch_all_group_jid().isEmpty());
	}

	private static boolean inTheList(String gid) {
		// The group counts as listed once the conversation table's count for its gid is exactly
		// one.
		return Application.dbhelper.Count_user_in_conv("", 1, gid) == 1;
	}

	@Test
	public void anInvitationPutsTheGroupItsMembersAndItsIconInTheLists() throws Exception {
		String me = signedIn("Ann");
		String b = friend("Bob");
		String c = newUser();
		VCard card = new VCard();
		card.setNickName("Cid");
		card.save(member(c)); // as Cid's app does at his login
		// Bob invites the user and Cid, who is not in the user's phone book, so his name has to
		// come from elsewhere.
		String gid = TestApp.invited(member(b), "Trek", me, c);

		assertTrue(TestApp.waitFor(() -> inTheList(gid), 10000));
		Group_Infopojo group = Application.dbhelper.get_groupdet(gid);
		assertEquals("Trek", group.getGroup_name());
		assertTrue(group.getGroup_pic_thumburl(), group.getGroup_pic_thumburl().startsWith("http://"));
		// Bob is stored as the admin, and the invitation's member list puts both the user and Cid
		// in the group.
		assertEquals(b, group.getGroup_admin());
		assertEquals(1, Application.dbhelper.count_user_in_grp(gid, me));
		assertEquals(1, Application.dbhelper.count_user_in_grp(gid, c));
		assertTrue(homeRows().contains("Trek: Bob created group"));
		homeRows();
		assertEquals(3, Application.dbhelper.fetch_group_details(gid).size());
		// The thumbnail is saved locally after a delay; joining with "" turns a null path into the
		// text "null", which is no file, so the wait keeps polling instead of throwing.
		assertTrue(TestApp.waitFor(() -> new File("" + Application.dbhelper.get_groupdet(gid).getGroup_pic_thumbpath()).isFile(), 5000));
	}

	@Test
	public void anInvitationSentWhileOfflineArrivesAtLogin() throws Exception {
		String me = newUser();
		Application.prefrence.store_user_email(me);
		Application.prefrence.store_pass(me);
		String b = friend("Bob");
		// The invitation goes out before the app's session starts, so the group can only be listed
		// after sessionStarts logs in.
		String gid = TestApp.invited(member(b), "Trek", me, newUser());

		sessionStarts();
		assertTrue(TestApp.waitFor(() -> inTheList(gid), 10000));
	}

	@Test
	public void theGroupChatSendsTextStickerAndLocationToTheOtherMembers() throws Exception {
		String me = signedIn("Ann");
		String b = friend("Bob");
		String c = friend("Cid");
		PacketCollector toBob = member(b).createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		PacketCollector toCid = member(c).createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		// Friends come first, then the group, so Bob and Cid are offered in the friend picker.
		String gid = GroupManageTest.created("Trek", "Bob", "Cid");
		Device.location(12.5, 77.25);

		GroupChat chat = openChat("Trek").get();
		// The chat opens with the group's creation event as its first bubble.
		assertEquals("event you create group " + Message_deliver.DELIEVER.message_status(), bubbles(chat).get(0));
		((EditText) chat.findViewById(R.id.edt_chatbox)).setText("hello all");
		chat.findViewById(R.id.btn_send).performClick();
		chat.findViewById(R.id.btn_plus).performClick();
		chat.gridview.getAdapter().getView(0, null, chat.gridview).findViewById(R.id.img_sticker).performClick();
		// Sticker first, then a send with the box empty; each member must receive the text, the
		// sticker and then the location, in that order.
		chat.findViewById(R.id.btn_send).performClick();

		for (PacketCollector member : new PacketCollector[]{toBob, toCid}) {
			Message text = next(member);
			assertEquals(me, text.getFrom().split("@")[0]);
			assertEquals(gid, text.getGroupid());
			assertEquals(Customtype.GROUPCHAT.message_type(), text.getCustomtype());
			assertEquals("hello all", text.getBody());
			assertEquals("stk_smile", next(member).getSticker());
			Message location = next(member);
			assertEquals(MessageType.LOCATION.message_tag(), location.getMessagetype());
			// The members get the location as "lat,long" text built from the values set on the
			// device.
			assertEquals("12.5,77.25", location.getBody());
		}
		String sent = Message_deliver.SENT.message_status();
		assertEquals("text hello all " + sent, bubbles(chat).get(1));
		assertEquals("sticker stk_smile " + sent, bubbles(chat).get(2));
		// The location bubble's text changes after sending, so it is waited for.
		assertTrue(TestApp.waitFor(() -> bubbles(chat).get(3).startsWith("location iVBOR"), 5000));
	}

	@Test
	public void aTextAndALocationWrittenOfflineAreSentOnLogin() throws Exception {
		signedIn("Ann");
		String b = friend("Bob");
		friend("Cid");
		PacketCollector toBob = member(b).createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		GroupManageTest.created("Trek", "Bob", "Cid");
		TestApp.stopXmpp(); // the session ends: what follows is written offline
		Device.location(12.5, 77.25);

		GroupChat chat = openChat("Trek").get();
		((EditText) chat.findViewById(R.id.edt_chatbox)).setText("written offline");
		chat.findViewById(R.id.btn_send).performClick();
		// Sent with no session, the text is stored with the PENDING status.
		assertEquals("text written offline " + Message_deliver.PENDING.message_status(), bubbles(chat).get(1));
		chat.findViewById(R.id.btn_send).performClick();
		// the pending location row holds its map image; the members get "lat,long"
		assertTrue(TestApp.waitFor(() -> bubbles(chat).size() == 3 && bubbles(chat).get(2).startsWith("location iVBOR"), 5000));

		sessionStarts();
		// On login the queued text and location reach Bob in the order they were written, and the
		// text's bubble turns to SENT.
		assertEquals("written offline", next(toBob).getBody());
		assertEquals("12.5,77.25", next(toBob).getBody());
		assertTrue(TestApp.waitFor(() -> bubbles(chat).get(1).endsWith(" " + Message_deliver.SENT.message_status()), 5000));
	}

	@Test
	public void aGroupMessageToAClosedChatGoesToTheListAndANotification() throws Exception {
		String me = signedIn("Ann");
		String b = friend("Bob");
		friend("Cid");
		String gid = GroupManageTest.created("Trek", "Bob", "Cid");

		sendToGroup(member(b), gid, me, MessageType.TEXT.message_tag(), "see you at 8");

		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no chat open, the message must raise one notification titled with the group's name,
		// show in the conversation list and count as one unread.
		assertTrue(TestApp.waitFor(() -> shadowOf(notifications).size() == 1, 10000));
		assertEquals("Trek", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
		assertTrue(homeRows().contains("Trek: see you at 8"));
		assertEquals(1, Application.dbhelper.Count_user_unread("", 1, gid));
	}

	@Test
	public void theOpenChatShowsWhatMembersSendAndARename() throws Exception {
		String me = signedIn("Ann");
		String b = friend("Bob");
		friend("Cid");
		XMPPConnection bob = member(b);
		String gid = GroupManageTest.created("Trek", "Bob", "Cid");
		ActivityController<GroupChat> chat = openChat("Trek");
		// Group info and back: the chat still follows the group's changes.
		View titleBar = chat.get().getSupportActionBar().getCustomView();
		titleBar.performClick();
		ActivityController<Group_details> details = open(Group_details.class);
		// Group info is opened, then destroyed, and the chat resumed, so the chat must keep
		// receiving after another screen was on top.
		chat.pause();
		details.pause().stop().destroy();
		chat.resume();

		sendToGroup(bob, gid, me, MessageType.STICKER.message_tag(), "stk_smile");
		assertTrue(TestApp.waitFor(() -> bubbles(chat.get()).contains("sticker stk_smile " + Message_deliver.SENT.message_status()), 10000));
		// A rename as a member's app would send it: the new name is the body, tagged with the
		// subject-change roster tag, and it must reach both the chat's title and the database.
		Message rename = new Message(gid + "@conference." + Config.IP, Message.Type.chat);
		rename.setCustomtype(Customtype.GROUPCHAT.message_type());
		rename.setGroupid(gid);
		rename.setRostertag(RosterGroupTag.rostergroup_change_subject.roster_group_msg());
		rename.setBody("Trek 2");
		rename.setTo(me + "@" + Config.IP);
		bob.sendPacket(rename);
		TextView title = (TextView) titleBar.findViewById(R.id.txt_username);
		assertTrue(TestApp.waitFor(() -> title.getText().toString().equals("Trek 2"), 10000));
		assertEquals("Trek 2", Application.dbhelper.get_groupname(gid));
	}
}
