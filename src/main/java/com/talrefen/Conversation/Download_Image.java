/*
 * Downloads contact and group images and saves them as PNG files. Store_image_inCard writes a
 * bitmap under Utils.storagepath and Utils.profilepath, and only when no step failed does it
 * record the path through Application.insertdata. BitmapManager is a singleton that downloads and
 * scales bitmaps on a pool of five threads, keeps them briefly in a URL-keyed soft-reference
 * cache, and hands each decoded bitmap to Store_image_inCard. download_profileimg is an AsyncTask
 * that streams a URL into a PNG under Utils.img_path, checking connectivity for each chunk and
 * reporting through Download_interface.
 */
package com.talrefen.Conversation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.talrefen.Application;
import com.talrefen.Chat.Download_interface;
import com.talrefen.Network.Connectivity;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Download_Image {
	/**
	 * Reset at the start of each Store_image_inCard call and set by any failure to create, open or
	 * write the file. It decides whether the database path is updated.
	 */
	static boolean filedownload_error = false;
	
	static void Store_image_inCard(Bitmap downloaded_image, String imgnm, String emailid, int is_grp) {
		filedownload_error = false;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored.
		downloaded_image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		File folder = new File(""+ Utils.storagepath, Utils.profilepath);
		AppLogger.d("==folder===", "folder===" + folder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// ".png" is always appended, so imgnm is expected without an extension: "abc" becomes
		// abc.png.
		String img_nm = imgnm + ".png";
		File f1 = new File(folder, img_nm);
		try {
			// createNewFile returns false without throwing when the file already exists; the
			// stream below then overwrites it.
			f1.createNewFile();
		} catch (IOException e) {
			filedownload_error = true;
			e.printStackTrace();
		}
				
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(f1);
		} catch (FileNotFoundException e1) {
			filedownload_error = true;
			e1.printStackTrace();
		}
		try {
			// fo is null only when opening failed, and that case has already set the error flag.
			if (fo != null) {
				fo.write(bytes.toByteArray());
			}
		} catch (IOException e) {
			filedownload_error = true;
			e.printStackTrace();
		} finally {
			try {
				if (fo != null) {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Is_grp 0 updates a contact's image path and 1 updates a group thumbnail; any other value
		// saves the file but records nothing.
		if (!filedownload_error) {
			if (is_grp == 0) {
				Application.insertdata.Update_Contacts_imgpath(emailid, f1.toString());
			}
			if (is_grp == 1) {
				Application.insertdata.Update_group_thumb_imgpath(emailid, f1.toString());
			}
		}
		String d = "";
		AppLogger.d(d, "=============");
	}

	/**
	 * Accepts null and swallows close errors, so the finally blocks that call it never throw.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
/**
 * Saves one URL to fileName plus ".png" under Utils.img_path. Because it is a non-static inner
 * class, it needs an enclosing Download_Image instance to be created.
 */
public class download_profileimg extends AsyncTask<String, String, String> {
			
			Download_interface download_interface;
			String dwnurl;
			
			File folder, image_path;
			FileOutputStream fileOutput;
			Context context;
			
			String fileName = "";
			int media_id;
			String get_date = "", _userphone = "", sender_base64 = "";
			/**
			 * Byte counts that doInBackground uses for progress. downloadedSize grows across
			 * chunks and is never reset, so each instance serves one download.
			 */
			int totalSize = 0, downloadedSize = 0;
			int position;
			
			boolean exception = false;
			String user_mail = "";
			String type;

			public download_profileimg(Context applicationcontext, String url, String fnm, Download_interface download_interface2, String email) {

				dwnurl = url;
				context = applicationcontext;
				fileName = fnm;
				
				download_interface = download_interface2;
				
				user_mail = email;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				int connectionstatus = Connectivity.getConnectivityStatus(context);
				if (connectionstatus == 1) {
					// When the status is 1 but the download threw, the failure callback fires.
					if (!exception) {
						// exception is false only when doInBackground reached its end, which means
						// image_path has been set.
						download_interface.download_compelete(image_path.toString(), user_mail);
					} else {
						download_interface.donwload_failed();
					}
				}else{
					 download_interface.donwload_failed();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				download_interface.download_start();
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				download_interface.download_progress();
			}

			@Override
			protected String doInBackground(String... arg0) {
				HttpURLConnection urlConnection = null;
				InputStream inputStream = null;
				try {
					URL url = new URL(dwnurl);
					AppLogger.d("", "======_getimglocalthumb=======" + url);
					urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);
					urlConnection.connect();

					// The length comes from the Content-Length header and is used as the divisor
					// for the progress percentage below.
					int lenghtOfFile = urlConnection.getContentLength();
					Environment.getExternalStorageDirectory();

					folder = new File("" + Utils.img_path + "/" + Utils.profilepath);
					String fileName = this.fileName;
					fileName = fileName + ".png";
					// The extension is added to a local copy and written back, so image_path and
					// the completion callback use the name with ".png".
					this.fileName = fileName;
					if (!folder.exists()) {
						folder.mkdirs();
					}

					image_path = new File(folder, this.fileName);

					AppLogger.d("", "=======fileName========" + fileName);
					// Opening the stream truncates any existing file of the same name.
					fileOutput = new FileOutputStream(image_path);

					inputStream = urlConnection.getInputStream();

					totalSize = urlConnection.getContentLength();

					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					// read returns -1 at end of stream; the loop also stops on a 0-byte read.
					while ((bufferLength = inputStream.read(buffer)) > 0) {

						// The status is checked for every chunk; when the status is not 1 the
						// download stops and is treated as failed.
						int connectionstatus = Connectivity.getConnectivityStatus(context);
						if (connectionstatus == 1) {
							downloadedSize += bufferLength;

							// Percent of the header length, for example (512 * 100) / 2048 = 25.
							// onProgressUpdate ignores the value and only signals that progress
							// was made.
							publishProgress("" + ((downloadedSize * 100) / lenghtOfFile));
							int per = (downloadedSize / totalSize) * 100;
							AppLogger.d("", "====111==per==========" + per);
							AppLogger.d("", "====111== downloadedSize==========" + downloadedSize);

							fileOutput.write(buffer, 0, bufferLength);
						} else {
							// Breaking out leaves the partly written file on disk; it is closed
							// below and the task reports failure.
							exception = true;
							break;
						}
					}
					// close the output stream when complete //
					fileOutput.close();

				} catch (final MalformedURLException e) {
					exception = true;
					AppLogger.d("", "====MalformedURLException=====" + e);
					e.printStackTrace();
				} catch (final IOException e) {
					exception = true;
					AppLogger.d("", "====IOException=====" + e);
					e.printStackTrace();
				} catch (final Exception e) {
					exception = true;
					AppLogger.d("", "====Exception=====" + e);
				} finally {
					// This also runs after the explicit close above; closing a FileOutputStream a
					// second time has no effect.
					closeStream(fileOutput);
					closeStream(inputStream);
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
				return null;
			}
		}

/**
 * An enum with one constant acts as a process-wide singleton. Because it is a nested enum, it is
 * implicitly static and needs no Download_Image instance.
 */
public enum BitmapManager {

	INSTANCE;

	private Bitmap placeholder;
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Soft references let the garbage collector free bitmaps when memory is low, so a key can be
	 * present while its bitmap is gone. The map is synchronized because pool threads write to it
	 * while callers read it.
	 */
	final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * At most five downloads run at once; further jobs wait in the pool's queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(5);

	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	/**
	 * Returns null both when the URL was never cached and when its bitmap has been collected.
	 */
	public Bitmap getBitmapFromCache(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		if (ref != null) {
			return ref.get();
		}
		return null;
	}

	public void queueJob(final String url, final int width, final int height, final String imgnm, final String emailid, final int is_grp) {
		/* Create handler in UI thread. */
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};

		pool.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = downloadBitmap(url, width, height, imgnm);
				Message message = Message.obtain();
				message.obj = bmp;
				AppLogger.d(null, "Item downloaded: " + url);
				// Removes every cached entry, including the one downloadBitmap just stored, so a
				// later loadBitmap for the same URL usually downloads again.
				cache.clear();
				if (bmp != null) {
					// A null bitmap means the download or the decode failed, and nothing is
					// written.
					Download_Image.Store_image_inCard(bmp, imgnm, emailid,is_grp);
				}
			}
		});
	}

	/* Download the image and store in the cache. */
	public void loadBitmap(final String url, final int width, final int height, final String imgnm, final String emailid, final int is_grp) {
		// A cache hit only logs the event; nothing is saved or returned in that case.
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			queueJob(url, width, height, imgnm, emailid, is_grp);
		} else {
	     	AppLogger.d(null, "Item loaded from cache: " + url);
		}
	}

	/* Decodes image and scales it to reduce memory consumption. */
	final Bitmap downloadBitmap(String url, int width, int height, String imgnm) {
		try {
			URL aURL = new URL(url);
			InputStream is = (InputStream) aURL.getContent();

			Bitmap bitmap;
			try {
				// decodeStream returns null for data it cannot decode, which leads to the null
				// return just below.
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				closeStream(is);
			}
			if (bitmap == null) {
				return null;
			}
			// Scales to exactly width by height without keeping the aspect ratio, so a 400x300
			// image requested at 100x100 is stretched; true applies filtering while scaling.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

			// Put the downloaded image in the cache.
			cache.put(url, new SoftReference<Bitmap>(bitmap));
			return bitmap;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
}
