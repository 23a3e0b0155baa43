package com.talrefen.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talrefen.R;
import com.talrefen.Utils.Utils;

import java.io.File;
import java.util.Calendar;

/**
 * The registration step that sets the profile photo. A photo from the camera or the gallery goes
 * to CropImage (act_nm "register"), which leads on to DisplayImage's upload and Contactsync. CropImage and DisplayImage come back here on Back.
 */
public class Camera_activity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Request codes of the two sources, as in Changeprofie.
	 */
	static final int CAMERA_ACTION = 0;
	static final int GALLERY_ACTION = 1;

	ImageView img_reg_photo;
	Button btn_reg_choose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_photo_view);
		getSupportActionBar().setTitle(getResources().getString(R.string.reg_photo_title));

		img_reg_photo = (ImageView) findViewById(R.id.img_reg_photo);
		btn_reg_choose = (Button) findViewById(R.id.btn_reg_choose);
		img_reg_photo.setOnClickListener(this);
		btn_reg_choose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_reg_photo:
		case R.id.btn_reg_choose:
			openMediaSelector(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String picturePath = getPickedImagePath(this, requestCode, resultCode, data);
		if (picturePath != null) {
			Intent i1 = new Intent(getApplicationContext(), CropImage.class);
			i1.putExtra("uri", picturePath);
			i1.putExtra("act_nm", Utils.activity_reg);
			startActivity(i1);
			// CropImage and DisplayImage start a new instance of this screen on Back.
			finish();
		}
	}

	/**
	 * Asks for camera or gallery and starts it for a result (CAMERA_ACTION / GALLERY_ACTION). A
	 * camera photo is written to a new IMG-<millis>.png in Utils.profilepath, whose path is kept in
	 * Utils.store_cam_path because the camera's result carries none.
	 */
	public static void openMediaSelector(final Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
		dialog.setTitle(R.string.pick_photo_title);
		dialog.setItems(new CharSequence[]{activity.getString(R.string.pick_camera),
				activity.getString(R.string.pick_gallery)}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					File folder = new File("" + Environment.getExternalStorageDirectory(), Utils.profilepath);
					if (!folder.exists()) {
						folder.mkdirs();
					}
					File output = new File(folder, "IMG-" + Calendar.getInstance().getTimeInMillis() + ".png");
					Utils.setStore_cam_path(output.toString());
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
					activity.startActivityForResult(intent, CAMERA_ACTION);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(intent, GALLERY_ACTION);
				}
			}
		});
		dialog.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The file path of the image that openMediaSelector's camera or gallery returned, or null for
	 * another request or a cancelled one. A gallery item's path is its MediaStore DATA column; no
	 * cursor, row or column gives null.
	 */
	public static String getPickedImagePath(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return null;
		}
		if (requestCode == CAMERA_ACTION) {
			return Utils.getStore_cam_path();
		}
		if (requestCode == GALLERY_ACTION && data != null && data.getData() != null) {
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = activity.getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
				picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
			}
			cursor.close();
			return picturePath;
		}
		return null;
	}
}
