/*
 * Downloads an image from a URL into a png file and, when the download reports no failure, stores
 * that file's path in preferences. The inner AsyncTask opens a GET connection, creates the profile
 * folder under external storage, and copies the body in 1 KB chunks. It checks connectivity before
 * writing each chunk. It reports start, progress and finish to a DownloadListener, passing folder
 * + "/" + fileName, the URL and a failure flag. Download_File implements DownloadListener itself,
 * so it can be passed in as the listener that saves the path.
 */
package com.talrefen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.talrefen.Network.Connectivity;
import com.talrefen.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Download_File implements DownloadListener {

	Context	context;
	public Download_File(Context context){
		this.context = context;
	}

	@Override
	public void onDownloadStarted() {

	}

	@Override
	public void onDownloadFinished(String path, String dwnurl, boolean _exception) {

		// Only a successful download stores the path; on failure the path stored earlier is left
		// as it is.
		if(!_exception){
			Application.prefrence.store_imgpath(path);

		}
	}

	@Override
	public void onDownloadUpdate(int progople) {

	}

	/**
	 * Being a non-static inner class, each task needs an enclosing Download_File and reads that
	 * instance's context for the connectivity checks.
	 */
	public class download_profileimg extends AsyncTask<String, String, String> {
		FileOutputStream fileOutput;

		File folder;
		String get_date = "", _userphone = "", sender_base64 = "", fileName, type;
		int position, totalSize = 0, downloadedSize = 0, status,media_id;

		String dwnurl;
		/**
		 * Set on the background thread in doInBackground and read later in onPostExecute on the UI
		 * thread; it starts false, so a run with no caught error reports success.
		 */
		boolean exception = false;
		private DownloadListener listener;


		/**
		 * The context argument is not stored; connectivity checks use the enclosing
		 * Download_File's context instead.
		 */
		public download_profileimg(Context context, String dwnurl, DownloadListener listener) {
			this.listener=listener;
			this.dwnurl = dwnurl;

		}




		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.v("folder",""+folder);
			Log.v("fileName.toString()",""+fileName);
			Log.v("dwnurl",""+dwnurl);

			Log.v("exception",""+exception);

			// The path is built from fields set in doInBackground; if the URL fails to parse
			// before they are assigned, the listener gets "null/null" with exception true.
			listener.onDownloadFinished(folder+"/"+fileName,dwnurl,exception);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			listener.onDownloadStarted();
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			listener.onDownloadUpdate(Integer.parseInt(progress[0]));
		}



		@Override
		protected String doInBackground(String... params) {

			HttpURLConnection urlConnection = null;
			InputStream inputStream = null;
			try {

				URL url = new URL(dwnurl);
				Log.d("", "======_getimglocalthumb=======" + url);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				// connect
				urlConnection.connect();

				// Created only after connect() succeeds, so a connection error leaves folder and
				// fileName null.
				folder = new File(Environment.getExternalStorageDirectory() + "/" + Utils.profilepath);
				Utils uti = new Utils();
				fileName = uti.getimgname()+".png";
				if (!folder.exists())
				{
					folder.mkdirs();
				}
				File file = new File(folder, fileName);
				Log.d("", "=======fileName========" + fileName);

				fileOutput = new FileOutputStream(file);

				inputStream = urlConnection.getInputStream();

				// getContentLength gives -1 when the server sends no length, so totalSize can't be
				// relied on for a percentage.
				totalSize = urlConnection.getContentLength();

				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				// The download fails if the connection is lost while chunks are being read
				while ((bufferLength = inputStream.read(buffer)) > 0) {

					// Only a status of 1 lets the chunk be written; any other value marks failure
					// and stops reading, leaving the partly written file on disk.
					int status = Connectivity.getConnectivityStatus(context);

					if (status == 1) {

						downloadedSize += bufferLength;
						fileOutput.write(buffer, 0, bufferLength);

					} else {
						exception = true;
						break;
					}
				}

				// Closed here on success and again in finally; a second close of a
				// FileOutputStream does nothing.
				fileOutput.close();
				return null;

			} catch (MalformedURLException e) {
                exception=true;
				Log.d("", "====MalformedURLException=====" + e);
				e.printStackTrace();

			} catch (IOException e) {
                exception=true;
				Log.d("", "====IOException=====" + e);
				e.printStackTrace();
			}
			catch (Exception e) {
                exception=true;
				Log.d("", "====Exception=====" + e);
			}
			finally {
				// Runs on every path, including the early break and each caught exception, so the
				// stream, input and connection are always released.
				if (fileOutput != null) {
					try {
						fileOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return null;

		}

	}
}
