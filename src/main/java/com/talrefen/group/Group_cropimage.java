/*
 * Loads an image file whose path arrives in the "uri" extra and scales it so neither side exceeds
 * 1000 pixels. It shows the result in a crop view locked to a ratio taken from the screen size.
 * The back button closes the screen. The done button takes the cropped bitmap, writes it as a PNG
 * under external storage and opens Group_displayimage with the saved path and the "act_nm" extra
 * passed on unchanged. croppedImage is set in onClick and read by StoreInSdCard, so saving depends
 * on that order of calls. The remaining helpers convert between bitmaps, MediaStore entries and
 * file paths without touching the screen's fields.
 */
package com.talrefen.group;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.camera.ImageResize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class Group_cropimage extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * Set by the done button and read by StoreInSdCard; it is null until the first crop.
	 */
	Bitmap croppedImage;
	CropImageView cropImageView;
	static final String TAG = "CropImage";
	Button btn_back, btn_done;
	TextView txt_title;
	View custom_title_view;
	/**
	 * The scaled image shown in the crop view. It stays null when the file is missing or cannot be
	 * decoded, and the done button checks it before cropping.
	 */
	Bitmap bitmap;
	/**
	 * Filled from the "act_nm" extra and handed to Group_displayimage unchanged.
	 */
	String get_activity_name = "";
	Uri new_uri;
	/**
	 * new_width and new_height hold the target size worked out in onCreate and passed to
	 * ImageResize.
	 */
	int width, height, new_width, new_height;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);

		init_actionbar();

		Log.e(TAG, "==get_activity_name==" + get_activity_name);
		DisplayMetrics displaymetrics = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		// getExtras() is not null-checked, so the starting intent must carry extras holding both
		// "uri" and "act_nm".
		String ur = getIntent().getExtras().getString("uri");
		get_activity_name = getIntent().getExtras().getString("act_nm");
		System.out.println("=======path==" + ur + "===get_activity_name======"
				+ get_activity_name);

		// The same string is used twice: it is parsed as a Uri for ImageResize and opened as a
		// plain File path for the existence check and the decode.
		new_uri = Uri.parse(ur);
		java.io.File imgFile = new java.io.File(ur);
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);

		// The crop frame pairs the screen width divided by 1.14 with half the screen height. On a
		// 1080x1920 screen that is 947 by 960, and setFixedAspectRatio keeps the frame at that
		// ratio while the user drags it.
		int aspect_ratio_height = (getResources().getDisplayMetrics().heightPixels) / 2;
		int aspect_ratio_width = (int) ((getResources().getDisplayMetrics().widthPixels) / 1.14);

		cropImageView.setAspectRatio(aspect_ratio_width, aspect_ratio_height);
		cropImageView.setFixedAspectRatio(true);

		// When the file is missing, nothing is shown and bitmap stays null, so the done button
		// does nothing.
		if (imgFile.exists()) {
			// decodeFile returns null for an unreadable image. The getWidth call below then
			// throws, the outer catch prints it, and the null check further down leaves the view
			// empty.
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());

			try {
				

	            BitmapFactory.Options options = new BitmapFactory.Options();  

	            Log.d("Crop_image_Activity---", "Crop_image_Activity---ELSE IF ----" + myBitmap.getWidth()
						+ "=====heigth=====" + myBitmap.getHeight());

				// Limit the longer side to 1000px, keeping the aspect ratio
				if(myBitmap.getWidth() > 1000 || myBitmap.getHeight() >1000) {
					// This block runs when either side exceeds 1000. Here 2000x1500 becomes
					// 1000x750, and the integer division truncates.
					if (myBitmap.getWidth() >= myBitmap.getHeight()) {
						new_width = 1000;
						// Multiplying before dividing keeps the ratio in integer math. A square
						// 1200x1200 image takes this branch and becomes 1000x1000.
						new_height = ((new_width) * myBitmap.getHeight())/myBitmap.getWidth();
					 } else if (myBitmap.getHeight() > myBitmap.getWidth()) {
						 // Portrait images fix the height instead: 1500x3000 becomes 500x1000.
						 new_height = 1000;
						 new_width = ((new_height) * myBitmap.getWidth())
								 / myBitmap.getHeight();
					} else {
						// Square images are handled by the first branch, so this is not reached.
						new_width = myBitmap.getWidth();
						new_height = myBitmap.getHeight();
					}
				}
				else {
					// Images within 1000 pixels on both sides keep their size but still pass
					// through ImageResize.
					new_width = myBitmap.getWidth();
					new_height = myBitmap.getHeight();
				}

				try {
					// If ImageResize throws, myBitmap keeps the full-size decoded image, which is
					// then shown as it is.
					ImageResize imgresize = new ImageResize(
							getApplicationContext(), new_width, new_height,
							new_uri);
					myBitmap = imgresize.getResizeImage();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e1) {
				System.out.println("=======Exception===" + e1);
			}

			if (myBitmap != null) {
			Log.d("Crop_image_Activity---", "Crop_image_Activity---ELSE IF ----" + myBitmap.getWidth()
					+ "=====heigth=====" + myBitmap.getHeight());

			cropImageView.setImageBitmap(myBitmap);
			bitmap = myBitmap;
			}

		}

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_done = (Button) findViewById(R.id.btn_done);

		btn_done.setOnClickListener(this);
		btn_back.setOnClickListener(this);

	}

	/**
	 * Replaces the action bar title with a centred custom view that shows the crop title on a
	 * green background. The default title is hidden so only the custom view appears.
	 */
	@SuppressWarnings("deprecation")
	void init_actionbar() {

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		custom_title_view = inflator.inflate(R.layout.custom_title, null);
		getSupportActionBar()
				.setCustomView(
						custom_title_view,
						new ActionBar.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		txt_title = (TextView) custom_title_view.findViewById(R.id.txt_title);
		txt_title.setText(getResources().getString(R.string.crop_prof_title));
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#1ab750")));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "===onRestart===");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the screen without saving anything or starting another screen.
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_done:
			// With no image set, getCroppedImage throws a NullPointerException.
			if (bitmap == null) {
				break;
			}
			croppedImage = cropImageView.getCroppedImage();
			Log.e("width", "width SellCamAct : " + croppedImage.getWidth());

			// StoreInSdCard catches its own exceptions and says so, and the screen closes either
			// way. Group_displayimage is started only when the save succeeds.
			StoreInSdCard();
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Each save gets a new file named after the current time in milliseconds, such as
	 * 123456789.png, so repeated saves in different milliseconds never overwrite each other. The
	 * directory is created on first use.
	 */
	private void StoreInSdCard() {

		try {

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect. The whole encoded image is
			// held in memory before it is written.
			croppedImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/" + Utils.profilepath);
			if (!folder.exists()) {
				folder.mkdirs();
			}

			Calendar calender = Calendar.getInstance();
			long yourmilliseconds = calender.getTimeInMillis();

			String fileName = "" + yourmilliseconds;
			fileName = fileName + ".png";
			Log.e(TAG, "=GroupCropImage==folder====" + folder + "==fileName===="
					+ fileName);
			File output = new File(folder, fileName);

			// createNewFile returns false for a file that already exists, and that result is
			// ignored; the stream below then overwrites the file.
			output.createNewFile();
			// write the bytes in file
			FileOutputStream fo = new FileOutputStream(output);
			try {
				fo.write(bytes.toByteArray());

				fo.flush();
			} finally {
				fo.close();
			}

			Log.e("Priviewclass", "Priviewclass : Intent");

			// The next screen starts only after the file is fully written and closed. Any
			// exception above jumps to the catch and skips this step.
			Intent intent = new Intent(getApplicationContext(),
					Group_displayimage.class);
			intent.putExtra("path", output.getAbsolutePath().toString());
			intent.putExtra("act_nm", get_activity_name);

			startActivity(intent);

		} catch (Exception e) {
			Log.e(TAG, "Exception" + e);
			Toast.makeText(getApplicationContext(), R.string.reg_exception, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The parameters come height first, then width. Width and height are scaled by separate
	 * factors, so the aspect ratio holds only if the caller keeps it; 2000x1500 with newWidth 1000
	 * and newHeight 750 gives factors 0.5 and 0.5. Filtering is off, so downscaling picks pixels
	 * without smoothing.
	 */
	public static Bitmap getResizedBitmap(Bitmap image, int newHeight,
			int newWidth) {
		int width = image.getWidth();
		int height = image.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();

		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height,
				matrix, false);

		return resizedBitmap;

	}

	/**
	 * Adds the bitmap to the device's MediaStore image collection under the title "Title" and
	 * parses the content Uri string that insertImage reports.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Returns the DATA column of the first row found for the content Uri, which is the file path
	 * MediaStore holds for that image. The cursor is closed before the method returns.
	 */
	public String getRealPathFromURI(Uri contentUri) {

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		// The result of moveToFirst is not checked, so the Uri must match at least one row.
		cursor.moveToFirst();

		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		String picturePath = cursor.getString(column_index);
		cursor.close();

		return picturePath;
	}

}
