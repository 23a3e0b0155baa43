/*
 * Drives the profile-photo and chat-wallpaper screens through Robolectric against the webservice
 * and XMPP server, then checks what each flow leaves behind. The user is created through
 * SettingsTest's helpers before any screen is built, and uploads are checked in the stored
 * preferences, the saved files, the webservice log, the vCard and the presence packets. The tests
 * share static state (Application.prefrence, HieeService.xmppConnection, Utils.wallpaper_bitmap).
 * That is why each test resets the fields it asserts on and tearDown ends the XMPP session.
 */
package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.talrefen.Utils.Utils;
import com.talrefen.camera.CropImage;
import com.talrefen.camera.DisplayImage;
import com.talrefen.setting.Changeprofie;
import com.talrefen.setting.Setting;
import com.talrefen.setting.WallpaperCropImage;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new profile photo from the camera, a chat wallpaper from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallpaperTest {

	/**
	 * Runs after every test, so no test inherits an XMPP session left open by the one before.
	 */
	@After
	public void tearDown() {
		TestApp.stopXmpp();
	}

	@Test
	public void aCameraPhotoBecomesTheProfilePhoto() throws Exception {
		String email = SettingsTest.emailUser("Cam", "pw");
		SettingsTest.online();
		// The listener adds to this list and the test reads it at the end, so a thread-safe list
		// is used.
		List<Presence> sent = new CopyOnWriteArrayList<Presence>();
		// Records each presence the app's own session sends; the Presence filter is what makes the
		// cast safe.
		HieeService.xmppConnection.addPacketSendingListener(p -> sent.add((Presence) p),
				new PacketTypeFilter(Presence.class));
		Device.camera();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.btn_prof_change_pic).performClick();
		// The Setting button opens Changeprofie; TestApp.next waits up to 1000 ms for that screen
		// to start.
		Changeprofie profile = TestApp.next(Changeprofie.class, 1000);

		profile.findViewById(R.id.img_userpic_place).performClick();
		// Tapping the picture opens a chooser dialog, and item 0 is expected to start image
		// capture, as the assertion on the action checks.
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView apps = chooser.getListView();
		shadowOf(apps).performItemClick(0);
		Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The photo is taken before the result comes back, and the result carries null data, so
		// the app has to find the shot without an intent payload.
		Device.shoot();
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);

		// After capture the flow runs crop, then DisplayImage, whose upload button sends the
		// picture.
		CropImage crop = TestApp.next(CropImage.class, 1000);
		crop.findViewById(R.id.btn_done).performClick();
		DisplayImage show = TestApp.next(DisplayImage.class, 1000);
		show.findViewById(R.id.btn_upload).performClick();

		// The return to Changeprofie, within 10 s, marks the end of the upload. The later checks
		// rely on it.
		TestApp.started(Changeprofie.class, 10000);
		// The stored URL must be a web address, the webservice must have logged it with the user's
		// e-mail, and the local copy must exist on disk.
		assertTrue(Application.prefrence.get_imgurl().startsWith("http"));
		assertTrue(SettingsTest.served("profile_image.php", email, Application.prefrence.get_imgurl()));
		assertTrue(new File(Application.prefrence.get_img_path()).exists());
		String url = Application.prefrence.get_imgurl();
		assertEquals(url, SettingsTest.cardOf(email).getImagepath());
		// The same URL must reach other users two ways: in the vCard and in a presence the app
		// sent.
		assertTrue(sent.stream().anyMatch(p -> url.equals(p.getUserImag())));
	}

	@Test
	public void aGalleryPhotoGoesToTheCrop() throws Exception {
		SettingsTest.emailUser("Gal", "pw");
		// Writes a 400 by 300 picture into the cache directory and adds it to the gallery, which
		// yields a content Uri.
		File picked = Device.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png"), 400, 300);
		Uri pickedUri = Device.gallery(picked);
		// Registers a "Gallery" app for ACTION_PICK of images, so it is the chooser's item 0.
		Device.app(new Intent(Intent.ACTION_PICK).setType("image/*"), "Gallery");
		Changeprofie profile = Robolectric.buildActivity(Changeprofie.class).setup().get();

		profile.findViewById(R.id.img_userpic_place).performClick();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked Uri comes back as the result's data, the way a gallery returns a choice.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pickedUri));

		// CropImage must receive the file's absolute path, not the content Uri, and act_nm tells
		// it the crop is for the profile.
		Intent crop = TestApp.started(CropImage.class, 1000);
		assertEquals(picked.getAbsolutePath(), crop.getStringExtra("uri"));
		assertEquals(Utils.activity_profile, crop.getStringExtra("act_nm"));

		// the phone's storage takes no crop: a file stands where its folder goes
		new File(Environment.getExternalStorageDirectory(), "Hiee").createNewFile();
		// Builds CropImage from the very intent the profile screen sent.
		CropImage cropping = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropping.findViewById(R.id.btn_done).performClick();
		// The failed save shows the reg_exception string as a toast.
		assertEquals(cropping.getString(R.string.reg_exception), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPickerThatGivesNoFileIsReported() throws Exception {
		SettingsTest.emailUser("Wal", "pw");
		// A gallery Uri with no file behind it.
		Uri nothing = Device.gallery(null);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.btn_wallpaper).performClick();
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(nothing));
		WallpaperCropImage crop = TestApp.next(WallpaperCropImage.class, 1000);
		// Clears the stored path, so the final check proves that the failure stored nothing.
		Application.prefrence.Store_Wallpaperpath("");

		crop.findViewById(R.id.btn_done).performClick();

		// The crop screen finishes on its own after Done, within 10 s, even when the picture
		// cannot be read.
		assertTrue(TestApp.waitFor(crop::isFinishing, 10000));
		assertEquals("There is problem to set wallpaper..", ShadowToast.getTextOfLatestToast());
		assertEquals("", Application.prefrence.get_Wallpaperpath());
	}

	@Test
	public void aGalleryPictureBecomesTheChatWallpaper() throws Exception {
		SettingsTest.emailUser("Wal", "pw");
		File file = Device.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"), 400, 300);
		Uri picked = Device.gallery(file);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();

		setting.findViewById(R.id.btn_wallpaper).performClick();
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		WallpaperCropImage crop = TestApp.next(WallpaperCropImage.class, 1000);
		// Clears the shared bitmap, so the non-null check at the end proves this run set it.
		Utils.wallpaper_bitmap = null;

		crop.findViewById(R.id.btn_done).performClick();

		assertTrue(TestApp.waitFor(crop::isFinishing, 10000));
		assertEquals("Wallpaper set..", ShadowToast.getTextOfLatestToast());
		// A successful save stores a path to a file that exists and fills Utils.wallpaper_bitmap.
		assertTrue(new File(Application.prefrence.get_Wallpaperpath()).exists());
		assertNotNull(Utils.wallpaper_bitmap);
	}
}
