/*
 * Tests the Setting screen and the screens it opens: logout, password, user name, notification
 * rows and sticker. It also provides static helpers that other test classes reuse. emailUser
 * registers a user on the webservice and stores it in the preferences, and online opens that
 * user's XMPP session into HieeService. cardOf reads the user's vCard as a fresh peer would, and
 * served searches the webservice log for a given request. The tests check each change in three
 * places: the stored preferences, the webservice log or a login call, and the screen state.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Registration.Signin;
import com.talrefen.Registration.Signup;
import com.talrefen.setting.Chanepassword;
import com.talrefen.setting.Changeprofie;
import com.talrefen.setting.Edit_username;
import com.talrefen.setting.Setting;
import com.talrefen.setting.Sticker_Notification;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Setting screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() {
		TestApp.stopXmpp();
	}

	/** An e-mail user registered on the webservice and signed in on the device, as Signup leaves it. */
	static String emailUser(String name, String password) throws Exception {
		// nanoTime makes the address unique for every call, so registrations never collide.
		String email = "u" + System.nanoTime() + "@example.com";
		// The reply's "registration" array holds one object. Its openfirepass is the XMPP password
		// and is stored as pass, while the typed password is stored as U_pass.
		JSONObject r = new JSONObject(TestApp.post("registration.php", "username", name, "email", email,
				"password", password)).getJSONArray("registration").getJSONObject(0);
		Application.prefrence.store_user_email(email);
		Application.prefrence.store_pass(r.getString("openfirepass"));
		Application.prefrence.store_U_pass(password);
		Application.prefrence.store_user_name(name);
		return email;
	}

	/** The signed-in user's XMPP session, as HieeService holds it (an e-mail user's name has '$' for '@'). */
	static void online() throws Exception {
		// Logs in with the stored credentials and puts the connection where the app's screens look
		// for it.
		HieeService.xmppConnection = TestApp.xmpp(Application.prefrence.get_user_email().replace("@", "$"),
				Application.prefrence.get_pass());
	}

	/** The e-mail user's vCard as another user loads it from prosody. */
	static VCard cardOf(String email) throws Exception {
		// The card is loaded by a freshly registered phone user, so it is read as someone else
		// sees it. The finally block closes that connection even when loading fails.
		String friend = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		XMPPConnection peer = TestApp.xmpp(friend, friend);
		try {
			VCard card = new VCard();
			card.load(peer, email.replace("@", "$") + "@" + Config.IP);
			return card;
		} finally {
			peer.disconnect();
		}
	}

	/** Whether the webservice log holds a request to php whose text contains each of the parts. */
	static boolean served(String php, String... parts) {
		for (String line : log()) {
			boolean all = line.contains(" " + php + " ");
			for (String p : parts) {
				all &= line.contains(p);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the whole log on every call; an IOException is rethrown unchecked so callers need no
	 * throws clause.
	 */
	static List<String> log() {
		try {
			return Files.readAllLines(Paths.get("target/servers/webservice.log"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Index 2 is the right drawable, in the order left, top, right, bottom. A row counts as
	 * checked when that drawable shares its constant state with chkbox.
	 */
	private static boolean checked(Activity a, Button b) {
		Drawable right = b.getCompoundDrawables()[2];
		return right.getConstantState().equals(a.getResources().getDrawable(R.drawable.chkbox).getConstantState());
	}

	@Test
	public void logOutForgetsTheAccountAndTheUserSignsBackIn() throws Exception {
		String email = emailUser("Lou", "pw1");
		// Registers a device token on the server and stores it locally, so logout has one to
		// delete.
		TestApp.post("devicetoken.php", "email", email, "devicetoken", "dev-" + email, "device", "android");
		Application.prefrence.store_device_token("dev-" + email);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();

		setting.findViewById(R.id.btn_prof_logout).performClick();

		Signup signup = TestApp.next(Signup.class, 10000);
		// Logout must ask the server to delete this token and clear the stored e-mail. The e-mail
		// is kept as the previous user.
		assertTrue(served("deletedevicetoken.php", email, "dev-" + email));
		assertEquals("", Application.prefrence.get_user_email());
		assertEquals(email, Application.prefrence.GetPreviousUserEmail());

		// From Signup the user reaches Signin, logs in with the same password, and lands on
		// HomeActivity, which shows the account still works.
		signup.findViewById(R.id.txt_signin).performClick();
		Signin signin = TestApp.next(Signin.class, 1000);
		((EditText) signin.findViewById(R.id.edit_signin_mail)).setText(email);
		((EditText) signin.findViewById(R.id.edit_signin_pass)).setText("pw1");
		signin.findViewById(R.id.btn_login).performClick();
		TestApp.started(HomeActivity.class, 10000);
		assertEquals(email, Application.prefrence.get_user_email());
	}

	@Test
	public void changePasswordOnTheServerAndTheDevice() throws Exception {
		String email = emailUser("Pat", "old1");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.btn_prof_changepass).performClick();
		Chanepassword screen = TestApp.next(Chanepassword.class, 1000);
		((EditText) screen.findViewById(R.id.edt_oldpassword)).setText("old1");
		((EditText) screen.findViewById(R.id.edt_newpassword)).setText("new2");
		((EditText) screen.findViewById(R.id.edt_re_newpassword)).setText("new2");

		screen.findViewById(R.id.btn_changepass).performClick();

		// The screen finishes after the server accepts the change, and the new password then works
		// on login.php, whose success reply contains "true" in quotes.
		assertTrue(TestApp.waitFor(screen::isFinishing, 10000));
		assertEquals("new2", Application.prefrence.get_U_pass());
		assertTrue(TestApp.post("login.php", "email", email, "password", "new2").contains("\"true\""));
	}

	@Test
	public void aWrongOldPasswordIsRefusedOnTheDevice() throws Exception {
		String email = emailUser("Pam", "old1");
		Chanepassword screen = Robolectric.buildActivity(Chanepassword.class).setup().get();
		((EditText) screen.findViewById(R.id.edt_oldpassword)).setText("nope");
		((EditText) screen.findViewById(R.id.edt_newpassword)).setText("new2");
		((EditText) screen.findViewById(R.id.edt_re_newpassword)).setText("new2");

		screen.findViewById(R.id.btn_changepass).performClick();

		// A wrong old password is caught locally: a toast appears, the screen stays open, and the
		// server still accepts old1.
		assertEquals(screen.getString(R.string.old_pass_validation), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(TestApp.post("login.php", "email", email, "password", "old1").contains("\"true\""));
	}

	@Test
	public void editUserNameSavesItAndGoesHome() throws Exception {
		String email = emailUser("Old", "pw");
		// Gives the screen an XMPP session; the vCard nickname check at the end depends on it.
		online();
		Changeprofie profile = Robolectric.buildActivity(Changeprofie.class).setup().get();
		profile.findViewById(R.id.img_btn_edt).performClick();
		Edit_username screen = TestApp.next(Edit_username.class, 1000);
		((EditText) screen.findViewById(R.id.edt_usernm)).setText("Newname");

		screen.findViewById(R.id.btn_ok).performClick();

		// Saving a new name goes to HomeActivity and updates three places: the preferences, the
		// webservice and the vCard.
		TestApp.started(HomeActivity.class, 10000);
		assertEquals("Newname", Application.prefrence.get_user_name());
		assertTrue(served("updateusername.php", "Newname", email));
		assertEquals("Newname", cardOf(email).getNickName());
	}

	@Test
	public void anEmptyUserNameIsRefused() throws Exception {
		emailUser("Old", "pw");
		Edit_username screen = Robolectric.buildActivity(Edit_username.class).setup().get();
		((EditText) screen.findViewById(R.id.edt_usernm)).setText("");

		screen.findViewById(R.id.btn_ok).performClick();

		// An empty name shows the validation toast and leaves the stored name as it was.
		assertEquals(screen.getString(R.string.usernm_validation), ShadowToast.getTextOfLatestToast());
		assertEquals("Old", Application.prefrence.get_user_name());
	}

	@Test
	public void receiptToneAndWakeRowsStoreTheChoiceAndShowItAgain() throws Exception {
		// Starts with receipts on and tone 0, so each click has a known state to change.
		Application.prefrence.Set_read_receipt(1);
		Application.prefrence.set_notification(0);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		Button receipt = (Button) setting.findViewById(R.id.btn_enable_receipt);
		Button friendTone = (Button) setting.findViewById(R.id.btn_noti_def_frnd_tone);
		Button defTone = (Button) setting.findViewById(R.id.btn_noti_def_tone);
		Button wake = (Button) setting.findViewById(R.id.btn_noti_wake_screen);
		assertTrue(checked(setting, receipt));

		receipt.performClick();
		friendTone.performClick();
		wake.performClick();

		// The receipt and wake rows toggle to 0, while the friend-tone row selects tone 1 and
		// unchecks the default-tone row.
		assertEquals(0, Application.prefrence.Getread_receipt());
		assertEquals(1, Application.prefrence.get_notification());
		assertEquals(0, Application.prefrence.Getwakelock());
		assertFalse(checked(setting, receipt));
		assertTrue(checked(setting, friendTone));
		assertFalse(checked(setting, defTone));
		// A fresh Setting screen reads the stored values back into the checkmarks.
		Setting again = Robolectric.buildActivity(Setting.class).setup().get();
		assertFalse(checked(again, (Button) again.findViewById(R.id.btn_enable_receipt)));
		assertTrue(checked(again, (Button) again.findViewById(R.id.btn_noti_def_frnd_tone)));
		assertFalse(checked(again, (Button) again.findViewById(R.id.btn_noti_wake_screen)));
	}

	@Test
	public void theCheckedToneStaysCheckedWhenTappedAgain() throws Exception {
		Application.prefrence.set_notification(2);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		Button sys = (Button) setting.findViewById(R.id.btn__noti_sys_sounds);

		// Tone rows behave like radio buttons: tapping the selected one keeps it checked and
		// leaves the value at 2.
		sys.performClick();

		assertTrue(checked(setting, sys));
		assertEquals(2, Application.prefrence.get_notification());
	}

	@Test
	public void theChosenStickerIsStoredAndShownInSettings() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.btn_customize_noti).performClick();
		Sticker_Notification stickers = TestApp.next(Sticker_Notification.class, 1000);
		GridView grid = (GridView) stickers.findViewById(R.id.grid_sticker_noti);
		String[] names = stickers.getResources().getStringArray(R.array.sticker_name);

		// Picking grid item 1 stores the sticker name at index 1 of sticker_name and closes the
		// picker.
		shadowOf(grid).performItemClick(1);

		assertTrue(stickers.isFinishing());
		assertEquals(names[1], Application.prefrence.get_def_stk());
		Setting back = Robolectric.buildActivity(Setting.class).setup().get();
		ImageView shown = (ImageView) back.findViewById(R.id.imageView1);
		// Setting then shows the drawable that has the same name as the stored sticker.
		int rid = back.getResources().getIdentifier(names[1], "drawable", back.getPackageName());
		assertEquals(rid, shadowOf(shown.getDrawable()).getCreatedFromResId());
	}
}
