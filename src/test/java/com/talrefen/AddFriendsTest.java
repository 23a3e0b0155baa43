/*
 * Drives the real screens with Robolectric against the test server. Users and sessions come from
 * the TestApp and SettingsTest helpers. The tests click through Add_Friends and the screens it
 * opens, then check the server's state through contactlist.php and login.php, along with the local
 * database, the roster and any toasts. Most steps wait with a timeout because the app's requests
 * and XMPP updates finish asynchronously.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrefen.Adduser.Add_Friends;
import com.talrefen.Adduser.Contactsync;
import com.talrefen.Adduser.Country;
import com.talrefen.Adduser.DisplayserchUser;
import com.talrefen.Conversation.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Find and add friends, verify the own phone and add friends from the phone book, invite. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsTest {

	@After
	public void tearDown() {
		TestApp.stopXmpp();
	}

	/** From Home's menu to the Add friends screen. */
	private static Add_Friends openAddFriends() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// clickMenuItem fires the Home menu item, and next returns the Add_Friends screen it
		// started, waiting up to 1 s.
		shadowOf(home).clickMenuItem(R.id.ic_addfriend);
		return TestApp.next(Add_Friends.class, 1000);
	}

	/** The user adds a friend on the Add friends screen's e-mail field; the app then goes home. */
	static void addByEmail(String friend) {
		Add_Friends screen = openAddFriends();
		((EditText) screen.findViewById(R.id.edt_emailid)).setText(friend);
		screen.findViewById(R.id.btn_add).performClick();
		// Home starting again is the sign that the add finished.
		TestApp.started(HomeActivity.class, 10000);
	}

	static String registered(String name) throws Exception {
		// nanoTime makes each address unique, so registration never collides with users from
		// earlier runs.
		String email = "f" + System.nanoTime() + "@example.com";
		TestApp.post("registration.php", "username", name, "email", email, "password", "pw");
		return email;
	}

	private static boolean friends(String me, String friend) throws Exception {
		// The friend id is matched as a quoted string in the raw reply, so an id that merely
		// contains it does not count.
		return TestApp.post("contactlist.php", "email", me).contains("\"" + friend + "\"");
	}

	/** Waits for the app's question (not a progress dialog) and answers OK. */
	private static void confirm() {
		// ProgressDialog is a subclass of AlertDialog, so the second check skips a spinner shown
		// while a request runs.
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 10000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void findAFriendByUserNameAndAddHim() throws Exception {
		String me = SettingsTest.emailUser("Seeker", "pw");
		String name = "Zed" + System.nanoTime();
		String friend = registered(name);
		Add_Friends screen = openAddFriends();

		// the user starts on the e-mail field, then searches by user name instead
		((EditText) screen.findViewById(R.id.edt_emailid)).setText("someone@example.com");
		((EditText) screen.findViewById(R.id.edt_username)).setText(name);
		// Typing in the user-name field empties the e-mail field, so the search sends only one
		// key.
		assertEquals("", ((EditText) screen.findViewById(R.id.edt_emailid)).getText().toString());
		screen.findViewById(R.id.btn_add).performClick();
		// The started intent is replayed into a controller so the test can recreate that activity
		// later.
		ActivityController<DisplayserchUser> found = Robolectric.buildActivity(DisplayserchUser.class,
				TestApp.started(DisplayserchUser.class, 10000)).setup();
		ListView list = (ListView) found.get().findViewById(R.id.list_searchuser);
		// The name contains nanoTime, so exactly one user matches it.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.txt_username)).getText().toString());
		shadowOf(list).performItemClick(0);
		// the phone turns while the question shows
		found.recreate();
		confirm();

		TestApp.started(HomeActivity.class, 10000);
		assertTrue(friends(me, friend));
		// The cursor must hold exactly one row, which shows the friend was stored once locally.
		assertEquals(1, Application.dbhelper.Count_user_add_by(friend).getCount());
	}

	@Test
	public void addAFriendByEmail() throws Exception {
		String me = SettingsTest.emailUser("Adder", "pw");
		String friend = registered("Eve");
		SettingsTest.online();

		addByEmail(friend);

		assertTrue(friends(me, friend));
		assertEquals(1, Application.dbhelper.Count_user_add_by(friend).getCount());
		assertNotNull(HieeService.xmppConnection.getRoster().getEntry(friend.replace("@", "$") + "@" + Config.IP));
	}

	@Test
	public void anUnknownUserNameIsReported() throws Exception {
		SettingsTest.emailUser("Seeker", "pw");
		Add_Friends screen = openAddFriends();

		((EditText) screen.findViewById(R.id.edt_username)).setText("nobody" + System.nanoTime());
		screen.findViewById(R.id.btn_add).performClick();

		// The toast text must match exactly, and assertNull confirms that no screen opened.
		assertTrue(TestApp.waitFor(() -> "No user found".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsSendNothing() throws Exception {
		SettingsTest.emailUser("Idle", "pw");
		String name = "nobody" + System.nanoTime();
		Add_Friends screen = openAddFriends();
		EditText field = (EditText) screen.findViewById(R.id.edt_username);
		field.setText(name);
		screen.findViewById(R.id.btn_add).performClick();
		// The first click, with a name in the field, must reach the server's log once before the
		// field is cleared.
		assertTrue(TestApp.waitFor(() -> SettingsTest.served("adduser.php", name), 10000));
		field.setText("");

		screen.findViewById(R.id.btn_add).performClick();

		// The condition is always false, so this is just a 500 ms pause that gives any second
		// request time to arrive.
		TestApp.waitFor(() -> false, 500);
		// Still only one logged request, so the click on the empty field sent nothing.
		assertEquals(1, SettingsTest.log().stream()
				.filter(l -> l.contains(" adduser.php ") && l.contains(name)).count());
	}

	@Test
	public void verifyTheOwnPhoneNumber() throws Exception {
		String me = SettingsTest.emailUser("Phoney", "pw");
		SettingsTest.online();
		String national = TestApp.freshNational("98", 10);
		Add_Friends screen = openAddFriends();
		EditText code = (EditText) screen.findViewById(R.id.edt_verifycode);
		screen.findViewById(R.id.btn_country).performClick();
		Country countries = TestApp.next(Country.class, 1000);
		// The fifth row of the list is picked. The assertions that follow fix which country that
		// row is and check that the picker closes.
		shadowOf((ListView) countries.findViewById(R.id.country_list)).performItemClick(4);
		assertTrue(countries.isFinishing());
		assertEquals("IN - India", ((Button) screen.findViewById(R.id.btn_country)).getText().toString());

		((EditText) screen.findViewById(R.id.edt_phonenumber)).setText(national);
		screen.findViewById(R.id.btn_verify).performClick();
		// The code field appears only once the server has accepted the number.
		assertTrue(TestApp.waitFor(() -> code.getVisibility() == View.VISIBLE, 10000));
		// loggedCode looks up the code by the full number, country digits first, the same form the
		// app stores below.
		code.setText(TestApp.loggedCode("91" + national));
		screen.findViewById(R.id.btn_verify).performClick();

		Intent sync = TestApp.started(Contactsync.class, 10000);
		// The cnt extra handed to Contactsync must be 1.
		assertEquals(1, sync.getIntExtra("cnt", 0));
		assertEquals("91" + national, Application.prefrence.get_phone());
		String login = TestApp.post("login.php", "email", me, "password", "pw");
		// The login reply must hold both the stored number and the country id, which shows the
		// server saved both.
		assertTrue(login.contains("\"91" + national + "\"") && login.contains("\"IN\""));
	}

	@Test
	public void anInvalidNumberIsRefused() throws Exception {
		String me = SettingsTest.emailUser("Phoney", "pw");
		Application.prefrence.Store_country("India");
		Application.prefrence.Store_country_ID("IN");
		Add_Friends screen = openAddFriends();

		((EditText) screen.findViewById(R.id.edt_phonenumber)).setText("12");
		screen.findViewById(R.id.btn_verify).performClick();

		assertEquals(screen.getString(R.string.phone_validation), ShadowToast.getTextOfLatestToast());
		// The refused number must never reach updatephone.php.
		assertFalse(SettingsTest.served("updatephone.php", me));
	}

	@Test
	public void aVerifiedUserAddsFriendsFromThePhoneBook() throws Exception {
		String national = TestApp.freshNational("98", 10);
		String me = SettingsTest.emailUser("Booker", "pw");
		// The number is registered and verified on the server before the screen opens. The test
		// then expects Verify to lead straight to the phone-book question rather than a code
		// field.
		TestApp.post("updatephone.php", "email", me, "phone", "91" + national, "country", "India", "country_code", "IN");
		TestApp.post("verificationphone.php", "email", me, "phone", "91" + national, "code",
				TestApp.loggedCode("91" + national));
		Application.prefrence.Store_country("India");
		Application.prefrence.Store_country_ID("IN");
		String friendNational = TestApp.freshNational("97", 10);
		String friend = TestApp.registeredPhoneUser("+91", friendNational);
		Device.phoneBook("Raj", "+91 " + friendNational);
		SettingsTest.online();
		Add_Friends screen = openAddFriends();

		((EditText) screen.findViewById(R.id.edt_phonenumber)).setText(national);
		screen.findViewById(R.id.btn_verify).performClick();
		confirm();

		TestApp.started(HomeActivity.class, 10000);
		assertTrue(friends(me, friend));
		assertEquals(1, Application.dbhelper.Count_user_add_by(friend).getCount());
		// A phone user's id goes into the roster JID unchanged, with no "$" replacement. The entry
		// is polled for because roster updates arrive later.
		assertTrue(TestApp.waitFor(() -> HieeService.xmppConnection.getRoster()
				.getEntry(friend + "@" + Config.IP) != null, 5000));
	}

	@Test
	public void inviteFriendsSharesTheInvitationText() throws Exception {
		SettingsTest.emailUser("Host", "pw");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		// Invite on Home must start a chooser that wraps an ACTION_SEND carrying the invitation
		// text.
		shadowOf(home).clickMenuItem(R.id.imgbtn_invite);

		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(home.getString(R.string.whatsapp_msg), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theWhatsAppInviteNeedsWhatsApp() throws Exception {
		SettingsTest.emailUser("Host", "pw");
		Add_Friends screen = openAddFriends();

		// The target messaging app is not installed on the test device, so the button only shows
		// this toast.
		screen.findViewById(R.id.btn_invitefrnds).performClick();

		assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
	}
}
