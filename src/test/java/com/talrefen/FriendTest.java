/*
 * Tests the friend-profile and report actions that start from the Chat screen. Each test signs a
 * user in with HomeTest.signedIn, registers a peer, and opens Chat through chatWith with the
 * extras Chat reads. The report check reads the web service's log file to confirm that the request
 * reached the server.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.talrefen.Chat.Chat;
import com.talrefen.Chat.FriendDetails;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** A friend's profile and reporting a user, from the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	@After
	public void tearDown() {
		TestApp.stopXmpp();
		// signedIn waits for this static flag to turn true. It is cleared so that a later test's
		// wait cannot pass on a value left over from this one.
		HieeService.isConnected = false;
	}

	/**
	 * The extras carry the peer's display name, the peer's id under "email", and an unread count
	 * given as the string "0".
	 */
	static Chat chatWith(String id, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Chat.class);
		i.putExtra("name", name);
		i.putExtra("email", id);
		i.putExtra("unread", "0");
		return Robolectric.buildActivity(Chat.class, i).setup().get();
	}

	@Test
	public void tappingTheChatTitleShowsTheFriendsProfile() throws Exception {
		HomeTest.signedIn("Ann");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		Chat chat = chatWith(bid, "Bob");

		// The chat title is the action bar's custom view, so clicking it opens the profile.
		chat.getSupportActionBar().getCustomView().performClick();

		FriendDetails profile = TestApp.next(FriendDetails.class, 1000);
		assertEquals("Bob", ((Button) profile.findViewById(R.id.bnt_usrnm)).getText().toString());
		// The profile shows the peer's id on the e-mail button, even for a phone user.
		assertEquals(bid, ((Button) profile.findViewById(R.id.bnt_email)).getText().toString());
	}

	@Test
	public void reportingTheChatPartnerReachesTheServer() throws Exception {
		String a = HomeTest.signedIn("Ann");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		Chat chat = chatWith(bid, "Bob");

		// The report item is passed straight to onOptionsItemSelected, skipping the menu UI.
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.imgbtn_report));

		assertTrue(TestApp.waitFor(() -> "Reported".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A log line ending in "Report: <A> reported <B>" proves the request reached the server
		// with both ids.
		assertTrue(Files.readAllLines(Paths.get("target/servers/webservice.log")).stream()
				.anyMatch(line -> line.endsWith("Report: " + a + " reported " + bid)));
	}
}
