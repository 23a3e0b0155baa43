package com.talrefen;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the tests share: running the app's looper while its background tasks and the servers of stubs/
 * answer, following the screens it starts, and a second user's side (the webservice over HTTP, a plain Smack
 * connection to prosody).
 */
public final class TestApp {

	private TestApp() {
	}

	/** Runs the main looper, with its clock kept near real time, until the condition holds; false after ms. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Waits up to ms for the app to start an activity of the given class; returns its intent. */
	public static Intent started(Class<? extends Activity> screen, long ms) {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = app().getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					started[0] = i;
					return true;
				}
			}
			return false;
		}, ms);
		if (started[0] == null) {
			throw new AssertionError("the app did not open " + screen.getSimpleName());
		}
		return started[0];
	}

	/** Waits up to ms for the app to start an activity of the given class, then creates and shows it. */
	public static <T extends Activity> T next(Class<T> screen, long ms) {
		return Robolectric.buildActivity(screen, started(screen, ms)).setup().get();
	}

	/** Runs each service the app has started so far, as Android would. */
	public static void runStartedServices() throws ClassNotFoundException {
		Intent i;
		while ((i = app().getNextStartedService()) != null) {
			Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(c, i).create().startCommand(0, 0);
		}
	}

	/** A POST to the webservice, as another user's client would send it; returns the answer's text. */
	public static String post(String php, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Config.config + "webservice/" + php).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The last code the SMS / voice gateway stand-in logged for this user id. */
	public static String loggedCode(String id) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/servers/webservice.log"));
		Pattern p = Pattern.compile("(SMS|Voice call) to " + Pattern.quote(id) + ": code (\\d+)");
		String code = null;
		for (String line : lines) {
			Matcher m = p.matcher(line);
			if (m.find()) {
				code = m.group(2);
			}
		}
		return code;
	}

	/** A phone user registered and verified on the webservice; its id is also its XMPP name and password. */
	public static String registeredPhoneUser(String isd, String national) throws Exception {
		String id = (isd + national).replaceAll("[^0-9]", "");
		post("registration_new.php", "email", isd + national, "isd_code", isd);
		post("verification.php", "email", id, "verification_code", loggedCode(id));
		return id;
	}

	/** A second user's own XMPP client, logged in to prosody. */
	public static XMPPConnection xmpp(String user, String password) throws Exception {
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(Config.IP, 5222, Config.IP));
		c.connect();
		synchronized (CONNECTIONS) {
			CONNECTIONS.remove(c);
		}
		c.login(user, password, "test");
		return c;
	}

	/**
	 * A group another user makes on his own client, as the app's creation does (XmppGroupcreate): on the webservice
	 * with an icon, then the room, and the invitation to the first of the members; returns its id.
	 */
	public static String invited(XMPPConnection admin, String name, String... members) throws Exception {
		String gid = "" + System.currentTimeMillis();
		String userlist = String.join(",", members);
		File icon = Device.photo(File.createTempFile("photo", ".png"), 200, 200);
		JSONObject created = new JSONObject(new UploadImage().group_uploadFile(icon.getPath(), admin.getUser().split("@")[0],
				Config.config + Config.group_create, userlist, gid, name)).getJSONArray("addgroup").getJSONObject(0);
		MultiUserChat room = new MultiUserChat(admin, gid + "@conference." + Config.IP);
		room.create(gid);
		room.sendConfigurationForm(room.getConfigurationForm().createAnswerForm());
		room.invite(members[0] + "@" + Config.IP, name + "," + created.getString("group_image") + ","
				+ created.getString("thumb") + "," + userlist, "chkgrp2222");
		return gid;
	}

	/** A phone number of the given country that no earlier run has registered. */
	public static String freshNational(String prefix, int digits) {
		String n = prefix + System.nanoTime();
		return n.substring(0, prefix.length()) + n.substring(n.length() - (digits - prefix.length()));
	}

	/** Ends the app's XMPP session, which lives in static fields beyond one test. */
	public static void stopXmpp() {
		synchronized (CONNECTIONS) {
			for (Connection c : CONNECTIONS) {
				c.disconnect();
			}
			CONNECTIONS.clear();
		}
		HieeService.xmppConnection = null;
		HieeService.isConnected = false;
	}

	/**
	 * Ends a peer's client, after the app's service has finished with its messages (it handles each one a second time
	 * a second later), then the app's session.
	 */
	public static void stopXmpp(XMPPConnection peer) {
		if (peer != null) {
			waitFor(() -> false, 2000);
			peer.disconnect();
		}
		stopXmpp();
	}

	/**
	 * Every XMPP connection the app made in this JVM: an earlier test's session that Smack would reconnect after an error
	 * acts on HieeService's static connection, which a later test owns, so stopXmpp ends them all.
	 */
	private static final List<Connection> CONNECTIONS = new ArrayList<>();

	static {
		Connection.addConnectionCreationListener(c -> {
			synchronized (CONNECTIONS) {
				CONNECTIONS.add(c);
			}
		});
	}

	/** A user signed in as the app stores it (account, e-mail or phone id, XMPP password), then the process start. */
	public static void signedIn(String email, String pass) {
		AccountManager.get(RuntimeEnvironment.getApplication())
				.addAccountExplicitly(new Account("Humming", "com.lorvorio"), null, null);
		Application.prefrence.store_user_email(email);
		Application.prefrence.store_pass(pass);
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Runs the services the app starts until its XMPP login has run through (authenticated, isConnected); false after ms. */
	public static boolean online(long ms) {
		return waitFor(() -> {
			try {
				runStartedServices();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			return HieeService.isConnected && HieeService.UserOnline();
		}, ms);
	}
}
