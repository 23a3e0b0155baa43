package com.talrefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.talrefen.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-in: the device parts the host gives under Robolectric: the phone book, the gallery, the camera and the
 * GPS, with what a test puts in them.
 */
public final class Device {

	private Device() {
	}

	/** The phone book holds just these people (name, number, name, number ...). */
	public static void phoneBook(String... namesAndNumbers) {
		PhoneBook.people.clear();
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			PhoneBook.people.add(new String[] {namesAndNumbers[i], namesAndNumbers[i + 1]});
		}
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	/** The gallery hands over this picture (null: a picker that gives no file); returns its uri. */
	public static Uri gallery(File picture) {
		Media.picture = picture == null ? null : picture.getAbsolutePath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
	}

	/** A camera app, and the media store that scans the file the camera is handed. */
	public static void camera() {
		app(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "Camera");
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** The camera takes a picture into the file the app gave it. */
	public static void shoot() throws Exception {
		photo(new File(Utils.getStore_cam_path()), 400, 300);
	}

	/** An app of the device that answers the intent. */
	public static void app(Intent intent, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "device." + label.toLowerCase();
		info.activityInfo.name = "device." + label.toLowerCase() + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** The device's GPS is on and knows where it is. */
	public static void location(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	/** Saves a photo of the given size in the file. */
	public static File photo(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** ContactsContract's contacts, their phones, and the look-up of a number (by its last 8 digits, as Android does). */
	public static class PhoneBook extends Provider {
		static final List<String[]> people = new ArrayList<>(); // name, number

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String path = uri.getPath();
			MatrixCursor c;
			if (path.startsWith("/contacts")) {
				c = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
				for (int i = 0; i < people.size(); i++) {
					c.addRow(new Object[] {String.valueOf(i), people.get(i)[0], "1"});
				}
			} else if (path.startsWith("/data/phones")) {
				c = new MatrixCursor(new String[] {"_id", "contact_id", "display_name", "data1"});
				for (int i = 0; i < people.size(); i++) {
					if (args == null || args[0].equals(String.valueOf(i))) {
						c.addRow(new Object[] {String.valueOf(i), String.valueOf(i), people.get(i)[0], people.get(i)[1]});
					}
				}
			} else {
				String wanted = path.startsWith("/phone_lookup/") ? uri.getLastPathSegment().replaceAll("\\D", "") : "";
				c = new MatrixCursor(new String[] {"_id", "number", "display_name"});
				for (int i = 0; i < people.size(); i++) {
					String n = people.get(i)[1].replaceAll("\\D", "");
					if (!wanted.isEmpty() && wanted.endsWith(n.substring(Math.max(0, n.length() - 8)))) {
						c.addRow(new Object[] {String.valueOf(i), people.get(i)[1], people.get(i)[0]});
					}
				}
			}
			return c;
		}
	}

	/** The media store: every image uri is the gallery's picture; a file the camera is handed is scanned into it. */
	public static class Media extends Provider {
		static String picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {picture});
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}
	}

	/** A provider that stores nothing. */
	abstract static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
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
}
