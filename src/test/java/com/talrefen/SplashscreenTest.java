/*
 * Checks which screen Splashscreen opens, based on the device account and the stored preferences.
 * The signedIn helper adds the account and stores a user, a sync state and a name. Each test then
 * asserts on the activity started next: Phone_registration, HomeActivity, SetUp_UserName or
 * Contactsync.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.talrefen.Adduser.Contactsync;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Registration.Phone_registration;
import com.talrefen.setting.SetUp_UserName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application sets up the app and Splashscreen picks the first screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

	/**
	 * Adds the device account and stores the user id as both login and password. It also stores
	 * the sync state and the user name that Splashscreen decides on.
	 */
	private static void signedIn(int syncState, String userName) {
		AccountManager.get(RuntimeEnvironment.getApplication())
				.addAccountExplicitly(new Account("Humming", "com.lorvorio"), null, null);
		Application.prefrence.store_user_email("919876543210");
		Application.prefrence.store_pass("919876543210");
		Application.prefrence.store_alldata_sync_success(syncState);
		Application.prefrence.store_user_name(userName);
	}

	@Test
	public void withoutAnAccountTheStartWipesThePrefsAndAsksForThePhoneNumber() {
		// With no account, the stored e-mail must be cleared before the phone-number screen opens.
		Application.prefrence.store_user_email("919876543210");
		Robolectric.buildActivity(Splashscreen.class).setup();
		TestApp.started(Phone_registration.class, 5000);
		assertEquals("", Application.prefrence.get_user_email());
	}

	@Test
	public void aSignedInUserGoesHomeOrToTheStepLeft() {
		// Sync state 2 and a name lead straight to HomeActivity.
		signedIn(2, "Ann");
		Robolectric.buildActivity(Splashscreen.class).setup();
		TestApp.started(HomeActivity.class, 1000);
	}

	@Test
	public void aSignedInUserWithoutANameSetsItFirst() {
		// An empty name leads to SetUp_UserName before home.
		signedIn(2, "");
		Robolectric.buildActivity(Splashscreen.class).setup();
		TestApp.started(SetUp_UserName.class, 1000);
	}

	@Test
	public void anUnfinishedSyncResumesAtContactsync() {
		// Sync state 1 resumes at Contactsync.
		signedIn(1, "Ann");
		Robolectric.buildActivity(Splashscreen.class).setup();
		TestApp.started(Contactsync.class, 1000);
	}
}
