package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/** J12: the receivers and alarms that keep the XMPP session up. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@After
	public void tearDown() {
		TestApp.stopXmpp();
	}

	private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return a;
			}
		}
		throw new AssertionError("no alarm for " + receiver.getSimpleName());
	}

	private static void dropStartedServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (app.getNextStartedService() != null) {
		}
	}

	@Test
	public void J12_theWatchdogAlarmBringsADownSessionBack() throws Exception {
		String me = TestApp.registeredPhoneUser("+91", TestApp.freshNational("95", 10));
		TestApp.signedIn(me, me);
		dropStartedServices();

		ShadowAlarmManager.ScheduledAlarm watchdog = alarmFor(AlarmBroadcast_receiver.class);
		assertEquals(30 * 1000, watchdog.getIntervalMs());
		watchdog.operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(TestApp.online(30000));
	}

	@Test
	public void J12_bootStartsTheSessionAndTheHourlyUpdate() throws Exception {
		String me = TestApp.registeredPhoneUser("+91", TestApp.freshNational("94", 10));
		Application.prefrence.store_user_email(me);
		Application.prefrence.store_pass(me);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(60 * 60 * 1000, alarmFor(Check_Update_receiver.class).getIntervalMs());
		assertTrue(TestApp.online(30000));
	}

	@Test
	public void J12_withoutASignedInUserTheReceiversStartNothing() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertFalse(HieeService.UserOnline());
	}
}
