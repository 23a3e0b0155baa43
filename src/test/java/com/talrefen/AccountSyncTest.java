package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.talrefen.Adduser.Add_by;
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

/** J13: the Android sync adapter for contacts, and what removing the app's account does. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

	/** The phone book: one contact with the number given, or none. */
	public static class PhoneBook extends ContentProvider {
		static String number;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c;
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				if (number != null) {
					c.addRow(new Object[] { "1", "1" });
				}
			} else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				c.addRow(new Object[] { number });
			} else {
				c = new MatrixCursor(new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER,
						ContactsContract.PhoneLookup.DISPLAY_NAME });
				if (number != null && number.replaceAll("\\D", "").equals(uri.getLastPathSegment().replaceAll("\\D", ""))) {
					c.addRow(new Object[] { "1", number, "Raj" });
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		TestApp.stopXmpp();
		PhoneBook.number = null;
	}

	/** A phone user past the first contact and group sync, as the prefs hold it. */
	private static void synced() throws Exception {
		String me = TestApp.registeredPhoneUser("+91", TestApp.freshNational("93", 10));
		Application.prefrence.store_user_email(me);
		Application.prefrence.store_pass(me);
		Application.prefrence.is_alldata_sync_success(2);
	}

	private static Contact_Pojo contact(String id) {
		for (Contact_Pojo c : new Fetch_contact(RuntimeEnvironment.getApplication()).fetch_Contacts()) {
			if (c.getEmail().equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static void sync() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		new SyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(new Account("Humming", "com.lorvorio"),
				new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
	}

	@Test
	public void J13_theSyncMakesThePhoneBooksUsersContacts() throws Exception {
		synced();
		String national = TestApp.freshNational("92", 10);
		String friend = TestApp.registeredPhoneUser("+91", national);
		PhoneBook.number = "+91 " + national;

		sync();

		assertTrue(TestApp.waitFor(() -> contact(friend) != null, 10000));
		assertEquals(friend, contact(friend).getPhone());
	}

	@Test
	public void J13_aNumberGoneFromThePhoneBookEndsThatContact() throws Exception {
		synced();
		Application.insertdata.insert_Contact_query("7", "919200000001", "919200000001", "Raj", "Raj", 1, 1, "", "", "", "",
				"", 0, 0, Add_by.CONTACT.add_by_tag(), "");

		sync();

		assertTrue(TestApp.waitFor(() -> contact("919200000001") == null, 10000));
	}

	@Test
	public void J13_removingTheAccountSignsTheUserOut() throws Exception {
		synced();
		SetUp_UserName screen = Robolectric.buildActivity(SetUp_UserName.class).setup().get();
		((EditText) screen.findViewById(R.id.edt_usernm)).setText("Raj");
		screen.findViewById(R.id.btn_ok).performClick();
		TestApp.started(HomeActivity.class, 10000);
		assertTrue(TestApp.online(30000));
		XMPPConnection session = HieeService.xmppConnection;

		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		accounts.removeAccountExplicitly(accounts.getAccountsByType("com.lorvorio")[0]);
		TestApp.waitFor(() -> HieeService.xmppConnection == null, 1000);
		session.disconnect();

		assertEquals("", Application.prefrence.get_user_email());
		assertEquals(HieeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
