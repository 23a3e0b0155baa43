/*
 * Checks the broadcast receivers and alarms that start and keep the XMPP session, using
 * Robolectric shadows of AlarmManager, ConnectivityManager and the started-service queue.
 * Scheduled alarms are found by their target receiver class, and their PendingIntents are fired by
 * hand. The main looper is then idled so the receivers run. Tests signal success by the session
 * coming online, a service starting or not, or a screen opening.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The receivers and alarms that keep the XMPP session up. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * Set only by the lock-screen test; tearDown hands it to TestApp.stopXmpp in every test.
	 */
	XMPPConnection peer;

	@After
	public void tearDown() {
		TestApp.stopXmpp(peer);
	}

	/**
	 * Returns the first scheduled alarm whose saved intent targets the given receiver class,
	 * matched by class name. It throws an AssertionError when there is none.
	 */
	private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return a;
			}
		}
		throw new AssertionError("no alarm for " + receiver.getSimpleName());
	}

	/**
	 * Drains the shadow's started-service queue, one service per call, so that later checks see
	 * only services started afterwards.
	 */
	private static void dropStartedServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (app.getNextStartedService() != null) {
		}
	}

	@Test
	public void theWatchdogAlarmBringsADownSessionBack() throws Exception {
		String me = TestApp.registeredPhoneUser("+91", TestApp.freshNational("95", 10));
		TestApp.signedIn(me, me);
		// Clears the services that signing in started, so the session must come back through the
		// alarm.
		dropStartedServices();
		// a tablet with Wi-Fi and no mobile network
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile network while Wi-Fi stays connected checks that Wi-Fi alone counts
		// as being online.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		ShadowAlarmManager.ScheduledAlarm watchdog = alarmFor(AlarmBroadcast_receiver.class);
		// The watchdog repeats every 30 000 ms.
		assertEquals(30 * 1000, watchdog.getIntervalMs());
		watchdog.operation.send();
		// Firing the PendingIntent only queues the broadcast; idling the main looper delivers it.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(TestApp.online(30000));
	}

	@Test
	public void bootStartsTheSessionAndTheHourlyUpdate() throws Exception {
		String me = TestApp.registeredPhoneUser("+91", TestApp.freshNational("94", 10));
		// The phone user's id serves as both login and password, matching how the test users are
		// registered.
		Application.prefrence.store_user_email(me);
		Application.prefrence.store_pass(me);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// Boot must schedule the update alarm hourly (3 600 000 ms) and also bring the session up.
		assertEquals(60 * 60 * 1000, alarmFor(Check_Update_receiver.class).getIntervalMs());
		assertTrue(TestApp.online(30000));
	}

	@Test
	public void withoutASignedInUserTheReceiversStartNothing() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// With no stored user, boot starts no service and leaves the session offline.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertFalse(HieeService.UserOnline());
	}

	@Test
	public void theHourlyUpdateRefreshesTheContactsFromTheServer() throws Exception {
		String me = TestApp.registeredPhoneUser("+91", TestApp.freshNational("93", 10));
		String b = TestApp.registeredPhoneUser("+91", TestApp.freshNational("92", 10));
		// The contact's number is the user id with a leading "+", so the address book matches b.
		Device.phoneBook("Bob", "+" + b);
		Application.prefrence.store_user_email(me);
		Application.prefrence.store_pass(me);
		AddFriendsTest.addByEmail(b);
		dropStartedServices();
		// Renames b directly on the webservice, so only a refresh can bring "Bobby" into the local
		// database.
		TestApp.post("updateusername.php", "username", "Bobby", "email", b);
		new Check_update(RuntimeEnvironment.getApplication()).scheduleAlarm();

		alarmFor(Check_Update_receiver.class).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver only starts a service; the test runs it so the refresh actually happens.
		TestApp.runStartedServices();

		// The local contact row must show the server's new name within 5 s.
		assertTrue(TestApp.waitFor(() -> "Bobby".equals(Application.dbhelper.fetch_username_frm_eid(b).username), 5000));
	}

	@Test
	public void theScreenGoingOffShowsTheConversationsOverTheLockScreen() throws Exception {
		String me = HomeTest.signedIn("Ann");
		String bid = TestApp.registeredPhoneUser("+91", TestApp.freshNational("97", 10));
		peer = TestApp.xmpp(bid, bid);
		HomeTest.conversationsFrom(me, peer);

		// Screen-off must open the lock-screen activity listing the user's conversations.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		LockScreenAppActivity lock = TestApp.next(LockScreenAppActivity.class, 1000);

		// Exactly one conversation is expected, the one set up with the peer.
		assertEquals(1, ((ListView) lock.findViewById(R.id.list_conversation)).getAdapter().getCount());
		// button1 closes the lock screen.
		lock.findViewById(R.id.button1).performClick();
		assertTrue(lock.isFinishing());
	}
}
