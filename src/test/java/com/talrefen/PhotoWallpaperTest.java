package com.talrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import java.io.FileOutputStream;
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

/** J41, J45: a new profile photo from the camera, a chat wallpaper from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallpaperTest {

	/** The gallery's MediaStore: every image URI names the file in path. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		/** The camera's file is scanned into the MediaStore before the camera starts. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			out.putParcelable("uri", uri);
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		TestApp.stopXmpp();
	}

	static void writeImage(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void installApp(String action, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "device." + label.toLowerCase();
		info.activityInfo.name = "device." + label.toLowerCase() + ".Main";
		info.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(action), info);
	}

	@Test
	public void J41_aCameraPhotoBecomesTheProfilePhoto() throws Exception {
		String email = SettingsTest.emailUser("Cam", "pw");
		SettingsTest.online();
		List<Presence> sent = new CopyOnWriteArrayList<Presence>();
		HieeService.xmppConnection.addPacketSendingListener(p -> sent.add((Presence) p),
				new PacketTypeFilter(Presence.class));
		installApp(MediaStore.ACTION_IMAGE_CAPTURE, "Camera");
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.btn_prof_change_pic).performClick();
		Changeprofie profile = TestApp.next(Changeprofie.class, 1000);

		profile.findViewById(R.id.img_userpic_place).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView apps = chooser.getListView();
		shadowOf(apps).performItemClick(0);
		Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		writeImage(new File(Utils.getStore_cam_path()));
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);

		CropImage crop = TestApp.next(CropImage.class, 1000);
		crop.findViewById(R.id.btn_done).performClick();
		DisplayImage show = TestApp.next(DisplayImage.class, 1000);
		show.findViewById(R.id.btn_upload).performClick();

		TestApp.started(Changeprofie.class, 10000);
		assertTrue(Application.prefrence.get_imgurl().startsWith("http"));
		assertTrue(SettingsTest.served("profile_image.php", email, Application.prefrence.get_imgurl()));
		assertTrue(new File(Application.prefrence.get_img_path()).exists());
		String url = Application.prefrence.get_imgurl();
		assertEquals(url, SettingsTest.cardOf(email).getImagepath());
		assertTrue(sent.stream().anyMatch(p -> url.equals(p.getUserImag())));
	}

	@Test
	public void J41_aGalleryPhotoGoesToTheCrop() throws Exception {
		SettingsTest.emailUser("Gal", "pw");
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
		writeImage(picked);
		Gallery.path = picked.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "device.gallery";
		gallery.activityInfo.name = "device.gallery.Main";
		gallery.nonLocalizedLabel = "Gallery";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
		Changeprofie profile = Robolectric.buildActivity(Changeprofie.class).setup().get();

		profile.findViewById(R.id.img_userpic_place).performClick();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9")));

		Intent crop = TestApp.started(CropImage.class, 1000);
		assertEquals(picked.getAbsolutePath(), crop.getStringExtra("uri"));
		assertEquals(Utils.activity_profile, crop.getStringExtra("act_nm"));
	}

	@Test
	public void J45_aPickerThatGivesNoFileIsReported() throws Exception {
		SettingsTest.emailUser("Wal", "pw");
		Gallery.path = null;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.btn_wallpaper).performClick();
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "6")));
		WallpaperCropImage crop = TestApp.next(WallpaperCropImage.class, 1000);
		Application.prefrence.Store_Wallpaperpath("");

		crop.findViewById(R.id.btn_done).performClick();

		assertTrue(TestApp.waitFor(crop::isFinishing, 10000));
		assertEquals("There is problem to set wallpaper..", ShadowToast.getTextOfLatestToast());
		assertEquals("", Application.prefrence.get_Wallpaperpath());
	}

	@Test
	public void J45_aGalleryPictureBecomesTheChatWallpaper() throws Exception {
		SettingsTest.emailUser("Wal", "pw");
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		writeImage(picked);
		Gallery.path = picked.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();

		setting.findViewById(R.id.btn_wallpaper).performClick();
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5")));
		WallpaperCropImage crop = TestApp.next(WallpaperCropImage.class, 1000);
		Utils.wallpaper_bitmap = null;

		crop.findViewById(R.id.btn_done).performClick();

		assertTrue(TestApp.waitFor(crop::isFinishing, 10000));
		assertEquals("Wallpaper set..", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Application.prefrence.get_Wallpaperpath()).exists());
		assertNotNull(Utils.wallpaper_bitmap);
	}
}
