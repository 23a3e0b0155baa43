/*
 * Exercises the contacts screen against the live server. Phone book entries come from Device, and
 * a refresh from the options menu lists a registered number. The tests cover opening a chat from a
 * row, deleting a friend added by e-mail both in the database and on the server, and refusing to
 * delete a phone-book friend. Bob's own Smack connection drives the presence tests: a vCard
 * nickname that reaches the local database, and a photo presence that starts the Contact_Vcard
 * service. tearDown stops A's session, resets the static connection flag and disconnects Bob when
 * his connection was opened.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrefen.Chat.Chat;
import com.talrefen.Contacts.Humming_Contacts;
import com.talrefen.Conversation.Contact_Vcard;
import com.talrefen.Conversation.HomeActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The contacts screen, and presence on it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Bob's own connection, opened only by tests that need him online; tearDown disconnects it
	 * when set.
	 */
	XMPPConnection b;
	/**
	 * Set by refreshedWithBob for the tests that use it; two tests declare their own local bid
	 * instead.
	 */
	String bid;

	/** Ann signed in with Bob in her phone book, on the contacts screen refreshed until Bob is listed. */
	Humming_Contacts refreshedWithBob() throws Exception {
		HomeTest.signedIn("Ann");
		bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		Device.phoneBook("Bob", "+" + bid);
		Humming_Contacts contacts = Robolectric.buildActivity(Humming_Contacts.class).setup().get();
		// Selecting the refresh item directly is what matches phone-book numbers against the
		// server.
		contacts.onOptionsItemSelected(new RoboMenuItem(R.id.ic_refresh));
		ListView list = (ListView) contacts.findViewById(R.id.list_contacts);
		// Waits up to 8 s for Bob's row.
		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1, 8000));
		return contacts;
	}

	@After
	public void tearDown() {
		TestApp.stopXmpp();
		// The flag is static and outlives the test, so it is cleared for the next one.
		HieeService.isConnected = false;
		if (b != null) {
			b.disconnect();
		}
	}

	@Test
	public void refreshFindsAPhoneBookFriendWhoseRowOpensTheChat() throws Exception {
		HomeTest.signedIn("Ann");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		Device.phoneBook("Bob", "+" + bid);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The floating button opens the contacts screen, which lists nobody before a refresh even
		// with Bob in the phone book.
		home.findViewById(R.id.fab_activity_action_button).performClick();
		Humming_Contacts contacts = TestApp.next(Humming_Contacts.class, 1000);
		ListView list = (ListView) contacts.findViewById(R.id.list_contacts);
		assertEquals(0, list.getAdapter().getCount());

		contacts.onOptionsItemSelected(new RoboMenuItem(R.id.ic_refresh));

		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1, 8000));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.txt_username)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent chat = TestApp.started(Chat.class, 1000);
		// The row's intent carries Bob's id as email and his phone-book name.
		assertEquals(bid, chat.getStringExtra("email"));
		assertEquals("Bob", chat.getStringExtra("name"));
	}

	@Test
	public void theContactsScreenTakesAFriendsNewNicknameFromTheirVcard() throws Exception {
		refreshedWithBob();
		b = TestApp.xmpp(bid, bid);
		VCard card = new VCard();
		card.setNickName("Bobby");
		// Bob saves a vCard with a new nickname from his own connection.
		card.save(b);

		// Runs whatever services the app started, which updates Bob's stored user name to Bobby.
		TestApp.runStartedServices();

		assertTrue(TestApp.waitFor(() -> "Bobby".equals(Application.dbhelper.fetch_username_frm_eid(bid).username), 5000));
	}

	@Test
	public void aLongPressAndYesDeleteAFriendAddedByEmailHereAndOnTheServer() throws Exception {
		String a = HomeTest.signedIn("Ann");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		Device.phoneBook("Bob", "+" + bid);
		// Adding by e-mail is what makes this friend deletable; a phone-book-only friend is not.
		AddFriendsTest.addByEmail(bid);
		Humming_Contacts contacts = Robolectric.buildActivity(Humming_Contacts.class).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.list_contacts);
		assertEquals(1, list.getAdapter().getCount());

		// A null row view is passed, since the listener is called directly with the position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 0, 5000));
		assertEquals(0, Application.dbhelper.Count_user(bid));
		// The server's contact list for Ann must also report a count of "0".
		assertTrue(TestApp.post("contactlist.php", "email", a).contains("\"count\":\"0\""));
	}

	@Test
	public void aPhoneBookFriendIsNotDeletedButExplained() throws Exception {
		Humming_Contacts contacts = refreshedWithBob();
		ListView list = (ListView) contacts.findViewById(R.id.list_contacts);

		// For a phone-book friend the long press shows an explanation instead of a delete prompt.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);

		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView message = (TextView) alert.findViewById(android.R.id.message);
		assertEquals(contacts.getString(R.string.phone_contact_text), message.getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK keeps Bob in the database.
		assertEquals(1, Application.dbhelper.Count_user(bid));
	}

	@Test
	public void aFriendsNewPhotoPresenceStartsTheProfileRefresh() throws Exception {
		refreshedWithBob();
		b = TestApp.xmpp(bid, bid);
		TestApp.runStartedServices();
		// The photo presence is sent only after Ann's roster shows Bob available.
		assertTrue(TestApp.waitFor(() -> HieeService.roster.getPresence(bid + "@" + Config.IP).isAvailable(), 5000));

		Presence photo = new Presence(Presence.Type.available);
		photo.setUserImag("http://" + Config.IP + "/hie/uploads/b.png");
		photo.setSmallImg("http://" + Config.IP + "/hie/uploads/b_thumb.png");
		b.sendPacket(photo);

		// Each poll takes the next started-service intent off the queue, so successive polls scan
		// the queue until Contact_Vcard appears.
		assertTrue(TestApp.waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			return i != null && i.getComponent().getClassName().equals(Contact_Vcard.class.getName());
		}, 5000));
	}
}
