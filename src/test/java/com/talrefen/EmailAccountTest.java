/*
 * Drives the e-mail sign-up, sign-in and password-reset screens under Robolectric against live
 * servers, then checks what the app stored in its preferences and what the servers now hold. Each
 * test starts from a new address made by freshEmail. The helpers registered and photo set up
 * server-side state directly over HTTP before a screen is opened. Screens are filled by setting
 * EditText text and clicking buttons, and the activity the app launches is awaited through TestApp
 * with a timeout in milliseconds. The XMPP check logs in with the password the app stored, using
 * the address with '@' replaced by '$' as the user name.
 */
package com.talrefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.talrefen.Contacts.Fetch_contact_from_server;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Registration.ForgotPassword;
import com.talrefen.Registration.Signin;
import com.talrefen.Registration.Signup;
import com.talrefen.camera.Camera_activity;
import com.talrefen.setting.SetUp_UserName;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign up, sign in and forgot password, with an e-mail address. */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

	/**
	 * JUnit runs this after every test, including failed ones, so an XMPP session does not leak
	 * into the next test.
	 */
	@After
	public void tearDown() {
		TestApp.stopXmpp();
	}

	private static String freshEmail() {
		return "bo" + System.nanoTime() + "@example.org";
	}

	/**
	 * The cast means the id must name an EditText; any other view type throws ClassCastException
	 * and fails the test.
	 */
	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * Registers through registration.php without the UI and returns "openfirepass" from the first
	 * element of the "registration" array, which is the XMPP password the server assigned. If the
	 * answer lacks that array, a JSONException fails the test.
	 */
	private static String registered(String email, String password) throws Exception {
		return new JSONObject(TestApp.post("registration.php", "username", "Bo", "email", email, "password", password))
				.getJSONArray("registration").getJSONObject(0).getString("openfirepass");
	}

	/** The user's profile photo, uploaded as another of the user's clients would (multipart, with the e-mail). */
	private static void photo(String email, byte[] image) throws Exception {
		// The multipart body is built by hand with the boundary "b0". Each part opens with "--b0",
		// its headers end with an empty CRLF line, and the body closes with "--b0--".
		HttpURLConnection c = (HttpURLConnection) new URL(Config.config + "webservice/profile_image.php").openConnection();
		// Enabling output makes HttpURLConnection send a POST instead of a GET.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--b0\r\nContent-Disposition: form-data; name=\"email\"\r\n\r\n" + email
					+ "\r\n--b0\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.png\"\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			// The image bytes are written raw, and the image part carries no Content-Type header.
			out.write(image);
			out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// Opening the response sends the request and waits for it. An HTTP error status makes
		// getInputStream throw, so a failed upload fails the test.
		c.getInputStream().close();
	}

	@Test
	public void signingUpStoresTheAccountAndGoesOnToThePhoto() throws Exception {
		// Sign-up goes through the whole UI; success is judged by the next screen, the stored
		// preferences and a real XMPP login.
		String email = freshEmail();
		Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
		type(signup, R.id.edit_signup_usrname, "Bo");
		type(signup, R.id.edit_signup_emailadd, email);
		type(signup, R.id.edit_signup_pass, "secret");
		type(signup, R.id.edit_signup_confirmpass, "secret");
		signup.findViewById(R.id.btn_signuplogin).performClick();

		// The wait is long because sign-up makes a server round trip before the camera screen
		// starts.
		TestApp.started(Camera_activity.class, 10000);
		assertEquals(email, Application.prefrence.get_user_email());
		assertEquals("Bo", Application.prefrence.get_user_name());
		XMPPConnection chat = TestApp.xmpp(email.replace("@", "$"), Application.prefrence.get_pass());
		assertTrue(chat.isAuthenticated());
		chat.disconnect();
	}

	@Test
	public void passwordsThatDifferAreRefused() {
		Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
		type(signup, R.id.edit_signup_usrname, "Bo");
		type(signup, R.id.edit_signup_emailadd, freshEmail());
		type(signup, R.id.edit_signup_pass, "secret");
		// "secret" against "secrets": the mismatch must be caught on the click itself, because the
		// toast is read without any wait.
		type(signup, R.id.edit_signup_confirmpass, "secrets");
		signup.findViewById(R.id.btn_signuplogin).performClick();

		assertEquals(signup.getString(R.string.passwd_verify), ShadowToast.getTextOfLatestToast());
		// An empty e-mail preference shows that nothing was stored for the refused sign-up.
		assertEquals("", Application.prefrence.get_user_email());
	}

	@Test
	public void signingInFetchesTheContactsOpensHomeAndOutlastsARestart() throws Exception {
		String email = freshEmail();
		// The server's XMPP password is kept so it can be compared with what sign-in stores.
		String xmppPass = registered(email, "secret");
		byte[] image = "the photo".getBytes(StandardCharsets.UTF_8);
		// The photo and phone are set on the server before sign-in, so the app can only have them
		// by fetching them.
		photo(email, image);
		TestApp.post("updatephone.php", "email", email, "phone", "+919812345678", "country", "India", "country_code", "IN");
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.edit_signin_mail, email);
		type(signin, R.id.edit_signin_pass, "secret");
		signin.findViewById(R.id.btn_login).performClick();

		TestApp.next(Fetch_contact_from_server.class, 10000);
		// as after the phone book sync: the name (kept from the server), the account and its sync, then home
		SetUp_UserName name = TestApp.next(SetUp_UserName.class, 10000);
		// The name field comes pre-filled with the "Bo" given at registration.
		assertEquals("Bo", ((EditText) name.findViewById(R.id.edt_usernm)).getText().toString());
		name.findViewById(R.id.btn_ok).performClick();
		TestApp.started(HomeActivity.class, 10000);
		assertEquals(email, Application.prefrence.get_user_email());
		assertEquals(xmppPass, Application.prefrence.get_pass());
		assertEquals("IN", Application.prefrence.get_user_country_id()); // the region phone-book numbers are read in
		// The image path is filled in asynchronously, so the test polls for up to 5 s before
		// reading the file.
		assertTrue(TestApp.waitFor(() -> Application.prefrence.get_img_path().length() > 0, 5000));
		// A byte-for-byte match shows that the downloaded file is exactly the uploaded photo.
		assertArrayEquals(image, Files.readAllBytes(Paths.get(Application.prefrence.get_img_path())));
		assertTrue(TestApp.online(30000));

		// the next start goes straight home
		Robolectric.buildActivity(Splashscreen.class).setup();
		TestApp.started(HomeActivity.class, 1000);
		assertEquals(email, Application.prefrence.get_user_email());
	}

	@Test
	public void aWrongPasswordShowsTheServersAnswer() throws Exception {
		String email = freshEmail();
		registered(email, "secret");
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.edit_signin_mail, email);
		type(signin, R.id.edit_signin_pass, "wrong");
		signin.findViewById(R.id.btn_login).performClick();

		// Login answers asynchronously, so the test polls until the toast shows the server's
		// message.
		assertTrue(TestApp.waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A failed sign-in leaves the stored e-mail empty.
		assertEquals("", Application.prefrence.get_user_email());
	}

	@Test
	public void aForgottenPasswordIsResetAndMailed() throws Exception {
		String email = freshEmail();
		registered(email, "secret");
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		signin.findViewById(R.id.txt_forgotpass).performClick();
		// Tapping the link must open ForgotPassword within 1 s.
		ForgotPassword forgot = TestApp.next(ForgotPassword.class, 1000);
		type(forgot, R.id.edit_forgotpass_mail, email);
		forgot.findViewById(R.id.btn_submit).performClick();

		// A successful reset closes the screen; a failed one keeps it open, as the last test
		// checks.
		assertTrue(TestApp.waitFor(forgot::isFinishing, 10000));
		assertEquals("A new password was sent to " + email, ShadowToast.getTextOfLatestToast());
		// The old password "secret" must now be refused, shown by "\"false\"" in login.php's
		// answer.
		assertTrue(TestApp.post("login.php", "email", email, "password", "secret").contains("\"false\""));
	}

	@Test
	public void anUnknownAddressIsAnswered() {
		ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		type(forgot, R.id.edit_forgotpass_mail, freshEmail());
		forgot.findViewById(R.id.btn_submit).performClick();

		assertTrue(TestApp.waitFor(() -> "No account with this e-mail".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The screen stays open after an unknown address, so the user can correct it.
		assertFalse(forgot.isFinishing());
	}

}
