/*
 * Shows a local image file, named by the launching intent's "path" extra, full screen under a
 * custom green action bar, and lets the user confirm or cancel it. Confirming returns the path to
 * the caller in a result intent and also stores it in a static field on Utils; going back returns
 * nothing.
 */
package com.talrefen.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrefen.Config;
import com.talrefen.R;
import com.talrefen.Utils.Utils;

public class Group_displayimage extends AppCompatActivity implements
		OnClickListener {

	Button btn_upload, btn_back;
	ImageView imageView1;
	DisplayImageOptions options;
	protected static ImageLoader imageloader;
	View custom_title_view;
	TextView txt_title;

	String image_path = "";
	String returnstring = "";
	static final String TAG = "DisplayImage";
	String get_activity_name = "";
	String profile_Url = Config.config + Config.profile_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.displayimage);
		// Order matters: the views and the loader are set up here before displayImage at the end
		// of onCreate uses imageView1, imageloader and options.
		init_actionbar();
		init_widget();
		init_Obj();

		// The launching intent must carry extras; getExtras returns null otherwise and this line
		// would throw.
		image_path = getIntent().getExtras().getString("path");

		get_activity_name = getIntent().getExtras().getString("act_nm");
		System.out.println("===ur==Group_displayimage==" + image_path
				+ "===get_activity_name===" + get_activity_name);

		imageloader.displayImage("file://" + image_path, imageView1, options);

	}

	void init_actionbar() {
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		this.getSupportActionBar().setHomeButtonEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(Group_displayimage.this);
		getSupportActionBar().setDisplayOptions(
				android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		custom_title_view = mInflater.inflate(R.layout.custom_title, null);
		getSupportActionBar().setCustomView(custom_title_view,
				new android.support.v7.app.ActionBar.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						Gravity.CENTER));
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		txt_title = (TextView) custom_title_view.findViewById(R.id.txt_title);
		txt_title.setText(getResources().getString(R.string.set_prof_title));
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#1ab750")));
		// The custom view set above stands in for the default title, so the default title is
		// hidden.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	void init_widget() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		btn_upload.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}

	void init_Obj() {
		imageloader = ImageLoader.getInstance();
		// With both caches off, a new file written to the same path shows its current content;
		// ARGB_8888 uses four bytes per pixel.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// The loader is a process-wide singleton, so this empties caches that other screens share
		// too.
		imageloader.clearDiscCache();
		imageloader.clearMemoryCache();
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.btn_back:

			// No setResult is called here, so the caller receives RESULT_CANCELED and no data.
			finish();

			break;

		case R.id.btn_upload:

			// hand the chosen image path back to the caller
			intent = new Intent();
			intent.putExtra("imgpath", image_path);
			// Code that reads the static field instead of the result intent gets the same path.
			Utils.grp_img_path = image_path;
			// The caller must check for this same Utils.RESULT_CODE to accept the path.
			setResult(Utils.RESULT_CODE, intent);

			Log.e(TAG, "=GroupCropImage==imgpath====" + image_path);
			finish();

			break;

		default:
			break;
		}
	}

}
