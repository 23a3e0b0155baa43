/*
 * Walks a new user through phone registration against the live servers: country picker, number
 * entry, code verification, profile photo, contact sync, name and then home. Later checks confirm
 * what the other side can see. pickCountry and register are the shared steps. franceChosen skips
 * the picker by passing the extras it would pass. The smaller tests each open a single screen and
 * check how it refuses bad input or handles an edge case. Codes and voice calls are read back from
 * the gateway's log through TestApp.loggedCode and the web service log file.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrefen.Adduser.Contactsync;
import com.talrefen.Adduser.Country;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Registration.Phone_registration;
import com.talrefen.Registration.Time;
import com.talrefen.Registration.Verification_code;
import com.talrefen.camera.Camera_activity;
import com.talrefen.camera.CropImage;
import com.talrefen.camera.DisplayImage;
import com.talrefen.setting.SetUp_UserName;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A new user registers by phone, verifies the code, sets a photo, syncs and names himself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRegistrationTest {

	@After
	public void tearDown() {
		TestApp.stopXmpp();
	}

	private static String toast() {
		// The toast text is converted to a String for assertEquals, and stays null when no toast
		// was shown.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the country by typing the start of its name in Country's search and tapping the one row left. */
	private static Phone_registration pickCountry(String search) {
		Country picker = Robolectric.buildActivity(Country.class).setup().get();
		((EditText) picker.findViewById(R.id.search)).setText(search);
		ListView list = (ListView) picker.findViewById(R.id.country_list);
		// The list filters as the search is typed; the test waits until exactly one row is left,
		// then taps it.
		assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() == 1, 3000));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return TestApp.next(Phone_registration.class, 1000);
	}

	/** Types the number and taps OK; returns the code screen's intent once the SMS receipt came back. */
	private static Intent register(Phone_registration reg, String number) {
		((EditText) reg.findViewById(R.id.edt_phonenum)).setText(number);
		reg.findViewById(R.id.btn_ok).performClick();
		// The returned intent is the one sent to Verification_code; its extras carry the number as
		// normalised by the app.
		return TestApp.started(Verification_code.class, 10000);
	}

	@Test
	public void aNewUserRegistersByPhoneAndArrivesHome() throws Exception {
		// a friend, already registered, is in the phone book in the national form; he made a group with the user
		String national = TestApp.freshNational("61", 9), id = "33" + national;
		String friend = TestApp.registeredPhoneUser("33", TestApp.freshNational("75", 9));
		// before him, an entry whose number can't be read as a phone number
		Device.phoneBook("Shop", "1", "Bob", "0" + friend.substring(2, 3) + " " + friend.substring(3));
		String room = "g" + System.nanoTime();
		// The group lists the new user's id before that user registers, so the sync must pick the
		// group up.
		TestApp.post("addgroup.php", "email", friend, "group_jid", room, "group_name", "Climbers", "userlist", id);

		// the country picker, the number, registration_new.php and the SMS receipt poll
		Phone_registration reg = pickCountry("fr");
		assertEquals("France", text(reg, R.id.btn_country));
		assertEquals("33", text(reg, R.id.edt_country_code));
		Intent toVerify = register(reg, "0" + national);
		assertEquals(id, toVerify.getStringExtra("phone"));

		// the code the gateway sent, verification.php, the prefs
		Verification_code verify = Robolectric.buildActivity(Verification_code.class, toVerify).setup().get();
		((EditText) verify.findViewById(R.id.edt_verify_code)).setText(TestApp.loggedCode(id));
		verify.findViewById(R.id.btn_ok).performClick();
		Camera_activity camera = TestApp.next(Camera_activity.class, 10000);
		assertEquals("Your number is verified", toast());
		assertEquals(id, Application.prefrence.get_user_email());
		assertEquals(id, Application.prefrence.get_pass());
		assertEquals("FR", Application.prefrence.get_user_country_id());
		assertEquals("33", Application.prefrence.get_user_country_code());

		// a photo from the gallery, cropped, uploaded to profile_image.php
		camera.findViewById(R.id.btn_reg_choose).performClick();
		// Item 1 is the gallery choice, as the ACTION_PICK that follows shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery returns a 640×480 PNG made for the test.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
				Device.gallery(Device.photo(File.createTempFile("photo", ".png"), 640, 480))));
		CropImage crop = TestApp.next(CropImage.class, 1000);
		crop.findViewById(R.id.btn_done).performClick();
		DisplayImage preview = TestApp.next(DisplayImage.class, 1000);
		preview.findViewById(R.id.btn_upload).performClick();

		// the phone book matched on userdetails.php, the groups of user_group_detail.php
		TestApp.next(Contactsync.class, 10000);
		assertEquals("Profile image saved", toast());
		// The stored URL must serve a non-empty image.
		String image = Application.prefrence.get_imgurl();
		try (InputStream in = new URL(image).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		SetUp_UserName name = TestApp.next(SetUp_UserName.class, 10000);
		Cursor bob = Application.dbhelper.fetch_unm_frm_eid(friend);
		assertTrue(bob.moveToFirst());
		// The friend is saved under his id with the name "Bob" from the phone book.
		assertEquals("Bob", bob.getString(bob.getColumnIndex("username")));
		bob.close();
		assertFalse(SettingsTest.served("userdetails.php", friend + "," + friend));
		assertEquals(1, Application.dbhelper.count_group(room));
		assertEquals(1, Application.dbhelper.count_user_in_grp(room, id));
		// The value 2 marks the whole sync as done.
		assertEquals(2, Application.prefrence.get_alldata_sync_success());

		// the name goes to updateusername.php; the account, its sync and the XMPP service; home
		((EditText) name.findViewById(R.id.edt_usernm)).setText("Ann");
		name.findViewById(R.id.btn_ok).performClick();
		TestApp.started(HomeActivity.class, 10000);
		assertEquals("User name saved", toast());
		// Indexing with [0] throws if the name step created no account.
		Account account = AccountManager.get(name).getAccountsByType("com.lorvorio")[0];
		assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
		// The contacts sync repeats every 300 seconds.
		assertEquals(300, ContentResolver.getPeriodicSyncs(account, ContactsContract.AUTHORITY).get(0).period);
		// The server now returns the user's new name "Ann" to the friend.
		assertTrue(TestApp.post("userdetails.php", "email", friend, "phone", id).contains("\"username\":\"Ann\""));

		// the XMPP service it started logs in and publishes the name and the photo to the others
		TestApp.runStartedServices();
		assertTrue(TestApp.waitFor(HieeService::UserOnline, 30000));
		// The friend logs in with his id as his password, as phone users do.
		XMPPConnection bobsClient = TestApp.xmpp(friend, friend);
		try {
			VCard card = new VCard();
			// The vCard may not be published yet, so load failures and stale cards are retried
			// until the image path equals the uploaded URL.
			assertTrue(TestApp.waitFor(() -> {
				try {
					card.load(bobsClient, id + "@" + Config.IP);
				} catch (Exception e) {
					return false;
				}
				return image.equals(card.getImagepath());
			}, 10000));
			assertEquals("Ann", card.getNickName());
		} finally {
			bobsClient.disconnect();
		}
	}

	private static Phone_registration franceChosen() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Phone_registration.class)
				.putExtra("name", "France").putExtra("id", "FR").putExtra("code", "33");
		return Robolectric.buildActivity(Phone_registration.class, i).setup().get();
	}

	@Test
	public void anEmptyNumberIsAskedFor() {
		Phone_registration reg = franceChosen();
		reg.findViewById(R.id.btn_ok).performClick();
		// An empty number is rejected with a toast, before any request.
		assertEquals(reg.getString(R.string.enter_phonenum), toast());
	}

	@Test
	public void aNumberThatIsNoValidNumberOfTheCountryIsRefused() {
		Phone_registration reg = franceChosen();
		((EditText) reg.findViewById(R.id.edt_phonenum)).setText("0912");
		reg.findViewById(R.id.btn_ok).performClick();
		assertEquals(reg.getString(R.string.invalid_phonenum), toast());
	}

	@Test
	public void callMeAsksTheGatewayForAVoiceCallAndOpensTheCodeScreen() throws Exception {
		String id = "33" + TestApp.freshNational("61", 9);
		Phone_registration reg = franceChosen();
		// The number is given in international form; the leading '+' is stripped in the id the app
		// passes on, as asserted below.
		register(reg, "+" + id);
		// The dialog is opened directly, as after a failed SMS; its positive button asks for a
		// voice call.
		reg.Open_code_dialog("SMS Verification failed, try voice call");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent toVerify = TestApp.started(Verification_code.class, 10000);
		assertEquals(id, toVerify.getStringExtra("phone"));
		// The web service log must record a voice call with a code to this number.
		assertTrue(Files.readAllLines(Paths.get("target/servers/webservice.log"))
				.stream().anyMatch(l -> l.contains("Voice call to " + id + ": code")));
	}

	@Test
	public void aWrongCodeIsRefusedAndTheUserStays() throws Exception {
		String id = "33" + TestApp.freshNational("61", 9);
		// Registering first makes the server hold a code for this number, so "00000" is a wrong
		// code rather than an unknown number.
		TestApp.post("registration_new.php", "email", id, "isd_code", "33");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Verification_code.class)
				.putExtra("phone", id).putExtra("c_id", "FR").putExtra("ccode", "33");
		Verification_code verify = Robolectric.buildActivity(Verification_code.class, i).setup().get();
		((EditText) verify.findViewById(R.id.edt_verify_code)).setText("00000");
		verify.findViewById(R.id.btn_ok).performClick();
		assertTrue(TestApp.waitFor(() -> "Wrong verification code".equals(toast()), 10000));
		// No next screen is started after a wrong code.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("", Application.prefrence.get_user_email());
	}

	@Test
	public void anEmptyPhoneBookStillFetchesTheGroupsAndGoesOn() throws Exception {
		String id = TestApp.registeredPhoneUser("33", TestApp.freshNational("61", 9));
		Application.prefrence.store_user_email(id);
		Application.prefrence.store_pass(id);
		// Called with no entries, this leaves the phone book empty.
		Device.phoneBook();
		Robolectric.buildActivity(Contactsync.class).setup();
		TestApp.started(SetUp_UserName.class, 10000);
		assertEquals("No contacts on your phonebook", toast());
		// Contacts still count as fetched, and the group step still completes the sync.
		assertTrue(Application.prefrence.get_con_fetch());
		assertEquals(2, Application.prefrence.get_alldata_sync_success());
	}

	@Test
	public void anEmptyNameIsAskedFor() {
		SetUp_UserName name = Robolectric.buildActivity(SetUp_UserName.class).setup().get();
		name.findViewById(R.id.btn_ok).performClick();
		assertEquals(name.getString(R.string.usernm_validation), toast());
		// An empty name creates no account.
		assertEquals(0, AccountManager.get(name).getAccountsByType("com.lorvorio").length);
	}

	@Test
	public void theOffsetToTheServerClockIsStoredForMessageTimes() {
		// A deliberately wrong offset of 3 600 000 ms (one hour) is planted first.
		Application.prefrence.Storetime(3600000);
		AsyncTaskExecutor.executeConcurrently(new Time(RuntimeEnvironment.getApplication()).new Reg_asynctask());
		assertTrue(TestApp.waitFor(() -> Application.prefrence.Get_update_servertime() > 0, 10000));
		// The planted hour must be replaced by the measured offset, which is under 2000 ms in
		// size.
		assertTrue(Math.abs(Application.prefrence.Gettime()) < 2000);
	}
}
