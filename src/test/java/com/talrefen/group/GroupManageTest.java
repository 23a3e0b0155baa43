/*
 * Drives the group-management screens in Robolectric against the live webservice and prosody. Each
 * test first builds a three-member group with group(), made either by the app's user or by Bob's
 * own Smack client, which then invites the user. It then works Group info, adding or removing
 * members, leaving, renaming or the icon, and checks three places: the roster-tag messages Bob's
 * client collects in bobGot, the app's database, and the webservice's group list. group() sets me,
 * bob, cid and gid, which the other helpers read, so it must run first; dan must be registered
 * before group() for Dan to reach the phone book.
 */
package com.talrefen.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrefen.Adduser.Contactsync;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Customtype;
import com.talrefen.Device;
import com.talrefen.HieeService;
import com.talrefen.R;
import com.talrefen.TestApp;
import com.talrefen.setting.SetUp_UserName;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.jivesoftware.smackx.packet.SyncPacketSend;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group info, add and remove members, leave, rename and the group icon, from the group's chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageTest {

	/**
	 * Ids as the webservice registered them, digits only, each also that user's XMPP name and
	 * password; gid is the group's id. JUnit makes a new instance for each test, so dan is null
	 * unless that test registers him before calling group().
	 */
	String me, bob, cid, dan, gid;
	/**
	 * Bob's own XMPP client, logged in by group() and disconnected by tearDown.
	 */
	XMPPConnection bobXmpp;
	/**
	 * Each chat message Bob's client receives. Smack calls the listener on its own thread while
	 * bobGets iterates on the test thread, so the list must allow reading during writes.
	 */
	final List<Message> bobGot = new CopyOnWriteArrayList<>();

	@After
	public void tearDown() {
		// The friend picker's selections live in a shared instance that outlasts the test, so they
		// are emptied here or the next test would start with them ticked.
		Select_frnd_pojo.getInstance().select_frndlist.clear();
		Select_frnd_pojo.getInstance().getSelect_user().clear();
		// The app's XMPP session is held in HieeService's static fields and would otherwise carry
		// into the next test.
		TestApp.stopXmpp();
		if (bobXmpp != null) {
			bobXmpp.disconnect();
		}
	}

	/**
	 * Registers and verifies a fresh phone user, then sets the display name the app shows and that
	 * created() matches rows by. For example, freshNational("98", 10) keeps "98" plus the last 8
	 * digits of System.nanoTime(), and registeredPhoneUser strips "+91" plus that number down to a
	 * 12-digit id "9198…".
	 */
	static String user(String name) throws Exception {
		String id = TestApp.registeredPhoneUser("+91", TestApp.freshNational("98", 10));
		TestApp.post("updateusername.php", "email", id, "username", name);
		return id;
	}

	/**
	 * A group as the app makes it: the contact sync finds Bob and Cid (and Dan, where a test has him) in the phone
	 * book before the XMPP session is up; then, with the session up, the user creates the group with Bob and Cid, or
	 * Bob creates it and invites the user as his app does. Bob is online on his own client and collects what
	 * reaches him.
	 */
	void group(boolean iAmAdmin) throws Exception {
		me = user("Ann");
		bob = user("Bob");
		cid = user("Cid");
		// The user's own sign-in as the app stores it; the password is the id because
		// registeredPhoneUser's users log in to XMPP with their id as the password.
		Application.prefrence.store_user_email(me);
		Application.prefrence.store_pass(me);
		Application.prefrence.store_user_name("Ann");
		Application.prefrence.store_user_country_id("IN");
		// The book holds name and number pairs, with each number written as "+" plus the id, e.g.
		// "Bob", "+9198…"; Dan is appended only when a test has set dan.
		List<String> book = new ArrayList<>(Arrays.asList("Bob", "+" + bob, "Cid", "+" + cid));
		if (dan != null) {
			book.addAll(Arrays.asList("Dan", "+" + dan));
		}
		Device.phoneBook(book.toArray(new String[0]));
		// The contact sync runs before any XMPP session exists; SetUp_UserName being started is
		// what the test waits on, up to 10 s, as the sign that the sync has run.
		Robolectric.buildActivity(Contactsync.class).setup();
		TestApp.started(SetUp_UserName.class, 10000);

		bobXmpp = TestApp.xmpp(bob, bob);
		// The listener is added before the app's session starts, so Bob misses none of the group
		// messages that the set-up sends.
		bobXmpp.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				bobGot.add((Message) p);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		// Clearing the flag makes the wait below depend on this service's login and not on a value
		// left by an earlier session; the service is created and started by hand, as Android would
		// start it.
		HieeService.isConnected = false;
		Robolectric.buildService(HieeService.class).create().startCommand(0, 0);
		assertTrue(TestApp.waitFor(() -> HieeService.isConnected && HieeService.UserOnline(), 30000));
		// With the user as admin, the group is made through the app's own screens, and the method
		// returns before the invitation branch.
		if (iAmAdmin) {
			gid = created("Trip", "Bob", "Cid");
			return;
		}
		// Bob creates the group on the webservice and in the room, then invites the user, who is
		// members[0]. The group counts as arrived once the app has stored exactly one row for gid.
		gid = TestApp.invited(bobXmpp, "Trip", me, cid);
		assertTrue(TestApp.waitFor(() -> Application.dbhelper.count_group(gid) == 1, 10000));
	}

	/**
	 * The user makes a group with the friends of the given names, the XMPP session up: Add members, pick them, done.
	 * Returns the group's id.
	 */
	static String created(String name, String... members) {
		// The intent carries the group name and an empty image path, so the group is created with
		// no icon.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Addmember_group.class)
				.putExtra("grpnm", name).putExtra("image_path", "");
		ActivityController<Addmember_group> add = Robolectric.buildActivity(Addmember_group.class, i).setup();
		// The plus item starts Select_friends, which TestApp.next catches and builds within 2 s.
		clickMenu(add.get(), R.id.ic_plus);
		Select_friends select = TestApp.next(Select_friends.class, 2000);
		ListView friends = (ListView) select.findViewById(R.id.select_frnd_list);
		// Rows are matched by the shown display name, so friends need distinct names; each
		// matching row is ticked by clicking its checkbox.
		for (int r = 0; r < friends.getAdapter().getCount(); r++) {
			View row = friends.getAdapter().getView(r, null, friends);
			if (Arrays.asList(members).contains(((TextView) row.findViewById(R.id.txt_username)).getText().toString())) {
				row.findViewById(R.id.checkBox1).performClick();
			}
		}
		clickMenu(select, R.id.ic_done);
		// Pausing and resuming the add screen runs its onResume after the picks are made, as
		// happens when the picker closes over it.
		add.pause().resume();
		clickMenu(add.get(), R.id.ic_done);
		// Creation ends by opening HomeActivity, which may take up to 20 s while the webservice
		// and room are set up.
		TestApp.started(HomeActivity.class, 20000);
		// The first stored group id is taken as the new group's id, which holds only while the
		// database has no other group.
		return Application.dbhelper.fetch_all_group_jid().get(0);
	}

	/** Opens the group's chat and taps its title, as the user reaches Group info. */
	ActivityController<Group_details> details() {
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), GroupChat.class);
		chat.putExtra("g_gname", "Trip");
		chat.putExtra("g_jid", gid);
		// Tapping the chat's custom title view starts Group_details; started() consumes that
		// intent from the queue, and the screen is built with it so it gets the chat's extras.
		GroupChat groupChat = Robolectric.buildActivity(GroupChat.class, chat).setup().get();
		groupChat.getSupportActionBar().getCustomView().performClick();
		return Robolectric.buildActivity(Group_details.class, TestApp.started(Group_details.class, 2000)).setup();
	}

	/**
	 * Replays the lifecycle of a screen that another screen covered and then uncovered, so its
	 * onRestart and onResume run and it reloads what changed meanwhile.
	 */
	static void back(ActivityController<?> screen) {
		screen.pause().stop().restart().start().resume();
	}

	static ListView members(Group_details info) {
		return (ListView) info.findViewById(R.id.grp_det_list);
	}

	/**
	 * The webservice's group list for a user as raw JSON text; tests check it by substring.
	 */
	static String serverGroups(String id) throws Exception {
		return TestApp.post("user_group_detail.php", "email", id);
	}

	/**
	 * Header and footer rows have no txt_username and are skipped. Each member row becomes its
	 * name, plus the admin badge text in brackets and " (You)" when those views are visible, e.g.
	 * "Ann (Admin) (You)".
	 */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.txt_username);
			if (name != null) {
				TextView admin = row.findViewById(R.id.txt_is_admin);
				TextView you = row.findViewById(R.id.txt_login_user);
				names.add(name.getText() + (admin.getVisibility() == View.VISIBLE ? " (" + admin.getText() + ")" : "")
						+ (you.getVisibility() == View.VISIBLE ? " (You)" : ""));
			}
		}
		return names;
	}

	/**
	 * Polls up to 5 s for the first message Bob got that carries this roster tag and this group's
	 * id; returns null if none arrives, and an earlier match wins over later copies.
	 */
	Message bobGets(String tag) {
		Message[] m = new Message[1];
		TestApp.waitFor(() -> {
			for (Message got : bobGot) {
				if (tag.equals(got.getRostertag()) && gid.equals(got.getGroupid())) {
					m[0] = got;
					return true;
				}
			}
			return false;
		}, 5000);
		return m[0];
	}

	static void clickMenu(Activity screen, int item) {
		// The shadow clicks the menu item, which runs the activity's onOptionsItemSelected.
		shadowOf(screen).clickMenuItem(item);
	}

	/**
	 * Presses the positive button of the latest dialog, then idles the main looper so the work
	 * that button posts runs before the caller checks.
	 */
	static void yes() {
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void fromBob(String tag, String body) {
		// Bob's message goes to the user's bare JID, with the GROUPCHAT custom type and the group
		// id, so the app handles it as an event of that group; the roster tag selects the kind of
		// event and the body holds its value.
		Message m = new Message(me + "@" + Config.IP, Message.Type.chat);
		m.setCustomtype(Customtype.GROUPCHAT.message_type());
		m.setGroupid(gid);
		m.setRostertag(tag);
		m.setBody(body);
		bobXmpp.sendPacket(m);
	}

	@Test
	public void groupInfoListsTheMembersAndWhoCreatedItAndTheChatStillHearsUpdates() throws Exception {
		group(false);
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), GroupChat.class);
		chat.putExtra("g_gname", "Trip");
		chat.putExtra("g_jid", gid);
		ActivityController<GroupChat> chatScreen = Robolectric.buildActivity(GroupChat.class, chat).setup();
		// Tapping the title starts Group_details; pausing and stopping the chat mirrors Android
		// covering it with the new screen.
		chatScreen.get().getSupportActionBar().getCustomView().performClick();
		chatScreen.pause().stop();
		Group_details info = TestApp.next(Group_details.class, 2000);
		assertEquals("Trip", ((TextView) info.findViewById(R.id.txt_grpname)).getText().toString());
		assertEquals("Group created by Bob", ((TextView) info.findViewById(R.id.txt_admin)).getText().toString());
		ListView list = (ListView) info.findViewById(R.id.grp_det_list);
		// The count header shows members against the cap of 25: Bob, Ann and Cid give "3 of 25".
		assertEquals("3 of 25", ((TextView) list.findViewById(R.id.txt_cnt_participate)).getText().toString());
		assertEquals(Arrays.asList("Bob (Admin)", "Ann (You)", "Cid"), rows(list));

		info.finish();
		// Once info is finished the chat comes back to the front, and it must still react to Bob's
		// rename while it is resumed.
		chatScreen.restart().start().resume();
		fromBob(RosterGroupTag.rostergroup_change_subject.roster_group_msg(), "Trip 2026");
		TextView title = (TextView) chatScreen.get().getSupportActionBar().getCustomView().findViewById(R.id.txt_username);
		assertTrue(TestApp.waitFor(() -> title.getText().toString().equals("Trip 2026"), 5000));
	}

	@Test
	public void theAdminAddsAContactAndTheMembersAndTheNewcomerHearOfIt() throws Exception {
		// Dan is in the phone book but not in the group, so he is the only contact the add screen
		// can offer.
		dan = user("Dan");
		group(true);
		XMPPConnection danXmpp = TestApp.xmpp(dan, dan);
		String[] invited = new String[1];
		// The listener records the room and the reason; the reason carries the group's name, its
		// icon URLs and the member list, comma separated.
		MultiUserChat.addInvitationListener(danXmpp, (c, room, inviter, reason, password, m, roomname) -> invited[0] = room + " " + reason);
		try {
			ActivityController<Group_details> info = details();
			clickMenu(info.get(), R.id.ic_plus);
			Add_participate_group add = TestApp.next(Add_participate_group.class, 2000);
			ListView people = (ListView) add.findViewById(R.id.listview_invite_people);
			assertEquals(1, people.getAdapter().getCount());
			people.getAdapter().getView(0, null, people).performClick();
			clickMenu(add, R.id.ic_done);
			assertTrue(TestApp.waitFor(add::isFinishing, 10000));

			assertTrue(TestApp.waitFor(() -> invited[0] != null, 5000));
			assertTrue(invited[0], invited[0].startsWith(gid + "@conference." + Config.IP + " Trip,"));
			// The member list in the reason must now end with all three members, Bob, Cid and then
			// Dan.
			assertTrue(invited[0], invited[0].endsWith("," + bob + "," + cid + "," + dan));
			assertEquals(dan, bobGets(RosterGroupTag.rostergroup_insert.roster_group_msg()).getUser_entry_jid());
			assertTrue(serverGroups(dan).contains("\"group_jid\":\"" + gid + "\""));
			back(info);
			// Back on Group info after the add, the list must show Dan alongside the earlier
			// members, with Ann as admin.
			assertEquals(Arrays.asList("Ann (Admin) (You)", "Bob", "Cid", "Dan"), rows(members(info.get())));
		} finally {
			danXmpp.disconnect();
		}
	}

	@Test
	public void aGroupHoldsNoMoreThan25() throws Exception {
		dan = user("Dan");
		group(true);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Add_participate_group.class);
		i.putParcelableArrayListExtra("grp_det", Application.dbhelper.fetch_group_details(gid));
		i.putExtra("grp_jid", gid);
		// Passing 25 as the size presents the group as already full, so adding Dan must be refused
		// with a toast and the webservice must not list the group for him.
		i.putExtra("grp_size", 25);
		i.putExtra("grp_nm", "Trip");
		Add_participate_group add = Robolectric.buildActivity(Add_participate_group.class, i).setup().get();
		ListView people = (ListView) add.findViewById(R.id.listview_invite_people);
		people.getAdapter().getView(0, null, people).performClick();
		clickMenu(add, R.id.ic_done);
		assertEquals("you can add upto 25 members..", ShadowToast.getTextOfLatestToast());
		assertFalse(serverGroups(dan).contains(gid));
	}

	@Test
	public void theAdminRemovesAMemberWithALongPressButNotWithOneOnTheFooter() throws Exception {
		group(true);
		Group_details info = details().get();
		ListView list = members(info);
		// The footer is the last position of the list, counted after the header and member rows.
		int footer = list.getCount() - 1;
		Dialog before = ShadowDialog.getLatestDialog();
		list.getOnItemLongClickListener().onItemLongClick(list, list.findViewById(R.id.btn_delete), footer, 0);
		// A long press on the footer must not open a dialog, which shows as the latest dialog
		// staying the same object.
		assertSame(before, ShadowDialog.getLatestDialog());
		// rows() skips header rows, so adding the header count turns Cid's index among the members
		// back into his position in the list.
		int cidRow = rows(list).indexOf("Cid") + list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(cidRow, null, list), cidRow, 0);
		yes();
		TestApp.started(HomeActivity.class, 10000);

		assertEquals(cid, bobGets(RosterGroupTag.rostergroup_delete.roster_group_msg()).getUser_entry_jid());
		assertEquals(0, Application.dbhelper.count_user_in_grp(gid, cid));
		// After Cid is removed, Ann and Bob remain.
		assertEquals(2, Application.dbhelper.count_members_in_grp(gid));
		assertFalse(serverGroups(cid).contains(gid));
	}

	@Test
	public void onlyTheAdminCanRemoveMembers() throws Exception {
		group(false);
		Group_details info = details().get();
		ListView list = members(info);
		// A member who is not the admin gets no long-press listener at all, so no removal can
		// start from the list.
		assertNull(list.getOnItemLongClickListener());
	}

	@Test
	public void theAdminHandsOverToBobThenLeaves() throws Exception {
		group(true);
		Group_details info = details().get();
		((Button) members(info).findViewById(R.id.btn_delete)).performClick();
		yes();
		Dialog pick = ShadowDialog.getLatestDialog();
		ListView others = (ListView) pick.findViewById(R.id.dialog_listview);
		assertEquals(2, others.getAdapter().getCount());
		// The order of the two other members is not fixed, so Bob's row is found from the first
		// item's jid.
		int bobRow = ((Group_details_pojo) others.getAdapter().getItem(0)).getUser_jid().equals(bob) ? 0 : 1;
		// the user ticks Cid and backs out of the question; the list then reuses Cid's row for Bob
		View cidRow = others.getAdapter().getView(1 - bobRow, null, others);
		cidRow.findViewById(R.id.checkBox1).performClick();
		ShadowDialog.getLatestDialog().cancel();
		// Asking the adapter for Bob's row with Cid's view as the one to reuse must come back
		// unticked, so the earlier tick on Cid does not carry over.
		assertFalse(((CheckBox) others.getAdapter().getView(bobRow, cidRow, others).findViewById(R.id.checkBox1)).isChecked());
		others.getAdapter().getView(bobRow, null, others).performClick();
		yes();
		TestApp.started(HomeActivity.class, 10000);

		Message handover = bobGets(RosterGroupTag.rostergroup_admin.roster_group_msg());
		// The handover names the leaving user as the user entry and Bob as the new admin; the app
		// then drops the group from its own database.
		assertEquals(me, handover.getUser_entry_jid());
		assertEquals(bob, handover.getAdmin_entry_jid());
		assertEquals(0, Application.dbhelper.count_group(gid));
		String bobs = serverGroups(bob);
		assertTrue(bobs, bobs.contains("\"email\":\"" + bob + "\",\"group_admin\":\"yes\""));
		assertFalse(bobs.contains(me));
		// A room admin-list query sent as Bob; Smack's getReply throws when the reply is an error,
		// so the test fails unless Bob now holds the admin role in the room.
		MUCAdmin admins = new MUCAdmin();
		admins.setTo(gid + "@conference." + Config.IP);
		admins.addItem(new MUCAdmin.Item("admin", null));
		SyncPacketSend.getReply(bobXmpp, admins); // the room shows its admins to its admins only
	}

	@Test
	public void aMemberLeavesWithoutAHandover() throws Exception {
		group(false);
		Group_details info = details().get();
		((Button) members(info).findViewById(R.id.btn_delete)).performClick();
		yes();
		TestApp.started(HomeActivity.class, 10000);

		// A member who is not the admin leaves after one confirmation, with no handover dialog;
		// Bob hears of it as a delete naming the user.
		assertEquals(me, bobGets(RosterGroupTag.rostergroup_delete.roster_group_msg()).getUser_entry_jid());
		assertEquals(0, Application.dbhelper.count_group(gid));
		assertFalse(serverGroups(me).contains(gid));
	}

	@Test
	public void aMemberRenamesTheGroup() throws Exception {
		group(false);
		ActivityController<Group_details> info = details();
		info.get().findViewById(R.id.img_grp_edit).performClick();
		Change_Groupname rename = TestApp.next(Change_Groupname.class, 2000);
		((EditText) rename.findViewById(R.id.edt_grpnm1)).setText("Trip 2026");
		// The done item saves the name, and the screen finishing within 10 s marks the rename as
		// done.
		clickMenu(rename, R.id.ic_done);
		assertTrue(TestApp.waitFor(rename::isFinishing, 10000));

		String renamed = RosterGroupTag.rostergroup_change_subject.roster_group_msg();
		assertEquals("Trip 2026", bobGets(renamed).getBody());
		// Waits 2 s for a second rename message for this group; the test needs that wait to run
		// out.
		assertFalse("Bob is told once", TestApp.waitFor(() -> bobGot.stream()
				.filter(m -> renamed.equals(m.getRostertag()) && gid.equals(m.getGroupid())).count() > 1, 2000));
		assertTrue(serverGroups(bob).contains("\"group_name\":\"Trip 2026\""));
		back(info);
		assertEquals("Trip 2026", ((TextView) info.get().findViewById(R.id.txt_grpname)).getText().toString());
	}

	@Test
	public void aBlankNameIsRefused() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Change_Groupname.class);
		i.putExtra("grp_nm", "Trip");
		// No group or session is needed: the name check runs before anything is sent, so a
		// placeholder jid and an empty member list suffice.
		i.putExtra("grp_jid", "1");
		i.putParcelableArrayListExtra("grp_det", new ArrayList<Group_details_pojo>());
		Change_Groupname rename = Robolectric.buildActivity(Change_Groupname.class, i).setup().get();
		((EditText) rename.findViewById(R.id.edt_grpnm1)).setText("  ");
		clickMenu(rename, R.id.ic_done);
		assertEquals("Group subject can not be blank..", ShadowToast.getTextOfLatestToast());
		assertFalse(rename.isFinishing());
	}

	@Test
	public void aMemberTakesANewIconWithTheCameraThenRemovesIt() throws Exception {
		group(false);
		// Sets up the device's camera before the icon screen offers its choices.
		Device.camera();
		ActivityController<Group_details> info = details();
		info.get().findViewById(R.id.img_userimage1).performClick();
		Group_image_modification icon = TestApp.next(Group_image_modification.class, 2000);
		clickMenu(icon, R.id.ic_edt_img);
		ListView apps = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The first choice in the dialog must start an image capture for a result.
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		Intent shoot = shadowOf(icon).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		Device.shoot();
		shadowOf(icon).receiveResult(shoot, Activity.RESULT_OK, null);
		// An accepted photo starts the crop screen for a result; the test builds that screen from
		// the started intent and presses done, which opens the preview with its upload button.
		Intent crop = shadowOf(icon).getNextStartedActivityForResult().intent;
		Group_cropimage cropper = Robolectric.buildActivity(Group_cropimage.class, crop).setup().get();
		cropper.findViewById(R.id.btn_done).performClick();
		Group_displayimage preview = TestApp.next(Group_displayimage.class, 2000);
		preview.findViewById(R.id.btn_upload).performClick();
		// the crop screen closed without a result; Android hands that over when the icon screen is back on top
		shadowOf(icon).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertTrue(TestApp.waitFor(icon::isFinishing, 10000));

		String url = bobGets(RosterGroupTag.rostergroup_profilepic_add.roster_group_msg()).getGrp_prof_url();
		// The uploaded icon's URL, as Bob receives it, must name this group, and the webservice
		// and the app's database must store that same URL; the thumbnail file must exist locally.
		assertTrue(url, url.contains("/uploads/group_" + gid));
		assertTrue(serverGroups(bob).contains("\"group_image\":\"" + url + "\""));
		Group_Infopojo stored = Application.dbhelper.get_groupdet(gid);
		assertEquals(url, stored.getGroup_picurl());
		assertTrue(new File(stored.getGroup_pic_thumbpath()).exists());

		back(info);
		info.get().findViewById(R.id.img_userimage1).performClick();
		icon = TestApp.next(Group_image_modification.class, 2000);
		// Removing the icon asks for confirmation, tells Bob, and leaves an empty URL both in the
		// app and on the webservice.
		icon.findViewById(R.id.bnt_delete_image).performClick();
		yes();
		assertTrue(TestApp.waitFor(icon::isFinishing, 10000));
		assertTrue(bobGets(RosterGroupTag.rostergroup_profilepic_remove.roster_group_msg()) != null);
		assertEquals("", Application.dbhelper.get_groupdet(gid).getGroup_picurl());
		assertTrue(serverGroups(bob).contains("\"group_image\":\"\""));
	}
}
