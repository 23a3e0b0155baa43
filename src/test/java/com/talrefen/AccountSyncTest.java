/*
 * Robolectric tests that run against the test server through the TestApp helpers. Each test
 * creates a registered phone user and fills the device phone book through Device. It then calls
 * SyncAdapter.onPerformSync directly and polls the local database until the sync's asynchronous
 * work shows up. tearDown stops any XMPP session a test started.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.authenticator.SyncAdapter;
import com.talrefen.setting.SetUp_UserName;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Android sync adapter for contacts, and what removing the app's account does. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

	@After
	public void tearDown() {
		// Runs after every test so that a connection opened by one test does not carry into the
		// next.
		TestApp.stopXmpp();
	}

	/** A phone user past the first contact and group sync, as the prefs hold it. */
	private static void synced() throws Exception {
		String me = TestApp.registeredPhoneUser("+91", TestApp.freshNational("93", 10));
		// The registered id is stored as both the e-mail and the password.
		Application.prefrence.store_user_email(me);
		Application.prefrence.store_pass(me);
		Application.prefrence.store_alldata_sync_success(2);
	}

	private static Contact_Pojo contact(String id) {
		// Each call reads the full contact list again and returns null when no row matches. The
		// waitFor loops treat that null as "not yet".
		for (Contact_Pojo c : new Fetch_contact(RuntimeEnvironment.getApplication()).fetch_Contacts()) {
			if (c.getEmail().equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static void sync() {
		// The adapter is called directly, without the platform's sync scheduler, with an empty
		// Bundle, no provider client and a fresh SyncResult.
		new SyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(new Account("Humming", "com.lorvorio"),
				new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
	}

	/** A registered user the phone book holds under a national number, made a contact by the sync; returns his id. */
	private static String syncedFriend() throws Exception {
		synced();
		String national = TestApp.freshNational("92", 10);
		String friend = TestApp.registeredPhoneUser("+91", national);
		Device.phoneBook("Raj", "+91 " + national);

		sync();

		// The sync's result arrives asynchronously, so the test polls for up to 10 s before
		// asserting.
		assertTrue(TestApp.waitFor(() -> contact(friend) != null, 10000));
		return friend;
	}

	@Test
	public void theSyncMakesThePhoneBooksUsersContacts() throws Exception {
		String friend = syncedFriend();
		// The contact's phone value must equal the id that registeredPhoneUser returned for the
		// friend.
		assertEquals(friend, contact(friend).getPhone());
	}

	@Test
	public void aNumberGoneFromThePhoneBookEndsThatContact() throws Exception {
		String friend = syncedFriend();
		// Calling phoneBook with no entries leaves the phone book empty before the second sync.
		Device.phoneBook();

		sync();

		assertTrue(TestApp.waitFor(() -> {
			Cursor row = Application.dbhelper.fetch_unm_frm_eid(friend);
			// The contact row is kept but its phonenumber becomes empty. The check needs both a
			// row to exist and its number to be empty.
			boolean gone = row.moveToFirst() && row.getString(row.getColumnIndex("phonenumber")).isEmpty();
			row.close();
			return gone;
		}, 10000));
	}

	@Test
	public void removingTheAccountSignsTheUserOut() throws Exception {
		synced();
		SetUp_UserName screen = Robolectric.buildActivity(SetUp_UserName.class).setup().get();
		((EditText) screen.findViewById(R.id.edt_usernm)).setText("Raj");
		screen.findViewById(R.id.btn_ok).performClick();
		TestApp.started(HomeActivity.class, 10000);
		assertTrue(TestApp.online(30000));
		XMPPConnection session = HieeService.xmppConnection;

		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		// The account is removed the way the user would remove it, and the assertions below expect
		// this to sign the user out.
		accounts.removeAccountExplicitly(accounts.getAccountsByType("com.lorvorio")[0]);
		// The result of the wait is not asserted. The session captured earlier is then
		// disconnected by the test itself.
		TestApp.waitFor(() -> HieeService.xmppConnection == null, 1000);
		session.disconnect();

		assertEquals("", Application.prefrence.get_user_email());
		// The shadow application records stopped services; the next one must be HieeService.
		assertEquals(HieeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
