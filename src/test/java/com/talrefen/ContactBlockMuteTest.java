/*
 * Checks blocking, unblocking, muting and unmuting of a friend from the Setting screen against the
 * live server. friend() signs in an e-mail user and adds a registered friend, then tickAndConfirm
 * opens the chosen list from a Setting row, ticks its only row and answers the dialog with Yes.
 * Each test then waits for the database flag, checks that the list empties and asks
 * SettingsTest.served about the server request. The last test gives a non-friend a contact row
 * through a message from his own connection; the block request is made, but he stays unblocked and
 * listed.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talrefen.setting.ContactBlock;
import com.talrefen.setting.ContactMute;
import com.talrefen.setting.Setting;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Block / unblock and mute / unmute a friend from the Setting screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactBlockMuteTest {

	/**
	 * The stranger's own connection; only aRefusedBlockChangesNothing sets it, and tearDown hands
	 * it to stopXmpp.
	 */
	XMPPConnection sid;

	@After
	public void tearDown() {
		TestApp.stopXmpp(sid);
	}

	/** A friend the signed-in e-mail user added on the Add friends screen. */
	private static String friend() throws Exception {
		SettingsTest.emailUser("Me", "pw");
		String friend = AddFriendsTest.registered("Fred");
		AddFriendsTest.addByEmail(friend);
		return friend;
	}

	/** Opens the Setting row's list, ticks its only row and answers Yes; returns the list screen. */
	private static Activity tickAndConfirm(int settingRow, Class<? extends Activity> screen) {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(settingRow).performClick();
		// Opens the list screen that the Setting row started, waiting up to 1000 ms for it.
		Activity list = TestApp.next(screen, 1000);
		ListView rows = (ListView) list.findViewById(R.id.list_contact);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		((CheckBox) row.findViewById(R.id.checkBox1)).setChecked(true);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return list;
	}

	private static int rows(Activity list) {
		return ((ListView) list.findViewById(R.id.list_contact)).getAdapter().getCount();
	}

	@Test
	public void blockAndUnblockAFriend() throws Exception {
		String friend = friend();

		Activity block = tickAndConfirm(R.id.btn_contact_block_contact, ContactBlock.class);
		assertTrue(TestApp.waitFor(() -> Application.dbhelper.isUserBlocked(friend), 10000));
		// The wait's result is ignored; the assertEquals after it reports the failure with the
		// actual count.
		TestApp.waitFor(() -> rows(block) == 0, 1000);
		assertEquals(0, rows(block));
		// served is checked for the user_block.php request naming the friend and the quoted word
		// Blocked.
		assertTrue(SettingsTest.served("user_block.php", friend, "\"Blocked\""));

		// Unblocking uses the same ContactBlock screen, reached from a different Setting row.
		Activity unblock = tickAndConfirm(R.id.btn_contact_unblock_contact, ContactBlock.class);
		assertTrue(TestApp.waitFor(() -> !Application.dbhelper.isUserBlocked(friend), 10000));
		TestApp.waitFor(() -> rows(unblock) == 0, 1000);
		assertEquals(0, rows(unblock));
		assertTrue(SettingsTest.served("user_unblock.php", friend, "\"Unblocked\""));
	}

	@Test
	public void muteAndUnmuteAFriend() throws Exception {
		String friend = friend();

		Activity mute = tickAndConfirm(R.id.btn_contact_Mute_contact, ContactMute.class);
		assertTrue(TestApp.waitFor(() -> Application.dbhelper.isUserMute(friend), 10000));
		TestApp.waitFor(() -> rows(mute) == 0, 1000);
		assertEquals(0, rows(mute));
		// Mute and unmute both go to usermute.php and differ only in the expected Muted or Unmuted
		// word.
		assertTrue(SettingsTest.served("usermute.php", friend, "\"Muted\""));

		Activity unmute = tickAndConfirm(R.id.btn_contact_unmute_contact, ContactMute.class);
		assertTrue(TestApp.waitFor(() -> !Application.dbhelper.isUserMute(friend), 10000));
		assertTrue(SettingsTest.served("usermute.php", friend, "\"Unmuted\""));
	}

	@Test
	public void aRefusedBlockChangesNothing() throws Exception {
		String me = HomeTest.signedIn("Ann");
		// nanoTime keeps the address unique across runs.
		String stranger = "s" + System.nanoTime() + "@example.com";
		// a message from someone who is no friend, sent from his own client, gives him a Contact row
		sid = HomeTest.emailUser(stranger);
		HomeTest.conversationsFrom(me, sid);

		Activity block = tickAndConfirm(R.id.btn_contact_block_contact, ContactBlock.class);
		assertTrue(TestApp.waitFor(() -> SettingsTest.served("user_block.php", stranger), 10000));
		// A condition that is never true makes this a fixed 300 ms pause, so a late reply can be
		// handled before the checks.
		TestApp.waitFor(() -> false, 300);
		assertFalse(Application.dbhelper.isUserBlocked(stranger));
		// The refused block leaves the stranger unblocked and his row still listed.
		assertEquals(1, rows(block));
	}
}
