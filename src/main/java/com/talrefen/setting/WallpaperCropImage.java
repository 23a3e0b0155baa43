/*
 * Lets the user crop an image file to the screen's shape and saves the crop as the app's
 * wallpaper. onCreate reads a file path from the "uri" extra, fixes the crop frame's aspect ratio
 * to the device width by the device height less 110 pixels, and loads the decoded file into the
 * CropImageView. The done button runs crop_img_save_sd, which in the background writes the crop as
 * a PNG under Utils.wallpaperpath on external storage, records that path in Application.prefrence
 * and caches a resized copy in Utils.wallpaper_bitmap; the activity closes when the task reports
 * back. The remaining methods are separate bitmap and MediaStore helpers.
 */
package com.talrefen.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.talrefen.Application;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.camera.ImageResize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class WallpaperCropImage extends ActionBarActivity implements
		View.OnClickListener {
	static final String TAG = "CropImage";
	int height, width;
	CropImageView cropImageView;
	Bitmap bitmap, croppedImage;
	Button btn_back, btn_done;
	Uri new_uri;
	int new_width, new_height;
	String get_activity_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_cropimg);
		init_actionbar();
		Log.e(TAG, "==get_activity_name==" + get_activity_name);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		// The intent must carry extras with a "uri" string; it is used both as a Uri and as a
		// plain file path, so it needs to be a file system path for the file check below.
		String path = getIntent().getExtras().getString("uri");
		get_activity_name = getIntent().getExtras().getString("act_nm");
		System.out.println("=======path==" + path + "===get_activity_name======"
				+ get_activity_name);
		new_uri = Uri.parse(path);
		File imgFile = new File(path);
		cropImageView = (CropImageView) findViewById(R.id.wallpaper_CropImageView);
		// Sets the crop frame to the screen's shape in density-independent units, truncated to
		// int. For example, 1080 by 1920 pixels at density 3 gives 360 by 603, since (1920 - 110)
		// / 3 is about 603.3.
		int aspect_ratio_width = (int) (Utils.device_width/ Utils.density);
		int aspect_ratio_height = (int) ((Utils.device_height-110)/Utils.density);
		Log.e("width", "width aspect_ratio_width : " + aspect_ratio_width
				+ "==Height =aspect_ratio_height=====" + aspect_ratio_height);
		cropImageView.setAspectRatio(aspect_ratio_width, aspect_ratio_height);
		// When the file is missing, the crop view gets no image and its aspect ratio is not fixed.
		if (imgFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			// decodeFile returns null for an undecodable file; the getWidth call in the log then
			// throws, which this catch prints, and the null check below keeps a null bitmap out of
			// the view.
			try {
				new BitmapFactory.Options();
				Log.d("Crop_image_Activity---","Crop_image_Activity---ELSE IF ----"+myBitmap.getWidth()+"=====heigth====="+myBitmap.getHeight());
			} catch (Exception e) {
				System.out.println("=======Exception===" + e);

			}
			if (myBitmap != null) {
				Log.d("Crop_image_Activity---","Crop_image_Activity---ELSE IF ----"+myBitmap.getWidth()+"=====heigth====="+myBitmap.getHeight());
				cropImageView.setImageBitmap(myBitmap);
			}
			cropImageView.setFixedAspectRatio(true);
		}
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	void init_actionbar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle(
				getResources().getString(R.string.wallpaper_title));
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#1ab750")));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_done:
			new crop_img_save_sd().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the same save-and-resize steps as crop_img_save_sd, but on the calling thread with
	 * croppedImage already set, and shows its toast directly; exceptions are only logged.
	 */
	private void StoreInSdCard() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			croppedImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/" + Utils.wallpaperpath);

			if (!folder.exists()) {

				folder.mkdirs();
			}
			Utils uti = new Utils();

			String fileName = uti.getimgname() + ".png";
			Log.e(TAG, "===folder====" + folder + "==fileName====" + fileName);
			File output = new File(folder, fileName);
			output.createNewFile();
			FileOutputStream fo = new FileOutputStream(output);
			fo.write(bytes.toByteArray());
			fo.flush();
			fo.close();
			Application.prefrence.Store_Wallpaperpath(output.toString());
			Uri uri = Uri.parse(Application.prefrence.get_Wallpaperpath());
			ImageResize imgresize = new ImageResize(getApplicationContext(),
					Utils.device_width, Utils.device_height-110, uri);
			Utils.wallpaper_bitmap = imgresize.getResizeImage();
			Application.showtoast.showmessage("Wallpaper set..");
			Log.e("Priviewclass", "Priviewclass : Intent");

		} catch (Exception e) {
			Log.e(TAG,"Exception"+e);
		}
	}

	class crop_img_save_sd extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdialg;
		/**
		 * Set in doInBackground and read in onPostExecute to choose between the success and
		 * failure toast.
		 */
		boolean error = false;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Cropping runs on the background thread so the PNG encoding and file writing
				// below stay off the UI thread.
				croppedImage = cropImageView.getCroppedImage();
				Log.e("width", "width croppedImage : " + croppedImage.getWidth()
						+ "==Height =croppedImage=====" + croppedImage.getHeight());
				// Integer arithmetic: a 600 by 1000 crop on a 1920-pixel-high screen gives 600 *
				// 1920 / 890 = 1294.
				new_width = croppedImage.getWidth()*Utils.device_height/ (croppedImage.getHeight()-110);
				Log.e("width", "width new_width : " + new_width
						+ "==Height =Utils.device_height=====" + Utils.device_height);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				croppedImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
				File folder = new File(Environment.getExternalStorageDirectory()+ "/" + Utils.wallpaperpath);
				if (!folder.exists()) 
				{
					folder.mkdirs();
				}
				Utils uti = new Utils();
				String fileName = uti.getimgname() + ".png";
				Log.e(TAG, "===folder====" + folder + "==fileName====" + fileName);
				File output = new File(folder, fileName);
				// createNewFile does nothing if the name already exists; the FileOutputStream that
				// follows overwrites it either way.
				output.createNewFile();
				FileOutputStream fo = new FileOutputStream(output);
				try {
					fo.write(bytes.toByteArray());
					fo.flush();
				} finally {
					fo.close();
				}
				// The saved path is read back from preferences and resized to the device width by
				// the height less 110, the same shape used for the crop frame.
				Application.prefrence.Store_Wallpaperpath(output.toString());
				Uri uri = Uri.parse(Application.prefrence.get_Wallpaperpath());
				ImageResize imgresize = new ImageResize(getApplicationContext(),Utils.device_width, Utils.device_height-110, uri);
				Utils.wallpaper_bitmap = imgresize.getResizeImage();
			} catch (Exception e)
			{
				// Any failure in cropping, writing or resizing lands here, so onPostExecute shows
				// the failure toast instead.
				error=true;
				Log.e(TAG,"Exception"+e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialg=new ProgressDialog(WallpaperCropImage.this);
			pdialg.setMessage("Please wait..");
			// Not cancelable, so the dialog blocks input until onPostExecute dismisses it.
			pdialg.setCancelable(false);
			pdialg.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pdialg.dismiss();
			if(!error)
			{
				Application.showtoast.showmessage("Wallpaper set..");
			}
			else
			{
				Application.showtoast.showmessage("There is problem to set wallpaper..");
			}
			// The activity closes after both success and failure.
			finish();
		}
	}

	/**
	 * Takes height before width and scales each axis independently, so the aspect ratio can
	 * change. A 400 by 200 image with newHeight 100 and newWidth 300 scales by 0.75 and 0.5,
	 * giving 300 by 100; filtering is off.
	 */
	public static Bitmap getResizedBitmap(Bitmap image, int newHeight, int newWidth) 
	{
		int width = image.getWidth();
		int height = image.getHeight();
		
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height,matrix, false);
		return resizedBitmap;
	}

	/**
	 * Adds the bitmap to the device's MediaStore image collection under the title "Title" with no
	 * description and returns the content URI string that insertImage gives back.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Looks up the DATA column for the given content URI and returns its value from the first row;
	 * the query must return a cursor with at least one row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj,
				null,
				null,
				null);
		cursor.moveToFirst();
		int column_index = cursor.getColumnIndex(proj[0]);
		String picturePath = cursor.getString(column_index);
		cursor.close();
		return picturePath;
	}
}
